package com.tms.stub;

import com.tms.stub.StubServer.Reply;
import com.tms.stub.StubServer.Request;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * Part of the stand-in back end (see StubServer): the paths of customers, salespersons and their reports.
 * Data: customers.xml, salespersons.xml, receivables.xml (the customers' orders as billed and paid) and
 * serviceFailures.xml; a customer's detail carries its comments from the comments kind. The reports are PDFs
 * made with PDFBox from those records for the parameters the app's report screens send.
 */
public class CustomerRoutes {

	static void register(StubServer s) {
		// Customers by name (home "Customers"), a customer, the advanced search and the update.
		s.route("GET", "/ws/customers", r -> Reply.xml(s.listXml("customers",
				c -> StubServer.matches(c.getAttribute("name"), r.param("name")))));
		s.route("GET", "/ws/customers/([^/]+)", r -> {
			Element customer = s.find("customers", "id", r.group(1));
			return customer == null ? Reply.text(404, "Customer " + r.group(1) + " not found.")
					: Reply.xml(detail(s, customer));
		});
		s.route("POST", "/ws/customers/search", r -> {
			Element criteria = StubServer.parse(r.body);
			return Reply.xml(s.listXml("customers", c -> meetsCriteria(c, criteria)));
		});
		s.route("POST", "/ws/customers/update", r -> update(s, StubServer.parse(r.body)));

		s.route("GET", "/ws/salespersons/([^/]+)", r -> {
			Element salesperson = s.find("salespersons", "id", r.group(1));
			return salesperson == null ? Reply.text(404, "Salesperson " + r.group(1) + " not found.")
					: Reply.xml(StubServer.xml(salesperson));
		});

		s.route("GET", "/ws/customers/([^/]+)/agedARReport", r -> agedAR(s, r));
		s.route("GET", "/ws/customers/([^/]+)/revenueReport", r -> revenue(s, r));
		s.route("GET", "/ws/customers/([^/]+)/unbilledOrdersReport", r -> unbilledOrders(s, r));
		s.route("GET", "/ws/salespersons/([^/]+)/commissionReport", r -> commission(s, r));
		s.route("GET", "/ws/serviceFailures/serviceFailuresReport", r -> serviceFailures(s, r));
	}

	/** The customer as its own root, with its contacts and its comments (from the comments kind). */
	private static String detail(StubServer s, Element customer) {
		Element copy = (Element) customer.cloneNode(true);
		for (Element comment : s.recordsOrNone("comments")) {
			if ("C".equals(comment.getAttribute("parentRowType"))
					&& customer.getAttribute("id").equals(comment.getAttribute("parentRowId"))) {
				Element c = (Element) copy.getOwnerDocument().importNode(comment, false);
				c.removeAttribute("attachmentBytes");
				copy.appendChild(c);
			}
		}
		return StubServer.xml(copy);
	}

	/**
	 * Whether a customer meets each <customerSearch> attribute: amounts (name_n or name) and counts equal,
	 * dates (MM/dd/yyyy) on the same day, true/false alike, text as StubServer.matches; currency codes are
	 * not compared.
	 */
	private static boolean meetsCriteria(Element customer, Element criteria) {
		NamedNodeMap attributes = criteria.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Attr a = (Attr) attributes.item(i);
			String key = a.getName(), wanted = a.getValue();
			if (key.endsWith("_c")) {
				continue;
			}
			if (key.endsWith("_n")) {
				key = key.substring(0, key.length() - 2);
			}
			String value = customer.getAttribute(key);
			boolean ok;
			if (wanted.matches("\\d{1,2}/\\d{1,2}/\\d{4}")) {
				Date day = paramDate(wanted);
				ok = day != null && value.length() >= 8 && value.substring(0, 8).equals(new SimpleDateFormat("yyyyMMdd").format(day));
			} else if (wanted.equalsIgnoreCase("true") || wanted.equalsIgnoreCase("false")) {
				ok = Boolean.parseBoolean(value) == Boolean.parseBoolean(wanted);
			} else if (wanted.matches("-?[\\d,]*\\.?\\d+") && value.matches("-?\\d*\\.?\\d+")) {
				ok = new BigDecimal(wanted.replace(",", "")).compareTo(new BigDecimal(value)) == 0;
			} else {
				ok = StubServer.matches(value, wanted);
			}
			if (!ok) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Applies a <customerPost>: each attribute but the id replaces the stored one, "NULL" clears it. A new
	 * address drops the stored map position. Refused with 406 and a message: an unknown customer, a
	 * cleared name, or a salesperson that does not exist.
	 */
	private static Reply update(StubServer s, Element post) {
		Element customer = s.find("customers", "id", post.getAttribute("id"));
		if (customer == null) {
			return Reply.text(406, "Customer " + post.getAttribute("id") + " not found.");
		}
		if (post.hasAttribute("name") && (post.getAttribute("name").equals("NULL") || post.getAttribute("name").trim().isEmpty())) {
			return Reply.text(406, "A customer must have a name.");
		}
		String salesperson = post.getAttribute("salespersonId");
		if (post.hasAttribute("salespersonId") && !salesperson.equals("NULL") && s.find("salespersons", "id", salesperson) == null) {
			return Reply.text(406, "Salesperson " + salesperson + " does not exist.");
		}
		NamedNodeMap attributes = post.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Attr a = (Attr) attributes.item(i);
			String key = a.getName();
			if (key.equals("id")) {
				continue;
			}
			dropPositionOnNewAddress(customer, key);
			customer.removeAttribute(key + "_n");
			customer.removeAttribute(key + "_c");
			if (a.getValue().equals("NULL")) {
				customer.removeAttribute(key);
			} else {
				customer.setAttribute(key, a.getValue());
			}
		}
		return Reply.xml(detail(s, customer));
	}

	/** A record whose address part changes loses the map position of its old address. */
	static void dropPositionOnNewAddress(Element record, String changed) {
		if (changed.matches("addr1|addr2|city|state|zip")) {
			record.removeAttribute("latitude");
			record.removeAttribute("longitude");
		}
	}

	// ---- reports ----

	/**
	 * Aged AR: the customer's billed orders dated (reportBy) up to the invoice cutoff, less what was paid up
	 * to the payment cutoff, aged from that date to the age date in 30-day buckets. Detail lists each open
	 * item, summary the buckets, total the total alone.
	 */
	private static Reply agedAR(StubServer s, Request r) throws Exception {
		Element customer = s.find("customers", "id", r.group(1));
		if (customer == null) {
			return Reply.text(404, "Customer " + r.group(1) + " not found.");
		}
		String dateField = "gl_date".equals(r.param("reportBy")) ? "glDate"
				: "bill_date".equals(r.param("reportBy")) ? "billDate" : "shipDate";
		String type = String.valueOf(r.param("reportType"));
		Date invoiceCutoff = endOfDay(paramDate(r.param("invoiceCutoffDate")));
		Date paymentCutoff = endOfDay(paramDate(r.param("paymentCutoffDate")));
		Date ageDate = endOfDay(paramDate(r.param("ageDate")));
		boolean pastDueOnly = "yes".equals(r.param("pastDueOnly"));
		boolean openCredits = "yes".equals(r.param("includeOpenCredits"));
		String[] bucketNames = { "Current", "31-60 days", "61-90 days", "Over 90 days" };
		BigDecimal[] buckets = { BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO };

		Pdf pdf = new Pdf("Aged AR report");
		pdf.line("Customer " + customer.getAttribute("id") + " - " + customer.getAttribute("name"));
		pdf.line("Aged by " + r.param("reportBy") + " as of " + r.param("ageDate") + "; invoices through "
				+ r.param("invoiceCutoffDate") + ", payments through " + r.param("paymentCutoffDate"));
		pdf.line("");
		for (Element item : receivables(s, "customerId", customer.getAttribute("id"))) {
			Date date = recordDate(item.getAttribute(dateField));
			if (!"true".equals(item.getAttribute("billed")) || "true".equals(item.getAttribute("voided"))
					|| date == null || date.after(invoiceCutoff)) {
				continue;
			}
			Date paidDate = recordDate(item.getAttribute("paidDate"));
			BigDecimal paid = paidDate != null && !paidDate.after(paymentCutoff) ? StubServer.amount(item, "paid") : BigDecimal.ZERO;
			BigDecimal open = total(item, true, true).subtract(paid);
			long age = TimeUnit.MILLISECONDS.toDays(ageDate.getTime() - date.getTime());
			if (open.signum() == 0 || (open.signum() < 0 && !openCredits) || (pastDueOnly && age <= 30)) {
				continue;
			}
			int bucket = age <= 30 ? 0 : age <= 60 ? 1 : age <= 90 ? 2 : 3;
			buckets[bucket] = buckets[bucket].add(open);
			if (type.equals("detail")) {
				pdf.line("Order " + item.getAttribute("orderId") + "  " + dateField + " " + shown(date) + "  open "
						+ money(open) + "  age " + age + " days (" + bucketNames[bucket] + ")");
			}
		}
		if (!type.equals("total")) {
			pdf.line("");
			for (int i = 0; i < buckets.length; i++) {
				pdf.line(bucketNames[i] + ": " + money(buckets[i]));
			}
		}
		pdf.line("Total open: " + money(buckets[0].add(buckets[1]).add(buckets[2]).add(buckets[3])));
		return pdf.reply();
	}

	/**
	 * Customer revenue: the customer's orders (not voided) dated (dateType B, S or D) in the range; freight,
	 * with fuel and other charges when asked, subtotalled by revenue code (groupBy) or bridge account
	 * (byBridgeAcct). reportType S leaves out the orders.
	 */
	private static Reply revenue(StubServer s, Request r) throws Exception {
		Element customer = s.find("customers", "id", r.group(1));
		if (customer == null) {
			return Reply.text(404, "Customer " + r.group(1) + " not found.");
		}
		String dateField = dateField(r.param("dateType"));
		Date start = paramDate(r.param("startDate")), end = endOfDay(paramDate(r.param("endDate")));
		boolean fuel = "yes".equals(r.param("includeFuelInRev")), other = "yes".equals(r.param("includeOtherInRev"));
		String groupField = "yes".equals(r.param("groupBy")) ? "revenueCode"
				: "yes".equals(r.param("byBridgeAcct")) ? "bridgeAcct" : null;
		Map<String, BigDecimal> groups = new TreeMap<>();
		BigDecimal sum = BigDecimal.ZERO;
		int count = 0;

		Pdf pdf = new Pdf("Customer revenue report");
		pdf.line("Customer " + customer.getAttribute("id") + " - " + customer.getAttribute("name"));
		pdf.line("By " + dateField + " from " + r.param("startDate") + " to " + r.param("endDate")
				+ (fuel ? "; fuel included" : "; fuel excluded") + (other ? "; other charges included" : "; other charges excluded"));
		pdf.line("");
		for (Element item : receivables(s, "customerId", customer.getAttribute("id"))) {
			Date date = recordDate(item.getAttribute(dateField));
			if ("true".equals(item.getAttribute("voided")) || date == null || (start != null && date.before(start)) || date.after(end)) {
				continue;
			}
			BigDecimal revenue = total(item, fuel, other);
			sum = sum.add(revenue);
			count++;
			if (groupField != null) {
				groups.merge(item.getAttribute(groupField), revenue, BigDecimal::add);
			}
			if (!"S".equals(r.param("reportType"))) {
				pdf.line("Order " + item.getAttribute("orderId") + "  " + dateField + " " + shown(date) + "  revenue "
						+ money(revenue) + (groupField != null ? "  " + groupField + " " + item.getAttribute(groupField) : ""));
			}
		}
		for (Map.Entry<String, BigDecimal> group : groups.entrySet()) {
			pdf.line(groupField + " " + group.getKey() + ": " + money(group.getValue()));
		}
		pdf.line("Orders: " + count + "  Total revenue: " + money(sum));
		return pdf.reply();
	}

	/**
	 * Unbilled orders: the customer's orders not yet billed whose date (reportBy O, S or D) is on or before
	 * the cutoff; transferStatus T or N keeps the transferred or the others; voided ones only when asked.
	 */
	private static Reply unbilledOrders(StubServer s, Request r) throws Exception {
		Element customer = s.find("customers", "id", r.group(1));
		if (customer == null) {
			return Reply.text(404, "Customer " + r.group(1) + " not found.");
		}
		String by = String.valueOf(r.param("reportBy"));
		String dateField = by.equals("O") ? "orderDate" : dateField(by);
		Date cutoff = endOfDay(paramDate(r.param("cutoffDate")));
		String transfer = String.valueOf(r.param("transferStatus"));
		boolean voided = "yes".equals(r.param("includeVoided"));
		BigDecimal sum = BigDecimal.ZERO;
		int count = 0;

		Pdf pdf = new Pdf("Unbilled orders report");
		pdf.line("Customer " + customer.getAttribute("id") + " - " + customer.getAttribute("name"));
		pdf.line("By " + dateField + " through " + r.param("cutoffDate") + (transfer.equals("T") ? "; transferred only"
				: transfer.equals("N") ? "; not transferred only" : "") + (voided ? "; voided included" : ""));
		pdf.line("");
		for (Element item : receivables(s, "customerId", customer.getAttribute("id"))) {
			Date date = recordDate(item.getAttribute(dateField));
			boolean transferred = "true".equals(item.getAttribute("transferred"));
			if ("true".equals(item.getAttribute("billed")) || (!voided && "true".equals(item.getAttribute("voided")))
					|| date == null || date.after(cutoff) || (transfer.equals("T") && !transferred)
					|| (transfer.equals("N") && transferred)) {
				continue;
			}
			BigDecimal amount = total(item, true, true);
			sum = sum.add(amount);
			count++;
			pdf.line("Order " + item.getAttribute("orderId") + "  " + dateField + " " + shown(date) + "  amount "
					+ money(amount) + (transferred ? "  transferred" : "  not transferred")
					+ ("true".equals(item.getAttribute("voided")) ? "  voided" : ""));
		}
		pdf.line("Unbilled orders: " + count + "  Total: " + money(sum));
		return pdf.reply();
	}

	/**
	 * Salesperson commission: the salesperson's billed orders dated (dateType S, B or D) in the range (all
	 * dates when none is sent), at the salesperson's percentage. Detail lists each order, summary each
	 * customer, total the total alone.
	 */
	private static Reply commission(StubServer s, Request r) throws Exception {
		Element salesperson = s.find("salespersons", "id", r.group(1));
		if (salesperson == null) {
			return Reply.text(404, "Salesperson " + r.group(1) + " not found.");
		}
		String dateField = dateField(r.param("dateType"));
		Date start = paramDate(r.param("startDate"));
		Date end = r.param("endDate") != null ? endOfDay(paramDate(r.param("endDate"))) : start != null ? endOfDay(start) : null;
		String type = String.valueOf(r.param("reportType"));
		BigDecimal rate = new BigDecimal(salesperson.getAttribute("percentage")).movePointLeft(2);
		Map<String, BigDecimal> perCustomer = new TreeMap<>();
		BigDecimal revenueSum = BigDecimal.ZERO;

		Pdf pdf = new Pdf("Salesperson commission report");
		pdf.line("Salesperson " + salesperson.getAttribute("id") + " - " + salesperson.getAttribute("name") + " at "
				+ salesperson.getAttribute("percentage") + "%");
		pdf.line("By " + dateField + (start == null ? ", all dates" : " from " + r.param("startDate")
				+ (r.param("endDate") != null ? " to " + r.param("endDate") : "")));
		pdf.line("");
		for (Element item : receivables(s, "salespersonId", salesperson.getAttribute("id"))) {
			Date date = recordDate(item.getAttribute(dateField));
			if (!"true".equals(item.getAttribute("billed")) || "true".equals(item.getAttribute("voided")) || date == null
					|| (start != null && (date.before(start) || date.after(end)))) {
				continue;
			}
			BigDecimal revenue = total(item, true, true);
			revenueSum = revenueSum.add(revenue);
			Element customer = s.find("customers", "id", item.getAttribute("customerId"));
			String who = item.getAttribute("customerId") + (customer == null ? "" : " " + customer.getAttribute("name"));
			perCustomer.merge(who, revenue, BigDecimal::add);
			if (type.equals("D")) {
				pdf.line("Order " + item.getAttribute("orderId") + "  " + who + "  " + dateField + " " + shown(date)
						+ "  revenue " + money(revenue) + "  commission " + money(revenue.multiply(rate)));
			}
		}
		if (!type.equals("T")) {
			for (Map.Entry<String, BigDecimal> c : perCustomer.entrySet()) {
				pdf.line(c.getKey() + ": revenue " + money(c.getValue()) + "  commission " + money(c.getValue().multiply(rate)));
			}
		}
		pdf.line("Total revenue: " + money(revenueSum) + "  Total commission: " + money(revenueSum.multiply(rate)));
		return pdf.reply();
	}

	/**
	 * Service failures of a customer (type C), carrier (P) or driver (D) in the date range, of the stop types
	 * included (shippers SH, pickups PU, deliveries SO, consignees CO), sorted by date, order or reason
	 * (secondarySort D, O, R). Detail (reportType D) lists them, with comments when asked; both list the
	 * count per reason, and the count per month with showTrends.
	 */
	private static Reply serviceFailures(StubServer s, Request r) throws Exception {
		String type = String.valueOf(r.param("type")), id = String.valueOf(r.param("id"));
		String field = type.equals("C") ? "customerId" : type.equals("P") ? "carrierId" : "driverId";
		String kind = type.equals("C") ? "customers" : type.equals("P") ? "carriers" : "drivers";
		String label = type.equals("C") ? "Customer" : type.equals("P") ? "Carrier" : "Driver";
		Date start = paramDate(r.param("startDate")), end = endOfDay(paramDate(r.param("endDate")));
		List<String> stopTypes = new ArrayList<>();
		String[][] includes = { { "includeShippers", "SH" }, { "includePickups", "PU" }, { "includeDeliveries", "SO" },
				{ "includeConsignees", "CO" } };
		for (String[] include : includes) {
			if ("Y".equals(r.param(include[0]))) {
				stopTypes.add(include[1]);
			}
		}
		List<Element> failures = new ArrayList<>();
		for (Element failure : s.recordsOrNone("serviceFailures")) {
			Date date = recordDate(failure.getAttribute("date"));
			if (failure.getAttribute(field).equals(id) && stopTypes.contains(failure.getAttribute("stopType"))
					&& date != null && (start == null || !date.before(start)) && !date.after(end)) {
				failures.add(failure);
			}
		}
		String sortField = "O".equals(r.param("secondarySort")) ? "orderId" : "R".equals(r.param("secondarySort")) ? "reason" : "date";
		failures.sort(Comparator.comparing((Element e) -> e.getAttribute(sortField)).thenComparing(e -> e.getAttribute("date")));

		Element subject = null;
		for (Element e : s.recordsOrNone(kind)) {
			if (e.getAttribute("id").equals(id)) {
				subject = e;
			}
		}
		String name = subject == null ? "" : subject.hasAttribute("name") ? subject.getAttribute("name")
				: (subject.getAttribute("firstName") + " " + subject.getAttribute("lastName")).trim();
		Pdf pdf = new Pdf("Service failures report");
		pdf.line(label + " " + id + (name.isEmpty() ? "" : " - " + name));
		pdf.line("From " + r.param("startDate") + " to " + r.param("endDate") + "; stop types " + String.join(", ", stopTypes));
		pdf.line("");
		Map<String, Integer> perReason = new TreeMap<>(), perMonth = new TreeMap<>();
		for (Element failure : failures) {
			Date date = recordDate(failure.getAttribute("date"));
			perReason.merge(failure.getAttribute("reason"), 1, Integer::sum);
			perMonth.merge(new SimpleDateFormat("yyyy-MM").format(date), 1, Integer::sum);
			if ("D".equals(r.param("reportType"))) {
				pdf.line(shown(date) + "  order " + failure.getAttribute("orderId") + "  " + failure.getAttribute("stopType")
						+ "  " + failure.getAttribute("reason"));
				if ("Y".equals(r.param("includeComments"))) {
					pdf.line("    " + failure.getAttribute("comments"));
				}
			}
		}
		for (Map.Entry<String, Integer> reason : perReason.entrySet()) {
			pdf.line(reason.getKey() + ": " + reason.getValue());
		}
		if ("Y".equals(r.param("showTrends"))) {
			for (Map.Entry<String, Integer> month : perMonth.entrySet()) {
				pdf.line("Trend " + month.getKey() + ": " + month.getValue());
			}
		}
		pdf.line("Service failures: " + failures.size());
		return pdf.reply();
	}

	private static List<Element> receivables(StubServer s, String field, String id) {
		List<Element> list = new ArrayList<>();
		for (Element item : s.records("receivables")) {
			if (item.getAttribute(field).equals(id)) {
				list.add(item);
			}
		}
		return list;
	}

	/** The date attribute the screens' first letters name: B bill, D delivery, else ship. */
	private static String dateField(String letter) {
		return "B".equals(letter) ? "billDate" : "D".equals(letter) ? "deliveryDate" : "shipDate";
	}

	private static BigDecimal total(Element item, boolean fuel, boolean other) {
		BigDecimal sum = StubServer.amount(item, "freight");
		if (fuel) {
			sum = sum.add(StubServer.amount(item, "fuel"));
		}
		if (other) {
			sum = sum.add(StubServer.amount(item, "other"));
		}
		return sum;
	}

	static String money(BigDecimal amount) {
		return String.format("%,.2f", amount);
	}

	/** A stored date (yyyyMMddHHmmss), null when empty. */
	private static Date recordDate(String value) throws ParseException {
		return value == null || value.isEmpty() ? null : new SimpleDateFormat("yyyyMMddHHmmss").parse(value);
	}

	/** A date parameter as the screens send it (M/d/yyyy), null when missing or not a date. */
	private static Date paramDate(String value) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("M/d/yyyy");
			format.setLenient(false);
			return value == null ? null : format.parse(value);
		} catch (ParseException e) {
			return null;
		}
	}

	private static Date endOfDay(Date day) {
		return day == null ? new Date() : new Date(day.getTime() + TimeUnit.DAYS.toMillis(1) - 1);
	}

	private static String shown(Date date) {
		return new SimpleDateFormat("MM/dd/yyyy").format(date);
	}

	/** A plain text PDF, one line after another, on as many pages as it takes. */
	static class Pdf {
		private final List<String> lines = new ArrayList<>();

		Pdf(String title) {
			lines.add(title);
			lines.add("");
		}

		void line(String text) {
			lines.add(text);
		}

		Reply reply() throws Exception {
			return new Reply(200, "application/pdf", StubServer.pdf(lines, Standard14Fonts.FontName.HELVETICA, false));
		}
	}
}
