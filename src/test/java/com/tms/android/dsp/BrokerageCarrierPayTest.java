/*
 * Checks the carrier pay screen's limits and what a saved override writes. A send over the limit
 * only shows a toast and leaves the stored movement at its old pay of 1500.00. A send within the
 * limit stores the override and a CHANGE tender. The pay screen's result is then passed back so
 * the movement's override page shows the new amount.
 */
package com.tms.android.dsp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import com.tms.android.R;
import com.tms.android.lib.CurrencyEdit;

import org.junit.Test;
import org.w3c.dom.Element;

/** Overriding a brokerage movement's carrier pay; the movement then shows it. */
public class BrokerageCarrierPayTest extends BrokerageScreens {

	@Test
	public void overrideCarrierPay() {
		MovementActivity move = openMovement("9202");
		shadowOf(move).clickMenuItem(R.id.menu_carrier_pay);
		Intent payIntent = startedIntent(move);
		CarrierPayActivity pay = start(CarrierPayActivity.class, payIntent);
		waitUntil(() -> pay.dispatchControl != null);
		// The screen opens on the movement's current override: type Flat and 1 unit.
		assertEquals("Flat 1", ((Spinner) pay.findViewById(R.id.overrideType)).getSelectedItem() + " " + text(pay, R.id.overrideUnits));

		// with the other pay of 100.00 the total may not pass the max pay of 1,800.00
		type(pay, R.id.overridePayRate, "1750", 0);
		shadowOf(pay).clickMenuItem(R.id.menuSend);
		expectToast("Total pay is greater than max pay. You will not be able to submit these changes.");
		assertEquals("1500.00", movement("9202").getAttribute("overridePayAmt"));

		// A rate of 1450 plus 100 totals 1550, within the max. It is stored as rate 1450.00,
		// amount 1450.00 and total pay 1550.00.
		type(pay, R.id.overridePayRate, "1450", 0);
		shadowOf(pay).clickMenuItem(R.id.menuSend);
		// CAR-2 takes its tenders automatically: the change goes out and the screen closes with the answer
		waitLong(pay::isFinishing);
		Intent result = shadowOf(pay).getResultIntent();
		assertEquals("CHANGE load tender for movement 9202 sent to carrier CAR-2.", result.getStringExtra("msg"));
		Element stored = movement("9202");
		assertEquals("Flat 1 1450 1450.00 1550.00 550.00", stored.getAttribute("overrideTypeDescr") + " "
				+ stored.getAttribute("overrideUnits") + " " + stored.getAttribute("overridePayRate") + " "
				+ stored.getAttribute("overridePayAmt") + " " + stored.getAttribute("totalPay") + " " + stored.getAttribute("profit"));
		assertEquals("9202 CAR-2 CHANGE", lastTender());

		shadowOf(move).receiveResult(payIntent, shadowOf(pay).getResultCode(), result);
		CurrencyEdit shown = (CurrencyEdit) page(move, MovementOverrideFragment.class).getView().findViewById(R.id.overridePayAmt);
		// The override page reloads after the result, so this waits for the formatted currency
		// text.
		waitLong(() -> "$1,450.00".equals(shown.getText()));
		expectToast("CHANGE load tender for movement 9202 sent to carrier CAR-2.");
	}

	@Test
	public void targetPayHeldWithoutMaxPay() {
		// With target pay enforced and maxBuy removed, the target of 1,650.00 is the limit; 1600
		// plus 100 totals 1700, which passes it.
		stub.root("dispatchControl").setAttribute("isEnforceTargetPay", "true");
		movement("9202").removeAttribute("maxBuy");
		MovementActivity move = openMovement("9202");
		shadowOf(move).clickMenuItem(R.id.menu_carrier_pay);
		CarrierPayActivity pay = start(CarrierPayActivity.class, startedIntent(move));
		waitUntil(() -> pay.dispatchControl != null);

		// with the other pay of 100.00 the total may not pass the target pay of 1,650.00
		type(pay, R.id.overridePayRate, "1600", 0);
		shadowOf(pay).clickMenuItem(R.id.menuSend);
		expectToast("Total pay is greater than target pay. You will not be able to submit these changes.");
		assertEquals("1500.00", movement("9202").getAttribute("overridePayAmt"));
	}
}
