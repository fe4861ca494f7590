/*
 * Drives the confirm and forward menu actions on a single message screen and checks the result
 * both on screen and in the records stub holds. Both tests reach a message through openMessages
 * and openMessage from McScreens. Forwarding goes through the private forward helper. That helper
 * fills and accepts the forward dialog, then waits for the progress bar to hide before returning,
 * so each request has been answered before the test reads stub again.
 */
package com.tms.android.mc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.tms.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

/** A message confirmed (MCMESSAGE_CONFIRM 22) and forwarded to another user (MCMESSAGE_FORWARD 23). */
public class McMessageActionTest extends McScreens {

	@Test
	public void confirmsAMessage() {
		McMessageListActivity list = openMessages();
		McMessageActivity message = openMessage(list, 0);
		shadowOf(message).clickMenuItem(R.id.menu_mc_message_confirm);
		// the bar hides once the answer is in; the toast follows half a second later
		waitUntil(() -> message.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		// Waiting 600 ms covers the 500 ms toast delay, so the latest toast is the confirmation
		// and not an earlier one.
		later(600);
		assertEquals("Message confirmed.", ShadowToast.getTextOfLatestToast());
		assertEquals("true", stub.find("mcMessages", "id", "1001").getAttribute("confirmReceipt"));

		// the list no longer holds it
		shadowOf(list).clickMenuItem(R.id.refresh);
		// The list started with three rows; after the refresh the confirmed message (TRC-1, row 0)
		// is gone, so TRC-2 moves up to row 0.
		waitUntil(() -> rows(list).getAdapter().getCount() == 2);
		assertEquals("TRC-2", rowText(rows(list), 0, R.id.unitId));
	}

	@Test
	public void forwardsAMessageToAnotherUser() {
		McMessageActivity message = openMessage(openMessages(), 1);
		int before = stub.records("mcMessages").size();

		// a user the back end does not know: nothing is forwarded
		forward(message, "nobody");
		// The extra 200 ms gives a late write time to show before the record count is compared
		// with the count taken earlier.
		later(200);
		assertEquals(before, stub.records("mcMessages").size());

		forward(message, "bwilliams");
		waitUntil(() -> stub.records("mcMessages").size() == before + 1);
		// The new record is found by originalMsgNo pointing at 1002, the message opened from row
		// 1.
		Element copy = stub.find("mcMessages", "originalMsgNo", "1002");
		assertEquals("bwilliams", copy.getAttribute("mcUserId"));
		assertEquals("Running late, new ETA 15:00", copy.getAttribute("messageText"));
		assertEquals("Bob Williams", ((Element) copy.getElementsByTagName("user").item(0)).getAttribute("name"));
		// The original keeps its user, so forwarding adds a copy rather than reassigning message
		// 1002.
		assertEquals("ajones", stub.find("mcMessages", "id", "1002").getAttribute("mcUserId"));
	}

	private static void forward(McMessageActivity message, String userId) {
		shadowOf(message).clickMenuItem(R.id.menu_mc_message_forward);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Forward MC Message", shadowOf(dialog).getTitle().toString());
		((EditText) shadowOf(dialog).getView()).setText(userId);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> message.findViewById(R.id.progressBar).getVisibility() == View.GONE);
	}
}
