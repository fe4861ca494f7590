package com.tms.android.drs;

import android.util.Log;

import com.tms.android.LoadMaster;
import com.tms.android.general.Currency;
import com.tms.android.lib.DataFormatter;

import java.io.Serializable;
import java.util.Date;

/**  
 *  Captures data for sending a wire.
 *
 */
public class Wire implements Serializable, Cloneable {
  
  /**
   * Fixed so that a Wire written into an Intent extra and read back in another activity
   * deserializes against the same class version.
   */
  private static final long serialVersionUID = 2333260499179301081L;
  /**
   * The same formatter parses transactionDate in the setter and formats it in the getter, so both
   * directions use one date convention.
   */
  private DataFormatter formatter = new DataFormatter( LoadMaster.getLoadmasterContext());
  String id;
  String companyId;
  String driverId;
  String payeeId;
  String wireCode;
  String controlNumber;
  String descr;
  String checkCode;
  String orderId;
  String movementId;
  String manifestId;
  String enteredByUserId;
  boolean generateCheckCode; // used to generate a check code instead of control number
  Date transactionDate;
  Currency amount;
  boolean createDeduction; // create driver deduction
  
  
  
  public Wire() {
    super();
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
   * @return the wireCode
   */
  public String getWireCode() {
    return wireCode;
  }
  /**
   * @param wireCode the wireCode to set
   */
  public void setWireCode(String wireCode) {
    this.wireCode = wireCode;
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
   * @return the checkCode
   */
  public String getCheckCode() {
    return checkCode;
  }
  /**
   * @param checkCode the checkCode to set
   */
  public void setCheckCode(String checkCode) {
    this.checkCode = checkCode;
  }
  
  /**
   * @return the controlnumber
   */
  public String getControlNumber() {
    return controlNumber;
  }
  /**
   * @param controlnumber the controlnumber to set
   */
  public void setControlNumber(String controlnumber) {
    this.controlNumber = controlnumber;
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
   * @return the move
   */
  public String getMovementId() {
    return this.movementId;
  }
  /**
   * @param move the move to set
   */
  public void setMovementId(String move) {
    this.movementId = move;
  }
  /**
   * @return the manifest
   */
  public String getManifestId() {
    return this.manifestId;
  }
  /**
   * @param manifest the manifest to set
   */
  public void setManifestId(String manifest) {
    this.manifestId = manifest;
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
   * @return the generateCheckCode
   */
  public boolean isGenerateCheckCode() {
    return generateCheckCode;
  }
  /**
   * @param generateCheckCode the generateCheckCode to set
   */
  public void setGenerateCheckCode(boolean generateCheckCode) {
    this.generateCheckCode = generateCheckCode;
  }
  /**
   * @return the createDeduction
   */
  public boolean isCreateDeduction() {
    return createDeduction;
  }
  /**
   * @param createDeduction the createDeduction to set
   */
  public void setCreateDeduction(boolean createDeduction) {
    this.createDeduction = createDeduction;
  }
  /**
   * @return the amount
   */
  public Currency getAmount() {
    return amount;
  }
  
  /**
   * Returns amount as formatted string.
   */
  public String getAmountAsString() {
    // Requires amount to be set; a null amount throws NullPointerException here, and the list row
    // display calls this for every wire.
    return amount.getDisplayAmount();
  }
  /**
   * @param amount the amount to set
   */
  public void setAmount(Currency amount) {
    this.amount = amount;
  }
  /**
   * @return the transactionDate
   */
  public String getTransactionDate() {
    // The date is held as a Date but only exposed as a formatted string; pass the same format to
    // setTransactionDate for a round trip.
    return formatter.dateOutConvert(transactionDate, false);
  }
  /**
   * @param transactionDate the transactionDate to set
   */
  public void setTransactionDate(String transactionDate) {
    // The string is parsed immediately, so the stored value is whatever dateConvert returns for
    // it, not the original text.
    this.transactionDate = formatter.dateConvert(transactionDate);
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
  
  
  /* (non-Javadoc)
   * @see java.lang.Object#clone()
   */
  @Override
  public Object clone() {
    Object obj = null;
    try {
      // Object.clone is shallow: the copy shares the same Currency, Date and formatter objects
      // with the original, so changing one of them affects both.
      obj = super.clone();
    } catch (CloneNotSupportedException e) {
      // Cannot happen while the class implements Cloneable; if it did, clone would return null.
      Log.e("Loadmaster", "Unable to clone wire record." );
    }
    
    return obj;
  }
  
  
}
