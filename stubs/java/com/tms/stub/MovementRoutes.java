package com.tms.stub;

import com.tms.stub.StubServer.Reply;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Part of the stand-in back end (see StubServer): the paths of movements. Find, search and
 * read movements, the brokerage status codes, the dispatch control record, converting a movement
 * between brokerage and asset, locking and unlocking brokerage movements and requesting another
 * user's lock, sending load or route information to a mobile-comm unit, and rate confirmations
 * (their defaults, and the sending: a PDF when printed, else recorded as sent by e-mail or fax).
 * Data: movements.xml, brokerageStatusCodes.xml, dispatchControl.xml, customTemplates.xml,
 * confirmationDefaults.xml, sentConfirmations.xml, movementLocks.xml, zmits.xml; the units of mcUnits.xml.
 */
public class MovementRoutes {

	static void register(StubServer s) {
		s.route("GET", "/ws/movements", r -> Reply.xml(list(s, m -> StubServer.matches(m.getAttribute("id"), r.param("wildcard")))));
		s.route("GET", "/ws/movements/brokerageStatusCodes", r -> Reply.xml(s.listXml("brokerageStatusCodes", e -> true)));
		s.route("GET", "/ws/movements/customTemplates", r -> Reply.xml(s.listXml("customTemplates", e -> true)));
		s.route("GET", "/ws/dispatch/dispatchControl", r -> Reply.xml(StubServer.xml(s.root("dispatchControl"))));

		// Advanced search: the posted movementSearch's attributes against the movement's, its origin
		// and destination stop searches against those stops, its equipment searches against the ids.
		s.route("POST", "/ws/movements/search", r -> {
			Element search = StubServer.parse(r.body);
			return Reply.xml(list(s, m -> found(m, search)));
		});

		s.route("GET", "/ws/movements/([^/]+)", r -> {
			Element m = s.find("movements", "id", r.group(1));
			if (m == null) {
				return Reply.text(406, "Movement " + r.group(1) + " not found.");
			}
			return Reply.xml(StubServer.xml(withLock(s, m)));
		});

		s.route("POST", "/ws/movements/([^/]+)/setBrokerageFlag", r -> {
			Element m = s.find("movements", "id", r.group(1));
			if (m == null) {
				return Reply.text(406, "Movement " + r.group(1) + " not found.");
			}
			if (!"A".equals(m.getAttribute("status"))) {
				return Reply.text(406, "Only an available movement can be converted.");
			}
			m.setAttribute("isBrokerage", String.valueOf(Boolean.parseBoolean(r.param("isBrokerage"))));
			if (!Boolean.parseBoolean(r.param("leaveTrailerAssigned"))) {
				Element trailer = StubServer.child(m, "trailer1");
				if (trailer != null) {
					m.removeChild(trailer);
				}
			}
			return Reply.text(200, "");
		});

		// Locks: the current user is the metadata's; a lock lasts the dispatch control's lock minutes.
		s.route("POST", "/ws/carrierDispatch/lockMovement/([^/]+)", r -> {
			Element m = BrokerageDispatchRoutes.brokerage(s, r.group(1));
			if (m == null) {
				return BrokerageDispatchRoutes.notBrokerage(r.group(1));
			}
			Element lock = lock(s, r.group(1));
			if (lock != null && !lock.getAttribute("userId").equals(s.currentUser())) {
				return Reply.text(406, "Movement " + r.group(1) + " is locked by " + lock.getAttribute("userId") + ".");
			}
			if (lock == null) {
				lock = s.root("movementLocks").getOwnerDocument().createElement("lock");
				lock.setAttribute("movementId", r.group(1));
				s.root("movementLocks").appendChild(lock);
			}
			long minutes = Long.parseLong(s.root("dispatchControl").getAttribute("lockClockMinutes"));
			lock.setAttribute("userId", s.currentUser());
			lock.setAttribute("unlockTime", StubServer.timestamp(new Date(System.currentTimeMillis() + minutes * 60000)));
			return Reply.text(200, "");
		});
		s.route("POST", "/ws/carrierDispatch/unlock/([^/]+)", r -> {
			Element lock = lock(s, r.group(1));
			if (lock != null && !lock.getAttribute("userId").equals(s.currentUser())) {
				return Reply.text(406, "Movement " + r.group(1) + " is locked by " + lock.getAttribute("userId") + ".");
			}
			if (lock != null) {
				s.root("movementLocks").removeChild(lock);
			}
			return Reply.text(200, "");
		});
		s.route("POST", "/ws/carrierDispatch/addPendingLock/([^/]+)", r -> {
			Element lock = lock(s, r.group(1));
			if (lock == null || lock.getAttribute("userId").equals(s.currentUser())) {
				return Reply.text(406, "Movement " + r.group(1) + " is not locked by another user.");
			}
			Element pending = s.root("movementLocks").getOwnerDocument().createElement("pendingLock");
			pending.setAttribute("movementId", r.group(1));
			pending.setAttribute("userId", s.currentUser());
			pending.setAttribute("notificationType", String.valueOf(r.param("notificationType")));
			s.root("movementLocks").appendChild(pending);
			return Reply.text(200, "");
		});

		// Zmit: unit/movement/fuel optimization, or unit/movement; the reply text is shown to the user.
		s.route("PUT", "/ws/mcmessages/zmitLoad/([^/]*)/([^/]+)/([^/]+)", r -> zmit(s, "load", r.group(1), r.group(2), r.group(3)));
		s.route("PUT", "/ws/mcmessages/zmitRoute/([^/]*)/([^/]+)", r -> zmit(s, "route", r.group(1), r.group(2), null));

		// Rate confirmation defaults: the stored ones, else the carrier and its first contact.
		s.route("GET", "/ws/movements/([^/]+)/confirmationDefaults", r -> {
			Element stored = s.find("confirmationDefaults", "movementId", r.group(1));
			if (stored != null) {
				return Reply.xml(StubServer.xml(stored));
			}
			Element m = BrokerageDispatchRoutes.brokerage(s, r.group(1));
			if (m == null) {
				return BrokerageDispatchRoutes.notBrokerage(r.group(1));
			}
			Element conf = s.root("confirmationDefaults").getOwnerDocument().createElement("rateConfirmation");
			conf.setAttribute("movementId", r.group(1));
			conf.setAttribute("companyId", m.getAttribute("companyId"));
			conf.setAttribute("templateNumber", s.records("customTemplates").get(0).getAttribute("templateNumber"));
			conf.setAttribute("carrierId", m.getAttribute("overridePayeeId"));
			Element carrier = s.find("carriers", "id", m.getAttribute("overridePayeeId"));
			Element contact = carrier == null ? null : StubServer.child(carrier, "contact");
			if (contact != null) {
				conf.setAttribute("contactId", contact.getAttribute("id"));
				conf.setAttribute("contactName", contact.getAttribute("name"));
				conf.setAttribute("contactEmail", contact.getAttribute("email"));
				conf.setAttribute("contactFax", contact.getAttribute("fax"));
			}
			return Reply.xml(StubServer.xml(conf));
		});

		// Sending: printed, it answers the PDF; else it is e-mailed or faxed (201). Each is recorded.
		s.route("PUT", "/ws/movements/([^/]+)/sendConfirmation", r -> {
			Element m = BrokerageDispatchRoutes.brokerage(s, r.group(1));
			if (m == null) {
				return BrokerageDispatchRoutes.notBrokerage(r.group(1));
			}
			Element conf = StubServer.parse(r.body);
			boolean print = Boolean.parseBoolean(conf.getAttribute("print"));
			boolean email = Boolean.parseBoolean(conf.getAttribute("sendEmail"));
			boolean fax = Boolean.parseBoolean(conf.getAttribute("sendFax"));
			if (conf.getAttribute("contactName").isEmpty()) {
				return Reply.text(406, "A contact name is required.");
			}
			if (!print && !email && !fax) {
				return Reply.text(406, "Choose e-mail or fax to send the rate confirmation.");
			}
			if (email && conf.getAttribute("contactEmail").isEmpty()) {
				return Reply.text(406, "An e-mail address is required to e-mail the rate confirmation.");
			}
			if (fax && conf.getAttribute("contactFax").isEmpty()) {
				return Reply.text(406, "A fax number is required to fax the rate confirmation.");
			}
			Element sent = s.add("sentConfirmations", conf);
			sent.setAttribute("movementId", r.group(1));
			sent.setAttribute("sentTime", StubServer.timestamp(new Date()));
			if (print) {
				return new Reply(200, "application/pdf", confirmationPdf(s, m, conf));
			}
			return Reply.text(201, "");
		});
	}

