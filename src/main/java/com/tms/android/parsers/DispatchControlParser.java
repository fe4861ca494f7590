/*
 * Reads the single dispatchControl root element into one DispatchControl, taking a company id,
 * service failures and a set of flags, counts and amounts from its attributes. The start listener
 * fires once for the root, and the object is returned after parsing whether or not parsing
 * succeeded. Each optional attribute is applied only when non-empty, so absent ones keep whatever
 * a new DispatchControl holds by default.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.dsp.DispatchControl;
import com.tms.android.lib.Util;

import java.math.BigDecimal;

import org.xml.sax.Attributes;

public class DispatchControlParser {

	RootElement root = new RootElement("dispatchControl"); 
	/**
	 * The root itself is the element of interest, so there is no child to look up and one start
	 * event is expected.
	 */
	Element controlNode = root; 

	public DispatchControl parseDataSet(String xml) {
		// Created before parsing and returned even if parsing fails, so callers never receive
		// null. A failure shows only as fields left at their defaults.
		final DispatchControl dispatch = new DispatchControl();
		
		controlNode.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				dispatch.setCompanyId(attributes.getValue("companyId"));
				// Flags pass through Boolean.parseBoolean, so non-empty text other than "true" in
				// any case sets the flag to false rather than leaving the default.
				if(!Util.isEmptyString(attributes.getValue("isAllowOverrides")))
					dispatch.setAllowOverrides(Boolean.parseBoolean(attributes.getValue("isAllowOverrides")));
				if(!Util.isEmptyString(attributes.getValue("isRequireUnassignmentReason")))
					dispatch.setRequireUnassignmentReason(Boolean.parseBoolean(attributes.getValue("isRequireUnassignmentReason")));
				if(!Util.isEmptyString(attributes.getValue("isPreventDspHold"))) 
					dispatch.setPreventDspHold(Boolean.parseBoolean(attributes.getValue("isPreventDspHold")));
				if(!Util.isEmptyString(attributes.getValue("isEnforceDriverAssignments")))
					dispatch.setEnforceDriverAssignments(Boolean.parseBoolean(attributes.getValue("isEnforceDriverAssignments")));
				if(!Util.isEmptyString(attributes.getValue("isEnforceDepartureTimes")))
					dispatch.setEnforceDepartureTimes(Boolean.parseBoolean(attributes.getValue("isEnforceDepartureTimes")));
				if(!Util.isEmptyString(attributes.getValue("isRequireHubs")))
					dispatch.setRequireHubs(Boolean.parseBoolean(attributes.getValue("isRequireHubs")));
				dispatch.setServiceFailures(attributes.getValue("serviceFailures"));
				// Integer attributes throw NumberFormatException on non-numeric text. Example:
				// gracePeriod="ten" stops the listener after serviceFailures is set, so
				// lockClockMinutes and every later attribute stay at their defaults while the
				// object is still returned.
				if(!Util.isEmptyString(attributes.getValue("gracePeriod")))
					dispatch.setGracePeriod(Integer.parseInt(attributes.getValue("gracePeriod")));
				if(!Util.isEmptyString(attributes.getValue("lockClockMinutes")))
					dispatch.setLockClockMinutes(Integer.parseInt(attributes.getValue("lockClockMinutes")));
				if(!Util.isEmptyString(attributes.getValue("isRateCarrier")))
					dispatch.setRateCarrier(Boolean.parseBoolean(attributes.getValue("isRateCarrier")));
				if(!Util.isEmptyString(attributes.getValue("isRequireCarrier")))
					dispatch.setRequireCarrier(Boolean.parseBoolean(attributes.getValue("isRequireCarrier")));
				if(!Util.isEmptyString(attributes.getValue("isProfitOnNet")))
					dispatch.setProfitOnNet(Boolean.parseBoolean(attributes.getValue("isProfitOnNet")));
				if(!Util.isEmptyString(attributes.getValue("isEnforceTargetPay")))
					dispatch.setEnforceTargetPay(Boolean.parseBoolean(attributes.getValue("isEnforceTargetPay"))); 
				if(!Util.isEmptyString(attributes.getValue("isEnforceMaxPay")))
					dispatch.setEnforceMaxPay(Boolean.parseBoolean(attributes.getValue("isEnforceMaxPay")));
				if(!Util.isEmptyString(attributes.getValue("isEnableAuthorized")))
					dispatch.setEnableAuthorized(Boolean.parseBoolean(attributes.getValue("isEnableAuthorized")));
				if(!Util.isEmptyString(attributes.getValue("isAutoPayRates")))
					dispatch.setAutoPayRates(Boolean.parseBoolean(attributes.getValue("isAutoPayRates")));
				// BigDecimal accepts plain or exponent text such as "12.5" or "1E2". Other text
				// throws and likewise leaves the remaining fields unset.
				if(!Util.isEmptyString(attributes.getValue("targetProfit")))
					dispatch.setTargetProfit(new BigDecimal(attributes.getValue("targetProfit")));
				if(!Util.isEmptyString(attributes.getValue("maxPayPercent")))
					dispatch.setMaxPayPercent(new BigDecimal(attributes.getValue("maxPayPercent")));
				if(!Util.isEmptyString(attributes.getValue("maximumDrivers")))
					dispatch.setMaximumDrivers(Integer.parseInt(attributes.getValue("maximumDrivers")));
				if(!Util.isEmptyString(attributes.getValue("maximumTrailers")))
					dispatch.setMaximumTrailers(Integer.parseInt(attributes.getValue("maximumTrailers")));
			}
		});
		
		try {
			Xml.parse(xml, root.getContentHandler());
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return dispatch;
	}	
	
}
