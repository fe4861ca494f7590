/*
 * Drives AssetDispatchActivity for stubbed movements through the AssetScreens helpers, checking
 * both the screen and the stub's stored movement. The tests preassign a tractor, its drivers and
 * trailers, taking a trailer over from another movement after a confirmation. They also clear all
 * preassignments, clear a late stop that first needs a service-failure record with a delay code,
 * and cancel a dispatched movement through two dialogs. Robolectric does not launch started
 * activities itself, so each child screen is started from its captured intent and its result is
 * handed back with receiveResult.
 */
package com.tms.android.dsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tms.android.R;
import com.tms.android.lib.ThumbEdit;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.w3c.dom.Element;

/** Asset dispatch of a movement: its preassigned equipment, clearing a stop, cancelling the dispatch. */
public class AssetDispatchTest extends AssetScreens {

	@Test
	public void preassignTractorDriversAndTrailers() {
		AssetDispatchActivity dispatch = openDispatch("ASSET-2");
		assertEquals("Acme Memphis Warehouse", text(dispatch, R.id.locationName));
		// ASSET-2 has nothing preassigned yet, so the clear-preassignments item is hidden.
		assertFalse(menu(dispatch).findItem(R.id.menuClearPreassignments).isVisible());

		// the tractor brings its drivers
		type(dispatch, R.id.tractorId, "TRC-1", R.id.trailer1Id);
		// Entering the tractor fills both driver fields from that tractor. They are filled after a
		// reply, so the test waits for driver 1.
		waitUntil(() -> "DRV-1".equals(field(dispatch, R.id.driver1Id)));
		assertEquals("DRV-4", field(dispatch, R.id.driver2Id));
		assertFalse("clearing waits for the save", menu(dispatch).findItem(R.id.menuClearStop).isVisible());

		// a trailer another movement holds is taken over once the user agrees
		type(dispatch, R.id.trailer1Id, "TRL-2", R.id.trailer2Id);
		shadowOf(dispatch).clickMenuItem(R.id.menuUpdatePreassignments);
		// The override question comes only after the service reports that the trailer is held
		// elsewhere, so the wait ends when the latest dialog's message starts with Trailer.
		waitLong(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("Trailer"));
		AlertDialog override = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Trailer TRL-2 is preassigned to movement ASSET-6. Override the existing preassignment?",
				shadowOf(override).getMessage().toString());
		// Until the user agrees, nothing is stored: the movement's tractor is still empty.
		assertEquals("", equipment(movement("ASSET-2"), "tractor"));
		override.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the user agrees, dispatch.move gains trailer 1 once the update's reply has been
		// read.
		waitLong(() -> dispatch.move.getTrailer1() != null);
		expectToast("Preassignments sucessfully updated.");
		assertEquals("TRC-1 TRL-2", equipment(movement("ASSET-2"), "tractor") + " " + equipment(movement("ASSET-2"), "trailer1"));

