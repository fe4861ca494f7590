/*
 * Holds one company's identity, type, address, phone, fax, website, SCAC and map position, all as
 * strings. It implements Geocodable so map code can read the address fields and write a looked-up
 * latitude and longitude back into this record. The LTL flag stays as text until isLtl parses it
 * on each call.
 */
package com.tms.android.general;

import android.util.Log;

import java.io.Serializable;

/**
 * One company of the metadata. Its address can be shown on a map.
 */
public class Company implements Cloneable, Serializable, Geocodable {

	private static final long serialVersionUID = 6530987765420381937L;

	private String id;
	private String name;
	private String type;
	private String typeDescr;
	private String addr1;
	private String addr2;
	private String city;
	private String state;
	private String zip;
	private String phone;
	private String fax;
	private String website;
	private String scac;
	/**
	 * Latitude and longitude are stored as text and are not checked to be numbers. The Geocodable
	 * setters overwrite them with whatever position a lookup returns.
	 */
	private String latitude;
	private String longitude;
	/**
	 * Kept as the raw string sent by the service; isLtl reads it.
	 */
	private String ltl;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeDescr() {
		return typeDescr;
	}

	public void setTypeDescr(String typeDescr) {
		this.typeDescr = typeDescr;
	}

	@Override
	public String getAddr1() {
		return addr1;
	}

	public void setAddr1(String addr1) {
		this.addr1 = addr1;
	}

	@Override
	public String getAddr2() {
		return addr2;
	}

	public void setAddr2(String addr2) {
		this.addr2 = addr2;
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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getScac() {
		return scac;
	}

	public void setScac(String scac) {
		this.scac = scac;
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
	 * True only for "true" in any letter case.
	 */
	public boolean isLtl() {
		// Parsed on every call, not cached. Null, "Y" and "Yes" all give false.
		return Boolean.parseBoolean(ltl);
	}

	public void setLtl(String ltl) {
		this.ltl = ltl;
	}

	/**
	 * The text of the company spinner, e.g. "TMS - Transport Co".
	 */
	@Override
	public String toString() {
		// Uses string concatenation, so a missing part prints as "null": id "TMS" with no name
		// gives "TMS - null".
		return id + " - " + name;
	}

	@Override
	public Object clone() {
		Object obj = null;
		try {
			// Every field is a String, so the shallow copy shares nothing that can change. The
			// catch only logs and leaves the result null.
			obj = super.clone();
		} catch (CloneNotSupportedException e) {
			Log.e("Loadmaster", "Unable to clone company record.");
		}
		return obj;
	}
}
