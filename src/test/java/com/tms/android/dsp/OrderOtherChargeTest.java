/*
 * Walks an order's other charges the way a user does. A tap on the rating page's other-charge
 * total opens the charge list, a row opens one charge, and that charge's customer field opens the
 * customer. The first test edits the stub's OC-1 record before opening, so the two charges bill
 * different customers, and checks that each charge shows its own. The second checks that an order
 * with no charges opens nothing, and that a charge with no customer shows a blank and opens
 * nothing.
 */
package com.tms.android.dsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.tms.android.R;
import com.tms.android.ar.Customer;
import com.tms.android.ar.CustomerActivity;
import com.tms.android.lib.CurrencyEdit;

import org.junit.Test;
import org.w3c.dom.Element;

/** An order's other charges: the list from the rating page's total, one charge, its customer. */
public class OrderOtherChargeTest extends OrderTestBase {

	private static View otherChargeTotal(OrderActivity order) {
		// Page 2 is the rating page; the tap goes to the CurrencyEdit's inner edit field, not to
		// the wrapper.
		return ((CurrencyEdit) page(order, 2).findViewById(R.id.otherChargeTotal)).getEdit();
	}

	@Test
	public void otherChargesAndTheirCustomer() {
		// the first charge bills another customer
		Element billed = (Element) stub.find("otherCharges", "id", "OC-1").getElementsByTagName("customer").item(0);
		// The edit is made before openOrder, so the order loads with the changed customer.
		billed.setAttribute("id", "CUST-2");
		billed.setAttribute("name", "Acme Steel Works");
		OrderActivity order = openOrder("ORD-1");
		tap(otherChargeTotal(order));
		OrderOtherChargeListActivity list = next(order, OrderOtherChargeListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.listView);
		assertEquals(2, rows.getAdapter().getCount());
		// Rows read code, colon, description, two spaces, then the amount in currency form.
		assertEquals("FSC: Fuel surcharge  $248.60", rowText(rows, 0, R.id.listText));
		assertEquals("DET: Detention  $75.00", rowText(rows, 1, R.id.listText));

		// Row 1 is the detention charge; position and id are both given as 1.
		rows.performItemClick(null, 1, 1);
		OrderOtherChargeActivity charge = next(list, OrderOtherChargeActivity.class);
		assertEquals("DET: Detention", text(charge, R.id.chargeId));
		assertEquals("1.5", text(charge, R.id.units));
		assertEquals("Per hour", text(charge, R.id.calcMethod));
		assertEquals("50.00", text(charge, R.id.rate));
		assertEquals("$75.00", ((CurrencyEdit) charge.findViewById(R.id.amount)).getEdit().getText().toString());
		assertEquals("CUST-1: Acme Plastics", text(charge, R.id.customerId));

		click(charge, R.id.customerId);
		// The customer screen does not start at once, so the test waits for the intent before
		// reading its extra.
		waitUntil(() -> shadowOf(charge).peekNextStartedActivity() != null);
		// The serializable "data" extra carries the Customer, which must be the charge's own
		// CUST-1.
		assertEquals("CUST-1", ((Customer) shadowOf(charge).peekNextStartedActivity().getSerializableExtra("data")).getId());
		CustomerActivity customer = next(charge, CustomerActivity.class);
		waitUntil(() -> customer.findViewById(R.id.name) != null);
		assertEquals("Acme Plastics", text(customer, R.id.name));
		// Back on the list that is still open, row 0 is the fuel surcharge, whose customer was
		// changed above to CUST-2.
		rows.performItemClick(null, 0, 0);
		assertEquals("CUST-2: Acme Steel Works", text(next(list, OrderOtherChargeActivity.class), R.id.customerId));
	}

	@Test
	public void noChargesAndAChargeWithoutCustomer() {
		// ORD-2 has no other charges: its total is plain text
		OrderActivity order = openOrder("ORD-2");
		assertEquals("$0.00", ((CurrencyEdit) page(order, 2).findViewById(R.id.otherChargeTotal)).getEdit().getText().toString());
		tap(otherChargeTotal(order));
		// getNextStartedActivity takes the intent off the queue; null means the tap started
		// nothing.
		assertNull(shadowOf(order).getNextStartedActivity());
		order.onBackPressed();

		// ORD-4's lumper charge bills no customer
		OrderActivity delivered = openOrder("ORD-4");
		tap(otherChargeTotal(delivered));
		OrderOtherChargeListActivity list = next(delivered, OrderOtherChargeListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.listView);
		assertEquals(1, rows.getAdapter().getCount());
		rows.performItemClick(null, 0, 0);
		OrderOtherChargeActivity charge = next(list, OrderOtherChargeActivity.class);
		assertEquals("LUM: Lumper", text(charge, R.id.chargeId));
		// A charge with no customer shows a single space, not an empty field.
		assertEquals(" ", text(charge, R.id.customerId));
		click(charge, R.id.customerId);
		assertNull(shadowOf(charge).getNextStartedActivity());
	}
}
