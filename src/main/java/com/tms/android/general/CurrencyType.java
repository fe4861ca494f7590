/*
 * Describes one currency's display format: symbol and its position, decimal digits and separator,
 * group size and separator, and negative and positive formats. It also holds an indicator color,
 * kept both as an int and as hex text, plus availability flags. The two-argument constructor
 * builds a bare id and description pair for use as an option, leaving every format field null or
 * false. toString shows only the description.
 */
package com.tms.android.general;

import android.util.Log;

import java.io.Serializable;

/**
 * One currency the service knows, with its display format.
 */
public class CurrencyType implements Cloneable, Serializable {

	private static final long serialVersionUID = -5403829915373290511L;

	private String id;
	private String descr;
	private String companyId;
	private String currencyFlag;
	private String currencySymbol;
	/**
	 * Digit and group counts stay as text and are not parsed here.
	 */
	private String decimalDigits;
	private String decimalSeparator;
	private String groupSize;
	private String groupingSeparator;
	private boolean inUse;
	/**
	 * The int color and indicatorColorHex are set by separate setters. Nothing keeps the two in
	 * step.
	 */
	private int indicatorColor;
	private String indicatorColorHex;
	private boolean active;
	private boolean isAvailableInCurrencyCompany;
	private String negativeFormat;
	private String negativePosition;
	private String negativeSign;
	private String positiveFormat;
	private String symbolPosition;

	/**
	 * Leaves every field null or false, so callers fill the record through the setters.
	 */
	public CurrencyType() {
	}

	/**
	 * A search option of the currency dialog, e.g. ("TRANS", "Transactional").
	 */
	public CurrencyType(String id, String descr) {
		// Only these two fields are set, so format getters such as getCurrencySymbol return null
		// for an option built this way.
		this.id = id;
		this.descr = descr;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescr() {
		return descr;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public void setCurrencyFlag(String currencyFlag) {
		this.currencyFlag = currencyFlag;
	}

	public String getCurrencySymbol() {
		return currencySymbol;
	}

	public void setCurrencySymbol(String currencySymbol) {
		this.currencySymbol = currencySymbol;
	}

	public void setDecimalDigits(String decimalDigits) {
		this.decimalDigits = decimalDigits;
	}

	public void setDecimalSeparator(String decimalSeparator) {
		this.decimalSeparator = decimalSeparator;
	}

	public void setGroupSize(String groupSize) {
		this.groupSize = groupSize;
	}

	public void setGroupingSeparator(String groupingSeparator) {
		this.groupingSeparator = groupingSeparator;
	}

	public void setInUse(boolean inUse) {
		this.inUse = inUse;
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
	}

	public String getIndicatorColorHex() {
		return indicatorColorHex;
	}

	public void setIndicatorColorHex(String indicatorColorHex) {
		this.indicatorColorHex = indicatorColorHex;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean getIsAvailableInCurrencyCompany() {
		return isAvailableInCurrencyCompany;
	}

	public void setIsAvailableInCurrencyCompany(boolean isAvailableInCurrencyCompany) {
		this.isAvailableInCurrencyCompany = isAvailableInCurrencyCompany;
	}

	public String getNegativeFormat() {
		return negativeFormat;
	}

	public void setNegativeFormat(String negativeFormat) {
		this.negativeFormat = negativeFormat;
	}

	public void setNegativePosition(String negativePosition) {
		this.negativePosition = negativePosition;
	}

	public void setNegativeSign(String negativeSign) {
		this.negativeSign = negativeSign;
	}

	public String getPositiveFormat() {
		return positiveFormat;
	}

	public void setPositiveFormat(String positiveFormat) {
		this.positiveFormat = positiveFormat;
	}

	public void setSymbolPosition(String symbolPosition) {
		this.symbolPosition = symbolPosition;
	}

	/**
	 * The text of the currency spinner.
	 */
	@Override
	public String toString() {
		// Returns null when no description was set.
		return descr;
	}

	@Override
	public Object clone() {
		Object obj = null;
		try {
			// Fields are Strings and primitives, so the shallow copy shares nothing that can
			// change. On failure this logs and returns null.
			obj = super.clone();
		} catch (CloneNotSupportedException e) {
			Log.e("Loadmaster", "Unable to clone currency type record.");
		}
		return obj;
	}
}
