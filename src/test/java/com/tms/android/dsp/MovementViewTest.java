/*
 * Checks what a movement screen shows and where its links and menu go, for an asset movement and a
 * brokerage one. Each link or menu item is checked by the intent it starts: the target class and
 * the id in its serialized extra. list moves the pager to a page, idles the main looper so that
 * page's fragment exists, and returns the fragment's list. One test removes an order from the stub
 * before tapping it, and another taps an order and then tears the screen down; neither may start
 * the order screen.
 */
package com.tms.android.dsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.tms.android.R;
import com.tms.android.drs.Carrier;
import com.tms.android.drs.CarrierActivity;
import com.tms.android.drs.WireListActivity;
import com.tms.android.dsp.report.RateConfirmationSendActivity;
import com.tms.android.equip.Driver;
import com.tms.android.equip.DriverActivity;
import com.tms.android.equip.Tractor;
import com.tms.android.equip.TractorActivity;
import com.tms.android.equip.Trailer;
import com.tms.android.equip.TrailerActivity;
import com.tms.android.general.User;
import com.tms.android.general.UserActivity;
import com.tms.android.imaging.ImagesListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

/** A movement's pages, its links and the screens its menu hands on to. */
public class MovementViewTest extends MovementTestBase {

	private static String name(Intent intent) {
		// The intents checked here are explicit, so getComponent is set; an implicit intent would
		// make this throw a NullPointerException.
		return intent.getComponent().getClassName();
	}

	/**
	 * pageNo counts from zero: page 2 holds the stops and page 3 holds the orders.
	 */
	private static ListView list(MovementActivity move, int pageNo, Class<? extends android.support.v4.app.Fragment> type) {
		((ViewPager) move.findViewById(R.id.pager)).setCurrentItem(pageNo);
		// Idles so the fragment for the newly selected page has been created before page looks it
		// up.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) page(move, type).getView().findViewById(R.id.listView);
	}

	@Test
	public void assetMovementPagesAndLinks() {
		MovementActivity move = openMovement("MOV-1");
		assertEquals("MOV-1", text(move, R.id.movementId));
		assertEquals("Available", ((Spinner) move.findViewById(R.id.status)).getSelectedItem());
		assertEquals("Loaded", ((Spinner) move.findViewById(R.id.loaded)).getSelectedItem());
		assertEquals("No", ((Spinner) move.findViewById(R.id.isBrokered)).getSelectedItem());
		assertEquals("jsmith : John Smith", text(move, R.id.dispatcher));
		assertEquals("bwilliams : Bob Williams", text(move, R.id.operationsUser));
		assertEquals("Acme Dallas Distribution Center", text(move, R.id.originName));
		assertEquals("Dallas, TX 75201", text(move, R.id.originCsz));
		assertEquals("Acme Memphis Warehouse", text(move, R.id.destinationName));
		assertEquals("DRV-1 - Dale Rivers", text(move, R.id.driver1));
		assertEquals("TRC-1", text(move, R.id.tractor));
		assertEquals("TRL-1", text(move, R.id.trailer1));
		// An asset movement hides the brokerage status row.
		assertEquals(View.GONE, move.findViewById(R.id.brokerageStatusRow).getVisibility());
		// the second page: an asset movement's override pay
		assertEquals("OVERRIDE", ((ViewPager) move.findViewById(R.id.pager)).getAdapter().getPageTitle(1));
		assertEquals("Payee", text(move, R.id.lblPayee));
		assertEquals("1", text(move, R.id.overrideUnits));
		// The freight charges row is hidden for an asset movement and shown for a brokerage one.
		assertEquals(View.GONE, move.findViewById(R.id.tableRowFreightCharges).getVisibility());

		// links: users and trailers open at once, drivers and tractors are read first
		click(move, R.id.dispatcher);
		// Each intent is read right after its click, so every check sees the screen its own link
		// started.
		Intent user = startedIntent(move);
		assertEquals(UserActivity.class.getName(), name(user));
		assertEquals("jsmith", ((User) user.getSerializableExtra("data")).getId());
		click(move, R.id.trailer1);
		Intent trailer = startedIntent(move);
		assertEquals(TrailerActivity.class.getName(), name(trailer));
		assertEquals("TRL-1", ((Trailer) trailer.getSerializableExtra("data")).getId());
		click(move, R.id.driver1);
		Intent driver = startedIntent(move);
		assertEquals(DriverActivity.class.getName(), name(driver));
		assertEquals("DRV-1", ((Driver) driver.getSerializableExtra("data")).getId());
		click(move, R.id.tractor);
		Intent tractor = startedIntent(move);
		assertEquals(TractorActivity.class.getName(), name(tractor));
		assertEquals("TRC-1", ((Tractor) tractor.getSerializableExtra("data")).getId());

		// the stops page opens a stop; the orders page reads and opens an order
		ListView stops = list(move, 2, StopsListFragment.class);
		// MOV-1 has two stops; tapping position 1 opens the second one, MOV-1-S2.
		assertEquals(2, stops.getAdapter().getCount());
		stops.performItemClick(stops.getAdapter().getView(1, null, stops), 1, 1);
		Intent stop = startedIntent(move);
		assertEquals(StopActivity.class.getName(), name(stop));
		assertEquals("MOV-1-S2", ((Stop) stop.getSerializableExtra("stop")).getId());
		ListView orders = list(move, 3, OrdersListFragment.class);
		assertEquals(1, orders.getAdapter().getCount());
		// Builds the row view once to read its order id and then passes that same view as the
		// clicked view.
		View row = orders.getAdapter().getView(0, null, orders);
		assertEquals("ORD-1", ((android.widget.TextView) row.findViewById(R.id.orderId)).getText().toString());
		orders.performItemClick(row, 0, 0);
		Intent order = startedIntent(move);
		assertEquals(OrderActivity.class.getName(), name(order));
		assertEquals("ORD-1", ((Order) order.getSerializableExtra("data")).getId());
	}

