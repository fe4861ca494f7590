/*
 * Tests the EDI load tender items in the movement menu. For a movement whose carrier takes EDI,
 * send and cancel both start the outbound tender screen, passing the movement and a tender info
 * whose purpose is original or cancel. For a carrier that does not take EDI, sending shows an
 * error dialog and starts nothing.
 */
package com.tms.android.dsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.tms.android.R;
import com.tms.android.edi.EdiLogisticsTenderInfo;
import com.tms.android.edi.OutboundLoadTenderActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The movement menu's EDI load tender: the next tender's information, then the tender screen. */
public class MovementTenderTest extends MovementTestBase {

	@Test
	public void sendOrCancelTheTender() {
		MovementActivity move = openMovement("9002");
		// Both tender items are offered on this movement before either is tapped.
		assertTrue(menu(move).findItem(R.id.send_tender).isVisible());
		assertTrue(menu(move).findItem(R.id.send_cancel_tender).isVisible());

		shadowOf(move).clickMenuItem(R.id.send_tender);
		Intent tender = startedIntent(move);
		assertEquals(OutboundLoadTenderActivity.class.getName(), tender.getComponent().getClassName());
		assertEquals("9002", ((Movement) tender.getSerializableExtra("move")).getId());
		EdiLogisticsTenderInfo info = (EdiLogisticsTenderInfo) tender.getSerializableExtra("info");
		assertEquals(EdiLogisticsTenderInfo.PURPOSE_ORIGINAL, info.getPurposeDescr());
		// An original tender carries a must-respond-by date.
		assertNotNull(info.getMustRespondByDate());

		shadowOf(move).clickMenuItem(R.id.send_cancel_tender);
		Intent cancel = startedIntent(move);
		assertEquals(OutboundLoadTenderActivity.class.getName(), cancel.getComponent().getClassName());
		// The cancel tender goes to the same screen and differs only in the purpose it carries.
		assertEquals(EdiLogisticsTenderInfo.PURPOSE_CANCEL, ((EdiLogisticsTenderInfo) cancel.getSerializableExtra("info")).getPurposeDescr());
	}

	@Test
	public void noTenderToACarrierWithoutEdi() {
		MovementActivity move = openMovement("9005");
		shadowOf(move).clickMenuItem(R.id.send_tender);
		String error = "Carrier CAR-3 does not take EDI load tenders.";
		// The refusal comes after the carrier is read, so waitLong runs the looper's clock until
		// the latest dialog has exactly this message; String.valueOf keeps a null message
		// comparable.
		waitLong(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& error.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shown.isShowing());
		// The refusal stops there: no tender screen is started.
		assertNull(shadowOf(move).getNextStartedActivity());
	}
}
