/*
 * Holds the currency control settings as plain strings and one active flag, each set separately.
 * Getters return the transaction, reporting and functional currencies and the conversion entry.
 * Nothing here checks that the codes name real currencies or that they agree with each other.
 */
package com.tms.android.general;

import java.io.Serializable;

/**
 * The service's currency settings: which currencies transactions, reports and the books use.
 */
public class CurrencyControl implements Serializable {

	/**
	 * A serialized instance can only be read back while this value stays the same.
	 */
	private static final long serialVersionUID = 7305281437009421584L;

	private String id;
	private boolean active;
	private String transactionCurrency;
	private String reportingCurrency;
	/**
	 * Currency's constructor takes its default code from the preference
	 * currencyControl_functionalCurrency, not from this field. Setting this field alone does not
	 * change that default.
	 */
	private String functionalCurrency;
	private String conversionEntry;
	/**
	 * Only a setter exists for the description, unlike conversionEntry.
	 */
	private String conversionEntryDescr;

	public void setId(String id) {
		this.id = id;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getTransactionCurrency() {
		return transactionCurrency;
	}

	public void setTransactionCurrency(String transactionCurrency) {
		this.transactionCurrency = transactionCurrency;
	}

	public String getReportingCurrency() {
		return reportingCurrency;
	}

	public void setReportingCurrency(String reportingCurrency) {
		this.reportingCurrency = reportingCurrency;
	}

	public String getFunctionalCurrency() {
		return functionalCurrency;
	}

	public void setFunctionalCurrency(String functionalCurrency) {
		this.functionalCurrency = functionalCurrency;
	}

	public String getConversionEntry() {
		return conversionEntry;
	}

	public void setConversionEntry(String conversionEntry) {
		this.conversionEntry = conversionEntry;
	}

	public void setConversionEntryDescr(String conversionEntryDescr) {
		this.conversionEntryDescr = conversionEntryDescr;
	}
}