		type(dispatch, R.id.trailer1Id, "TRL-3", R.id.trailer2Id);
		type(dispatch, R.id.trailer2Id, "LOC-TRL-1", R.id.trailer1Id);
		shadowOf(dispatch).clickMenuItem(R.id.menuUpdatePreassignments);
		waitLong(() -> dispatch.move.getTrailer2() != null);
		expectToast("Preassignments sucessfully updated.");
		Element stored = movement("ASSET-2");
		// The stored movement now holds all five pieces: the tractor, two drivers and two
		// trailers. The preassignment record found by moveId holds the tractor as well.
		assertEquals("TRC-1 DRV-1 DRV-4 TRL-3 LOC-TRL-1", equipment(stored, "tractor") + " " + equipment(stored, "driver1")
				+ " " + equipment(stored, "driver2") + " " + equipment(stored, "trailer1") + " " + equipment(stored, "trailer2"));
		assertEquals("TRC-1", stub.find("preassignments", "moveId", "ASSET-2").getAttribute("tractorId"));
		// the screen shows the movement as read again
		assertEquals("LOC-TRL-1", field(dispatch, R.id.trailer2Id));
		// Once the movement is saved, both clear items are shown.
		assertTrue(menu(dispatch).findItem(R.id.menuClearPreassignments).isVisible());
		assertTrue("a saved stop can be cleared", menu(dispatch).findItem(R.id.menuClearStop).isVisible());
	}

	@Test
	public void clearAllPreassignments() {
		AssetDispatchActivity dispatch = openDispatch("ASSET-1");
		assertEquals("TRC-1", field(dispatch, R.id.tractorId));
		assertEquals("LOC-TRL-2", field(dispatch, R.id.trailer1Id));
		shadowOf(dispatch).clickMenuItem(R.id.menuClearPreassignments);
		// Clearing is done when the movement held by the screen has no tractor; the fields and the
		// stored movement are then empty.
		waitLong(() -> dispatch.move.getTractor() == null);
		expectToast("Preassignments sucessfully cleared from movement.");
		assertEquals("", field(dispatch, R.id.tractorId));
		assertEquals("", field(dispatch, R.id.trailer1Id));
		// The three stored values joined together equal the empty string only if each one is
		// empty.
		assertEquals("", equipment(movement("ASSET-1"), "tractor") + equipment(movement("ASSET-1"), "driver1")
				+ equipment(movement("ASSET-1"), "trailer1"));
		assertFalse(menu(dispatch).findItem(R.id.menuClearPreassignments).isVisible());
	}

	@Test
	public void clearLateStopWithItsServiceFailure() {
		AssetDispatchActivity dispatch = openDispatch("ASSET-1");
		// The customer arrives separately. The test waits for it because the lateness check below
		// uses the customer's grace period.
		waitUntil(() -> dispatch.customer != null);
		assertEquals("Acme Dallas Distribution Center", text(dispatch, R.id.locationName));

		// the departure is required, and may not come before the arrival
		shadowOf(dispatch).clickMenuItem(R.id.menuClearStop);
		expectToast("Actual departure date cannot be null.");
		type(dispatch, R.id.actualArrival, "12/21/2026 11:30am", R.id.actualDeparture);
		type(dispatch, R.id.actualDeparture, "12/21/2026 11:00am", R.id.hub);
		shadowOf(dispatch).clickMenuItem(R.id.menuClearStop);
		// An 11:30 arrival after an 11:00 departure is refused on the screen, before anything is
		// stored.
		expectToast("Actual arrival must be before actual departure.");

		// later than the window and the customer's grace period: the service failure comes first
		type(dispatch, R.id.actualDeparture, "12/21/2026 12:15pm", R.id.hub);
		shadowOf(dispatch).clickMenuItem(R.id.menuClearStop);
		// A 12:15 departure is later than the window plus grace. So Clear stop first starts the
		// service-failure screen for stop ASSET-1-S1 instead of clearing.
		Intent failureIntent = shadowOf(dispatch).getNextStartedActivity();
		assertEquals("ASSET-1-S1", failureIntent.getStringExtra("stopId"));
		ServiceFailureActivity failure = start(ServiceFailureActivity.class, failureIntent);
		shadowOf(failure).clickMenuItem(R.id.menu_report_send);
		expectToast("You must select a delay code to save this record.");

		lookUp(failure, R.id.editDelayCodeId);
		Intent codesIntent = shadowOf(failure).getNextStartedActivity();
		DelayCodeThumbListActivity codes = start(DelayCodeThumbListActivity.class, codesIntent);
		ListView rows = (ListView) codes.findViewById(R.id.searchListView);
		waitUntil(() -> rows.getAdapter() != null);
		// The delay-code list first shows all three codes. Searching AJ narrows it to one, and an
		// empty search restores all three.
		assertEquals(3, rows.getAdapter().getCount());
		((EditText) codes.findViewById(R.id.txtSearch)).setText("AJ");
		shadowOf(codes).clickMenuItem(R.id.menu_search);
		waitUntil(() -> rows.getAdapter().getCount() == 1);
		((EditText) codes.findViewById(R.id.txtSearch)).setText("");
		shadowOf(codes).clickMenuItem(R.id.menu_search);
		waitUntil(() -> rows.getAdapter().getCount() == 3);
		TextView row = (TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.listText);
		assertEquals("AH : Weather or natural disaster", row.getText().toString());
		// Tapping row 1 sets the list's result, which is handed back to the failure screen as a
		// real return would do.
		rows.performItemClick(row, 1, 1);
		shadowOf(failure).receiveResult(codesIntent, shadowOf(codes).getResultCode(), shadowOf(codes).getResultIntent());
		assertEquals("AH", ((ThumbEdit) failure.findViewById(R.id.editDelayCodeId)).getText());
		((EditText) failure.findViewById(R.id.editDelayComments)).setText("Road closed by police");
		shadowOf(failure).clickMenuItem(R.id.menu_report_send);
		assertTrue(failure.isFinishing());

		// The failure screen's result goes back to the dispatch, which then clears the stop and
		// finishes with a true result extra.
		shadowOf(dispatch).receiveResult(failureIntent, shadowOf(failure).getResultCode(), shadowOf(failure).getResultIntent());
		waitLong(dispatch::isFinishing);
		assertTrue(shadowOf(dispatch).getResultIntent().getBooleanExtra("result", false));
		Element stored = movement("ASSET-1");
		Element cleared = stop(stored, "ASSET-1-S1");
		// Stop times are stored as year, month, day, hour, minute and second digits, here with the
		// 11:30 and 12:15 entered above.
		assertEquals("D 20261221113000 20261221121500", cleared.getAttribute("status") + " "
				+ cleared.getAttribute("actualArrival") + " " + cleared.getAttribute("actualDeparture"));
		assertEquals("P", stored.getAttribute("status"));
		Element serviceFailure = stub.find("serviceFailures", "id", "SF-ASSET-1-S1");
		// The failure is stored under SF- plus the stop id, holding the customer, the chosen code,
		// its reason text and the typed comments.
		assertEquals("CUST-1 AH Weather or natural disaster: Road closed by police", serviceFailure.getAttribute("customerId")
				+ " " + serviceFailure.getAttribute("reasonCode") + " " + serviceFailure.getAttribute("reason") + ": "
				+ serviceFailure.getAttribute("comments"));
	}

	@Test
	public void cancelDispatchedMovement() {
		AssetDispatchActivity dispatch = openDispatch("ASSET-6");
		// in progress, the equipment is locked: each trailer field greys by its own trailer
		int grey = dispatch.getResources().getColor(R.color.disabled_text);
		// Trailer 1 is greyed while trailer 2 is not, so each field's colour follows its own
		// trailer rather than one flag for all.
		assertEquals(grey, ((ThumbEdit) dispatch.findViewById(R.id.trailer1Id)).getEditText().getCurrentTextColor());
		assertNotEquals(grey, ((ThumbEdit) dispatch.findViewById(R.id.trailer2Id)).getEditText().getCurrentTextColor());

		shadowOf(dispatch).clickMenuItem(R.id.menuCancelMovement);
		AlertDialog leaveTrailer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Leave trailer assigned to this movement?", shadowOf(leaveTrailer).getMessage().toString());
		// Declining to leave the trailer takes it off the movement; the next dialog only appears
		// after the main looper is idled.
		leaveTrailer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog empties = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete empty movements?", shadowOf(empties).getMessage().toString());
		empties.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitLong(dispatch::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(dispatch).getResultCode());

		Element stored = movement("ASSET-6");
		assertEquals("A", stored.getAttribute("status"));
		assertEquals("A", stop(stored, "ASSET-6-S1").getAttribute("status"));
		assertEquals("", stop(stored, "ASSET-6-S1").getAttribute("actualArrival"));
		// After the cancel the tractor stays and trailer 1 is cleared. The stop is back to status
		// A with no arrival, and agreeing to delete empties removed ASSET-E1.
		assertEquals("TRC-2", equipment(stored, "tractor"));
		assertEquals("", equipment(stored, "trailer1"));
		assertNull("its empty movement is deleted", movement("ASSET-E1"));
	}
}
