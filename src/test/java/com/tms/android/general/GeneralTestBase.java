package com.tms.android.general;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.tms.android.AppTestBase;
import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.ar.CustomerActivity;
import com.tms.android.ar.CustomerSearchActivity;

/** The ways to a user's and a customer's screen that the general tests share, and a wait for delayed posts. */
public abstract class GeneralTestBase extends AppTestBase {

	/** From home "Users": the typed search lists the matching users; the row of that text opens the user. */
	protected UserActivity openUser(String search, String rowText) {
		LoadMaster home = startHome();
		click(home, R.id.btnUsers);
		UserSearchActivity list = next(home, UserSearchActivity.class);
		ListView rows = searchFor(list, search);
		int pos = -1;
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (rows.getAdapter().getItem(i).toString().equals(rowText)) {
				pos = i;
			}
		}
		assertTrue(rowText + " listed", pos >= 0);
		clickRow(rows, pos);
		UserActivity user = nextStarted(list, UserActivity.class);
		waitUntil(() -> user.findViewById(R.id.userName) != null);
		return user;
	}

	/** From home "Customers": the first customer the typed search lists, opened. */
	protected CustomerActivity openCustomer(String name) {
		LoadMaster home = startHome();
		click(home, R.id.btnCustomers);
		CustomerSearchActivity search = next(home, CustomerSearchActivity.class);
		ListView rows = searchFor(search, name);
		clickRow(rows, 0);
		CustomerActivity customer = nextStarted(search, CustomerActivity.class);
		waitUntil(() -> customer.findViewById(R.id.addr1) != null);
		return customer;
	}

	/** Lets the screen's delayed posts run (the clock moves on 100 ms a call). */
	protected static boolean later(boolean condition) {
		later(100);
		return condition;
	}
}
