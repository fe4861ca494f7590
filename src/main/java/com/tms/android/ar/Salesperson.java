/*
 * Holds one salesperson: id, name, percentage text, a single address line with city, state, zip
 * and coordinates, and a list of contacts. Its one address field is returned as the first address
 * line of the Contactable and Geocodable interfaces, and the second line is always null. clone
 * gives a shallow copy that shares the contact list.
 */
package com.tms.android.ar;

import android.util.Log;

import com.tms.android.general.Contact;
import com.tms.android.general.Contactable;
import com.tms.android.general.Geocodable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Salesperson record read by SalespersonParser and shown by SalespersonActivity. It holds one
 * address line.
 */
public class Salesperson implements Serializable, Cloneable, Contactable, Geocodable {
	private static final long serialVersionUID = 6402351178942317409L;

	private String id;
	private String name;
	private String percentage;
	private String address;
	private String city;
	private String state;
	private String zip;
	private String latitude;
	private String longitude;
	/**
	 * The constructor creates this as an empty list, so getContacts returns null only after
	 * setContacts(null).
	 */
	private List<Contact> contacts;

	public Salesperson() {
		contacts = new ArrayList<Contact>();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPercentage() {
		return percentage;
	}

	public void setPercentage(String percentage) {
		this.percentage = percentage;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	@Override
	public String getAddr1() {
		return address;
	}

	/**
	 * A salesperson holds a single address line, so the second line is always null.
	 */
	@Override
	public String getAddr2() {
		return null;
	}

	@Override
	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	@Override
	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	@Override
	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	@Override
	public String getLatitude() {
		return latitude;
	}

	@Override
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	@Override
	public String getLongitude() {
		return longitude;
	}

	@Override
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	/**
	 * "City, ST ZIP"; state is written only together with a city.
	 */
	public String getCityStateZip() {
		StringBuilder builder = new StringBuilder();
		if (city != null) {
			// City "Dallas", state "TX" and zip "75201" give "Dallas, TX 75201". With no city only
			// the zip is written, and with neither the result is "".
			builder.append(city + ", " + state + " ");
		}
		if (zip != null) {
			builder.append(zip);
		}
		return builder.toString();
	}

	@Override
	public List<Contact> getContacts() {
		return contacts;
	}

	public void setContacts(List<Contact> contacts) {
		this.contacts = contacts;
	}

	/**
	 * Shallow copy from Object.clone, so the clone and the original share one contacts list. The
	 * class implements Cloneable, so the catch is not reached in practice; if it were, the error
	 * would be logged and null returned.
	 */
	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException e) {
			Log.e("Loadmaster", "Unable to clone salesperson record.");
		}
		return o;
	}
}
