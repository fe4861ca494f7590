package com.tms.stub;

import com.tms.stub.StubServer.Reply;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * Part of the stand-in back end (see StubServer): the paths of EDI orders.
 * Data: ediOrders.xml (an EDI order's own attributes and its customer, entering user and partner profile),
 * ediStops.xml (stops of EDI orders, by ediOrderId), ediMapErrors.xml (by parentId) and ediReasonCodes.xml
 * (reply reason codes, by partnerID or for every partner). The notes and reference numbers of EDI stops
 * (GET /ws/ediStops/...) are answered by OrderRoutes from stopNotes-edi.xml and referenceNumbers-edi.xml.
 * Making an order from an EDI order adds it to orders (and its stops to stops), where OrderRoutes serves it.
 */
public class EdiRoutes {

	static void register(StubServer s) {
		// List (EDI_ORDER_LIST 37): the wildcard matches the id, partner, shipment, order, customer or BOL,
		// or the shipper's or consignee's name.
		s.route("GET", "/ws/ediOrder", r -> {
			String w = r.param("wildcard");
			List<Element> hits = new ArrayList<>();
			for (Element edi : s.records("ediOrders")) {
				Element d = detail(s, edi);
				boolean hit = false;
				for (String name : new String[] { "id", "partnerID", "shipmentID", "orderID", "customerId", "bol" }) {
					hit |= StubServer.matches(edi.getAttribute(name), w);
				}
				for (String end : new String[] { "shipper", "consignee" }) {
					hit |= StubServer.child(d, end) != null && StubServer.matches(StubServer.child(d, end).getAttribute("locationName"), w);
				}
				if (hit) {
					hits.add(edi);
				}
			}
			return Reply.xml(collection(s, hits));
		});

		// LT Express (EDI_ORDER_EXPRESS 39): the user's EDI orders that were not excluded from it.
		s.route("GET", "/ws/ediOrder/ltx", r -> {
			String user = String.valueOf(r.param("userId"));
			List<Element> hits = new ArrayList<>();
			for (Element edi : s.records("ediOrders")) {
				if (edi.getAttribute("ltxUserId").equals(user) && !edi.getAttribute("ltxExcluded").equals("true")) {
					hits.add(edi);
				}
			}
			return Reply.xml(collection(s, hits));
		});

		// Advanced search (ADVANCED_EDI_ORDER_SEARCH 75): every criterion of the posted <ediOrderSearch> and
		// of its shipper, consignee and customer parts must match. No hit answers 204.
		s.route("POST", "/ws/ediOrder/search", r -> {
			Element search = StubServer.parse(r.body);
			List<Element> hits = new ArrayList<>();
			for (Element edi : s.records("ediOrders")) {
				Element d = detail(s, edi);
				if (matchesAll(search, d) && OrderRoutes.matchesPart(search, "shipperSearch", StubServer.child(d, "shipper"))
						&& OrderRoutes.matchesPart(search, "consigneeSearch", StubServer.child(d, "consignee"))
						&& OrderRoutes.matchesPart(search, "customerSearch", StubServer.child(d, "customer"))) {
					hits.add(edi);
				}
			}
			if (hits.isEmpty()) {
				return Reply.empty();
			}
			return Reply.xml(collection(s, hits));
		});

		// Detail (EDI_ORDER_DETAIL 38).
		s.route("GET", "/ws/ediOrder/([^/]+)", r -> {
			Element edi = s.find("ediOrders", "id", r.group(1));
			if (edi == null) {
				return Reply.text(406, "EDI order " + r.group(1) + " not found.");
			}
			return Reply.xml(StubServer.xml(detail(s, edi)));
		});

		// The reason codes a reply to this order may give: its partner's and those of every partner.
		s.route("GET", "/ws/ediOrder/([^/]+)/replyReasonCodes", r -> {
			Element edi = s.find("ediOrders", "id", r.group(1));
			if (edi == null) {
				return Reply.text(406, "EDI order " + r.group(1) + " not found.");
			}
			return Reply.xml(s.listXml("ediReasonCodes", c -> reasonFor(edi, c)));
		});

		// Reply (EDI_ORDER_REPLY 40): an inbound order that requires a reply takes one, once.
		s.route("PUT", "/ws/ediOrder/([^/]+)/reply/submit", r -> {
			Element edi = s.find("ediOrders", "id", r.group(1));
			if (edi == null) {
				return Reply.text(406, "EDI order " + r.group(1) + " not found.");
			}
			String id = edi.getAttribute("id");
			if (!edi.getAttribute("requiresReply").equals("Y") || !edi.getAttribute("direction").equals("I")) {
				return Reply.text(406, "EDI order " + id + " does not take a reply.");
			}
			if (!edi.getAttribute("replyAction").isEmpty()) {
				return Reply.text(406, "EDI order " + id + " was already replied to (" + edi.getAttribute("replyActionDescr") + ").");
			}
			String action = String.valueOf(r.param("action"));
			String actionDescr = action.equals("A") ? "Accept" : action.equals("D") ? "Decline" : null;
			if (actionDescr == null) {
				return Reply.text(406, "Unknown reply action " + action + ".");
			}
			String reason = r.param("reason") == null ? "" : r.param("reason");
			if (!reason.isEmpty() && s.records("ediReasonCodes").stream()
					.noneMatch(c -> c.getAttribute("code").equals(reason) && reasonFor(edi, c))) {
				return Reply.text(406, "Unknown reason code " + reason + ".");
			}
			edi.setAttribute("replyAction", action);
			edi.setAttribute("replyActionDescr", actionDescr);
			edi.setAttribute("replyReason", reason);
			edi.setAttribute("replyRemarks", r.param("remark") == null ? "" : r.param("remark"));
			edi.setAttribute("replyDate", StubServer.now());
			return Reply.text(200, "Reply " + actionDescr + " sent for EDI order " + id + ".");
		});

		// Make an order (EDI_MAKE_ORDER 44): an inbound original order that has none yet becomes an order
		// with the EDI order's data and copies of its stops.
		s.route("PUT", "/ws/ediOrder/([^/]+)/makeOrder", r -> {
			Element edi = s.find("ediOrders", "id", r.group(1));
			if (edi == null) {
				return Reply.text(406, "EDI order " + r.group(1) + " not found.");
			}
			String id = edi.getAttribute("id");
			if (!edi.getAttribute("orderID").isEmpty()) {
				return Reply.text(406, "EDI order " + id + " already made order " + edi.getAttribute("orderID") + ".");
			}
			if (!edi.getAttribute("direction").equals("I") || !edi.getAttribute("originalOrder").equals("Y")) {
				return Reply.text(406, "Only an inbound original EDI order makes an order.");
			}
			return Reply.text(200, "Order " + makeOrder(s, edi) + " was made from EDI order " + id + ".");
		});

		// Exclude from LT Express (EDI_MAKE_ORDER 44 with /excludeFromLTX): the order leaves the express list.
		s.route("PUT", "/ws/ediOrder/([^/]+)/excludeFromLTX", r -> {
			Element edi = s.find("ediOrders", "id", r.group(1));
			if (edi == null) {
				return Reply.text(406, "EDI order " + r.group(1) + " not found.");
			}
			String id = edi.getAttribute("id");
			if (edi.getAttribute("ltxExcluded").equals("true")) {
				return Reply.text(406, "EDI order " + id + " is already excluded from LT Express.");
			}
			edi.setAttribute("ltxExcluded", "true");
			return Reply.text(200, "EDI order " + id + " was excluded from LT Express.");
		});
	}

	private static final String[] ORDER_ATTRIBUTES = { "companyId", "customerId", "revenueCodeId", "orderTypeId",
			"equipmentTypeId", "commodityId", "commodityDescr", "bol", "consigneeRefno", "pieces", "weight", "weightUM",
			"billDistance", "rateType", "units", "rate", "freightCharge", "freightCharge_n", "freightCharge_c",
			"collectionMethod", "collectionMethodDescr", "isHazmat", "hazmatCode" };

	/** Adds the order made from the EDI order (and its stops) to the orders data; gives its id. */
	private static String makeOrder(StubServer s, Element edi) {
		int n = 1;
		while (s.find("orders", "id", "EDI-ORD-" + n) != null) {
			n++;
		}
		String orderId = "EDI-ORD-" + n;
		Element order = s.root("orders").getOwnerDocument().createElement("order");
		order.setAttribute("id", orderId);
		for (String name : ORDER_ATTRIBUTES) {
			order.setAttribute(name, edi.getAttribute(name));
		}
		order.setAttribute("status", "A");
		order.setAttribute("orderedDate", StubServer.now());
		order.setAttribute("isOnHold", "false");
		order.setAttribute("isBolReceived", "false");
		order.setAttribute("isReadyToBill", "false");
		String user = StubServer.child(edi, "enteredUser") == null ? "" : StubServer.child(edi, "enteredUser").getAttribute("id");
		order.setAttribute("enteredUserId", user);
		order.setAttribute("operationsUserId", user);
		int seq = 0;
		for (Element ediStop : s.records("ediStops")) {
			if (ediStop.getAttribute("ediOrderId").equals(edi.getAttribute("id"))) {
				Element stop = s.root("stops").getOwnerDocument().createElement("stop");
				StubServer.copyAttributes(ediStop, stop);
				stop.removeAttribute("ediOrderId");
				stop.setAttribute("id", orderId + "-S" + (++seq));
				stop.setAttribute("orderId", orderId);
				s.add("stops", stop);
				if (ediStop.getAttribute("id").equals(edi.getAttribute("shipperStopId"))) {
					order.setAttribute("shipperStopId", stop.getAttribute("id"));
				}
				if (ediStop.getAttribute("id").equals(edi.getAttribute("consigneeStopId"))) {
					order.setAttribute("consigneeStopId", stop.getAttribute("id"));
				}
			}
		}
		for (String[] link : new String[][] { { "customer", edi.getAttribute("customerId") }, { "enteredUser", user },
				{ "operationsUser", user } }) {
			Element e = order.getOwnerDocument().createElement(link[0]);
			e.setAttribute("id", link[1]);
			order.appendChild(e);
		}
		s.add("orders", order);
		edi.setAttribute("orderID", orderId);
		return orderId;
	}

	private static boolean reasonFor(Element edi, Element code) {
		return code.getAttribute("partnerID").isEmpty() || code.getAttribute("partnerID").equals(edi.getAttribute("partnerID"));
	}

	/** The EDI orders in a collection, each in its full form (the list parser reads what it needs). */
	private static String collection(StubServer s, List<Element> orders) {
		Element root = (Element) s.root("ediOrders").cloneNode(false);
		for (Element edi : orders) {
			root.appendChild(detail(s, edi));
		}
		return StubServer.xml(root);
	}

	/**
	 * An EDI order as the service sends it: its attributes, customer, entering user and profile, the shipper
	 * and consignee, its stops and its map errors.
	 */
	private static Element detail(StubServer s, Element record) {
		Element edi = (Element) record.cloneNode(true);
		String id = edi.getAttribute("id");
		for (Element child : StubServer.children(edi)) {
			String kind = child.getTagName().equals("customer") ? "customers" : child.getTagName().endsWith("User") ? "users" : null;
			Element linked = kind == null ? null : s.linked(kind, child.getAttribute("id"));
			if (linked != null) {
				StubServer.copyAttributes(linked, child);
			}
		}
		for (String[] end : new String[][] { { "shipper", "shipperStopId" }, { "consignee", "consigneeStopId" } }) {
			Element stop = edi.getAttribute(end[1]).isEmpty() ? null : s.find("ediStops", "id", edi.getAttribute(end[1]));
			if (stop != null) {
				edi.appendChild(StubServer.copy(edi, end[0], stop));
			}
		}
		for (Element stop : s.records("ediStops")) {
			if (stop.getAttribute("ediOrderId").equals(id)) {
				edi.appendChild(edi.getOwnerDocument().importNode(stop, true));
			}
		}
		for (Element error : s.records("ediMapErrors")) {
			if (error.getAttribute("parentId").equals(id)) {
				edi.appendChild(edi.getOwnerDocument().importNode(error, true));
			}
		}
		return edi;
	}

	/**
	 * Whether the record matches each attribute of the criteria: Y/N (or Yes/No) against a true or false
	 * flag, MM/dd/yyyy against the day of a stored date, and any other value as typed (wildcards allowed).
	 */
	private static boolean matchesAll(Element criteria, Element record) {
		NamedNodeMap attributes = criteria.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			String wanted = attributes.item(i).getNodeValue();
			String stored = record.getAttribute(attributes.item(i).getNodeName());
			if (stored.equals("true") || stored.equals("false")) {
				boolean yes = wanted.equals("Y") || wanted.equalsIgnoreCase("Yes") || wanted.equals("true");
				if (yes != stored.equals("true")) {
					return false;
				}
			} else if (wanted.matches("\\d\\d/\\d\\d/\\d\\d\\d\\d.*")) {
				String day = wanted.substring(6, 10) + wanted.substring(0, 2) + wanted.substring(3, 5);
				if (!stored.startsWith(day)) {
					return false;
				}
			} else if (!StubServer.matches(stored, wanted)) {
				return false;
			}
		}
		return true;
	}
}
