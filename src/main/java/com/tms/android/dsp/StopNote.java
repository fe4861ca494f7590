/*
 * Holds one note attached to a stop: its type code and description, the note text, sequence, and
 * the ids that tie it to a location, order and stop. toString gives the list text, and clone makes
 * a shallow copy.
 */
package com.tms.android.dsp;

import android.util.Log;

import java.io.Serializable;

/**
 * One note of a stop, as StopNoteParser reads it.
 */
public class StopNote implements Cloneable, Serializable
{
	private static final long serialVersionUID = 1L;

	String id;
	String companyId;
	String commentType;
	String commentTypeDescr;
	String locationId;
	String comments;
	String orderId;
	/**
	 * A primitive that defaults to 0 until it is set.
	 */
	int sequence;
	String stopId;

	public void setId(String id) {
		this.id = id;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getCommentType() {
		return commentType;
	}

	public void setCommentType(String commentType) {
		this.commentType = commentType;
	}

	public String getCommentTypeDescr() {
		return commentTypeDescr;
	}

	public void setCommentTypeDescr(String commentTypeDescr) {
		this.commentTypeDescr = commentTypeDescr;
	}

	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public void setStopId(String stopId) {
		this.stopId = stopId;
	}

	/**
	 * List text: the note type, then the note itself, e.g. "DL: Call before delivery".
	 */
	@Override
	public String toString() {
		// Uses the type code, not commentTypeDescr, so the list shows "DL" and not its
		// description.
		return commentType + ": " + comments;
	}

	@Override
	public Object clone() {
		Object obj = null;
		try {
			// Every field is a String or an int, so the shallow copy shares only immutable values.
			// If cloning ever failed, null would be returned after logging.
			obj = super.clone();
		} catch (CloneNotSupportedException ex) {
			Log.e("Loadmaster", "Unable to clone stop note record.");
		}
		return obj;
	}
}
