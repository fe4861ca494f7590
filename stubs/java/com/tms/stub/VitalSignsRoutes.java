package com.tms.stub;

import com.tms.stub.StubServer.Reply;
import com.tms.stub.StubServer.Request;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.w3c.dom.Element;

/**
 * Part of the stand-in back end (see StubServer): the paths of vital signs. The asset and
 * brokerage profiles of the company, the figures of a profile (one column a day of its dates, then a
 * total and a per-day average), computed from the stored orders, their stops, other charges and
 * movements, the tractors, trailers, drivers, carriers, customers, receivables and service failures;
 * and each chart of a profile: a PNG bar chart of one figure a day, drawn with java.awt.
 * Data: dailySnapshotProfiles.xml, dailyBrokProfiles.xml (each profile's goals are the stub's own
 * attributes), and the records of orders-vital.xml, stops-vital.xml, otherCharges-vital.xml,
 * movements-vital.xml and serviceFailures-vital.xml, which fall on the profiles' dates.
 */
public class VitalSignsRoutes {

	static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("MM/dd/yyyy");
	static final DateTimeFormatter STORED = DateTimeFormatter.ofPattern("yyyyMMdd");

	/** The figures that count things or miles; the percentages; the rest are amounts. */
	static final Set<String> COUNTS = new HashSet<>(Arrays.asList("billedMiles", "loadedMiles", "emptyMiles",
			"totalMiles", "numberOfOrders", "orderAverageBillMiles", "ordersEntered", "dispatchesMade",
			"dispatchesCompleted", "driverExits", "accidents", "osd", "serviceFailures", "totalTractors",
			"openTractors", "workingTractors", "totalTrailers", "idleTrailers", "inServiceTrailers", "movementCount",
			"movementCountGoal", "movementCountDifference", "movementAvgMileage", "movementsEntered", "carriersAdded",
			"telemarketingCallsMade", "customersServiced", "negativeMarginMoves", "customersAdded", "ordersBilled",
			"collectionCalls"));
	static final Set<String> PERCENTS = new HashSet<>(Arrays.asList("fuelSurchargePercentage",
			"accessorialsPercentage", "revenueGoalPercentage", "deadheadPercentage", "deadheadPercentageGoal",
			"deadheadPercentageDifference", "inServicePercentage", "inServicePercentageGoal",
			"inServicePercentageDifference", "trailerUtilization", "trailerUtilizationGoal",
			"trailerUtilizationDifference", "percentAccessorial", "percentRevenueGoal", "percentMargin",
			"percentMarginGoal", "percentMarginDifference", "percentTargetMargin", "percentTargetMarginDifference",
			"percentFuelSurcharge"));

	static void register(StubServer s) {
		// The profiles of the company the request names (else the metadata's), with their chart names.
		s.route("GET", "/ws/vitalSigns/profiles", r -> Reply.xml(s.listXml("dailySnapshotProfiles",
				p -> p.getAttribute("companyId").equals(company(s, r)))));
		s.route("GET", "/ws/vitalSigns/brokerage/profiles", r -> Reply.xml(s.listXml("dailyBrokProfiles",
				p -> p.getAttribute("companyId").equals(company(s, r)))));

		// A profile's figures: a column a day, a total and a per-day average.
		s.route("GET", "/ws/vitalSigns/data", r -> data(s, r, false));
		s.route("GET", "/ws/vitalSigns/brokerage/data", r -> data(s, r, true));

		// A chart of one figure of a profile, a bar a day.
		s.route("GET", "/ws/vitalSigns/image", r -> image(s, r, false));
		s.route("GET", "/ws/vitalSigns/brokerage/image", r -> image(s, r, true));
	}

	private static String company(StubServer s, Request r) {
		String id = r.header("companyId");
		return id == null || id.isEmpty() ? s.root("metadata").getAttribute("companyId") : id;
	}

	private static Element profile(StubServer s, Request r, boolean brokerage) {
		Element p = s.find(brokerage ? "dailyBrokProfiles" : "dailySnapshotProfiles", "id", String.valueOf(r.param("id")));
		return p != null && p.getAttribute("companyId").equals(company(s, r)) ? p : null;
	}

