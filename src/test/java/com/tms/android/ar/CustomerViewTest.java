/*
 * Opens one customer through CustomerScreens and walks its pages and outgoing links. The first
 * test reads the general page's fields, then swipes the ViewPager to the contacts and comments
 * pages and drives a contact's call and e-mail choices. The second test checks the intents that
 * the address, the images menu and the salesperson field start, then follows the salesperson
 * screen to its own map link.
 */
package com.tms.android.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.Spinner;

import com.tms.android.R;
import com.tms.android.general.Comment;
import com.tms.android.general.CommentListFragment;
import com.tms.android.general.ContactListFragment;
import com.tms.android.imaging.ImagesListActivity;
import com.tms.android.lib.CurrencyEdit;
import com.tms.android.lib.GeocodedCityEdit;
import com.tms.android.lib.ThumbEdit;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** A customer's pages and the screens and apps its links open. */
public class CustomerViewTest extends CustomerScreens {

	@Test
	public void showsGeneralContactsAndCommentsPages() {
		CustomerActivity customer = openCustomer("Acme Plastics");
		assertEquals("Customer", customer.getTitle().toString());
		assertEquals("CUST-1", text(customer, R.id.id));
		assertEquals("Dallas, TX 75201", ((GeocodedCityEdit) customer.findViewById(R.id.csz)).getText());
		assertEquals("SP-1", ((ThumbEdit) customer.findViewById(R.id.salesperson)).getText());
		assertEquals("$9,150.00", ((CurrencyEdit) customer.findViewById(R.id.balance)).getText());
		assertEquals("Approved", ((Spinner) customer.findViewById(R.id.credit_status)).getSelectedItem().toString());

		ViewPager pager = (ViewPager) customer.findViewById(R.id.pager);
		pager.setCurrentItem(1);
		// Without idling, the page change's work stays queued on the main looper, and the fragment
		// list below may not yet hold the contacts fragment.
		shadowOf(Looper.getMainLooper()).idle();
		ContactListFragment contacts = null;
		// The contacts fragment is found by type among all the activity's fragments, because the
		// pager keeps more than one page; if several matched, the last would be kept.
		for (Fragment f : customer.getSupportFragmentManager().getFragments()) {
			if (f instanceof ContactListFragment) {
				contacts = (ContactListFragment) f;
			}
		}
		assertEquals(2, contacts.getListAdapter().getCount());
		assertTrue(contacts.getListAdapter().getItem(0).toString().startsWith("Mary Lane (Shipping manager)"));

		// a contact offers to call or e-mail it
		contacts.onListItemClick(contacts.getListView(), null, 0, 0);
		// Each list tap opens a fresh choice dialog, and getLatestAlertDialog returns the newest.
		// Item 0 starts the call and item 1 the e-mail, as the intents below show.
		AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choices).clickOnItem(0);
		Intent call = shadowOf(customer).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:555-214-7700", call.getDataString());
		contacts.onListItemClick(contacts.getListView(), null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent mail = shadowOf(customer).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// The mail intent's data is a URI whose part after the scheme is the contact's address
		// alone.
		assertEquals("mlane@acmeplastics.example", mail.getData().getSchemeSpecificPart());

		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		// The comments list is read through CommentListFragment's static list view, not looked up
		// on the activity.
		assertEquals(2, CommentListFragment.listViewComments.getAdapter().getCount());
		assertEquals("Send invoices to the AP mailbox.",
				((Comment) CommentListFragment.listViewComments.getAdapter().getItem(0)).getComments());
	}

	@Test
	public void linksToSalespersonMapAndImages() {
		CustomerActivity customer = openCustomer("Acme Plastics");

		customer.findViewById(R.id.addr1).performClick();
		Intent map = shadowOf(customer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("geo:32.7876,-96.7994?q=32.7876,-96.7994", map.getDataString());

		shadowOf(customer).clickMenuItem(R.id.menu_images);
		Intent images = shadowOf(customer).getNextStartedActivity();
		assertEquals(ImagesListActivity.class.getName(), images.getComponent().getClassName());
		// The images screen gets a record type code and the customer id as string extras.
		assertEquals("C", images.getStringExtra("type"));
		assertEquals("CUST-1", images.getStringExtra("id"));

		((ThumbEdit) customer.findViewById(R.id.salesperson)).getEditText().performClick();
		// The click goes to the ThumbEdit's inner EditText, and that starts the salesperson
		// screen.
		SalespersonActivity salesperson = nextStarted(customer, SalespersonActivity.class);
		assertEquals("Linda Park", text(salesperson, R.id.name));
		assertEquals("5.0", text(salesperson, R.id.percentage));
		assertEquals("Dallas, TX 75201", text(salesperson, R.id.csz));
		salesperson.findViewById(R.id.address).performClick();
		assertEquals("geo:32.7801,-96.8003?q=32.7801,-96.8003", shadowOf(salesperson).getNextStartedActivity().getDataString());
	}
}
