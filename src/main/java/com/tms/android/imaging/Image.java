package com.tms.android.imaging;

import android.util.Log;

import com.tms.android.LoadMaster;
import com.tms.android.lib.DataFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An image stored for a record, as read by ImageParser. The images list shows toString().
 */
public class Image implements Cloneable {

	private DataFormatter formatter = new DataFormatter(LoadMaster.getLoadmasterContext());

	private String id;
	private String database;
	private String appId;
	private int imageCount;
	private String description;
	private Date scanDate;
	private int categoryId;
	private List<Index> indexes = new ArrayList<Index>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setImageCount(int imageCount) {
		this.imageCount = imageCount;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Takes the yyyyMMddHHmmss text the service sends.
	 */
	public void setScanDate(String scanDate) {
		this.scanDate = formatter.dateConvert(scanDate);
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public List<Index> getIndexes() {
		return indexes;
	}

	/**
	 * List text: the description, then the scan date and the page count, e.g.
	 * "Bill of lading\n01/05/2024 10:30AM  (2 pages)".
	 */
	public String toString() {
		StringBuilder s = new StringBuilder();
		if (description != null) {
			s.append(description);
		}
		s.append("\n").append(formatter.dateOutConvert(scanDate, false));
		s.append("  (").append(imageCount).append(imageCount == 1 ? " page)" : " pages)");
		return s.toString();
	}

	/**
	 * The copy gets its own list holding the indexes added so far.
	 */
	@Override
	public Object clone() {
		Image clone = null;
		try {
			clone = (Image) super.clone();
			clone.indexes = new ArrayList<Index>(indexes);
		} catch (CloneNotSupportedException e) {
			Log.e("Loadmaster", "Unable to clone image.");
		}
		return clone;
	}
}
