package com.tms.android.general;

import android.preference.PreferenceManager;

import com.tms.android.LoadMaster;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * An amount as the service sends it in five attributes: for a field "amount", amount_n is the
 * transaction amount, amount_c its currency code, amount_d the conversion date, amount_r the
 * conversion rate, and amount itself the amount in the functional currency.
 */
public class Currency implements Serializable {

	private static final long serialVersionUID = 2263641838401436619L;

	/** The transaction amount. */
	private BigDecimal value;
	private String currencyCode;
	private Date conversionDate;
	private BigDecimal conversionRate;
	/** The amount in the functional currency. */
	private BigDecimal baseAmount;
	/** Set for the empty currency a search field starts with. */
	private boolean search;

	public Currency() {
	}

	public Currency(boolean search) {
		this.search = search;
	}

	/**
	 * Text that is empty or not a number gives null. Without a transaction amount the functional
	 * amount is used, and without a currency code the functional currency ("USD" by default).
	 */
	public Currency(String n, String c, String d, String r, String amount) {
		baseAmount = toDecimal(amount);
		value = toDecimal(n);
		if (value == null) {
			value = baseAmount;
		}
		if (Util.isEmptyString(c)) {
			currencyCode = PreferenceManager.getDefaultSharedPreferences(LoadMaster.getLoadmasterContext())
					.getString("currencyControl_functionalCurrency", "USD");
		} else {
			currencyCode = c;
		}
		conversionDate = new DataFormatter(LoadMaster.getLoadmasterContext()).dateConvert(d);
		conversionRate = toDecimal(r);
	}

	private static BigDecimal toDecimal(String text) {
		try {
			return new BigDecimal(text.trim());
		} catch (Exception e) {
			return null;
		}
	}

	public BigDecimal getValue() {
		return value;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public Date getConversionDate() {
		return conversionDate;
	}

	public BigDecimal getConversionRate() {
		return conversionRate;
	}

	public BigDecimal getBaseAmount() {
		return baseAmount;
	}

	/**
	 * The transaction amount in its currency's format, e.g. "$1,234.50"; a single space when there
	 * is no amount.
	 */
	public String getDisplayAmount() {
		return DataFormatter.getCurrencyDisplayAmount(value, currencyCode);
	}
}
