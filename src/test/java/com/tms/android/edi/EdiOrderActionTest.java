/*
 * Checks the two EDI order menu actions besides replying, reading their effect from the elements
 * the stub stores. Making an order is followed through its success dialog, the stored order, the
 * refused second try, and the link on the EDI info page that opens the new order. Excluding from
 * LT Express is followed back to the refreshed express list, which loses that row.
 */
package com.tms.android.edi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.tms.android.R;
import com.tms.android.dsp.OrderActivity;

import org.junit.Test;
import org.w3c.dom.Element;

/** The actions on an EDI order: make its order, and exclude it from the LT Express. */
public class EdiOrderActionTest extends EdiScreens {

	@Test
	public void makeOrder() {
		EdiOrderActivity edi = openEdi("EDI-1002");
		// EDI-1002 offers making an order but no reply.
		assertTrue(shown(edi, R.id.menu_make_order));
		assertFalse(shown(edi, R.id.menu_reply));
		shadowOf(edi).clickMenuItem(R.id.menu_make_order);
		assertEquals("Order EDI-ORD-2 was made from EDI order EDI-1002.", dialogMessage());
		Element made = stub.find("orders", "id", "EDI-ORD-2");
		assertEquals("CUST-2", made.getAttribute("customerId"));
		// The EDI order itself stores the id of the order it made.
		assertEquals("EDI-ORD-2", stub.find("ediOrders", "id", "EDI-1002").getAttribute("orderID"));

		// a second try is refused
		shadowOf(edi).clickMenuItem(R.id.menu_make_order);
		// The refusal names the order already linked to this EDI order.
		assertEquals("EDI order EDI-1002 already made order EDI-ORD-2.", dialogMessage());

		// the EDI order, opened again, links to the order it made, which opens
		edi.onBackPressed();
		EdiOrderActivity again = openEdi("EDI-1002");
		// Page 3 is the EDI info page, where the linked order id is shown.
		View info = page(again, 3);
		assertEquals("EDI-ORD-2", text(info, R.id.orderId));
		tap(info.findViewById(R.id.orderId));
		OrderActivity order = nextStarted(again, OrderActivity.class);
		waitUntil(() -> order.findViewById(R.id.id) != null);
		assertEquals("EDI-ORD-2", text(order, R.id.id));
		assertEquals("Fort Worth Yard", text(order, R.id.shipperName));
		assertEquals("Gulf Port Terminal", text(order, R.id.consigneeName));
		assertEquals("BOL-8152", text(order, R.id.blnum));
	}

	@Test
	public void excludeFromLtExpress() {
		EdiSearchActivity express = express();
		// Before the exclusion, the express list holds three rows.
		assertEquals(3, rows(express).getAdapter().getCount());
		EdiOrderActivity edi = open(express, "EDI-1004");
		assertTrue(shown(edi, R.id.menu_exclude_from_ltx));
		shadowOf(edi).clickMenuItem(R.id.menu_exclude_from_ltx);
		assertEquals("EDI order EDI-1004 was excluded from LT Express.", dialogMessage());
		assertEquals("true", stub.find("ediOrders", "id", "EDI-1004").getAttribute("ltxExcluded"));

		edi.onBackPressed();
		shadowOf(express).clickMenuItem(R.id.menu_refresh);
		// The refresh reloads the list; the wait ends when EDI-1004 has gone and two rows remain,
		// in their former order.
		waitUntil(() -> rows(express).getAdapter().getCount() == 2);
		assertEquals("EDI-1001", rowText(rows(express), 0, R.id.orderId));
		assertEquals("EDI-1002", rowText(rows(express), 1, R.id.orderId));
	}
}
