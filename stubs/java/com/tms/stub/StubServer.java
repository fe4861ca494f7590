package com.tms.stub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the TMS web service that the app talks to, and for the vendor portal's device paths
 * (https://m.vendor-portal.example/ws/...): a small working replacement on the JDK's HTTP server.
 * Its records live in stubs/data as the XML the app's parsers read, one file a kind, loaded at start
 * and changed in memory by updates and actions. Each area registers its paths in its own *Routes class.
 *
 * Start: java ... com.tms.stub.StubServer PORT [DATA_DIR]; tests call {@link #start(int, String)}.
 */
public class StubServer {

	/** One request as a route sees it. */
	public static class Request {
		public String method, path, body;
		public Map<String, String> query = new LinkedHashMap<>();
		public Headers headers;
		public Matcher match;

		public String group(int i) {
			return match.group(i);
		}

		public String param(String name) {
			return query.get(name);
		}

		public String header(String name) {
			return headers.getFirst(name);
		}
	}

	/** A reply: status, content type and body. */
	public static class Reply {
		public final int code;
		public final String type;
		public final byte[] body;

		public Reply(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}

		public static Reply xml(String xml) {
			return new Reply(200, "application/xml;charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
		}

		public static Reply text(int code, String text) {
			return new Reply(code, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
		}

		/** 204: no content (a search without hits, as the screens expect). */
		static Reply empty() {
			return new Reply(204, "application/xml;charset=UTF-8", new byte[0]);
		}
	}

	public interface Route {
		Reply handle(Request request) throws Exception;
	}

	private static class Entry {
		final String method;
		final Pattern pattern;
		final Route route;

		Entry(String method, Pattern pattern, Route route) {
			this.method = method;
			this.pattern = pattern;
			this.route = route;
		}
	}

	private static StubServer shared;

	private final List<Entry> routes = new ArrayList<>();
	private final Map<String, Document> data = new TreeMap<>();
	private HttpServer http;
	private HttpsServer portal;
	/** The base URL the app uses for this server, e.g. http://127.0.0.1:8080/ws */
	public String baseUrl;

	public StubServer(String dataDir) throws Exception {
		try (Stream<Path> files = Files.list(Paths.get(dataDir))) {
			for (Path file : (Iterable<Path>) files.sorted()::iterator) {
				String name = file.getFileName().toString();
				if (name.endsWith(".xml")) {
					// KIND.xml, and KIND-AREA.xml whose records join that kind's
					String kind = name.substring(0, name.length() - 4).split("-")[0];
					Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile());
					if (data.containsKey(kind)) {
						for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
							data.get(kind).getDocumentElement().appendChild(data.get(kind).importNode(n, true));
						}
					} else {
						data.put(kind, doc);
					}
				}
			}
		}
		StartRoutes.register(this);
		CustomerRoutes.register(this);
		CarrierRoutes.register(this);
		EquipmentRoutes.register(this);
		OrderRoutes.register(this);
		MovementRoutes.register(this);
		AssetDispatchRoutes.register(this);
		BrokerageDispatchRoutes.register(this);
		LocationRoutes.register(this);
		EdiRoutes.register(this);
		VitalSignsRoutes.register(this);
		GeneralRoutes.register(this);
		McRoutes.register(this);
	}

	/** Starts the service on 127.0.0.1:port (0 picks a free one), and the portal when a key store is set. */
	public static synchronized StubServer start(int port, String dataDir) throws Exception {
		StubServer server = new StubServer(dataDir);
		server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.http.createContext("/", server::serve);
		server.http.start();
		server.baseUrl = "http://127.0.0.1:" + server.http.getAddress().getPort() + "/ws";
		server.startPortal();
		shared = server;
		return server;
	}

	/** The server started last in this process. */
	public static StubServer shared() {
		return shared;
	}

	public void stop() {
		http.stop(0);
		if (portal != null) {
			portal.stop(0);
		}
	}

	/**
	 * The portal answers https://m.vendor-portal.example/ws/... on port 443; runs point that host at
	 * 127.0.0.1 (-Djdk.net.hosts.file) and trust this key store's certificate.
	 */
	private void startPortal() throws Exception {
		String keyStore = System.getProperty("stub.keystore");
		if (keyStore == null) {
			return;
		}
		char[] password = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			ks.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		try {
			portal = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.portalPort", 443)), 0);
		} catch (java.net.BindException e) {
			System.err.println("stub portal: port in use, not started: " + e);
			return;
		}
		portal.setHttpsConfigurator(new HttpsConfigurator(ssl));
		portal.createContext("/", this::serve);
		portal.start();
	}

	public void route(String method, String regex, Route route) {
		routes.add(new Entry(method, Pattern.compile(regex), route));
	}

	private void serve(HttpExchange exchange) {
		Reply reply;
		try {
			Request request = new Request();
			request.method = exchange.getRequestMethod();
			request.path = exchange.getRequestURI().getPath();
			request.headers = exchange.getRequestHeaders();
			String rawQuery = exchange.getRequestURI().getRawQuery();
			if (rawQuery != null) {
				for (String pair : rawQuery.split("&")) {
					int eq = pair.indexOf('=');
					String key = eq < 0 ? pair : pair.substring(0, eq);
					String value = eq < 0 ? "" : pair.substring(eq + 1);
					request.query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
				}
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			exchange.getRequestBody().transferTo(body);
			request.body = body.toString(StandardCharsets.UTF_8);
			reply = Reply.text(404, "No such path: " + request.method + " " + request.path);
			for (Entry entry : routes) {
				Matcher m = entry.pattern.matcher(request.path);
				if (entry.method.equals(request.method) && m.matches()) {
					request.match = m;
					reply = entry.route.handle(request);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.text(500, String.valueOf(e));
		}
		try {
			exchange.getResponseHeaders().set("Content-Type", reply.type);
			exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply.body);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ---- the record store ----

	/** The root element of one data file (stubs/data/KIND.xml). */
	public Element root(String kind) {
		Document doc = data.get(kind);
		if (doc == null) {
			throw new IllegalArgumentException("no data file " + kind + ".xml");
		}
		return doc.getDocumentElement();
	}

	/** The records of a kind: the root's child elements. */
	public List<Element> records(String kind) {
		List<Element> list = new ArrayList<>();
		NodeList nodes = root(kind).getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i) instanceof Element) {
				list.add((Element) nodes.item(i));
			}
		}
		return list;
	}

	/** The records of a kind, none when its data file is not there. */
	List<Element> recordsOrNone(String kind) {
		try {
			return records(kind);
		} catch (IllegalArgumentException noSuchKind) {
			return new ArrayList<>();
		}
	}

	/** The first record of a kind whose attribute equals the value, or null. */
	public Element find(String kind, String attribute, String value) {
		for (Element e : records(kind)) {
			if (e.getAttribute(attribute).equals(value)) {
				return e;
			}
		}
		return null;
	}

	/** The record of another area's kind with that id, or null when that kind or record is not there. */
	Element linked(String kind, String id) {
		try {
			return find(kind, "id", id);
		} catch (IllegalArgumentException noSuchKind) {
			return null;
		}
	}

	/** The user the metadata names as the current one. */
	String currentUser() {
		return child(root("metadata"), "currentUser").getAttribute("id");
	}

	/** The kind's root element holding only the records that pass the filter. */
	public String listXml(String kind, Predicate<Element> filter) {
		Element root = (Element) root(kind).cloneNode(false);
		for (Element e : records(kind)) {
			if (filter.test(e)) {
				root.appendChild(e.cloneNode(true));
			}
		}
		return xml(root);
	}

	/** The kind's root element holding one record: the list form most detail parsers read. */
	public String oneXml(String kind, Element record) {
		Element root = (Element) root(kind).cloneNode(false);
		root.appendChild(record.cloneNode(true));
		return xml(root);
	}

	/**
	 * Whether a value matches what the user typed: empty matches all; '*' and '%' are wildcards;
	 * otherwise a case-insensitive substring.
	 */
	public static boolean matches(String value, String pattern) {
		if (pattern == null || pattern.isEmpty()) {
			return true;
		}
		String p = pattern.toLowerCase();
		String v = value == null ? "" : value.toLowerCase();
		if (p.contains("*") || p.contains("%")) {
			return v.matches(Pattern.quote(p).replace("*", "\\E.*\\Q").replace("%", "\\E.*\\Q"));
		}
		return v.contains(p);
	}

	/** Parses a posted XML body. */
	public static Element parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new java.io.ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
	}

	/** Adds a record (from another document, e.g. a posted one) to a kind. */
	public Element add(String kind, Element record) {
		Element copy = (Element) root(kind).getOwnerDocument().importNode(record, true);
		root(kind).appendChild(copy);
		return copy;
	}

	// ---- XML and value helpers ----

	/** The child elements of an element. */
	static List<Element> children(Element e) {
		List<Element> list = new ArrayList<>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				list.add((Element) n);
			}
		}
		return list;
	}

	/** The child elements of an element with that tag name. */
	static List<Element> children(Element e, String tag) {
		List<Element> list = new ArrayList<>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element) n).getTagName().equals(tag)) {
				list.add((Element) n);
			}
		}
		return list;
	}

	/** The first child element with that tag name, or null. */
	static Element child(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element) n).getTagName().equals(name)) {
				return (Element) n;
			}
		}
		return null;
	}

	/** Sets each attribute of one element on another. */
	static void copyAttributes(Element from, Element to) {
		NamedNodeMap attributes = from.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Attr a = (Attr) attributes.item(i);
			to.setAttribute(a.getName(), a.getValue());
		}
	}

	/** An element of the given name in the target's document with the record's attributes. */
	static Element copy(Element target, String name, Element record) {
		Element e = target.getOwnerDocument().createElement(name);
		copyAttributes(record, e);
		return e;
	}

	/** A decimal attribute; zero when it is empty. */
	static BigDecimal amount(Element e, String attribute) {
		String v = e.getAttribute(attribute);
		return v.isEmpty() ? BigDecimal.ZERO : new BigDecimal(v);
	}

	/** The lines as a plain text PDF in 10 point type, 14 points apart, on letter pages (turned when asked). */
	static byte[] pdf(List<String> lines, Standard14Fonts.FontName fontName, boolean landscape) throws IOException {
		PDRectangle size = landscape ? new PDRectangle(PDRectangle.LETTER.getHeight(), PDRectangle.LETTER.getWidth())
				: PDRectangle.LETTER;
		int perPage = (int) ((size.getHeight() - 80) / 14);
		try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			PDType1Font font = new PDType1Font(fontName);
			for (int start = 0; start < lines.size(); start += perPage) {
				PDPage page = new PDPage(size);
				doc.addPage(page);
				try (PDPageContentStream text = new PDPageContentStream(doc, page)) {
					text.beginText();
					text.setFont(font, 10);
					text.setLeading(14);
					text.newLineAtOffset(40, size.getHeight() - 52);
					for (String line : lines.subList(start, Math.min(lines.size(), start + perPage))) {
						text.showText(line);
						text.newLine();
					}
					text.endText();
				}
			}
			doc.save(out);
			return out.toByteArray();
		}
	}

	/** A time as the records store it: yyyyMMddHHmmss. */
	static String timestamp(Date date) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(date);
	}

	/** The current time as the records store it. */
	static String now() {
		return timestamp(new Date());
	}

	public static String xml(Node node) {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter w = new StringWriter();
			t.transform(new DOMSource(node), new StreamResult(w));
			return w.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		StubServer s = start(port, args.length > 1 ? args[1] : "stubs/data");
		System.out.println("TMS stub back end at " + s.baseUrl);
	}
}
