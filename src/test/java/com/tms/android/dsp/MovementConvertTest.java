/*
 * Drives the convert-to-brokerage menu action on an asset movement through its two confirmation
 * dialogs, then checks both the screen and the stub's stored record. Answering yes to the
 * conversion and no to keeping the trailer must leave the record flagged as brokerage with no
 * trailer1 child. The screen's second page must be retitled for brokerage, with the payee and
 * trailer labels changed and an empty trailer field.
 */
package com.tms.android.dsp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Spinner;

import com.tms.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.w3c.dom.Element;

/** Converting an asset movement to brokerage, without its trailer. */
public class MovementConvertTest extends MovementTestBase {

	@Test
	public void convertAssetMovementToBrokerage() {
		MovementActivity move = openMovement("MOV-1");
		shadowOf(move).clickMenuItem(R.id.set_brokerage_flag);
		AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to convert this move to brokerage?", shadowOf(sure).getMessage().toString());
		sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so the work posted by the positive answer has run before the next
		// latest dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog trailer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Leave trailer assigned to this movement?", shadowOf(trailer).getMessage().toString());
		trailer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		Spinner brokered = (Spinner) move.findViewById(R.id.isBrokered);
		// The spinner changes only after the service replies, so waitLong lets the looper's clock
		// run until it reads "Yes".
		waitLong(() -> "Yes".equals(brokered.getSelectedItem()));
		Element stored = stub.find("movements", "id", "MOV-1");
		assertEquals("true", stored.getAttribute("isBrokerage"));
		// Saying no to the trailer question removes the trailer from the stored movement, not just
		// from the screen.
		assertEquals(0, stored.getElementsByTagName("trailer1").getLength());
		assertEquals("BROKERAGE", ((ViewPager) move.findViewById(R.id.pager)).getAdapter().getPageTitle(1));
		assertEquals("Carrier", text(move, R.id.lblPayee));
		assertEquals("Company trailer", text(move, R.id.lblTrailer1));
		assertEquals("", text(move, R.id.trailer1));
	}
}
