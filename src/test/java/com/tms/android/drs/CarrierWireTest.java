/*
 * Tests a movement's wire screens against the stubbed service. wireList reads the movement's
 * detail through WebServiceQuery and MovementParser, starts MovementActivity with it and opens its
 * wire list. sendScreen opens the send form and keeps the starting intent in request, so the list
 * can later be handed the form's result. choose picks spinner entries by text prefix, and wiresOf
 * and stub.find read what the service stored. The tests cover the list and its total, plain and
 * ATM cash wires, refusals, viewing a wire with its links, and sending a wire to the driver's
 * unit.
 */
package com.tms.android.drs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.tms.android.AppTestBase;
import com.tms.android.R;
import com.tms.android.dsp.Movement;
import com.tms.android.dsp.MovementActivity;
import com.tms.android.dsp.Order;
import com.tms.android.dsp.OrderActivity;
import com.tms.android.equip.Driver;
import com.tms.android.equip.DriverActivity;
import com.tms.android.general.User;
import com.tms.android.general.UserActivity;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.MovementParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import org.w3c.dom.Element;

/** Wires: a movement's wires and their total, sending a wire (plain and ATM cash), viewing one, sending it to the unit. */
public class CarrierWireTest extends AppTestBase {

	/** The movement screen's "Wires", for the movement as its detail query reads it. */
	private WireListActivity wireList(String moveId) {
		// The movement comes from the service's own detail reply, so the screen shows what the
		// stub holds; startHome's returned screen is not used.
		startHome();
		String body = new WebServiceQuery(RuntimeEnvironment.getApplication(), moveId, WebServiceQuery.MOVEMENT_DETAIL).callWebService().getBody();
		// The reply is parsed as a data set and its first movement is taken; an empty reply would
		// make get(0) throw.
		Movement move = new MovementParser(WebServiceQuery.MOVEMENT_DETAIL).parseDataSet(body).get(0);
		MovementActivity movement = start(MovementActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MovementActivity.class).putExtra("data", move));
		shadowOf(movement).clickMenuItem(R.id.menu_view_wire);
		WireListActivity list = next(movement, WireListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.wireListView);
		waitUntil(() -> rows.getAdapter() != null);
		return list;
	}

	/** The intent "Send wire" started. */
	private Intent request;

	/** "Send wire" from the list; waits for the wire codes. */
	private WireSendActivity sendScreen(WireListActivity list) {
		shadowOf(list).clickMenuItem(R.id.menu_create_wire);
		// peekNextStartedActivity leaves the intent queued, unlike getNextStartedActivity, so the
		// next call can still reach the same started screen.
		request = shadowOf(list).peekNextStartedActivity();
		WireSendActivity send = next(list, WireSendActivity.class);
		Spinner codes = (Spinner) send.findViewById(R.id.wireCode);
		// The wait ends once the code spinner lists more than one entry, after the wire codes have
		// been loaded.
		waitUntil(() -> codes.getAdapter().getCount() > 1);
		return send;
	}

	/** Chooses the spinner entry whose text starts with the given one. */
	private static void choose(Activity screen, int spinner, String text) {
		Spinner s = (Spinner) screen.findViewById(spinner);
		// The loop does not stop at a match. If several entries start with the text, the last one
		// is selected; if none does, the selection is left as it was.
		for (int i = 0; i < s.getAdapter().getCount(); i++) {
			if (("" + s.getAdapter().getItem(i)).startsWith(text)) {
				// as a tap on the entry does (the one-argument form's shadow calls the listener once more)
				s.setSelection(i, false);
			}
		}
		// Idling runs the work the selection listener queued, such as filling the description or
		// payee that the tests check after choose.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<Element> wiresOf(String moveId) {
		// Only wires of the given movement count; refusedWires uses this to show that no attempt
		// added a wire.
		return stub.records("wires").stream().filter(w -> w.getAttribute("movementId").equals(moveId)).toList();
	}

	@Test
	public void listMovementWiresWithTotal() {
		WireListActivity list = wireList("CAR-MOV-1");
		ListView rows = (ListView) list.findViewById(R.id.wireListView);
		assertEquals(2, rows.getAdapter().getCount());
		// The header counts the movement's wires and sums their amounts. Row 0 is $100.00, so the
		// other wire is $25.50, and together they make $125.50.
		assertEquals("Previous wires: 2    Total: $125.50", text(list, R.id.txtTotalWires));
		assertEquals("CAR-MOV-1", rowText(rows, 0, R.id.moveId));
		assertEquals("DRV-1", rowText(rows, 0, R.id.driverId));
		assertEquals("$100.00", rowText(rows, 0, R.id.amount));
		assertEquals("ORD-1", rowText(rows, 0, R.id.orderId));
		assertEquals("12/01/2025 09:30AM", rowText(rows, 0, R.id.enteredDate));
		assertEquals("DRV-3", rowText(rows, 1, R.id.payeeId));
	}

	@Test
	public void sendWireAndSeeItListed() {
		WireListActivity list = wireList("CAR-MOV-1");
		WireSendActivity send = sendScreen(list);
		assertEquals("DRV-1", text(send, R.id.payeeId));
		choose(send, R.id.wireCode, "ADV");
		// Choosing a wire code fills its description on the form.
		assertEquals("Cash advance", text(send, R.id.description));
		((EditText) send.findViewById(R.id.amount)).setText("150");
		shadowOf(send).clickMenuItem(R.id.menu_report_send);
		waitUntil(send::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
		Element wire = stub.find("wires", "id", "W-5");
		assertEquals("CAR-MOV-1", wire.getAttribute("movementId"));
		assertEquals("DRV-1", wire.getAttribute("driverId"));
		assertEquals("ADV", wire.getAttribute("wireCodeId"));
		// The typed 150 is stored with two decimals as 150.00.
		assertEquals("150.00", wire.getAttribute("checkAmount"));
		// The order id is not typed on the form; it comes along from the movement.
		assertEquals("ORD-1", wire.getAttribute("orderId"));

		// The send form's result intent is fed back through the saved request, and the list then
		// refreshes: $125.50 plus $150.00 gives $275.50 over 3 wires.
		shadowOf(list).receiveResult(request, Activity.RESULT_OK, shadowOf(send).getResultIntent());
		ListView rows = (ListView) list.findViewById(R.id.wireListView);
		waitUntil(() -> rows.getAdapter().getCount() == 3);
		assertEquals("Previous wires: 3    Total: $275.50", text(list, R.id.txtTotalWires));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// The toast is matched by prefix only, because the check code after it is not fixed by the
		// test.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Wire W-5 for 150.00 sent. Check code "));
	}

	@Test
	public void refusedWires() {
		WireListActivity list = wireList("CAR-MOV-1");
		WireSendActivity send = sendScreen(list);

		// the screen's own checks
		shadowOf(send).clickMenuItem(R.id.menu_report_send);
		// The form checks the amount before the wire code, so the blank amount is reported first
		// and the blank code only after an amount is typed.
		assertEquals("Check amount cannot be blank.", ShadowToast.getTextOfLatestToast());
		((EditText) send.findViewById(R.id.amount)).setText("80");
		shadowOf(send).clickMenuItem(R.id.menu_report_send);
		assertEquals("Wire code cannot be blank.", ShadowToast.getTextOfLatestToast());

		// the service refuses an inactive code and a zero amount; the screen stays open
		choose(send, R.id.wireCode, "OLD");
		shadowOf(send).clickMenuItem(R.id.menu_report_send);
		// The service's refusal shows up later. Each try lets half a second pass and rereads the
		// latest toast until the expected text appears.
		waitUntil(() -> "Wire code OLD is not active.".equals(latestToastAfter(500)));
		choose(send, R.id.wireCode, "LMP");
		((EditText) send.findViewById(R.id.amount)).setText("0");
		shadowOf(send).clickMenuItem(R.id.menu_report_send);
		waitUntil(() -> "Check amount must be greater than zero.".equals(latestToastAfter(500)));
		assertFalse(send.isFinishing());

		// ATM cash for a driver without a card of the code's provider
		choose(send, R.id.driverId, "DRV-3");
		// Choosing another driver also sets the payee to that driver.
		assertEquals("DRV-3", text(send, R.id.payeeId));
		choose(send, R.id.wireCode, "ATM");
		// Choosing ATM for a driver without a matching card brings a warning at selection, and
		// Send is then refused on the form itself.
		waitUntil(() -> "No available fuel cards for driver.".equals(latestToastAfter(1000)));
		((EditText) send.findViewById(R.id.amount)).setText("60");
		shadowOf(send).clickMenuItem(R.id.menu_report_send);
		assertEquals("A Fuel Card is required for ATM Cash Transactions.", ShadowToast.getTextOfLatestToast());
		// Still the two wires the movement started with, so none of the refused attempts stored a
		// wire.
		assertEquals(2, wiresOf("CAR-MOV-1").size());
	}

	/**
	 * Lets the given time pass through later, then returns the latest toast. That may still be an
	 * older toast, so callers compare it with the text they expect.
	 */
	private static String latestToastAfter(int millis) {
		later(millis);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void sendAtmCashWireWithFuelCard() {
		WireListActivity list = wireList("CAR-MOV-1");
		WireSendActivity send = sendScreen(list);
		choose(send, R.id.wireCode, "ATM");
		Spinner cards = (Spinner) send.findViewById(R.id.fuelCardId);
		// The card spinner is filled only after ATM is chosen, so the test waits for its two
		// cards. The first card is shown first, but the second is chosen.
		waitUntil(() -> cards.getAdapter().getCount() == 2);
		assertEquals("FC-1001", cards.getAdapter().getItem(0).toString());
		choose(send, R.id.fuelCardId, "FC-1002");
		((EditText) send.findViewById(R.id.amount)).setText("60");
		shadowOf(send).clickMenuItem(R.id.menu_report_send);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText password = (EditText) shadowOf(dialog).getView();
		// The dialog's field is a text field with the password variation, so what is typed is
		// hidden.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
		password.setText("4321");
		// Only after the positive button does the wire go out and the form finish.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(send::isFinishing);

		Element wire = stub.find("wires", "id", "W-5");
		assertEquals("ATM", wire.getAttribute("wireCodeId"));
		assertEquals("FC-1002", wire.getAttribute("fuelCardId"));
		assertEquals("60.00", wire.getAttribute("checkAmount"));
	}

	/** Taps a wire of the list and opens it. */
	private static WireViewActivity view(WireListActivity list, int position) {
		ListView rows = (ListView) list.findViewById(R.id.wireListView);
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
		return nextStarted(list, WireViewActivity.class);
	}

	/** Taps a linked id and returns the screen it opens. */
	private static Intent follow(WireViewActivity wire, int id) {
		// Clicks a linked id on the wire screen and returns the intent it started, so the caller
		// can check the target class and the data extra.
		click(wire, id);
		return startedIntent(wire);
	}

	@Test
	public void viewWireAndOpenItsRecords() {
		WireViewActivity wire = view(wireList("CAR-MOV-1"), 0);
		assertEquals("DRV-1", text(wire, R.id.driverId));
		assertEquals("ADV", text(wire, R.id.wireCode));
		assertEquals("Cash advance", text(wire, R.id.description));
		assertEquals("40110022", text(wire, R.id.checkCode));
		assertEquals("7000001", text(wire, R.id.controlNumber));
		assertEquals("jsmith", text(wire, R.id.userId));
		assertEquals("MAN-7", text(wire, R.id.manifestId));

		Intent driver = follow(wire, R.id.driverId);
		// Each link starts the record's own screen, with an object of that record's type as the
		// data extra, carrying the id shown on the wire.
		assertEquals(DriverActivity.class.getName(), driver.getComponent().getClassName());
		assertEquals("DRV-1", ((Driver) driver.getSerializableExtra("data")).getId());
		Intent user = follow(wire, R.id.userId);
		assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
		assertEquals("jsmith", ((User) user.getSerializableExtra("data")).getId());
		Intent order = follow(wire, R.id.orderId);
		assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("ORD-1", ((Order) order.getSerializableExtra("data")).getId());
		Intent move = follow(wire, R.id.moveId);
		assertEquals(MovementActivity.class.getName(), move.getComponent().getClassName());
		assertEquals("CAR-MOV-1", ((Movement) move.getSerializableExtra("data")).getId());
	}

	@Test
	public void sendWireToDriversUnit() {
		WireViewActivity wire = view(wireList("CAR-MOV-1"), 0);
		shadowOf(wire).clickMenuItem(R.id.menu_zmit_wire);
		waitUntil(() -> "Wire W-1 sent to the unit of driver DRV-1.".equals(latestToastAfter(1000)));
		// Once sent to the unit, the stored wire's zmitDate is no longer empty.
		assertFalse(stub.find("wires", "id", "W-1").getAttribute("zmitDate").isEmpty());
	}
}
