/*
 * Drives the carrier other-pay screens of brokerage movement 9202 against the stub service. A
 * @Before step grants the pay permissions, and each test then goes from the movement to its pay
 * list and then to one entry. The list is opened from the movement's override page, one entry is
 * read back, and new entries are created through the pay-code lookup. The creation tests check
 * that amount equals units times rate, and read the record and movement totals the stub holds
 * afterwards. Each started screen's result is handed back by receiveResult, so the list shows the
 * new count and total.
 */
package com.tms.android.dsp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.tms.android.R;
import com.tms.android.drs.DeductCodeListActivity;
import com.tms.android.general.Permissions;
import com.tms.android.lib.CurrencyEdit;
import com.tms.android.lib.ThumbEdit;

import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;

/** A brokerage movement's carrier other pay: listed, opened, and a new one with its pay code. */
public class BrokerageExtraPayTest extends BrokerageScreens {

	/** The user may see and add carrier other pay. */
	@Before
	public void allowCarrierExtraPay() {
		// The stub's metadata keeps the permissions as a decimal long. Parsing it and OR-ing in
		// both carrier-extra-pay bits keeps any bits already granted, and the sum is written back
		// as a string.
		Element meta = stub.root("metadata");
		meta.setAttribute("perms", String.valueOf(Long.parseLong(meta.getAttribute("perms"))
				| Permissions.PERMS_CARRIER_EXTRA_PAY | Permissions.PERMS_ADD_CARRIER_EXTRA_PAY));
	}

	/** The movement's other pay amount, tapped on its override page. */
	private ExtraPayListActivity openExtraPay(String movementId) {
		// The movement screen must be open first, because the other-pay amount lives on its
		// override page.
		MovementActivity move = openMovement(movementId);
		CurrencyEdit otherPay = (CurrencyEdit) page(move, MovementOverrideFragment.class).getView().findViewById(R.id.overrideOtherPayAmt);
		// Tapping the inner edit of the amount makes the movement screen ask for the pay list.
		// Robolectric does not launch it, so the intent is picked up and the list is started from
		// it by hand.
		otherPay.getEdit().performClick();
		ExtraPayListActivity list = start(ExtraPayListActivity.class, startedIntent(move));
		ListView rows = (ListView) list.findViewById(R.id.driverExtraPayListView);
		// The list fills its adapter only once the reply is in. Returning earlier would leave
		// callers with empty rows.
		waitUntil(() -> rows.getAdapter() != null);
		return list;
	}

	@Test
	public void listAndOpenExtraPay() {
		ExtraPayListActivity list = openExtraPay("9202");
		// There are two entries totalling 100.00. The first row is 60.00, so the second holds the
		// remaining 40.00.
		assertEquals("Records: 2  Total: $100.00", text(list, R.id.txtTotalDriverExtraPay));
		ListView rows = (ListView) list.findViewById(R.id.driverExtraPayListView);
		assertEquals("Carrier: CAR-2 $60.00 ORD-3", rowText(rows, 0, R.id.driverLabel) + " " + rowText(rows, 0, R.id.driverId) + " "
				+ rowText(rows, 0, R.id.amount) + " " + rowText(rows, 0, R.id.orderId));

		// Opening the first row starts the detail screen for that same 60.00 entry from carrier
		// CAR-2.
		clickRow(rows, 0);
		ExtraPayActivity pay = nextStarted(list, ExtraPayActivity.class);
		assertEquals("LUMP Lumper at Dallas Receipt 4471", ((ThumbEdit) pay.findViewById(R.id.code)).getText() + " "
				+ text(pay, R.id.descr) + " " + text(pay, R.id.memo));
		assertEquals("$60.00", ((CurrencyEdit) pay.findViewById(R.id.amount)).getText());
		// The issuer is shown as user id and name, joined by " : ".
		assertEquals("jsmith : John Smith", text(pay, R.id.issuedBy));
		assertEquals("Carrier CAR-2", text(pay, R.id.labelDriverId) + " " + ((Spinner) pay.findViewById(R.id.driverId)).getSelectedItem());
	}

