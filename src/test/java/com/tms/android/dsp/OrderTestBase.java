package com.tms.android.dsp;

import android.widget.ListView;

import com.tms.android.AppTestBase;
import com.tms.android.LoadMaster;
import com.tms.android.R;

import org.junit.Before;

/** The way to an order, as the user goes: home "Orders", the typed search, a tap on the row. */
public abstract class OrderTestBase extends AppTestBase {

	/** The order screen's pages are shared instances; a fresh start of the app has none yet. */
	@Before
	public void freshOrderPages() {
		OrderGeneralFragment.clearInstance();
		OrderRatingFragment.clearInstance();
	}

	protected OrderSearchActivity search(String text) {
		LoadMaster home = startHome();
		click(home, R.id.btnOrders);
		OrderSearchActivity search = next(home, OrderSearchActivity.class);
		searchFor(search, text);
		return search;
	}

	/** Searches for the id and opens the order of that row. */
	protected OrderActivity openOrder(String id) {
		OrderSearchActivity search = search(id);
		ListView rows = (ListView) search.findViewById(R.id.searchListView);
		int pos = rowOf(rows, R.id.orderId, id);
		rows.performItemClick(null, pos, pos);
		OrderActivity order = nextStarted(search, OrderActivity.class);
		waitUntil(() -> order.findViewById(R.id.id) != null);
		return order;
	}
}
