package com.tms.stub;

import com.tms.stub.StubServer.Reply;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * Part of the stand-in back end (see StubServer): the paths of call-ins, cities and locations.
 * Call-ins of an order, movement, driver, tractor or carrier, one call-in with its entered-by user, driver,
 * tractor and carrier, and a new call-in on a movement; the city search and the city database the app
 * downloads (an SQLite file built from the stored cities); locations by name or by search criteria, one
 * location with its customer, salesperson and comments, its update, and its trailer pool report (PDF).
 * Data: callins.xml, cities.xml, locations.xml, comments-location.xml, images-location.xml,
 * trailers-location.xml (the pool trailers: poolLocationId, poolSince).
 */
public class LocationRoutes {

	/** The attribute a call-in list type (CallinListActivity's params[0]) filters on. */
	static final Map<String, String> CALLIN_LISTS = Map.of("O", "orderId", "M", "movementId", "D", "driverId",
			"T", "tractorId", "R", "payeeId");

	/** Names the app sends in <locationSearch> and <locationPost> for attributes stored under another name. */
	static final Map<String, String> LOCATION_NAMES = Map.of("isApptRequired", "apptRequired",
			"isTripStarter", "tripStarter", "isPalletsRequired", "palletsRequired");

	/** Descriptions that go stale when their code changes. */
	static final Map<String, String> DESCRIPTIONS = Map.of("category", "categoryDescr",
			"defCommodityId", "defCommodityDescr", "fuelPriceRegion", "fuelPriceRegionDescr",
			"loadUnloadParam", "loadUnloadParamDescr");

	static void register(StubServer s) {
		callins(s);
		cities(s);
		locations(s);
	}

	// ---- call-ins ----

	static void callins(StubServer s) {
		s.route("GET", "/ws/callins/([^/]+)/([^/]+)", r -> {
			String attribute = CALLIN_LISTS.get(r.group(1));
			if (attribute == null) {
				return Reply.text(406, "Unknown call-in list type " + r.group(1) + ".");
			}
			return Reply.xml(s.listXml("callins", c -> c.getAttribute(attribute).equals(r.group(2))));
		});

		// One call-in, with the records the view links to as children.
		s.route("GET", "/ws/callins/([^/]+)", r -> {
			Element callin = s.find("callins", "id", r.group(1));
			if (callin == null) {
				return Reply.text(406, "Call-in " + r.group(1) + " not found.");
			}
			Element copy = (Element) callin.cloneNode(true);
			attach(s, copy, "users", callin.getAttribute("enteredByUserId"), "enteredByUser");
			attach(s, copy, "drivers", callin.getAttribute("driverId"), "driver");
			attach(s, copy, "tractors", callin.getAttribute("tractorId"), "tractor");
			attach(s, copy, "carriers", callin.getAttribute("payeeId"), "carrier");
			return Reply.xml(StubServer.xml(copy));
		});

		// A new call-in on a movement: <callin movementId cityId callDateTime [setpointTemp temperature remark]/>.
		s.route("PUT", "/ws/callins", r -> {
			Element post = StubServer.parse(r.body);
			if (!post.getAttribute("callDateTime").matches("\\d{14}")) {
				return Reply.text(406, "The call date and time are required.");
			}
			Element city = s.find("cities", "id", post.getAttribute("cityId"));
			if (city == null) {
				return Reply.text(406, "City " + post.getAttribute("cityId") + " not found.");
			}
			Element movement = s.linked("movements", post.getAttribute("movementId"));
			if (movement == null) {
				return Reply.text(406, "Movement " + post.getAttribute("movementId") + " not found.");
			}
			Element callin = s.add("callins", post);
			callin.setAttribute("id", "CALL-" + (s.records("callins").size()));
			callin.setAttribute("companyId", movement.getAttribute("companyId"));
			callin.setAttribute("cityName", city.getAttribute("name"));
			callin.setAttribute("state", city.getAttribute("state"));
			callin.setAttribute("zipCode", city.getAttribute("zip"));
			callin.setAttribute("movementStatus", movement.getAttribute("status"));
			callin.setAttribute("movementStatusDescr", movement.getAttribute("statusDescr"));
			callin.setAttribute("enteredByUserId", s.currentUser());
			setChildId(callin, "orderId", movement, "order");
			setChildId(callin, "driverId", movement, "driver1");
			setChildId(callin, "tractorId", movement, "tractor");
			setChildId(callin, "payeeId", movement, "carrier");
			return new Reply(201, "application/xml;charset=UTF-8",
					StubServer.xml(callin).getBytes(StandardCharsets.UTF_8));
		});
	}

