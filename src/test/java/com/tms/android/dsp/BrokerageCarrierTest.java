/*
 * Exercises the brokerage carrier actions against the stub: assigning, replacing and clearing a
 * carrier, and sending a cancel tender from the movement. CAR-2's tenders go out on their own,
 * while CAR-1's open OutboundLoadTenderActivity to be filled in and sent. Each test checks the
 * stored movement, the last tender and unassignment records, and the toasts or dialogs shown.
 * Results are passed between screens with receiveResult.
 */
package com.tms.android.dsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.tms.android.R;
import com.tms.android.edi.OutboundLoadTenderActivity;
import com.tms.android.general.ThumbListActivity;
import com.tms.android.lib.DateTimeEdit;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import java.util.Date;

/** A brokerage movement's carrier: assigned, replaced or cleared, with the EDI load tenders that follow. */
public class BrokerageCarrierTest extends BrokerageScreens {

	@Test
	public void assignCarrierThenSendItsLoadTender() {
		MovementActivity move = openMovement("9201");
		shadowOf(move).clickMenuItem(R.id.menu_dispatch);
		Intent dispatchIntent = startedIntent(move);
		BrokerageDispatchActivity dispatch = start(BrokerageDispatchActivity.class, dispatchIntent);
		waitUntil(() -> dispatch.dispatchControl != null);
		// 9201 has no carrier yet, so the clear item is hidden.
		assertFalse(menu(dispatch).findItem(R.id.menuClearCarrierAssignment).isVisible());

		// The first row of the carrier lookup is taken, which the next assertion shows to be
		// CAR-1.
		pickFromLookUp(dispatch, R.id.carrierId, ThumbListActivity.class, 0);
		assertEquals("CAR-1", field(dispatch, R.id.carrierId));
		shadowOf(dispatch).clickMenuItem(R.id.menuUpdateCarrier);

		// CAR-1 takes its tenders by hand: the tender screen opens with the first one
		waitUntil(() -> shadowOf(dispatch).peekNextStartedActivity() != null);
		Element stored = movement("9201");
		assertEquals("CAR-1 Acme Trucking BKC", stored.getAttribute("overridePayeeId") + " "
				+ child(stored, "carrier").getAttribute("name") + " " + stored.getAttribute("brokerageStatus"));
		Intent tenderIntent = shadowOf(dispatch).getNextStartedActivity();
		OutboundLoadTenderActivity tender = start(OutboundLoadTenderActivity.class, tenderIntent);
		assertEquals("CAR-1 ORIGINAL", text(tender, R.id.carrier_id) + " " + text(tender, R.id.purpose));
		// The must-respond date starts filled in; only that it lies after now is checked.
		assertTrue("the carrier's day to answer", ((DateTimeEdit) tender.findViewById(R.id.mustRespondByDate)).getDate().after(new Date()));

		// A date in the past is refused with a toast, and nothing is sent.
		type(tender, R.id.mustRespondByDate, "01/05/2026 08:00am", R.id.additionalContacts);
		shadowOf(tender).clickMenuItem(R.id.menu_report_send);
		assertEquals("Please enter a must respond by date that is in the future.", ShadowToast.getTextOfLatestToast());

		type(tender, R.id.mustRespondByDate, "12/31/2099 05:00pm", R.id.additionalContacts);
		((EditText) tender.findViewById(R.id.additionalContacts)).setText("ops@acme.example");
		shadowOf(tender).clickMenuItem(R.id.menu_report_send);
		// Sending shows a progress dialog first, so this waits until the latest dialog is not a
		// ProgressDialog, which is the answer alert.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("ORIGINAL load tender for movement 9201 sent to carrier CAR-1.", shadowOf(sent).getMessage().toString());
		// The newest loadTenders record is the last in the list. Its due date is the typed time in
		// yyyyMMddHHmmss form, where 05:00pm becomes hour 17.
		Element recorded = stub.records("loadTenders").get(stub.records("loadTenders").size() - 1);
		assertEquals("9201 CAR-1 ORIGINAL 20991231170000 ops@acme.example", lastTender() + " "
				+ recorded.getAttribute("mustRespondByDate") + " " + recorded.getAttribute("addlContacts"));
		// Sending the tender moves the status from BKC to BKT.
		assertEquals("BKT", stored.getAttribute("brokerageStatus"));

		sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the OK click's work, after which the tender screen is
		// finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tender.isFinishing());
		shadowOf(dispatch).receiveResult(tenderIntent, shadowOf(tender).getResultCode(), shadowOf(tender).getResultIntent());
		assertTrue(dispatch.isFinishing());

		// the movement screen reads the movement again and shows its carrier
		shadowOf(move).receiveResult(dispatchIntent, shadowOf(dispatch).getResultCode(), shadowOf(dispatch).getResultIntent());
		waitLong(() -> "CAR-1".equals(text(move, R.id.overridePayeeId)));
	}

