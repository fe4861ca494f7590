package com.tms.stub;

import com.tms.stub.StubServer.Reply;
import com.tms.stub.StubServer.Request;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Part of the stand-in back end (see StubServer): the paths of drivers, tractors and trailers.
 * Lists, advanced searches, details and updates of each kind, their preassignments and the equipment
 * revenue report (a PDF made with PDFBox from the stored revenue lines).
 * Data: drivers.xml, tractors.xml, trailers.xml, preassignments.xml, equipmentRevenue.xml; the users of
 * users.xml stand in a driver's fleetManager and a tractor's dispatcherUser.
 */
public class EquipmentRoutes {

	/** A posted attribute name and the stored one it stands for, where they differ. */
	static final Map<String, String> ALIASES = Map.of(
			"doublesCertified", "isDoublesCertified",
			"hazmatCertified", "isHazmatCertified");

	static final Map<String, String> SERVICE_STATUS = Map.of("A", "Active", "I", "Inactive");
	static final Map<String, String> WHO_TO_PAY = Map.of("D", "Driver", "O", "Owner", "B", "Both");

	static void register(StubServer s) {
		kind(s, "drivers", "driver", "D", "name",
				(d, q) -> StubServer.matches(d.getAttribute("id"), q)
						|| StubServer.matches(d.getAttribute("firstName") + " " + d.getAttribute("lastName"), q));
		kind(s, "tractors", "tractor", "T", "wildcard", (t, q) -> StubServer.matches(t.getAttribute("id"), q));
		kind(s, "trailers", "trailer", "E", "wildcard", (t, q) -> StubServer.matches(t.getAttribute("id"), q));
	}

	interface Finder {
		boolean test(Element record, String typed);
	}

	/**
	 * The paths of one kind: /ws/{kind}, /search, /{id} (with its comments of rowType), /update, /{id}/preassignments,
	 * /{id}/revenueReport.
	 */
	private static void kind(StubServer s, String kind, String element, String rowType, String listParam, Finder finder) {
		String singular = title(element);

		s.route("GET", "/ws/" + kind, r -> Reply.xml(s.listXml(kind, e -> finder.test(e, r.param(listParam)))));

		s.route("POST", "/ws/" + kind + "/search", r -> {
			Element criteria = StubServer.parse(r.body);
			return Reply.xml(s.listXml(kind, e -> fits(e, criteria)));
		});

		s.route("POST", "/ws/" + kind + "/update", r -> {
			Element post = StubServer.parse(r.body);
			Element record = s.find(kind, "id", post.getAttribute("id"));
			if (record == null) {
				return Reply.text(406, singular + " " + post.getAttribute("id") + " does not exist.");
			}
			String refused = check(s, post);
			if (refused != null) {
				return Reply.text(406, refused);
			}
			update(s, record, post);
			return Reply.xml(StubServer.xml(record));
		});

		s.route("GET", "/ws/" + kind + "/([^/]+)", r -> {
			Element record = s.find(kind, "id", r.group(1));
			if (record == null) {
				return Reply.text(406, singular + " " + r.group(1) + " does not exist.");
			}
			return Reply.xml(StubServer.xml(GeneralRoutes.appendComments(s, (Element) record.cloneNode(true), rowType, r.group(1))));
		});

		s.route("GET", "/ws/" + kind + "/([^/]+)/preassignments", r -> {
			String id = r.group(1);
			return Reply.xml(s.listXml("preassignments", p -> p.getAttribute(element + "Id").equals(id)));
		});

		s.route("GET", "/ws/" + kind + "/([^/]+)/revenueReport", r -> revenueReport(s, kind, element, r));
	}

	// ---- advanced search ----