	/** Appends a copy of another kind's record under the given element name, when that record is there. */
	static void attach(StubServer s, Element parent, String kind, String id, String name) {
		Element record = s.linked(kind, id);
		if (!id.isEmpty() && record != null) {
			Element child = (Element) parent.getOwnerDocument().importNode(record, true);
			parent.appendChild(parent.getOwnerDocument().renameNode(child, null, name));
		}
	}

	/** Copies the id of the movement's first child of that name (its order, driver, tractor, carrier). */
	static void setChildId(Element callin, String attribute, Element movement, String child) {
		if (movement.getElementsByTagName(child).getLength() > 0) {
			callin.setAttribute(attribute, ((Element) movement.getElementsByTagName(child).item(0)).getAttribute("id"));
		}
	}

	// ---- cities ----

	static void cities(StubServer s) {
		// city, state and zip as CitySearchActivity parses what the user typed.
		s.route("GET", "/ws/cities", r -> Reply.xml(s.listXml("cities",
				c -> StubServer.matches(c.getAttribute("name"), r.param("city"))
						&& StubServer.matches(c.getAttribute("state"), r.param("state"))
						&& StubServer.matches(c.getAttribute("zip"), r.param("zip")))));

		s.route("GET", "/ws/cities/db", r -> new Reply(200, "application/x-sqlite3", cityDatabase(s.records("cities"))));
	}

	/**
	 * The city database as an SQLite 3 file: one table, city (id, name, state, zip, tz, latitude, longitude,
	 * county), the columns CitySearchActivity reads by position. Two pages: the schema and the rows.
	 */
	static byte[] cityDatabase(List<Element> cities) {
		int pageSize = 4096;
		String[] columns = { "id", "name", "state", "zip", "tz", "latitude", "longitude", "county" };
		List<byte[]> rows = new ArrayList<>();
		for (Element city : cities) {
			Object[] values = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				values[i] = city.hasAttribute(columns[i]) ? city.getAttribute(columns[i]) : null;
			}
			rows.add(record(values));
		}
		String sql = "CREATE TABLE city (" + String.join(" TEXT, ", columns) + " TEXT)";
		List<byte[]> schema = List.of(record("table", "city", "city", 2L, sql));

