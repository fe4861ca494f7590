/*
 * Exercises the compose screen in two ways: from the list's new-message menu, and as a reply from
 * a message. It then checks the record written to stub and, for the first case, how it reads back
 * in the list and message screens. Each step waits for the screen's loads in order. The unit
 * spinner fills first; choosing a unit loads its forms; choosing a form sets the priority and
 * builds the form page's inputs. Only then is send pressed. The private fields helper collects
 * those inputs.
 */
package com.tms.android.mc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.tms.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * Composing a message (McMessageSendActivity): the units (MCUNIT_LIST 24), the unit's forms (MCFORM_LIST 26),
 * then MCMESSAGE_CREATE 27; and a reply, on the unit of the message (MCUNIT_DETAIL 25).
 */
public class McMessageSendTest extends McScreens {

	@Test
	public void composesAndSendsAFormMessage() {
		McMessageListActivity list = openMessages();
		shadowOf(list).clickMenuItem(R.id.new_message);
		McMessageSendActivity send = started(list, McMessageSendActivity.class);
		Spinner units = (Spinner) send.findViewById(R.id.unitNumber);
		// Four entries appear for the units; TRC-1 sits at index 1 and T-77 at index 3, which is
		// why setSelection(1) below picks TRC-1.
		waitUntil(() -> units.getAdapter().getCount() == 4);
		assertEquals("TRC-1", units.getAdapter().getItem(1).toString());
		assertEquals("T-77", units.getAdapter().getItem(3).toString());
		assertEquals("jsmith", text(send, R.id.userId));

		// nothing is sent before a unit and a form are chosen
		shadowOf(send).clickMenuItem(R.id.menu_mc_message_send);
		assertEquals("You must select a unit and form to send.", ShadowToast.getTextOfLatestToast());

		// Passing false selects without animation; the form load it triggers is awaited through
		// the forms adapter count.
		units.setSelection(1, false);
		Spinner forms = (Spinner) send.findViewById(R.id.formNumber);
		waitUntil(() -> forms.getAdapter().getCount() == 3);
		assertEquals("5 Arrived at shipper", forms.getAdapter().getItem(1).toString());
		forms.setSelection(1, false);
		// Priority 2 appears only after form 5 is chosen, and the sent record carries it as
		// deliveryPriority.
		waitUntil(() -> text(send, R.id.priority).equals("2"));
		List<EditText> fields = fields(send);
		// Form 5 has two inputs, one each for the Trailer and Seal captions the read test shows.
		assertEquals(2, fields.size());
		fields.get(0).setText("TRL-2");
		fields.get(1).setText("SEAL-1");
		shadowOf(send).clickMenuItem(R.id.menu_mc_message_send);
		waitUntil(send::isFinishing);

		// Both tests find their single sent message under id 1005.
		Element sent = stub.find("mcMessages", "id", "1005");
		assertEquals("TRC-1", sent.getAttribute("mcUnitNo"));
		assertEquals("jsmith", sent.getAttribute("mcUserId"));
		assertEquals("5", sent.getAttribute("mcFormNumber"));
		assertEquals("003", sent.getAttribute("mcFormVersionNo"));
		assertEquals("2", sent.getAttribute("deliveryPriority"));
		assertEquals("O", sent.getAttribute("messageType"));
		// Each form field is written as a bar and its value followed by two spaces: "|TRL-2
		// |SEAL-1  ".
		assertEquals("|TRL-2  |SEAL-1  ", sent.getAttribute("messageText"));

		// the sent message is listed, and reads back with each field in its place
		shadowOf(list).clickMenuItem(R.id.refresh);
		waitUntil(() -> rows(list).getAdapter().getCount() == 4);
		assertEquals("TRC-1", rowText(rows(list), 3, R.id.unitId));
		McMessageActivity message = openMessage(list, 3);
		assertEquals("O", text(message, R.id.type));
		assertEquals("MOV-1", text(message, R.id.movementId));
		assertEquals(List.of(" Arrived at shipper", " Trailer", "TRL-2", " Seal", "SEAL-1"), McMessageReadTest.formTexts(message));
	}

	@Test
	public void repliesOnTheUnitOfTheMessage() {
		McMessageListActivity list = openMessages();
		McMessageActivity message = openMessage(list, 1);
		shadowOf(message).clickMenuItem(R.id.menu_mc_message_reply);
		McMessageSendActivity send = started(message, McMessageSendActivity.class);
		Spinner units = (Spinner) send.findViewById(R.id.unitNumber);
		// A reply offers only the message's unit, TRC-2, so the spinner holds one entry and needs
		// no wait.
		assertEquals(1, units.getAdapter().getCount());
		assertEquals("TRC-2", units.getAdapter().getItem(0).toString());
		// the unit's forms are loaded and the first, the freeform one, is chosen
		Spinner forms = (Spinner) send.findViewById(R.id.formNumber);
		// The freeform form has one input; waiting for both the three forms and that single field
		// ensures the page is built before text is entered.
		waitUntil(() -> forms.getAdapter().getCount() == 3 && fields(send).size() == 1);
		fields(send).get(0).setText("Call dispatch at the next stop");
		shadowOf(send).clickMenuItem(R.id.menu_mc_message_send);
		waitUntil(send::isFinishing);
		Element sent = stub.find("mcMessages", "id", "1005");
		assertEquals("TRC-2", sent.getAttribute("mcUnitNo"));
		assertEquals("0", sent.getAttribute("mcFormNumber"));
		// Freeform text is sent without the leading bar but with the same two trailing spaces as
		// each form field.
		assertEquals("Call dispatch at the next stop  ", sent.getAttribute("messageText"));

		// a trailer unit's message cannot be answered
		McMessageActivity trailer = openMessage(list, 2);
		shadowOf(trailer).clickMenuItem(R.id.menu_mc_message_reply);
		waitUntil(() -> "Cannot reply to trailer messages".equals(ShadowToast.getTextOfLatestToast()));
		// Beyond the toast, no compose screen was started for the trailer message.
		assertNull(shadowOf(trailer).getNextStartedActivity());
	}

	/** The input fields of the form page. */
	private static List<EditText> fields(Activity send) {
		LinearLayout form = (LinearLayout) send.findViewById(R.id.formLayout);
		List<EditText> fields = new ArrayList<>();
		for (int i = 0; i < form.getChildCount(); i++) {
			// Caption views are skipped and only EditText children are kept, in page order, so
			// index 0 is the first input.
			if (form.getChildAt(i) instanceof EditText) {
				fields.add((EditText) form.getChildAt(i));
			}
		}
		return fields;
	}
}
