/*
 * Drives the movement screen's two send menus under Robolectric. Each test opens a movement, picks
 * a menu item and waits for the unit dialog with the expected title. It then confirms the dialog
 * and checks the toast and the records the stub stored under "zmits". The load case checks the
 * preselected single unit, the fuel-optimization flag and the movement's new transmit date. The
 * route case checks that a blank unit is refused without sending, and that a chosen unit sends.
 */
package com.tms.android.dsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.tms.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import java.util.List;

/** Sending load or route information to a movement's mobile-comm unit. */
public class MovementZmitTest extends MovementTestBase {

	/** The unit dialog the screen opens once it has the units (after the one given, if any). */
	private static AlertDialog dialog(String title, AlertDialog before) {
		// Comparing against the earlier instance keeps a second open of the same dialog, which has
		// the same title, from matching the old one. The title check rules out any other dialog
		// shown in the meantime.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the click's posted work before the caller starts waiting for
		// its toast.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<Element> zmits() {
		// The tests read only element 0, so a send must be the first record stored here.
		return stub.records("zmits");
	}

	@Test
	public void loadInfoToTheMovementsUnit() {
		MovementActivity move = openMovement("MOV-1");
		shadowOf(move).clickMenuItem(R.id.menu_zmit_load);
		AlertDialog dialog = dialog("Zmit Load Info", null);
		Spinner unit = (Spinner) dialog.findViewById(R.id.unitNumber);
		// A movement already on a unit offers just that unit, so the spinner has one entry and it
		// is selected.
		assertEquals(1, unit.getCount());
		assertEquals("TRC-1", unit.getSelectedItem().toString());
		((CheckBox) dialog.findViewById(R.id.fuelOpt)).setChecked(true);
		ok(dialog);

		// The records are read only after the success toast, so the checks do not race the send.
		waitLong(() -> "Load information for movement MOV-1 sent to unit TRC-1.".equals(ShadowToast.getTextOfLatestToast()));
		Element sent = zmits().get(0);
		assertEquals("load", sent.getAttribute("type"));
		assertEquals("TRC-1", sent.getAttribute("unitId"));
		assertEquals("true", sent.getAttribute("fuelOptimization"));
		// A non-empty xmit2driverDate shows the send also stamped the movement record itself.
		assertFalse(stub.find("movements", "id", "MOV-1").getAttribute("xmit2driverDate").isEmpty());
	}

	@Test
	public void routeInfoToAUnitFromTheList() {
		// MOV-4 is on no unit: the tractor units are offered after a blank
		MovementActivity move = openMovement("MOV-4");
		shadowOf(move).clickMenuItem(R.id.menu_zmit_route);
		AlertDialog dialog = dialog("Zmit Route Info", null);
		Spinner unit = (Spinner) dialog.findViewById(R.id.unitNumber);
		assertEquals("", unit.getItemAtPosition(0).toString());
		// Scanning the whole list keeps the test from depending on the unit order; -1 stays if
		// TRC-2 is absent.
		int trc2 = -1;
		for (int i = 0; i < unit.getCount(); i++) {
			trc2 = unit.getItemAtPosition(i).toString().equals("TRC-2") ? i : trc2;
		}
		// Greater than 0 proves both that TRC-2 was found and that it is not the blank first
		// entry.
		assertTrue(trc2 > 0);
		// Confirms with the blank entry still selected, which must be refused.
		ok(dialog);
		waitLong(() -> "Choose a unit to send the route information to.".equals(ShadowToast.getTextOfLatestToast()));
		// Nothing was stored, so the refusal comes before any send.
		assertTrue(zmits().isEmpty());

		shadowOf(move).clickMenuItem(R.id.menu_zmit_route);
		// Passing the first dialog makes the wait skip it and return the newly opened one.
		dialog = dialog("Zmit Route Info", dialog);
		((Spinner) dialog.findViewById(R.id.unitNumber)).setSelection(trc2);
		ok(dialog);
		waitLong(() -> "Route information for movement MOV-4 sent to unit TRC-2.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("route", zmits().get(0).getAttribute("type"));
		assertEquals("MOV-4", zmits().get(0).getAttribute("movementId"));
	}
}
