package com.tms.android.dsp;

import android.util.Log;

import java.io.Serializable;
import java.math.BigDecimal;

// DispatchControl Java Bean

public class DispatchControl implements Cloneable, Serializable {

	/**
	 * Settings bean held and passed as a Serializable. Keeping this fixed id lets instances
	 * written before a compatible field change still deserialize. Changing the id makes those
	 * instances unreadable.
	 */
	private static final long serialVersionUID = 2688174425152127591L;
	/**
	 * Boolean flags default to false until set. Their getters keep the "is" prefix, but the
	 * setters drop it, so bean introspection sees properties such as "allowOverrides".
	 */
	private boolean isAllowOverrides;
	private boolean isRequireUnassignmentReason;
	private boolean isPreventDspHold;
	private boolean isEnforceDriverAssignments;
	private boolean isEnforceDepartureTimes;
	private boolean isRequireHubs;
	private boolean isProfitOnNet;
	private boolean isEnforceTargetPay;
	private boolean isEnforceMaxPay;
	private boolean isEnableAuthorized;
	private boolean isAutoPayRates;
	private boolean isRequireCarrier;
	private boolean isRateCarrier;
	/**
	 * The int limits and counts default to 0 when never set. Callers cannot tell an unset value
	 * from an explicit 0.
	 */
	private int maximumDrivers;
	private int maximumTrailers;
	/**
	 * companyId and serviceFailures stay null until set.
	 */
	private String companyId;
	private String serviceFailures;
	private int gracePeriod;
	private int lockClockMinutes;
	/**
	 * targetProfit and maxPayPercent stay null until set. Callers comparing or doing arithmetic
	 * with them must handle null first.
	 */
	private BigDecimal targetProfit;
	
	
	private BigDecimal maxPayPercent;

	/**
	 * @return the isAllowOverrides
	 */
	public boolean isAllowOverrides() {
		return isAllowOverrides;
	}

	/**
	 * @param isAllowOverrides the isAllowOverrides to set
	 */
	public void setAllowOverrides(boolean isAllowOverrides) {
		this.isAllowOverrides = isAllowOverrides;
	}

	/**
	 * @return the isRequireUnassignmentReason
	 */
	public boolean isRequireUnassignmentReason() {
		return isRequireUnassignmentReason;
	}

	/**
	 * @param isRequireUnassignmentReason the isRequireUnassignmentReason to set
	 */
	public void setRequireUnassignmentReason(boolean isRequireUnassignmentReason) {
		this.isRequireUnassignmentReason = isRequireUnassignmentReason;
	}

	/**
	 * @return the isPreventDspHold
	 */
	public boolean isPreventDspHold() {
		return isPreventDspHold;
	}

	/**
	 * @param isPreventDspHold the isPreventDspHold to set
	 */
	public void setPreventDspHold(boolean isPreventDspHold) {
		this.isPreventDspHold = isPreventDspHold;
	}

	/**
	 * @return the isEnforceDriverAssignments
	 */
	public boolean isEnforceDriverAssignments() {
		return isEnforceDriverAssignments;
	}

	/**
	 * @param isEnforceDriverAssignments the isEnforceDriverAssignments to set
	 */
	public void setEnforceDriverAssignments(boolean isEnforceDriverAssignments) {
		this.isEnforceDriverAssignments = isEnforceDriverAssignments;
	}

	/**
	 * @return the isEnforceDepartureTimes
	 */
	public boolean isEnforceDepartureTimes() {
		return isEnforceDepartureTimes;
	}

	/**
	 * @param isEnforceDepartureTimes the isEnforceDepartureTimes to set
	 */
	public void setEnforceDepartureTimes(boolean isEnforceDepartureTimes) {
		this.isEnforceDepartureTimes = isEnforceDepartureTimes;
	}

	/**
	 * @return the isRequireHubs
	 */
	public boolean isRequireHubs() {
		return isRequireHubs;
	}

	/**
	 * @param isRequireHubs the isRequireHubs to set
	 */
	public void setRequireHubs(boolean isRequireHubs) {
		this.isRequireHubs = isRequireHubs;
	}

	/**
	 * @return the companyId
	 */
	public String getCompanyId() {
		return companyId;
	}

	/**
	 * @param companyId the companyId to set
	 */
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	/**
	 * @return the serviceFailures
	 */
	public String getServiceFailures() {
		return serviceFailures;
	}

	/**
	 * @param serviceFailures the serviceFailures to set
	 */
	public void setServiceFailures(String serviceFailures) {
		this.serviceFailures = serviceFailures;
	}

	/**
	 * @return the gracePeriod
	 */
	public int getGracePeriod() {
		return gracePeriod;
	}

	/**
	 * @param gracePeriod the gracePeriod to set
	 */
	public void setGracePeriod(int gracePeriod) {
		this.gracePeriod = gracePeriod;
	}

