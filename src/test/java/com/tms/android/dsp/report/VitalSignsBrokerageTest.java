/*
 * Drives the brokerage vital signs screens against the stub service, each test starting from the
 * profile screen that profiles() reaches through home and the Vital Signs menu. The profile
 * screen's fields follow the spinner's selection, and its report menu item opens the report. On a
 * phone the report shows one day per page, and a right-to-left swipe moves to the next day, ending
 * on Total and Average pages. Under the xlarge qualifier the tablet activity lays the same figures
 * out as table columns instead. Charts are read from the report's Charts tab as bitmaps and
 * checked by size and pixel colour.
 */
package com.tms.android.dsp.report;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.Spinner;
import android.widget.TextView;

import com.tms.android.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * Brokerage vital signs: the daily brokerage profiles, and a profile's report (figures the stub
 * computes from its April 2026 brokerage orders and movements) a day at a time, as charts, and as
 * a tablet's table.
 */
public class VitalSignsBrokerageTest extends VitalSignsScreens {

	/**
	 * Returns the profile screen only once its spinner has entries, so callers can read the
	 * selected profile and use choose() at once.
	 */
	private DailyBrokProfileActivity profiles() {
		return openProfiles(R.id.brokerageVitalSigns, DailyBrokProfileActivity.class);
	}

	@Test
	public void choosingAProfileShowsItsSettings() {
		DailyBrokProfileActivity profiles = profiles();
		assertEquals("BROK-WEEK", ((Spinner) profiles.findViewById(R.id.profile)).getSelectedItem().toString());
		assertEquals("04/06/2026", text(profiles, R.id.startDate));
		assertEquals("Ship date", text(profiles, R.id.revDateBasis));
		assertEquals("Total charges", text(profiles, R.id.revGoalBasis));
		// A profile with no customers shows a single space, not an empty string.
		assertEquals(" ", text(profiles, R.id.customers));
		assertEquals("Yes", text(profiles, R.id.availableOrders));
		assertEquals("Margin", text(profiles, R.id.gauge2));

		// Switching the profile rewrites the same fields; end date, order types and dispatchers
		// are checked only after this switch.
		choose(profiles, "CUST1-DELIVERED");
		assertEquals("04/08/2026", text(profiles, R.id.endDate));
		assertEquals("Delivery date", text(profiles, R.id.revDateBasis));
		assertEquals("Linehaul", text(profiles, R.id.revGoalBasis));
		assertEquals("CUST-1", text(profiles, R.id.customers));
		assertEquals("T", text(profiles, R.id.ordertypes));
		assertEquals("jsmith", text(profiles, R.id.dispatchers));
		assertEquals("No", text(profiles, R.id.availableOrders));
		assertEquals("Yes", text(profiles, R.id.deliveredOrders));
	}

	@Test
	public void reportShowsADayAtATimeWithSwipes() {
		// The report is returned only once its date view shows non-blank text.
		BrokerageVitalSignsActivity report = report(profiles(), BrokerageVitalSignsActivity.class, R.id.date);
		assertEquals("04/06/2026", text(report, R.id.date));
		assertEquals("Mon", text(report, R.id.dayOfWeek));
		assertEquals("2,250.00", text(report, R.id.revenue));
		assertEquals("550.00", text(report, R.id.margin));
		// The percent is margin over revenue: 550.00 / 2,250.00 = 0.2444, shown with one decimal
		// as 24.4%.
		assertEquals("24.4%", text(report, R.id.percentMargin));
		assertEquals("1", text(report, R.id.movementCount));

		// Each call drags from x 700 to x 200, right to left, and moves one day forward, so two
		// calls go from 04/06 to 04/08.
		swipe(report, 700, 200);
		swipe(report, 700, 200);
		assertEquals("04/08/2026", text(report, R.id.date));
		assertEquals("-50.00", text(report, R.id.margin));
		// A negative margin is drawn in red.
		assertEquals(Color.RED, ((TextView) report.findViewById(R.id.margin)).getCurrentTextColor());
		assertEquals("1", text(report, R.id.negativeMarginMoves));
		assertEquals("1", text(report, R.id.serviceFailures));
		// a short fling is no swipe
		swipe(report, 700, 600);
		// Moving only 100 pixels, from 700 to 600, leaves the page on the same day.
		assertEquals("04/08/2026", text(report, R.id.date));

		// Three more swipes pass 04/09 and 04/10 and land on Total, so this profile's report holds
		// five days.
		for (int i = 0; i < 3; i++) {
			swipe(report, 700, 200);
		}
		assertEquals("Total", text(report, R.id.date));
		assertEquals("4,860.00", text(report, R.id.revenue));
		assertEquals("810.00", text(report, R.id.margin));
		assertEquals("3,750.00", text(report, R.id.targetPay));
		assertEquals("3", text(report, R.id.movementCount));

		swipe(report, 700, 200);
		assertEquals("Average", text(report, R.id.date));
		// Average is the total over the five days: 4,860.00 / 5 = 972.00.
		assertEquals("972.00", text(report, R.id.revenue));
	}

	@Test
	public void chartsShowTheProfilesImages() {
		BrokerageVitalSignsActivity report = report(profiles(), BrokerageVitalSignsActivity.class, R.id.date);
		// revenue, then margin: a bar a day, 04/08's margin (-50.00) below the line
		Bitmap margin = charts(report, 2).get(1);
		assertEquals(Arrays.asList(480, 320), Arrays.asList(margin.getWidth(), margin.getHeight()));
		assertEquals(Color.rgb(40, 90, 200), margin.getPixel(63, 100));
		// The second pixel, 25 pixels above the bottom edge, lies in the bar for 04/08's negative
		// margin and is red, unlike the blue one above.
		assertEquals(Color.rgb(200, 40, 40), margin.getPixel(239, margin.getHeight() - 25));
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void tabletShowsEveryColumnInATable() {
		DailyBrokProfileActivity profiles = profiles();
		choose(profiles, "CUST1-DELIVERED");
		// The tablet report is returned once its table has at least one row.
		BrokerageVitalSignsTabletActivity report = report(profiles, BrokerageVitalSignsTabletActivity.class, R.id.tableLayout);
		// Three day columns come first, then a column of totals over the 3 days, then a per-day
		// column.
		assertEquals(Arrays.asList("04/06/2026", "04/07/2026", "04/08/2026", "3 days", "Per day"), row(report, "Date"));
		// Per day divides the total by the three days: 2,000.00 / 3 = 666.67, and 300.00 / 3 =
		// 100.00.
		assertEquals(Arrays.asList("0.00", "2,000.00", "0.00", "2,000.00", "666.67"), row(report, "Revenue"));
		assertEquals(Arrays.asList("0.00", "300.00", "0.00", "300.00", "100.00"), row(report, "Margin"));
		// The count works the same way: 1 / 3 is shown with one decimal as 0.3.
		assertEquals(Arrays.asList("0", "1", "0", "1", "0.3"), row(report, "Movement Count"));
		// The tablet has one chart page, where the phone report has two.
		assertEquals(1, charts(report, 1).size());
	}
}
