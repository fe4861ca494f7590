package com.tms.android.general;

import android.util.Log;

import java.io.Serializable;

/**
 * One comment type a new comment can take.
 */
public class CommentType implements Cloneable, Serializable {

	private static final long serialVersionUID = 1183245436518962277L;

	private String id;
	private String companyId;
	private String descr;
	private boolean active;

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

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * The text of the type spinner, as Comment.getCommentTypeIdAndDescription builds it: "A: Note";
	 * the empty first entry gives "".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (id != null) {
			sb.append(id);
		}
		if (descr != null) {
			sb.append(": ").append(descr);
		}
		return sb.toString();
	}

	@Override
	public Object clone() {
		Object obj = null;
		try {
			obj = super.clone();
		} catch (CloneNotSupportedException e) {
			Log.e("Loadmaster", "Unable to clone comment type record.");
		}
		return obj;
	}
}
