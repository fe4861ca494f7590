/*
 * Holds one column of report values as plain strings, one property per metric plus dateOrValue and
 * dayOfWeek. Every setter stores its argument unchanged and every getter returns it unchanged. No
 * value is parsed, checked or computed from another, so goal, difference and percentage values
 * must be supplied already computed. clone gives a field-for-field shallow copy, which is
 * independent for these immutable String fields.
 */
package com.tms.android.dsp.report;

import android.util.Log;

import java.io.Serializable;

/**
 * Implements Serializable so instances can be written as objects, and Cloneable so Object.clone
 * copies them instead of throwing.
 */
public class VitalSignsDataColumn implements Serializable, Cloneable {
	/**
	 * Fixed so that serialized instances stay readable while this ID is unchanged. Adding or
	 * removing fields keeps that compatibility, and a field absent from the stream is read back as
	 * null.
	 */
	private static final long serialVersionUID = 5505900841889576842L;
	
	/**
	 * Holds either a date or a value label. Nothing here tells the two apart; callers must know
	 * which one they stored.
	 */
	public String getDateOrValue() {
		return dateOrValue;
	}
	/**
	 * Setters accept null and any text, including non-numeric text, since every property is a
	 * String.
	 */
	public void setDateOrValue(String dateOrValue) {
		this.dateOrValue = dateOrValue;
	}

	public String getSchedShipRev() {
		return schedShipRev;
	}
	public void setSchedShipRev(String schedShipRev) {
		this.schedShipRev = schedShipRev;
	}

	public String getSchedDelRev() {
		return schedDelRev;
	}
	public void setSchedDelRev(String schedDelRev) {
		this.schedDelRev = schedDelRev;
	}

	public String getBilledRevenue() {
		return billedRevenue;
	}
	public void setBilledRevenue(String billedRevenue) {
		this.billedRevenue = billedRevenue;
	}

	public String getGrossRevenue() {
		return grossRevenue;
	}
	public void setGrossRevenue(String grossRevenue) {
		this.grossRevenue = grossRevenue;
	}


	public String getFuelSurcharge() {
		return fuelSurcharge;
	}
	public void setFuelSurcharge(String fuelSurcharge) {
		this.fuelSurcharge = fuelSurcharge;
	}

	public String getFuelSurchargePercentage() {
		return fuelSurchargePercentage;
	}
	public void setFuelSurchargePercentage(String fuelSurchargePercentage) {
		this.fuelSurchargePercentage = fuelSurchargePercentage;
	}

	public String getTotalAccessorials() {
		return totalAccessorials;
	}
	public void setTotalAccessorials(String totalAccessorials) {
		this.totalAccessorials = totalAccessorials;
	}

	public String getAccessorialsPercentage() {
		return accessorialsPercentage;
	}
	public void setAccessorialsPercentage(String accessorialsPercentage) {
		this.accessorialsPercentage = accessorialsPercentage;
	}

	public String getRevenue() {
		return revenue;
	}
	public void setRevenue(String revenue) {
		this.revenue = revenue;
	}

	public String getRevenueGoal() {
		return revenueGoal;
	}
	public void setRevenueGoal(String revenueGoal) {
		this.revenueGoal = revenueGoal;
	}

	/**
	 * Stored, not derived: this class never computes revenueDifference from revenue and
	 * revenueGoal.
	 */
	public String getRevenueDifference() {
		return revenueDifference;
	}
	public void setRevenueDifference(String revenueDifference) {
		this.revenueDifference = revenueDifference;
	}
	
	public String getRevenueGoalPercentage() {
		return revenueGoalPercentage;
	}
	/**
	 * The parameter name differs from the property, but the value is stored in
	 * revenueGoalPercentage and returned by getRevenueGoalPercentage.
	 */
	public void setRevenueGoalPercentage(String revenueDifferencePercentage) {
		this.revenueGoalPercentage = revenueDifferencePercentage;
	}	

