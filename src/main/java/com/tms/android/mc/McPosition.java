/*
 * Records one unit position: who and what reported it, when, where (latitude and longitude kept as
 * text, direction, speed, nearby places), and the zones entered or left. Most fields are plain
 * set/get pairs. The position date is the exception: it arrives as service text, is stored as a
 * Date through the per-instance DataFormatter, and is handed out either formatted for display or
 * as the Date itself. Instances are serializable so they can travel as activity extras, and
 * cloneable so a parser can hand out copies of one working instance.
 */
package com.tms.android.mc;

import android.util.Log;

import com.tms.android.LoadMaster;
import com.tms.android.lib.DataFormatter;

import java.io.Serializable;
import java.util.Date;

/**
 * A reported position of a unit, as read by McPositionParser. It travels in the "position" extra
 * and, in a list, in the "positions" extra.
 */
public class McPosition implements Cloneable, Serializable {

	/**
	 * Fixed stream id; changing it makes positions serialized with the old value unreadable.
	 */
	private static final long serialVersionUID = 6123532871620936527L;

	/**
	 * Built when the position is constructed, using the context LoadMaster holds; both date
	 * accessors go through it.
	 */
	private DataFormatter formatter = new DataFormatter(LoadMaster.getLoadmasterContext());

	private String id;
	private String companyId;
	private String mcUnitNo;
	private String mcMessageId;
	private String movementId;
	private String driverId;
	private String driverName;
	private String tractorId;
	/**
	 * Null until set; getPositionDate and getDate both read this one value.
	 */
	private Date positionDate;
	private String positionStatus;
	private String positionType;
	private String positionTypeDescr;
	private String latitude;
	private String longitude;
	private String direction;
	private int speed;
	private boolean ignitionOnFlag;
	private String nearLargeCity;
	private String nearSmallCity;
	private String nearLandmark;
	private String inZoneId;
	private String outZoneId;

	public void setId(String id) {
		this.id = id;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getMcUnitNo() {
		return mcUnitNo;
	}

	public void setMcUnitNo(String mcUnitNo) {
		this.mcUnitNo = mcUnitNo;
	}

	public String getMcMessageId() {
		return mcMessageId;
	}

	public void setMcMessageId(String mcMessageId) {
		this.mcMessageId = mcMessageId;
	}

	public String getMovementId() {
		return movementId;
	}

	public void setMovementId(String movementId) {
		this.movementId = movementId;
	}

	public String getDriverId() {
		return driverId;
	}

	public void setDriverId(String driverId) {
		this.driverId = driverId;
	}

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public String getTractorId() {
		return tractorId;
	}

	public void setTractorId(String tractorId) {
		this.tractorId = tractorId;
	}

	/**
	 * The position date for display, or an empty string when there is none.
	 */
	public String getPositionDate() {
		// The false flag keeps the time in the output, since LmeDate passes true for date-only
		// values.
		return formatter.dateOutConvert(positionDate, false);
	}

	/**
	 * Takes the yyyyMMddHHmmss text the service sends.
	 */
	public void setPositionDate(String positionDate) {
		this.positionDate = formatter.dateConvert(positionDate);
	}

	/**
	 * Returns the stored Date itself, so a caller changing it changes this position and any clone
	 * sharing it.
	 */
	public Date getDate() {
		return positionDate;
	}

	public void setPositionStatus(String positionStatus) {
		this.positionStatus = positionStatus;
	}

	public String getPositionType() {
		return positionType;
	}

	public void setPositionType(String positionType) {
		this.positionType = positionType;
	}

	public String getPositionTypeDescr() {
		return positionTypeDescr;
	}

	public void setPositionTypeDescr(String positionTypeDescr) {
		this.positionTypeDescr = positionTypeDescr;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public boolean isIgnitionOnFlag() {
		return ignitionOnFlag;
	}

	public void setIgnitionOnFlag(boolean ignitionOnFlag) {
		this.ignitionOnFlag = ignitionOnFlag;
	}

	public String getNearLargeCity() {
		return nearLargeCity;
	}

	public void setNearLargeCity(String nearLargeCity) {
		this.nearLargeCity = nearLargeCity;
	}

	public String getNearSmallCity() {
		return nearSmallCity;
	}

	public void setNearSmallCity(String nearSmallCity) {
		this.nearSmallCity = nearSmallCity;
	}

	public String getNearLandmark() {
		return nearLandmark;
	}

	public void setNearLandmark(String nearLandmark) {
		this.nearLandmark = nearLandmark;
	}

	public String getInZoneId() {
		return inZoneId;
	}

	public void setInZoneId(String inZoneId) {
		this.inZoneId = inZoneId;
	}

	public String getOutZoneId() {
		return outZoneId;
	}

	public void setOutZoneId(String outZoneId) {
		this.outZoneId = outZoneId;
	}

	/**
	 * Shallow copy: the Date is shared with the original. The parser replaces the Date of its
	 * working instance rather than changing it.
	 */
	@Override
	public Object clone() {
		Object clone = null;
		try {
			// The formatter, like the Date, is the same object in both copies. The strings are
			// immutable, so only those two objects are shared state.
			clone = super.clone();
		} catch (CloneNotSupportedException e) {
			Log.e("Loadmaster", "Unable to clone position.");
		}
		return clone;
	}
}
