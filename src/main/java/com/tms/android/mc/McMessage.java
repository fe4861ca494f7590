/*
 * Holds one message with its routing ids, form data and send and receive times, and turns it into
 * display text and a URL-encoded XML payload. New instances start as an outgoing Freeform message
 * of form "0" with the current time as send date. Dates arrive as compact timestamp strings and
 * are shown through a shared DataFormatter when one was built, or else through a fixed pattern.
 * getMainCaption reads the caption from the form definition using the same CAP marker that the
 * form views use.
 */
package com.tms.android.mc;

import android.util.Log;
import android.util.Xml;

import com.tms.android.LoadMaster;
import com.tms.android.general.User;
import com.tms.android.lib.DataFormatter;

import java.io.Serializable;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xmlpull.v1.XmlSerializer;

public class McMessage implements Serializable, Cloneable {
	/**
	 * This field is static, so each new instance replaces the formatter for every instance, and it
	 * stays null until one construction succeeds in building it.
	 */
	private static DataFormatter formatter;
	private static final long serialVersionUID = -5593436685398222317L;
	/**
	 * Incoming timestamps are digits for year, month, day, hour, minute and second with no
	 * separators; the out pattern is the fallback display form, with a 12-hour clock and an AM/PM
	 * marker.
	 */
	private static SimpleDateFormat DATETIME_FORMATTER = new SimpleDateFormat("yyyyMMddHHmmss");
	private static SimpleDateFormat DATETIME_OUT_FORMATTER = new SimpleDateFormat("MM/dd/yyyy hh:mma");

	private boolean confirmReceipt;
	private boolean isCurrent;
	private boolean requestReply;
	private Date messageRcvdDate;
	private Date messageSendDate;
	private Integer id;
	private String companyId;
	private String deliveryPriority; 
	private String driverId;
	private String inZoneId;
	private String mcControlId;
	private String mcFormDefinition;
	private String mcFormNumber;
	private String mcFormVersionNo;
	private String mcPositionId;
	private String mcUnitNo;
	private String mcUserId;
	private String messageText;
	private String messageType;
	private String movementId;
	private String msgSendingStatus;
	private String originalMsgNo;
	private String outZoneId;

	private User user;
	
	public McMessage() {
		setDefaultValues();
		try {
			// A failure here is ignored and leaves the previous static formatter in place, so the
			// getters fall back to the fixed pattern only if none was ever built.
			formatter = new DataFormatter(LoadMaster.getLoadmasterContext());
		} catch (Exception px) {
		}
	}

	public boolean isConfirmReceipt() {
		return confirmReceipt;
	}

	public void setConfirmReceipt(boolean confirmReceipt) {
		this.confirmReceipt = confirmReceipt;
	}

	public boolean isCurrent() {
		return isCurrent;
	}

	public void setCurrent(boolean isCurrent) {
		this.isCurrent = isCurrent;
	}

	public boolean isRequestReply() {
		return requestReply;
	}

	public void setRequestReply(boolean requestReply) {
		this.requestReply = requestReply;
	}

	/**
	 * Returns an empty string when no receive date was parsed, so callers never get null.
	 */
	public String getMessageRcvdDate() {
		if (messageRcvdDate == null) {
			return "";
		} else if (formatter != null && messageRcvdDate != null) {
			return formatter.dateOutConvert(messageRcvdDate, false);
		} else {
			return DATETIME_OUT_FORMATTER.format(messageRcvdDate);
		}
	}

	public void setMessageRcvdDate(String messageRcvdDate) {
		if (messageRcvdDate != null) {
			try {
				// The value is trimmed before parsing, and null or unparsable input leaves the
				// previous date unchanged.
				this.messageRcvdDate = DATETIME_FORMATTER.parse(messageRcvdDate.trim());
			} catch (ParseException px) {}
		}
	}

	public String getMessageSendDate() {
		if (messageSendDate == null) {
			return "";
		} else if (formatter != null) {
			return formatter.dateOutConvert(messageSendDate, false);
		} else {
			return DATETIME_OUT_FORMATTER.format(messageSendDate);
		}
	}