	@Test
	public void orderTappedAfterItIsGoneOrWhenTheScreenIsLeft() throws InterruptedException {
		MovementActivity move = openMovement("9002");
		ListView orders = list(move, 3, OrdersListFragment.class);
		// The record is removed from the stub after the list is shown, so the order read that the
		// tap triggers finds nothing.
		Element gone = stub.find("orders", "id", "ORD-3");
		gone.getParentNode().removeChild(gone);
		orders.performItemClick(null, 1, 1);
		waitUntil(() -> "Could not show order details. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
		// A failed read shows the toast and starts no screen.
		assertNull(shadowOf(move).getNextStartedActivity());

		// A second instance is built from the same intent; setup takes it through create, start
		// and resume.
		ActivityController<MovementActivity> left = Robolectric.buildActivity(MovementActivity.class, move.getIntent()).setup();
		list(left.get(), 3, OrdersListFragment.class).performItemClick(null, 0, 0);
		// The screen is torn down right after the tap; joinAppThreads lets the app's background
		// work end before checking that nothing was started.
		left.pause().stop().destroy();
		joinAppThreads();
		assertNull(shadowOf(left.get()).getNextStartedActivity());
	}

	@Test
	public void assetMovementMenu() {
		MovementActivity move = openMovement("MOV-1");
		Menu menu = menu(move);
		// The asset menu offers its own load item and hides the brokerage-only confirmation and
		// lock items.
		assertTrue(menu.findItem(R.id.menu_zmit_load).isVisible());
		assertFalse(menu.findItem(R.id.menu_send_confirmation).isVisible());
		assertFalse(menu.findItem(R.id.lockMovement).isVisible());

		shadowOf(move).clickMenuItem(R.id.menu_callins);
		Intent callins = startedIntent(move);
		assertEquals(CallinListActivity.class.getName(), name(callins));
		// Call-ins get a two-element params array made of the same "M" type code that the images
		// screen gets, followed by the movement id.
		assertArrayEquals(new String[] {"M", "MOV-1"}, callins.getStringArrayExtra("params"));
		shadowOf(move).clickMenuItem(R.id.menu_images);
		Intent images = startedIntent(move);
		assertEquals(ImagesListActivity.class.getName(), name(images));
		assertEquals("M", images.getStringExtra("type"));
		assertEquals("MOV-1", images.getStringExtra("id"));
		shadowOf(move).clickMenuItem(R.id.menu_view_wire);
		Intent wires = startedIntent(move);
		assertEquals(WireListActivity.class.getName(), name(wires));
		assertEquals("MOV-1", ((Movement) wires.getSerializableExtra("move")).getId());
		shadowOf(move).clickMenuItem(R.id.menu_dispatch);
		Intent dispatch = startedIntent(move);
		// An asset movement dispatches through AssetDispatchActivity; the brokerage test below
		// expects BrokerageDispatchActivity.
		assertEquals(AssetDispatchActivity.class.getName(), name(dispatch));
		assertEquals("MOV-1", ((Movement) dispatch.getSerializableExtra("move")).getId());
	}

	@Test
	public void brokerageMovementPagesLinksAndMenu() {
		MovementActivity move = openMovement("9002");
		assertEquals("Yes", ((Spinner) move.findViewById(R.id.isBrokered)).getSelectedItem());
		assertEquals("BKC: Carrier assigned", ((Spinner) move.findViewById(R.id.brokerageStatus)).getSelectedItem().toString());
		// A brokerage movement hides the company driver row and shows the carrier's driver
		// instead.
		assertEquals(View.GONE, move.findViewById(R.id.tableRowDriver1).getVisibility());
		assertEquals("BROKERAGE", ((ViewPager) move.findViewById(R.id.pager)).getAdapter().getPageTitle(1));
		assertEquals("Carrier", text(move, R.id.lblPayee));
		assertEquals("CAR-1", text(move, R.id.overridePayeeId));
		assertEquals("Sam Hill", text(move, R.id.carrierDriver));
		assertEquals(View.VISIBLE, move.findViewById(R.id.tableRowFreightCharges).getVisibility());
		ListView orders = list(move, 3, OrdersListFragment.class);
		// 9002 has two orders, which the missing-order test relies on when it taps position 1.
		assertEquals(2, orders.getAdapter().getCount());

		// For brokerage, the payee is a carrier, so the payee id links to the carrier screen.
		click(move, R.id.overridePayeeId);
		Intent carrier = startedIntent(move);
		assertEquals(CarrierActivity.class.getName(), name(carrier));
		assertEquals("CAR-1", ((Carrier) carrier.getSerializableExtra("data")).getId());

		Menu menu = menu(move);
		assertTrue(menu.findItem(R.id.menu_send_confirmation).isVisible());
		assertTrue(menu.findItem(R.id.lockMovement).isVisible());
		// The menu is the reverse of the asset one: confirmation and lock are shown and the asset
		// load item is hidden.
		assertFalse(menu.findItem(R.id.menu_zmit_load).isVisible());
		shadowOf(move).clickMenuItem(R.id.menu_send_confirmation);
		Intent confirmation = startedIntent(move);
		assertEquals(RateConfirmationSendActivity.class.getName(), name(confirmation));
		// The confirmation screen gets only the movement id as a string, while carrier pay and
		// dispatch get the whole movement.
		assertEquals("9002", confirmation.getStringExtra("movementId"));
		shadowOf(move).clickMenuItem(R.id.menu_carrier_pay);
		Intent pay = startedIntent(move);
		assertEquals(CarrierPayActivity.class.getName(), name(pay));
		assertEquals("9002", ((Movement) pay.getSerializableExtra("move")).getId());
		shadowOf(move).clickMenuItem(R.id.menu_dispatch);
		Intent dispatch = startedIntent(move);
		assertEquals(BrokerageDispatchActivity.class.getName(), name(dispatch));
		assertEquals("9002", ((Movement) dispatch.getSerializableExtra("move")).getId());
	}
}
