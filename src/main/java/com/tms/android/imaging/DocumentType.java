package com.tms.android.imaging;

import android.util.Log;

/**
 * A document type an image can be filed under. The image type spinner shows toString().
 */
public class DocumentType implements Cloneable {

	private String id;
	private String description;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Spinner text: the description, or an empty string for the blank entry.
	 */
	public String toString() {
		return description == null ? "" : description;
	}

	@Override
	public Object clone() {
		Object clone = null;
		try {
			clone = super.clone();
		} catch (CloneNotSupportedException e) {
			Log.e("Loadmaster", "Unable to clone document type.");
		}
		return clone;
	}
}