	/** Whether a record fits every criterion posted in a {kind}Search element. */
	static boolean fits(Element record, Element criteria) {
		NamedNodeMap attrs = criteria.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr a = (Attr) attrs.item(i);
			String wanted = a.getValue();
			if (wanted.isEmpty()) {
				continue;
			}
			String name = ALIASES.getOrDefault(a.getName(), a.getName());
			String value = record.getAttribute(name);
			if ((wanted.equals("Y") || wanted.equals("N")) && (value.equals("true") || value.equals("false") || value.isEmpty())) {
				if (wanted.equals("Y") != value.equals("true")) {
					return false;
				}
			} else if (wanted.matches("\\d{1,2}/\\d{1,2}/\\d{4}") && value.matches("\\d{14}")) {
				if (!day(wanted).equals(value.substring(0, 8))) {
					return false;
				}
			} else if (!StubServer.matches(value, wanted)) {
				return false;
			}
		}
		return true;
	}

	/** MM/dd/yyyy as yyyyMMdd. */
	static String day(String date) {
		String[] p = date.split("/");
		return String.format("%s%02d%02d", p[2], Integer.parseInt(p[0]), Integer.parseInt(p[1]));
	}

	// ---- updates ----

	/** Why a post refers to a record that does not exist, or null when it may be saved. */
	static String check(StubServer s, Element post) {
		for (String driver : new String[] {"driver1Id", "driver2Id"}) {
			String id = post.getAttribute(driver);
			if (!id.isEmpty() && !id.equals("NULL") && s.find("drivers", "id", id) == null) {
				return "Driver " + id + " does not exist.";
			}
		}
		for (String user : new String[] {"fleetManagerId", "dispatcherUserId"}) {
			String id = post.getAttribute(user);
			if (!id.isEmpty() && !id.equals("NULL") && s.find("users", "id", id) == null) {
				return "User " + id + " does not exist.";
			}
		}
		return null;
	}

	/** Stores each posted attribute in the record; NULL clears it. */
	static void update(StubServer s, Element record, Element post) {
		NamedNodeMap attrs = post.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr a = (Attr) attrs.item(i);
			String name = ALIASES.getOrDefault(a.getName(), a.getName());
			String value = a.getValue();
			if (name.equals("id")) {
				continue;
			}
			if (value.equals("NULL")) {
				record.removeAttribute(name);
			} else {
				record.setAttribute(name, value);
			}
			switch (name) {
			case "serviceStatus":
				record.setAttribute("serviceStatusDescr", SERVICE_STATUS.getOrDefault(value, value));
				break;
			case "payOwner":
				record.setAttribute("payOwnerDescr", WHO_TO_PAY.getOrDefault(value, value));
				break;
			case "insuranceAmount":
				record.setAttribute("insuranceAmount_n", value);
				break;
			case "typeOf":
				describe(s, record, "typeOfDescr", "TRACTOR_EQUIPTYPE", value);
				break;
			case "trailerType":
				describe(s, record, "trailerTypeDescr", "TRAILER_EQUIPTYPE", value);
				break;
			case "fleetManagerId":
				user(s, record, "fleetManager", value);
				break;
			case "dispatcherUserId":
				user(s, record, "dispatcherUser", value);
				break;
			default:
				break;
			}
		}
	}

	/** Sets the description of a new equipment type code from its lookup list (thumbs.xml), or clears it. */
	static void describe(StubServer s, Element record, String attribute, String thumbKind, String code) {
		record.removeAttribute(attribute);
		// with no lookup lists loaded the code stays without a description
		for (Element thumb : s.recordsOrNone("thumbs")) {
			if (thumb.getAttribute("kind").equals(thumbKind)) {
				for (Node n = thumb.getFirstChild(); n != null; n = n.getNextSibling()) {
					if (n instanceof Element && ((Element) n).getAttribute("id").equals(code)) {
						record.setAttribute(attribute, ((Element) n).getAttribute("descr"));
					}
				}
			}
		}
	}

	/** Replaces the record's child user element (fleetManager, dispatcherUser) by the user with that id. */
	static void user(StubServer s, Element record, String child, String id) {
		for (Node n = record.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals(child)) {
				record.removeChild(n);
				break;
			}
		}
		Element user = s.find("users", "id", id);
		if (user != null) {
			record.insertBefore(StubServer.copy(record, child, user), record.getFirstChild());
		}
	}

	// ---- the equipment revenue report ----

	/**
	 * The revenue lines of one driver, tractor or trailer whose ship, bill or delivery date (dateType S,
	 * B, D) lies in startDate..endDate (MM/dd/yyyy): revenue is the freight plus, when asked, the fuel
	 * surcharge and other charges; a driver's cost is its pay, a tractor's the pay of the payeeOption (C
	 * driver, O owner, B both). reportType S prints the totals alone.
	 */
	static Reply revenueReport(StubServer s, String kind, String element, Request r) throws Exception {
		String id = r.group(1);
		Element equipment = s.find(kind, "id", id);
		if (equipment == null) {
			return Reply.text(406, title(element) + " " + id + " does not exist.");
		}
		String dateAttr;
		switch (String.valueOf(r.param("dateType"))) {
		case "S": dateAttr = "shipDate"; break;
		case "B": dateAttr = "billDate"; break;
		case "D": dateAttr = "deliveryDate"; break;
		default: return Reply.text(406, "Unknown date type " + r.param("dateType"));
		}
		String from, to;
		try {
			from = day(r.param("startDate"));
			to = day(r.param("endDate"));
		} catch (Exception e) {
			return Reply.text(406, "Start and end dates must be MM/dd/yyyy.");
		}
		boolean fuel = "yes".equals(r.param("includeFuelInRev"));
		boolean other = "yes".equals(r.param("includeOtherInRev"));
		boolean summary = "S".equals(r.param("reportType"));
		String payee = element.equals("driver") ? "C" : element.equals("tractor") ? String.valueOf(r.param("payeeOption")) : "";

		Predicate<Element> inRange = e -> {
			String d = e.getAttribute(dateAttr);
			return e.getAttribute(element + "Id").equals(id) && d.length() >= 8
					&& d.substring(0, 8).compareTo(from) >= 0 && d.substring(0, 8).compareTo(to) <= 0;
		};

		List<String> lines = new ArrayList<>();
		String title = title(element) + " Revenue Report";
		lines.add(title + ": " + id + " " + name(element, equipment));
		lines.add(label(dateAttr) + " " + r.param("startDate") + " to " + r.param("endDate")
				+ (summary ? ", summary" : ", detail") + (fuel ? ", fuel included" : "") + (other ? ", other charges included" : ""));
		lines.add("");
		boolean pay = !payee.isEmpty();
		if (!summary) {
			lines.add(String.format("%-10s %-10s %-13s %-32s %12s%s", "Order", "Movement", label(dateAttr), "Route",
					"Revenue", pay ? String.format(" %12s %12s", "Pay", "Net") : ""));
		}
		BigDecimal totalRevenue = BigDecimal.ZERO, totalPay = BigDecimal.ZERO;
		int count = 0;
		SimpleDateFormat in = new SimpleDateFormat("yyyyMMdd"), out = new SimpleDateFormat("MM/dd/yyyy");
		List<Element> found = new ArrayList<>();
		for (Element e : s.records("equipmentRevenue")) {
			if (inRange.test(e)) {
				found.add(e);
			}
		}
		found.sort((a, b) -> a.getAttribute(dateAttr).compareTo(b.getAttribute(dateAttr)));
		for (Element e : found) {
			BigDecimal revenue = StubServer.amount(e, "freight");
			if (fuel) revenue = revenue.add(StubServer.amount(e, "fuel"));
			if (other) revenue = revenue.add(StubServer.amount(e, "other"));
			BigDecimal cost = BigDecimal.ZERO;
			if (payee.equals("C") || payee.equals("B")) cost = cost.add(StubServer.amount(e, "driverPay"));
			if (payee.equals("O") || payee.equals("B")) cost = cost.add(StubServer.amount(e, "ownerPay"));
			totalRevenue = totalRevenue.add(revenue);
			totalPay = totalPay.add(cost);
			count++;
			if (!summary) {
				Date d = in.parse(e.getAttribute(dateAttr).substring(0, 8));
				lines.add(String.format("%-10s %-10s %-13s %-32s %12s%s", e.getAttribute("orderId"), e.getAttribute("moveId"),
						out.format(d), e.getAttribute("origin") + " - " + e.getAttribute("destination"), revenue,
						pay ? String.format(" %12s %12s", cost, revenue.subtract(cost)) : ""));
			}
		}
		lines.add("");
		lines.add("Movements: " + count);
		lines.add("Total revenue: " + totalRevenue);
		if (pay) {
			lines.add("Total pay: " + totalPay);
			lines.add("Net: " + totalRevenue.subtract(totalPay));
		}
		return new Reply(200, "application/pdf", StubServer.pdf(lines, Standard14Fonts.FontName.COURIER, true));
	}

	static String title(String element) {
		return Character.toUpperCase(element.charAt(0)) + element.substring(1);
	}

	static String label(String dateAttr) {
		return dateAttr.equals("shipDate") ? "Ship date" : dateAttr.equals("billDate") ? "Bill date" : "Delivery date";
	}

	static String name(String element, Element equipment) {
		if (element.equals("driver")) {
			return equipment.getAttribute("firstName") + " " + equipment.getAttribute("lastName");
		}
		return (equipment.getAttribute("make") + " " + equipment.getAttribute("modelYear")).trim();
	}
}
