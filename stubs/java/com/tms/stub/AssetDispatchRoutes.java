package com.tms.stub;

import com.tms.stub.StubServer.Reply;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Part of the stand-in back end (see StubServer): the paths of asset dispatch. Preassigning a
 * movement's tractor, drivers and trailers (with the check whether a trailer is preassigned elsewhere) and
 * clearing them, clearing a stop (with its service failure when a delay code comes with it), cancelling a
 * dispatch, the empty movements a split may correct, splitting a movement at a stop and undoing a split.
 * Data: the movements (movements*.xml; this area's are in movements-asset.xml); it reads drivers, tractors,
 * trailers and the DELAYCODE lookup of thumbs.xml, and keeps preassignments.xml and serviceFailures.xml
 * (and the order stops of stops.xml) in step with the movements. The dispatch control record is MovementRoutes'.
 */
public class AssetDispatchRoutes {

	static final String[] EQUIPMENT = {"tractor", "driver1", "driver2", "trailer1", "trailer2", "trailer3"};

	static void register(StubServer s) {
		// 409 with the holder when another open movement (or a stored preassignment) has the trailer.
		s.route("GET", "/ws/dispatch/checkTrailerPreassignments/([^/]+)", r -> {
			String trailerId = r.group(1);
			if (s.find("trailers", "id", trailerId) == null) {
				return Reply.text(406, "Trailer " + trailerId + " does not exist.");
			}
			String holder = trailerHolder(s, trailerId, String.valueOf(r.param("excludedMovementId")));
			if (holder != null) {
				return Reply.text(409, "Trailer " + trailerId + " is preassigned to movement " + holder
						+ ". Override the existing preassignment?");
			}
			return Reply.text(200, "");
		});

		// Sets (or, when empty, removes) each piece of equipment named in the query.
		s.route("POST", "/ws/dispatch/assign/([^/]+)", r -> {
			Element m = s.find("movements", "id", r.group(1));
			if (m == null) {
				return Reply.text(406, "Movement " + r.group(1) + " not found.");
			}
			if ("D".equals(m.getAttribute("status"))) {
				return Reply.text(406, "Movement " + r.group(1) + " is delivered; its equipment cannot change.");
			}
			boolean override = Boolean.parseBoolean(r.param("overrideExistingPreassignment"));
			for (String name : EQUIPMENT) {
				String id = r.param(name);
				if (id == null || id.isEmpty()) {
					continue;
				}
				String kind = kindOf(name);
				if (s.find(kind, "id", id) == null) {
					return Reply.text(406, kind.substring(0, 1).toUpperCase() + kind.substring(1, kind.length() - 1) + " " + id
							+ " does not exist.");
				}
				String holder = name.startsWith("trailer") ? trailerHolder(s, id, r.group(1)) : null;
				if (holder != null && !override) {
					return Reply.text(406, "Trailer " + id + " is preassigned to movement " + holder + ".");
				}
			}
			for (String name : EQUIPMENT) {
				String id = r.param(name);
				if (id == null) {
					continue;
				}
				Element old = StubServer.child(m, name);
				if (old != null) {
					m.removeChild(old);
				}
				setEquipment(s, m, name, id);
			}
			preassign(s, m);
			return Reply.text(200, "");
		});

		s.route("POST", "/ws/dispatch/clearPreassignments/([^/]+)", r -> {
			Element m = s.find("movements", "id", r.group(1));
			if (m == null) {
				return Reply.text(406, "Movement " + r.group(1) + " not found.");
			}
			if (!"A".equals(m.getAttribute("status"))) {
				return Reply.text(406, "Movement " + r.group(1) + " is dispatched; its preassignments cannot be cleared.");
			}
			for (String name : EQUIPMENT) {
				Element e = StubServer.child(m, name);
				if (e != null) {
					m.removeChild(e);
				}
			}
			preassign(s, m);
			return Reply.text(200, "");
		});

		// Clears a stop: its actual times and hub, a service failure for a delay code, the movement's status.
		s.route("POST", "/ws/dispatch/clearStop/([^/]+)", r -> {
			Element m = movementOfStop(s, r.group(1));
			if (m == null) {
				return Reply.text(406, "Stop " + r.group(1) + " not found.");
			}
			Element stop = stop(m, r.group(1));
			if ("D".equals(stop.getAttribute("status"))) {
				return Reply.text(406, "Stop " + r.group(1) + " is already cleared.");
			}
			if (StubServer.child(m, "tractor") == null || StubServer.child(m, "driver1") == null) {
				return Reply.text(406, "A tractor and a driver are required to clear a stop.");
			}
			String departure = r.param("departureDate");
			if (departure == null || !departure.matches("\\d{14}")) {
				return Reply.text(406, "The actual departure is required.");
			}
			stop.setAttribute("status", "D");
			stop.setAttribute("statusDescr", "Cleared");
			stop.setAttribute("actualDeparture", departure);
			if (r.param("arrivalDate") != null) {
				stop.setAttribute("actualArrival", r.param("arrivalDate"));
			}
			if (r.param("hub") != null) {
				stop.setAttribute("hub", r.param("hub"));
			}
			copyToOrderStop(s, stop);
			if (r.param("delayCode") != null) {
				serviceFailure(s, m, stop, r.param("delayCode"), String.valueOf(r.param("delayComments")));
			}
			restatus(m);
			preassign(s, m);
			return Reply.text(200, "");
		});

		// Back to available: stops uncleared, the trailer dropped unless kept, its empty movements (asset ones of
		// its own tractor) deleted if asked.
		s.route("POST", "/ws/dispatch/cancel/([^/]+)", r -> {
			Element m = s.find("movements", "id", r.group(1));
			if (m == null) {
				return Reply.text(406, "Movement " + r.group(1) + " not found.");
			}
			if (!"D".equals(m.getAttribute("status")) && !"P".equals(m.getAttribute("status"))) {
				return Reply.text(406, "Movement " + r.group(1) + " is not dispatched.");
			}
			if (Boolean.parseBoolean(r.param("deleteEmpty"))) {
				Element origin = stop(m, m.getAttribute("originStopId"));
				String tractor = equipmentId(m, "tractor");
				for (Element e : s.records("movements")) {
					Element dest = stop(e, e.getAttribute("destStopId"));
					if ("E".equals(e.getAttribute("loaded")) && e != m && dest != null && origin != null
							&& dest.getAttribute("locationId").equals(origin.getAttribute("locationId"))
							&& !tractor.isEmpty() && equipmentId(e, "tractor").equals(tractor)
							&& !"true".equals(e.getAttribute("isBrokerage"))) {
						e.getParentNode().removeChild(e);
					}
				}
			}
			if (!Boolean.parseBoolean(r.param("leaveTrailerAssigned"))) {
				for (String name : new String[] {"trailer1", "trailer2", "trailer3"}) {
					Element e = StubServer.child(m, name);
					if (e != null) {
						m.removeChild(e);
					}
				}
			}
			for (Element stop : stops(m)) {
				stop.setAttribute("status", "A");
				stop.setAttribute("statusDescr", "Available");
				stop.removeAttribute("actualArrival");
				stop.removeAttribute("actualDeparture");
				copyToOrderStop(s, stop);
			}
			restatus(m);
			preassign(s, m);
			return Reply.text(200, "");
		});

		// The empty movements still to run with the tractor that takes over a split.
		s.route("GET", "/ws/dispatch/emptiesToCorrect", r -> Reply.xml(s.listXml("movements",
				e -> "E".equals(e.getAttribute("loaded")) && "A".equals(e.getAttribute("status"))
						&& !e.getAttribute("id").equals(r.param("movementId"))
						&& equipmentId(e, "tractor").equals(String.valueOf(r.param("tractorId"))))));

		s.route("POST", "/ws/dispatch/split/([^/]+)", r -> split(s, r.group(1), r));

		s.route("POST", "/ws/dispatch/unsplit/([^/]+)", r -> {
			Element m = s.find("movements", "id", r.group(1));
			if (m == null) {
				return Reply.text(406, "Movement " + r.group(1) + " not found.");
			}
			Element drop = stop(m, m.getAttribute("destStopId"));
			if (drop == null || !"SD".equals(drop.getAttribute("type"))) {
				return Reply.text(406, "Movement " + r.group(1) + " does not end at a split.");
			}
			Element other = s.find("movements", "id", drop.getAttribute("splitMovementId"));
			if (other == null) {
				return Reply.text(406, "The other half of the split of movement " + r.group(1) + " was not found.");
			}
			for (Element stop : stops(other)) {
				if (!stop.getAttribute("id").equals(other.getAttribute("originStopId"))) {
					m.insertBefore(stop, drop);
				}
			}
			for (Node n = other.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && ((Element) n).getTagName().equals("order")
						&& order(m, ((Element) n).getAttribute("id")) == null) {
					m.appendChild(n.cloneNode(true));
				}
			}
			m.removeChild(drop);
			m.setAttribute("destStopId", other.getAttribute("destStopId"));
			other.getParentNode().removeChild(other);
			restatus(m);
			return Reply.text(200, "");
		});
	}

	/**
	 * Splits the movement holding the stop just before it: a split drop there ends this movement, and a new
	 * movement starts with a split pickup at the same place and takes the stops from that one on, with the
	 * trailers, the carrier, the orders and, when given, its own tractor and drivers. An empty movement to
	 * correct is sent to the split point.
	 */
	private static Reply split(StubServer s, String beforeStopId, StubServer.Request r) throws Exception {
		Element m = movementOfStop(s, beforeStopId);
		if (m == null) {
			return Reply.text(406, "Stop " + beforeStopId + " not found.");
		}
		if (beforeStopId.equals(m.getAttribute("originStopId"))) {
			return Reply.text(406, "A movement cannot be split before its first stop.");
		}
		Element post = StubServer.parse(r.body);
		if (post.getAttribute("city").isEmpty()) {
			return Reply.text(406, "A valid city is required to create a split point.");
		}
		String tractorId = r.param("tractorId");
		if (tractorId != null && s.find("tractors", "id", tractorId) == null) {
			return Reply.text(406, "Tractor " + tractorId + " does not exist.");
		}
		String newId = m.getAttribute("id");
		for (int k = 2; s.find("movements", "id", newId) != null; k++) {
			newId = m.getAttribute("id") + "-" + k;
		}
		Element n = (Element) m.cloneNode(false);
		n.setAttribute("id", newId);
		m.getParentNode().appendChild(n);

		Element drop = splitStop(m, post, newId + "-SD", "SD", "Split Drop");
		drop.setAttribute("splitMovementId", newId);
		Element pickup = splitStop(m, post, newId + "-SP", "SP", "Split Pickup");
		Element before = stop(m, beforeStopId);
		m.insertBefore(drop, before);
		for (String name : EQUIPMENT) {
			Element e = StubServer.child(m, name);
			if (name.startsWith("trailer") && e != null) {
				n.appendChild(e.cloneNode(true));
			}
		}
		// a brokerage movement's carrier hauls both parts
		Element carrier = StubServer.child(m, "carrier");
		if (carrier != null) {
			n.appendChild(carrier.cloneNode(true));
		}
		if (tractorId != null) {
			setEquipment(s, n, "tractor", tractorId);
			setEquipment(s, n, "driver1", r.param("driver1Id"));
			setEquipment(s, n, "driver2", r.param("driver2Id"));
		}
		n.appendChild(pickup);
		boolean moving = false;
		for (Element stop : stops(m)) {
			moving |= stop == before;
			if (moving) {
				n.appendChild(stop);
			}
		}
		for (Node o = m.getFirstChild(); o != null; o = o.getNextSibling()) {
			if (o instanceof Element && ((Element) o).getTagName().equals("order")) {
				n.appendChild(o.cloneNode(true));
			}
		}
		n.setAttribute("originStopId", pickup.getAttribute("id"));
		n.setAttribute("destStopId", m.getAttribute("destStopId"));
		m.setAttribute("destStopId", drop.getAttribute("id"));
		restatus(m);
		restatus(n);

		Element empty = r.param("emptyToCorrectMovementId") == null ? null
				: s.find("movements", "id", r.param("emptyToCorrectMovementId"));
		if (empty != null) {
			Element dest = stop(empty, empty.getAttribute("destStopId"));
			for (String a : new String[] {"locationId", "locationName", "address", "city", "state", "zip"}) {
				dest.setAttribute(a, post.getAttribute(a));
			}
		}
		return Reply.xml(StubServer.xml(n));
	}

	/** A split stop at the posted place, with the posted times and status. */
	private static Element splitStop(Element m, Element post, String id, String type, String typeDescr) {
		Element stop = m.getOwnerDocument().createElement("stop");
		stop.setAttribute("id", id);
		stop.setAttribute("companyId", m.getAttribute("companyId"));
		String status = post.getAttribute("status").isEmpty() ? "A" : post.getAttribute("status");
		stop.setAttribute("status", status);
		stop.setAttribute("statusDescr", "D".equals(status) ? "Cleared" : "Available");
		stop.setAttribute("type", type);
		stop.setAttribute("typeDescr", typeDescr);
		for (String a : new String[] {"locationId", "locationName", "contactName", "address", "city", "state", "zip", "phone",
				"scheduledArrivalEarly", "scheduledArrivalLate", "actualArrival", "actualDeparture"}) {
			if (!post.getAttribute(a).isEmpty()) {
				stop.setAttribute(a, post.getAttribute(a));
			}
		}
		return stop;
	}

	private static String kindOf(String equipment) {
		return equipment.startsWith("driver") ? "drivers" : equipment.startsWith("tractor") ? "tractors" : "trailers";
	}

	/** Gives the movement a copy of the stored driver, tractor or trailer under the given name. */
	private static void setEquipment(StubServer s, Element m, String name, String id) {
		Element record = id == null || id.isEmpty() ? null : s.find(kindOf(name), "id", id);
		if (record != null) {
			m.appendChild(StubServer.copy(m, name, record));
		}
	}

	/** The movement (other than the excluded one, not delivered or void) or stored preassignment holding the trailer. */
	private static String trailerHolder(StubServer s, String trailerId, String excluded) {
		for (Element m : s.records("movements")) {
			String status = m.getAttribute("status");
			if (!m.getAttribute("id").equals(excluded) && !"D".equals(status) && !"V".equals(status)) {
				for (String name : new String[] {"trailer1", "trailer2", "trailer3"}) {
					if (equipmentId(m, name).equals(trailerId)) {
						return m.getAttribute("id");
					}
				}
			}
		}
		for (Element p : s.records("preassignments")) {
			if (p.getAttribute("trailerId").equals(trailerId) && !p.getAttribute("moveId").equals(excluded)) {
				return p.getAttribute("moveId");
			}
		}
		return null;
	}

	/** Keeps the movement's record in preassignments.xml: there while it is available with equipment. */
	private static void preassign(StubServer s, Element m) {
		String id = m.getAttribute("id");
		for (Element p : s.records("preassignments")) {
			if (p.getAttribute("moveId").equals(id)) {
				p.getParentNode().removeChild(p);
			}
		}
		String driver = equipmentId(m, "driver1"), tractor = equipmentId(m, "tractor"), trailer = equipmentId(m, "trailer1");
		if (!"A".equals(m.getAttribute("status")) || driver.isEmpty() && tractor.isEmpty() && trailer.isEmpty()) {
			return;
		}
		Element origin = stop(m, m.getAttribute("originStopId"));
		Element dest = stop(m, m.getAttribute("destStopId"));
		Element p = s.root("preassignments").getOwnerDocument().createElement("preassignment");
		p.setAttribute("sequence", "1");
		p.setAttribute("moveId", id);
		p.setAttribute("scheduledArrival", origin == null ? "" : origin.getAttribute("scheduledArrivalEarly"));
		p.setAttribute("originCityStateZip", cityStateZip(origin));
		p.setAttribute("destCityStateZip", cityStateZip(dest));
		p.setAttribute("driverId", driver);
		p.setAttribute("tractorId", tractor);
		p.setAttribute("trailerId", trailer);
		p.setAttribute("loadedDistance", m.getAttribute("moveDistance"));
		p.setAttribute("emptyDistance", "0");
		p.setAttribute("isAccepted", "false");
		p.setAttribute("isZmitted", "false");
		s.root("preassignments").appendChild(p);
	}

	private static String cityStateZip(Element stop) {
		return stop == null ? "" : stop.getAttribute("city") + ", " + stop.getAttribute("state") + " " + stop.getAttribute("zip");
	}

	/** Records the service failure of a late stop, with the delay code's description as its reason. */
	private static void serviceFailure(StubServer s, Element m, Element stop, String code, String comments) {
		String reason = delayReason(s, code);
		Element order = order(m, stop.getAttribute("orderId"));
		Element f = s.root("serviceFailures").getOwnerDocument().createElement("serviceFailure");
		f.setAttribute("id", "SF-" + stop.getAttribute("id"));
		f.setAttribute("orderId", stop.getAttribute("orderId"));
		f.setAttribute("customerId", order == null ? "" : order.getAttribute("customerId"));
		f.setAttribute("carrierId", "");
		f.setAttribute("driverId", equipmentId(m, "driver1"));
		f.setAttribute("date", stop.getAttribute("actualArrival").isEmpty() ? stop.getAttribute("actualDeparture")
				: stop.getAttribute("actualArrival"));
		f.setAttribute("stopType", stop.getAttribute("type"));
		f.setAttribute("reasonCode", code);
		f.setAttribute("reason", reason);
		f.setAttribute("comments", comments);
		s.root("serviceFailures").appendChild(f);
	}

	/** The description of a delay code (the DELAYCODE lookup of thumbs.xml), else the code itself. */
	static String delayReason(StubServer s, String code) {
		String reason = code;
		for (Element thumb : s.records("thumbs")) {
			if (thumb.getAttribute("kind").equals("DELAYCODE")) {
				for (Node n = thumb.getFirstChild(); n != null; n = n.getNextSibling()) {
					if (n instanceof Element && ((Element) n).getAttribute("standard_code").equals(code)) {
						reason = ((Element) n).getAttribute("description");
					}
				}
			}
		}
		return reason;
	}

	/** Available while no stop is cleared, delivered once all are, in progress between. */
	static void restatus(Element m) {
		int cleared = 0;
		List<Element> stops = stops(m);
		for (Element stop : stops) {
			cleared += "D".equals(stop.getAttribute("status")) ? 1 : 0;
		}
		String status = cleared == 0 ? "A" : cleared == stops.size() ? "D" : "P";
		m.setAttribute("status", status);
		m.setAttribute("statusDescr", "A".equals(status) ? "Available" : "D".equals(status) ? "Delivered" : "Progress");
	}

	/** The same stop as an order's stop (stops.xml) follows the movement's. */
	private static void copyToOrderStop(StubServer s, Element stop) {
		Element same = s.find("stops", "id", stop.getAttribute("id"));
		if (same != null) {
			for (String a : new String[] {"status", "statusDescr", "actualArrival", "actualDeparture", "hub"}) {
				if (stop.hasAttribute(a)) {
					same.setAttribute(a, stop.getAttribute(a));
				} else {
					same.removeAttribute(a);
				}
			}
		}
	}

	private static Element movementOfStop(StubServer s, String stopId) {
		for (Element m : s.records("movements")) {
			if (stop(m, stopId) != null) {
				return m;
			}
		}
		return null;
	}

	static List<Element> stops(Element m) {
		return StubServer.children(m, "stop");
	}

	static Element stop(Element m, String id) {
		for (Element stop : stops(m)) {
			if (stop.getAttribute("id").equals(id)) {
				return stop;
			}
		}
		return null;
	}

	private static Element order(Element m, String id) {
		for (Node n = m.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element) n).getTagName().equals("order") && ((Element) n).getAttribute("id").equals(id)) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String equipmentId(Element m, String name) {
		Element e = StubServer.child(m, name);
		return e == null ? "" : e.getAttribute("id");
	}
}
