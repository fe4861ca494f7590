package com.tms.android.drs;

import android.util.Log;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Deduct code read by DeductCodeParser. DeductCodeListActivity returns the chosen one in an Intent
 * extra, so it is Serializable.
 */
public class DeductCode implements Cloneable, Serializable {
	private static final long serialVersionUID = -2713958174663052517L;

	String id;
	String companyId;
	String codeType;
	String shortDescr;
	boolean dispatcherFlag;
	BigDecimal amount;

	public DeductCode() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public void setCodeType(String codeType) {
		this.codeType = codeType;
	}

	public String getShortDescr() {
		return shortDescr;
	}

	public void setShortDescr(String shortDescr) {
		this.shortDescr = shortDescr;
	}

	public void setDispatcherFlag(boolean dispatcherFlag) {
		this.dispatcherFlag = dispatcherFlag;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	/**
	 * Row text of the picker, e.g. "FUEL - Fuel advance".
	 */
	@Override
	public String toString() {
		return id + " - " + shortDescr;
	}

	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException e) {
			Log.e("Loadmaster", "Unable to clone deduct code.");
		}
		return o;
	}
}
