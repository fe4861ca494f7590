package com.tms.android.edi;

import android.content.Context;
import android.util.Log;

import com.tms.android.LoadMaster;
import com.tms.android.dsp.Movement;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.EdiLogisticsTenderInfoParser;

import java.io.Serializable;
import java.util.Date;

/**
 * Data object that contains the values for the Load Tender
 * Info screen.
 * 
 *
 */
public class EdiLogisticsTenderInfo implements Serializable, Cloneable {
	
	/**
	 * This must stay unchanged so that previously serialized instances still deserialize.
	 */
	private static final long serialVersionUID = -5423990608434886422L;
	
	
	/**
	 * These constants are compared with equals, as in getAutoSendQueryString.
	 */
	public static String PURPOSE_CANCEL = "CANCEL";
	public static String PURPOSE_CHANGE = "CHANGE";
	public static String PURPOSE_ORIGINAL = "ORIGINAL";
	
	private DataFormatter formatter = new DataFormatter(LoadMaster.getLoadmasterContext());
	private boolean autoSendTender;
	private Date mustRespondByDate;
	private boolean sendsCarrierPay;
	private String purposeDescr;
	private String error;
	
	/**
	 * 
	 * @return
	 */
	public boolean isAutoSendTender() {
		return autoSendTender;
	}//end isAutoSendTender

	/**
	 * 
	 * @param autoSendTender
	 */
	public void setAutoSendTender(boolean autoSendTender) {
		this.autoSendTender = autoSendTender;
	}//end setAutoSendTender

	/**
	 * Get Date this tender response must be received by partner
	 * to process.
	 * 
	 * @return
	 */
	public Date getMustRespondByDate() {
		return mustRespondByDate;
	}//end getMustRespondByDate
	
	/**
	 * Get Date this tender response must be received by partner
	 * to process formatted for output to a string.
	 * 
	 * @return
	 */
	public String getMustRespondByDateAsString() {
		return formatter.dateOutConvert(mustRespondByDate, false);
	}//end getMustRespondByDateAsString

	/**
	 * Setter for Date this tender response must be received by partner
	 * to process.
	 */
	public void setMustRespondByDate(String mustRespondByDate) {
		// The String overload parses through the formatter, while the Date overload stores its
		// argument as given.
		this.mustRespondByDate = formatter.dateConvert(mustRespondByDate);
	}//end setMustRespondByDate

	/**
	 * Setter for Date this tender response must be received by partner
	 * to process.
	 */
	public void setMustRespondByDate(Date mustRespondByDate) {
		this.mustRespondByDate = mustRespondByDate;
	}//end setMustRespondByDate

	public boolean isSendsCarrierPay() {
		return sendsCarrierPay;
	}//end isSendsCarrierPay

	public void setSendsCarrierPay(boolean sendsCarrierPay) {
		this.sendsCarrierPay = sendsCarrierPay;
	}//end setSendsCarrierPay

	public String getPurposeDescr() {
		return purposeDescr;
	}//end getPurposeDescr

	public void setPurposeDescr(String purposeDescr) {
		this.purposeDescr = purposeDescr;
	}//end setPurposeDescr

	/**
	 * @return the error
	 */
	public String getError() {
		return error;
	}//end getError

	/**
	 * @param error the error to set
	 */
	public void setError(String error) {
		this.error = error;
	}//end setError

	/**
	 * Object.clone makes a shallow copy, so the Date and the formatter are shared with the copy.
	 * Because the class implements Cloneable, super.clone does not throw here.
	 */
	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException e) {
			Log.e("Loadmaster", "Unable to clone load tender info record.");
		}
		
		return o;
	}//end clone()

	/**
	 * Create the resource query string for auto-sending tenders.
	 * When purposes are CANCEL the user may
	 * override the payee of the tender at send-time: The value
	 * assigned to this override is stored on the move. 
	 * 
	 * @param move
	 * @param purpose
	 * @param sendOnlyIfAuto
	 * @return
	 */
	public String getAutoSendQueryString(Movement move, String purpose, boolean sendOnlyIfAuto) {
		
		// This builds "<moveId>?&mustRespondByDate=<date>", then adds "&sendOnlyIfAuto=true" and,
		// for CANCEL only, "&carrierId=<override payee>". For example, move "M1" with CANCEL gives
		// "M1?&mustRespondByDate=...&carrierId=P7".
		StringBuilder urlStr = new StringBuilder(move.getId());
		urlStr.append("?&mustRespondByDate=").append(DataFormatter.dateXmlConvert(this.getMustRespondByDate()));
		
		if(sendOnlyIfAuto) {
			urlStr.append("&sendOnlyIfAuto=true");
		}

		if(PURPOSE_CANCEL.equals(purpose)) {
			urlStr.append("&carrierId=").append(move.getOverridePayeeId());
		}
		
		return urlStr.toString();
	}//end getAutoSendQueryString

	/**
	 * Get next known tender info for move, if any.
	 * 
	 * @param context
	 * @param move
	 * @param carrierId
	 * @return
	 */
	public static EdiLogisticsTenderInfo getNextTenderInfo(Context context, Movement move, String carrierId) {
		
		// The resource is the move id alone, or "<moveId>?carrierId=<id>" when a carrier is given.
		StringBuilder resource = new StringBuilder(move.getId());
		
		//Only pass the carrier as a query parameter when one is given.
		if(!Util.isEmptyString(carrierId)) {
			resource.append("?carrierId=").append(carrierId);
		}
		
		WebServiceQuery ws = new WebServiceQuery(context, resource.toString(), WebServiceQuery.EDI_NEXT_TENDER_INFO);
		final TmsResponse response = ws.callWebService();

		EdiLogisticsTenderInfo info;
		// An empty body or a parse failure both return null, so callers must handle null.
		if (Util.isEmptyString(response.getBody()))
			info = null;
		else {
			EdiLogisticsTenderInfoParser parser = new EdiLogisticsTenderInfoParser();

			try {
				// Only the first parsed record is used.
				info = parser.parseDataSet(response.getBody()).get(0);

			} catch (Exception e) {
				info = null;
				Log.d("Loadmaster", "Unable to get load tender info.");
			}
		}

		return info;
	}//end getNextTenderInfo

}//end class
