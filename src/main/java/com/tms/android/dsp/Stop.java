/*
 * Holds one stop: ids, status and type codes with their descriptions, location, a single address
 * line with coordinates, load figures, two flags and five timestamps. Date setters take text and
 * store a Date converted by the instance's DataFormatter. Most date getters give formatted text
 * back through dateOutConvert, and the AsDate getters return the stored Date. getCityStateZip and
 * getCodeAndName build display strings, and clone makes a shallow copy.
 */
package com.tms.android.dsp;

import android.util.Log;

import com.tms.android.LoadMaster;
import com.tms.android.general.Geocodable;
import com.tms.android.lib.DataFormatter;

import java.io.Serializable;
import java.util.Date;

/**
 * One stop of a movement or an order, as StopParser reads it. Dates arrive as XML text and are
 * read back as display text through the formatter, or as Date through the AsDate getters.
 */
public class Stop implements Cloneable, Serializable, Geocodable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Each stop creates its own formatter from the LoadMaster context when it is built, before any
	 * date setter can run.
	 */
	private DataFormatter formatter = new DataFormatter(LoadMaster.getLoadmasterContext());

	String companyId;
	String id;
	String orderId;
	String status;
	String statusDescr;
	String type;
	String typeDescr;
	String locationId;
	String locationName;
	String contactName;
	String address;
	String city;
	String state;
	String zip;
	String zone;
	String phone;
	/**
	 * None of these is set directly from a Date; each is set only from text through
	 * formatter.dateConvert.
	 */
	Date actualArrival;
	Date actualDeparture;
	Date projectedArrival;
	Date scheduledArrivalEarly;
	Date scheduledArrivalLate;
	String longitude;
	String latitude;
	String weight;
	String cases;
	/**
	 * Both flags are filled by setters that take text, and they stay false until those setters are
	 * given "true".
	 */
	boolean isConfirmed;
	boolean isAppointmentRequired;
	String volume;
	String ediLocCode;
	String hub;

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusDescr() {
		return statusDescr;
	}

	public void setStatusDescr(String statusDescr) {
		this.statusDescr = statusDescr;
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

	public String getLocationId() {
		return locationId;
	}

	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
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

	@Override
	public String getAddr2() {
		// The single address field serves as the first line, so the second line is always null.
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

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getActualArrival() {
		// Returns the formatter's text for the stored Date. Use getActualArrivalAsDate to compare
		// or calculate.
		return formatter.dateOutConvert(actualArrival, false);
	}

	public Date getActualArrivalAsDate() {
		return actualArrival;
	}

	public void setActualArrival(String actualArrival) {
		this.actualArrival = formatter.dateConvert(actualArrival);
	}

	public String getActualDeparture() {
		return formatter.dateOutConvert(actualDeparture, false);
	}

	public Date getActualDepartureAsDate() {
		return actualDeparture;
	}

	public void setActualDeparture(String actualDeparture) {
		this.actualDeparture = formatter.dateConvert(actualDeparture);
	}

	public void setProjectedArrival(String projectedArrival) {
		// projectedArrival has a setter only, so no getter here reads it.
		this.projectedArrival = formatter.dateConvert(projectedArrival);
	}

	public String getScheduledArrivalEarly() {
		return formatter.dateOutConvert(scheduledArrivalEarly, false);
	}

	public Date getScheduledArrivalEarlyAsDate() {
		return scheduledArrivalEarly;
	}

	public void setScheduledArrivalEarly(String scheduledArrivalEarly) {
		this.scheduledArrivalEarly = formatter.dateConvert(scheduledArrivalEarly);
	}

	public String getScheduledArrivalLate() {
		// scheduledArrivalLate has only this text getter; unlike the early time, it has no AsDate
		// getter.
		return formatter.dateOutConvert(scheduledArrivalLate, false);
	}

	public void setScheduledArrivalLate(String scheduledArrivalLate) {
		this.scheduledArrivalLate = formatter.dateConvert(scheduledArrivalLate);
	}

	@Override
	public String getLongitude() {
		return longitude;
	}

	@Override
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	@Override
	public String getLatitude() {
		return latitude;
	}

	@Override
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getCases() {
		return cases;
	}

	public void setCases(String cases) {
		this.cases = cases;
	}

	public boolean getIsConfirmed() {
		return isConfirmed;
	}

	/**
	 * Only "true" in any letter case gives true; null or any other text gives false.
	 */
	public void setIsConfirmed(String isConfirmed) {
		this.isConfirmed = Boolean.parseBoolean(isConfirmed);
	}

	public boolean getIsAppointmentRequired() {
		return isAppointmentRequired;
	}

	public void setIsAppointmentRequired(String isAppointmentRequired) {
		// Same rule as setIsConfirmed: only "true" in any letter case gives true.
		this.isAppointmentRequired = Boolean.parseBoolean(isAppointmentRequired);
	}

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public String getEdiLocCode() {
		return ediLocCode;
	}

	public void setEdiLocCode(String ediLocCode) {
		this.ediLocCode = ediLocCode;
	}

	public String getHub() {
		return hub;
	}

	public void setHub(String hub) {
		this.hub = hub;
	}

	/**
	 * "Dallas", "TX", "75201" gives "Dallas, TX 75201". No city gives just the zip, and nothing
	 * gives "".
	 */
	public String getCityStateZip() {
		StringBuilder csz = new StringBuilder();

		// Unlike the Salesperson and Carrier versions, an empty city or zip is skipped here just
		// like a null one.
		if (city != null && !city.isEmpty()) {
			csz.append(city + ", " + state + " ");
		}

		if (zip != null && !zip.isEmpty()) {
			csz.append(zip);
		}

		return csz.toString();
	}

	/**
	 * Location id and name as "L1 - Acme"; either part alone when the other is empty.
	 */
	public String getCodeAndName() {
		StringBuilder builder = new StringBuilder();

		if (locationId != null && !locationId.isEmpty()) {
			builder.append(locationId);
		}

		if (locationName != null && !locationName.isEmpty()) {
			// The separator is written only when an id was written first. For example, id "L1"
			// with name "Acme" gives "L1 - Acme", and an empty id with name "Acme" gives "Acme".
			if (builder.length() > 0) builder.append(" - ");
			builder.append(locationName);
		}

		return builder.toString();
	}

	/**
	 * A shallow copy; the formatter and the Dates are shared with the original.
	 */
	@Override
	public Object clone() {
		Object obj = null;
		try {
			// The class implements Cloneable, so the catch is not reached in practice; if it were,
			// null would be returned after logging.
			obj = super.clone();
		} catch (CloneNotSupportedException ex) {
			Log.e("Loadmaster", "Unable to clone stop record.");
		}
		return obj;
	}
}
