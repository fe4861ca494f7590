package com.tms.android.edi;

import android.util.Log;

import java.io.Serializable;

/**
 * A mapping error recorded for an EDI order. It travels inside its EdiOrder, so it is
 * Serializable. The map error list shows toString().
 */
public class EdiMapError implements Serializable, Cloneable {
	private static final long serialVersionUID = -2315870245166208417L;
	private String companyId;
	private String id;
	private String direction;
	private String errorDescr;
	private String parentId;
	private String parentTableName;
	private String transType;

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public void setErrorDescr(String errorDescr) {
		this.errorDescr = errorDescr;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setParentTableName(String parentTableName) {
		this.parentTableName = parentTableName;
	}

	public void setTransType(String transType) {
		this.transType = transType;
	}

	/**
	 * The error description, or "" when there is none.
	 */
	public String toString() {
		return errorDescr == null ? "" : errorDescr;
	}

	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException e) {
			Log.e("Loadmaster", "Unable to clone EDI map error record.");
		}
		return o;
	}
}
