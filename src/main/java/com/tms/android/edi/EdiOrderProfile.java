/*
 * Keeps the partner id, alternate partner id, version, direction and its description, and the
 * reply flag of one trading partner profile, each stored exactly as the string given to its
 * setter. Nothing here parses or checks the values.
 */
package com.tms.android.edi;

import android.util.Log;

import java.io.Serializable;

/**
 * The trading partner profile an EDI order was received or sent under. It travels inside its
 * EdiOrder, so it is Serializable.
 */
public class EdiOrderProfile implements Serializable, Cloneable {
	/**
	 * A serialized order profile can only be read back while this value stays the same.
	 */
	private static final long serialVersionUID = 4471093358212707520L;
	private String companyId;
	private String id;
	private String partnerId;
	private String altPartnerId;
	private String version;
	private String direction;
	private String directionDescr;
	/**
	 * Stays the raw text sent by the service and is not parsed into a boolean here.
	 */
	private String requiresReply;

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public void setAltPartnerId(String altPartnerId) {
		this.altPartnerId = altPartnerId;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public void setDirectionDescr(String directionDescr) {
		this.directionDescr = directionDescr;
	}

	public void setRequiresReply(String requiresReply) {
		this.requiresReply = requiresReply;
	}

	public Object clone() {
		Object o = null;
		try {
			// Every field is a String, so the shallow copy made by Object.clone shares nothing
			// that can change. The catch only logs and leaves the result null.
			o = super.clone();
		} catch (CloneNotSupportedException e) {
			Log.e("Loadmaster", "Unable to clone EDI order profile record.");
		}
		return o;
	}
}