	@Test
	public void createExtraPayWithItsPayCode() {
		ExtraPayListActivity list = openExtraPay("9202");
		// The create item only starts the form. Its intent is kept, because the form's result is
		// delivered back against it at the end.
		shadowOf(list).clickMenuItem(R.id.menu_create_extra_pay);
		Intent createIntent = shadowOf(list).getNextStartedActivity();
		ExtraPayActivity pay = start(ExtraPayActivity.class, createIntent);
		// The new form comes prefilled with order ORD-3, movement 9202 and carrier CAR-2, the
		// values the list's first row showed.
		assertEquals("ORD-3 9202 CAR-2", text(pay, R.id.orderId) + " " + text(pay, R.id.moveId) + " "
				+ ((Spinner) pay.findViewById(R.id.driverId)).getSelectedItem());

		// the pay code is required
		shadowOf(pay).clickMenuItem(R.id.menu_create_extra_pay);
		// Saving with no pay code is refused with this toast, before any lookup is made.
		expectToast("A pay code is required.");

		// The code field's lookup starts the deduct-code list. The pick intent is kept so the
		// chosen code can be returned against it.
		lookUp(pay, R.id.code);
		Intent pick = shadowOf(pay).getNextStartedActivity();
		DeductCodeListActivity codes = start(DeductCodeListActivity.class, pick);
		ListView rows = (ListView) codes.findViewById(R.id.searchListView);
		waitUntil(() -> rows.getAdapter() != null);
		// With an empty search, the code list holds three codes.
		assertEquals(3, rows.getAdapter().getCount());
		// the search filters the codes; one that matches none lists none
		typeSearch(codes, "lumper");
		// Idling the main looper lets the filter's posted result reach the adapter before the
		// count is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, rows.getAdapter().getCount());
		typeSearch(codes, "tolls");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, rows.getAdapter().getCount());
		// Clearing the search brings all three codes back. The second one is DET, which is picked
		// next.
		typeSearch(codes, "");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("DET - Detention", rows.getAdapter().getItem(1).toString());
		clickRow(rows, 1);
		// The code list's result is handed to the form by hand. The form then fills the code, its
		// description and its rate of 50.00.
		shadowOf(pay).receiveResult(pick, Activity.RESULT_OK, shadowOf(codes).getResultIntent());
		assertEquals("DET Detention 50.00", ((ThumbEdit) pay.findViewById(R.id.code)).getText() + " " + text(pay, R.id.descr)
				+ " " + text(pay, R.id.rate));

		// With 2 units at the code's rate of 50.00, the amount field shows 2 × 50.00 = 100.00.
		type(pay, R.id.units, "2", R.id.rate);
		assertEquals("100.00", ((CurrencyEdit) pay.findViewById(R.id.amount)).getText());
		((EditText) pay.findViewById(R.id.memo)).setText("Waited 2 hours");
		shadowOf(pay).clickMenuItem(R.id.menu_create_extra_pay);
		// waitLong gives the create call time to answer. The screen finishing means the save went
		// through.
		waitLong(pay::isFinishing);
		// XP-4 is the id the stub gave the new entry, and it shows up in the result message.
		assertEquals("Carrier other pay XP-4 of 100.00 created.", shadowOf(pay).getResultIntent().getStringExtra("message"));
		Element created = stub.find("driverExtraPays", "id", "XP-4");
		// The stored record keeps the carrier as payeeId and the memo as referenceNumber.
		assertEquals("9202 CAR-2 DET 2 50.00 100.00 Waited 2 hours", created.getAttribute("movementId") + " "
				+ created.getAttribute("payeeId") + " " + created.getAttribute("deductCodeId") + " " + created.getAttribute("units")
				+ " " + created.getAttribute("rate") + " " + created.getAttribute("amount") + " " + created.getAttribute("referenceNumber"));
		// The movement's other pay grows from the earlier 100.00 to 200.00 with the new 100.00
		// entry.
		assertEquals("200.00 1700.00", movement("9202").getAttribute("otherPay") + " " + movement("9202").getAttribute("totalPay"));

		// the list reads the movement's pay again
		shadowOf(list).receiveResult(createIntent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		// The list shows three records and 200.00 once it has read the pay again. The toast
		// carries the message from the form's result.
		waitUntil(() -> text(list, R.id.txtTotalDriverExtraPay).equals("Records: 3  Total: $200.00"));
		expectToast("Carrier other pay XP-4 of 100.00 created.");
	}

	@Test
	public void payCodeWithoutAmountKeepsTypedRate() {
		ExtraPayListActivity list = openExtraPay("9202");
		shadowOf(list).clickMenuItem(R.id.menu_create_extra_pay);
		ExtraPayActivity pay = start(ExtraPayActivity.class, shadowOf(list).getNextStartedActivity());
		// The rate is typed before any code is chosen.
		type(pay, R.id.rate, "45.00", R.id.units);
		// Code number 2, STOP, is taken from the lookup. The rate typed before is kept rather than
		// replaced.
		pickFromLookUp(pay, R.id.code, DeductCodeListActivity.class, 2);
		// With 1 unit, the amount equals the typed rate: 1 × 45.00 = 45.00.
		assertEquals("45.00 45.00", text(pay, R.id.rate) + " " + ((CurrencyEdit) pay.findViewById(R.id.amount)).getText());

		// a cleared units box keeps its units
		type(pay, R.id.units, "", 0);
		// Saving with the units box emptied still succeeds.
		shadowOf(pay).clickMenuItem(R.id.menu_create_extra_pay);
		waitLong(pay::isFinishing);
		Element created = stub.find("driverExtraPays", "id", "XP-4");
		// The stored entry has units 1 even though the box was cleared, and the amount is
		// unchanged at 45.00.
		assertEquals("STOP 1 45.00 45.00", created.getAttribute("deductCodeId") + " " + created.getAttribute("units") + " "
				+ created.getAttribute("rate") + " " + created.getAttribute("amount"));
	}
}
