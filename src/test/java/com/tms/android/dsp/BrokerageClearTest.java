/*
 * Tests the brokerage dispatch screen's stop clear, whole-movement clear and movement cancel. A
 * stop clear checks the actual dates first. If the stop is late it opens the service failure
 * screen before saving, and then stores the stop as D. A whole clear stamps every stop, and a
 * cancel returns the movement to available and sends the carrier's cancel tender. Each test reads
 * the stored movement afterwards.
 */
package com.tms.android.dsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.tms.android.R;
import com.tms.android.lib.ThumbEdit;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Element;

/** Clearing a brokerage movement's current stop or all its stops, and cancelling it. */
public class BrokerageClearTest extends BrokerageScreens {

	/**
	 * Joins status, actual arrival and actual departure with spaces; blank dates leave trailing
	 * spaces, as in "A  ".
	 */
	private static String cleared(Element stop) {
		return stop.getAttribute("status") + " " + stop.getAttribute("actualArrival") + " " + stop.getAttribute("actualDeparture");
	}

	@Test
	public void clearCurrentStop() {
		BrokerageDispatchActivity dispatch = openDispatch("9202");
		// The customer loads apart from the dispatch control, and the late-stop test's grace
		// period check needs it.
		waitUntil(() -> dispatch.customer != null);
		assertEquals("Acme Dallas Distribution Center Pickup", text(dispatch, R.id.locationName) + " " + text(dispatch, R.id.type));

		// the departure is required, and may not come before the arrival
		shadowOf(dispatch).clickMenuItem(R.id.menuClearStop);
		// A clear with no dates fails first on the departure; an arrival after the departure is
		// refused next.
		expectToast("Actual departure date cannot be null.");
		type(dispatch, R.id.actualArrival, "12/21/2026 10:30am", R.id.actualDeparture);
		type(dispatch, R.id.actualDeparture, "12/21/2026 09:30am", R.id.carrierId);
		shadowOf(dispatch).clickMenuItem(R.id.menuClearStop);
		expectToast("Actual arrival must be before actual departure.");

		// 9:05 to 9:45 is accepted and stored with minutes 05 and 45. S1 becomes D, S2 becomes A
		// and the movement becomes P.
		type(dispatch, R.id.actualArrival, "12/21/2026 09:05am", R.id.actualDeparture);
		type(dispatch, R.id.actualDeparture, "12/21/2026 09:45am", R.id.carrierId);
		shadowOf(dispatch).clickMenuItem(R.id.menuClearStop);
		waitLong(dispatch::isFinishing);
		assertTrue(shadowOf(dispatch).getResultIntent().getBooleanExtra("result", false));
		Element stored = movement("9202");
		assertEquals("D 20261221090500 20261221094500", cleared(stop(stored, "9202-S1")));
		assertEquals("A", stop(stored, "9202-S2").getAttribute("status"));
		assertEquals("P", stored.getAttribute("status"));
	}

	@Test
	public void clearLateStopWithItsServiceFailure() {
		BrokerageDispatchActivity dispatch = openDispatch("9202");
		waitUntil(() -> dispatch.customer != null);
		// later than the window and the customer's grace period: the delay code is asked first
		type(dispatch, R.id.actualArrival, "12/21/2026 11:30am", R.id.actualDeparture);
		type(dispatch, R.id.actualDeparture, "12/21/2026 12:15pm", R.id.carrierId);
		shadowOf(dispatch).clickMenuItem(R.id.menuClearStop);
		Intent failureIntent = shadowOf(dispatch).getNextStartedActivity();
		assertEquals("9202-S1", failureIntent.getStringExtra("stopId"));
		ServiceFailureActivity failure = start(ServiceFailureActivity.class, failureIntent);
		((ThumbEdit) failure.findViewById(R.id.editDelayCodeId)).setText("AJ");
		((EditText) failure.findViewById(R.id.editDelayComments)).setText("Carrier truck broke down");
		shadowOf(failure).clickMenuItem(R.id.menu_report_send);
		// The failure screen finishes as soon as it is sent, and the dispatch screen saves only
		// after its result comes back.
		assertTrue(failure.isFinishing());

		shadowOf(dispatch).receiveResult(failureIntent, shadowOf(failure).getResultCode(), shadowOf(failure).getResultIntent());
		waitLong(dispatch::isFinishing);
		assertEquals("D 20261221113000 20261221121500", cleared(stop(movement("9202"), "9202-S1")));
		// The service failure record's id is SF- plus the stop id, and its reason text is the one
		// for delay code AJ.
		Element serviceFailure = stub.find("serviceFailures", "id", "SF-9202-S1");
		assertEquals("CUST-1 CAR-2 AJ Mechanical breakdown: Carrier truck broke down", serviceFailure.getAttribute("customerId")
				+ " " + serviceFailure.getAttribute("carrierId") + " " + serviceFailure.getAttribute("reasonCode") + " "
				+ serviceFailure.getAttribute("reason") + ": " + serviceFailure.getAttribute("comments"));
	}

