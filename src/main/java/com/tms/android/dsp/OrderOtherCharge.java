/*
 * Holds one charge line of an order: charge id, description, rate, units, calculation method, the
 * amount as a Currency, and the billed Customer. toString builds the list text, and clone makes a
 * shallow copy.
 */
package com.tms.android.dsp;

import android.util.Log;

import com.tms.android.ar.Customer;
import com.tms.android.general.Currency;

import java.io.Serializable;

/**
 * One other charge of an order, as OtherChargeParser reads it.
 */
public class OrderOtherCharge implements Cloneable, Serializable
{
	private static final long serialVersionUID = 1L;

	String estFuelSurcharge;
	String units;
	String sequence;
	String rateId;
	String rate;
	String orderId;
	String id;
	String descr;
	String customerId;
	String chargeId;
	String calcMethod;
	String companyId;
	/**
	 * When this is null, toString leaves the amount out.
	 */
	Currency amount;
	/**
	 * The full Customer object is kept beside customerId. The two are set separately, and nothing
	 * here keeps them in step.
	 */
	Customer customer;

	public String getEstFuelSurcharge() {
		return estFuelSurcharge;
	}

	public void setEstFuelSurcharge(String estFuelSurcharge) {
		this.estFuelSurcharge = estFuelSurcharge;
	}

	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	public void setRateId(String rateId) {
		this.rateId = rateId;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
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

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getChargeId() {
		return chargeId;
	}

	public void setChargeId(String chargeId) {
		this.chargeId = chargeId;
	}

	public String getCalcMethod() {
		return calcMethod;
	}

	public void setCalcMethod(String calcMethod) {
		this.calcMethod = calcMethod;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public Currency getAmount() {
		return amount;
	}

	public void setAmount(Currency amount) {
		this.amount = amount;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	/**
	 * List text such as "FSC: Fuel surcharge  $12.50"; the id part is left out when there is no
	 * charge id.
	 */
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		// A null or empty charge id drops the "id: " prefix. For example, chargeId "" with descr
		// "Fuel surcharge" and an amount showing "$12.50" gives "Fuel surcharge  $12.50".
		if (chargeId != null && !chargeId.isEmpty()) {
			b.append(chargeId).append(": ");
		}
		b.append(descr);
		if (amount != null) {
			// Two spaces separate the description from the amount text that
			// Currency.getDisplayAmount returns.
			b.append("  ").append(amount.getDisplayAmount());
		}
		return b.toString();
	}

	/**
	 * A shallow copy: the clone shares the Currency and the Customer.
	 */
	@Override
	public Object clone() {
		Object obj = null;
		try {
			// The class implements Cloneable, so the catch is not reached in practice; if it were,
			// null would be returned after the error is logged.
			obj = super.clone();
		} catch (CloneNotSupportedException ex) {
			Log.e("Loadmaster", "Unable to clone other charge record.");
		}
		return obj;
	}
}
