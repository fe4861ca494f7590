/*
 * Drives customer search through the shared CustomerScreens steps and checks both ways of reaching
 * a customer. The first test types a name from home, checks the two hits in adapter order, then
 * opens the second hit. The second test starts from an empty search, opens the advanced form from
 * the menu, fills name, city and balance, and runs the form from its own menu item.
 */
package com.tms.android.ar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.tms.android.R;
import com.tms.android.lib.CurrencyEdit;
import com.tms.android.lib.GeocodedCityEdit;

import org.junit.Test;

/** Finding customers: by name from the home screen, and by the advanced search form. */
public class CustomerSearchTest extends CustomerScreens {

	@Test
	public void findsCustomersByNameAndOpensOne() {
		CustomerSearchActivity search = searchCustomers("acme");
		ListView list = hits(search);
		// Position 1 is opened below, so the detail screen must show CUST-2's fields, not those of
		// the first hit.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("CUST-1 - Acme Plastics", list.getAdapter().getItem(0).toString());
		assertEquals("CUST-2 - Acme Steel Works", list.getAdapter().getItem(1).toString());

		CustomerActivity customer = openHit(search, 1);
		assertEquals("Acme Steel Works", text(customer, R.id.name));
		assertEquals("88 Riverside Dr", text(customer, R.id.addr1));
	}

	@Test
	public void advancedSearchListsTheCustomersMeetingTheForm() {
		CustomerSearchActivity search = searchCustomers("");
		shadowOf(search).clickMenuItem(R.id.menu_advanced_search);
		CustomerActivity form = next(search, CustomerActivity.class);
		assertEquals("Customer Search", form.getTitle().toString());
		((EditText) form.findViewById(R.id.name)).setText("acme");
		((GeocodedCityEdit) form.findViewById(R.id.csz)).getEditText().setText("Dallas, TX");
		((CurrencyEdit) form.findViewById(R.id.balance)).setText("9150.00");

		shadowOf(form).clickMenuItem(R.id.menu_advanced_search);
		CustomerSearchActivity hits = next(form, CustomerSearchActivity.class);
		// The result count is only read once the adapter is set, because it may still be null when
		// the results screen first starts.
		waitUntil(() -> hits(hits).getAdapter() != null);
		assertEquals(1, hits(hits).getAdapter().getCount());
		assertEquals("CUST-1 - Acme Plastics", hits(hits).getAdapter().getItem(0).toString());
		assertEquals("Acme Plastics", text(openHit(hits, 0), R.id.name));
	}
}
