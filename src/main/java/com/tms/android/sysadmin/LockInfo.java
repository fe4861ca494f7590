/*
 * Holds one lock record (type, id, user, date and a list of strings) and builds the XML fragment
 * sent to clear the lock. Dates can be set from a Date or from a string, and both string
 * conversions go through the same formatter.
 */
package com.tms.android.sysadmin;

import android.util.Log;

import com.tms.android.LoadMaster;
import com.tms.android.lib.DataFormatter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LockInfo implements Cloneable, Serializable {

	private static final long serialVersionUID = 2531110577088184377L;

	private String lockType;

	private String lockId;

	private String userId;

	private List<String> lockList = new ArrayList<String>();

	/**
	 * Built once per instance from the context held by LoadMaster, so parsing in
	 * setLockDate(String) and output in getLockDateString use the same rules.
	 */
	private DataFormatter formatter = new DataFormatter(LoadMaster.getLoadmasterContext());

	private Date lockDate;


	public String getLockType() {
		return lockType;
	}

	public void setLockType(String lockType) {
		this.lockType = lockType;
	}

	public String getLockId() {
		return lockId;
	}

	public void setLockId(String lockId) {
		this.lockId = lockId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public List<String> getLockList() {
		return lockList;
	}

	public void setLockList(ArrayList<String> lockList) {
		this.lockList = lockList;
	}

	public Date getLockDate() {
		return lockDate;
	}

	public void setLockDate(Date lockDate) {
		this.lockDate = lockDate;
	}

	public void setLockDate(String lockDate) {
		this.lockDate = formatter.dateConvert(lockDate);
	}
	
	public String getLockDateString() {
		return formatter.dateOutConvert(lockDate, false);
	}

	/**
	 * Object.clone makes a shallow copy, so the clone shares this record's lockList, formatter and
	 * Date; on failure it logs and returns null.
	 */
	@Override
	public Object clone() {
		Object clone = null;
		try {
			clone = super.clone();
		}
		catch (CloneNotSupportedException e) {
			Log.e("Loadmaster", "Unable to clone lock record.");
		}
		return clone;
	}

	/**
	 * Only lockType and lockList are written. For type X and list [a, b] the result is <lockInfo
	 * lockType="X"> <lockList>a</lockList><lockList>b</lockList> </lockInfo>, and a null type is
	 * written as the text null.
	 */
	public String toXml() {

		StringBuilder xml = new StringBuilder();

		xml.append("<lockInfo ");

		xml.append("lockType=\"").append(lockType).append("\"> ");
		for (String add : lockList) {
			xml.append("<lockList>").append(add).append("</lockList>");
		}

		xml.append(" </lockInfo>");

		Log.d("Loadmaster", xml.toString());

		return xml.toString();
	}


}
