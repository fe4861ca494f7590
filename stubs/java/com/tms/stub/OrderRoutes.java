package com.tms.stub;

import com.tms.stub.StubServer.Reply;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * Part of the stand-in back end (see StubServer): the paths of orders and stops.
 * Data: orders.xml (an order's own attributes and its customer, users and movements as the service
 * embeds them), stops.xml (stops of orders, by orderId; an order's shipperStopId and
 * consigneeStopId name two of them), otherCharges.xml (by orderId), stopNotes.xml and
 * referenceNumbers.xml (by stopId; those of EDI stops carry edi="true").
 * An order's detail is put together from these records; where the customers, users, movements or
 * locations data holds the linked record, its attributes are the ones sent.
 */
public class OrderRoutes {

	static void register(StubServer s) {
		// Order list: the wildcard matches the order id, its customer, BOL, consignee reference or
		// the shipper's or consignee's location name.
		s.route("GET", "/ws/orders", r -> {
			String w = r.param("wildcard");
			List<Element> hits = new ArrayList<>();
			for (Element order : s.records("orders")) {
				Element shipper = stop(s, order.getAttribute("shipperStopId"));
				Element consignee = stop(s, order.getAttribute("consigneeStopId"));
				if (StubServer.matches(order.getAttribute("id"), w) || StubServer.matches(order.getAttribute("customerId"), w)
						|| StubServer.matches(order.getAttribute("bol"), w) || StubServer.matches(order.getAttribute("consigneeRefno"), w)
						|| (shipper != null && StubServer.matches(shipper.getAttribute("locationName"), w))
						|| (consignee != null && StubServer.matches(consignee.getAttribute("locationName"), w))) {
					hits.add(order);
				}
			}
			return Reply.xml(collection(s, hits));
		});

		// Advanced search: every criterion of the posted <orderSearch> and of its shipper,
		// consignee and customer parts must match. No hit answers 204, as the screen expects.
		s.route("POST", "/ws/orders/search", r -> {
			Element search = StubServer.parse(r.body);
			List<Element> hits = new ArrayList<>();
			for (Element order : s.records("orders")) {
				Element detail = detail(s, order);
				if (matchesAll(search, detail) && matchesPart(search, "shipperSearch", StubServer.child(detail, "shipper"))
						&& matchesPart(search, "consigneeSearch", StubServer.child(detail, "consignee"))
						&& matchesPart(search, "customerSearch", StubServer.child(detail, "customer"))) {
					hits.add(order);
				}
			}
			if (hits.isEmpty()) {
				return Reply.empty();
			}
			return Reply.xml(collection(s, hits));
		});

		s.route("GET", "/ws/orders/([^/]+)", r -> {
			Element order = s.find("orders", "id", r.group(1));
			if (order == null) {
				return Reply.text(406, "Order " + r.group(1) + " not found.");
			}
			return Reply.xml(StubServer.xml(detail(s, order)));
		});

		// The delivery receipt PDF, made from the order, its stops and the consignee's reference
		// numbers.
		s.route("GET", "/ws/orders/([^/]+)/deliveryReceipt", r -> {
			Element order = s.find("orders", "id", r.group(1));
			if (order == null) {
				return Reply.text(406, "Order " + r.group(1) + " not found.");
			}
			return new Reply(200, "application/pdf", deliveryReceipt(s, detail(s, order)));
		});

		// Notes and reference numbers of a stop (STOP 35) and of an EDI order's stop (EDI_STOP 42).
		s.route("GET", "/ws/stops/([^/]+)/stopNotes", r -> Reply.xml(s.listXml("stopNotes",
				e -> e.getAttribute("stopId").equals(r.group(1)) && !e.hasAttribute("edi"))));
		s.route("GET", "/ws/stops/([^/]+)/referenceNumbers", r -> Reply.xml(s.listXml("referenceNumbers",
				e -> e.getAttribute("stopId").equals(r.group(1)) && !e.hasAttribute("edi"))));
		s.route("GET", "/ws/ediStops/([^/]+)/stopNotes", r -> Reply.xml(s.listXml("stopNotes",
				e -> e.getAttribute("stopId").equals(r.group(1)) && e.hasAttribute("edi"))));
		s.route("GET", "/ws/ediStops/([^/]+)/referenceNumbers", r -> Reply.xml(s.listXml("referenceNumbers",
				e -> e.getAttribute("stopId").equals(r.group(1)) && e.hasAttribute("edi"))));
	}

	/** The orders in a collection, each in its full form (the list parser reads what it needs). */
	private static String collection(StubServer s, List<Element> orders) {
		Element root = (Element) s.root("orders").cloneNode(false);
		for (Element order : orders) {
			root.appendChild(detail(s, order));
		}
		return StubServer.xml(root);
	}