	public String getProjectedProfit() {
		return projectedProfit;
	}
	public void setProjectedProfit(String projectedProfit) {
		this.projectedProfit = projectedProfit;
	}

	public String getBilledMiles() {
		return billedMiles;
	}
	public void setBilledMiles(String billedMiles) {
		this.billedMiles = billedMiles;
	}

	public String getLoadedMiles() {
		return loadedMiles;
	}
	public void setLoadedMiles(String loadedMiles) {
		this.loadedMiles = loadedMiles;
	}

	public String getEmptyMiles() {
		return emptyMiles;
	}
	public void setEmptyMiles(String emptyMiles) {
		this.emptyMiles = emptyMiles;
	}

	public String getTotalMiles() {
		return totalMiles;
	}
	public void setTotalMiles(String totalMiles) {
		this.totalMiles = totalMiles;
	}

	public String getDeadheadPercentage() {
		return deadheadPercentage;
	}
	public void setDeadheadPercentage(String deadheadPercentage) {
		this.deadheadPercentage = deadheadPercentage;
	}

	public String getDeadheadPercentageGoal() {
		return deadheadPercentageGoal;
	}
	public void setDeadheadPercentageGoal(String deadheadPercentageGoal) {
		this.deadheadPercentageGoal = deadheadPercentageGoal;
	}

	/**
	 * Like the other difference and goal properties, this holds whatever string was last set, with
	 * no arithmetic on deadheadPercentage.
	 */
	public String getDeadheadPercentageDifference() {
		return deadheadPercentageDifference;
	}
	public void setDeadheadPercentageDifference(String deadheadPercentageDifference) {
		this.deadheadPercentageDifference = deadheadPercentageDifference;
	}

	public String getRevenuePerLoadedMile() {
		return revenuePerLoadedMile;
	}
	public void setRevenuePerLoadedMile(String revenuePerLoadedMile) {
		this.revenuePerLoadedMile = revenuePerLoadedMile;
	}

	public String getRevenuePerLoadedMileGoal() {
		return revenuePerLoadedMileGoal;
	}
	public void setRevenuePerLoadedMileGoal(String revenuePerLoadedMileGoal) {
		this.revenuePerLoadedMileGoal = revenuePerLoadedMileGoal;
	}

	public String getRevenuePerLoadedMileDifference() {
		return revenuePerLoadedMileDifference;
	}
	public void setRevenuePerLoadedMileDifference(String revenuePerLoadedMileDifference) {
		this.revenuePerLoadedMileDifference = revenuePerLoadedMileDifference;
	}

	/**
	 * This property is named grossRevenueTotalMiles, unlike its goal and difference siblings,
	 * which use GrossRevenuePerMile in their accessor names.
	 */
	public String getGrossRevenueTotalMiles() {
		return grossRevenueTotalMiles;
	}
	public void setGrossRevenueTotalMiles(String grossRevenueTotalMiles) {
		this.grossRevenueTotalMiles = grossRevenueTotalMiles;
	}

	public String getGrossRevenuePerMileGoal() {
		return grossRevenuePerMileGoal;
	}
	public void setGrossRevenuePerMileGoal(String grossRevenuePerMileGoal) {
		this.grossRevenuePerMileGoal = grossRevenuePerMileGoal;
	}

	public String getGrossRevenuePerMileDifference() {
		return grossRevenuePerMileDifference;
	}
	public void setGrossRevenuePerMileDifference(String grossRevenuePerMileDifference) {
		this.grossRevenuePerMileDifference = grossRevenuePerMileDifference;
	}

	public String getOrderAverageBillMiles() {
		return orderAverageBillMiles;
	}
	public void setOrderAverageBillMiles(String orderAverageBillMiles) {
		this.orderAverageBillMiles = orderAverageBillMiles;
	}

