/*
 * Turns an order XML document into Order objects with Android's SAX element tree. The constructor
 * selects the root and order element for an order list, a single order, or orders nested in a
 * movement. parseDataSet registers listeners, parses once and returns one clone of a shared Order
 * per order element. Shipper, consignee and customer are read from attributes in list mode and
 * fetched by a separate full reparse in single-order mode; otherwise they are copies of shared
 * objects that are never filled. Only a single order gets its stops, movements, other charges and
 * users.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.ar.Customer;
import com.tms.android.dsp.Movement;
import com.tms.android.dsp.Order;
import com.tms.android.dsp.OrderOtherCharge;
import com.tms.android.dsp.Stop;
import com.tms.android.general.Currency;
import com.tms.android.general.User;
import com.tms.android.lib.WebServiceQuery;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/** Parser class for the Order object
 *
 */
public class OrderParser implements XmlParseable{
	/**
	 * Read inside the listeners to choose between reading attributes, running a sub-parser or
	 * copying the shared objects.
	 */
	int queryType;
	RootElement root;
	/**
	 * Delimits one order: a child of the root for lists and movement documents, the root itself
	 * for a single order.
	 */
	Element orderNode;
	
	/** The query type is used to determine the data set.
	 * 2 is an order collection, 3 is a single order document
	 * and 5 is the orders inside a movement document.
	 * @param queryType
	 */
	public OrderParser(int queryType){
		this.queryType = queryType;
		// A value outside the three handled types leaves root and orderNode null, so parseDataSet
		// needs one of them.
		if (queryType == WebServiceQuery.ORDER_LIST){
			root = new RootElement("collection");
			orderNode = root.getChild("order");
		}
		
		else if (queryType == WebServiceQuery.ORDER_DETAIL){
			root = new RootElement("order");
			orderNode = root;
		}
		
		else if (queryType == WebServiceQuery.MOVEMENT_DETAIL){
			root = new RootElement("movement");
			orderNode = root.getChild("order");
		}
	}

