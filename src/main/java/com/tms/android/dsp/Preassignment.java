package com.tms.android.dsp;

import android.util.Log;

import com.tms.android.LoadMaster;
import com.tms.android.lib.DataFormatter;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Serializable so it can be passed in intent extras. Dates and distances are stored parsed but are
 * set from strings.
 */
public class Preassignment implements Cloneable, Serializable {

  private static final long serialVersionUID = -1925816551465881831L;
  /**
   * Created for each instance from the app-wide LoadMaster context; the scheduled arrival getter
   * and setter both go through it.
   */
  private DataFormatter formatter = new DataFormatter(LoadMaster.getLoadmasterContext());


  // Instance variables on the preassignment, see the setters and getters for details

  private String companyId;

  private int sequence;

  private String orderId;

  private String moveId;

  private Date scheduledArrival;

  private String originCityStateZip;

  private String destCityStateZip;

  private String driverId;

  private String trailerId;

  private String tractorId;

  private BigDecimal emptyDistance;

  private BigDecimal loadedDistance;

  private boolean isAccepted;

  private boolean isZmitted;

  public String getCompanyId() {
    return companyId;
  }

  public void setCompanyId( String companyId ) {
    this.companyId = companyId;
  }

  /**
   * Getter for the sequence of this preassignment
   *
   * @return int
   */
  public int getSequence() {
    return sequence;
  }

  /**
   * Setter for the preassignment's sequence number
   *
   * @param sequence
   */
  public void setSequence( int sequence ) {
    this.sequence = sequence;
  }

  /**
   * Getter for the preassignment orderId
   *
   * @return String
   */
  public String getOrderId() {
    return orderId;
  }

  /**
   * Setter for the preassignment's orderId
   *
   * @param orderId
   */
  public void setOrderId( String orderId ) {
    this.orderId = orderId;
  }

  /**
   * Getter for the preassignment's moveId
   *
   * @return String
   */
  public String getMoveId() {
    return moveId;
  }

  /**
   * Setter for the preassignment's moveId
   *
   * @param moveId
   */
  public void setMoveId( String moveId ) {
    this.moveId = moveId;
  }

  /**
   * Getter for the preassignment's scheduledArrival string representation in the user's preferred
   * format
   *
   * @return String
   */
  public String getScheduledArrival() {
    // The arrival is stored as a Date but returned as a formatted string, so getter and setter
    // types differ.
    return formatter.dateOutConvert( scheduledArrival, false );
  }

  /**
   * Setter for the preassignment's scheduledArrival date/time
   *
   * @param scheduledArrival String
   */
  public void setScheduledArrival( String scheduledArrival ) {

    // The string is parsed by the formatter, so its format must be one dateConvert accepts.
    this.scheduledArrival = formatter.dateConvert( scheduledArrival );
  }

  /**
   * Getter for the preassignment's origin's city, state and zip
   *
   * @return String
   */
  public String getOriginCityStateZip() {
    return originCityStateZip;
  }

  /**
   * Setter for the preassignment's origin city, state, zip
   *
   * @param originCityStateZip String
   */
  public void setOriginCityStateZip( String originCityStateZip ) {
    this.originCityStateZip = originCityStateZip;
  }

  /**
   * Getter for the destination's city, state and zip
   */
  public String getDestCityStateZip() {
    return destCityStateZip;
  }

  /**
   * Setter for the destination
   *
   * @param destCityStateZip
   */
  public void setDestCityStateZip( String destCityStateZip ) {
    this.destCityStateZip = destCityStateZip;
  }

  /**
   * Getter for the preassignment's driverId
   */
  public String getDriverId() {
    return driverId;
  }

  /**
   * Setter for the preassignment driverId
   *
   * @param driverId
   */
  public void setDriverId( String driverId ) {
    this.driverId = driverId;
  }

  /**
   * Getter for the trailerId Pretty self explanatory
   */
  public String getTrailerId() {
    return trailerId;
  }

  /**
   * Setter for the trailerID
   *
   * @param trailerId
   */
  public void setTrailerId( String trailerId ) {
    this.trailerId = trailerId;
  }

  /**
   * Getter for the tractor's id
   */
  public String getTractorId() {
    return tractorId;
  }

  /**
   * Setter for the tractorId
   *
   * @param tractorId
   */
  public void setTractorId( String tractorId ) {
    this.tractorId = tractorId;
  }

  /**
   * Getter for the empty distance for the trip
   */
  public BigDecimal getEmptyDistance() {
    return emptyDistance;
  }

  /**
   * Setter for the empty distance
   *
   * @param emptyDistance
   */
  public void setEmptyDistance( String emptyDistance ) {
    // new BigDecimal(String) throws NumberFormatException on non-numeric text and
    // NullPointerException on null. Scale is kept, so "12.50" stays 12.50. The list shows -1 as
    // "Error".
    this.emptyDistance = new BigDecimal( emptyDistance );
  }

  /**
   * Getter for the loaded distance for the preassignment
   */
  public BigDecimal getLoadedDistance() {
    return loadedDistance;
  }

  /**
   * Setter for the preassignment loaded distance
   *
   * @param loadedDistance
   */
  public void setLoadedDistance( String loadedDistance ) {
    // Parsed the same way as the empty distance, with the same exceptions on bad input.
    this.loadedDistance = new BigDecimal( loadedDistance );
  }

  /**
   * Getter for the isAccepted value on the preassignment
   */
  public boolean isAccepted() {
    return isAccepted;
  }

  /**
   * Setter for the isAccepted boolean value
   *
   * @param isAccepted
   */
  public void setAccepted( String isAccepted ) {
    // Boolean.parseBoolean is true only for "true" in any case; any other text, including null,
    // gives false.
    this.isAccepted = Boolean.parseBoolean( isAccepted );
  }

  /**
   * Getter for the isAccepted value as a String that is either "Yes" or "No"
   */
  public String getIsAcceptedAsString() {
    // Gives the "Yes"/"No" text shown in the preassignment row.
    return isAccepted ? "Yes" : "No";
  }

  /**
   * Getter for the preassignment's isZmitted value
   */
  public boolean isZmitted() {
    return isZmitted;
  }

  /**
   * Setter for the isZmitted boolean value
   *
   * @param isZmitted
   */
  public void setZmitted( String isZmitted ) {
    // Same parsing as setAccepted: only "true", ignoring case, sets the flag.
    this.isZmitted = Boolean.parseBoolean( isZmitted );
  }

  /**
   * Getter for the isZmitted boolean value Returns a String that is either "Yes" or "No", as opposed
   * to a boolean true/false
   */
  public String getIsZmittedAsString() {
    return isZmitted ? "Yes" : "No";
  }

  /**
   * Overriding this implementation for java.lang.Object to ensure proper clone behavior
   */
  @Override
  public Object clone() {
    // super.clone copies fields shallowly, so the clone shares the Date, BigDecimals and
    // formatter. The class implements Cloneable, so the catch branch and the null return are not
    // reached.
    Object clone = null;
    try {
      clone = super.clone();
    } catch ( CloneNotSupportedException e ) {
      Log.e("Loadmaster", "Unable to clone preassignment record.");
    }
    return clone;
  }
}
