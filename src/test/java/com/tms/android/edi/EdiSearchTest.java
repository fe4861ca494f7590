/*
 * Exercises the ways to find EDI orders from home's EDI menu. The express list shows the current
 * user's LT Express and offers refresh. A search by key lists the orders that match the typed key
 * and opens one into its EDI order screen. Advanced search reuses the EDI order screen as a form
 * and returns its matches in a new search screen. A search with no match ends in a toast; the key
 * search leaves an empty adapter, while the advanced search sets none.
 */
package com.tms.android.edi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.tms.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** EDI orders: the user's LT Express, the search by key, opening one, and the advanced search. */
public class EdiSearchTest extends EdiScreens {

	@Test
	public void expressListAndKeySearch() {
		// The express list is returned only once its adapter has been set.
		EdiSearchActivity express = express();
		ListView rows = rows(express);
		// jsmith's LT Express
		assertEquals(3, rows.getAdapter().getCount());
		assertEquals("EDI-1001", rowText(rows, 0, R.id.orderId));
		// A shipper row shows the location code, then the name.
		assertEquals("LOC-1 - Acme Dallas Distribution Center", rowText(rows, 0, R.id.shipperName));
		assertEquals("Memphis, TN 38103", rowText(rows, 0, R.id.consigneeAddress));
		assertEquals("Original", rowText(rows, 0, R.id.orderStatus));
		assertEquals("CUST-1", rowText(rows, 0, R.id.orderCustomerCode));
		assertEquals("EDI-1002", rowText(rows, 1, R.id.orderId));
		assertEquals("EDI-1004", rowText(rows, 2, R.id.orderId));
		// Only the express list offers refresh; the key search below does not.
		assertTrue(shown(express, R.id.menu_refresh));

		EdiSearchActivity search = search("ACMEPLAS");
		assertFalse(shown(search, R.id.menu_refresh));
		rows = rows(search);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("EDI-1001", rowText(rows, 0, R.id.orderId));
		assertEquals("EDI-1005", rowText(rows, 1, R.id.orderId));
		// Statuses differ between rows: EDI-1001 is Original and EDI-1005 is Change.
		assertEquals("Change", rowText(rows, 1, R.id.orderStatus));

		EdiOrderActivity order = open(search, "EDI-1005");
		// The opened screen's intent carries the EDI order, already parsed, in its data extra.
		EdiOrder opened = (EdiOrder) order.getIntent().getSerializableExtra("data");
		assertEquals("EDI-1005", opened.getId());
		// the detail's <enteredUser> is parsed with the rest of it
		assertEquals("John Smith", opened.getEnteredUser().getName());
		assertEquals("Acme Memphis Warehouse", text(page(order, 0), R.id.shipperName));
		assertEquals("ACMEPLAS", text(page(order, 3), R.id.partnerId));

		search = search("no such tender");
		// A key with no match still sets an adapter, with no rows.
		assertEquals(0, rows(search).getAdapter().getCount());
		assertEquals("No records to display.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void advancedEdiSearch() {
		EdiSearchActivity list = ediMenu(R.id.btnSearchManually);
		// Advanced search is offered from the manual search list.
		assertTrue(shown(list, R.id.menu_advanced_search));
		shadowOf(list).clickMenuItem(R.id.menu_advanced_search);
		EdiOrderActivity form = next(list, EdiOrderActivity.class);
		waitUntil(() -> form.findViewById(R.id.shipperName) != null);
		// The form is the EDI order screen under the title EDI Order Search.
		assertEquals("EDI Order Search", form.getTitle().toString());
		((EditText) form.findViewById(R.id.shipperName)).setText("Memphis");
		((Spinner) page(form, 2).findViewById(R.id.direction)).setSelection(1);
		// Direction index 1 selects inbound orders.
		shadowOf(form).clickMenuItem(R.id.menu_advanced_search);
		EdiSearchActivity found = next(form, EdiSearchActivity.class);
		// The results screen hides the key field.
		assertEquals(View.GONE, found.findViewById(R.id.txtSearch).getVisibility());
		waitUntil(() -> rows(found).getAdapter() != null);
		// EDI-1004 and EDI-1005 leave from the Memphis warehouse; only EDI-1005 is inbound
		assertEquals(1, rows(found).getAdapter().getCount());
		assertEquals("EDI-1005", rowText(rows(found), 0, R.id.orderId));

		// the shipper's actual ship date: EDI-1004 was picked up on 12/12/2026
		shadowOf(list).clickMenuItem(R.id.menu_advanced_search);
		// The original list opens each further form, so every search starts from blank fields.
		EdiOrderActivity byDate = next(list, EdiOrderActivity.class);
		waitUntil(() -> byDate.findViewById(R.id.actualShipDate) != null);
		((EditText) byDate.findViewById(R.id.actualShipDate)).setText("12/12/2026");
		shadowOf(byDate).clickMenuItem(R.id.menu_advanced_search);
		EdiSearchActivity shipped = next(byDate, EdiSearchActivity.class);
		waitUntil(() -> rows(shipped).getAdapter() != null);
		assertEquals(1, rows(shipped).getAdapter().getCount());
		// Only EDI-1004 matches the ship date.
		assertEquals("EDI-1004", rowText(rows(shipped), 0, R.id.orderId));

		// nothing matches: the service answers 204 and the screen says so
		shadowOf(list).clickMenuItem(R.id.menu_advanced_search);
		EdiOrderActivity none = next(list, EdiOrderActivity.class);
		waitUntil(() -> none.findViewById(R.id.customerName) != null);
		((EditText) none.findViewById(R.id.customerName)).setText("Nobody");
		shadowOf(none).clickMenuItem(R.id.menu_advanced_search);
		EdiSearchActivity empty = next(none, EdiSearchActivity.class);
		waitUntil(() -> "No records to display.".equals(ShadowToast.getTextOfLatestToast()));
		// The 204 answer leaves the results list with no adapter at all, unlike the empty key
		// search above.
		assertNull(rows(empty).getAdapter());
	}
}
