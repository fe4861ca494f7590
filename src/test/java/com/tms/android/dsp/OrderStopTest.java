/*
 * Opens a stop from an order's stops page and follows it to its details, location, notes and
 * reference numbers. openStop goes through the list on the order's page 1 and checks that the
 * intent has no isEdiStop extra before taking the StopActivity. The rows helper waits until a list
 * screen has its adapter, since these lists fill after a fetch. The tests check the stop's fields,
 * one note and two reference numbers, and the link from the stop name to its Location. They also
 * check that a stop without notes gives an empty list and a toast.
 */
package com.tms.android.dsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import com.tms.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A stop of an order: its view, location, notes and reference numbers. */
public class OrderStopTest extends OrderTestBase {

	/** Opens the order's stops page and the stop at that row. */
	private StopActivity openStop(String orderId, int position) {
		OrderActivity order = openOrder(orderId);
		// Page 1 of the order screen is the stops list; the row position picks the stop.
		ListView stops = (ListView) page(order, 1).findViewById(R.id.listView);
		stops.performItemClick(null, position, position);
		Intent intent = shadowOf(order).peekNextStartedActivity();
		// The stop opens as an order stop, so the intent must not carry the isEdiStop flag.
		assertFalse(intent.hasExtra("isEdiStop"));
		return next(order, StopActivity.class);
	}

	private static ListView rows(android.app.Activity list) {
		ListView rows = (ListView) list.findViewById(R.id.listView);
		// The list screens get their adapter only after their data arrives, so reading rows sooner
		// would find a null adapter.
		waitUntil(() -> rows.getAdapter() != null);
		return rows;
	}

	@Test
	public void stopNotesAndReferenceNumbers() {
		StopActivity stop = openStop("ORD-1", 0);
		assertEquals("LOC-1", text(stop, R.id.locationId));
		assertEquals("Acme Dallas Distribution Center", text(stop, R.id.stopName));
		assertEquals("Dallas, TX 75201", text(stop, R.id.csz));
		assertEquals("Dana Price", text(stop, R.id.contactName));
		// Spinners are compared by their selected label.
		assertEquals("Cleared", ((Spinner) stop.findViewById(R.id.status)).getSelectedItem());
		assertEquals("Pickup", ((Spinner) stop.findViewById(R.id.type)).getSelectedItem());
		assertEquals("Yes", ((Spinner) stop.findViewById(R.id.isApptRequired)).getSelectedItem());
		assertEquals("12/18/2026 08:30AM", text(stop, R.id.actualArrival));
		assertEquals("DAL", text(stop, R.id.stopHub));

		// Both notes and reference numbers open from the stop's menu.
		shadowOf(stop).clickMenuItem(R.id.menu_note);
		StopNoteListActivity notes = next(stop, StopNoteListActivity.class);
		ListView noteRows = rows(notes);
		assertEquals(2, noteRows.getAdapter().getCount());
		// A note row's item text is the type code, a colon, then the note.
		assertEquals("DI: Check in at the guard shack; dock 4.", noteRows.getAdapter().getItem(0).toString());
		noteRows.performItemClick(null, 1, 1);
		StopNoteActivity note = next(notes, StopNoteActivity.class);
		// The note screen shows the type code and its description in separate fields.
		assertEquals("SI", text(note, R.id.noteType));
		assertEquals("Shipping instructions", text(note, R.id.stopNoteTypeDescr));
		assertEquals("Load the rolls two high, no stacking on pallets.", text(note, R.id.stopNote));

		shadowOf(stop).clickMenuItem(R.id.menu_refno);
		ReferenceNumberListActivity refnos = next(stop, ReferenceNumberListActivity.class);
		ListView refnoRows = rows(refnos);
		assertEquals(2, refnoRows.getAdapter().getCount());
		// A reference number row reads as the qualifier's description, a colon, then the value.
		assertEquals("Purchase order: PO-5521", refnoRows.getAdapter().getItem(0).toString());
		refnoRows.performItemClick(null, 0, 0);
		ReferenceNumberActivity refno = next(refnos, ReferenceNumberActivity.class);
		// The detail screen shows the qualifier as code, colon, description.
		assertEquals("PO: Purchase order", text(refno, R.id.qualifier));
		assertEquals("PO-5521", text(refno, R.id.refno));
		assertEquals("32000", text(refno, R.id.weight));
		// The send-to-driver flag is shown as Yes or No.
		assertEquals("Yes", text(refno, R.id.sendToDriver));
		assertEquals("20", text(refno, R.id.pieces));
		// a reference number with no weight or pieces
		refnoRows.performItemClick(null, 1, 1);
		ReferenceNumberActivity pickup = next(refnos, ReferenceNumberActivity.class);
		assertEquals("PU-88412", text(pickup, R.id.refno));
		// A missing weight shows a single space, while missing pieces show 0.
		assertEquals(" ", text(pickup, R.id.weight));
		assertEquals("No", text(pickup, R.id.sendToDriver));
		assertEquals("0", text(pickup, R.id.pieces));
	}

	@Test
	public void stopLocation() {
		StopActivity stop = openStop("ORD-1", 1);
		// Tapping the stop name opens that stop's location.
		click(stop, R.id.stopName);
		waitUntil(() -> shadowOf(stop).peekNextStartedActivity() != null);
		// The second stop of ORD-1 is at LOC-2, passed as a Location in the "data" extra.
		assertEquals("LOC-2", ((Location) shadowOf(stop).peekNextStartedActivity().getSerializableExtra("data")).getId());
		LocationActivity location = next(stop, LocationActivity.class);
		// The location screen fills after its own fetch.
		waitUntil(() -> location.findViewById(R.id.name) != null);
		assertEquals("Acme Memphis Warehouse", text(location, R.id.name));
	}

	@Test
	public void stopWithoutNotes() {
		StopActivity stop = openStop("ORD-3", 0);
		shadowOf(stop).clickMenuItem(R.id.menu_note);
		StopNoteListActivity notes = next(stop, StopNoteListActivity.class);
		// The list has an adapter with zero rows; the toast may come later, so it is waited for.
		assertEquals(0, rows(notes).getAdapter().getCount());
		waitUntil(() -> "No records to display.".equals(ShadowToast.getTextOfLatestToast()));
	}
}
