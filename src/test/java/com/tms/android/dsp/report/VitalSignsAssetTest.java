/*
 * Opens asset vital signs from its menu entry, first the daily snapshot profile screen and then a
 * profile's report, using the helpers of VitalSignsScreens. One test checks that choosing another
 * profile refreshes every setting field. The report test swipes through each day, then the Total
 * and Average columns, and back again. The chart test checks image sizes and a few pixels of the
 * revenue chart. On an xlarge screen the tablet activity lays out every day, plus the total and
 * per-day columns, as table rows.
 */
package com.tms.android.dsp.report;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tms.android.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * Asset vital signs: the daily snapshot profiles, and a profile's report (figures the stub computes
 * from its April 2026 orders and movements) a day at a time, as charts, and as a tablet's table.
 */
public class VitalSignsAssetTest extends VitalSignsScreens {

	private DailySnapshotProfileActivity profiles() {
		return openProfiles(R.id.assetvitalSigns, DailySnapshotProfileActivity.class);
	}

	@Test
	public void choosingAProfileShowsItsSettings() {
		DailySnapshotProfileActivity profiles = profiles();
		// EAST-DAILY is the profile selected when the screen opens.
		assertEquals("EAST-DAILY", ((Spinner) profiles.findViewById(R.id.profile)).getSelectedItem().toString());
		assertEquals("04/06/2026", text(profiles, R.id.startDate));
		assertEquals("04/10/2026", text(profiles, R.id.endDate));
		assertEquals("Delivery date", text(profiles, R.id.revDateBasis));
		assertEquals("Linehaul", text(profiles, R.id.revGoalBasis));
		assertEquals("Tractor fleet", text(profiles, R.id.nonRevBasis));
		// List settings such as revenue codes show as comma-joined codes.
		assertEquals("DRY,FLT", text(profiles, R.id.revCodes));
		assertEquals("EAST", text(profiles, R.id.tractorFleets));
		assertEquals("Deadhead %", text(profiles, R.id.gauge2));

		choose(profiles, "ALL-SHIPPED");
		assertEquals("04/07/2026", text(profiles, R.id.startDate));
		assertEquals("Ship date", text(profiles, R.id.revDateBasis));
		assertEquals("Total charges", text(profiles, R.id.revGoalBasis));
		assertEquals("Revenue code", text(profiles, R.id.nonRevBasis));
		// A profile with no revenue codes shows a single space.
		assertEquals(" ", text(profiles, R.id.revCodes));
		assertEquals("Service Failures", text(profiles, R.id.gauge4));
	}

	@Test
	public void reportShowsADayAtATimeWithSwipes() {
		VitalSignsActivity report = report(profiles(), VitalSignsActivity.class, R.id.date);
		assertEquals("04/06/2026", text(report, R.id.date));
		assertEquals("Mon", text(report, R.id.dayOfWeek));
		assertEquals("0.00", text(report, R.id.revenue));
		// The difference is revenue minus goal, 0.00 - 1,500.00 = -1,500.00, and a negative
		// difference is drawn in red.
		assertEquals("-1,500.00", text(report, R.id.revenueDifference));
		assertEquals(Color.RED, ((TextView) report.findViewById(R.id.revenueDifference)).getCurrentTextColor());
		assertEquals("410", text(report, R.id.loadedMiles));

		// swipe(report, 700, 200) moves one column forward, as the next date shows; swipe(report,
		// 300, 800) moves back.
		swipe(report, 700, 200);
		assertEquals("04/07/2026", text(report, R.id.date));
		assertEquals("Tue", text(report, R.id.dayOfWeek));
		assertEquals("1,200.00", text(report, R.id.revenue));
		// 1,200.00 against a goal of 1,500.00 gives 80.0%.
		assertEquals("80.0%", text(report, R.id.revenueGoalPercentage));
		assertEquals("180.00", text(report, R.id.fuelSurcharge));
		assertEquals("1,430.00", text(report, R.id.grossRev));
		assertEquals("1", text(report, R.id.numberOfOrders));
		assertEquals("530", text(report, R.id.loadedMiles));
		assertEquals("2", text(report, R.id.totalTractors));

		// Four more swipes pass the three remaining days of the profile and land on the Total
		// column.
		for (int i = 0; i < 4; i++) {
			swipe(report, 700, 200);
		}
		assertEquals("Total", text(report, R.id.date));
		assertEquals("4,800.00", text(report, R.id.revenue));
		// The total goal is five days at 1,500.00, which is 7,500.00, so 4,800.00 - 7,500.00 =
		// -2,700.00.
		assertEquals("-2,700.00", text(report, R.id.revenueDifference));
		assertEquals("1,640", text(report, R.id.loadedMiles));
		assertEquals("105", text(report, R.id.emptyMiles));
		assertEquals("3", text(report, R.id.serviceFailures));
		assertEquals("2,500.00", text(report, R.id.accidentCost));

		swipe(report, 700, 200);
		assertEquals("Average", text(report, R.id.date));
		// The average is the total over the five days: 4,800.00 / 5 = 960.00.
		assertEquals("960.00", text(report, R.id.revenue));

		swipe(report, 300, 800);
		// Swiping back from Average returns to Total.
		assertEquals("Total", text(report, R.id.date));
	}

	@Test
	public void chartsShowTheProfilesImages() {
		VitalSignsActivity report = report(profiles(), VitalSignsActivity.class, R.id.date);
		List<Bitmap> charts = charts(report, 2);
		for (Bitmap chart : charts) {
			// Every chart bitmap must be 480 by 320.
			assertEquals(Arrays.asList(480, 320), Arrays.asList(chart.getWidth(), chart.getHeight()));
		}
		// the revenue chart, a bar a day: none on 04/06 (no revenue), 04/08's (1,600.00) higher than 04/07's (1,200.00)
		Bitmap revenue = charts.get(0);
		// The fill colour the revenue bars are expected to use.
		int bar = Color.rgb(40, 90, 200);
		assertEquals(Color.WHITE, revenue.getPixel(63, 200));
		assertEquals(bar, revenue.getPixel(151, 100));
		// Probing at one height shows white over one day's bar and the bar colour over the next
		// day's, so the later bar is the taller.
		assertEquals(Color.WHITE, revenue.getPixel(151, 60));
		assertEquals(bar, revenue.getPixel(239, 60));
		ViewFlipper flipper = (ViewFlipper) report.findViewById(R.id.vitalSignsChartsFlipper);
		swipe(report, 300, 800);
		// The chart flipper follows the same swipe, ending on child 1.
		assertEquals(1, flipper.getDisplayedChild());
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void tabletShowsEveryColumnInATable() {
		DailySnapshotProfileActivity profiles = profiles();
		choose(profiles, "ALL-SHIPPED");
		VitalSignsTabletActivity report = report(profiles, VitalSignsTabletActivity.class, R.id.tableLayout);
		// The table has one row per field, with one cell per profile day, then the total with its
		// day count, then the per-day average.
		assertEquals(Arrays.asList("04/07/2026", "04/08/2026", "04/09/2026", "3 days", "Per day"), row(report, "Date"));
		// Per day is the total divided by 3: 6,490.00 / 3 = 2,163.33.
		assertEquals(Arrays.asList("1,840.00", "1,020.00", "3,630.00", "6,490.00", "2,163.33"), row(report, "Gross Revenue"));
		// Counts keep one decimal in the per-day column: 4 / 3 gives 1.3.
		assertEquals(Arrays.asList("1", "1", "2", "4", "1.3"), row(report, "# Orders"));
		assertEquals(3, charts(report, 3).size());
	}
}
