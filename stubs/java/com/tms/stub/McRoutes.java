package com.tms.stub;

import com.tms.stub.StubServer.Reply;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Part of the stand-in back end (see StubServer): the paths of mobile comm and rapid alerts.
 * MC messages (list, detail, confirm, forward, send), units (list, detail, the unit on a movement), forms of a
 * unit's control, unit positions; rapid alerts (list by read/confirmed state, mark one or all read or confirmed).
 * Data: mcMessages.xml, mcUnits.xml, mcForms.xml, mcPositions.xml, alertMessages.xml; the users of users.xml stand
 * in a message's user.
 */
public class McRoutes {

	static void register(StubServer s) {
		// ---- units ----
		s.route("GET", "/ws/mcmessages/units", r -> Reply.xml(s.listXml("mcUnits", u -> u.getAttribute("mcUnitType").equals("T"))));

		// The unit on a movement, or an empty reply when it has none.
		s.route("GET", "/ws/mcmessages/units/q", r -> {
			String movementId = r.param("movementId");
			for (Element u : s.records("mcUnits")) {
				if (movementId != null && !movementId.isEmpty() && u.getAttribute("movementId").equals(movementId)) {
					return Reply.xml(StubServer.xml(u));
				}
			}
			return Reply.text(200, "");
		});

		// A unit a message can be sent to: tractor units only.
		s.route("GET", "/ws/mcmessages/units/([^/]+)", r -> {
			Element unit = s.find("mcUnits", "id", r.group(1));
			if (unit == null) {
				return Reply.text(404, "MC unit " + r.group(1) + " not found.");
			}
			if (!unit.getAttribute("mcUnitType").equals("T")) {
				return Reply.text(406, "MC unit " + r.group(1) + " is not a tractor unit.");
			}
			return Reply.xml(StubServer.xml(unit));
		});

		// ---- forms and positions ----
		s.route("GET", "/ws/mcmessages/forms", r -> Reply.xml(s.listXml("mcForms",
				f -> f.getAttribute("mcControlId").equals(r.param("vendorId")) && f.getAttribute("isActive").equals("true"))));

		s.route("GET", "/ws/mcmessages/positions", r -> Reply.xml(s.listXml("mcPositions", p -> true)));

		// ---- messages ----
		s.route("GET", "/ws/mcmessages", r -> Reply.xml(s.listXml("mcMessages", m -> !m.getAttribute("confirmReceipt").equals("true"))));

		s.route("GET", "/ws/mcmessages/([0-9]+)", r -> {
			Element m = s.find("mcMessages", "id", r.group(1));
			return m == null ? Reply.text(404, "MC message " + r.group(1) + " not found.") : Reply.xml(StubServer.xml(m));
		});

		s.route("PUT", "/ws/mcmessages/confirm/([^/]+)", r -> {
			Element m = s.find("mcMessages", "id", r.group(1));
			if (m == null) {
				return Reply.text(406, "MC message " + r.group(1) + " not found.");
			}
			m.setAttribute("confirmReceipt", "true");
			m.setAttribute("isCurrent", "false");
			return Reply.xml(StubServer.xml(m));
		});

		// Forward: a copy of the message for the other user.
		s.route("PUT", "/ws/mcmessages/forward/([^/]+)/([^/]*)", r -> {
			Element m = s.find("mcMessages", "id", r.group(1));
			if (m == null) {
				return Reply.text(406, "MC message " + r.group(1) + " not found.");
			}
			Element user = s.find("users", "id", r.group(2));
			if (user == null) {
				return Reply.text(406, "User " + r.group(2) + " not found.");
			}
			Element copy = (Element) m.cloneNode(true);
			copy.setAttribute("id", nextId(s));
			copy.setAttribute("originalMsgNo", m.getAttribute("id"));
			setUser(s, copy, user);
			s.root("mcMessages").appendChild(copy);
			return Reply.xml(StubServer.xml(copy));
		});

		// Send: the posted message to a unit, on one of the forms of its control.
		s.route("PUT", "/ws/mcmessages", r -> {
			Element post = StubServer.parse(r.body);
			Element unit = s.find("mcUnits", "id", post.getAttribute("mcUnitNo"));
			if (unit == null) {
				return Reply.text(406, "MC unit " + post.getAttribute("mcUnitNo") + " not found.");
			}
			Element form = null;
			for (Element f : s.records("mcForms")) {
				if (f.getAttribute("mcControlId").equals(unit.getAttribute("mcControlId"))
						&& f.getAttribute("id").equals(post.getAttribute("mcFormNumber"))) {
					form = f;
				}
			}
			if (form == null) {
				return Reply.text(406, "Form " + post.getAttribute("mcFormNumber") + " is not a form of unit " + unit.getAttribute("id") + ".");
			}
			Element user = s.find("users", "id", post.getAttribute("mcUserId"));
			if (user == null) {
				return Reply.text(406, "User " + post.getAttribute("mcUserId") + " not found.");
			}
			Element m = s.root("mcMessages").getOwnerDocument().createElement("mcMessage");
			m.setAttribute("id", nextId(s));
			m.setAttribute("companyId", unit.getAttribute("companyId"));
			m.setAttribute("mcControlId", unit.getAttribute("mcControlId"));
			m.setAttribute("mcUnitNo", unit.getAttribute("id"));
			m.setAttribute("driverId", unit.getAttribute("driverId"));
			m.setAttribute("movementId", unit.getAttribute("movementId"));
			m.setAttribute("mcPositionId", unit.getAttribute("mcPositionId"));
			m.setAttribute("mcFormNumber", form.getAttribute("id"));
			m.setAttribute("mcFormVersionNo", post.getAttribute("mcFormNumberVersion"));
			m.setAttribute("mcFormDefinition", form.getAttribute("formDefinition"));
			m.setAttribute("messageText", post.getAttribute("messageText"));
			m.setAttribute("messageType", post.getAttribute("messageType"));
			m.setAttribute("msgSendingStatus", post.getAttribute("msgSendingStatus"));
			m.setAttribute("deliveryPriority", post.getAttribute("deliveryPriority"));
			m.setAttribute("messageSendDate", StubServer.now());
			m.setAttribute("requestReply", "false");
			m.setAttribute("confirmReceipt", "false");
			m.setAttribute("isCurrent", "true");
			setUser(s, m, user);
			s.root("mcMessages").appendChild(m);
			return Reply.xml(StubServer.xml(m));
		});

		// ---- rapid alerts ----
		s.route("GET", "/ws/alerts/messages", r -> Reply.xml(s.listXml("alertMessages",
				a -> state(a.getAttribute("isRead"), r.param("isRead")) && state(a.getAttribute("isConfirmed"), r.param("isConfirmed")))));

		// All alerts read, or all confirmed.
		s.route("PUT", "/ws/alerts/messages/(read|confirm)", r -> {
			int count = 0;
			for (Element a : s.records("alertMessages")) {
				if (mark(a, r.group(1))) {
					count++;
				}
			}
			return Reply.text(200, count + (r.group(1).equals("read") ? " alert(s) marked read." : " alert(s) confirmed."));
		});

		s.route("PUT", "/ws/alerts/messages/([^/]+)/(read|confirm)", r -> {
			Element a = s.find("alertMessages", "id", r.group(1));
			if (a == null) {
				return Reply.text(406, "Alert " + r.group(1) + " not found.");
			}
			mark(a, r.group(2));
			return Reply.text(200, r.group(2).equals("read") ? "Alert marked read." : "Alert confirmed.");
		});
	}

