package com.tms.stub;

import com.tms.stub.StubServer.Reply;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Part of the stand-in back end (see StubServer): the paths of users, comments, lookups (thumbs),
 * geocoding, images and application locks.
 * Data: users.xml, comments.xml, commentTypes.xml, thumbs.xml, images.xml, documentTypes.xml,
 * locks.xml; geocoding reads the stored cities (LocationRoutes' cities.xml).
 */
public class GeneralRoutes {

	static void register(StubServer s) {
		users(s);
		comments(s);
		thumbs(s);
		geocode(s);
		images(s);
		locks(s);
	}

	/**
	 * Appends to a record's reply element the comments of that record (rowType as Comment's codes: C customer,
	 * P carrier, T tractor, E trailer, D driver, L location, U user), as the detail parsers read them.
	 */
	public static Element appendComments(StubServer s, Element parent, String rowType, String rowId) {
		for (Element c : commentsOf(s, rowType, rowId)) {
			parent.appendChild(parent.getOwnerDocument().importNode(c, true));
		}
		return parent;
	}

	/** The comments of one record, as copies in the comments' document (import them into a reply). */
	public static List<Element> commentsOf(StubServer s, String rowType, String rowId) {
		List<Element> list = new ArrayList<>();
		for (Element c : s.records("comments")) {
			if (c.getAttribute("parentRowType").equals(rowType) && c.getAttribute("parentRowId").equals(rowId)) {
				Element copy = (Element) c.cloneNode(true);
				copy.removeAttribute("attachmentBytes");
				list.add(copy);
			}
		}
		return list;
	}

	// ---- users ----

	static void users(StubServer s) {
		// The users whose id or name matches the typed text.
		s.route("GET", "/ws/users", r -> Reply.xml(s.listXml("users",
				u -> StubServer.matches(u.getAttribute("id"), r.param("wildcard"))
						|| StubServer.matches(u.getAttribute("name"), r.param("wildcard")))));

		// Advanced search: <userSearch id=".." name=".." phone=".." .../>, every given attribute must match.
		s.route("POST", "/ws/users/search", r -> {
			NamedNodeMap criteria = StubServer.parse(r.body).getAttributes();
			return Reply.xml(s.listXml("users", u -> {
				for (int i = 0; i < criteria.getLength(); i++) {
					Node c = criteria.item(i);
					if (!StubServer.matches(u.getAttribute(c.getNodeName()), c.getNodeValue())) {
						return false;
					}
				}
				return true;
			}));
		});

		// Update: <userPost id=".." name=".." .../>, "NULL" clears a value; answers the user as the detail does.
		s.route("POST", "/ws/users/update", r -> {
			Element post = StubServer.parse(r.body);
			Element user = s.find("users", "id", post.getAttribute("id"));
			if (user == null) {
				return Reply.text(406, "User " + post.getAttribute("id") + " not found.");
			}
			if ("NULL".equals(post.getAttribute("name"))) {
				return Reply.text(406, "A user must have a name.");
			}
			NamedNodeMap values = post.getAttributes();
			for (int i = 0; i < values.getLength(); i++) {
				Node v = values.item(i);
				if (!v.getNodeName().equals("id")) {
					user.setAttribute(v.getNodeName(), "NULL".equals(v.getNodeValue()) ? "" : v.getNodeValue());
				}
			}
			return Reply.xml(userXml(s, user));
		});

		// Detail: the user element itself, with its comments inside.
		s.route("GET", "/ws/users/([^/]+)", r -> {
			Element user = s.find("users", "id", r.group(1));
			if (user == null) {
				return Reply.text(404, "User " + r.group(1) + " not found.");
			}
			return Reply.xml(userXml(s, user));
		});
	}

	static String userXml(StubServer s, Element user) {
		return StubServer.xml(appendComments(s, (Element) user.cloneNode(true), "U", user.getAttribute("id")));
	}

	// ---- comments ----

	static void comments(StubServer s) {
		s.route("GET", "/ws/comments/commentTypes", r -> Reply.xml(s.listXml("commentTypes", t -> true)));

		// The attached file of a comment, as it was posted (base64 attachmentBytes).
		s.route("GET", "/ws/comments/([^/]+)/attachment", r -> {
			Element c = s.find("comments", "id", r.group(1));
			if (c == null || c.getAttribute("attachmentBytes").isEmpty()) {
				return Reply.text(404, "Comment " + r.group(1) + " has no attachment.");
			}
			byte[] bytes = Base64.getMimeDecoder().decode(c.getAttribute("attachmentBytes"));
			return new Reply(200, mimeType(c.getAttribute("attachFileName")), bytes);
		});

		s.route("GET", "/ws/comments/([A-Z])/([^/]+)", r -> {
			Element root = (Element) s.root("comments").cloneNode(false);
			return Reply.xml(StubServer.xml(appendComments(s, root, r.group(1), r.group(2))));
		});

		// Create: <comment commentTypeId parentRowType parentRowId comments [attachmentBytes]/>; 201 with the comment.
		s.route("PUT", "/ws/comments/", r -> {
			Element post = StubServer.parse(r.body);
			Element type = s.find("commentTypes", "id", post.getAttribute("commentTypeId"));
			if (type == null) {
				return Reply.text(406, "Unknown comment type " + post.getAttribute("commentTypeId") + ".");
			}
			if (post.getAttribute("comments").trim().isEmpty()) {
				return Reply.text(406, "Comment text is required.");
			}
			Element c = s.add("comments", post);
			c.setAttribute("id", "GC" + (s.records("comments").size() + 1) + "-" + System.currentTimeMillis() % 100000);
			c.setAttribute("companyId", s.root("metadata").getAttribute("companyId"));
			c.setAttribute("commentTypeDescr", type.getAttribute("descr"));
			c.setAttribute("enteredDate", StubServer.now());
			Element current = StubServer.child(s.root("metadata"), "currentUser");
			c.setAttribute("enteredUserId", current == null ? "" : current.getAttribute("id"));
			String bytes = c.getAttribute("attachmentBytes");
			c.setAttribute("attachFileName", bytes.isEmpty() ? "" : "attachment." + extension(Base64.getMimeDecoder().decode(bytes)));
			Element reply = (Element) c.cloneNode(true);
			reply.removeAttribute("attachmentBytes");
			return new Reply(201, "application/xml;charset=UTF-8", StubServer.xml(reply).getBytes(StandardCharsets.UTF_8));
		});
	}

	/** The kind of an attached file, from its first bytes: a photo, a PDF, or else the CSV the picker offers. */
	static String extension(byte[] bytes) {
		if (bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8) {
			return "jpg";
		}
		if (bytes.length > 4 && new String(bytes, 0, 4, StandardCharsets.ISO_8859_1).equals("%PDF")) {
			return "pdf";
		}
		if (bytes.length > 4 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P') {
			return "png";
		}
		return "csv";
	}

	static String mimeType(String fileName) {
		String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
		switch (ext) {
			case "jpg":
			case "jpeg":
				return "image/jpeg";
			case "png":
				return "image/png";
			case "pdf":
				return "application/pdf";
			case "csv":
				return "text/csv";
			default:
				return "application/octet-stream";
		}
	}

	// ---- lookups ----

	static void thumbs(StubServer s) {
		s.route("GET", "/ws/thumbs/([^/]+)", r -> {
			Element thumb = null;
			for (Element t : s.records("thumbs")) {
				if (t.getAttribute("kind").equals(r.group(1))) {
					thumb = t;
					break;
				}
			}
			if (thumb == null) {
				return Reply.text(404, "No lookup list of kind " + r.group(1) + ".");
			}
			Element reply = (Element) thumb.cloneNode(false);
			reply.removeAttribute("records");
			List<Element> cols = new ArrayList<>();
			for (Node n = thumb.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && n.getNodeName().equals("col")) {
					cols.add((Element) n);
					Element col = (Element) n.cloneNode(false);
					col.removeAttribute("from");
					reply.appendChild(col);
				}
			}
			String field = r.param("field");
			if (field == null || field.isEmpty() || field.equals("null")) {
				field = thumb.getAttribute("resultField");
			}
			for (Element row : rows(s, thumb, cols)) {
				if (StubServer.matches(row.getAttribute(field), r.param("query"))) {
					reply.appendChild(row);
				}
			}
			return Reply.xml(StubServer.xml(reply));
		});
	}

	/** A thumb's rows: made from the stored records it names, else its own rows. */
	static List<Element> rows(StubServer s, Element thumb, List<Element> cols) {
		List<Element> rows = new ArrayList<>();
		if (!thumb.getAttribute("records").isEmpty()) {
			for (Element record : s.records(thumb.getAttribute("records"))) {
				Element row = thumb.getOwnerDocument().createElement("row");
				for (Element col : cols) {
					String from = col.getAttribute("from").isEmpty() ? col.getAttribute("name") : col.getAttribute("from");
					row.setAttribute(col.getAttribute("name"), record.getAttribute(from));
				}
				rows.add(row);
			}
		} else {
			for (Node n = thumb.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && n.getNodeName().equals("row")) {
					rows.add((Element) n.cloneNode(true));
				}
			}
		}
		return rows;
	}

	// ---- geocoding ----

	static void geocode(StubServer s) {
		// The position of the address's city, from the stored cities: by zip when one matches, else by city
		// and state.
		s.route("GET", "/ws/geocode", r -> {
			List<Element> cities = s.recordsOrNone("cities");
			String city = String.valueOf(r.param("city")).trim();
			String state = String.valueOf(r.param("state")).trim();
			String zip = String.valueOf(r.param("zip")).trim();
			Element found = null;
			for (Element c : cities) {
				if (!zip.isEmpty() && zip.equals(c.getAttribute("zip")) && !c.getAttribute("latitude").isEmpty()) {
					found = c;
					break;
				}
			}
			for (Element c : cities) {
				if (found == null && city.equalsIgnoreCase(c.getAttribute("name"))
						&& state.equalsIgnoreCase(c.getAttribute("state")) && !c.getAttribute("latitude").isEmpty()) {
					found = c;
				}
			}
			if (found == null) {
				return Reply.text(404, "No position found for " + city + ", " + state + " " + zip + ".");
			}
			return Reply.xml("<position latitude=\"" + found.getAttribute("latitude") + "\" longitude=\""
					+ found.getAttribute("longitude") + "\"/>");
		});
	}

	// ---- imaging ----

	static void images(StubServer s) {
		s.route("GET", "/ws/images/([^/]+)/([^/]+)/documentTypes", r -> Reply.xml(s.listXml("documentTypes",
				t -> t.getAttribute("rowTypes").isEmpty()
						|| Arrays.asList(t.getAttribute("rowTypes").split(",")).contains(r.group(1)))));

		s.route("GET", "/ws/images/([^/]+)/([^/]+)", r -> Reply.xml(s.listXml("images",
				i -> i.getAttribute("parentRowType").equals(r.group(1)) && i.getAttribute("parentRowId").equals(r.group(2)))));

		// One image as a PDF, made from its stored record.
		s.route("GET", "/ws/images/([^/]+)", r -> {
			Element image = s.find("images", "id", r.group(1));
			if (image == null) {
				return Reply.text(404, "Image " + r.group(1) + " not found.");
			}
			return new Reply(200, "application/pdf", pdf(image));
		});

		// A new image (the JPEG as the body) filed under a document type; 201 with its confirmation number.
		s.route("POST", "/ws/images/([^/]+)/([^/]+)/([^/]+)", r -> {
			Element type = s.find("documentTypes", "id", r.group(3));
			if (type == null) {
				return Reply.text(406, "Unknown document type " + r.group(3) + ".");
			}
			if (r.body.isEmpty()) {
				return Reply.text(406, "No image received.");
			}
			Element image = s.root("images").getOwnerDocument().createElement("image");
			String id = "GI" + (s.records("images").size() + 1) + "-" + System.currentTimeMillis() % 100000;
			image.setAttribute("id", id);
			image.setAttribute("database", "IMG");
			image.setAttribute("appId", "LME");
			image.setAttribute("imageCount", "1");
			image.setAttribute("descr", type.getAttribute("description"));
			image.setAttribute("scanDate", StubServer.now());
			image.setAttribute("categoryId", String.valueOf(s.records("documentTypes").indexOf(type) + 1));
			image.setAttribute("parentRowType", r.group(1));
			image.setAttribute("parentRowId", r.group(2));
			image.setAttribute("bytes", String.valueOf(r.body.length()));
			String[][] indexes = {{"1", r.group(2)}, {"2", r.group(3)}};
			for (String[] ix : indexes) {
				Element index = image.getOwnerDocument().createElement("index");
				index.setAttribute("type", ix[0]);
				index.setAttribute("value", ix[1]);
				image.appendChild(index);
			}
			s.root("images").appendChild(image);
			return new Reply(201, "text/plain;charset=UTF-8", id.getBytes(StandardCharsets.UTF_8));
		});
	}

	/** A one-page PDF telling the image's description, date, record and index entries. */
	static byte[] pdf(Element image) throws Exception {
		List<String> lines = new ArrayList<>();
		lines.add(image.getAttribute("descr") + " (" + image.getAttribute("imageCount") + " page(s))");
		lines.add("Scanned " + image.getAttribute("scanDate") + " for " + image.getAttribute("parentRowType")
				+ " " + image.getAttribute("parentRowId"));
		for (Node n = image.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				lines.add("Index " + ((Element) n).getAttribute("type") + ": " + ((Element) n).getAttribute("value"));
			}
		}
		return StubServer.pdf(lines, Standard14Fonts.FontName.HELVETICA, false);
	}

	// ---- application locks ----

	static void locks(StubServer s) {
		s.route("GET", "/ws/sysadmin/locks", r -> Reply.xml(s.listXml("locks", l -> true)));

		// Clears the locks of the posted type whose every entry is among the posted <lockList> entries.
		s.route("POST", "/ws/sysadmin/locks/unlock", r -> {
			Element post = StubServer.parse(r.body);
			List<String> posted = entries(post);
			List<Element> cleared = new ArrayList<>();
			for (Element lock : s.records("locks")) {
				List<String> held = entries(lock);
				if (lock.getAttribute("lockType").equals(post.getAttribute("lockType")) && !held.isEmpty()
						&& posted.containsAll(held)) {
					cleared.add(lock);
				}
			}
			if (cleared.isEmpty()) {
				return Reply.text(406, "No " + post.getAttribute("lockType") + " lock holds " + posted + ".");
			}
			for (Element lock : cleared) {
				lock.getParentNode().removeChild(lock);
			}
			return Reply.text(200, "");
		});
	}

	static List<String> entries(Element lock) {
		List<String> list = new ArrayList<>();
		for (Node n = lock.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals("lockList")) {
				list.add(n.getTextContent().trim());
			}
		}
		return list;
	}
}
