/*
 * Tests editing a customer in three situations. Whether the edit item appears depends on the
 * update permission in the stub's metadata. A successful save is checked against the stub's stored
 * record and again on reopening. In two cases the form stays open: no change made, and a
 * salesperson the back end refuses. menu rebuilds the options menu on each call, so item
 * visibility reflects the screen's current mode.
 */
package com.tms.android.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;

import com.tms.android.R;
import com.tms.android.general.Permissions;
import com.tms.android.lib.CurrencyEdit;
import com.tms.android.lib.ThumbEdit;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import java.time.Duration;

/** Editing a customer and saving it to the back end, which the user may do only with the update permission. */
public class CustomerEditTest extends CustomerScreens {

	/** The options menu as the screen builds it now. */
	private static Menu menu(CustomerActivity customer) {
		// A throwaway PopupMenu supplies a fresh Menu, so onCreateOptionsMenu can be run again and
		// read without touching the activity's own menu.
		Menu menu = new PopupMenu(customer, customer.findViewById(R.id.pager)).getMenu();
		customer.onCreateOptionsMenu(menu);
		return menu;
	}

	/** Sends the form and runs the screen's reply, which comes half a second later. */
	private static void send(CustomerActivity customer) {
		shadowOf(customer).clickMenuItem(R.id.menu_send);
		// The dialog closing means the request has returned; 600 ms then covers the half-second
		// delay with a margin.
		waitUntil(() -> !CustomerActivity.pd.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/** Whether the user may update customers, as the back end's metadata tells the app at the start. */
	private void permitUpdate(boolean allowed) {
		Element meta = stub.root("metadata");
		// The update bit is cleared first, so the result has it set or cleared whatever it held
		// before, and every other bit is kept.
		long perms = Long.parseLong(meta.getAttribute("perms")) & ~Permissions.PERMS_UPDATE_CUSTOMER;
		meta.setAttribute("perms", String.valueOf(allowed ? perms | Permissions.PERMS_UPDATE_CUSTOMER : perms));
	}

	@Test
	public void savesTheChangedFieldsAndShowsThemWhenOpenedAgain() {
		permitUpdate(false);
		// Without the permission, the edit item is hidden.
		assertFalse(menu(openCustomer("Acme Plastics")).findItem(R.id.menu_edit).isVisible());

		permitUpdate(true);
		CustomerSearchActivity search = searchCustomers("Acme Plastics");
		CustomerActivity customer = openHit(search, 0);
		assertTrue(menu(customer).findItem(R.id.menu_edit).isVisible());
		shadowOf(customer).clickMenuItem(R.id.menu_edit);
		assertTrue(menu(customer).findItem(R.id.menu_send).isVisible());
		((EditText) customer.findViewById(R.id.name)).setText("Acme Plastics Inc");
		((CurrencyEdit) customer.findViewById(R.id.credit_limit)).getEdit().setText("60000");
		((Spinner) customer.findViewById(R.id.credit_status)).setSelection(3);
		// The spinner's fourth entry is stored as T and read back as Temporary.
		send(customer);

		Element stored = stub.find("customers", "id", "CUST-1");
		assertEquals("Acme Plastics Inc", stored.getAttribute("name"));
		assertEquals("60000", stored.getAttribute("creditLimit"));
		assertEquals("T", stored.getAttribute("creditStatus"));
		// The untouched city keeps its stored value.
		assertEquals("Dallas", stored.getAttribute("city"));
		// After a save the screen leaves edit mode, so send is hidden again.
		assertFalse(menu(customer).findItem(R.id.menu_send).isVisible());
		assertEquals("Acme Plastics Inc", text(customer, R.id.name));

		CustomerActivity again = openHit(search, 0);
		assertEquals("Acme Plastics Inc", text(again, R.id.name));
		// Reopened from the same search results, the screen shows the saved values, with the
		// credit limit formatted as currency.
		assertEquals("$60,000.00", ((CurrencyEdit) again.findViewById(R.id.credit_limit)).getText());
		assertEquals("Temporary", ((Spinner) again.findViewById(R.id.credit_status)).getSelectedItem().toString());
	}

	@Test
	public void keepsTheFormWhenNothingChangedOrTheSaveIsRefused() {
		permitUpdate(true);
		CustomerActivity customer = openCustomer("Acme Plastics");
		shadowOf(customer).clickMenuItem(R.id.menu_edit);
		shadowOf(customer).clickMenuItem(R.id.menu_send);
		// Sending with nothing changed is stopped on the device with a toast, and the screen
		// returns to view mode with edit visible.
		assertEquals("No values have changed.", ShadowToast.getTextOfLatestToast());
		assertTrue(menu(customer).findItem(R.id.menu_edit).isVisible());

		shadowOf(customer).clickMenuItem(R.id.menu_edit);
		((ThumbEdit) customer.findViewById(R.id.salesperson)).setText("SP-9");
		send(customer);
		// The back end refuses an unknown salesperson: its message shows as a toast, the stored id
		// is unchanged, and the form stays in edit mode.
		assertEquals("Salesperson SP-9 does not exist.", ShadowToast.getTextOfLatestToast());
		assertEquals("SP-1", stub.find("customers", "id", "CUST-1").getAttribute("salespersonId"));
		assertTrue(menu(customer).findItem(R.id.menu_send).isVisible());
	}
}
