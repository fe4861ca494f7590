/*
 * Covers finding orders from the home screen's Orders button. A typed search fills a result list
 * and a row opens the order. The advanced search opens an order form titled "Order Search" whose
 * menu item runs the query. Two failures are checked as well. An order removed from the stub
 * between search and tap gives a toast and opens nothing. A search with no matches gives the "No
 * records to display." toast, with an empty adapter for the typed search and none at all for the
 * advanced one.
 */
package com.tms.android.dsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.tms.android.LoadMaster;
import com.tms.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Orders: find by the typed text and open one; the advanced search. */
public class OrderSearchTest extends OrderTestBase {

	@Test
	public void findOrdersAndOpenOne() {
		OrderSearchActivity search = search("gulf");
		ListView rows = (ListView) search.findViewById(R.id.searchListView);
		// The one query matches three orders; rows 0 and 2 show the match on different sides,
		// consignee for ORD-2 and shipper for ORD-4.
		assertEquals(3, rows.getAdapter().getCount());
		assertEquals("ORD-2", rowText(rows, 0, R.id.orderId));
		// Location fields show the id, a dash, then the name.
		assertEquals("LOC-3 - Gulf Port Terminal", rowText(rows, 0, R.id.consigneeName));
		assertEquals("ORD-4", rowText(rows, 2, R.id.orderId));
		assertEquals("LOC-3 - Gulf Port Terminal", rowText(rows, 2, R.id.shipperName));

		OrderActivity order = openOrder("ORD-1");
		assertEquals("ORD-1", text(order, R.id.id));
		// The status spinner's selected item is compared as its plain label.
		assertEquals("Progress", ((Spinner) order.findViewById(R.id.status)).getSelectedItem());
		assertEquals("Acme Dallas Distribution Center", text(order, R.id.shipperName));
		assertEquals("Acme Memphis Warehouse", text(order, R.id.consigneeName));
		assertEquals("BOL-1001", text(order, R.id.blnum));
	}

	@Test
	public void orderGoneSinceTheSearch() {
		OrderSearchActivity search = search("ORD-2");
		ListView rows = (ListView) search.findViewById(R.id.searchListView);
		assertEquals(1, rows.getAdapter().getCount());
		// another user removes the order before this one opens it
		stub.root("orders").removeChild(stub.find("orders", "id", "ORD-2"));
		// The tap fetches the order again, and that fetch now fails.
		rows.performItemClick(null, 0, 0);
		waitUntil(() -> "Could not retrieve order details, please try again.".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(search).getNextStartedActivity());

		search = search("no such order");
		rows = (ListView) search.findViewById(R.id.searchListView);
		// An empty result still sets an adapter with zero rows, and the toast is already shown
		// when search returns, so no wait is needed.
		assertEquals(0, rows.getAdapter().getCount());
		assertEquals("No records to display.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void advancedOrderSearch() {
		LoadMaster home = startHome();
		click(home, R.id.btnOrders);
		OrderSearchActivity list = next(home, OrderSearchActivity.class);
		// The advanced search menu item on the list opens an OrderActivity used as a search form,
		// not as an order view.
		shadowOf(list).clickMenuItem(R.id.menu_advanced_search);
		OrderActivity form = next(list, OrderActivity.class);
		// The form's views are built later, so the test waits for the customer name field before
		// typing.
		waitUntil(() -> form.findViewById(R.id.customerName) != null);
		assertEquals("Order Search", form.getTitle().toString());
		((EditText) form.findViewById(R.id.shipperName)).setText("Memphis");
		((Spinner) form.findViewById(R.id.status)).setSelection(1);
		// The same menu id on the form submits it and opens a new result list.
		shadowOf(form).clickMenuItem(R.id.menu_advanced_search);
		OrderSearchActivity found = next(form, OrderSearchActivity.class);
		// Results of an advanced search hide the text search box.
		assertEquals(View.GONE, found.findViewById(R.id.txtSearch).getVisibility());
		ListView rows = (ListView) found.findViewById(R.id.searchListView);
		// The adapter arrives after the query, so rows are read only once it is set.
		waitUntil(() -> rows.getAdapter() != null);
		// ORD-2 and ORD-3 leave from the Memphis warehouse and are available
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("ORD-2", rowText(rows, 0, R.id.orderId));
		assertEquals("ORD-3", rowText(rows, 1, R.id.orderId));

		// nothing matches: the service answers 204 and the screen says so
		shadowOf(list).clickMenuItem(R.id.menu_advanced_search);
		// A second form opened from the first list, this time filled with a customer that matches
		// no order.
		OrderActivity again = next(list, OrderActivity.class);
		waitUntil(() -> again.findViewById(R.id.customerName) != null);
		((EditText) again.findViewById(R.id.customerName)).setText("Nobody");
		shadowOf(again).clickMenuItem(R.id.menu_advanced_search);
		OrderSearchActivity none = next(again, OrderSearchActivity.class);
		waitUntil(() -> "No records to display.".equals(ShadowToast.getTextOfLatestToast()));
		// With no records the list is given no adapter at all, unlike the typed search's empty
		// one.
		assertNull(((ListView) none.findViewById(R.id.searchListView)).getAdapter());
	}
}
