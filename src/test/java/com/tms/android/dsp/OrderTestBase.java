package com.tms.android.dsp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
		EditText box = (EditText) search.findViewById(R.id.txtSearch);
		box.setText(text);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView rows = (ListView) search.findViewById(R.id.searchListView);
		waitUntil(() -> rows.getAdapter() != null);
		return search;
	}

	/** Searches for the id and opens the order of that row. */
	protected OrderActivity openOrder(String id) {
		OrderSearchActivity search = search(id);
		ListView rows = (ListView) search.findViewById(R.id.searchListView);
		int pos = -1;
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (row(rows, i, R.id.orderId).equals(id)) {
				pos = i;
			}
		}
		assertTrue(id + " listed", pos >= 0);
		rows.performItemClick(null, pos, pos);
		waitUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
		OrderActivity order = next(search, OrderActivity.class);
		waitUntil(() -> order.findViewById(R.id.id) != null);
		return order;
	}

	/** Pages the order screen to the page and gives that page's view. */
	protected static View page(OrderActivity order, int position) {
		ViewPager pager = (ViewPager) order.findViewById(R.id.pager);
		pager.setCurrentItem(position, false);
		String tag = "android:switcher:" + R.id.pager + ":" + position;
		waitUntil(() -> order.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& order.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
		return order.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static String row(ListView rows, int position, int id) {
		View row = rows.getAdapter().getView(position, null, rows);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	protected static void tap(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
