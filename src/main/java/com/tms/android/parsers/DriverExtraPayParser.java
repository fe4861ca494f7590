/*
 * Turns an XML response into DriverExtraPay objects using Android's SAX element listeners. The
 * constructor picks the layout from the query type: a list query expects driverExtraPay children
 * under a collection root, and any other type treats the root itself as the record. parseDataSet
 * fills one shared DriverExtraPay from each record's attributes and appends a clone when the
 * record closes. For the detail query it also hands the same XML string to the driver, carrier,
 * user and deduct code parsers to attach nested objects.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.drs.Carrier;
import com.tms.android.drs.DeductCode;
import com.tms.android.dsp.DriverExtraPay;
import com.tms.android.equip.Driver;
import com.tms.android.general.Currency;
import com.tms.android.general.User;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class DriverExtraPayParser	{
	Element payNode;
	int queryType;
	RootElement root;
	
	public DriverExtraPayParser(int queryType) {
		this.queryType = queryType;
		if (queryType == WebServiceQuery.DRIVER_EXTRA_PAY_LIST) {
			root = new RootElement("collection");
			payNode = root.getChild("driverExtraPay");
		}
		else	{
			root = new RootElement("driverExtraPay");
			payNode = root;
		}
	}
	
	public List<DriverExtraPay> parseDataSet(String xml)	{
		final List<DriverExtraPay> extraPay = new ArrayList<DriverExtraPay>();
		// One object is reused for every record. The start listener overwrites each attribute
		// field, and SAX returns null for a missing attribute, so attribute values do not carry
		// over from one record to the next.
		final DriverExtraPay pay = new DriverExtraPay();
		// These child elements are always looked up, but they only get listeners in the detail
		// branch below.
		Element driver = payNode.getChild("driver");
		Element carrier = payNode.getChild("carrier");
		Element deductCode = payNode.getChild("deductCode");
		Element user = payNode.getChild("enteredByUser");
		
		payNode.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				pay.setCompanyId(attributes.getValue("companyId"));
				pay.setCarrierRateId(attributes.getValue("carrierRateId"));
				pay.setDeductCodeId(attributes.getValue("deductCodeId"));
				pay.setDescr(attributes.getValue("descr"));
				pay.setDriverId(attributes.getValue("driverId"));
				pay.setEnteredByUserId(attributes.getValue("enteredByUserId"));
				pay.setId(attributes.getValue("id"));
				pay.setMovementId(attributes.getValue("movementId"));
				pay.setOrderId(attributes.getValue("orderId"));
				pay.setPayeeId(attributes.getValue("payeeId"));
				pay.setReferenceNumber(attributes.getValue("referenceNumber"));
				pay.setShortDescr(attributes.getValue("shortDescr"));
				pay.setTransactionDate(attributes.getValue("transactionDate"));
				// When Util.isEmptyString reports the value empty, null is stored. A non-numeric
				// value makes BigDecimal throw, which aborts Xml.parse and is caught below, so
				// only the records closed before it are returned.
				pay.setUnits(!Util.isEmptyString(attributes.getValue("units")) ? new BigDecimal(attributes.getValue("units")) : null);
				pay.setRate(!Util.isEmptyString(attributes.getValue("rate")) ? new BigDecimal(attributes.getValue("rate")) : null);
				
				//Parsing pay->amount
				pay.setAmount(new Currency(
					attributes.getValue("amount_n"), attributes.getValue("amount_c"), attributes.getValue("amount_d"),
					attributes.getValue("amount_r"), attributes.getValue("amount")) );
			}
		});
		
		payNode.setEndElementListener(new EndElementListener() {
			public void end() {
				// Nested child elements close before their parent, so during the detail query
				// their listeners have already set driver, carrier, user and deduct code on pay
				// when it is cloned here.
				extraPay.add((DriverExtraPay)pay.clone());
			}
		});
		
		// Each nested listener parses the whole XML string again with a separate parser built for
		// the detail query. That means one extra full pass for each nested element that closes.
		if (queryType == WebServiceQuery.DRIVER_EXTRA_PAY_DETAIL) {
			driver.setEndElementListener(new EndElementListener() {
				public void end() {
					DriverParser parser = new DriverParser(WebServiceQuery.DRIVER_EXTRA_PAY_DETAIL, "driver");
					List<Driver> drivers = parser.parseDataSet(xml);
					// A driver is attached only when the nested parse yields one with a non-empty
					// id; otherwise setDriver is not called.
					if (drivers.size() > 0 && !Util.isEmptyString(drivers.get(0).getId())) {
						pay.setDriver(drivers.get(0));
					}
				}
			});
			
			carrier.setEndElementListener(new EndElementListener() {
				public void end() {
					CarrierParser parser = new CarrierParser(WebServiceQuery.DRIVER_EXTRA_PAY_DETAIL);
					List<Carrier> carrier = parser.parseDataSet(xml);
					if (carrier.size() > 0) {
						pay.setCarrier(carrier.get(0));
					}
				}
			});
			
			user.setEndElementListener(new EndElementListener() {
				@Override
				public void end() {
					UserParser parser = new UserParser(WebServiceQuery.DRIVER_EXTRA_PAY_DETAIL, "enteredByUser");
					List<User> users = parser.parseDataSet(xml);
					if (users.size() > 0) {
						pay.setEnteredByUser(users.get(0));
					}
				}
			});
			
			deductCode.setEndElementListener(new EndElementListener() {
				@Override
				public void end() {
					DeductCodeParser parser = new DeductCodeParser(WebServiceQuery.DRIVER_EXTRA_PAY_DETAIL);
					List<DeductCode> codes = parser.parseDataSet(xml);
					if (codes.size() > 0) {
						pay.setDeductCode(codes.get(0));
					}
				}
			});
		}
		
		// Parse failures are only printed, and the records collected up to that point are still
		// returned.
		try {
			Xml.parse(xml, root.getContentHandler());
		} catch (Exception e)	{
			e.printStackTrace();
		}		
		
		return extraPay;
	}
	
}