	private static Reply data(StubServer s, Request r, boolean brokerage) {
		Element p = profile(s, r, brokerage);
		if (p == null) {
			return Reply.text(406, "Profile " + r.param("id") + " not found.");
		}
		Element root = (Element) s.root(brokerage ? "dailyBrokProfiles" : "dailySnapshotProfiles").cloneNode(false);
		String tag = brokerage ? "brokerageVitalSignsDataColumn" : "vitalSignsDataColumn";
		String dateName = brokerage ? "date" : "dateOrValue";
		for (Column column : columns(s, p, brokerage)) {
			Element e = root.getOwnerDocument().createElement(tag);
			e.setAttribute(dateName, column.label);
			e.setAttribute("dayOfWeek", column.dayOfWeek);
			for (Map.Entry<String, Double> f : column.figures.entrySet()) {
				e.setAttribute(f.getKey(), format(f.getKey(), f.getValue()));
			}
			root.appendChild(e);
		}
		return Reply.xml(StubServer.xml(root));
	}

	private static Reply image(StubServer s, Request r, boolean brokerage) throws Exception {
		Element p = profile(s, r, brokerage);
		String name = String.valueOf(r.param("imageName"));
		String figure = name.replaceAll("\\.[A-Za-z]+$", "");
		if (p == null || !charts(p).contains(name)) {
			return Reply.text(404, "No chart " + name + " for profile " + r.param("id") + ".");
		}
		List<Column> days = columns(s, p, brokerage);
		days = days.subList(0, days.size() - 2);
		if (!days.get(0).figures.containsKey(figure)) {
			return Reply.text(404, "No figure " + figure + ".");
		}
		double[] values = new double[days.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = days.get(i).figures.get(figure);
		}
		Double goal = days.get(0).figures.get(figure + "Goal");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(chart(values, goal), "png", png);
		return new Reply(200, "image/png", png.toByteArray());
	}

	private static List<String> charts(Element p) {
		List<String> names = new ArrayList<>();
		for (Element e : StubServer.children(p, "imageFileName")) {
			names.add(e.getTextContent().trim());
		}
		return names;
	}

	/** The chart: 480 by 320, white, a blue bar a day (red below zero) and the goal as a green line. */
	static BufferedImage chart(double[] values, Double goal) {
		int width = 480, height = 320, margin = 20;
		double max = goal == null ? 0 : Math.max(goal, 0), min = goal == null ? 0 : Math.min(goal, 0);
		for (double v : values) {
			max = Math.max(max, v);
			min = Math.min(min, v);
		}
		double span = max - min == 0 ? 1 : max - min;
		int plot = height - 2 * margin;
		int zero = margin + (int) Math.round(max / span * plot);
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		int slot = (width - 2 * margin) / values.length;
		for (int i = 0; i < values.length; i++) {
			int y = margin + (int) Math.round((max - values[i]) / span * plot);
			g.setColor(values[i] < 0 ? new Color(200, 40, 40) : new Color(40, 90, 200));
			g.fillRect(margin + i * slot + slot / 6, Math.min(y, zero), slot * 2 / 3, Math.abs(zero - y));
		}
		g.setColor(Color.DARK_GRAY);
		g.drawLine(margin, zero, width - margin, zero);
		g.drawLine(margin, margin, margin, height - margin);
		if (goal != null) {
			int y = margin + (int) Math.round((max - goal) / span * plot);
			g.setColor(new Color(30, 150, 60));
			g.setStroke(new BasicStroke(3));
			g.drawLine(margin, y, width - margin, y);
		}
		g.dispose();
		return image;
	}

	// ---- the figures ----

	/** One column of the report: its date (or what it sums up), its day and its figures by attribute. */
	static class Column {
		String label, dayOfWeek;
		Map<String, Double> figures;

		Column(String label, String dayOfWeek, Map<String, Double> figures) {
			this.label = label;
			this.dayOfWeek = dayOfWeek;
			this.figures = figures;
		}
	}

