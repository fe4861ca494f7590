package com.tms.stub;

import com.tms.stub.StubServer.Reply;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * Part of the stand-in back end (see StubServer): the paths of carriers, wires and fuel cards.
 * Carrier lists, detail (with the carrier's comments from the comments kind), advanced search and update;
 * the brokerage revenue report, a PDF made from the carrierRevenue records; a movement's wires, the wire
 * service codes, the driver's fuel cards, sending a wire and sending it to the driver's unit.
 * Data: carriers.xml, comments-carrier.xml, carrierRevenue.xml, wires.xml, wireCodes.xml, fuelCards.xml.
 */
public class CarrierRoutes {

	/** Code attributes whose description attribute (code + "Descr") follows an update. */
	private static final Map<String, Map<String, String>> DESCRIPTIONS = new LinkedHashMap<>();

	static {
		Map<String, String> status = Map.of("A", "Active", "I", "Inactive");
		Map<String, String> auth = Map.of("A", "Active", "I", "Inactive", "N", "None");
		DESCRIPTIONS.put("status", status);
		DESCRIPTIONS.put("safetyRating", Map.of("S", "Satisfactory", "C", "Conditional", "U", "Unsatisfactory", "N", "Not rated"));
		DESCRIPTIONS.put("brokerAuthStatus", auth);
		DESCRIPTIONS.put("commonAuthStatus", auth);
		DESCRIPTIONS.put("contractAuthStatus", auth);
	}

	static void register(StubServer s) {
		// ---- carriers ----

		// List by name (or id): what the user typed, '*' and '%' as wildcards.
		s.route("GET", "/ws/carriers", r -> Reply.xml(s.listXml("carriers",
				e -> StubServer.matches(e.getAttribute("name"), r.param("name"))
						|| StubServer.matches(e.getAttribute("id"), r.param("name")))));

		s.route("POST", "/ws/carriers/search", r -> {
			Element criteria = StubServer.parse(r.body);
			return Reply.xml(s.listXml("carriers", e -> matchesSearch(e, criteria)));
		});

		s.route("POST", "/ws/carriers/update", r -> {
			Element post = StubServer.parse(r.body);
			String id = post.getAttribute("id");
			Element carrier = s.find("carriers", "id", id);
			if (carrier == null) {
				return Reply.text(406, "Carrier " + id + " not found.");
			}
			if ("NULL".equals(post.getAttribute("name"))) {
				return Reply.text(406, "Carrier name cannot be blank.");
			}
			NamedNodeMap attributes = post.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++) {
				Attr a = (Attr) attributes.item(i);
				String name = a.getName();
				String value = a.getValue();
				if (name.equals("id")) {
					continue;
				}
				boolean clear = "NULL".equals(value);
				CustomerRoutes.dropPositionOnNewAddress(carrier, name);
				if (name.equals("liabilityAmount") || name.equals("cargoInsAmount")) {
					// the amount in the carrier's own currency and in the functional one
					set(carrier, name, clear ? null : value);
					set(carrier, name + "_n", clear ? null : value);
				} else {
					set(carrier, name, clear ? null : value);
				}
				if (DESCRIPTIONS.containsKey(name)) {
					set(carrier, name + "Descr", clear ? null : DESCRIPTIONS.get(name).get(value));
				}
			}
			return Reply.xml(detailXml(s, carrier));
		});

		s.route("GET", "/ws/carriers/([^/]+)", r -> {
			Element carrier = s.find("carriers", "id", r.group(1));
			if (carrier == null) {
				return Reply.text(406, "Carrier " + r.group(1) + " not found.");
			}
			return Reply.xml(detailXml(s, carrier));
		});

		s.route("GET", "/ws/carriers/([^/]+)/revenueReport", r -> revenueReport(s, r));

		// ---- wires and fuel cards ----

		s.route("GET", "/ws/wires/move/([^/]+)", r -> Reply.xml(s.listXml("wires",
				e -> e.getAttribute("movementId").equals(r.group(1)))));

		s.route("GET", "/ws/wires/wireServiceCodes", r -> Reply.xml(s.listXml("wireCodes", e -> true)));

		// The driver's active cards of the wire code's provider (the card's fuel interface).
		s.route("GET", "/ws/fuelCards/([^/]+)/([^/]+)", r -> Reply.xml(s.listXml("fuelCards",
				e -> e.getAttribute("driverId").equals(r.group(1))
						&& e.getAttribute("fuelInterfaceId").equals(r.group(2))
						&& "A".equals(e.getAttribute("cardStatus")))));

		s.route("PUT", "/ws/wires", r -> sendWire(s, r.body));

		s.route("PUT", "/ws/wires/([^/]+)/zmit", r -> {
			Element wire = s.find("wires", "id", r.group(1));
			if (wire == null) {
				return Reply.text(406, "Wire " + r.group(1) + " not found.");
			}
			if (wire.getAttribute("driverId").isEmpty()) {
				return Reply.text(406, "Wire " + r.group(1) + " has no driver to send it to.");
			}
			wire.setAttribute("zmitDate", StubServer.now());
			return Reply.text(200, "Wire " + r.group(1) + " sent to the unit of driver " + wire.getAttribute("driverId") + ".");
		});
	}

	/** Sets an attribute, or removes it for null. */
	private static void set(Element e, String name, String value) {
		if (value == null) {
			e.removeAttribute(name);
		} else {
			e.setAttribute(name, value);
		}
	}

	/** The carrier as the detail root, with its comments (parentRowType P) from the comments kind. */
	private static String detailXml(StubServer s, Element carrier) {
		Element copy = (Element) carrier.cloneNode(true);
		return StubServer.xml(GeneralRoutes.appendComments(s, copy, "P", carrier.getAttribute("id")));
	}

	/**
	 * A carrierSearch element's attributes are criteria on the carrier's attributes of the same name: text
	 * as the user typed it (wildcards, substring), dates as MM/dd/yyyy, amounts as name_n (and the code
	 * as name_c).
	 */
	private static boolean matchesSearch(Element carrier, Element criteria) {
		NamedNodeMap attributes = criteria.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Attr a = (Attr) attributes.item(i);
			String name = a.getName();
			String value = a.getValue();
			if (name.endsWith("_n") || name.equals("liabilityAmount") || name.equals("cargoInsAmount")) {
				String amount = carrier.getAttribute(name);
				if (amount.isEmpty() && name.endsWith("_n")) {
					amount = carrier.getAttribute(name.substring(0, name.length() - 2));
				}
				try {
					if (amount.isEmpty() || new BigDecimal(amount).compareTo(new BigDecimal(value)) != 0) {
						return false;
					}
				} catch (NumberFormatException e) {
					return false;
				}
			} else if (name.endsWith("Date")) {
				String day = carrier.getAttribute(name);
				try {
					String wanted = new SimpleDateFormat("yyyyMMdd").format(new SimpleDateFormat("MM/dd/yyyy").parse(value));
					if (!day.startsWith(wanted)) {
						return false;
					}
				} catch (ParseException e) {
					return false;
				}
			} else if (!StubServer.matches(carrier.getAttribute(name), value)) {
				return false;
			}
		}
		return true;
	}

	/** PUT /wires: checks the wire as the service does and adds it to the movement's wires. */
	private static Reply sendWire(StubServer s, String body) throws Exception {
		Element post = StubServer.parse(body);
		String movementId = post.getAttribute("movementId");
		String driverId = post.getAttribute("driverId");
		if (movementId.isEmpty()) {
			return Reply.text(406, "A movement is required.");
		}
		Element move = s.linked("movements", movementId);
		if (move != null && !move.getAttribute("xfer2settleDate").isEmpty()) {
			return Reply.text(406, "Movement " + movementId + " is already transferred to settlements.");
		}
		Element code = s.find("wireCodes", "id", post.getAttribute("wireCodeId"));
		if (code == null) {
			return Reply.text(406, "Wire code " + post.getAttribute("wireCodeId") + " does not exist.");
		}
		if (!"true".equals(code.getAttribute("isActive"))) {
			return Reply.text(406, "Wire code " + code.getAttribute("id") + " is not active.");
		}
		if (post.getAttribute("payeeId").isEmpty()) {
			return Reply.text(406, "A payee is required.");
		}
		BigDecimal amount;
		try {
			amount = new BigDecimal(post.getAttribute("checkAmount").trim()).setScale(2, RoundingMode.HALF_UP);
		} catch (NumberFormatException e) {
			amount = BigDecimal.ZERO;
		}
		if (amount.signum() <= 0) {
			return Reply.text(406, "Check amount must be greater than zero.");
		}
		boolean generate = "true".equals(post.getAttribute("isAutogenCheckCode"));
		if (!generate && post.getAttribute("checkCode").isEmpty()) {
			return Reply.text(406, "Enter a check code or have one generated.");
		}
		if ("A".equals(code.getAttribute("cashType"))) {
			Element card = s.find("fuelCards", "id", post.getAttribute("fuelCardId"));
			if (card == null || !card.getAttribute("driverId").equals(driverId) || !"A".equals(card.getAttribute("cardStatus"))
					|| !card.getAttribute("fuelInterfaceId").equals(code.getAttribute("providerCode"))) {
				return Reply.text(406, "Fuel card " + post.getAttribute("fuelCardId") + " is not available to driver " + driverId + ".");
			}
			if (post.getAttribute("atmCashPassword").isEmpty()) {
				return Reply.text(406, "An ATM cash password is required.");
			}
		}

		int next = 1;
		for (Element w : s.records("wires")) {
			String id = w.getAttribute("id");
			if (id.matches("W-\\d+")) {
				next = Math.max(next, Integer.parseInt(id.substring(2)) + 1);
			}
		}
		String id = "W-" + next;
		Element wire = s.root("wires").getOwnerDocument().createElement("wire");
		wire.setAttribute("id", id);
		wire.setAttribute("companyId", s.root("metadata").getAttribute("companyId"));
		set(wire, "driverId", driverId.isEmpty() ? null : driverId);
		wire.setAttribute("payeeId", post.getAttribute("payeeId"));
		wire.setAttribute("movementId", movementId);
		if (move != null) {
			set(wire, "orderId", orderOf(move));
			set(wire, "manifestId", move.getAttribute("manifestId").isEmpty() ? null : move.getAttribute("manifestId"));
		}
		wire.setAttribute("wireCodeId", code.getAttribute("id"));
		wire.setAttribute("wireCodeDescr", post.hasAttribute("wireCodeDescr") ? post.getAttribute("wireCodeDescr") : code.getAttribute("descr"));
		String checkCode = generate ? String.format("%08d", Math.floorMod((id + amount + movementId).hashCode(), 100000000))
				: post.getAttribute("checkCode");
		wire.setAttribute("checkCode", checkCode);
		wire.setAttribute("checkNumber", post.getAttribute("checkNumber").isEmpty() ? String.valueOf(7000000 + next) : post.getAttribute("checkNumber"));
		wire.setAttribute("checkAmount", amount.toPlainString());
		wire.setAttribute("checkAmount_n", amount.toPlainString());
		wire.setAttribute("checkAmount_c", s.root("currencyControl").getAttribute("functionalCurrency"));
		wire.setAttribute("enteredByUserId", s.currentUser());
		wire.setAttribute("transactionDate", StubServer.now());
		set(wire, "fuelCardId", post.getAttribute("fuelCardId").isEmpty() ? null : post.getAttribute("fuelCardId"));
		wire.setAttribute("isCreateDeduction", post.getAttribute("isCreateDeduction"));
		wire.setAttribute("isZmitWire", post.getAttribute("isZmitWire"));
		if ("true".equals(post.getAttribute("isZmitWire"))) {
			wire.setAttribute("zmitDate", wire.getAttribute("transactionDate"));
		}
		s.root("wires").appendChild(wire);
		return new Reply(201, "text/plain;charset=UTF-8", ("Wire " + id + " for " + amount.toPlainString() + " sent. Check code "
				+ checkCode + ".").getBytes("UTF-8"));
	}

	/** The order of a stored movement: its orderId attribute, or its order child's id. */
	private static String orderOf(Element move) {
		if (!move.getAttribute("orderId").isEmpty()) {
			return move.getAttribute("orderId");
		}
		if (move.getElementsByTagName("order").getLength() > 0) {
			String id = ((Element) move.getElementsByTagName("order").item(0)).getAttribute("id");
			return id.isEmpty() ? null : id;
		}
		return null;
	}

	// ---- the brokerage revenue report ----

	private static final Map<String, String> GROUPS = Map.of("a", "Agent", "c", "Customer", "d", "Dispatcher",
			"r", "Revenue code", "p", "Pickup date");
	private static final Map<String, String> DATE_TYPES = Map.of("S", "shipDate", "B", "billDate", "D", "deliveryDate");
	private static final Map<String, String> STATUSES = Map.of("A", "Available", "P", "In progress", "D", "Delivered");

	/**
	 * GET /carriers/{id}/revenueReport?dateType=&startDate=&endDate=&groupBy=&sortBy=&reportType=
	 * &statusDelivered=&statusAvailable=&statusInProgress=: the carrier's brokerage loads whose date of the
	 * chosen type lies in the range and whose status is included, grouped, sorted, in detail or summary.
	 */
	private static Reply revenueReport(StubServer s, StubServer.Request r) throws Exception {
		Element carrier = s.find("carriers", "id", r.group(1));
		if (carrier == null) {
			return Reply.text(406, "Carrier " + r.group(1) + " not found.");
		}
		String dateType = DATE_TYPES.getOrDefault(r.param("dateType"), "shipDate");
		SimpleDateFormat in = new SimpleDateFormat("M/d/yyyy");
		in.setLenient(false);
		String from, to;
		try {
			from = new SimpleDateFormat("yyyyMMdd").format(in.parse(r.param("startDate")));
			to = new SimpleDateFormat("yyyyMMdd").format(in.parse(r.param("endDate")));
		} catch (Exception e) {
			return Reply.text(406, "Start and end dates must be given as M/D/YYYY.");
		}
		List<String> statuses = new ArrayList<>();
		if ("yes".equals(r.param("statusAvailable"))) {
			statuses.add("A");
		}
		if ("yes".equals(r.param("statusInProgress"))) {
			statuses.add("P");
		}
		if ("yes".equals(r.param("statusDelivered"))) {
			statuses.add("D");
		}
		String groupBy = GROUPS.containsKey(r.param("groupBy")) ? r.param("groupBy") : "c";
		boolean byOrder = "O".equals(r.param("sortBy"));
		boolean summary = "S".equals(r.param("reportType"));

		List<Element> loads = new ArrayList<>();
		for (Element load : s.records("carrierRevenue")) {
			String date = load.getAttribute(dateType);
			if (load.getAttribute("carrierId").equals(carrier.getAttribute("id")) && statuses.contains(load.getAttribute("status"))
					&& date.length() >= 8 && date.substring(0, 8).compareTo(from) >= 0 && date.substring(0, 8).compareTo(to) <= 0) {
				loads.add(load);
			}
		}
		loads.sort(Comparator.comparing((Element e) -> groupKey(e, groupBy))
				.thenComparing(e -> e.getAttribute(byOrder ? "orderId" : "shipDate")));

		List<String> lines = new ArrayList<>();
		lines.add("Brokerage Revenue Report");
		lines.add("Carrier: " + carrier.getAttribute("id") + " - " + carrier.getAttribute("name"));
		List<String> statusNames = new ArrayList<>();
		for (String st : statuses) {
			statusNames.add(STATUSES.get(st));
		}
		lines.add(EquipmentRoutes.label(dateType) + " " + r.param("startDate") + " to " + r.param("endDate") + "; status: "
				+ (statusNames.isEmpty() ? "none" : String.join(", ", statusNames)));
		lines.add("Grouped by " + GROUPS.get(groupBy) + ", sorted by " + (byOrder ? "order" : "ship date") + (summary ? "; summary" : "; detail"));
		lines.add("");
		BigDecimal[] total = { BigDecimal.ZERO, BigDecimal.ZERO };
		String group = null;
		BigDecimal[] sub = null;
		int count = 0, subCount = 0;
		for (Element load : loads) {
			String key = groupKey(load, groupBy);
			if (!key.equals(group)) {
				if (group != null) {
					lines.add(totalLine("Total " + group, subCount, sub));
					lines.add("");
				}
				group = key;
				sub = new BigDecimal[] { BigDecimal.ZERO, BigDecimal.ZERO };
				subCount = 0;
				if (!summary) {
					lines.add(GROUPS.get(groupBy) + ": " + key);
				}
			}
			BigDecimal revenue = new BigDecimal(load.getAttribute("revenue"));
			BigDecimal pay = new BigDecimal(load.getAttribute("pay"));
			if (!summary) {
				lines.add("  Order " + load.getAttribute("orderId") + "  Move " + load.getAttribute("movementId") + "  "
						+ day(load.getAttribute(dateType)) + "  " + STATUSES.get(load.getAttribute("status"))
						+ "  Revenue " + revenue.toPlainString() + "  Pay " + pay.toPlainString()
						+ "  Profit " + revenue.subtract(pay).toPlainString());
			}
			sub[0] = sub[0].add(revenue);
			sub[1] = sub[1].add(pay);
			total[0] = total[0].add(revenue);
			total[1] = total[1].add(pay);
			subCount++;
			count++;
		}
		if (group != null) {
			lines.add(totalLine("Total " + group, subCount, sub));
			lines.add("");
		}
		lines.add(totalLine("Report total", count, total));
		return new Reply(200, "application/pdf", StubServer.pdf(lines, Standard14Fonts.FontName.HELVETICA, false));
	}

	private static String groupKey(Element load, String groupBy) {
		switch (groupBy) {
			case "a":
				return load.getAttribute("agentId");
			case "d":
				return load.getAttribute("dispatcherId");
			case "r":
				return load.getAttribute("revenueCodeId");
			case "p":
				return day(load.getAttribute("shipDate"));
			default:
				return load.getAttribute("customerId") + " " + load.getAttribute("customerName");
		}
	}

	/** yyyyMMdd... as MM/dd/yyyy. */
	private static String day(String date) {
		return date.length() < 8 ? "" : date.substring(4, 6) + "/" + date.substring(6, 8) + "/" + date.substring(0, 4);
	}

	private static String totalLine(String title, int count, BigDecimal[] amounts) {
		return title + ": " + count + (count == 1 ? " load" : " loads") + "  Revenue " + amounts[0].toPlainString()
				+ "  Pay " + amounts[1].toPlainString() + "  Profit " + amounts[0].subtract(amounts[1]).toPlainString();
	}
}