	/** The movements that pass the filter, as the list parser reads them, each with its lock. */
	private static String list(StubServer s, java.util.function.Predicate<Element> filter) {
		Element root = (Element) s.root("movements").cloneNode(false);
		for (Element m : s.records("movements")) {
			if (filter.test(m)) {
				root.appendChild(withLock(s, m));
			}
		}
		return StubServer.xml(root);
	}

	/** A copy of the movement carrying who holds its lock and until when. */
	private static Element withLock(StubServer s, Element m) {
		Element copy = (Element) m.cloneNode(true);
		Element lock = lock(s, m.getAttribute("id"));
		if (lock != null) {
			copy.setAttribute("lockedUserId", lock.getAttribute("userId"));
			copy.setAttribute("unlockTime", lock.getAttribute("unlockTime"));
		} else {
			copy.removeAttribute("lockedUserId");
			copy.removeAttribute("unlockTime");
		}
		return copy;
	}

	private static Element lock(StubServer s, String movementId) {
		for (Element e : s.records("movementLocks")) {
			if (e.getTagName().equals("lock") && e.getAttribute("movementId").equals(movementId)) {
				return e;
			}
		}
		return null;
	}

	/** Whether a movement meets every criterion of a posted movementSearch. */
	private static boolean found(Element m, Element search) {
		if (!attributesMatch(m, search)) {
			return false;
		}
		for (Node n = search.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) {
				continue;
			}
			Element criteria = (Element) n;
			String name = criteria.getTagName();
			Element target;
			if (name.equals("originStopSearch") || name.equals("destinationStopSearch")) {
				String stopId = m.getAttribute(name.startsWith("origin") ? "originStopId" : "destStopId");
				target = null;
				for (Node st = m.getFirstChild(); st != null; st = st.getNextSibling()) {
					if (st instanceof Element && ((Element) st).getTagName().equals("stop")
							&& ((Element) st).getAttribute("id").equals(stopId)) {
						target = (Element) st;
					}
				}
			} else {
				// tractorSearch, driver1Search, trailer1Search, ...: the id of that equipment
				target = StubServer.child(m, name.substring(0, name.length() - "Search".length()));
			}
			if (target == null || !attributesMatch(target, criteria)) {
				return false;
			}
		}
		return true;
	}

	private static boolean attributesMatch(Element record, Element criteria) {
		NamedNodeMap attributes = criteria.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Attr a = (Attr) attributes.item(i);
			String name = a.getName(), value = a.getValue();
			boolean ok;
			if (name.equals("isBrokered") || name.equals("isLTL")) {
				String flag = record.getAttribute(name.equals("isBrokered") ? "isBrokerage" : "isLTL");
				ok = Boolean.parseBoolean(flag) == value.equals("Y");
			} else if (name.equals("status") || name.equals("loaded") || name.equals("brokerageStatus")) {
				ok = value.equals(record.getAttribute(name));
			} else {
				ok = StubServer.matches(record.getAttribute(name), value);
			}
			if (!ok) {
				return false;
			}
		}
		return true;
	}

	private static Reply zmit(StubServer s, String kind, String unitId, String movementId, String fuelOpt) {
		if (unitId.isEmpty()) {
			return Reply.text(406, "Choose a unit to send the " + kind + " information to.");
		}
		Element unit = s.find("mcUnits", "id", unitId);
		if (unit == null || !unit.getAttribute("mcUnitType").equals("T")) {
			return Reply.text(406, "Unit " + unitId + " is not a tractor unit.");
		}
		Element m = s.find("movements", "id", movementId);
		if (m == null) {
			return Reply.text(406, "Movement " + movementId + " not found.");
		}
		Element sent = s.root("zmits").getOwnerDocument().createElement("zmit");
		sent.setAttribute("type", kind);
		sent.setAttribute("unitId", unitId);
		sent.setAttribute("movementId", movementId);
		if (fuelOpt != null) {
			sent.setAttribute("fuelOptimization", fuelOpt);
		}
		String now = StubServer.timestamp(new Date());
		sent.setAttribute("sentTime", now);
		s.root("zmits").appendChild(sent);
		if (kind.equals("load")) {
			m.setAttribute("xmit2driverDate", now);
		}
		return Reply.text(200, (kind.equals("load") ? "Load" : "Route") + " information for movement " + movementId
				+ " sent to unit " + unitId + ".");
	}

	/** The rate confirmation PDF: the movement's carrier, pay and stops, and the contact and memo sent. */
	private static byte[] confirmationPdf(StubServer s, Element m, Element conf) throws Exception {
		List<String> lines = new ArrayList<>();
		lines.add("Rate Confirmation");
		lines.add("Movement: " + m.getAttribute("id"));
		Element carrier = StubServer.child(m, "carrier");
		lines.add("Carrier: " + m.getAttribute("overridePayeeId") + (carrier == null ? "" : " " + carrier.getAttribute("name")));
		lines.add("Contact: " + conf.getAttribute("contactName"));
		lines.add("Carrier pay: " + m.getAttribute("overridePayAmt"));
		for (Element stop : StubServer.children(m, "stop")) {
			lines.add(stop.getAttribute("typeDescr") + ": " + stop.getAttribute("locationName") + ", "
					+ stop.getAttribute("city") + ", " + stop.getAttribute("state"));
		}
		if (!conf.getAttribute("memo").isEmpty()) {
			lines.add("Memo: " + conf.getAttribute("memo"));
		}
		lines.replaceAll(line -> line.replaceAll("[^\\x20-\\x7e]", "?"));
		return StubServer.pdf(lines, Standard14Fonts.FontName.HELVETICA, false);
	}
}
