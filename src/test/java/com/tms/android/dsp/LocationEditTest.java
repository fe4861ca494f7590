/*
 * Edits location records through the location screen against the stub service. The tests cover an
 * edit that saves and shows on reopening, edits refused by a check, and the trailer pool report
 * opened from the location's menu. Edit mode swaps the edit menu item for send and is read back
 * through editMode. Stored values are checked in the stub's location records.
 */
package com.tms.android.dsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.Spinner;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.dsp.report.ParamTrailerPool;
import com.tms.android.lib.GeocodedCityEdit;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

/** Locations: edited and saved, an edit refused, and the trailer pool report. */
public class LocationEditTest extends LocationTestBase {

	@Test
	public void editsALocationAndTheChangeShowsWhenItIsOpenedAgain() {
		LoadMaster home = startHome();
		LocationActivity location = open(find(home, "LOC-1"), 0);
		// Send stays hidden until edit mode is entered.
		assertTrue(menu(location).findItem(R.id.menu_edit).isVisible());
		assertFalse(menu(location).findItem(R.id.menu_send).isVisible());
		shadowOf(location).clickMenuItem(R.id.menu_edit);
		assertTrue(menu(location).findItem(R.id.menu_send).isVisible());

		((EditText) location.findViewById(R.id.name)).setText("Acme Dallas DC");
		((EditText) location.findViewById(R.id.mondayOpen)).setText("0630");
		pickCity(location, "Fort Worth TX");
		assertEquals("Fort Worth, TX 76102", ((GeocodedCityEdit) location.findViewById(R.id.csz)).getText());
		send(location);
		// A successful send leaves edit mode.
		assertFalse(location.editMode);

		Element stored = stub.find("locations", "id", "LOC-1");
		assertEquals("Acme Dallas DC", stored.getAttribute("name"));
		// The opening time 0630 is stored as 19700101063000, the HHMM time with a fixed date part
		// and seconds added. The screen shows it back as 0630.
		assertEquals("19700101063000", stored.getAttribute("mondayOpen"));
		// 1003 is the id of the Fort Worth city picked from the search.
		assertEquals("1003", stored.getAttribute("cityId"));
		assertEquals("Fort Worth", stored.getAttribute("city"));

		LocationActivity again = open(find(home, "LOC-1"), 0);
		assertEquals("Acme Dallas DC", text(again, R.id.name));
		assertEquals("0630", text(again, R.id.mondayOpen));
		assertEquals("Fort Worth, TX 76102", ((GeocodedCityEdit) again.findViewById(R.id.csz)).getText());
	}

	@Test
	public void aLocationEditThatCannotBeSavedStaysOpen() {
		LocationActivity location = open(find(startHome(), "LOC-2"), 0);
		shadowOf(location).clickMenuItem(R.id.menu_edit);
		shadowOf(location).clickMenuItem(R.id.menu_send);
		// Sending with nothing changed shows a toast and leaves edit mode.
		assertEquals("No values have changed.", ShadowToast.getTextOfLatestToast());
		assertFalse(location.editMode);

		shadowOf(location).clickMenuItem(R.id.menu_edit);
		((Spinner) location.findViewById(R.id.loadUnloadParameter)).setSelection(0);
		shadowOf(location).clickMenuItem(R.id.menu_send);
		assertEquals("You must select a valid load/unload parameter.", ShadowToast.getTextOfLatestToast());
		// This check keeps the screen in edit mode so the value can be corrected.
		assertTrue(location.editMode);

		((Spinner) location.findViewById(R.id.loadUnloadParameter)).setSelection(1);
		((EditText) location.findViewById(R.id.fridayClose)).setText("2530");
		send(location);
		// The time 2530 is refused by a toast naming the field. Edit mode stays, and the stored
		// fridayClose keeps 19700101180000.
		assertEquals("Invalid time 2530 for fridayClose; enter it as HHMM.", ShadowToast.getTextOfLatestToast());
		assertTrue(location.editMode);
		assertEquals("19700101180000", stub.find("locations", "id", "LOC-2").getAttribute("fridayClose"));
	}

	@Test
	public void makesTheTrailerPoolReportOfALocation() throws Exception {
		LocationActivity location = open(find(startHome(), "LOC-1"), 0);
		assertTrue(menu(location).findItem(R.id.menu_trailer_pool).isVisible());
		shadowOf(location).clickMenuItem(R.id.menu_trailer_pool);
		ParamTrailerPool report = next(location, ParamTrailerPool.class);

		shadowOf(report).clickMenuItem(R.id.menu_report_send);
		// pdfText reads the report's text from the intent that the send started.
		String pdf = pdfText(started(report, null));
		assertTrue(pdf, pdf.contains("Location: LOC-1 - Acme Dallas Distribution Center"));
		// Without includeInProgress, LOC-TRL-3 is left out. It is the trailer on movement MOV-1,
		// as the second run shows.
		assertTrue(pdf, pdf.contains("LOC-TRL-1") && pdf.contains("LOC-TRL-2") && !pdf.contains("LOC-TRL-3"));
		assertTrue(pdf, pdf.contains("Trailers: 2"));

		click(report, R.id.includeInProgress);
		shadowOf(report).clickMenuItem(R.id.menu_report_send);
		pdf = pdfText(started(report, null));
		// Including in-progress trailers adds LOC-TRL-3 with its movement, raising the count from
		// 2 to 3.
		assertTrue(pdf, pdf.contains("LOC-TRL-3 ") && pdf.contains("on movement MOV-1") && pdf.contains("Trailers: 3"));
	}
}
