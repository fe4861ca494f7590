/*
 * Drives the asset split and unsplit flows through Robolectric. Each screen a screen starts is
 * taken from that screen's started-intent queue and started by hand. Its result code and intent
 * are then handed back to the screen that launched it with receiveResult, so each test must take
 * intents in the order the app starts them. After each flow the test reads the stub's stored
 * movement records to check the stops and equipment that were written. Rows in the pick lists are
 * found by id or text, not by position.
 */
package com.tms.android.dsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.tms.android.R;
import com.tms.android.general.ThumbListActivity;

import org.junit.Test;
import org.w3c.dom.Element;

/** Splitting an asset movement at a stop, and undoing a split. */
public class AssetSplitTest extends AssetScreens {

	/** Taps the row whose item shows the text (toString, or a movement's or stop's id). */
	private static void tapRow(ListView list, String shown) {
		// The adapter may be filled after the screen starts, so this waits for at least one row
		// before scanning the list.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Movement and Stop rows are matched on getId and every other item on toString; the
			// first equal row is clicked, so any later duplicate is never reached.
			String text = item instanceof Movement ? ((Movement) item).getId()
					: item instanceof Stop ? ((Stop) item).getId() : item.toString();
			if (text.equals(shown)) {
				// performItemClick with a freshly built row view fires the list's item click
				// listener as a tap would; the position is also passed as the id.
				list.performItemClick(adapter.getView(i, null, list), i, i);
				return;
			}
		}
		// Fails the test with the text that no row showed.
		throw new AssertionError(shown + " not listed");
	}

	@Test
	public void splitDeliveredMovementAtAStop() {
		AssetDispatchActivity dispatch = openDispatch("ASSET-3");
		// ASSET-3 is not a split piece, so Unsplit is hidden; in unsplitMovement, ASSET-4 shows
		// it.
		assertFalse(menu(dispatch).findItem(R.id.menuUnsplitMovement).isVisible());
		shadowOf(dispatch).clickMenuItem(R.id.menuSplitMovement);

		// the stop the split comes before: any but the first
		Intent pickIntent = shadowOf(dispatch).getNextStartedActivity();
		// The picker offers two stops, and S3 is chosen, so the split falls between S2 and S3, as
		// the stored stops below confirm.
		SplitStopSelectionActivity pick = start(SplitStopSelectionActivity.class, pickIntent);
		ListView stops = (ListView) pick.findViewById(R.id.stopsList);
		assertEquals(2, stops.getAdapter().getCount());
		tapRow(stops, "ASSET-3-S3");
		// Results are not routed between started activities by themselves, so the picker's result
		// is passed back here; the dispatch screen then starts the create-split-stop screen.
		shadowOf(dispatch).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());

		Intent createIntent = shadowOf(dispatch).getNextStartedActivity();
		CreateSplitStopActivity create = start(CreateSplitStopActivity.class, createIntent);
		// A send before any location is chosen is refused with the city toast, and nothing moves
		// on.
		shadowOf(create).clickMenuItem(R.id.menu_report_send);
		expectToast("A valid city is required to create a split point.");
		pickFortWorthYard(create);
		// The 6:00pm typed here is stored as hour 18 in the yyyyMMddHHmmss form asserted on the
		// drop below.
		type(create, R.id.scheduledArrivalEarly, "12/02/2026 6:00pm", R.id.scheduledArrivalLate);
		shadowOf(create).clickMenuItem(R.id.menu_report_send);

		// a delivered movement: the tractor and driver that take the rest, then an empty movement to correct
		Intent equipmentIntent = shadowOf(create).getNextStartedActivity();
		SplitEquipmentSelectionActivity equipment = start(SplitEquipmentSelectionActivity.class, equipmentIntent);
		// A send without tractor and driver is refused; the screen returns a result only after
		// both are typed.
		shadowOf(equipment).clickMenuItem(R.id.menu_report_send);
		expectToast("The Tractor and Driver 1 fields are required to continue.");
		type(equipment, R.id.tractorId, "TRC-2", R.id.driver1Id);
		type(equipment, R.id.driver1Id, "DRV-2", R.id.driver2Id);
		shadowOf(equipment).clickMenuItem(R.id.menu_report_send);
		// The equipment result goes to the create screen, not to the dispatch screen, because
		// create started it.
		shadowOf(create).receiveResult(equipmentIntent, shadowOf(equipment).getResultCode(), shadowOf(equipment).getResultIntent());

		Intent emptiesIntent = shadowOf(create).getNextStartedActivity();
		// The typed tractor is passed on to the empty-movement list, which then shows two
		// movements.
		assertEquals("TRC-2", emptiesIntent.getStringExtra("tractorId"));
		SplitEmptyToCorrectSelectionActivity empties = start(SplitEmptyToCorrectSelectionActivity.class, emptiesIntent);
		ListView moves = (ListView) empties.findViewById(R.id.movesList);
		waitUntil(() -> moves.getAdapter() != null);
		assertEquals(2, moves.getAdapter().getCount());
		tapRow(moves, "ASSET-E2");
		shadowOf(create).receiveResult(emptiesIntent, shadowOf(empties).getResultCode(), shadowOf(empties).getResultIntent());
		// The save finishes asynchronously, so this waits for the create screen to finish before
		// its result is passed up.
		waitLong(create::isFinishing);
		shadowOf(dispatch).receiveResult(createIntent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
		// A successful create result also closes the dispatch screen, with result=true for
		// whatever opened it.
		assertTrue(dispatch.isFinishing());
		assertTrue(shadowOf(dispatch).getResultIntent().getBooleanExtra("result", false));

		// the stub: a split drop ends ASSET-3, a new movement takes the last stop with the chosen tractor
		Element first = movement("ASSET-3");
		// The drop ASSET-3-2-SD now ends ASSET-3 in place of S3. The new movement's id is the old
		// id plus "-2", and its new stop ids add SD for the drop and SP for the pickup.
		assertEquals("ASSET-3-S1 ASSET-3-S2 ASSET-3-2-SD", stops(first));
		Element drop = stop(first, "ASSET-3-2-SD");
		// The drop carries type SD, the chosen location and its city, and the typed early arrival.
		assertEquals("SD LOC-4 Fort Worth 20261202180000", drop.getAttribute("type") + " " + drop.getAttribute("locationId")
				+ " " + drop.getAttribute("city") + " " + drop.getAttribute("scheduledArrivalEarly"));
		Element rest = movement("ASSET-3-2");
		assertEquals("ASSET-3-2-SP ASSET-3-S3", stops(rest));
		// The new movement has the tractor and driver typed on the equipment screen, and trailer1
		// is LOC-TRL-4.
		assertEquals("TRC-2 DRV-2 LOC-TRL-4", equipment(rest, "tractor") + " " + equipment(rest, "driver1") + " "
				+ equipment(rest, "trailer1"));
		Element empty = movement("ASSET-E2");
		// The destination stop of the chosen empty movement now points at the split location
		// LOC-4.
		assertEquals("LOC-4", stop(empty, empty.getAttribute("destStopId")).getAttribute("locationId"));
	}

	@Test
	public void splitMovementInProgressWithActualDates() {
		// two stops: the split goes before the last, which has no actual dates yet
		AssetDispatchActivity dispatch = openDispatch("ASSET-6");
		shadowOf(dispatch).clickMenuItem(R.id.menuSplitMovement);
		// No stop picker comes first here: with two stops the only place for the split is before
		// the last, so the create screen is the first screen started.
		Intent createIntent = shadowOf(dispatch).getNextStartedActivity();
		CreateSplitStopActivity create = start(CreateSplitStopActivity.class, createIntent);
		pickFortWorthYard(create);
		((Spinner) create.findViewById(R.id.status)).setSelection(1);
		// Position 1 of the status spinner is chosen. The drop is then stored as D, with arrival
		// at hour 18 and departure at hour 19.
		type(create, R.id.actualArrival, "12/16/2026 6:00pm", R.id.actualDeparture);
		type(create, R.id.actualDeparture, "12/16/2026 7:00pm", R.id.scheduledArrivalEarly);
		type(create, R.id.scheduledArrivalEarly, "12/16/2026 6:00pm", R.id.scheduledArrivalLate);
		// No equipment or empty-movement screens follow for this movement, so the create screen
		// finishes right after the send.
		shadowOf(create).clickMenuItem(R.id.menu_report_send);
		waitLong(create::isFinishing);
		shadowOf(dispatch).receiveResult(createIntent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
		assertTrue(dispatch.isFinishing());

		Element first = movement("ASSET-6");
		assertEquals("ASSET-6-S1 ASSET-6-2-SD", stops(first));
		Element drop = stop(first, "ASSET-6-2-SD");
		assertEquals("D 20261216180000 20261216190000", drop.getAttribute("status") + " " + drop.getAttribute("actualArrival")
				+ " " + drop.getAttribute("actualDeparture"));
		assertEquals("ASSET-6-2-SP ASSET-6-S2", stops(movement("ASSET-6-2")));
	}

	@Test
	public void unsplitMovement() {
		AssetDispatchActivity dispatch = openDispatch("ASSET-4");
		// ASSET-4 shows Unsplit, and unsplitting closes the dispatch screen with no further
		// screen.
		assertTrue(menu(dispatch).findItem(R.id.menuUnsplitMovement).isVisible());
		shadowOf(dispatch).clickMenuItem(R.id.menuUnsplitMovement);
		waitLong(dispatch::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(dispatch).getResultCode());
		assertTrue(shadowOf(dispatch).getResultIntent().getBooleanExtra("result", false));

		Element joined = movement("ASSET-4");
		// After the join, ASSET-4 ends at ASSET-5's stop S2 and takes it as its destination, and
		// ASSET-5 is gone from the stub.
		assertEquals("ASSET-4-S1 ASSET-5-S2", stops(joined));
		assertEquals("ASSET-5-S2", joined.getAttribute("destStopId"));
		assertNull(movement("ASSET-5"));
	}

	/** Picks LOC-4 through the split stop's location lookup. */
	private static void pickFortWorthYard(CreateSplitStopActivity create) {
		// Opens the location lookup; its list is a ThumbListActivity whose rows are matched by
		// toString.
		lookUp(create, R.id.locationId);
		Intent locationIntent = shadowOf(create).getNextStartedActivity();
		ThumbListActivity locations = start(ThumbListActivity.class, locationIntent);
		tapRow((ListView) locations.findViewById(R.id.searchListView), "LOC-4");
		shadowOf(create).receiveResult(locationIntent, shadowOf(locations).getResultCode(), shadowOf(locations).getResultIntent());
		// Waits until the chosen location is applied, which shows when the stop name field holds
		// its name.
		waitUntil(() -> "Fort Worth Yard".equals(text(create, R.id.stopName)));
	}
}
