/*
 * Walks through the four pages of an EDI order screen, which page() selects by index: general,
 * stops, rating and EDI info. From the stops page it follows a stop into its screen and that
 * stop's notes. From the info page it follows the map error flag into its list, and the linked
 * order id into the order screen. The list() helper waits until a list screen has set its adapter
 * before the tests count or read its rows.
 */
package com.tms.android.edi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.tms.android.R;
import com.tms.android.dsp.Order;
import com.tms.android.dsp.OrderActivity;
import com.tms.android.dsp.StopActivity;
import com.tms.android.dsp.StopNoteListActivity;

import org.junit.Test;

/** An EDI order's pages: general, stops (and their EDI notes), rating, EDI info with its map errors and order link. */
public class EdiOrderViewTest extends EdiScreens {

	/**
	 * Returns the screen's list view only after its adapter has been set; before that the adapter
	 * is null.
	 */
	private static ListView list(android.app.Activity screen) {
		ListView rows = (ListView) screen.findViewById(R.id.listView);
		waitUntil(() -> rows.getAdapter() != null);
		return rows;
	}

	@Test
	public void ediOrderPages() {
		EdiOrderActivity order = openEdi("EDI-1001");
		// an inbound tender that requires a reply offers the reply, not the order making
		assertTrue(shown(order, R.id.menu_reply));
		assertFalse(shown(order, R.id.menu_make_order));
		assertFalse(shown(order, R.id.menu_exclude_from_ltx));

		View general = page(order, 0);
		assertEquals("Acme Dallas Distribution Center", text(general, R.id.shipperName));
		assertEquals("Acme Memphis Warehouse", text(general, R.id.consigneeName));
		assertEquals("BOL-7701", text(general, R.id.blnum));

		ListView stops = (ListView) page(order, 1).findViewById(R.id.listView);
		assertEquals(2, stops.getAdapter().getCount());
		// Clicks the first stop by position, with no row view.
		stops.performItemClick(null, 0, 0);
		Intent stopIntent = shadowOf(order).peekNextStartedActivity();
		// The stop screen is started with the isEdiStop flag set.
		assertTrue(stopIntent.getBooleanExtra("isEdiStop", false));
		StopActivity stop = next(order, StopActivity.class);
		assertEquals("Acme Dallas Distribution Center", text(stop, R.id.stopName));
		shadowOf(stop).clickMenuItem(R.id.menu_note);
		ListView notes = list(next(stop, StopNoteListActivity.class));
		assertEquals(2, notes.getAdapter().getCount());
		// The first of the stop's two notes, shown as its type and then its text.
		assertEquals("DI: Tender 204: load at door 12.", notes.getAdapter().getItem(0).toString());

		assertEquals("Acme Plastics", text(page(order, 2), R.id.customerName));

		View edi = page(order, 3);
		assertEquals("EDI-1001", text(edi, R.id.id));
		assertEquals("ACMEPLAS", text(edi, R.id.partnerId));
		assertEquals("004010", text(edi, R.id.version));
		// Direction is shown as a spinner's selection, not as text.
		assertEquals("Inbound", ((Spinner) edi.findViewById(R.id.direction)).getSelectedItem());
		assertEquals("SH-77001", text(edi, R.id.shipmentId));
		assertEquals("12/15/2026 12:00PM", text(edi, R.id.respondByDate));
		assertEquals("Yes", text(edi, R.id.mapErrors));
		// Tapping the Yes of map errors opens the list of those errors.
		tap(edi.findViewById(R.id.mapErrors));
		ListView errors = list(next(order, EdiMapErrorListActivity.class));
		assertEquals(2, errors.getAdapter().getCount());
		// Index 1 is the second of the two errors.
		assertEquals("Equipment type 53FT mapped to V", errors.getAdapter().getItem(1).toString());
	}

	@Test
	public void linkToItsOrder() {
		EdiOrderActivity edi = openEdi("EDI-1003");
		View info = page(edi, 3);
		assertEquals("EDI-ORD-1", text(info, R.id.orderId));
		tap(info.findViewById(R.id.orderId));
		// The order screen's intent carries the linked Order in its data extra; the test checks
		// that id before the screen is started.
		waitUntil(() -> shadowOf(edi).peekNextStartedActivity() != null);
		assertEquals("EDI-ORD-1", ((Order) shadowOf(edi).peekNextStartedActivity().getSerializableExtra("data")).getId());
		OrderActivity order = next(edi, OrderActivity.class);
		waitUntil(() -> order.findViewById(R.id.id) != null);
		assertEquals("EDI-ORD-1", text(order, R.id.id));
		assertEquals("Fort Worth Yard", text(order, R.id.shipperName));
		assertEquals("BOL-9031", text(order, R.id.blnum));
	}
}
