/*
 * Holds one call-in record with its ids, location, call time, temperatures, miles to consignee,
 * new ETA and remark, plus optional linked User, Driver, Tractor and Carrier objects. Dates are
 * stored as Date but read and written only as strings, through a DataFormatter built when the
 * record is created. getCityStateZip and getCityState build display text from the city, state and
 * zip fields.
 */
package com.tms.android.dsp;

import android.util.Log;

import com.tms.android.LoadMaster;
import com.tms.android.drs.Carrier;
import com.tms.android.equip.Driver;
import com.tms.android.equip.Tractor;
import com.tms.android.general.User;
import com.tms.android.lib.DataFormatter;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class Callin implements Serializable, Cloneable {
	private static final long serialVersionUID = 3487114731830149119L;
	
	String companyId;
	String cityId;
	String cityName;
	Date callDateTime;
	String currentStopId;
	String driverId;
	String enteredByUserId;
	String id;
	String movementId;
	String movementStatus;
	String movementStatusDescr;
	String orderId;
	String payeeId;
	String remark;
	String state;
	String tractorId;
	String zipCode;
	
	/**
	 * BigDecimal fields default to null until their setters are called.
	 */
	BigDecimal setpointTemp;
	BigDecimal temperature;
	BigDecimal temperatureMin;
	BigDecimal temperatureMax;
	BigDecimal miles2Consignee;
	Date newEta;
	
	/**
	 * Built per instance from the static LoadMaster context, so that context must be available
	 * whenever a Callin is constructed; all date getters and setters go through it.
	 */
	private DataFormatter formatter = new DataFormatter(LoadMaster.getLoadmasterContext());
	/**
	 * Linked records start null and are filled only by their setters.
	 */
	User enteredByUser = null;
	Driver driver = null;
	Tractor tractor = null;
	Carrier carrier = null;
	
	public Callin() {	
	}
	
	public User getEnteredByUser() {
		return enteredByUser;
	}

	public void setEnteredByUser(User enteredByUser) {
		this.enteredByUser = enteredByUser;
	}
	
	public Driver getDriver() {
		return driver;
	}
	
	public void setDriver(Driver driver) {
		this.driver = driver;
	}
	
	public Tractor getTractor() {
		return tractor;
	}
	
	public void setTractor(Tractor tractor) {
		this.tractor = tractor;
	}
	
	public Carrier getCarrier() {
		return carrier;
	}
	
	public void setCarrier(Carrier carrier) {
		this.carrier = carrier;
	}
	
	public BigDecimal getMiles2Consignee() {
		return miles2Consignee;
	}
	
	public void setMiles2Consignee(BigDecimal miles2Consignee) {
		this.miles2Consignee = miles2Consignee;
	}
	
	public BigDecimal getSetpointTemp() {
		return setpointTemp;
	}
	
	public void setSetpointTemp(BigDecimal setpointTemp) {
		this.setpointTemp = setpointTemp;
	}
	
	public BigDecimal getTemperature() {
		return temperature;
	}
	
	public void setTemperature(BigDecimal temperature) {
		this.temperature = temperature;
	}

	public BigDecimal getTemperatureMax() {
		return temperatureMax;
	}
	
	public void setTemperatureMax(BigDecimal temperatureMax) {
		this.temperatureMax = temperatureMax;
	}
	
	public BigDecimal getTemperatureMin() {
		return temperatureMin;
	}
	
	public void setTemperatureMin(BigDecimal temperatureMin) {
		this.temperatureMin = temperatureMin;
	}

	/**
	 * Converts the stored Date to text through the formatter; setCallDateTime parses text back
	 * with dateConvert, so callers only ever exchange strings for this field.
	 */
	public String getCallDateTime() {
		return formatter.dateOutConvert(this.callDateTime, false);
	}

	public void setCallDateTime(String callDateTime) {
		this.callDateTime = formatter.dateConvert(callDateTime);
	}
	
	/**
	 * Same string conversion as the call time, applied to the new ETA.
	 */
	public String getNewEta() {
		return formatter.dateOutConvert(this.newEta, false);
	}

	public void setNewEta(String newEta) {
		this.newEta = formatter.dateConvert(newEta);
	}
	
	public String getCompanyId() {
		return this.companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
	
	public String getCityId() {
		return this.cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
	
	public String getCityName() {
		return this.cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	
	public String getCurrentStopId() {
		return this.currentStopId;
	}

	public void setCurrentStopId(String currentStopId) {
		this.currentStopId = currentStopId;
	}
	
	public String getDriverId() {
		return this.driverId;
	}

	public void setDriverId(String driverId) {
		this.driverId = driverId;
	}

	public String getEnteredByUserId() {
		return this.enteredByUserId;
	}

	public void setEnteredByUserId(String enteredByUserId) {
		this.enteredByUserId = enteredByUserId;
	}
	
	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public String getMovementId() {
		return this.movementId;
	}

	public void setMovementId(String movementId) {
		this.movementId = movementId;
	}

	public String getMovementStatus() {
		return this.movementStatus;
	}

	public void setMovementStatus(String movementStatus) {
		this.movementStatus = movementStatus;
	}
	
	public String getMovementStatusDescr() {
		return this.movementStatusDescr;
	}

	public void setMovementStatusDescr(String movementStatusDescr) {
		this.movementStatusDescr = movementStatusDescr;
	}
	
	public String getOrderId() {
		return this.orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	
	public String getPayeeId() {
		return this.payeeId;
	}

	public void setPayeeId(String payeeId) {
		this.payeeId = payeeId;
	}

	public String getRemark() {
		return this.remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	public String getState() {
		return this.state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getTractorId() {
		return this.tractorId;
	}

	public void setTractorId(String tractorId) {
		this.tractorId = tractorId;
	}
	
	public String getZipCode() {
		return this.zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	/**
	 * Appends "city, state " only when cityName is non-empty, then the zip if present, e.g.
	 * Dallas, TX, 75201 gives "Dallas, TX 75201". With no city the result is just the zip, and the
	 * state never appears without a city.
	 */
	public String getCityStateZip() {
		StringBuilder csz = new StringBuilder();
		
		if (cityName != null && !cityName.isEmpty()) {
			csz.append(cityName + ", " + state + " ");
		}
		
		if (zipCode != null  && !zipCode.isEmpty()) {
			csz.append(zipCode);
		}
		
		return csz.toString();
	}
	
	/**
	 * Returns "city, state" when cityName is non-empty; otherwise it returns a single space rather
	 * than an empty string.
	 */
	public String getCityState() {
		String cs = " ";
		
		if (cityName != null && !cityName.isEmpty()) {
			cs = cityName + ", " + state;
		}
	
		return cs;
	}
	
	/**
	 * Shallow copy: the linked User, Driver, Tractor and Carrier objects, the formatter and the
	 * Date fields are shared with the original. Because the date setters assign a new Date,
	 * setting a copy's date replaces only the copy's reference.
	 */
	@Override
	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException cnse) {
			Log.e("Loadmaster", "Unable to clone tractor record.");
		}

		return o;
	}
}
