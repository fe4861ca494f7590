package com.tms.android.general;

/**
 * A record with an address that can be shown on a map. An empty latitude means the address has
 * not been geocoded yet; GeocodedPosition then asks the service and stores the position through
 * the setters.
 */
public interface Geocodable {
	public String getAddr1();
	public String getAddr2();
	public String getCity();
	public String getState();
	public String getZip();
	public String getLatitude();
	public void setLatitude(String latitude);
	public String getLongitude();
	public void setLongitude(String longitude);
}