		ByteBuffer file = ByteBuffer.allocate(2 * pageSize);
		file.put("SQLite format 3\0".getBytes(StandardCharsets.US_ASCII));
		file.putShort(16, (short) pageSize);
		file.put(18, (byte) 1).put(19, (byte) 1).put(21, (byte) 64).put(22, (byte) 32).put(23, (byte) 32);
		file.putInt(24, 1); // change counter
		file.putInt(28, 2); // pages
		file.putInt(40, 1); // schema cookie
		file.putInt(44, 4); // schema format
		file.putInt(56, 1); // UTF-8
		file.putInt(92, 1); // version-valid-for, the change counter
		file.putInt(96, 3045000);
		leafPage(file, 0, 100, pageSize, schema);
		leafPage(file, pageSize, 0, pageSize, rows);
		return file.array();
	}

	/** Writes a table b-tree leaf page holding the records as rows 1, 2, ... */
	static void leafPage(ByteBuffer file, int page, int header, int pageSize, List<byte[]> records) {
		int content = page + pageSize;
		int pointer = page + header + 8;
		for (int i = 0; i < records.size(); i++) {
			ByteArrayOutputStream cell = new ByteArrayOutputStream();
			cell.writeBytes(varint(records.get(i).length));
			cell.writeBytes(varint(i + 1));
			cell.writeBytes(records.get(i));
			content -= cell.size();
			if (content < pointer + 2) {
				throw new IllegalStateException("More cities than one database page holds.");
			}
			file.put(content, cell.toByteArray());
			file.putShort(pointer, (short) (content - page));
			pointer += 2;
		}
		file.put(page + header, (byte) 13);
		file.putShort(page + header + 3, (short) records.size());
		file.putShort(page + header + 5, (short) (content - page));
	}

	/** An SQLite record: the header of serial types, then the values (text, a small integer or null). */
	static byte[] record(Object... values) {
		ByteArrayOutputStream types = new ByteArrayOutputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Object value : values) {
			if (value == null) {
				types.write(0);
			} else if (value instanceof Long) {
				types.write(1);
				body.write(((Long) value).intValue());
			} else {
				byte[] text = ((String) value).getBytes(StandardCharsets.UTF_8);
				types.writeBytes(varint(text.length * 2L + 13));
				body.writeBytes(text);
			}
		}
		byte[] size = varint(types.size() + 1);
		if (size.length > 1) {
			size = varint(types.size() + 2);
		}
		ByteArrayOutputStream record = new ByteArrayOutputStream();
		record.writeBytes(size);
		record.writeBytes(types.toByteArray());
		record.writeBytes(body.toByteArray());
		return record.toByteArray();
	}

	/** SQLite's variable-length integer: big-endian groups of 7 bits, the high bit marking that more follow. */
	static byte[] varint(long value) {
		int n = 1;
		while (n < 8 && (value >>> (7 * n)) != 0) {
			n++;
		}
		byte[] bytes = new byte[n];
		for (int i = n - 1; i >= 0; i--) {
			bytes[i] = (byte) ((value & 0x7f) | (i == n - 1 ? 0 : 0x80));
			value >>>= 7;
		}
		return bytes;
	}

	// ---- locations ----

	static void locations(StubServer s) {
		s.route("GET", "/ws/locations", r -> Reply.xml(s.listXml("locations",
				l -> StubServer.matches(l.getAttribute("name"), r.param("name"))
						|| StubServer.matches(l.getAttribute("id"), r.param("name")))));

		s.route("POST", "/ws/locations/search", r -> {
			Element criteria = StubServer.parse(r.body);
			return Reply.xml(s.listXml("locations", l -> matchesSearch(l, criteria)));
		});

		s.route("GET", "/ws/locations/([^/]+)", r -> {
			Element location = s.find("locations", "id", r.group(1));
			if (location == null) {
				return Reply.text(406, "Location " + r.group(1) + " not found.");
			}
			return Reply.xml(detailXml(s, location));
		});

		// <locationPost id=... changed attributes/>: "NULL" clears one; hours come as 19700101HHmm00, and a
		// blank hour as 19700101NULL00, which clears it too.
		s.route("POST", "/ws/locations/update", r -> {
			Element post = StubServer.parse(r.body);
			Element location = s.find("locations", "id", post.getAttribute("id"));
			if (location == null) {
				return Reply.text(406, "Location " + post.getAttribute("id") + " not found.");
			}
			NamedNodeMap attributes = post.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++) {
				Attr a = (Attr) attributes.item(i);
				if (a.getValue().equals("19700101NULL00")) {
					a.setValue("NULL");
				}
				if (a.getName().matches("[a-z]+day(Open|Close)") && !"NULL".equals(a.getValue())
						&& !a.getValue().matches("19700101([01]\\d|2[0-3])[0-5]\\d00")) {
					String typed = a.getValue().replaceAll("^19700101|00$", "");
					return Reply.text(406, "Invalid time " + typed + " for " + a.getName() + "; enter it as HHMM.");
				}
				if (a.getName().equals("name") && "NULL".equals(a.getValue())) {
					return Reply.text(406, "A location name is required.");
				}
			}
			for (int i = 0; i < attributes.getLength(); i++) {
				Attr a = (Attr) attributes.item(i);
				String name = LOCATION_NAMES.getOrDefault(a.getName(), a.getName());
				if ("NULL".equals(a.getValue())) {
					location.removeAttribute(name);
				} else {
					location.setAttribute(name, a.getValue());
				}
				if (DESCRIPTIONS.containsKey(name)) {
					location.removeAttribute(DESCRIPTIONS.get(name));
				}
				if (name.equals("insurAmtRqrd")) {
					location.setAttribute("insurAmtRqrd_n", a.getValue());
				}
			}
			return Reply.xml(detailXml(s, location));
		});

		s.route("GET", "/ws/locations/([^/]+)/trailerPool", r -> trailerPool(s, r));
	}

	/** The location as the detail root, with its customer, salesperson and comments. */
	static String detailXml(StubServer s, Element location) {
		Element copy = (Element) location.cloneNode(true);
		attach(s, copy, "customers", location.getAttribute("customerId"), "customer");
		attach(s, copy, "salespersons", location.getAttribute("salespersonId"), "salesperson");
		return StubServer.xml(GeneralRoutes.appendComments(s, copy, "L", location.getAttribute("id")));
	}

	/**
	 * A locationSearch element's attributes are criteria: flags as Y or N, hours as the HHMM typed, amounts as
	 * insurAmtRqrd_n, the rest as typed (wildcards, substring).
	 */
	static boolean matchesSearch(Element location, Element criteria) {
		NamedNodeMap attributes = criteria.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			String name = LOCATION_NAMES.getOrDefault(attributes.item(i).getNodeName(), attributes.item(i).getNodeName());
			String wanted = attributes.item(i).getNodeValue();
			if (name.endsWith("_c")) {
				continue;
			}
			if (name.endsWith("_n")) {
				name = name.substring(0, name.length() - 2);
			}
			String value = location.getAttribute(name);
			if (name.matches("[a-z]+day(Open|Close)")) {
				value = value.length() == 14 ? value.substring(8, 12) : value;
			}
			if (wanted.equals("Y") || wanted.equals("N")) {
				if (Boolean.parseBoolean(value) != wanted.equals("Y")) {
					return false;
				}
			} else if (!StubServer.matches(value, wanted)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The trailer pool report: the trailers whose pool is this location and that joined it by the end date,
	 * those on a movement only when inprogress=yes, those in the pool at least the given number of days.
	 */
	static Reply trailerPool(StubServer s, StubServer.Request r) throws Exception {
		Element location = s.find("locations", "id", r.group(1));
		if (location == null) {
			return Reply.text(406, "Location " + r.group(1) + " not found.");
		}
		SimpleDateFormat in = new SimpleDateFormat("M/d/yyyy");
		in.setLenient(false);
		SimpleDateFormat stored = new SimpleDateFormat("yyyyMMddHHmmss");
		SimpleDateFormat out = new SimpleDateFormat("MM/dd/yyyy");
		Date start, end;
		int days;
		try {
			start = in.parse(r.param("startDate"));
			end = new Date(in.parse(r.param("endDate")).getTime() + 86400000L - 1);
			days = Integer.parseInt(r.param("days"));
		} catch (Exception e) {
			return Reply.text(406, "Start and end dates must be given as M/D/YYYY and days as a number.");
		}
		boolean inProgress = "yes".equals(r.param("inprogress"));

		List<String> lines = new ArrayList<>();
		int arrived = 0;
		for (Element trailer : s.records("trailers")) {
			if (!trailer.getAttribute("poolLocationId").equals(location.getAttribute("id"))) {
				continue;
			}
			Date since = stored.parse(trailer.getAttribute("poolSince"));
			long daysInPool = (end.getTime() - since.getTime()) / 86400000L;
			boolean onMovement = !trailer.getAttribute("currentMovementId").isEmpty();
			if (since.after(end) || daysInPool < days || (onMovement && !inProgress)) {
				continue;
			}
			if (!since.before(start)) {
				arrived++;
			}
			lines.add(String.format("%-12s %-10s %-7s since %s  %3d days  %s", trailer.getAttribute("id"),
					trailer.getAttribute("trailerTypeDescr"),
					"true".equals(trailer.getAttribute("isEmpty")) ? "empty" : "loaded", out.format(since), daysInPool,
					onMovement ? "on movement " + trailer.getAttribute("currentMovementId") : "in the pool"));
		}

		List<String> page = new ArrayList<>();
		page.add("Trailer Pool Report");
		page.add("Location: " + location.getAttribute("id") + " - " + location.getAttribute("name"));
		page.add(location.getAttribute("city") + ", " + location.getAttribute("state") + " " + location.getAttribute("zip"));
		page.add("Period: " + out.format(start) + " to " + out.format(end) + (inProgress ? ", in progress included" : "")
				+ (days > 0 ? ", at least " + days + " days in the pool" : ""));
		page.add("Pool size: " + location.getAttribute("trailerPoolSize") + "   Minimum: "
				+ location.getAttribute("trailerPoolMin"));
		page.add("");
		page.addAll(lines);
		page.add("");
		page.add("Trailers: " + lines.size() + "   Joined in the period: " + arrived);
		return new Reply(200, "application/pdf", StubServer.pdf(page, Standard14Fonts.FontName.COURIER, false));
	}
}