	/** Whether a stored true/false fits the asked state: Y, N, or B (or none) for both. */
	private static boolean state(String value, String asked) {
		if (asked == null || asked.isEmpty() || asked.equals("B")) {
			return true;
		}
		return value.equals("true") == asked.equals("Y");
	}

	/** Marks an alert read, or confirmed (which reads it too); true when it changed. */
	private static boolean mark(Element alert, String action) {
		boolean changed = !alert.getAttribute("isRead").equals("true");
		alert.setAttribute("isRead", "true");
		if (action.equals("confirm")) {
			changed = !alert.getAttribute("isConfirmed").equals("true");
			alert.setAttribute("isConfirmed", "true");
		}
		return changed;
	}

	private static String nextId(StubServer s) {
		int max = 0;
		for (Element m : s.records("mcMessages")) {
			max = Math.max(max, Integer.parseInt(m.getAttribute("id")));
		}
		return String.valueOf(max + 1);
	}

	/** Addresses a message to a user of users.xml: mcUserId and the user element repeating the record. */
	private static void setUser(StubServer s, Element message, Element user) {
		for (Node n = message.getFirstChild(); n != null; ) {
			Node next = n.getNextSibling();
			if (n instanceof Element && ((Element) n).getTagName().equals("user")) {
				message.removeChild(n);
			}
			n = next;
		}
		message.setAttribute("mcUserId", user.getAttribute("id"));
		message.appendChild(message.getOwnerDocument().importNode(user, true));
	}
}
