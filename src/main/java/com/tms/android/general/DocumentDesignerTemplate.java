package com.tms.android.general;

import android.util.Log;

import java.io.Serializable;

/**
 * A document template of the service, identified by its template number.
 */
public class DocumentDesignerTemplate implements Cloneable, Serializable {

	private static final long serialVersionUID = -3384916285208811734L;

	private String id;
	private String descr;

	public void setId(String id) {
		this.id = id;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	/**
	 * The text of the template spinner, e.g. "3 - Rate confirmation".
	 */
	@Override
	public String toString() {
		return id + " - " + descr;
	}

	@Override
	public Object clone() {
		Object obj = null;
		try {
			obj = super.clone();
		} catch (CloneNotSupportedException e) {
			Log.e("Loadmaster", "Unable to clone document template record.");
		}
		return obj;
	}
}
