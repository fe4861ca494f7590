package com.tms.android.dsp;

import android.util.Log;

import com.tms.android.LoadMaster;
import com.tms.android.drs.Carrier;
import com.tms.android.drs.DeductCode;
import com.tms.android.equip.Driver;
import com.tms.android.general.Currency;
import com.tms.android.general.User;
import com.tms.android.lib.DataFormatter;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

// DriverExtraPay POJO

public class DriverExtraPay implements Cloneable, Serializable {
	
	/**
	 * Fixed serial id, so stored or passed instances stay readable across compatible field
	 * changes.
	 */
	private static final long serialVersionUID = -2807729208485963930L;
	
	private String id;
	private String companyId;
	private String deductCodeId;
	private String movementId;
	private String orderId;
	private String enteredByUserId;
	private String payeeId;
	private String driverId;
	private String carrierRateId;
	private Date transactionDate;
	private String descr;
	private BigDecimal units;
	private BigDecimal rate;
	/**
	 * amount is kept as a Currency and is set separately. Nothing here derives it from units and
	 * rate.
	 */
	private Currency amount;
	private String referenceNumber;
	private String shortDescr;

	
	/**
	 * These related objects sit alongside their id fields. Their setters do not update driverId,
	 * deductCodeId or enteredByUserId, so a caller must keep each pair in step.
	 */
	Carrier carrier;
	Driver driver;
	User enteredByUser;
	DeductCode deductCode;

	/**
	 * Built at construction from the LoadMaster context, so that context must already be available
	 * whenever an instance is created.
	 */
	private DataFormatter formatter = new DataFormatter(LoadMaster.getLoadmasterContext());
	
	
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
	 * @return the amount
	 */
	public Currency getAmount() {
		return amount;
	}


	/**
	 * @param amount the amount to set
	 */
	public void setAmount(Currency amount) {
		this.amount = amount;
	}


	/**
	 * @return the carrierRateId
	 */
	public String getCarrierRateId() {
		return carrierRateId;
	}


	/**
	 * @param carrierRateId the carrierRateId to set
	 */
	public void setCarrierRateId(String carrierRateId) {
		this.carrierRateId = carrierRateId;
	}


	/**
	 * @return the deductCodeId
	 */
	public String getDeductCodeId() {
		return deductCodeId;
	}


	/**
	 * @param deductCodeId the deductCodeId to set
	 */
	public void setDeductCodeId(String deductCodeId) {
		this.deductCodeId = deductCodeId;
	}


	/**
	 * @return the descr
	 */
	public String getDescr() {
		return descr;
	}


	/**
	 * @param descr the descr to set
	 */
	public void setDescr(String descr) {
		this.descr = descr;
	}


	/**
	 * @return the driverId
	 */
	public String getDriverId() {
		return driverId;
	}


	/**
	 * @param driverId the driverId to set
	 */
	public void setDriverId(String driverId) {
		this.driverId = driverId;
	}


	/**
	 * @return the enteredByUserId
	 */
	public String getEnteredByUserId() {
		return enteredByUserId;
	}


	/**
	 * @param enteredByUserId the enteredByUserId to set
	 */
	public void setEnteredByUserId(String enteredByUserId) {
		this.enteredByUserId = enteredByUserId;
	}


	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}


	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}


	/**
	 * @return the movementId
	 */
	public String getMovementId() {
		return movementId;
	}


	/**
	 * @param movementId the movementId to set
	 */
	public void setMovementId(String movementId) {
		this.movementId = movementId;
	}


	/**
	 * @return the orderId
	 */
	public String getOrderId() {
		return orderId;
	}


	/**
	 * @param orderId the orderId to set
	 */
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}


	/**
	 * @return the payeeId
	 */
	public String getPayeeId() {
		return payeeId;
	}


	/**
	 * @param payeeId the payeeId to set
	 */
	public void setPayeeId(String payeeId) {
		this.payeeId = payeeId;
	}


	/**
	 * @return the rate
	 */
	public BigDecimal getRate() {
		return rate;
	}


	/**
	 * @param rate the rate to set
	 */
	public void setRate(BigDecimal rate) {
		this.rate = rate;
	}


	/**
	 * @return the referenceNumber
	 */
	public String getReferenceNumber() {
		return referenceNumber;
	}


	/**
	 * @param referenceNumber the referenceNumber to set
	 */
	public void setReferenceNumber(String referenceNumber) {
		this.referenceNumber = referenceNumber;
	}


	/**
	 * @return the shortDescr
	 */
	public String getShortDescr() {
		return shortDescr;
	}


	/**
	 * @param shortDescr the shortDescr to set
	 */
	public void setShortDescr(String shortDescr) {
		this.shortDescr = shortDescr;
	}


	/**
	 * @return the transactionDate as a formatted string
	 */
	public String getTransactionDateAsString() {
		return formatter.dateOutConvert(transactionDate, true);
	}


	/**
	 * @return the transactionDate
	 */
	public Date getTransactionDate() {
		return transactionDate;
	}


	/**
	 * @param transactionDate the transactionDate to set
	 */
	public void setTransactionDate(String transactionDate) {
		// Parses the text through DataFormatter.dateConvert, so it accepts only the formats that
		// formatter reads.
		this.transactionDate = formatter.dateConvert(transactionDate);
	}


	/**
	 * @param transactionDate the transactionDate to set
	 */
	public void setTransactionDate(Date transactionDate) {
		// Stores the given Date reference as it is. Because Date is mutable, later changes the
		// caller makes to it show up here.
		this.transactionDate = transactionDate;
	}


	/**
	 * @return the units
	 */
	public BigDecimal getUnits() {
		return units;
	}


	/**
	 * @param units the units to set
	 */
	public void setUnits(BigDecimal units) {
		this.units = units;
	}
	
	

	/**
	 * @return the carrier
	 */
	public Carrier getCarrier() {
		return carrier;
	}


	/**
	 * @param carrier the carrier to set
	 */
	public void setCarrier(Carrier carrier) {
		this.carrier = carrier;
	}


	/**
	 * @return the driver
	 */
	public Driver getDriver() {
		return driver;
	}


	/**
	 * @param driver the driver to set
	 */
	public void setDriver(Driver driver) {
		this.driver = driver;
	}


	/**
	 * @return the enteredByUser
	 */
	public User getEnteredByUser() {
		return enteredByUser;
	}


	/**
	 * @param enteredByUser the enteredByUser to set
	 */
	public void setEnteredByUser(User enteredByUser) {
		this.enteredByUser = enteredByUser;
	}
	
	
	


	/**
	 * @return the deductCode
	 */
	public DeductCode getDeductCode() {
		return deductCode;
	}


	/**
	 * @param deductCode the deductCode to set
	 */
	public void setDeductCode(DeductCode deductCode) {
		this.deductCode = deductCode;
	}


	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() {
		// This is a shallow copy. The transactionDate, amount, carrier, driver, enteredByUser,
		// deductCode and formatter objects are shared with the original, so changing a shared Date
		// affects both.
		Object clone = null;
		
		try {
			clone = super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot be reached, because the class implements Cloneable. If it were, this method
			// would return null.
			Log.e("Loadmaster", "Unable to clone Driver Extra Pay record.");
		}
		
		return clone;
	}

}