	/** Generic parsing method...parses a given XML document into a set of Order
	 * Objects.
	 * @param xml
	 * @return List<Order>
	 */
	@Override
	public List<Order> parseDataSet(final String xml) {
		// The Order and the three objects below are shared across every order element of one
		// parse; end tags store clones, not the objects themselves.
		final Order order = new Order();
		final List<Order> orders = new ArrayList<Order>();
		// Filled from attributes only in ORDER_LIST mode; in the other modes they stay as newly
		// constructed.
		final Stop shipper = new Stop();
		final Stop consignee = new Stop();
		final Customer customer = new Customer();
		
		final Element shipperNode = orderNode.getChild("shipper");
		final Element consigneeNode = orderNode.getChild("consignee");
		final Element stopNode = orderNode.getChild("stop");
		final Element enteredUserNode = orderNode.getChild("enteredUser");
		final Element operationsUserNode = orderNode.getChild("operationsUser");
		final Element otherChargeNode = orderNode.getChild("otherCharge");
		final Element customerNode = orderNode.getChild("customer");
		final Element movementNode = orderNode.getChild("movement");
		/*
		 * OK, let's go ahead and add the listeners for each element
		 */
		orderNode.setStartElementListener(new StartElementListener() {
			
			@Override
			public void start(Attributes attributes) {
				// Absent attributes come back as null, so each order's start tag resets every one
				// of these fields.
				order.setId(attributes.getValue("id"));
				order.setBillDistance(attributes.getValue("billDistance"));
				order.setPieces(attributes.getValue("pieces"));
				order.setWeight(attributes.getValue("weight"));
				order.setRateUnits(attributes.getValue("units"));
				order.setRate(attributes.getValue("rate"));
				order.setRevenueCodeId(attributes.getValue("revenueCodeId"));
				order.setOrderTypeId(attributes.getValue("orderTypeId"));
				order.setCommodityId(attributes.getValue("commodityId"));
				order.setStatus(attributes.getValue("status"));
				order.setRateType(attributes.getValue("rateType"));
				order.setOrderedDate(attributes.getValue("orderedDate"));
				order.setIsHazmat(attributes.getValue("isHazmat"));
				order.setHazmatCode(attributes.getValue("hazmatCode"));
				order.setEquipmentTypeId(attributes.getValue("equipmentTypeId"));
				order.setCollectionMethod(attributes.getValue("collectionMethod"));
				order.setCompanyId(attributes.getValue("companyId"));
				order.setRecurringOrderId(attributes.getValue("recurringOrderId"));
				order.setCommodityDescr(attributes.getValue("commodityDescr"));
				// Attribute and setter names differ in places, e.g. bol feeds setBlnum, units
				// feeds setRateUnits and collectionMethodDescr feeds setBillMethodDescr.
				order.setBlnum(attributes.getValue("bol"));
				order.setConsigneeRefNo(attributes.getValue("consigneeRefno"));
				order.setIsBolReceived(attributes.getValue("isBolReceived"));
				order.setIsReadyToBill(attributes.getValue("isReadyToBill"));
				order.setXferToBillingDate(attributes.getValue("transferredToBillingDate"));
				order.setBillDate(attributes.getValue("billDate"));
				order.setInvoiceRecvDate(attributes.getValue("invoiceRecvDate"));
				order.setConsigneeStopId(attributes.getValue("consigneeStopId"));
				order.setShipperStopId(attributes.getValue("shipperStopId"));
				order.setBillMethodDescr(attributes.getValue("collectionMethodDescr"));
				order.setMinWeight(attributes.getValue("rateMinWeight"));
				order.setWeightUM(attributes.getValue("weightUM"));
				order.setMinWeightUM(attributes.getValue("minWeightUM"));
				order.setCustomerId(attributes.getValue("customerId"));
				order.setTractorType(attributes.getValue("tractorTypeId"));
				order.setIsOnHold(attributes.getValue("isOnHold"));
				order.setHoldReason(attributes.getValue("holdReason"));
				
				// Money values take the _n, _c, _d and _r variants of a base attribute name, with
				// the bare value passed last.
				order.setFreightCharge(new Currency(attributes.getValue("freightCharge_n"), attributes.getValue("freightCharge_c"), attributes.getValue("freightCharge_d"), attributes.getValue("freightCharge_r"), attributes.getValue("freightCharge")));
				order.setTotalCharge(new Currency(attributes.getValue("totalCharge_n"), attributes.getValue("totalCharge_c"), attributes.getValue("totalCharge_d"), attributes.getValue("totalCharge_r"), attributes.getValue("totalCharge")));
				order.setPayGross(new Currency(attributes.getValue("payGross_n"), attributes.getValue("payGross_c"), attributes.getValue("payGross_d"), attributes.getValue("payGross_r"), attributes.getValue("payGross")));
				order.setOtherChargeTotal(new Currency(attributes.getValue("otherChargeTotal_n"), attributes.getValue("otherChargeTotal_c"), attributes.getValue("otherChargeTotal_d"), attributes.getValue("otherChargeTotal_r"), attributes.getValue("otherChargeTotal")));
			}
		});
		
		orderNode.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {
				// Clone first, then clear the three links, so an order with no shipper, consignee
				// or customer element does not inherit the previous order's.
				orders.add((Order) order.clone());
				order.setShipper(null);
				order.setConsignee(null);
				order.setCustomer(null);
			}
		});
		
		shipperNode.setStartElementListener(new StartElementListener(){

			@Override
			public void start(Attributes attributes) {
				// All five shared fields are overwritten at every shipper start tag, so values
				// from an earlier order's shipper cannot leak into a later one.
				if (queryType == WebServiceQuery.ORDER_LIST){
					shipper.setLocationId(attributes.getValue("locationId"));
					shipper.setLocationName(attributes.getValue("locationName"));
					shipper.setCity(attributes.getValue("city"));
					shipper.setState(attributes.getValue("state"));
					shipper.setZip(attributes.getValue("zip"));
				}
			}
		});
		
		shipperNode.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
				// The list named shipper hides the shared Stop only inside this block. The else
				// branch clones the shared Stop, which holds attributes in list mode and is blank
				// in movement mode.
				if (queryType == WebServiceQuery.ORDER_DETAIL){
					// The stop parser reparses the whole document for the shipper element and the
					// first result is used; an empty result leaves the shipper unset.
					StopParser parser = new StopParser(queryType, "shipper");
					List<Stop> shipper = parser.parseDataSet(xml);
					if (shipper.size() > 0)
						order.setShipper(shipper.get(0));
				}
				
				else
					order.setShipper((Stop) shipper.clone());
			}
		});
		
		consigneeNode.setStartElementListener(new StartElementListener(){

			@Override
			public void start(Attributes attributes) {
				if (queryType == WebServiceQuery.ORDER_LIST){
					consignee.setLocationId(attributes.getValue("locationId"));
					consignee.setLocationName(attributes.getValue("locationName"));
					consignee.setCity(attributes.getValue("city"));
					consignee.setState(attributes.getValue("state"));
					consignee.setZip(attributes.getValue("zip"));
				}
			}
		});
		
		consigneeNode.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
				// Same rules as the shipper: a sub-parse in single-order mode, a clone of the
				// shared Stop otherwise.
				if (queryType == WebServiceQuery.ORDER_DETAIL){
					StopParser parser = new StopParser(queryType, "consignee");
					List<Stop> consignee = parser.parseDataSet(xml);
					if (consignee.size() > 0)
						order.setConsignee(consignee.get(0));
				}
				
				else
					order.setConsignee((Stop) consignee.clone());
			}
		});
		
		customerNode.setStartElementListener(new StartElementListener(){

			@Override
			public void start(Attributes attributes) {
				if (queryType == WebServiceQuery.ORDER_LIST){
					// Only the customer id is read in list mode.
					customer.setId(attributes.getValue("id"));
				}
			}
		});
		
		customerNode.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
				// Inside this block the name customer refers to the parsed list, not the shared
				// Customer.
				if (queryType == WebServiceQuery.ORDER_DETAIL){
					CustomerParser cParser = new CustomerParser(queryType);
					List<Customer> customer = cParser.parseDataSet(xml);
					if (customer.size() > 0)
						order.setCustomer(customer.get(0));
				}
				
				else
					order.setCustomer((Customer) customer.clone());
			}
		});
		
		/** Take care of the child classes if we're parsing a single
		 * expanded order
		 */
		if (queryType == WebServiceQuery.ORDER_DETAIL){
			// Fires once per stop element. Each firing reparses the whole document and replaces
			// the list with the full set of stops.
			stopNode.setEndElementListener(new EndElementListener() {
				
				@Override
				public void end() {
					StopParser parser = new StopParser(queryType, "stop");
					List<Stop> stops = parser.parseDataSet(xml);
					if (stops.size() > 0)
						order.setStops(stops);
				}
			});
			
			movementNode.setEndElementListener(new EndElementListener() {
				
				@Override
				public void end() {
					// queryType is ORDER_DETAIL here, so MovementParser reads movement children of
					// the order root. In that mode it adds no nested listeners, which keeps the
					// two parsers from calling each other again.
					MovementParser parser = new MovementParser(queryType);
					List<Movement> movements = parser.parseDataSet(xml);
					if (movements.size() > 0)
						order.setMovements(movements);
				}
			});
			
			otherChargeNode.setEndElementListener(new EndElementListener() {
				
				@Override
				public void end() {
					// Every other-charge element triggers a full reparse; the last firing sets the
					// complete list.
					OtherChargeParser parser = new OtherChargeParser(queryType);
					List<OrderOtherCharge> charges = parser.parseDataSet(xml);
					if (charges.size() > 0)
						order.setOrderOtherCharges(charges);
				}
			});
			
			operationsUserNode.setEndElementListener(new EndElementListener() {
				
				@Override
				public void end() {
					// Only the first user found under operationsUser is kept, and the same holds
					// for enteredUser below.
					UserParser uParser = new UserParser(queryType, "operationsUser");
					List<User> users = uParser.parseDataSet(xml);
					if (users.size() > 0)
						order.setOperationsUser(users.get(0));
				}
			});
			
			enteredUserNode.setEndElementListener(new EndElementListener() {
				
				@Override
				public void end() {
					UserParser uParser = new UserParser(queryType, "enteredUser");
					List<User> users = uParser.parseDataSet(xml);
					if (users.size() > 0)
						order.setEnteredUser(users.get(0));
				}
			});
		}


		/** And finally run the parser.
		 */
		try {
			// Listeners run during this call; on failure the exception is printed and the orders
			// closed so far are still returned.
			Xml.parse(xml, root.getContentHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return orders;
	}
}
