package com.tms.android.dsp.report;

import android.util.Log;

import java.io.Serializable;

/**
 * The defaults of a movement's rate confirmation, as RateConfirmationParser reads them from the
 * rateConfirmation element. RateConfirmationSendActivity fills its form from the contact fields
 * and the memo.
 */
public class RateConfirmation implements Cloneable, Serializable {
	private static final long serialVersionUID = 4171905273516532780L;

	String companyId;
	int templateNumber;
	String movementId;
	String carrierId;
	String contactName;
	String contactEmail;
	String contactFax;
	String contactId;
	String memo;
	boolean sendFax;
	boolean sendEmail;
	boolean print;

	public RateConfirmation() {
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public void setTemplateNumber(int templateNumber) {
		this.templateNumber = templateNumber;
	}

	public void setMovementId(String movementId) {
		this.movementId = movementId;
	}

	public void setCarrierId(String carrierId) {
		this.carrierId = carrierId;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContactEmail() {
		return contactEmail;
	}

	public void setContactEmail(String contactEmail) {
		this.contactEmail = contactEmail;
	}

	public String getContactFax() {
		return contactFax;
	}

	public void setContactFax(String contactFax) {
		this.contactFax = contactFax;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public void setSendFax(boolean sendFax) {
		this.sendFax = sendFax;
	}

	public void setSendEmail(boolean sendEmail) {
		this.sendEmail = sendEmail;
	}

	public void setPrint(boolean print) {
		this.print = print;
	}

	/**
	 * Shallow copy; every field is a String or a primitive. Returns null if cloning fails.
	 */
	@Override
	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException e) {
			Log.e("Loadmaster", "Unable to clone rate confirmation record.");
		}
		return o;
	}
}