	public void setMessageSendDate(String messageSendDate) {
		if (messageSendDate != null) {
			try {
				this.messageSendDate = DATETIME_FORMATTER.parse(messageSendDate.trim());
			} catch (ParseException px) {}
		}
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getDeliveryPriority() {
		return deliveryPriority;
	}

	public void setDeliveryPriority(String deliveryPriority) {
		this.deliveryPriority = deliveryPriority;
	}

	public String getDriverId() {
		return driverId;
	}

	public void setDriverId(String driverId) {
		this.driverId = driverId;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getInZoneId() {
		return inZoneId;
	}

	public void setInZoneId(String inZoneId) {
		this.inZoneId = inZoneId;
	}

	public String getMcControlId() {
		return mcControlId;
	}

	public void setMcControlId(String mcControlId) {
		this.mcControlId = mcControlId;
	}

	public String getMcFormDefinition() {
		return mcFormDefinition;
	}

	public void setMcFormDefinition(String mcFormDefinition) {
		this.mcFormDefinition = mcFormDefinition;
	}

	public String getMcFormNumber() {
		return mcFormNumber;
	}

	public void setMcFormNumber(String mcFormNumber) {
		this.mcFormNumber = mcFormNumber;
	}

	public String getMcFormVersionNo() {
		return mcFormVersionNo;
	}

	public void setMcFormVersionNo(String mcFormVersionNo) {
		this.mcFormVersionNo = mcFormVersionNo;
	}

	public String getMcPositionId() {
		return mcPositionId;
	}

	public void setMcPositionId(String mcPositionId) {
		this.mcPositionId = mcPositionId;
	}

	public String getMcUnitNo() {
		return mcUnitNo;
	}

	public void setMcUnitNo(String mcUnitNo) {
		this.mcUnitNo = mcUnitNo;
	}

	public String getMcUserId() {
		return mcUserId;
	}

	public void setMcUserId(String mcUserId) {
		this.mcUserId = mcUserId;
	}

	public String getMessageText() {
		return messageText;
	}

	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getMovementId() {
		return movementId;
	}

	public void setMovementId(String movementId) {
		this.movementId = movementId;
	}

	public String getMsgSendingStatus() {
		return msgSendingStatus;
	}

	public void setMsgSendingStatus(String msgSendingStatus) {
		this.msgSendingStatus = msgSendingStatus;
	}

	public String getOriginalMsgNo() {
		return originalMsgNo;
	}

	public void setOriginalMsgNo(String originalMsgNo) {
		this.originalMsgNo = originalMsgNo;
	}

	public String getOutZoneId() {
		return outZoneId;
	}

	public void setOutZoneId(String outZoneId) {
		this.outZoneId = outZoneId;
	}

	public User getUser() {
		return this.user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * For the default definition "0101CAP   **** Freeform Message ****", "CAP" starts at 4, so the
	 * caption is everything from index 7 with its leading spaces; when a newline exists, only the
	 * text up to the first newline is taken.
	 */
	public String getMainCaption() {
		String s = null;
		try {
			int startIndex = mcFormDefinition.indexOf("CAP") + 3;
			int endIndex = mcFormDefinition.indexOf("\n");
			if (endIndex > 0) {
				s = mcFormDefinition.substring(startIndex, endIndex);
			} else {
				s = mcFormDefinition.substring(startIndex);
			}
		} catch (Exception px) {}
		return s;
	}
	
	/**
	 * Uses only the send date, and any formatting error leaves the date shown as a single space.
	 */
	public String toString() {
		String messageDate = " ";
		try {
			if (formatter != null) {
				messageDate = formatter.dateOutConvert(messageSendDate, false);
			} else {
				messageDate = DATETIME_OUT_FORMATTER.format(messageSendDate);
			}
		} catch (Exception px) {
		}
		return "Date: " + messageDate + "\nUnit: " + mcUnitNo + "   Driver: " + driverId;
	}
	
	/**
	 * Writes one message element with the unit, user and message text as attributes, then
	 * URL-encodes the whole XML string for sending; any serializer failure is rethrown unchecked.
	 */
	public String toXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "message");
			serializer.attribute("", "mcUnitNo", getMcUnitNo());
			serializer.attribute("", "mcUserId", getMcUserId());
			serializer.attribute("", "messageText", getMessageText());
			serializer.endTag("", "message");
			serializer.endDocument();
			return URLEncoder.encode(writer.toString());
		} catch (Exception px) {
			throw new RuntimeException(px);
		}
	}

	/**
	 * Makes a shallow copy through Object.clone, so the copy shares the User and Date references
	 * with the source object; returns null if cloning fails.
	 */
	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException exc) {
			Log.e("Loadmaster", "Unable to clone message.");
		}
		return o;
	}
	
	/**
	 * Marks a new message as type "O", current, and needing neither receipt nor reply, with
	 * priority and sending status "0". The form fields select the Freeform form, whose number "0"
	 * makes the form views add a full message text box.
	 */
	private void setDefaultValues() {
		messageType = "O";
		deliveryPriority = "0";
		msgSendingStatus = "0";
		confirmReceipt = false;
		requestReply = false;
		isCurrent = true;
		messageSendDate = new Date();
		mcFormDefinition = "0101CAP   **** Freeform Message ****";
		mcFormVersionNo = "000";
		mcFormNumber = "0";
	}
}
