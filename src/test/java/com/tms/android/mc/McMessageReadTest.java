/*
 * Checks what the message list and a single message screen show, field by field, for the messages
 * stub returns. It also checks that the user and movement fields start their own screens with the
 * matching record attached. Screens are reached through McScreens' openMessages and openMessage.
 * formTexts reads the form page's views in order; McMessageSendTest reuses it to read back a sent
 * message.
 */
package com.tms.android.mc;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tms.android.R;
import com.tms.android.dsp.Movement;
import com.tms.android.dsp.MovementActivity;
import com.tms.android.general.User;
import com.tms.android.general.UserActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The MC message list (MCMESSAGE_LIST 20) and one message read on its details and form pages. */
public class McMessageReadTest extends McScreens {

	@Test
	public void listsTheUnconfirmedMessages() {
		McMessageListActivity list = openMessages();
		ListView rows = rows(list);
		// Only three rows appear because only unconfirmed messages are listed; the confirm test
		// expects two after confirming one.
		assertEquals(3, rows.getAdapter().getCount());
		assertEquals("TRC-1", rowText(rows, 0, R.id.unitId));
		assertEquals("12/18/2026 08:30AM", rowText(rows, 0, R.id.messageDate));
		// Row text keeps its leading spaces as rendered: one before "Arrived at shipper", three
		// before the freeform caption.
		assertEquals(" Arrived at shipper", rowText(rows, 0, R.id.messageText));
		assertEquals("TRC-2", rowText(rows, 1, R.id.unitId));
		assertEquals("   **** Freeform Message ****", rowText(rows, 1, R.id.messageText));
		assertEquals("TRL-1", rowText(rows, 2, R.id.unitId));
	}

	@Test
	public void readsAMessageAndOpensItsUserAndMovement() {
		McMessageListActivity list = openMessages();
		McMessageActivity message = openMessage(list, 1);
		assertEquals("TRC-2", text(message, R.id.unitNumber));
		assertEquals("1002", text(message, R.id.messageNumber));
		// each message carries its own user, not the first message's
		assertEquals("Alice Jones", text(message, R.id.userId));
		assertEquals("I", text(message, R.id.type));
		assertEquals("0", text(message, R.id.formNumber));
		assertEquals("No", text(message, R.id.requestReply));
		assertEquals("12/18/2026 10:15AM", text(message, R.id.sendDate));
		assertEquals("MOV-3", text(message, R.id.movementId));
		// a freeform message's form page shows its text
		assertEquals(List.of("   **** Freeform Message ****", "Running late, new ETA 15:00"), formTexts(message));

		click(message, R.id.userId);
		Intent user = startedIntent(message);
		assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
		// The "data" extra carries a User with id ajones, message 1002's own user, not jsmith from
		// message 1001.
		assertEquals("ajones", ((User) user.getSerializableExtra("data")).getId());

		click(message, R.id.movementId);
		Intent move = startedIntent(message);
		assertEquals(MovementActivity.class.getName(), move.getComponent().getClassName());
		assertEquals("MOV-3", ((Movement) move.getSerializableExtra("data")).getId());
	}

	@Test
	public void formPageShowsEachFieldInItsPlace() {
		McMessageActivity message = openMessage(openMessages(), 0);
		assertEquals("John Smith", text(message, R.id.userId));
		assertEquals("5", text(message, R.id.formNumber));
		assertEquals("Yes", text(message, R.id.requestReply));
		// Form 5 alternates captions and field values: caption " Trailer" then field TRL-1,
		// caption " Seal" then SEAL-889.
		assertEquals(List.of(" Arrived at shipper", " Trailer", "TRL-1", " Seal", "SEAL-889"), formTexts(message));
	}

	/** The captions and fields of the form page, in order (fields trimmed). */
	static List<String> formTexts(android.app.Activity screen) {
		LinearLayout form = (LinearLayout) screen.findViewById(R.id.formLayout);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < form.getChildCount(); i++) {
			View v = form.getChildAt(i);
			// Every child is cast to TextView, so a form page child that is not a TextView would
			// throw ClassCastException here.
			String t = ((TextView) v).getText().toString();
			// Only EditText values are trimmed, so padding stored in field text is ignored while
			// captions keep their leading spaces, as in " Trailer".
			texts.add(v instanceof EditText ? t.trim() : t);
		}
		return texts;
	}
}
