/*
 * Opens ORD-1 or ORD-4 through the search and checks what the order screen shows and where it
 * leads. The screen's pages are reached by index: general (0), stops (1), rating (2) and movements
 * (3). Taps on the operations user, the shipper and the customer open their screens with the
 * matching object in the "data" extra. A movement row opens the movement, and the menu opens
 * call-ins and images keyed by type "O" and the order id. The delivery receipt menu yields a PDF
 * whose text is checked, and one test checks that a movement tapped on a screen that is then
 * destroyed starts nothing.
 */
package com.tms.android.dsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.tms.android.R;
import com.tms.android.ar.Customer;
import com.tms.android.ar.CustomerActivity;
import com.tms.android.general.User;
import com.tms.android.general.UserActivity;
import com.tms.android.imaging.ImagesListActivity;
import com.tms.android.lib.CurrencyEdit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** An order's pages, its links and menu, and its delivery receipt. */
public class OrderViewTest extends OrderTestBase {

	private static String selected(View page, int id) {
		// String.valueOf turns a null selection into the text "null" instead of throwing.
		return String.valueOf(((Spinner) page.findViewById(id)).getSelectedItem());
	}

	private static String amount(View page, int id) {
		// Reads the inner edit's text, which holds the formatted amount, such as "$1,450.00".
		return ((CurrencyEdit) page.findViewById(id)).getEdit().getText().toString();
	}

	@Test
	public void orderPages() {
		OrderActivity order = openOrder("ORD-1");
		// A normal open titles the screen Order, unlike the advanced search form.
		assertEquals("Order", order.getTitle().toString());
		View general = page(order, 0);
		assertEquals("2100 Commerce St", text(general, R.id.shipperAddress));
		assertEquals("Dallas, TX 75201", text(general, R.id.shipperCsz));
		assertEquals("Dana Price", text(general, R.id.shipperContactName));
		assertEquals("12/18/2026 08:30AM", text(general, R.id.actualShipDate));
		assertEquals("LOC-2", text(general, R.id.consigneeId));
		assertEquals("Memphis, TN 38103", text(general, R.id.consigneeCsz));
		// The commodity shows its id and description separated by a space.
		assertEquals("PAPER Paper goods", text(general, R.id.commodityId));
		// Users show the login, " : ", then the full name.
		assertEquals("jsmith : John Smith", text(general, R.id.enteredUser));
		assertEquals("ajones : Alice Jones", text(general, R.id.operationsUser));
		assertEquals("No", selected(general, R.id.isHazmat));

		ListView stops = (ListView) page(order, 1).findViewById(R.id.listView);
		assertEquals(2, stops.getAdapter().getCount());
		assertEquals("Pickup", rowText(stops, 0, R.id.stopType));
		assertEquals("Acme Dallas Distribution Center", rowText(stops, 0, R.id.stopName));
		// the actual arrival once there is one, else the scheduled early arrival
		assertEquals("12/18/2026 08:30AM", rowText(stops, 0, R.id.stopDate));
		// The second stop has no actual arrival yet, so its row shows the scheduled time.
		assertEquals("12/18/2026 04:00PM", rowText(stops, 1, R.id.stopDate));
		assertEquals("Stop Off", rowText(stops, 1, R.id.stopType));
		assertEquals("Memphis, TN 38103", rowText(stops, 1, R.id.stopCSZ));

		View rating = page(order, 2);
		assertEquals("CUST-1", text(rating, R.id.customerId));
		assertEquals("Acme Plastics", text(rating, R.id.customerName));
		assertEquals("32000 LB", text(rating, R.id.weight));
		assertEquals("Flat", selected(rating, R.id.rateMethod));
		assertEquals("Prepaid", selected(rating, R.id.billMethod));
		assertEquals("$1,450.00", amount(rating, R.id.freightCharge));
		// the other charges (fuel 248.60, detention 75.00) and the total the service sums
		assertEquals("$323.60", amount(rating, R.id.otherChargeTotal));
		// 1,450.00 freight plus 323.60 other charges gives 1,773.60.
		assertEquals("$1,773.60", amount(rating, R.id.totalCharge));

		ListView moves = (ListView) page(order, 3).findViewById(R.id.listView);
		assertEquals(1, moves.getAdapter().getCount());
		// The movements page's adapter holds Movement objects, so the id is read from the item
		// itself.
		assertEquals("MOV-1", ((Movement) moves.getAdapter().getItem(0)).getId());
	}