	public String getRevenuePerTractor() {
		return revenuePerTractor;
	}
	public void setRevenuePerTractor(String revenuePerTractor) {
		this.revenuePerTractor = revenuePerTractor;
	}

	public String getRevenuePerTractorGoal() {
		return revenuePerTractorGoal;
	}
	public void setRevenuePerTractorGoal(String revenuePerTractorGoal) {
		this.revenuePerTractorGoal = revenuePerTractorGoal;
	}

	public String getRevenuePerTractorDifference() {
		return revenuePerTractorDifference;
	}
	public void setRevenuePerTractorDifference(String revenuePerTractorDifference) {
		this.revenuePerTractorDifference = revenuePerTractorDifference;
	}

	public String getRevenuePerWorkingTractor() {
		return revenuePerWorkingTractor;
	}
	public void setRevenuePerWorkingTractor(String revenuePerWorkingTractor) {
		this.revenuePerWorkingTractor = revenuePerWorkingTractor;
	}

	public String getOrdersPerTractorPerWeek() {
		return ordersPerTractorPerWeek;
	}
	public void setOrdersPerTractorPerWeek(String ordersPerTractorPerWeek) {
		this.ordersPerTractorPerWeek = ordersPerTractorPerWeek;
	}

	/**
	 * The accessors appear in a different order from the field declarations; serialization matches
	 * fields by name, so reordering either does not affect stored data.
	 */
	public String getAccidentCost() {
		return accidentCost;
	}
	public void setAccidentCost(String accidentCost) {
		this.accidentCost = accidentCost;
	}

	public String getInServicePercentage() {
		return inServicePercentage;
	}
	public void setInServicePercentage(String inServicePercentage) {
		this.inServicePercentage = inServicePercentage;
	}

	public String getInServicePercentageGoal() {
		return inServicePercentageGoal;
	}
	public void setInServicePercentageGoal(String inServicePercentageGoal) {
		this.inServicePercentageGoal = inServicePercentageGoal;
	}

	public String getInServicePercentageDifference() {
		return inServicePercentageDifference;
	}
	public void setInServicePercentageDifference(String inServicePercentageDifference) {
		this.inServicePercentageDifference = inServicePercentageDifference;
	}

	public String getTrailerUtilization() {
		return trailerUtilization;
	}
	public void setTrailerUtilization(String trailerUtilization) {
		this.trailerUtilization = trailerUtilization;
	}

	public String getTrailerUtilizationGoal() {
		return trailerUtilizationGoal;
	}
	public void setTrailerUtilizationGoal(String trailerUtilizationGoal) {
		this.trailerUtilizationGoal = trailerUtilizationGoal;
	}

	public String getTrailerUtilizationDifference() {
		return trailerUtilizationDifference;
	}
	public void setTrailerUtilizationDifference(String trailerUtilizationDifference) {
		this.trailerUtilizationDifference = trailerUtilizationDifference;
	}

	public String getNumberOfOrders() {
		return numberOfOrders;
	}
	public void setNumberOfOrders(String numberOfOrders) {
		this.numberOfOrders = numberOfOrders;
	}

	public String getOrdersEntered() {
		return ordersEntered;
	}
	public void setOrdersEntered(String ordersEntered) {
		this.ordersEntered = ordersEntered;
	}

	public String getDispatchesMade() {
		return dispatchesMade;
	}
	public void setDispatchesMade(String dispatchesMade) {
		this.dispatchesMade = dispatchesMade;
	}

	public String getDispatchesCompleted() {
		return dispatchesCompleted;
	}
	public void setDispatchesCompleted(String dispatchesCompleted) {
		this.dispatchesCompleted = dispatchesCompleted;
	}

	public String getDriverExits() {
		return driverExits;
	}
	public void setDriverExits(String driverExits) {
		this.driverExits = driverExits;
	}

	public String getAccidents() {
		return accidents;
	}
	public void setAccidents(String accidents) {
		this.accidents = accidents;
	}

