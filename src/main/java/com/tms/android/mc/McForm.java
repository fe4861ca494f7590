/*
 * Holds one message form's ids, title, definition text, type, priority, version and two flags as
 * plain values, and gives spinners a label built from the id and title. clone copies every field.
 * All fields are strings or booleans, so the copy shares no state that can change.
 */
package com.tms.android.mc;

import android.util.Log;

/**
 * A message form of a unit's control, as read by McFormParser. formDefinition holds the lines
 * FormTranslationManager turns into views.
 */
public class McForm implements Cloneable {

	private String id;
	private String companyId;
	private String mcControlId;
	private String title;
	private String formDefinition;
	private String formType;
	private String deliveryPriority;
	private String versionNumber;
	private boolean confirmReceipt;
	private boolean isActive;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getMcControlId() {
		return mcControlId;
	}

	public void setMcControlId(String mcControlId) {
		this.mcControlId = mcControlId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFormDefinition() {
		return formDefinition;
	}

	public void setFormDefinition(String formDefinition) {
		this.formDefinition = formDefinition;
	}

	public void setFormType(String formType) {
		this.formType = formType;
	}

	public String getDeliveryPriority() {
		return deliveryPriority;
	}

	public void setDeliveryPriority(String deliveryPriority) {
		this.deliveryPriority = deliveryPriority;
	}

	public String getVersionNumber() {
		return versionNumber;
	}

	public void setVersionNumber(String versionNumber) {
		this.versionNumber = versionNumber;
	}

	public void setConfirmReceipt(boolean confirmReceipt) {
		this.confirmReceipt = confirmReceipt;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	/**
	 * Spinner text: the form id, then the title when there is one, e.g. "5 Arrived at shipper".
	 */
	public String toString() {
		// With a null title only the id shows, e.g. "5"; a null id shows as "null", or as "null "
		// followed by the title.
		String value = id;
		if (title != null) {
			value = value + " " + title;
		}
		return value;
	}

	@Override
	public Object clone() {
		Object clone = null;
		try {
			// McForm implements Cloneable, so super.clone succeeds; the catch only logs and would
			// return null.
			clone = super.clone();
		} catch (CloneNotSupportedException e) {
			Log.e("Loadmaster", "Unable to clone form.");
		}
		return clone;
	}
}
