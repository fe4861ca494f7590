package com.tms.android.fuel;

import android.util.Log;

import com.tms.android.lib.Util;

import java.io.Serializable;

/**
 * The Class FuelCard.
 */
public class FuelCard implements Serializable, Cloneable {
	
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -5271589732994957550L;
	/**
	 * Fields have no access modifier, so classes in this package can read and write them directly
	 * without going through the setters.
	 */
	String id;
	String companyId;
	String accountId;
	String driverId;
	String assigneeType;
	String tractorId;
	String trailerId;
	
	String depositPayeeId;
	String payeeId;
	String subAccount;
	String chargeCode;
	String fuelInterfaceId;
	String fuelExpenseId;
	String typeDeposit;
	String cardStatus;
	String timeZone;
	/**
	 * Exposed as the bean property cardPayroll through isCardPayroll and setCardPayroll; defaults
	 * to false until set.
	 */
	boolean isCardPayroll;
	/**
	 * Gets the account id.
	 *
	 * @return the account id
	 */
	public String getAccountId() {
		return accountId;
	}
	
	/**
	 * Sets the account id.
	 *
	 * @param accountId the new account id
	 */
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	
	/**
	 * Gets the assignee type.
	 *
	 * @return the assignee type
	 */
	public String getAssigneeType() {
		return assigneeType;
	}
	
	/**
	 * Sets the assignee type.
	 *
	 * @param assigneeType the new assignee type
	 */
	public void setAssigneeType(String assigneeType) {
		this.assigneeType = assigneeType;
	}
	
	/**
	 * Gets the card status.
	 *
	 * @return the card status
	 */
	public String getCardStatus() {
		return cardStatus;
	}
	
	/**
	 * Sets the card status.
	 *
	 * @param cardStatus the new card status
	 */
	public void setCardStatus(String cardStatus) {
		this.cardStatus = cardStatus;
	}
	
	/**
	 * Gets the charge code.
	 *
	 * @return the charge code
	 */
	public String getChargeCode() {
		return chargeCode;
	}
	
	/**
	 * Sets the charge code.
	 *
	 * @param chargeCode the new charge code
	 */
	public void setChargeCode(String chargeCode) {
		this.chargeCode = chargeCode;
	}
	
	/**
	 * Gets the deposit payee id.
	 *
	 * @return the deposit payee id
	 */
	public String getDepositPayeeId() {
		return depositPayeeId;
	}
	
	/**
	 * Sets the deposit payee id.
	 *
	 * @param depositPayeeId the new deposit payee id
	 */
	public void setDepositPayeeId(String depositPayeeId) {
		this.depositPayeeId = depositPayeeId;
	}
	
	/**
	 * Gets the driver id.
	 *
	 * @return the driver id
	 */
	public String getDriverId() {
		return driverId;
	}
	
	/**
	 * Sets the driver id.
	 *
	 * @param driverId the new driver id
	 */
	public void setDriverId(String driverId) {
		this.driverId = driverId;
	}
	
	/**
	 * Gets the fuel expense id.
	 *
	 * @return the fuel expense id
	 */
	public String getFuelExpenseId() {
		return fuelExpenseId;
	}
	
	/**
	 * Sets the fuel expense id.
	 *
	 * @param fuelExpenseId the new fuel expense id
	 */
	public void setFuelExpenseId(String fuelExpenseId) {
		this.fuelExpenseId = fuelExpenseId;
	}
	
	/**
	 * Gets the fuel interface id.
	 *
	 * @return the fuel interface id
	 */
	public String getFuelInterfaceId() {
		return fuelInterfaceId;
	}
	
	/**
	 * Sets the fuel interface id.
	 *
	 * @param fuelInterfaceId the new fuel interface id
	 */
	public void setFuelInterfaceId(String fuelInterfaceId) {
		this.fuelInterfaceId = fuelInterfaceId;
	}
	
	/**
	 * Gets the id.
	 *
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * Sets the id.
	 *
	 * @param id the new id
	 */
	public void setId(String id) {
		this.id = id;
	}
	
	/**
	 * Checks if is card payroll.
	 *
	 * @return true, if is card payroll
	 */
	public boolean isCardPayroll() {
		return isCardPayroll;
	}
	
	/**
	 * Sets the card payroll.
	 *
	 * @param isCardPayroll the new card payroll
	 */
	public void setCardPayroll(boolean isCardPayroll) {
		this.isCardPayroll = isCardPayroll;
	}
	
	/**
	 * Gets the payee id.
	 *
	 * @return the payee id
	 */
	public String getPayeeId() {
		return payeeId;
	}
	
	/**
	 * Sets the payee id.
	 *
	 * @param payeeId the new payee id
	 */
	public void setPayeeId(String payeeId) {
		this.payeeId = payeeId;
	}
	
	/**
	 * Gets the sub account.
	 *
	 * @return the sub account
	 */
	public String getSubAccount() {
		return subAccount;
	}
	
	/**
	 * Sets the sub account.
	 *
	 * @param subAccount the new sub account
	 */
	public void setSubAccount(String subAccount) {
		this.subAccount = subAccount;
	}
	
	/**
	 * Gets the time zone.
	 *
	 * @return the time zone
	 */
	public String getTimeZone() {
		return timeZone;
	}
	
	/**
	 * Sets the time zone.
	 *
	 * @param timeZone the new time zone
	 */
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
	
	/**
	 * Gets the tractor id.
	 *
	 * @return the tractor id
	 */
	public String getTractorId() {
		return tractorId;
	}
	
	/**
	 * Sets the tractor id.
	 *
	 * @param tractorId the new tractor id
	 */
	public void setTractorId(String tractorId) {
		this.tractorId = tractorId;
	}
	
	/**
	 * Gets the trailer id.
	 *
	 * @return the trailer id
	 */
	public String getTrailerId() {
		return trailerId;
	}
	
	/**
	 * Sets the trailer id.
	 *
	 * @param trailerId the new trailer id
	 */
	public void setTrailerId(String trailerId) {
		this.trailerId = trailerId;
	}
	
	/**
	 * Gets the type deposit.
	 *
	 * @return the type deposit
	 */
	public String getTypeDeposit() {
		return typeDeposit;
	}
	
	/**
	 * Sets the type deposit.
	 *
	 * @param typeDeposit the new type deposit
	 */
	public void setTypeDeposit(String typeDeposit) {
		this.typeDeposit = typeDeposit;
	}
	
	/**
	 * Gets the company id.
	 *
	 * @return the company id
	 */
	public String getCompanyId() {
		return companyId;
	}
	
	/**
	 * Sets the company id.
	 *
	 * @param companyId the new company id
	 */
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	@Override
	public String toString() {
		// The id doubles as display text; an empty string is returned whenever Util.isEmptyString
		// reports the id as empty.
		if(!Util.isEmptyString(id))
			return id;
		
		return "";
	}

	@Override
	public Object clone() {
		Object newFuelCard = null;
		
		try {
			// Object.clone copies every field; since they are all Strings or a boolean, the copy
			// shares no mutable state with the original.
			newFuelCard = super.clone();
		} catch (CloneNotSupportedException e) {
			// Not reached while the class implements Cloneable; if it were reached, clone would
			// return null and callers would have to check for it.
			Log.e("Loadmaster","Unable to clone fuel card record.");
		}
		
		return newFuelCard;		
	}

	
}
