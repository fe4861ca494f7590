package com.tms.android.drs;

import android.util.Log;

import java.io.Serializable;
import java.math.BigDecimal;

/**  
 *  Captures data from a wire code.
 *
 */
public class WireCode implements Cloneable, Serializable {
  
  
  /**
   * Fixed so serialized wire codes stay readable after compatible changes to this class.
   */
  private static final long serialVersionUID = 2440025630844522361L;
  
  String id;
  String companyId;
  String cashType;
  /**
   * Exposed as isActive/setActive, so bean-style lookups see the property as "active".
   */
  boolean isActive;
  String providerCode;
  String descr;
  String wireMethod;
  BigDecimal wireChargeAmt;
  BigDecimal driverFeeAmt;
  String apGlId;
  String expenseGlId;
  String deductCodeId;

  
  public WireCode() {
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
   * @return the cashType
   */
  public String getCashType() {
    return cashType;
  }
  /**
   * @param cashType the cashType to set
   */
  public void setCashType(String cashType) {
    this.cashType = cashType;
  }
  /**
   * @return the isActive
   */
  public boolean isActive() {
    return isActive;
  }
  /**
   * @param isActive the isActive to set
   */
  public void setActive(boolean isActive) {
    this.isActive = isActive;
  }
  /**
   * @return the providerCode
   */
  public String getProviderCode() {
    return providerCode;
  }
  /**
   * @param providerCode the providerCode to set
   */
  public void setProviderCode(String providerCode) {
    this.providerCode = providerCode;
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
   * @return the wireMethod
   */
  public String getWireMethod() {
    return wireMethod;
  }

  /**
   * @param wireMethod the wireMethod to set
   */
  public void setWireMethod(String wireMethod) {
    this.wireMethod = wireMethod;
  }

  /**
   * @return the wireChargeAmt
   */
  public BigDecimal getWireChargeAmt() {
    return wireChargeAmt;
  }
  /**
   * @param wireChargeAmt the wireChargeAmt to set
   */
  public void setWireChargeAmt(BigDecimal wireChargeAmt) {
    this.wireChargeAmt = wireChargeAmt;
  }
  /**
   * @return the driverFeeAmt
   */
  public BigDecimal getDriverFeeAmt() {
    return driverFeeAmt;
  }
  /**
   * @param driverFeeAmt the driverFeeAmt to set
   */
  public void setDriverFeeAmt(BigDecimal driverFeeAmt) {
    this.driverFeeAmt = driverFeeAmt;
  }
  
  
  
  
  /**
   * @return the apGlId
   */
  public String getApGlId() {
    return apGlId;
  }



  /**
   * @param apGlId the apGlId to set
   */
  public void setApGlId(String apGlId) {
    this.apGlId = apGlId;
  }



  /**
   * @return the expenseGlId
   */
  public String getExpenseGlId() {
    return expenseGlId;
  }



  /**
   * @param expenseGlId the expenseGlId to set
   */
  public void setExpenseGlId(String expenseGlId) {
    this.expenseGlId = expenseGlId;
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
   * Spinners show this text. The id always comes first, and the description is appended after a
   * space only when it is non-null, e.g. id "A1" with descr "Fuel" gives "A1 Fuel"; a null descr
   * gives "A1". A null id is concatenated as the text "null".
   */
  public String toString() {
    // used in spinner display
    String value = this.id;
    if (null != this.descr) {
      value = value + " " + this.descr;
    }
    return value;
  }
  
  
  
  /* (non-Javadoc)
   * @see java.lang.Object#clone()
   */
  @Override
  public Object clone() {
    Object obj = null;
    try {
      // Shallow copy; every field is a String, BigDecimal or boolean, all immutable, so the copy
      // can be changed without affecting the original.
      obj = super.clone();
    } catch (CloneNotSupportedException e) {
      Log.e("Loadmaster", "Unable to clone wire code record." );
    }
    
    return obj;
  }
  
  
}