	/** A column for each day of the profile's dates, then the total ("N days") and the average ("Per day"). */
	static List<Column> columns(StubServer s, Element p, boolean brokerage) {
		LocalDate start = LocalDate.parse(p.getAttribute("startDateValue"), SHOWN);
		LocalDate end = LocalDate.parse(p.getAttribute("endDateValue"), SHOWN);
		int days = (int) (end.toEpochDay() - start.toEpochDay()) + 1;
		Profile profile = new Profile(s, p, brokerage);
		List<Column> columns = new ArrayList<>();
		Map<String, Double> average = new LinkedHashMap<>();
		for (LocalDate day = start; !day.isAfter(end); day = day.plusDays(1)) {
			Map<String, Double> f = profile.figures(day, day);
			columns.add(new Column(day.format(SHOWN), day.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US), f));
			for (Map.Entry<String, Double> e : f.entrySet()) {
				average.merge(e.getKey(), e.getValue() / days, Double::sum);
			}
		}
		columns.add(new Column(days + " days", "", profile.figures(start, end)));
		columns.add(new Column("Per day", "", average));
		return columns;
	}

	/** What a profile chooses: its orders with their charges and movement, its movements and equipment. */
	static class Profile {
		final StubServer s;
		final Element p;
		final boolean brokerage;
		final List<Order> orders = new ArrayList<>();
		final List<Element> moves = new ArrayList<>();
		final Set<String> tractors = new HashSet<>(), trailers = new HashSet<>();
		final String dateBasis, goalBasis;

		Profile(StubServer s, Element p, boolean brokerage) {
			this.s = s;
			this.p = p;
			this.brokerage = brokerage;
			dateBasis = p.getAttribute("revenueDateBasis");
			goalBasis = p.getAttribute("revenueGoalBasis");
			String company = p.getAttribute("companyId");
			for (Element o : s.records("orders")) {
				Element link = StubServer.child(o, "movement");
				Element m = link == null ? null : s.find("movements", "id", link.getAttribute("id"));
				if (company.equals(o.getAttribute("companyId")) && m != null
						&& brokerage == "true".equals(m.getAttribute("isBrokerage")) && chosen(o, m)) {
					orders.add(new Order(o, m));
				}
			}
			if (!brokerage) {
				for (Element t : s.records("tractors")) {
					if (company.equals(t.getAttribute("companyId")) && in("tractorFleet", t.getAttribute("fleetId"))) {
						tractors.add(t.getAttribute("id"));
					}
				}
				for (Element t : s.records("trailers")) {
					if (company.equals(t.getAttribute("companyId")) && in("trailerGroup", t.getAttribute("trailerGroup"))) {
						trailers.add(t.getAttribute("id"));
					}
				}
				// Loaded moves count through their orders; empty ones by the non-revenue basis.
				for (Element m : s.records("movements")) {
					if (!company.equals(m.getAttribute("companyId")) || "true".equals(m.getAttribute("isBrokerage"))) {
						continue;
					}
					boolean counts;
					if ("E".equals(m.getAttribute("loaded"))) {
						String basis = p.getAttribute("nonRevenueBasis");
						counts = basis.equals("T") ? in("tractorFleet", fleet(m))
								: basis.equals("D") ? in("driverExitGroup", driverGroup(m))
								: in("revenueCodes", m.getAttribute("revenueCodeId"));
					} else {
						counts = orders.stream().anyMatch(o -> o.move == m);
					}
					if (counts) {
						moves.add(m);
					}
				}
			} else {
				for (Order o : orders) {
					if (!moves.contains(o.move)) {
						moves.add(o.move);
					}
				}
			}
		}

		/** Whether an order (and its movement) passes the profile's lists. */
		private boolean chosen(Element o, Element m) {
			if (!in("revenueCodes", o.getAttribute("revenueCodeId"))) {
				return false;
			}
			if (!brokerage) {
				return in("tractorFleet", fleet(m));
			}
			Element customer = s.find("customers", "id", o.getAttribute("customerId"));
			Element carrier = s.find("carriers", "id", m.getAttribute("overridePayeeId"));
			String state = o.getAttribute("status");
			String flag = state.equals("A") ? "availableOrders" : state.equals("C") ? "coveredOrders"
					: state.equals("P") ? "inprogressOrders" : state.equals("D") ? "deliveredOrders" : null;
			return flag != null && "true".equals(p.getAttribute(flag))
					&& in("orderTypes", o.getAttribute("orderTypeId"))
					&& in("operationsUsers", o.getAttribute("operationsUserId"))
					&& in("dispatchers", m.getAttribute("dispatcherUserId"))
					&& in("customers", o.getAttribute("customerId"))
					&& in("customerSalespersons", customer == null ? "" : customer.getAttribute("salespersonId"))
					&& in("carrierSalespersons", carrier == null ? "" : carrier.getAttribute("salespersonId"));
		}

		/** Whether the value is in the profile's comma separated list (an empty list takes all). */
		boolean in(String list, String value) {
			String all = p.getAttribute(list).trim();
			return all.isEmpty() || Arrays.asList(all.split("\\s*,\\s*")).contains(value);
		}

		String fleet(Element m) {
			Element t = equipment(m, "tractor", "tractors");
			return t == null ? "" : t.getAttribute("fleetId");
		}

		String driverGroup(Element m) {
			Element d = equipment(m, "driver1", "drivers");
			return d == null ? "" : d.getAttribute("driverGroup");
		}

		Element equipment(Element m, String tag, String kind) {
			Element link = StubServer.child(m, tag);
			return link == null ? null : s.find(kind, "id", link.getAttribute("id"));
		}

		/** An order's date by the profile's revenue date basis. */
		LocalDate basisDay(Order o) {
			return dateBasis.equals("B") ? o.billed : dateBasis.equals("S") ? o.shipped : o.delivered;
		}

		/** An order's revenue by the profile's revenue goal basis. */
		double revenue(Order o) {
			return goalBasis.equals("L") ? o.linehaul : goalBasis.equals("F") ? o.linehaul + o.fuel : o.total();
		}

		double goal(String name) {
			String v = p.getAttribute(name);
			return v.isEmpty() ? 0 : Double.parseDouble(v);
		}

		/** The figures of the days from..to (goals of amounts and counts are per day). */
		Map<String, Double> figures(LocalDate from, LocalDate to) {
			int days = (int) (to.toEpochDay() - from.toEpochDay()) + 1;
			List<Order> basis = new ArrayList<>();
			double shipped = 0, delivered = 0, billed = 0, gross = 0, fuel = 0, accessorials = 0, revenue = 0;
			int entered = 0, billedOrders = 0;
			Set<String> orderIds = new HashSet<>();
			for (Order o : orders) {
				orderIds.add(o.record.getAttribute("id"));
				shipped += within(o.shipped, from, to) ? o.total() : 0;
				delivered += within(o.delivered, from, to) ? o.total() : 0;
				billed += within(o.billed, from, to) ? o.total() : 0;
				billedOrders += within(o.billed, from, to) ? 1 : 0;
				entered += within(o.ordered, from, to) ? 1 : 0;
				if (within(basisDay(o), from, to)) {
					basis.add(o);
					gross += o.total();
					fuel += o.fuel;
					accessorials += o.accessorials;
					revenue += revenue(o);
				}
			}
			int failures = 0, accidents = 0, osd = 0;
			double accidentCost = 0;
			for (Element f : s.records("serviceFailures")) {
				if (orderIds.contains(f.getAttribute("orderId")) && within(day(f.getAttribute("date")), from, to)) {
					failures++;
					accidents += "AC".equals(f.getAttribute("reasonCode")) ? 1 : 0;
					accidentCost += "AC".equals(f.getAttribute("reasonCode")) ? number(f, "cost") : 0;
					osd += "DM".equals(f.getAttribute("reasonCode")) ? 1 : 0;
				}
			}
			Map<String, Double> f = new LinkedHashMap<>();
			double revenueGoal = goal("revenueGoal") * days;
			if (!brokerage) {
				f.put("schedShipRev", shipped);
				f.put("schedDelRev", delivered);
				f.put("billedRevenue", billed);
				f.put("grossRevenue", gross);
				f.put("fuelSurcharge", fuel);
				f.put("fuelSurchargePercentage", percent(fuel, gross));
				f.put("totalAccessorials", accessorials);
				f.put("accessorialsPercentage", percent(accessorials, gross));
				f.put("revenue", revenue);
				f.put("revenueGoal", revenueGoal);
				f.put("revenueDifference", revenue - revenueGoal);
				f.put("revenueGoalPercentage", percent(revenue, revenueGoal));
				double pay = 0, loaded = 0, empty = 0, billedMiles = 0;
				int made = 0, completed = 0;
				Set<String> working = new HashSet<>(), inService = new HashSet<>();
				for (Element m : moves) {
					if (within(stopDay(m, "originStopId"), from, to)) {
						pay += number(m, "totalPay");
						loaded += "E".equals(m.getAttribute("loaded")) ? 0 : number(m, "moveDistance");
						empty += "E".equals(m.getAttribute("loaded")) ? number(m, "moveDistance") : 0;
						made += StubServer.child(m, "driver1") != null ? 1 : 0;
						Element tractor = StubServer.child(m, "tractor"), trailer = StubServer.child(m, "trailer1");
						if (tractor != null && tractors.contains(tractor.getAttribute("id"))) {
							working.add(tractor.getAttribute("id"));
						}
						if (trailer != null && trailers.contains(trailer.getAttribute("id"))) {
							inService.add(trailer.getAttribute("id"));
						}
					}
					completed += "D".equals(m.getAttribute("status")) && within(stopDay(m, "destStopId"), from, to) ? 1 : 0;
				}
				for (Order o : basis) {
					billedMiles += number(o.record, "billDistance");
				}
				double total = loaded + empty;
				f.put("projectedProfit", revenue - pay);
				f.put("billedMiles", billedMiles);
				f.put("loadedMiles", loaded);
				f.put("emptyMiles", empty);
				f.put("totalMiles", total);
				f.put("deadheadPercentage", percent(empty, total));
				f.put("deadheadPercentageGoal", goal("deadheadGoal"));
				f.put("deadheadPercentageDifference", goal("deadheadGoal") - percent(empty, total));
				f.put("revenuePerLoadedMile", ratio(revenue, loaded));
				f.put("revenuePerLoadedMileGoal", goal("revenuePerLoadedMileGoal"));
				f.put("revenuePerLoadedMileDifference", ratio(revenue, loaded) - goal("revenuePerLoadedMileGoal"));
				f.put("grossRevenueTotalMiles", ratio(gross, total));
				f.put("grossRevenuePerMileGoal", goal("grossRevenuePerMileGoal"));
				f.put("grossRevenuePerMileDifference", ratio(gross, total) - goal("grossRevenuePerMileGoal"));
				f.put("numberOfOrders", (double) basis.size());
				f.put("orderAverageBillMiles", ratio(billedMiles, basis.size()));
				double perTractorGoal = goal("revenuePerTractorGoal") * days;
				f.put("revenuePerTractor", ratio(revenue, tractors.size()));
				f.put("revenuePerTractorGoal", perTractorGoal);
				f.put("revenuePerTractorDifference", ratio(revenue, tractors.size()) - perTractorGoal);
				f.put("revenuePerWorkingTractor", ratio(revenue, working.size()));
				f.put("ordersEntered", (double) entered);
				f.put("dispatchesMade", (double) made);
				f.put("dispatchesCompleted", (double) completed);
				f.put("ordersPerTractorPerWeek", ratio(basis.size() * 7.0, tractors.size() * days));
				int exits = 0;
				for (Element d : s.records("drivers")) {
					exits += p.getAttribute("companyId").equals(d.getAttribute("companyId"))
							&& within(day(d.getAttribute("terminationDate")), from, to)
							&& in("driverExitGroup", d.getAttribute("driverGroup")) ? 1 : 0;
				}
				f.put("driverExits", (double) exits);
				f.put("accidents", (double) accidents);
				f.put("accidentCost", accidentCost);
				f.put("osd", (double) osd);
				f.put("serviceFailures", (double) failures);
				f.put("totalTractors", (double) tractors.size());
				f.put("openTractors", (double) (tractors.size() - working.size()));
				f.put("workingTractors", (double) working.size());
				f.put("inServicePercentage", percent(working.size(), tractors.size()));
				f.put("inServicePercentageGoal", goal("inServiceGoal"));
				f.put("inServicePercentageDifference", percent(working.size(), tractors.size()) - goal("inServiceGoal"));
				f.put("totalTrailers", (double) trailers.size());
				f.put("idleTrailers", (double) (trailers.size() - inService.size()));
				f.put("inServiceTrailers", (double) inService.size());
				f.put("trailerUtilization", percent(inService.size(), trailers.size()));
				f.put("trailerUtilizationGoal", goal("trailerUtilizationGoal"));
				f.put("trailerUtilizationDifference", percent(inService.size(), trailers.size()) - goal("trailerUtilizationGoal"));
				return f;
			}
			double pay = 0, target = 0, miles = 0;
			int negative = 0, made = 0, completed = 0, movesEntered = 0;
			Set<String> customers = new HashSet<>();
			for (Order o : basis) {
				pay += number(o.move, "totalPay");
				target += number(o.move, "targetPay");
				miles += number(o.move, "moveDistance");
				negative += number(o.move, "totalPay") > revenue(o) ? 1 : 0;
				customers.add(o.record.getAttribute("customerId"));
			}
			for (Order o : orders) {
				movesEntered += within(o.ordered, from, to) ? 1 : 0;
				made += !o.move.getAttribute("overridePayeeId").isEmpty()
						&& within(stopDay(o.move, "originStopId"), from, to) ? 1 : 0;
				completed += "D".equals(o.move.getAttribute("status")) && within(stopDay(o.move, "destStopId"), from, to) ? 1 : 0;
			}
			double margin = revenue - pay, marginGoal = goal("marginGoal") * days;
			double movementGoal = goal("movementCountGoal") * days;
			f.put("shippedRevenue", shipped);
			f.put("billedRevenue", billed);
			f.put("deliveredRevenue", delivered);
			f.put("grossRevenue", gross);
			f.put("fuelSurcharge", fuel);
			f.put("totalAccessorials", accessorials);
			f.put("percentAccessorial", percent(accessorials, gross));
			f.put("revenue", revenue);
			f.put("revenueGoal", revenueGoal);
			f.put("revenueDifference", revenue - revenueGoal);
			f.put("percentRevenueGoal", percent(revenue, revenueGoal));
			f.put("margin", margin);
			f.put("marginGoal", marginGoal);
			f.put("marginDifference", margin - marginGoal);
			f.put("percentMargin", percent(margin, revenue));
			f.put("percentMarginGoal", goal("percentMarginGoal"));
			f.put("percentMarginDifference", percent(margin, revenue) - goal("percentMarginGoal"));
			f.put("targetPay", target);
			f.put("targetPayDifference", target - pay);
			f.put("percentTargetMargin", percent(revenue - target, revenue));
			f.put("percentTargetMarginDifference", percent(margin, revenue) - percent(revenue - target, revenue));
			f.put("movementCount", (double) basis.size());
			f.put("movementCountGoal", movementGoal);
			f.put("movementCountDifference", basis.size() - movementGoal);
			f.put("loadedMiles", miles);
			f.put("movementAvgMileage", ratio(miles, basis.size()));
			f.put("movementsEntered", (double) movesEntered);
			f.put("dispatchesMade", (double) made);
			f.put("dispatchesCompleted", (double) completed);
			f.put("serviceFailures", (double) failures);
			f.put("carriersAdded", (double) added("carriers", from, to));
			// No stored record holds calls: none were made.
			f.put("telemarketingCallsMade", 0.0);
			f.put("customersServiced", (double) customers.size());
			f.put("negativeMarginMoves", (double) negative);
			f.put("customersAdded", (double) added("customers", from, to));
			f.put("ordersBilled", (double) billedOrders);
			double receipts = 0;
			for (Element rec : s.records("receivables")) {
				receipts += in("customers", rec.getAttribute("customerId"))
						&& within(day(rec.getAttribute("paidDate")), from, to) ? number(rec, "paid") : 0;
			}
			f.put("cashReceipts", receipts);
			f.put("collectionCalls", 0.0);
			f.put("percentFuelSurcharge", percent(fuel, gross));
			return f;
		}

		/** The company's records of a kind added on the days. */
		int added(String kind, LocalDate from, LocalDate to) {
			int n = 0;
			for (Element e : s.records(kind)) {
				n += p.getAttribute("companyId").equals(e.getAttribute("companyId"))
						&& within(day(e.getAttribute("addedDate")), from, to) ? 1 : 0;
			}
			return n;
		}

		/** An order with its dates, its movement and its charges (fuel surcharge FSC, other accessorials). */
		class Order {
			final Element record, move;
			final LocalDate shipped, delivered, billed, ordered;
			final double linehaul;
			double fuel, accessorials;

			Order(Element record, Element move) {
				this.record = record;
				this.move = move;
				shipped = stopDay(s.find("stops", "id", record.getAttribute("shipperStopId")));
				delivered = stopDay(s.find("stops", "id", record.getAttribute("consigneeStopId")));
				billed = day(record.getAttribute("billDate"));
				ordered = day(record.getAttribute("orderedDate"));
				linehaul = number(record, "freightCharge");
				for (Element c : s.records("otherCharges")) {
					if (c.getAttribute("orderId").equals(record.getAttribute("id"))) {
						if ("FSC".equals(c.getAttribute("chargeId"))) {
							fuel += number(c, "amount");
						} else {
							accessorials += number(c, "amount");
						}
					}
				}
			}

			double total() {
				return linehaul + fuel + accessorials;
			}
		}
	}

	// ---- helpers ----

	static boolean within(LocalDate day, LocalDate from, LocalDate to) {
		return day != null && !day.isBefore(from) && !day.isAfter(to);
	}

	/** The day of a stored yyyyMMdd... stamp, or null. */
	static LocalDate day(String stamp) {
		return stamp == null || stamp.length() < 8 ? null : LocalDate.parse(stamp.substring(0, 8), STORED);
	}

	/** The day of a stop: its scheduled arrival, else its actual one. */
	static LocalDate stopDay(Element stop) {
		if (stop == null) {
			return null;
		}
		String early = stop.getAttribute("scheduledArrivalEarly");
		return day(early.isEmpty() ? stop.getAttribute("actualArrival") : early);
	}

	/** The day of a movement's origin or destination stop, as the movement holds it. */
	static LocalDate stopDay(Element m, String which) {
		return stopDay(AssetDispatchRoutes.stop(m, m.getAttribute(which)));
	}

	static double number(Element e, String name) {
		String v = e.getAttribute(name);
		return v.isEmpty() ? 0 : Double.parseDouble(v);
	}

	static double ratio(double a, double b) {
		return b == 0 ? 0 : a / b;
	}

	static double percent(double a, double b) {
		return ratio(a * 100, b);
	}

	/** Amounts as 1,234.50, percentages as 12.5%, counts and miles as whole numbers where they are. */
	static String format(String name, double v) {
		v = Math.abs(v) < 0.005 ? 0 : v;
		if (PERCENTS.contains(name)) {
			return String.format(Locale.US, "%.1f%%", v);
		}
		if (COUNTS.contains(name)) {
			return v == Math.rint(v) ? String.format(Locale.US, "%,d", (long) v) : String.format(Locale.US, "%,.1f", v);
		}
		if (name.equals("ordersPerTractorPerWeek")) {
			return String.format(Locale.US, "%.1f", v);
		}
		return String.format(Locale.US, "%,.2f", v);
	}
}
