package com.tms.android.dsp;

import android.util.Log;

import com.tms.android.general.Geocodable;

import java.io.Serializable;

/**
 * One city, as CityParser or the local city database gives it. CitySearchActivity hands it back
 * under the "CITY" extra, and the city fields show it through toString.
 */
public class City implements Cloneable, Serializable, Geocodable
{
	private static final long serialVersionUID = 1L;

	String id;
	String name;
	String state;
	String zip;
	String timeZone;
	String latitude;
	String longitude;
	String county;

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

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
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

	public void setCounty(String county) {
		this.county = county;
	}

	/**
	 * A city has no street lines.
	 */
	@Override
	public String getAddr1() {
		return null;
	}

	@Override
	public String getAddr2() {
		return null;
	}

	@Override
	public String getCity() {
		return name;
	}

	/**
	 * "Dallas, TX 75201"; the zip is left off when empty.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(name).append(", ").append(state);
		if (zip != null && !zip.isEmpty()) {
			builder.append(" ").append(zip);
		}
		return builder.toString();
	}

	@Override
	public Object clone() {
		Object obj = null;
		try {
			obj = super.clone();
		} catch (CloneNotSupportedException ex) {
			Log.e("Loadmaster", "Unable to clone city record.");
		}
		return obj;
	}
}
