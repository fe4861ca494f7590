package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.ar.Customer;
import com.tms.android.dsp.OrderOtherCharge;
import com.tms.android.general.Currency;
import com.tms.android.lib.WebServiceQuery;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Parses otherCharge elements into OrderOtherCharge objects; the query type picks which document
 * root holds them.
 */
public class OtherChargeParser {

	/** The root. */
	RootElement root;
	
	/** The charge node. */
	Element chargeNode;
	
	/** The customers attached so far. */
	int customersRead;
	
	/**
	 * Instantiates a new other charge parser node.
	 *
	 * @param queryType the query type
	 */
	public OtherChargeParser(int queryType) {
		// Types 3 and 38 read the charges nested directly under an order or ediOrder root.
		if (queryType == WebServiceQuery.ORDER_DETAIL) {
			root = new RootElement("order");
			chargeNode = root.getChild("otherCharge");
		} else if (queryType == WebServiceQuery.EDI_ORDER_DETAIL) {
			root = new RootElement("ediOrder");
			chargeNode = root.getChild("otherCharge");
		} else {
			// Any other query type expects the charge itself as the root, so at most one charge is
			// returned.
			root = new RootElement("otherCharge");
			chargeNode = root;
		}
	}
	
	/**
	 * Parses the data set.
	 *
	 * @param xml the xml
	 * @return the list
	 */
	public List<OrderOtherCharge> parseDataSet(final String xml) {
		
		// One mutable charge is refilled at each otherCharge start, and a clone of it is stored at
		// its end.
		final OrderOtherCharge charge = new OrderOtherCharge();
		final List<OrderOtherCharge> charges = new ArrayList<OrderOtherCharge>();
		
		// set up customer node for order other charge
		Element customerNode = chargeNode.getChild("customer");
		
		// set up nodes with data listeners
		chargeNode.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				charge.setCustomer(null);
				charge.setEstFuelSurcharge(attributes.getValue("isEstimatedFuelSurcharge"));
				charge.setUnits(attributes.getValue("units"));
				charge.setSequence(attributes.getValue("sequence"));
				charge.setRateId(attributes.getValue("rateId"));
				charge.setRate(attributes.getValue("rate"));
				charge.setOrderId(attributes.getValue("orderId"));
				charge.setId(attributes.getValue("id"));
				charge.setDescr(attributes.getValue("descr"));
				charge.setCustomerId(attributes.getValue("customerId"));
				charge.setChargeId(attributes.getValue("chargeId"));
				charge.setCalcMethod(attributes.getValue("calcMethodDescr"));
				charge.setCompanyId(attributes.getValue("companyId"));
				charge.setAmount(new Currency(
						attributes.getValue("amount_n"),
						attributes.getValue("amount_c"),
						attributes.getValue("amount_d"),
						attributes.getValue("amount_r"),
						attributes.getValue("amount")
				));
				
			}
		});
		
		// upon end of parsing the current charge node, add the parsed
		// charge object to the list of charges to be returned
		chargeNode.setEndElementListener(new EndElementListener() {
			public void end() {
				charges.add((OrderOtherCharge) charge.clone());
			}
		});
		
		// The customer child closes before its parent charge does, so the customer is attached
		// before the charge's end listener clones it.
		customerNode.setEndElementListener(new EndElementListener() {
			public void end() {
				// Each customer end reparses the whole xml string with a separate parser and keeps
				// the result at this customer's place; a missing result leaves the customer unchanged.
				CustomerParser cParser = new CustomerParser(WebServiceQuery.OTHER_CHARGE_LIST);
				List<Customer> customer = cParser.parseDataSet(xml);
				if (customer.size() > customersRead) {
					charge.setCustomer(customer.get(customersRead++));
				}
			}
		});
		
		// parse the xml
		try {
			// Any parse error is only logged. Charges completed before the error are still
			// returned, and a document with no matching elements gives an empty list.
			Xml.parse(xml, root.getContentHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return charges;
	}
}
