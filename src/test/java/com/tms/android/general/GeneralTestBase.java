package com.tms.android.general;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.tms.android.AppTestBase;
import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.ar.CustomerActivity;
import com.tms.android.ar.CustomerSearchActivity;

import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The ways to a user's and a customer's screen that the general tests share, and a wait for delayed posts. */
public abstract class GeneralTestBase extends AppTestBase {

	/**
	 * The currency settings' singleton outlives a test with the context of that test's application (a new one
	 * each test, as if the app were reinstalled); each test starts as a fresh process would.
	 */
	@Before
	public void freshCurrencySettings() {
		ReflectionHelpers.setStaticField(MultiCurrencyPreferences.class, "singletonObject", null);
	}

	/** From home "Users": the typed search lists the matching users; the row of that text opens the user. */
	protected UserActivity openUser(String search, String rowText) {
		LoadMaster home = startHome();
		click(home, R.id.btnUsers);
		UserSearchActivity list = next(home, UserSearchActivity.class);
		EditText box = (EditText) list.findViewById(R.id.txtSearch);
		box.setText(search);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView rows = (ListView) list.findViewById(R.id.searchListView);
		waitUntil(() -> rows.getAdapter() != null);
		int pos = -1;
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (rows.getAdapter().getItem(i).toString().equals(rowText)) {
				pos = i;
			}
		}
		assertTrue(rowText + " listed", pos >= 0);
		clickRow(rows, pos);
		waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
		UserActivity user = next(list, UserActivity.class);
		waitUntil(() -> user.findViewById(R.id.userName) != null);
		return user;
	}

	/** From home "Customers": the first customer the typed search lists, opened. */
	protected CustomerActivity openCustomer(String name) {
		LoadMaster home = startHome();
		click(home, R.id.btnCustomers);
		CustomerSearchActivity search = next(home, CustomerSearchActivity.class);
		EditText box = (EditText) search.findViewById(R.id.txtSearch);
		box.setText(name);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView rows = (ListView) search.findViewById(R.id.searchListView);
		waitUntil(() -> rows.getAdapter() != null);
		clickRow(rows, 0);
		waitUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
		CustomerActivity customer = next(search, CustomerActivity.class);
		waitUntil(() -> customer.findViewById(R.id.addr1) != null);
		return customer;
	}

	protected static void clickRow(ListView rows, int pos) {
		rows.performItemClick(rows.getAdapter().getView(pos, null, rows), pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the screen's delayed posts run (the clock moves on 100 ms a call). */
	protected static boolean later(boolean condition) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return condition;
	}
}
