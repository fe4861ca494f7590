/*
 * Holds one reference number of a stop: the number, its qualifier code and qualifier description,
 * a send-to-driver flag, weight and pieces. toString builds the list text.
 */
package com.tms.android.dsp;

import android.util.Log;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One reference number of a stop, as ReferenceNumberParser reads it.
 */
public class ReferenceNumber implements Cloneable, Serializable
{
	private static final long serialVersionUID = 1L;

	String companyId;
	String id;
	String referenceNum;
	String referenceQual;
	String referenceQualDescr;
	String stopId;
	boolean sendToDriver;
	/**
	 * Stays null unless it is set. pieces below defaults to 0.
	 */
	BigDecimal weight;
	int pieces;

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getReferenceNum() {
		return referenceNum;
	}

	public void setReferenceNum(String referenceNum) {
		this.referenceNum = referenceNum;
	}

	public String getReferenceQual() {
		return referenceQual;
	}

	public void setReferenceQual(String referenceQual) {
		this.referenceQual = referenceQual;
	}

	public String getReferenceQualDescr() {
		return referenceQualDescr;
	}

	public void setReferenceQualDescr(String referenceQualDescr) {
		this.referenceQualDescr = referenceQualDescr;
	}

	public void setStopId(String stopId) {
		this.stopId = stopId;
	}

	public boolean isSendToDriver() {
		return sendToDriver;
	}

	public void setSendToDriver(boolean sendToDriver) {
		this.sendToDriver = sendToDriver;
	}

	public BigDecimal getWeight() {
		return weight;
	}

	public void setWeight(BigDecimal weight) {
		this.weight = weight;
	}

	public int getPieces() {
		return pieces;
	}

	public void setPieces(int pieces) {
		this.pieces = pieces;
	}

	/**
	 * List text "BOL: 12345", with the qualifier's description in place of its code when there is
	 * one.
	 */
	@Override
	public String toString() {
		// With qualifier "BOL", description "Bill of lading" and number "12345", the result is
		// "Bill of lading: 12345". With a null or empty description it is "BOL: 12345".
		String qual = referenceQual;
		if (referenceQualDescr != null && !referenceQualDescr.isEmpty()) {
			qual = referenceQualDescr;
		}
		return qual + ": " + referenceNum;
	}

	@Override
	public Object clone() {
		Object obj = null;
		try {
			// A shallow copy. The clone shares the BigDecimal weight, which is immutable, so a
			// change to one copy does not show in the other.
			obj = super.clone();
		} catch (CloneNotSupportedException ex) {
			Log.e("Loadmaster", "Unable to clone reference number record.");
		}
		return obj;
	}
}
