/*
 * Covers the reply screen an EDI order opens from its reply menu item, with the stub service
 * answering each send. reply() opens the screen and waits until the reason codes have loaded. A
 * test then picks an action, a reason and a remark, sends, and reads the result both from the
 * dialog and from the attributes stored on the EDI order. A repeated reply is refused without
 * changing the stored reply, and with the stub stopped the same send shows an error message
 * instead.
 */
package com.tms.android.edi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.tms.android.R;

import org.junit.Test;
import org.w3c.dom.Element;

/** A reply to an EDI order: its reason codes, the reply sent and stored, and a refused one. */
public class EdiOrderReplyTest extends EdiScreens {

	/**
	 * Asserts the order offers a reply, opens the reply screen, and returns it only once the
	 * reason spinner has entries, so tests can select reasons by index.
	 */
	private EdiOrderReplyActivity reply(EdiOrderActivity edi) {
		assertTrue(shown(edi, R.id.menu_reply));
		shadowOf(edi).clickMenuItem(R.id.menu_reply);
		EdiOrderReplyActivity reply = next(edi, EdiOrderReplyActivity.class);
		Spinner reasons = (Spinner) reply.findViewById(R.id.reason);
		waitUntil(() -> reasons.getAdapter().getCount() > 0);
		return reply;
	}

	@Test
	public void replyToTender() {
		EdiOrderActivity edi = openEdi("EDI-1001");
		EdiOrderReplyActivity reply = reply(edi);
		Spinner reasons = (Spinner) reply.findViewById(R.id.reason);
		// a blank choice, the codes of every partner and those of ACMEPLAS
		assertEquals(4, reasons.getAdapter().getCount());
		assertEquals("", reasons.getAdapter().getItem(0).toString());
		assertEquals("A13: Other", reasons.getAdapter().getItem(1).toString());
		assertEquals("D1: Carrier not available on ship date", reasons.getAdapter().getItem(3).toString());

		((Spinner) reply.findViewById(R.id.action)).setSelection(1);
		// Action index 1 is sent as Decline, and reason index 2 is stored as B3, as the assertions
		// below show.
		reasons.setSelection(2);
		((EditText) reply.findViewById(R.id.remark)).setText("No trucks that week");
		// Idling the main looper lets the selections and the typed remark be handled before the
		// send.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(reply).clickMenuItem(R.id.menu_report_send);
		AlertDialog sent = dialog();
		assertEquals("Reply Decline sent for EDI order EDI-1001.", shadowOf(sent).getMessage().toString());
		// Confirming the sent dialog finishes the reply screen.
		sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(reply.isFinishing());

		Element stored = stub.find("ediOrders", "id", "EDI-1001");
		// The stored reply holds the action's letter, the reason's code alone and the remark as
		// typed.
		assertEquals("D", stored.getAttribute("replyAction"));
		assertEquals("B3", stored.getAttribute("replyReason"));
		assertEquals("No trucks that week", stored.getAttribute("replyRemarks"));

		// the EDI order, opened again, shows the reply
		edi.onBackPressed();
		View info = page(openEdi("EDI-1001"), 3);
		// Reopening the EDI order reads the stored reply back onto its info page.
		assertEquals("Decline", ((Spinner) info.findViewById(R.id.action)).getSelectedItem());
		assertEquals("B3", text(info, R.id.reason));
		assertEquals("No trucks that week", text(info, R.id.remarks));
	}

	@Test
	public void remarkSentWhole() {
		// No action is chosen here, so the reply goes out as Accept, the action spinner's first
		// entry.
		EdiOrderReplyActivity reply = reply(openEdi("EDI-1001"));
		((EditText) reply.findViewById(R.id.remark)).setText("Dock 4 & 5 closed");
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(reply).clickMenuItem(R.id.menu_report_send);
		assertEquals("Reply Accept sent for EDI order EDI-1001.", dialogMessage());
		// The ampersand in the remark reaches the stub unchanged.
		assertEquals("Dock 4 & 5 closed", stub.find("ediOrders", "id", "EDI-1001").getAttribute("replyRemarks"));
	}

	@Test
	public void replyRefused() {
		// EDI-1005 was accepted already; a second reply is refused and nothing changes
		EdiOrderReplyActivity reply = reply(openEdi("EDI-1005"));
		// This send uses the reply screen's defaults.
		shadowOf(reply).clickMenuItem(R.id.menu_report_send);
		assertEquals("EDI order EDI-1005 was already replied to (Accept).", dialogMessage());
		Element stored = stub.find("ediOrders", "id", "EDI-1005");
		// The earlier Accept and its remark are still stored after the refusal.
		assertEquals("A", stored.getAttribute("replyAction"));
		assertEquals("Confirmed by phone", stored.getAttribute("replyRemarks"));

		// with the service gone, the screen says that the reply was not sent
		stub.stop();
		// With the stub stopped, the same send ends in the error dialog.
		shadowOf(reply).clickMenuItem(R.id.menu_report_send);
		assertEquals("Unable to send the reply. Please try again.", dialogMessage());
	}
}
