package com.tms.android.equip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tms.android.AppTestBase;
import com.tms.android.LoadMaster;
import com.tms.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The steps the equipment tests share: from the home screen to a search screen, a search, a row
 * opened, a screen's started intent awaited.
 */
abstract class EquipmentScreens extends AppTestBase {

	/** From the home screen's button to its search screen, where the text is searched. */
	protected <T extends Activity> T search(int button, Class<T> type, String typed) {
		LoadMaster home = startHome();
		click(home, button);
		T search = next(home, type);
		((EditText) search.findViewById(R.id.txtSearch)).setText(typed);
		shadowOf(search).clickMenuItem(R.id.menu_search);
		return search;
	}

	/** The rows of a list once it shows some. */
	protected static List<String> rows(Activity activity, int listId) {
		ListView list = (ListView) activity.findViewById(listId);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(adapter.getItem(i).toString());
		}
		return rows;
	}

	/** Taps the row that shows the text and returns the screen it opens. */
	protected static <T extends Activity> T tap(Activity activity, int listId, String row, Class<T> type) {
		ListView list = (ListView) activity.findViewById(listId);
		int position = rows(activity, listId).indexOf(row);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return nextStarted(activity, type);
	}

	/** Waits until the screen has started another one, and returns the screen. */
	protected static Activity started(Activity activity) {
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return activity;
	}

	/** Waits until the condition holds while the main looper's clock runs on, for postDelayed work. */
	protected static void waitUntilLater(BooleanSupplier condition) {
		waitUntil(() -> {
			later(50);
			return condition.getAsBoolean();
		});
	}
}