	/**
	 * @return the lockClockMinutes
	 */
	public int getLockClockMinutes() {
		return lockClockMinutes;
	}

	/**
	 * @param lockClockMinutes the lockClockMinutes to set
	 */
	public void setLockClockMinutes(int lockClockMinutes) {
		this.lockClockMinutes = lockClockMinutes;
	}

	/**
	 * @return the isRateCarrier
	 */
	public boolean isRateCarrier() {
		return isRateCarrier;
	}

	/**
	 * @param isRateCarrier the isRateCarrier to set
	 */
	public void setRateCarrier(boolean isRateCarrier) {
		this.isRateCarrier = isRateCarrier;
	}

	/**
	 * @return the isRequireCarrier
	 */
	public boolean isRequireCarrier() {
		return isRequireCarrier;
	}

	/**
	 * @param isRequireCarrier the isRequireCarrier to set
	 */
	public void setRequireCarrier(boolean isRequireCarrier) {
		this.isRequireCarrier = isRequireCarrier;
	}

	/**
	 * @return the targetProfit
	 */
	public BigDecimal getTargetProfit() {
		return targetProfit;
	}

	/**
	 * @param targetProfit the targetProfit to set
	 */
	public void setTargetProfit(BigDecimal targetProfit) {
		this.targetProfit = targetProfit;
	}

	/**
	 * @return the isProfitOnNet
	 */
	public boolean isProfitOnNet() {
		return isProfitOnNet;
	}

	/**
	 * @param isProfitOnNet the isProfitOnNet to set
	 */
	public void setProfitOnNet(boolean isProfitOnNet) {
		this.isProfitOnNet = isProfitOnNet;
	}

	/**
	 * @return the isEnforceTargetPay
	 */
	public boolean isEnforceTargetPay() {
		return isEnforceTargetPay;
	}

	/**
	 * @param isEnforceTargetPay the isEnforceTargetPay to set
	 */
	public void setEnforceTargetPay(boolean isEnforceTargetPay) {
		this.isEnforceTargetPay = isEnforceTargetPay;
	}

	/**
	 * @return the maxPayPercent
	 */
	public BigDecimal getMaxPayPercent() {
		return maxPayPercent;
	}

	/**
	 * @param maxPayPercent the maxPayPercent to set
	 */
	public void setMaxPayPercent(BigDecimal maxPayPercent) {
		this.maxPayPercent = maxPayPercent;
	}

	/**
	 * @return the isEnforceMaxPay
	 */
	public boolean isEnforceMaxPay() {
		return isEnforceMaxPay;
	}

	/**
	 * @param isEnforceMaxPay the isEnforceMaxPay to set
	 */
	public void setEnforceMaxPay(boolean isEnforceMaxPay) {
		this.isEnforceMaxPay = isEnforceMaxPay;
	}

	/**
	 * @return the isEnableAuthorized
	 */
	public boolean isEnableAuthorized() {
		return isEnableAuthorized;
	}

	/**
	 * @param isEnableAuthorized the isEnableAuthorized to set
	 */
	public void setEnableAuthorized(boolean isEnableAuthorized) {
		this.isEnableAuthorized = isEnableAuthorized;
	}

	/**
	 * @return the isAutoPayRates
	 */
	public boolean isAutoPayRates() {
		return isAutoPayRates;
	}

	/**
	 * @param isAutoPayRates the isAutoPayRates to set
	 */
	public void setAutoPayRates(boolean isAutoPayRates) {
		this.isAutoPayRates = isAutoPayRates;
	}

	/**
	 * @param maximumDrivers the maximumDrivers to set
	 */
	public void setMaximumDrivers(int maximumDrivers) {
		this.maximumDrivers = maximumDrivers;
	}

	/**
	 * @return the maximumDrivers
	 */
	public int getMaximumDrivers() {
		return maximumDrivers;
	}
	
	/**
	 * @param maximumTrailers the maximumTrailers to set
	 */
	public void setMaximumTrailers(int maximumTrailers) {
		this.maximumTrailers = maximumTrailers;
	}

	/**
	 * @return the maximumTrailers
	 */
	public int getMaximumTrailers() {
		return maximumTrailers;
	}
	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() {
		// Object.clone makes a shallow copy. Booleans and ints are copied by value. The String and
		// BigDecimal references are shared, which is harmless because both types are immutable.
		Object clone = null;
		
		try {
			clone = super.clone();
		} catch (CloneNotSupportedException e) {
			// This class implements Cloneable, so this branch cannot be reached. If it were, clone
			// would log and return null, and callers casting the result would get null.
			Log.e("Loadmaster", "Unable to clone dispatch control record.");
		}
		
		return clone;
	}
}
