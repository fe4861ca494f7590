/*
 * Turns a web-service XML response into Customer objects, reading each customer element's
 * attributes. The constructor uses the query type to pick the root element and the path to the
 * customer element, because the same customer shape sits in list, detail, order, location, EDI
 * order and other-charge responses. parseDataSet fills one shared Customer at each element start
 * and appends a clone at its end. Detail queries also get contacts and comments by rerunning
 * ContactParser and CommentParser over the whole response.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.ar.Customer;
import com.tms.android.general.Currency;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class CustomerParser implements XmlParseable {
	
	RootElement root;
	Element customerNode;
	/**
	 * Kept so that parseDataSet can tell whether to attach the contact and comment listeners.
	 */
	int queryType;
	
	public CustomerParser(int type) {
		queryType = type;
		
		// the query type decides where the customer element sits in the response
		switch(queryType) {
		case WebServiceQuery.CUSTOMER_LIST:
			root = new RootElement("collection");
			customerNode = root.getChild("customer");
			break;
		case WebServiceQuery.ORDER_DETAIL:
			root = new RootElement("order");
			customerNode = root.getChild("customer");
			break;
		case WebServiceQuery.CUSTOMER_DETAIL:
			root = new RootElement("customer");
			// For a single-customer response the root is the customer element itself, so its
			// listeners fire once and the list holds one entry.
			customerNode = root;
			break;
		case WebServiceQuery.ORDER_LIST:
			root = new RootElement("collection");
			// Example: collection > order > customer, repeated for two orders, yields two
			// customers in document order.
			customerNode = root.getChild("order").getChild("customer");
			break;
		case WebServiceQuery.LOCATION_DETAILS:
			root = new RootElement("location");
			customerNode = root.getChild("customer");
			break;
		case WebServiceQuery.LOCATION_LIST:
			root = new RootElement("collection");
			customerNode = root.getChild("location").getChild("customer");
			break; 
		case WebServiceQuery.OTHER_CHARGE_LIST:
			root = new RootElement("order");
			customerNode = root.getChild("otherCharge").getChild("customer");
			break;
		case WebServiceQuery.EDI_ORDER_LIST:
			root = new RootElement("collection");
			customerNode = root.getChild("ediOrder").getChild("customer");
			break;
		case WebServiceQuery.EDI_ORDER_DETAIL:
			root = new RootElement("ediOrder");
			customerNode = root.getChild("customer");
			break;
		case WebServiceQuery.EDI_ORDER_EXPRESS:
			root = new RootElement("collection");
			customerNode = root.getChild("ediOrder").getChild("customer");
			break;
		default:
			break;
		}			
	}

	@Override
	public List<Customer> parseDataSet(final String xml) {
		// One Customer is reused for every element. Each start overwrites the fields it sets, and
		// the end stores a clone so that list entries stay separate. Contacts and comments are not
		// reset at start.
		Customer c = new Customer();
		final Customer customer = c;
		final List<Customer> customers = new ArrayList<Customer>();
		final Element contactNode = customerNode.getChild("contact");
		final Element commentNode = customerNode.getChild("comment");
		
		customerNode.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				customer.setId(attributes.getValue("id")); 
				customer.setName(attributes.getValue("name")); 
				customer.setAddr1(attributes.getValue("addr1")); 
				customer.setAddr2(attributes.getValue("addr2")); 
				customer.setCity(attributes.getValue("city")); 
				customer.setState(attributes.getValue("state")); 
				customer.setZip(attributes.getValue("zip")); 
				customer.setLongitude(attributes.getValue("longitude")); 
				customer.setLatitude(attributes.getValue("latitude")); 
				customer.setWebsite(attributes.getValue("website")); 
				customer.setSalespersonId(attributes.getValue("salespersonId")); 
				customer.setCompanyid(attributes.getValue("companyId")); 
				customer.setMotorCarrierCode(attributes.getValue("motorCarrierCode")); 
				customer.setBusinessHours(attributes.getValue("businessHours")); 
				customer.setIsActive(attributes.getValue("isActive")); 
				customer.setAveragePayDays(attributes.getValue("averagePayDays")); 
				customer.setOrdersPaid(attributes.getValue("ordersPaid"));
				customer.setOrdersBilled(attributes.getValue("ordersBilled")); 
				customer.setAddedDate(attributes.getValue("addedDate"));
				customer.setLastPayment(attributes.getValue("lastPayment")); 
				customer.setLastBillDate(attributes.getValue("lastBillDate")); 
				customer.setLastShipdate(attributes.getValue("lastShipDate")); 
				customer.setAveragePayDaysSince(attributes.getValue("averagePayDaysSince")); 
				customer.setInsuranceDate(attributes.getValue("insuranceDate")); 
				// A missing or empty flag becomes false, and any text other than "true" in any
				// case also becomes false.
				if(!Util.isEmptyString(attributes.getValue("isCreditAppReceived"))) 
					customer.setCreditAppReceived(Boolean.parseBoolean(attributes.getValue("isCreditAppReceived"))); 
				else
					customer.setCreditAppReceived(false);
				customer.setAverageBill(new Currency(attributes.getValue("averageBill_n"), attributes.getValue("averageBill_c"),
						attributes.getValue("averageBill_d"), attributes.getValue("averageBill_r"), attributes.getValue("averageBill")));
				customer.setHighBalance(new Currency(attributes.getValue("highBalance_n"), attributes.getValue("highBalance_c"),
						attributes.getValue("highBalance_d"), attributes.getValue("highBalance_r"), attributes.getValue("highBalance")));
				customer.setBalance(new Currency(attributes.getValue("balance_n"), attributes.getValue("balance_c"), 
						attributes.getValue("balance_d"), attributes.getValue("balance_r"), attributes.getValue("balance")));
				customer.setPastDue(new Currency(attributes.getValue("pastDue_n"), attributes.getValue("pastDue_c"),
						attributes.getValue("pastDue_d"), attributes.getValue("pastDue_r"), attributes.getValue("pastDue")));
				// Only the base creditLimit attribute is tested, and an empty one makes the limit
				// null. The other four amounts always get a Currency built from whatever
				// attributes exist.
				if(!Util.isEmptyString(attributes.getValue("creditLimit")))
					customer.setCreditLimit(new Currency(attributes.getValue("creditLimit_n"), attributes.getValue("creditLimit_c"),
							attributes.getValue("creditLimit_d"), attributes.getValue("creditLimit_r"), attributes.getValue("creditLimit")));
				else
					customer.setCreditLimit(null);
				customer.setServiceFailures(attributes.getValue("serviceFailures")); 
				// An empty grace period becomes 0. Non-numeric text throws NumberFormatException,
				// which ends the parse through the catch below, keeping only earlier customers.
				if(!Util.isEmptyString(attributes.getValue("gracePeriod"))) 
					customer.setGracePeriod(Integer.parseInt(attributes.getValue("gracePeriod"))); 
				else
					customer.setGracePeriod(0);
				customer.setCreditCheckDate(attributes.getValue("creditCheckDate")); 
				customer.setCreditStatus(attributes.getValue("creditStatus")); 
			}
		});

		customerNode.setEndElementListener(new EndElementListener() {
			public void end() {
				customers.add((Customer) customer.clone());
			}
		});
		
		// Contact and comment elements close before their customer element does, so these
		// listeners store their lists on the shared customer before the end listener clones it.
		if(queryType == WebServiceQuery.CUSTOMER_DETAIL) { 
			// Runs at the end of each contact element and reparses the whole response. With three
			// contacts, ContactParser runs three times and the last list replaces the earlier
			// ones.
			contactNode.setEndElementListener(new EndElementListener() {
				public void end() {
					ContactParser cParser = new ContactParser(true, "customer");
					customer.setContacts(cParser.parseDataSet(xml));
				}
			});
			
			commentNode.setEndElementListener(new EndElementListener() {
				public void end() {
					CommentParser comParser = new CommentParser("customer");
					customer.setComments(comParser.parseDataSet(xml));
				}
			});
		}	
		
		try {
			Xml.parse(xml, root.getContentHandler());
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}		
				
		return customers;
	}

}
