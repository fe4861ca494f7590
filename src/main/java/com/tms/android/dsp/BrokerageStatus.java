/*
 * Holds one brokerage status record: id, description, active flag, the movement status it maps to
 * and a planning color, with plain getters and setters. It is Serializable and can be
 * shallow-copied with clone.
 */
package com.tms.android.dsp;

import android.util.Log;

import com.tms.android.lib.Util;

import java.io.Serializable;

public class BrokerageStatus implements Cloneable, Serializable {
	private static final long serialVersionUID = 2306353674231521278L;
	
	String id;
	String descr;
	boolean isActive;
	String movementStatus;
	int planningColor;

	public BrokerageStatus() {
	}


	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescr() {
		return this.descr;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	public boolean getIsActive() {
		return this.isActive;
	}

	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}
	
	public String getMovementStatus() {
		return this.movementStatus;
	}
	
	public void setMovementStatus(String status) {
		this.movementStatus = status;
	}

	public int getPlanningColor() {
		return this.planningColor;
	}
	
	public void setPlanningColor(int color) {
		this.planningColor = color;
	}	
	
	/**
	 * Returns null when id is null or empty; otherwise "id: descr", e.g. id "A" with descr
	 * "Active" gives "A: Active".
	 */
	public String toString() {
		String s = null;
		
		if (!Util.isEmptyString(id)) {
			s = id + ": " + descr;
		}

		return s;
	}


	/**
	 * Object.clone gives a field-by-field shallow copy; if it ever threw, null would be returned
	 * after logging.
	 */
	@Override
	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException cnse) {
			Log.e("Loadmaster", "Unable to clone brokerage status record.");
		}

		return o;
	}
}