	/**
	 * An order as the service sends it: its attributes, the shipper and consignee, its stops,
	 * customer, users, movements and other charges, with the charge totals summed from the charges.
	 */
	static Element detail(StubServer s, Element record) {
		Element order = (Element) record.cloneNode(true);
		String id = order.getAttribute("id");
		for (Element child : StubServer.children(order)) {
			String kind = child.getTagName().equals("customer") ? "customers"
					: child.getTagName().equals("movement") ? "movements"
					: child.getTagName().endsWith("User") ? "users" : null;
			Element linked = kind == null ? null : s.linked(kind, child.getAttribute("id"));
			if (linked != null) {
				StubServer.copyAttributes(linked, child);
			}
		}
		Element shipper = stop(s, order.getAttribute("shipperStopId"));
		Element consignee = stop(s, order.getAttribute("consigneeStopId"));
		if (shipper != null) {
			order.appendChild(StubServer.copy(order, "shipper", shipper));
		}
		if (consignee != null) {
			order.appendChild(StubServer.copy(order, "consignee", consignee));
		}
		for (Element stop : s.records("stops")) {
			if (stop.getAttribute("orderId").equals(id)) {
				order.appendChild(order.getOwnerDocument().importNode(located(s, stop), true));
			}
		}
		BigDecimal other = BigDecimal.ZERO;
		for (Element charge : s.records("otherCharges")) {
			if (charge.getAttribute("orderId").equals(id)) {
				order.appendChild(order.getOwnerDocument().importNode(charge, true));
				other = other.add(new BigDecimal(charge.getAttribute("amount")));
			}
		}
		String freight = order.getAttribute("freightCharge").isEmpty() ? "0" : order.getAttribute("freightCharge");
		order.setAttribute("otherChargeTotal", other.toPlainString());
		order.setAttribute("otherChargeTotal_n", other.toPlainString());
		order.setAttribute("totalCharge", new BigDecimal(freight).add(other).toPlainString());
		order.setAttribute("totalCharge_n", new BigDecimal(freight).add(other).toPlainString());
		return order;
	}

	/** A stop with its location's name, address and position, or null. */
	private static Element stop(StubServer s, String id) {
		Element stop = id.isEmpty() ? null : s.find("stops", "id", id);
		return stop == null ? null : located(s, stop);
	}

	private static Element located(StubServer s, Element record) {
		Element stop = (Element) record.cloneNode(true);
		Element location = s.linked("locations", stop.getAttribute("locationId"));
		if (location != null) {
			stop.setAttribute("locationName", location.getAttribute("name"));
			stop.setAttribute("address", location.getAttribute("addr1"));
			for (String name : new String[] { "city", "state", "zip", "latitude", "longitude" }) {
				stop.setAttribute(name, location.getAttribute(name));
			}
		}
		return stop;
	}

	static boolean matchesPart(Element search, String part, Element target) {
		Element criteria = StubServer.child(search, part);
		return criteria == null || (target != null && matchesAll(criteria, target));
	}

	/**
	 * Whether the record matches each attribute of the criteria: Y/N (or Yes/No) against a true or
	 * false flag, MM/dd/yyyy against the day of a stored date, a shipper's actualDelDate against its
	 * actual arrival, and any other value as typed (wildcards allowed).
	 */
	private static boolean matchesAll(Element criteria, Element record) {
		NamedNodeMap attributes = criteria.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			String name = attributes.item(i).getNodeName();
			String wanted = attributes.item(i).getNodeValue();
			String stored = record.getAttribute(name.equals("actualDelDate") ? "actualArrival" : name);
			if (stored.equals("true") || stored.equals("false")) {
				boolean yes = wanted.equals("Y") || wanted.equalsIgnoreCase("Yes") || wanted.equals("true");
				if (yes != stored.equals("true")) {
					return false;
				}
			} else if (wanted.matches("\\d\\d/\\d\\d/\\d\\d\\d\\d")) {
				String day = wanted.substring(6) + wanted.substring(0, 2) + wanted.substring(3, 5);
				if (!stored.startsWith(day)) {
					return false;
				}
			} else if (!StubServer.matches(stored, wanted)) {
				return false;
			}
		}
		return true;
	}

	private static byte[] deliveryReceipt(StubServer s, Element order) throws Exception {
		Element customer = StubServer.child(order, "customer");
		Element shipper = StubServer.child(order, "shipper");
		Element consignee = StubServer.child(order, "consignee");
		List<String> lines = new ArrayList<>();
		lines.add("Delivery Receipt");
		lines.add("Order " + order.getAttribute("id") + "    BOL " + order.getAttribute("bol"));
		if (customer != null) {
			lines.add("Customer: " + customer.getAttribute("id") + " " + customer.getAttribute("name"));
		}
		if (shipper != null) {
			lines.add("Shipper: " + place(shipper));
			lines.add("Shipped: " + when(shipper.getAttribute("actualArrival")));
		}
		if (consignee != null) {
			lines.add("Consignee: " + place(consignee));
			lines.add("Delivered: " + when(consignee.getAttribute("actualArrival")));
		}
		lines.add("Commodity: " + order.getAttribute("commodityId") + " " + order.getAttribute("commodityDescr"));
		lines.add("Pieces: " + order.getAttribute("pieces") + "    Weight: " + order.getAttribute("weight") + " "
				+ order.getAttribute("weightUM"));
		if (consignee != null) {
			for (Element refno : s.records("referenceNumbers")) {
				if (refno.getAttribute("stopId").equals(consignee.getAttribute("id")) && !refno.hasAttribute("edi")) {
					lines.add("Reference " + refno.getAttribute("referenceQual") + ": " + refno.getAttribute("referenceNumber"));
				}
			}
		}
		lines.add("");
		lines.add("Received by: ______________________");

		return StubServer.pdf(lines, Standard14Fonts.FontName.HELVETICA, false);
	}

	/** A stored date (yyyyMMddHHmmss) as MM/dd/yyyy HH:mm; blank when there is none. */
	private static String when(String date) {
		if (date.length() < 12) {
			return "";
		}
		return date.substring(4, 6) + "/" + date.substring(6, 8) + "/" + date.substring(0, 4) + " " + date.substring(8, 10)
				+ ":" + date.substring(10, 12);
	}

	private static String place(Element stop) {
		return stop.getAttribute("locationId") + " " + stop.getAttribute("locationName") + ", "
				+ stop.getAttribute("city") + ", " + stop.getAttribute("state") + " " + stop.getAttribute("zip");
	}
}