	@Test
	public void holdPreventionLetsAStopWithoutAnOrderBeCleared() {
		// With hold prevention on and no order on S1, the clear still reaches date checking, as
		// the departure toast shows.
		stub.root("dispatchControl").setAttribute("isPreventDspHold", "true");
		stop(movement("9202"), "9202-S1").removeAttribute("orderId");
		BrokerageDispatchActivity dispatch = openDispatch("9202");
		shadowOf(dispatch).clickMenuItem(R.id.menuClearStop);
		expectToast("Actual departure date cannot be null.");
	}

	@Test
	public void clearWholeMovement() {
		BrokerageDispatchActivity dispatch = openDispatch("BRK-3");
		assertEquals("Acme Dallas Distribution Center", text(dispatch, R.id.locationName));
		shadowOf(dispatch).clickMenuItem(R.id.menuClearMovement);
		AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("This will clear the entire movement (all stops) with the current date and time. Are you sure you want to continue?",
				shadowOf(sure).getMessage().toString());
		// Confirming clears every stop with the current time. S1 is checked against fixed times,
		// while S3, stamped with now, is checked only for its 14-character yyyyMMddHHmmss length.
		sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitLong(dispatch::isFinishing);
		assertTrue(shadowOf(dispatch).getResultIntent().getBooleanExtra("result", false));

		Element stored = movement("BRK-3");
		assertEquals("D Delivered", stored.getAttribute("status") + " " + stored.getAttribute("statusDescr"));
		assertEquals("D 20261216083000 20261216094500", cleared(stop(stored, "BRK-3-S1")));
		assertEquals("D", stop(stored, "BRK-3-S3").getAttribute("status"));
		assertEquals(14, stop(stored, "BRK-3-S3").getAttribute("actualDeparture").length());
	}

	@Test
	public void cancelMovementSendsTheCancelTender() {
		BrokerageDispatchActivity dispatch = openDispatch("BRK-3");
		shadowOf(dispatch).clickMenuItem(R.id.menuCancelMovement);
		AlertDialog leaveTrailer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Leave trailer assigned to this movement?", shadowOf(leaveTrailer).getMessage().toString());
		// Answering No to leaving the trailer removes trailer1 from the movement.
		leaveTrailer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// back to available without its carrier, whose tender is cancelled automatically
		waitLong(dispatch::isFinishing);
		// A second idle runs any work posted after finishing, so the progress dialog check sees
		// the final state.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse("a progress dialog left showing", ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));
		assertEquals(Activity.RESULT_OK, shadowOf(dispatch).getResultCode());
		assertEquals("CANCEL load tender for movement BRK-3 sent to carrier CAR-2.", shadowOf(dispatch).getResultIntent().getStringExtra("msg"));
		Element stored = movement("BRK-3");
		// Cancel puts the movement back to A with an empty payee and status BKA, and puts S1 back
		// to A with no actual dates.
		assertEquals("A  BKA", stored.getAttribute("status") + " " + stored.getAttribute("overridePayeeId") + " "
				+ stored.getAttribute("brokerageStatus"));
		assertEquals("A  ", cleared(stop(stored, "BRK-3-S1")));
		assertNull(child(stored, "trailer1"));
		assertEquals("BRK-3 CAR-2 cancel: ", lastUnassignment());
		assertEquals("BRK-3 CAR-2 CANCEL", lastTender());
	}
}