	@Test
	public void replaceCarrierCancelsTheFormerCarriersTender() {
		BrokerageDispatchActivity dispatch = openDispatch("9202");
		assertEquals("CAR-2", field(dispatch, R.id.carrierId));
		// Typing CAR-1 over CAR-2 replaces the carrier.
		type(dispatch, R.id.carrierId, "CAR-1", R.id.trailerId);
		shadowOf(dispatch).clickMenuItem(R.id.menuUpdateCarrier);

		// CAR-2 takes its tenders automatically: its cancel goes out before CAR-1's tender screen opens
		waitUntil(() -> shadowOf(dispatch).peekNextStartedActivity() != null);
		// Before the new tender screen opens, three things already hold. The former carrier's
		// CANCEL tender is recorded, a replace unassignment with an empty reason is recorded, and
		// the payee is already CAR-1.
		assertEquals("9202 CAR-2 CANCEL", lastTender());
		assertEquals("9202 CAR-2 replace: ", lastUnassignment());
		assertEquals("CAR-1", movement("9202").getAttribute("overridePayeeId"));
		expectToast("CANCEL load tender for movement 9202 sent to carrier CAR-2.");
		OutboundLoadTenderActivity tender = start(OutboundLoadTenderActivity.class, shadowOf(dispatch).getNextStartedActivity());
		assertEquals("CAR-1 ORIGINAL", text(tender, R.id.carrier_id) + " " + text(tender, R.id.purpose));
	}

	@Test
	public void assignCarrierRefusals() {
		BrokerageDispatchActivity dispatch = openDispatch("9201");
		shadowOf(dispatch).clickMenuItem(R.id.menuUpdateCarrier);
		// With no carrier chosen the update is refused. CAR-3 is then refused as inactive; in both
		// cases the payee stays empty and the screen stays open.
		expectToast("You must select a carrier to assign.");

		type(dispatch, R.id.carrierId, "CAR-3", R.id.trailerId);
		shadowOf(dispatch).clickMenuItem(R.id.menuUpdateCarrier);
		expectToast("Carrier CAR-3 is not active.");
		assertEquals("", movement("9201").getAttribute("overridePayeeId"));
		assertFalse(dispatch.isFinishing());
	}

	@Test
	public void clearCarrierSendsTheCancelTender() {
		BrokerageDispatchActivity dispatch = openDispatch("9202");
		assertTrue(menu(dispatch).findItem(R.id.menuClearCarrierAssignment).isVisible());
		shadowOf(dispatch).clickMenuItem(R.id.menuClearCarrierAssignment);

		// CAR-2's cancel goes out automatically, and the screen closes with its answer
		waitLong(dispatch::isFinishing);
		Intent result = shadowOf(dispatch).getResultIntent();
		assertTrue(result.getBooleanExtra("result", false));
		assertEquals("CANCEL load tender for movement 9202 sent to carrier CAR-2.", result.getStringExtra("msg"));
		Element stored = movement("9202");
		// Clearing empties the payee, removes the carrier child and sets status BKA; the expected
		// string starts with a space because the payee is empty.
		assertEquals(" BKA", stored.getAttribute("overridePayeeId") + " " + stored.getAttribute("brokerageStatus"));
		assertNull(child(stored, "carrier"));
		assertEquals("9202 CAR-2 CANCEL", lastTender());
	}

	@Test
	public void clearCarrierAsksTheReasonTheControlRequires() {
		// With a reason required, an empty answer is refused by the service. Its message follows
		// the screen's own text with no space between them, and the carrier stays.
		stub.root("dispatchControl").setAttribute("isRequireUnassignmentReason", "true");
		BrokerageDispatchActivity dispatch = openDispatch("9202");

		// without a reason the service refuses
		shadowOf(dispatch).clickMenuItem(R.id.menuClearCarrierAssignment);
		answer("");
		expectToast("Unable to clear carrier from movement.A reason is required to take carrier CAR-2 off movement 9202.");
		assertEquals("CAR-2", movement("9202").getAttribute("overridePayeeId"));

		// A second try with a reason succeeds and records a clear unassignment carrying that
		// reason.
		shadowOf(dispatch).clickMenuItem(R.id.menuClearCarrierAssignment);
		answer("Truck broke down");
		waitLong(dispatch::isFinishing);
		assertEquals("9202 CAR-2 clear: Truck broke down", lastUnassignment());
	}

	@Test
	public void cancelTenderFromTheMovement() {
		MovementActivity move = openMovement("9202");
		// 9202 has carrier CAR-2 and the item is visible; the tender screen it opens has purpose
		// CANCEL.
		assertTrue(menu(move).findItem(R.id.send_cancel_tender).isVisible());
		shadowOf(move).clickMenuItem(R.id.send_cancel_tender);
		OutboundLoadTenderActivity tender = start(OutboundLoadTenderActivity.class, startedIntent(move));
		assertEquals("CAR-2 CANCEL", text(tender, R.id.carrier_id) + " " + text(tender, R.id.purpose));
		shadowOf(tender).clickMenuItem(R.id.menu_report_send);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("CANCEL load tender for movement 9202 sent to carrier CAR-2.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("9202 CAR-2 CANCEL", lastTender());
	}

	/** Types the answer into the reason prompt and taps OK. */
	private static void answer(String reason) {
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// Checks that this is the reason prompt before typing, so a different dialog fails here
		// instead of being answered.
		assertEquals("Reason for unassignment?", shadowOf(prompt).getMessage().toString());
		((EditText) shadowOf(prompt).getView()).setText(reason);
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the click's work before the caller checks toasts or whether
		// the screen is finishing.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