	/**
	 * osd is used exactly as named: a plain string property with no further handling here.
	 */
	public String getOsd() {
		return osd;
	}
	public void setOsd(String osd) {
		this.osd = osd;
	}

	public String getServiceFailures() {
		return serviceFailures;
	}
	public void setServiceFailures(String serviceFailures) {
		this.serviceFailures = serviceFailures;
	}

	public String getTotalTractors() {
		return totalTractors;
	}
	public void setTotalTractors(String totalTractors) {
		this.totalTractors = totalTractors;
	}

	public String getOpenTractors() {
		return openTractors;
	}
	public void setOpenTractors(String openTractors) {
		this.openTractors = openTractors;
	}

	public String getWorkingTractors() {
		return workingTractors;
	}

	public void setWorkingTractors(String workingTractors) {
		this.workingTractors = workingTractors;
	}
	
	public String getTotalTrailers() {
		return totalTrailers;
	}
	public void setTotalTrailers(String totalTrailers) {
		this.totalTrailers = totalTrailers;
	}

	public String getIdleTrailers() {
		return idleTrailers;
	}
	public void setIdleTrailers(String idleTrailers) {
		this.idleTrailers = idleTrailers;
	}

	public String getInServiceTrailers() {
		return inServiceTrailers;
	}
	public void setInServiceTrailers(String inServiceTrailers) {
		this.inServiceTrailers = inServiceTrailers;
	}

	public String getDayOfWeek() {
		return dayOfWeek;
	}
	public void setDayOfWeek(String dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}
	
	/**
	 * Object.clone copies each field reference into a new instance of the same runtime class. The
	 * result is an Object, so callers must cast.
	 */
	@Override
	public Object clone(){
		Object o = null;
		try{
			o = super.clone();
		}
		catch(CloneNotSupportedException e){
			Log.e("Loadmaster", "Unable to clone vital signs data record.");	
		}
		return o;
	}
	
	/**
	 * All fields are private Strings that start as null until their setter runs. A freshly
	 * constructed or partly filled column therefore returns null from any unset getter.
	 */
	private String dateOrValue;
	private String schedShipRev;
	private String schedDelRev;
	private String billedRevenue;
	private String grossRevenue;
	private String fuelSurcharge;
	private String fuelSurchargePercentage;
	private String totalAccessorials;
	private String accessorialsPercentage;
	private String revenue;
	private String revenueGoal;
	private String revenueDifference;
	private String revenueGoalPercentage;
	private String projectedProfit;
	private String billedMiles;
	private String loadedMiles;
	private String emptyMiles;
	private String totalMiles;
	private String deadheadPercentage;
	private String deadheadPercentageGoal;
	private String deadheadPercentageDifference;
	private String revenuePerLoadedMile;
	private String revenuePerLoadedMileGoal;
	private String revenuePerLoadedMileDifference;
	private String grossRevenueTotalMiles;
	private String grossRevenuePerMileGoal;
	private String grossRevenuePerMileDifference;
	private String orderAverageBillMiles;
	private String revenuePerTractor;
	private String revenuePerTractorGoal;
	private String revenuePerTractorDifference;
	private String revenuePerWorkingTractor;
	private String ordersPerTractorPerWeek;
	private String inServicePercentage;
	private String inServicePercentageGoal;
	private String inServicePercentageDifference;
	private String trailerUtilization;
	private String trailerUtilizationGoal;
	private String trailerUtilizationDifference;
	private String accidentCost;
	private String numberOfOrders;
	private String ordersEntered;
	private String dispatchesMade;
	private String dispatchesCompleted;
	private String driverExits;
	private String accidents;
	private String osd;
	private String serviceFailures;
	private String totalTractors;
	private String openTractors;
	private String workingTractors;
	private String totalTrailers;
	private String idleTrailers;
	private String inServiceTrailers;
	private String dayOfWeek;
}