	@Test
	public void userLocationAndCustomerLinks() {
		OrderActivity order = openOrder("ORD-1");
		View general = page(order, 0);
		tap(general.findViewById(R.id.operationsUser));
		// The user link's intent is peeked at once with no wait, unlike the location and customer
		// links below.
		Intent user = shadowOf(order).peekNextStartedActivity();
		assertEquals("ajones", ((User) user.getSerializableExtra("data")).getId());
		UserActivity ajones = next(order, UserActivity.class);
		waitUntil(() -> ajones.findViewById(R.id.userName) != null);
		assertEquals("Alice Jones", text(ajones, R.id.userName));

		tap(general.findViewById(R.id.shipperName));
		// The location link starts only later, so its intent is waited for.
		waitUntil(() -> shadowOf(order).peekNextStartedActivity() != null);
		assertEquals("LOC-1", ((Location) shadowOf(order).peekNextStartedActivity().getSerializableExtra("data")).getId());
		LocationActivity location = next(order, LocationActivity.class);
		waitUntil(() -> location.findViewById(R.id.name) != null);
		assertEquals("Acme Dallas Distribution Center", text(location, R.id.name));

		View rating = page(order, 2);
		tap(rating.findViewById(R.id.customerId));
		waitUntil(() -> shadowOf(order).peekNextStartedActivity() != null);
		assertEquals("CUST-1", ((Customer) shadowOf(order).peekNextStartedActivity().getSerializableExtra("data")).getId());
		CustomerActivity customer = next(order, CustomerActivity.class);
		waitUntil(() -> customer.findViewById(R.id.name) != null);
		assertEquals("Acme Plastics", text(customer, R.id.name));
	}

	@Test
	public void movementTappedWhenTheScreenIsLeft() throws InterruptedException {
		OrderActivity order = openOrder("ORD-1");
		// A second OrderActivity built from the same intent lets the test tear it down while its
		// tap is still being handled.
		ActivityController<OrderActivity> left = Robolectric.buildActivity(OrderActivity.class, order.getIntent()).setup();
		((ListView) page(left.get(), 3).findViewById(R.id.listView)).performItemClick(null, 0, 0);
		// Pausing, stopping and destroying right after the tap leaves the screen before the
		// movement can open.
		left.pause().stop().destroy();
		// Waits for the app's background threads to end, so any start they would make has already
		// happened before the check.
		joinAppThreads();
		assertNull(shadowOf(left.get()).getNextStartedActivity());
	}

	@Test
	public void movementCallinsAndImages() {
		OrderActivity order = openOrder("ORD-1");
		ListView moves = (ListView) page(order, 3).findViewById(R.id.listView);
		moves.performItemClick(null, 0, 0);
		MovementActivity move = nextStarted(order, MovementActivity.class);
		// The movement's views are built later, so the id field is waited for.
		waitUntil(() -> move.findViewById(R.id.movementId) != null);
		assertEquals("MOV-1", text(move, R.id.movementId));

		shadowOf(order).clickMenuItem(R.id.menu_callins);
		Intent callins = shadowOf(order).peekNextStartedActivity();
		// Call-ins take their params as a type code followed by the order id.
		assertArrayEquals(new String[] { "O", "ORD-1" }, callins.getStringArrayExtra("params"));
		CallinListActivity calls = next(order, CallinListActivity.class);
		ListView callRows = (ListView) calls.findViewById(R.id.listView);
		waitUntil(() -> callRows.getAdapter() != null);
		assertEquals(2, callRows.getAdapter().getCount());

		shadowOf(order).clickMenuItem(R.id.menu_images);
		Intent images = shadowOf(order).peekNextStartedActivity();
		assertEquals("O", images.getStringExtra("type"));
		assertEquals("ORD-1", images.getStringExtra("id"));
		ImagesListActivity list = next(order, ImagesListActivity.class);
		ListView imageRows = (ListView) list.findViewById(R.id.imagesList);
		// the list is set 250 ms after the reply comes
		waitUntil(() -> {
			// Advancing the looper's clock inside the loop lets the delayed set run even when the
			// reply arrives after the first pass.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			return imageRows.getAdapter() != null;
		});
		assertEquals(2, imageRows.getAdapter().getCount());
	}

	@Test
	public void deliveryReceipt() throws Exception {
		OrderActivity order = openOrder("ORD-4");
		shadowOf(order).clickMenuItem(R.id.menu_del_receipt);
		Intent view = startedIntent(order);
		String text = pdfText(view);
		// The whole text is passed as the assertion message, so a failure prints the receipt.
		assertTrue(text, text.contains("Order ORD-4"));
		assertTrue(text, text.contains("Customer: CUST-3 Blue Ridge Foods"));
		assertTrue(text, text.contains("Consignee: LOC-1 Acme Dallas Distribution Center, Dallas, TX 75201"));
		// The delivered time is in 24-hour form, unlike the AM/PM times on the screens.
		assertTrue(text, text.contains("Delivered: 12/10/2026 08:10"));
		assertTrue(text, text.contains("Reference PO: PO-7002"));
	}
}
