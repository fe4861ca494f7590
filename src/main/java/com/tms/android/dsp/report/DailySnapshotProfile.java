/*
 * Holds the settings of one daily snapshot profile as strings, plus a list of image file names.
 * The three basis getters turn stored one-letter codes into display labels, while the other
 * accessors read and write fields directly. Being Serializable lets an instance travel in an
 * Intent extra or through other Java serialization, and clone gives the copy its own image list.
 */
package com.tms.android.dsp.report;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

//*****************************************************************************************
//  The DailySnapshotProfile class contains the contents of a single daily snapshot
//  profile.
//*****************************************************************************************
public class DailySnapshotProfile implements Cloneable,Serializable {
	/**
	 * Fixed serial version, so serialized instances stay readable by this class as long as its
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 539162487730880389L;
	
	String companyId,id,title,revenueDateBasis,revenueGoalBasis,nonRevenueBasis,
		gauge1,gauge2,gauge3,gauge4,revenueCodes,driverExitGroup,tractorFleet,trailerGroup,
		startDateValue,endDateValue;
	
	/**
	 * The constructor replaces this with an empty list, so addImageFileName and clearImageList
	 * work on a freshly built object.
	 */
	ArrayList<String> imageFileNames = null;
	
	public DailySnapshotProfile() {
		imageFileNames = new ArrayList<String>();
	}
	
	public String getCompanyId() {
		return companyId;
	}
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	public String getRevenueDateBasis() {
		// Case-insensitive: "b" gives "Bill date", "D" gives "Delivery date" and "S" gives "Ship
		// date"; any other code, such as "X", is returned unchanged.
		return ((revenueDateBasis.equalsIgnoreCase("B")?"Bill date":
		((revenueDateBasis.equalsIgnoreCase("D")?"Delivery date":(revenueDateBasis.equalsIgnoreCase("S")?"Ship date":revenueDateBasis)))));
	}

	public void setRevenueDateBasis(String revenueDateBasis) {
		this.revenueDateBasis = revenueDateBasis;
	}

	public String getRevenueGoalBasis() {
		// Same pattern: "L" maps to "Linehaul", "F" to "Linehaul and fuel surcharge" and "T" to
		// "Total charges", and anything else passes through.
		return ((revenueGoalBasis.equalsIgnoreCase("L")?"Linehaul":
			((revenueGoalBasis.equalsIgnoreCase("F")?"Linehaul and fuel surcharge":(revenueGoalBasis.equalsIgnoreCase("T")?"Total charges":revenueGoalBasis)))));
	}

	public void setRevenueGoalBasis(String revenueGoalBasis) {
		this.revenueGoalBasis = revenueGoalBasis;
	}

	public String getNonRevenueBasis() {
		// R, T and D map to the revenue code, tractor fleet and driver group labels; unknown codes
		// come back as stored.
		return ((nonRevenueBasis.equalsIgnoreCase("R")?"Revenue code":
			((nonRevenueBasis.equalsIgnoreCase("T")?"Tractor fleet":(nonRevenueBasis.equalsIgnoreCase("D")?"Driver group":nonRevenueBasis)))));
	}

	public void setNonRevenueBasis(String nonRevenueBasis) {
		this.nonRevenueBasis = nonRevenueBasis;
	}

	public String getGauge1() {
		return gauge1;
	}

	public void setGauge1(String g) {
		this.gauge1 = g;
	}
	public String getGauge2() {
		return gauge2;
	}

	public void setGauge2(String g) {
		this.gauge2 = g;
	}
	public String getGauge3() {
		return gauge3;
	}

	public void setGauge3(String g) {
		this.gauge3 = g;
	}
	public String getGauge4() {
		return gauge4;
	}

	public void setGauge4(String g) {
		this.gauge4 = g;
	}
	public ArrayList<String> getImageFileNames() {
		return imageFileNames;
	}
	/**
	 * Stores the caller's list itself, so later changes made through either reference show up in
	 * both.
	 */
	public void setImageFileNames(ArrayList<String> list) {
		this.imageFileNames = list;
	}

	public void addImageFileName(String f) {
		this.imageFileNames.add(f);
	}public String getRevenueCodes() {
		return revenueCodes;
	}
	public void setRevenueCodes(String codes) {
		this.revenueCodes = codes;
	}
	
	public String getDriverExitGroup() {
		return driverExitGroup;
	}
	public void setDriverExitGroup(String g) {
		this.driverExitGroup = g;
	}
	
	public String getTractorFleet() {
		return tractorFleet;
	}
	public void setTractorFleet(String f) {
		this.tractorFleet = f;
	}
	
	public String getTrailerGroup() {
		return trailerGroup;
	}
	public void setTrailerGroup(String g) {
		this.trailerGroup = g;
	}	

	public String getStartDateValue() {
		return startDateValue;
	}
	public void setStartDateValue(String v) {
		this.startDateValue = v;
	}	

	public String getEndDateValue() {
		return endDateValue;
	}
	public void setEndDateValue(String v) {
		this.endDateValue = v;
	}	
	public void clearImageList() {
		this.imageFileNames.clear();
	}

	/**
	 * Copy with its own imageFileNames list, so clearing the original's list (as the parser does for
	 * the next profile) leaves the clone's images. Because the class implements Cloneable, the catch
	 * branch, which would return null, is not expected to run.
	 */
	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
			((DailySnapshotProfile) o).imageFileNames = new ArrayList<String>(imageFileNames);
		} catch (CloneNotSupportedException e) {
			Log.e("Loadmaster", "Unable to clone profile record.");
		}
		return o;
	}
	
	@Override
	public String toString() {
		// String conversion, as list adapters use it, yields the id alone.
		return this.id;
	}	
}
