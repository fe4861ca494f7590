package com.tms.android.mc;

import android.util.Log;

import java.io.Serializable;

/**
 * A mobile communication unit (a tractor's or trailer's device), as read by McUnitParser. It
 * travels to McMessageSendActivity in the "unit" extra.
 */
public class McUnit implements Cloneable, Serializable {

	private static final long serialVersionUID = -3208117538427035914L;

	private String id;
	private String companyId;
	private String descr;
	private String mcControlId;
	private String mcPositionId;
	private String mcUnitType;
	private String firstName;
	private String lastName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	public String getMcControlId() {
		return mcControlId;
	}

	public void setMcControlId(String mcControlId) {
		this.mcControlId = mcControlId;
	}

	public void setMcPositionID(String mcPositionId) {
		this.mcPositionId = mcPositionId;
	}

	public void setMcUnitType(String mcUnitType) {
		this.mcUnitType = mcUnitType;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/**
	 * Spinner text and the unit part of the load info value: the unit id, or an empty string for
	 * the blank entry.
	 */
	public String toString() {
		return id == null ? "" : id;
	}

	@Override
	public Object clone() {
		Object clone = null;
		try {
			clone = super.clone();
		} catch (CloneNotSupportedException e) {
			Log.e("Loadmaster", "Unable to clone unit.");
		}
		return clone;
	}
}
