package com.tms.android.imaging;

import android.util.Log;

/**
 * One index entry (type and value) of an image, as read by ImageParser.
 */
public class Index implements Cloneable {

	private int type;
	private String value;

	public void setType(int type) {
		this.type = type;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public Object clone() {
		Object clone = null;
		try {
			clone = super.clone();
		} catch (CloneNotSupportedException e) {
			Log.e("Loadmaster", "Unable to clone image index.");
		}
		return clone;
	}
}
