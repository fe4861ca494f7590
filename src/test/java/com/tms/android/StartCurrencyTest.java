/*
 * Checks that starting the home screen stores the stub's currency control and currency types in
 * the default preferences, and that MultiCurrencyPreferences then formats amounts from them.
 */
package com.tms.android;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.tms.android.general.MultiCurrencyPreferences;

import org.junit.Test;

/**
 * Multi-currency: when the metadata enables it, the home screen has MultiCurrencyPreferences load the
 * currency control and types, which the currency fields then read.
 */
public class StartCurrencyTest extends AppTestBase {

	@Test
	public void homeLoadsTheCurrenciesForTheCurrencyFields() {
		LoadMaster home = startHome();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
		// The loads run on app threads; waiting for a key from each of the two stored sets avoids
		// reading half-loaded preferences.
		waitUntil(() -> prefs.contains("CAD_currencySymbol") && prefs.contains("currencyControl_functionalCurrency"));

		assertEquals("USD", prefs.getString("currencyControl_functionalCurrency", null));
		assertEquals("D", prefs.getString("currencyControl_conversionEntry", null));
		assertEquals("Canadian Dollar", prefs.getString("CAD_descr", null));
		assertEquals(2, MultiCurrencyPreferences.currencyTypes.size());
		MultiCurrencyPreferences currencies = MultiCurrencyPreferences.getInstance();
		assertEquals("C$", currencies.getCurrencySymbol("CAD"));
		assertEquals("#0000FF", currencies.getIndicatorColorHex("CAD"));
		// A negative CAD amount is shown in parentheses with the C$ symbol, grouped and to two
		// decimals: -1234.5 gives (C$1,234.50).
		assertEquals("(C$1,234.50)", currencies.getDecimalFormat("CAD").format(-1234.5));
		assertEquals("$99.00", currencies.getDecimalFormat("USD").format(99));
	}
}
