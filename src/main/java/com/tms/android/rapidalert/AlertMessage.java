package com.tms.android.rapidalert;

import android.util.Log;

import com.tms.android.LoadMaster;
import com.tms.android.general.User;
import com.tms.android.lib.DataFormatter;

import java.io.Serializable;
import java.util.Date;

/**
 * One rapid alert, as read by AlertMessageParser. It travels to RapidAlertActivity in the
 * "message" extra.
 */
public class AlertMessage implements Cloneable, Serializable {

	private static final long serialVersionUID = 4417805307916542019L;

	private DataFormatter formatter = new DataFormatter(LoadMaster.getLoadmasterContext());

	private String id;
	private String companyId;
	private String alertId;
	private String alertType;
	private String alertDescription;
	private String attachmentExt;
	private Date createdDate;
	private String enteredByUserId;
	private User enteredByUser;
	private boolean isConfirmed;
	private boolean isRead;
	private String message;
	private String parentMessageId;
	private String parentRowId;
	private String parentRowType;
	private String priority;
	private String userId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getAlertId() {
		return alertId;
	}

	public void setAlertId(String alertId) {
		this.alertId = alertId;
	}

	public void setAlertType(String alertType) {
		this.alertType = alertType;
	}

	public void setAlertDescription(String alertDescription) {
		this.alertDescription = alertDescription;
	}

	public void setAttachmentExt(String attachmentExt) {
		this.attachmentExt = attachmentExt;
	}

	/**
	 * The created date for display, or an empty string when there is none.
	 */
	public String getCreatedDate() {
		return formatter.dateOutConvert(createdDate, false);
	}

	/**
	 * Takes the yyyyMMddHHmmss text the service sends.
	 */
	public void setCreatedDate(String createdDate) {
		this.createdDate = formatter.dateConvert(createdDate);
	}

	public String getEnteredByUserId() {
		return enteredByUserId;
	}

	public void setEnteredByUserId(String enteredByUserId) {
		this.enteredByUserId = enteredByUserId;
	}

	public User getEnteredByUser() {
		return enteredByUser;
	}

	public void setEnteredByUser(User enteredByUser) {
		this.enteredByUser = enteredByUser;
	}

	public boolean isConfirmed() {
		return isConfirmed;
	}

	public void setConfirmed(boolean isConfirmed) {
		this.isConfirmed = isConfirmed;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setParentMessageId(String parentMessageId) {
		this.parentMessageId = parentMessageId;
	}

	public String getParentRowId() {
		return parentRowId;
	}

	public void setParentRowId(String parentRowId) {
		this.parentRowId = parentRowId;
	}

	public String getParentRowType() {
		return parentRowType;
	}

	public void setParentRowType(String parentRowType) {
		this.parentRowType = parentRowType;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * The alert's description, shown in the alert field of RapidAlertActivity.
	 */
	public String toString() {
		return alertDescription == null ? "" : alertDescription;
	}

	/**
	 * Shallow copy: the User and Date are shared with the original. The parser sets a new User
	 * and Date on its working instance rather than changing them.
	 */
	@Override
	public Object clone() {
		Object clone = null;
		try {
			clone = super.clone();
		} catch (CloneNotSupportedException e) {
			Log.e("Loadmaster", "Unable to clone alert message.");
		}
		return clone;
	}
}
