package com.tms.android.edi;

import android.util.Log;

/**
 * A code with its description, as the service lists them for an EDI order (e.g. the reply reason
 * codes). A reply sends the code; the spinner shows toString().
 */
public class CodeInfo implements Cloneable {
	private String code;
	private String descr;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	/**
	 * Code "A" with description "Accept" gives "A: Accept". A blank entry (no code) gives "".
	 */
	public String toString() {
		StringBuilder builder = new StringBuilder();
		if (code != null) {
			builder.append(code + ": ");
		}
		if (descr != null) {
			builder.append(descr);
		}
		return builder.toString();
	}

	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException e) {
			Log.e("Loadmaster", "Unable to clone code info record.");
		}
		return o;
	}
}
