/*
 * Opens the revenue report parameters from a driver, a tractor or a trailer, sets the dates and
 * options, and sends the report. The PDF that the screen opens is read back as text and searched
 * for headings, movement ids and totals. A start after the end is refused before anything starts.
 */
package com.tms.android.equip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.Spinner;

import com.tms.android.R;
import com.tms.android.dsp.report.ParamEquipmentRevenue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class EquipmentRevenueTest extends EquipmentScreens {

	/** Sends the report and reads the text of the PDF the screen opens. */
	private static String send(ParamEquipmentRevenue report) throws Exception {
		// The send item starts a viewer on the generated PDF, and pdfText reads the text of the
		// file that intent points to.
		shadowOf(report).clickMenuItem(R.id.menu_report_send);
		return pdfText(startedIntent(report));
	}

	@Test
	public void reportsADriversRevenueInTheChosenDates() throws Exception {
		DriverSearchActivity search = search(R.id.btnDrivers, DriverSearchActivity.class, "DRV-1");
		DriverActivity driver = tap(search, R.id.searchListView, "DRV-1 - Dale Rivers", DriverActivity.class);
		shadowOf(driver).clickMenuItem(R.id.menu_driver_revenue);
		ParamEquipmentRevenue report = next(driver, ParamEquipmentRevenue.class);
		pickDate(report, R.id.startDate, 2026, 11, 1);
		pickDate(report, R.id.endDate, 2026, 11, 30);
		// The field shows back the same month number that was passed in, so the picker takes
		// calendar months, not zero-based ones.
		assertEquals("11/1/2026", text(report, R.id.startDate));

		// Each check passes the whole text as its message, so a failure prints everything the PDF
		// held.
		String text = send(report);
		assertTrue(text, text.contains("Driver Revenue Report: DRV-1 Dale Rivers"));
		assertTrue(text, text.contains("MOV-E1") && text.contains("MOV-E2"));
		// The trailing space keeps this check from matching longer ids that begin the same way.
		assertFalse(text, text.contains("MOV-1 "));
		assertTrue(text, text.contains("Total revenue: 5775.50"));
		assertTrue(text, text.contains("Total pay: 1600.00"));
		// The three totals agree: 5775.50 revenue less 1600.00 pay leaves 4175.50.
		assertTrue(text, text.contains("Net: 4175.50"));
	}

	@Test
	public void reportsATractorsOwnerPaySummary() throws Exception {
		TractorSearchActivity search = search(R.id.btnTractors, TractorSearchActivity.class, "TRC-2");
		TractorActivity tractor = tap(search, R.id.searchListView, "TRC-2", TractorActivity.class);
		shadowOf(tractor).clickMenuItem(R.id.menu_tractor_revenue);
		ParamEquipmentRevenue report = next(tractor, ParamEquipmentRevenue.class);
		pickDate(report, R.id.startDate, 2026, 11, 1);
		pickDate(report, R.id.endDate, 2026, 11, 30);
		((Spinner) report.findViewById(R.id.dateType)).setSelection(2);
		((Spinner) report.findViewById(R.id.payeeOption)).setSelection(1);
		((CheckBox) report.findViewById(R.id.includeFuel)).setChecked(false);
		((CheckBox) report.findViewById(R.id.summaryOnly)).setChecked(true);

		String text = send(report);
		assertTrue(text, text.contains("Tractor Revenue Report: TRC-2"));
		assertTrue(text, text.contains("Delivery date 11/1/2026 to 11/30/2026, summary"));
		assertFalse(text, text.contains("MOV-E6"));
		assertTrue(text, text.contains("Movements: 1"));
		assertTrue(text, text.contains("Total revenue: 1525.00"));
		assertTrue(text, text.contains("Total pay: 1125.00"));
	}

	@Test
	public void refusesAStartAfterTheEnd() {
		TrailerSearchActivity search = search(R.id.btnTrailers, TrailerSearchActivity.class, "TRL-1");
		TrailerActivity trailer = tap(search, R.id.searchListView, "TRL-1", TrailerActivity.class);
		shadowOf(trailer).clickMenuItem(R.id.menu_trailer_revenue);
		ParamEquipmentRevenue report = next(trailer, ParamEquipmentRevenue.class);
		pickDate(report, R.id.startDate, 2026, 12, 2);
		pickDate(report, R.id.endDate, 2026, 12, 1);
		shadowOf(report).clickMenuItem(R.id.menu_report_send);
		// Validation happens at once, so the toast is read with no wait and no screen has been
		// started.
		assertEquals("Start date must be before the end date", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(report).getNextStartedActivity());
	}
}
