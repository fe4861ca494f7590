package com.tms.stub;

import com.tms.stub.StubServer.Reply;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Part of the stand-in back end (see StubServer): the paths of brokerage dispatch, carrier pay and extra pay.
 * Assigning, replacing and clearing a brokerage movement's carrier (each carrier taken off is kept with the reason in
 * unassignments.xml), its company trailer, clearing its current stop (a late one with its service failure) or all its
 * stops, cancelling it back to available, overriding the carrier pay; the EDI load tenders to the carriers (their
 * tender settings in logisticsTenderInfo.xml, the tenders sent in loadTenders.xml); a movement's driver extra pay or
 * carrier other pay (driverExtraPays.xml) and the pay codes it takes (deductCodes.xml).
 * Data: the movements (this area's in movements-brokerage.xml, their trailers in trailers-brokerage.xml); it reads the
 * carriers, trailers, users, dispatch control record, brokerage status codes, currency control and the DELAYCODE
 * lookup of thumbs.xml, and records late stops in serviceFailures.xml. Clearing the trailer is AssetDispatchRoutes'
 * dispatch/clearPreassignments.
 */
public class BrokerageDispatchRoutes {

	static final String ORIGINAL = "ORIGINAL", CHANGE = "CHANGE", CANCEL = "CANCEL";

	/** The pay methods the carrier pay screen sends, by code, as the movement names them. */
	static final Map<String, String> METHODS = Map.of("D", "Distance", "C", "CWT", "T", "Tons", "F", "Flat");

	static void register(StubServer s) {
		// A carrier for an available movement; the one it replaces is taken off with the reason.
		s.route("POST", "/ws/carrierDispatch/assign/([^/]+)", r -> {
			Element m = brokerage(s, r.group(1));
			if (m == null) {
				return notBrokerage(r.group(1));
			}
			if (!"A".equals(m.getAttribute("status"))) {
				return Reply.text(406, "Movement " + r.group(1) + " is under way; its carrier cannot change.");
			}
			String carrierId = String.valueOf(r.param("carrierId"));
			Element carrier = s.find("carriers", "id", carrierId);
			if (carrier == null) {
				return Reply.text(406, "Carrier " + carrierId + " does not exist.");
			}
			if (!"A".equals(carrier.getAttribute("status"))) {
				return Reply.text(406, "Carrier " + carrierId + " is not active.");
			}
			String old = m.getAttribute("overridePayeeId");
			if (!old.isEmpty() && !old.equals(carrierId)) {
				Reply refused = unassign(s, m, "replace", r.param("reason"));
				if (refused != null) {
					return refused;
				}
			}
			Element copy = StubServer.copy(m, "carrier", carrier);
			Node before = StubServer.child(m, "brokerageStatus");
			m.insertBefore(copy, before == null ? m.getFirstChild() : before);
			m.setAttribute("overridePayeeId", carrierId);
			brokerageStatus(s, m, "BKC");
			return Reply.text(200, "");
		});

		s.route("POST", "/ws/carrierDispatch/clearCarrier/([^/]+)", r -> {
			Element m = brokerage(s, r.group(1));
			if (m == null) {
				return notBrokerage(r.group(1));
			}
			if (m.getAttribute("overridePayeeId").isEmpty()) {
				return Reply.text(406, "Movement " + r.group(1) + " has no carrier.");
			}
			if (!"A".equals(m.getAttribute("status"))) {
				return Reply.text(406, "Movement " + r.group(1) + " is under way; cancel it to take its carrier off.");
			}
			Reply refused = unassign(s, m, "clear", r.param("reason"));
			if (refused != null) {
				return refused;
			}
			brokerageStatus(s, m, "BKA");
			return Reply.text(200, "");
		});

		// Clears one stop: its actual times, a service failure for a delay code, the movement's status.
		s.route("POST", "/ws/carrierDispatch/clearStop/([^/]+)", r -> {
			Element m = null, stop = null;
			for (Element e : s.records("movements")) {
				if (stop == null && Boolean.parseBoolean(e.getAttribute("isBrokerage"))) {
					m = e;
					stop = AssetDispatchRoutes.stop(e, r.group(1));
				}
			}
			if (stop == null) {
				return Reply.text(406, "Stop " + r.group(1) + " is not a stop of a brokerage movement.");
			}
			if ("D".equals(stop.getAttribute("status"))) {
				return Reply.text(406, "Stop " + r.group(1) + " is already cleared.");
			}
			if (m.getAttribute("overridePayeeId").isEmpty()) {
				return Reply.text(406, "A carrier is required to clear a stop.");
			}
			String departure = r.param("departureDate"), arrival = r.param("arrivalDate");
			if (departure == null || !departure.matches("\\d{14}")) {
				return Reply.text(406, "The actual departure is required.");
			}
			if (arrival != null && arrival.compareTo(departure) > 0) {
				return Reply.text(406, "The actual arrival must not be after the departure.");
			}
			clear(stop, arrival == null ? stop.getAttribute("actualArrival") : arrival, departure);
			if (r.param("delayCode") != null) {
				serviceFailure(s, m, stop, r.param("delayCode"), String.valueOf(r.param("delayComments")));
			}
			AssetDispatchRoutes.restatus(m);
			return Reply.text(200, "");
		});

		// Clears every stop still open with the current time.
		s.route("POST", "/ws/carrierDispatch/deliver/([^/]+)", r -> {
			Element m = brokerage(s, r.group(1));
			if (m == null) {
				return notBrokerage(r.group(1));
			}
			if ("D".equals(m.getAttribute("status"))) {
				return Reply.text(406, "Movement " + r.group(1) + " is already delivered.");
			}
			if (m.getAttribute("overridePayeeId").isEmpty()) {
				return Reply.text(406, "A carrier is required to clear a movement.");
			}
			String now = StubServer.timestamp(new Date());
			for (Element stop : AssetDispatchRoutes.stops(m)) {
				if (!"D".equals(stop.getAttribute("status"))) {
					clear(stop, stop.getAttribute("actualArrival").isEmpty() ? now : stop.getAttribute("actualArrival"), now);
				}
			}
			AssetDispatchRoutes.restatus(m);
			return Reply.text(200, "");
		});

		// Back to available without a carrier: stops uncleared, the trailer dropped unless kept.
		s.route("POST", "/ws/carrierDispatch/cancel/([^/]+)", r -> {
			Element m = brokerage(s, r.group(1));
			if (m == null) {
				return notBrokerage(r.group(1));
			}
			if (m.getAttribute("overridePayeeId").isEmpty()) {
				return Reply.text(406, "Movement " + r.group(1) + " has no carrier to cancel.");
			}
			Reply refused = unassign(s, m, "cancel", r.param("reason"));
			if (refused != null) {
				return refused;
			}
			if (!Boolean.parseBoolean(r.param("leaveTrailerAssigned"))) {
				Element trailer = StubServer.child(m, "trailer1");
				if (trailer != null) {
					m.removeChild(trailer);
				}
			}
			for (Element stop : AssetDispatchRoutes.stops(m)) {
				stop.setAttribute("status", "A");
				stop.setAttribute("statusDescr", "Available");
				stop.removeAttribute("actualArrival");
				stop.removeAttribute("actualDeparture");
			}
			AssetDispatchRoutes.restatus(m);
			brokerageStatus(s, m, "BKA");
			return Reply.text(200, "");
		});

		// The company trailer (equipment type L) of a movement not yet delivered.
		s.route("POST", "/ws/dispatch/changeEquipment/([^/]+)", r -> {
			Element m = s.find("movements", "id", r.group(1));
			if (m == null) {
				return Reply.text(406, "Movement " + r.group(1) + " not found.");
			}
			if ("D".equals(m.getAttribute("status"))) {
				return Reply.text(406, "Movement " + r.group(1) + " is delivered; its equipment cannot change.");
			}
			if (!"L".equals(r.param("equipmentType"))) {
				return Reply.text(406, "Equipment type " + r.param("equipmentType") + " cannot be changed here.");
			}
			String trailerId = String.valueOf(r.param("equipmentId"));
			Element trailer = s.find("trailers", "id", trailerId);
			if (trailer == null) {
				return Reply.text(406, "Trailer " + trailerId + " does not exist.");
			}
			for (Element e : s.records("movements")) {
				Element held = StubServer.child(e, "trailer1");
				if (e != m && held != null && held.getAttribute("id").equals(trailerId)
						&& !"D".equals(e.getAttribute("status")) && !"V".equals(e.getAttribute("status"))) {
					return Reply.text(406, "Trailer " + trailerId + " is on movement " + e.getAttribute("id") + ".");
				}
			}
			Element old = StubServer.child(m, "trailer1");
			Element copy = StubServer.copy(m, "trailer1", trailer);
			if (old != null) {
				m.replaceChild(copy, old);
			} else {
				m.insertBefore(copy, AssetDispatchRoutes.stops(m).isEmpty() ? null : AssetDispatchRoutes.stops(m).get(0));
			}
			return Reply.text(200, "");
		});

		// The carrier pay override: the max and target pay, and the method, units, rate and pay together.
		s.route("POST", "/ws/carrierDispatch/setPay/([^/]+)", r -> {
			Element m = brokerage(s, r.group(1));
			if (m == null) {
				return notBrokerage(r.group(1));
			}
			if (!m.getAttribute("xfer2settleDate").isEmpty()) {
				return Reply.text(406, "Movement " + r.group(1) + " has gone to settlements; its pay cannot change.");
			}
			String method = r.param("method");
			if (r.param("overrideMaxPay") == null && r.param("overrideTargetPay") == null && method == null) {
				return Reply.text(406, "No carrier pay change was sent.");
			}
			if (method != null && !METHODS.containsKey(method)) {
				return Reply.text(406, "Unknown pay method " + method + ".");
			}
			BigDecimal maxPay, targetPay, pay;
			try {
				maxPay = amount(r.param("overrideMaxPay"), m, "overrideMaxPay");
				targetPay = amount(r.param("overrideTargetPay"), m, "overrideTargetPay");
				pay = amount(method == null ? null : r.param("carrierPay"), m, "overridePayAmt");
				if (method != null) {
					new BigDecimal(r.param("units"));
					new BigDecimal(r.param("rate"));
				}
			} catch (RuntimeException e) {
				return Reply.text(406, "The pay, units and rate must be numbers.");
			}
			BigDecimal total = (pay == null ? BigDecimal.ZERO : pay).add(StubServer.amount(m, "otherPay"));
			Element control = s.root("dispatchControl");
			BigDecimal max = maxPay != null ? maxPay : StubServer.amount(m, "maxBuy");
			BigDecimal target = targetPay != null ? targetPay : StubServer.amount(m, "targetPay");
			if (Boolean.parseBoolean(control.getAttribute("isEnforceMaxPay")) && max.signum() > 0 && total.compareTo(max) > 0) {
				return Reply.text(406, "Total pay " + CustomerRoutes.money(total) + " is more than the max pay " + CustomerRoutes.money(max) + ".");
			}
			if (Boolean.parseBoolean(control.getAttribute("isEnforceTargetPay")) && target.signum() > 0 && total.compareTo(target) > 0) {
				return Reply.text(406, "Total pay " + CustomerRoutes.money(total) + " is more than the target pay " + CustomerRoutes.money(target) + ".");
			}
			if (r.param("overrideMaxPay") != null) {
				setMoney(m, "overrideMaxPay", maxPay);
			}
			if (r.param("overrideTargetPay") != null) {
				setMoney(m, "overrideTargetPay", targetPay);
			}
			if (method != null) {
				m.setAttribute("overrideTypeDescr", METHODS.get(method));
				m.setAttribute("overrideUnits", r.param("units"));
				m.setAttribute("overridePayRate", r.param("rate"));
				setMoney(m, "overridePayAmt", pay);
			}
			totals(m);
			return Reply.text(200, "");
		});

		s.route("GET", "/ws/carrierDispatch/logisticsTender/getNextTenderInfo/([^/]+)", r -> Reply.xml(StubServer.xml(nextTender(s, r.group(1), r.param("carrierId")))));

		// A tender to the movement's carrier: its first (ORIGINAL), or a CHANGE of the one open.
		s.route("POST", "/ws/carrierDispatch/logisticsTender/sendNonCancelTender/([^/]+)", r -> {
			Element m = brokerage(s, r.group(1));
			if (m == null) {
				return notBrokerage(r.group(1));
			}
			String carrierId = m.getAttribute("overridePayeeId");
			if (carrierId.isEmpty()) {
				return Reply.text(406, "Movement " + r.group(1) + " has no carrier to tender to.");
			}
			String purpose = openTender(s, r.group(1), carrierId) ? CHANGE : ORIGINAL;
			return sendTender(s, m, carrierId, purpose, r);
		});

		// Cancels the tender open to the given carrier, else to the one the movement no longer has.
		s.route("POST", "/ws/carrierDispatch/logisticsTender/sendCancelTender/([^/]+)", r -> {
			Element m = brokerage(s, r.group(1));
			if (m == null) {
				return notBrokerage(r.group(1));
			}
			String carrierId = r.param("carrierId");
			if (carrierId == null || carrierId.isEmpty()) {
				carrierId = formerCarrier(s, m);
			}
			if (carrierId == null || !openTender(s, r.group(1), carrierId)) {
				return Reply.text(406, "No load tender is open for movement " + r.group(1)
						+ (carrierId == null ? "" : " to carrier " + carrierId) + ".");
			}
			return sendTender(s, m, carrierId, CANCEL, r);
		});

		s.route("GET", "/ws/payroll/deductCodes", r -> Reply.xml(s.listXml("deductCodes", c -> "E".equals(c.getAttribute("codeType"))
				&& (!"Y".equals(r.param("dispatcherFlag")) || Boolean.parseBoolean(c.getAttribute("dispatcherFlag"))))));

		s.route("GET", "/ws/movements/([^/]+)/otherPay", r -> Reply.xml(s.listXml("driverExtraPays",
				p -> p.getAttribute("movementId").equals(r.group(1)))));
		s.route("GET", "/ws/movements/([^/]+)/otherPay/([^/]+)", r -> {
			Element pay = s.find("driverExtraPays", "id", r.group(2));
			if (pay == null || !pay.getAttribute("movementId").equals(r.group(1))) {
				return Reply.text(406, "Movement " + r.group(1) + " has no extra pay " + r.group(2) + ".");
			}
			return Reply.xml(StubServer.xml(pay));
		});
		s.route("POST", "/ws/movements/([^/]+)/otherPay", r -> createExtraPay(s, r.group(1), StubServer.parse(r.body)));
	}

	/** The brokerage movement with that id, or null. */
	static Element brokerage(StubServer s, String id) {
		Element m = s.find("movements", "id", id);
		return m != null && Boolean.parseBoolean(m.getAttribute("isBrokerage")) ? m : null;
	}

	static Reply notBrokerage(String id) {
		return Reply.text(406, "Movement " + id + " is not a brokerage movement.");
	}

	/** Takes the carrier off the movement, kept with the reason the dispatch control may require; a refusal, else null. */
	private static Reply unassign(StubServer s, Element m, String action, String reason) {
		String carrierId = m.getAttribute("overridePayeeId");
		if (Boolean.parseBoolean(s.root("dispatchControl").getAttribute("isRequireUnassignmentReason"))
				&& (reason == null || reason.trim().isEmpty())) {
			return Reply.text(406, "A reason is required to take carrier " + carrierId + " off movement " + m.getAttribute("id") + ".");
		}
		Element record = s.root("unassignments").getOwnerDocument().createElement("unassignment");
		record.setAttribute("movementId", m.getAttribute("id"));
		record.setAttribute("carrierId", carrierId);
		record.setAttribute("action", action);
		record.setAttribute("reason", reason == null ? "" : reason);
		record.setAttribute("userId", s.currentUser());
		record.setAttribute("date", StubServer.timestamp(new Date()));
		s.root("unassignments").appendChild(record);
		Element carrier = StubServer.child(m, "carrier");
		if (carrier != null) {
			m.removeChild(carrier);
		}
		m.setAttribute("overridePayeeId", "");
		return null;
	}

	/** Sets the brokerage status code, its description and the element the movement carries. */
	private static void brokerageStatus(StubServer s, Element m, String code) {
		Element status = s.find("brokerageStatusCodes", "id", code);
		m.setAttribute("brokerageStatus", code);
		m.setAttribute("brokerageStatusDescr", status.getAttribute("descr"));
		Element copy = (Element) m.getOwnerDocument().importNode(status, true);
		Element old = StubServer.child(m, "brokerageStatus");
		if (old != null) {
			m.replaceChild(copy, old);
		} else {
			m.insertBefore(copy, m.getFirstChild());
		}
	}

	/**
	 * The next tender for the movement and carrier (the movement's when none is given, else the one a tender is still
	 * open to): ORIGINAL or CHANGE for its carrier, CANCEL for one it no longer has; else the error why none applies.
	 */
	private static Element nextTender(StubServer s, String movementId, String carrierId) {
		Element info = s.root("logisticsTenderInfo").getOwnerDocument().createElement("ediLogisticsTenderInfo");
		Element m = brokerage(s, movementId);
		if (m == null) {
			info.setAttribute("error", "Movement " + movementId + " is not a brokerage movement.");
			return info;
		}
		String current = m.getAttribute("overridePayeeId");
		String carrier = carrierId != null && !carrierId.isEmpty() ? carrierId : !current.isEmpty() ? current : formerCarrier(s, m);
		if (carrier == null) {
			info.setAttribute("error", "Movement " + movementId + " has no carrier to tender to.");
			return info;
		}
		Element partner = s.find("logisticsTenderInfo", "carrierId", carrier);
		if (partner == null) {
			info.setAttribute("error", "Carrier " + carrier + " does not take EDI load tenders.");
			return info;
		}
		boolean open = openTender(s, movementId, carrier);
		if (!carrier.equals(current) && !open) {
			info.setAttribute("error", "No load tender is open to carrier " + carrier + " for movement " + movementId + ".");
			return info;
		}
		info.setAttribute("carrierId", carrier);
		info.setAttribute("autoSendTender", partner.getAttribute("autoSendTender"));
		info.setAttribute("sendsCarrierPay", partner.getAttribute("sendsCarrierPay"));
		info.setAttribute("purposeDescr", !carrier.equals(current) ? CANCEL : open ? CHANGE : ORIGINAL);
		long hours = Long.parseLong(partner.getAttribute("respondWithinHours"));
		info.setAttribute("mustRespondByDate", StubServer.timestamp(new Date(System.currentTimeMillis() + hours * 3600000)));
		return info;
	}

	/** Records the tender unless it may only go out automatically and the carrier takes none that way; the reply tells. */
	private static Reply sendTender(StubServer s, Element m, String carrierId, String purpose, StubServer.Request r) {
		Element partner = s.find("logisticsTenderInfo", "carrierId", carrierId);
		if (partner == null) {
			return Reply.text(406, "Carrier " + carrierId + " does not take EDI load tenders.");
		}
		if (Boolean.parseBoolean(r.param("sendOnlyIfAuto")) && !Boolean.parseBoolean(partner.getAttribute("autoSendTender"))) {
			return Reply.text(200, "Carrier " + carrierId + " takes no automatic load tenders; none was sent.");
		}
		String respondBy = String.valueOf(r.param("mustRespondByDate"));
		if (!CANCEL.equals(purpose) && (!respondBy.matches("\\d{14}") || respondBy.compareTo(StubServer.timestamp(new Date())) <= 0)) {
			return Reply.text(406, "The must respond by date must be in the future.");
		}
		Element tender = s.root("loadTenders").getOwnerDocument().createElement("loadTender");
		tender.setAttribute("movementId", m.getAttribute("id"));
		tender.setAttribute("carrierId", carrierId);
		tender.setAttribute("purpose", purpose);
		tender.setAttribute("mustRespondByDate", respondBy.matches("\\d{14}") ? respondBy : "");
		tender.setAttribute("addlContacts", r.param("addlContacts") == null ? "" : r.param("addlContacts"));
		tender.setAttribute("sentTime", StubServer.timestamp(new Date()));
		tender.setAttribute("userId", s.currentUser());
		s.root("loadTenders").appendChild(tender);
		if (!CANCEL.equals(purpose)) {
			brokerageStatus(s, m, "BKT");
		}
		return Reply.text(200, purpose + " load tender for movement " + m.getAttribute("id") + " sent to carrier " + carrierId + ".");
	}

	/** Whether the last tender to the carrier for the movement is still open (not a cancel). */
	private static boolean openTender(StubServer s, String movementId, String carrierId) {
		String last = null;
		for (Element t : s.records("loadTenders")) {
			if (t.getAttribute("movementId").equals(movementId) && t.getAttribute("carrierId").equals(carrierId)) {
				last = t.getAttribute("purpose");
			}
		}
		return last != null && !CANCEL.equals(last);
	}

	/** A carrier other than the movement's own that a tender for it is still open to, or null. */
	private static String formerCarrier(StubServer s, Element m) {
		String found = null;
		for (Element t : s.records("loadTenders")) {
			String carrier = t.getAttribute("carrierId");
			if (t.getAttribute("movementId").equals(m.getAttribute("id")) && !carrier.equals(m.getAttribute("overridePayeeId"))
					&& openTender(s, m.getAttribute("id"), carrier)) {
				found = carrier;
			}
		}
		return found;
	}

	/** A driverExtraPayPost of a movement's carrier (brokerage) or driver: recorded with its code, added to its pay. */
	private static Reply createExtraPay(StubServer s, String movementId, Element post) {
		Element m = s.find("movements", "id", movementId);
		if (m == null) {
			return Reply.text(406, "Movement " + movementId + " not found.");
		}
		String codeId = post.getAttribute("deductCodeId");
		if (codeId.isEmpty()) {
			return Reply.text(406, "A pay code is required.");
		}
		Element code = s.find("deductCodes", "id", codeId);
		if (code == null || !"E".equals(code.getAttribute("codeType"))) {
			return Reply.text(406, "Pay code " + codeId + " is not an earnings code.");
		}
		boolean brokerage = Boolean.parseBoolean(m.getAttribute("isBrokerage"));
		Element payee;
		if (brokerage) {
			payee = StubServer.child(m, "carrier");
			if (payee == null || !payee.getAttribute("id").equals(post.getAttribute("payeeId"))) {
				return Reply.text(406, "Carrier " + post.getAttribute("payeeId") + " is not the carrier of movement " + movementId + ".");
			}
		} else {
			payee = null;
			for (String name : new String[] {"driver1", "driver2"}) {
				Element driver = StubServer.child(m, name);
				if (driver != null && driver.getAttribute("id").equals(post.getAttribute("driverId"))) {
					payee = driver;
				}
			}
			if (payee == null) {
				return Reply.text(406, "Driver " + post.getAttribute("driverId") + " does not drive movement " + movementId + ".");
			}
		}
		BigDecimal amount;
		try {
			amount = new BigDecimal(post.getAttribute("amount"));
			new BigDecimal(post.getAttribute("units"));
			new BigDecimal(post.getAttribute("rate"));
		} catch (NumberFormatException e) {
			return Reply.text(406, "The units, rate and amount must be numbers.");
		}
		if (amount.signum() == 0) {
			return Reply.text(406, "The amount must not be zero.");
		}
		int n = s.records("driverExtraPays").size() + 1;
		while (s.find("driverExtraPays", "id", "XP-" + n) != null) {
			n++;
		}
		Element pay = s.root("driverExtraPays").getOwnerDocument().createElement("driverExtraPay");
		pay.setAttribute("id", "XP-" + n);
		pay.setAttribute("companyId", m.getAttribute("companyId"));
		for (String a : new String[] {"movementId", "orderId", "payeeId", "driverId", "deductCodeId", "units", "rate",
				"transactionDate", "enteredByUserId", "referenceNumber"}) {
			if (post.hasAttribute(a)) {
				pay.setAttribute(a, post.getAttribute(a));
			}
		}
		pay.setAttribute("movementId", movementId);
		pay.setAttribute("shortDescr", post.getAttribute("shortDesc"));
		pay.setAttribute("descr", code.getAttribute("shortDescr"));
		pay.setAttribute("amount", amount.toPlainString());
		pay.setAttribute("amount_n", amount.toPlainString());
		pay.setAttribute("amount_c", s.root("currencyControl").getAttribute("functionalCurrency"));
		pay.appendChild(StubServer.copy(pay, brokerage ? "carrier" : "driver", payee));
		pay.appendChild(pay.getOwnerDocument().importNode(code, true));
		Element user = s.find("users", "id", post.getAttribute("enteredByUserId"));
		if (user != null) {
			pay.appendChild(StubServer.copy(pay, "enteredByUser", user));
		}
		s.root("driverExtraPays").appendChild(pay);
		setMoney(m, "otherPay", StubServer.amount(m, "otherPay").add(amount));
		totals(m);
		return Reply.text(201, (brokerage ? "Carrier other pay " : "Driver extra pay ") + pay.getAttribute("id") + " of "
				+ CustomerRoutes.money(amount) + " created.");
	}

	/** Total pay is the carrier pay and other pay; the profit what the revenue leaves of it. */
	private static void totals(Element m) {
		BigDecimal total = StubServer.amount(m, "overridePayAmt").add(StubServer.amount(m, "otherPay"));
		setMoney(m, "totalPay", total);
		if (m.hasAttribute("totalRevenue")) {
			BigDecimal revenue = StubServer.amount(m, "totalRevenue");
			BigDecimal profit = revenue.subtract(total);
			setMoney(m, "profit", profit);
			m.setAttribute("profitPercentage", revenue.signum() == 0 ? "0.00"
					: profit.multiply(BigDecimal.valueOf(100)).divide(revenue, 2, RoundingMode.HALF_UP).toPlainString());
		}
	}

	/** The posted amount, else (not posted) the movement's stored one; null when neither. */
	private static BigDecimal amount(String posted, Element m, String name) {
		if (posted != null) {
			return new BigDecimal(posted);
		}
		return m.getAttribute(name).isEmpty() ? null : StubServer.amount(m, name);
	}

	/** Sets a money attribute, and its transaction amount (NAME_n) when the record keeps one. */
	private static void setMoney(Element e, String name, BigDecimal amount) {
		String v = amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
		e.setAttribute(name, v);
		if (e.hasAttribute(name + "_n")) {
			e.setAttribute(name + "_n", v);
		}
	}

	private static void clear(Element stop, String arrival, String departure) {
		stop.setAttribute("status", "D");
		stop.setAttribute("statusDescr", "Cleared");
		if (!arrival.isEmpty()) {
			stop.setAttribute("actualArrival", arrival);
		}
		stop.setAttribute("actualDeparture", departure);
	}

	/** Records the service failure of a late stop against its customer and carrier, with the delay code's description. */
	private static void serviceFailure(StubServer s, Element m, Element stop, String code, String comments) {
		String reason = AssetDispatchRoutes.delayReason(s, code);
		String customerId = "";
		for (Node n = m.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element) n).getTagName().equals("order")
					&& ((Element) n).getAttribute("id").equals(stop.getAttribute("orderId"))) {
				customerId = ((Element) n).getAttribute("customerId");
			}
		}
		Element f = s.root("serviceFailures").getOwnerDocument().createElement("serviceFailure");
		f.setAttribute("id", "SF-" + stop.getAttribute("id"));
		f.setAttribute("orderId", stop.getAttribute("orderId"));
		f.setAttribute("customerId", customerId);
		f.setAttribute("carrierId", m.getAttribute("overridePayeeId"));
		f.setAttribute("driverId", "");
		f.setAttribute("date", stop.getAttribute("actualArrival").isEmpty() ? stop.getAttribute("actualDeparture")
				: stop.getAttribute("actualArrival"));
		f.setAttribute("stopType", stop.getAttribute("type"));
		f.setAttribute("reasonCode", code);
		f.setAttribute("reason", reason);
		f.setAttribute("comments", comments);
		s.root("serviceFailures").appendChild(f);
	}
}
