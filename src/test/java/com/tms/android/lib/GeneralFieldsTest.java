/*
 * Exercises the shared field widgets inside real screens: phone and e-mail on the user screen, and
 * date, website and currency on a customer record and on the customer search form. Display mode is
 * checked by tapping, which starts call, mail or browse intents. Edit mode is checked by moving
 * focus, which triggers the phone formatting and the e-mail check. The currency tests wait for the
 * currency list in MultiCurrencyPreferences to hold two entries before reading any amount.
 */
package com.tms.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.ar.CustomerActivity;
import com.tms.android.ar.CustomerSearchActivity;
import com.tms.android.general.GeneralTestBase;
import com.tms.android.general.MultiCurrencyPreferences;
import com.tms.android.general.UserActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The shared fields as the user and customer screens use them. */
public class GeneralFieldsTest extends GeneralTestBase {

	@Test
	public void phoneAndEmailFields() {
		UserActivity user = openUser("jsmith", "jsmith : John Smith");
		PhoneNumberEdit phone = (PhoneNumberEdit) user.findViewById(R.id.phone);
		EmailEdit email = (EmailEdit) user.findViewById(R.id.email);
		EditText extension = (EditText) user.findViewById(R.id.extension);

		// shown: a tap calls, or writes a mail
		phone.performClick();
		Intent call = shadowOf(user).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:555-201-3000", call.getDataString());
		email.performClick();
		assertEquals("jsmith@tms.example", shadowOf(user).getNextStartedActivity().getData().getSchemeSpecificPart());

		// edited: leaving the phone formats it, leaving a wrong address tells so
		shadowOf(user).clickMenuItem(R.id.menu_edit);
		// Focus leaving the phone field is what reformats it: the leading 1 is dropped, and "ext
		// 9" becomes " x9".
		phone.requestFocus();
		phone.setText("1-212-555-0123 ext 9");
		extension.requestFocus();
		assertEquals("(212) 555-0123 x9", phone.getText().toString());
		phone.requestFocus();
		// The same layout is applied when the area code itself starts with 1.
		phone.setText("1-112-555-0123");
		extension.requestFocus();
		assertEquals("(112) 555-0123", phone.getText().toString());
		// Taking focus and leaving an already formatted number leaves it unchanged.
		phone.requestFocus();
		extension.requestFocus();
		assertEquals("(112) 555-0123", phone.getText().toString());
		email.requestFocus();
		email.setText("jsmith@tms.example");
		extension.requestFocus();
		// A valid address raises no toast; the bad one below does.
		assertNull(ShadowToast.getTextOfLatestToast());
		email.requestFocus();
		email.setText("jsmith at tms");
		extension.requestFocus();
		assertEquals("Email address is not valid", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void currencyWebsiteAndDateFields() {
		CustomerActivity customer = openCustomer("Old Mill");
		// Amounts are read only after the currency list has loaded.
		waitUntil(() -> MultiCurrencyPreferences.currencyTypes.size() == 2);
		assertEquals("01/10/2024", ((DateEdit) customer.findViewById(R.id.credit_check_date)).getText());

		UrlEdit website = (UrlEdit) customer.findViewById(R.id.website);
		website.performClick();
		Intent browse = shadowOf(customer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		// The website text is handed to the viewer as it is, with no scheme added.
		assertEquals("www.oldmilltimber.example", browse.getDataString());

		// an amount in another currency: its code on the button, the exchange behind it
		CurrencyEdit balance = (CurrencyEdit) customer.findViewById(R.id.balance);
		// A balance in another currency shows that currency's symbol, its code on the button, and
		// a button text colour that the search-form test checks again.
		assertEquals("C$2,400.00", balance.getText());
		assertEquals("CAD", balance.getButton().getText().toString());
		assertEquals(0xFF0000FF, balance.getButton().getCurrentTextColor());
		balance.getButton().performClick();
		AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("C$2,400.00", ((EditText) details.findViewById(R.id.transactionAmount)).getText().toString());
		assertEquals("Canadian Dollar", ((Spinner) details.findViewById(R.id.currencyCode)).getSelectedItem().toString());
		assertEquals("03/01/2024 12:00AM", ((EditText) details.findViewById(R.id.exchangeDate)).getText().toString());
		assertEquals("0.74", ((EditText) details.findViewById(R.id.exchangeRate)).getText().toString());
		// The functional amount is the transaction amount times the exchange rate: 2,400.00 × 0.74
		// = 1,776.00, in dollars.
		assertEquals("$1,776.00", ((EditText) details.findViewById(R.id.functionalAmount)).getText().toString());
	}

	@Test
	public void currencySearchOptions() {
		LoadMaster home = startHome();
		waitUntil(() -> MultiCurrencyPreferences.currencyTypes.size() == 2);
		click(home, R.id.btnCustomers);
		CustomerSearchActivity search = next(home, CustomerSearchActivity.class);
		shadowOf(search).clickMenuItem(R.id.menu_advanced_search);
		CustomerActivity form = next(search, CustomerActivity.class);
		CurrencyEdit balance = (CurrencyEdit) form.findViewById(R.id.balance);
		balance.getButton().performClick();
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		Spinner types = (Spinner) options.findViewById(R.id.multicurrencySearchOption);
		// The search options list the two amount kinds first and then the currencies, with the
		// Canadian entry at index 3.
		assertEquals(4, types.getAdapter().getCount());
		assertEquals("Transactional", types.getAdapter().getItem(0).toString());
		assertEquals("Functional", types.getAdapter().getItem(1).toString());
		assertEquals("Canadian Dollar", types.getAdapter().getItem(3).toString());
		types.setSelection(3);
		options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Choosing a currency and confirming puts its code on the button and makes getCurrency
		// return it.
		waitUntil(() -> "CAD".equals(balance.getButton().getText().toString()));
		assertEquals("CAD", balance.getCurrency().getCurrencyCode());
		assertEquals(0xFF0000FF, balance.getButton().getCurrentTextColor());
	}
}
