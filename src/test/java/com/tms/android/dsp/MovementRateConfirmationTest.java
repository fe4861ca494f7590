/*
 * Tests the rate confirmation send screen against the stub's sentConfirmations records. The screen
 * is reached either through a brokerage movement's menu or directly by open, which passes only a
 * movementId extra. Either way, the test waits for the contact name default to be filled in before
 * touching the form, because the defaults arrive after the screen starts. Printing produces a PDF
 * whose text is read through the viewing intent, and e-mailing finishes the screen; each refusal
 * leaves the form open and stores nothing.
 */
package com.tms.android.dsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.tms.android.R;
import com.tms.android.dsp.report.RateConfirmationSendActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import java.util.List;

/** Sending a brokerage movement's rate confirmation: printed (a PDF), e-mailed, and the refusals. */
public class MovementRateConfirmationTest extends MovementTestBase {

	/** The screen as the movement's menu starts it, once its defaults are filled in. */
	private RateConfirmationSendActivity open(String movementId) {
		// Home is started first; the send screen is then started with an explicit intent instead
		// of through a movement's menu.
		startHome();
		Intent intent = new Intent();
		intent.setClass(RuntimeEnvironment.getApplication(), RateConfirmationSendActivity.class);
		intent.putExtra("movementId", movementId);
		RateConfirmationSendActivity conf = start(RateConfirmationSendActivity.class, intent);
		// An empty contact name means the defaults are not loaded yet; a contact without a name
		// would never satisfy this wait.
		waitUntil(() -> !text(conf, R.id.contactName).isEmpty());
		return conf;
	}

	private List<Element> sent() {
		// The stub adds a record here for each send it accepts, so get(0) in the tests is the
		// first stored send.
		return stub.records("sentConfirmations");
	}

	@Test
	public void printedConfirmationOpensThePdf() throws Exception {
		MovementActivity move = openMovement("9002");
		shadowOf(move).clickMenuItem(R.id.menu_send_confirmation);
		RateConfirmationSendActivity conf = next(move, RateConfirmationSendActivity.class);
		waitUntil(() -> !text(conf, R.id.contactName).isEmpty());
		assertEquals("Maria Lopez", text(conf, R.id.contactName));
		assertEquals("dispatch@acme.example.com", text(conf, R.id.contactEmail));
		assertEquals("2145550102", text(conf, R.id.contactFax));
		assertEquals("Driver must call on arrival.", text(conf, R.id.memo));
		// Print is checked by default, so sending without changes takes the PDF path.
		assertTrue(((CheckBox) conf.findViewById(R.id.checkPrint)).isChecked());

		shadowOf(conf).clickMenuItem(R.id.menu_report_send);
		Intent view = startedIntent(conf);
		// pdfText reads the text of the document the intent points to; each assertion uses that
		// text as its message, so a failure shows what was printed.
		String text = pdfText(view);
		assertTrue(text, text.contains("Movement: 9002"));
		assertTrue(text, text.contains("Carrier: CAR-1 Acme Trucking"));
		assertTrue(text, text.contains("Contact: Maria Lopez"));
		Element record = sent().get(0);
		assertEquals("9002", record.getAttribute("movementId"));
		assertEquals("true", record.getAttribute("print"));
		assertEquals("CAR-1-1", record.getAttribute("contactId"));
	}

	@Test
	public void emailedConfirmationIsSent() {
		RateConfirmationSendActivity conf = open("9102");
		assertEquals("Ed Park", text(conf, R.id.contactName));
		((CheckBox) conf.findViewById(R.id.checkPrint)).setChecked(false);
		((CheckBox) conf.findViewById(R.id.checkEmail)).setChecked(true);
		((EditText) conf.findViewById(R.id.memo)).setText("Load \"B\" ready at 8");
		shadowOf(conf).clickMenuItem(R.id.menu_report_send);
		// An e-mailed send finishes the screen, so waiting on isFinishing means the send has gone
		// through before the record is read.
		waitUntil(conf::isFinishing);
		Element record = sent().get(0);
		assertEquals("9102", record.getAttribute("movementId"));
		assertEquals("true", record.getAttribute("sendEmail"));
		assertEquals("false", record.getAttribute("print"));
		assertEquals("ed@blueline.example.com", record.getAttribute("contactEmail"));
		assertEquals("Load B ready at 8", record.getAttribute("memo"));
	}

	@Test
	public void refusals() throws Exception {
		RateConfirmationSendActivity conf = open("9002");
		CheckBox email = (CheckBox) conf.findViewById(R.id.checkEmail);
		EditText address = (EditText) conf.findViewById(R.id.contactEmail);
		EditText name = (EditText) conf.findViewById(R.id.contactName);

		email.setChecked(true);
		address.setText("");
		shadowOf(conf).clickMenuItem(R.id.menu_report_send);
		// The e-mail check runs before the name check: with e-mail chosen and no address, the
		// address refusal is the one shown.
		assertEquals("An email address is required if choosing to email the rate confirmation.", ShadowToast.getTextOfLatestToast());

		email.setChecked(false);
		name.setText("");
		// With e-mail off, the empty contact name is refused next, still without a call to the
		// service.
		shadowOf(conf).clickMenuItem(R.id.menu_report_send);
		assertEquals("You must supply a contact name to send a confirmation.", ShadowToast.getTextOfLatestToast());

		// faxed without a fax number: the service refuses it and the form stays
		name.setText("Maria Lopez");
		((CheckBox) conf.findViewById(R.id.checkPrint)).setChecked(false);
		((CheckBox) conf.findViewById(R.id.checkFax)).setChecked(true);
		((EditText) conf.findViewById(R.id.contactFax)).setText("");
		// The name is filled in and e-mail is off, so the form passes its own checks and the fax
		// request reaches the service.
		shadowOf(conf).clickMenuItem(R.id.menu_report_send);
		// the refusal is in by now; its message is shown on the main thread, not on the worker
		Thread.sleep(1500);
		// Sleeping does not run the main looper, so the latest toast is still the earlier
		// contact-name refusal; the service's message appears only during the wait on the next
		// line.
		assertEquals("You must supply a contact name to send a confirmation.", ShadowToast.getTextOfLatestToast());
		waitUntil(() -> "Rate confirmation could not be sent.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(conf.isFinishing());
		// A refused send leaves the form open and adds no record.
		assertTrue(sent().isEmpty());
	}
}
