package com.tms.android.edi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.widget.ListView;

import com.tms.android.AppTestBase;
import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.dsp.OrderGeneralFragment;
import com.tms.android.dsp.OrderRatingFragment;

import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;

/** The way to EDI orders, as the user goes: home "EDI", the express list or the typed search, a tap on a row. */
abstract class EdiScreens extends AppTestBase {

	/** The EDI order screen's pages are shared instances; a fresh start of the app has none yet. */
	@Before
	public void freshEdiPages() {
		OrderGeneralFragment.clearInstance();
		OrderRatingFragment.clearInstance();
		EdiInfoFragment.clearInstance();
	}

	/** Home, "EDI", and one of its two buttons: the search screen it opens. */
	protected EdiSearchActivity ediMenu(int button) {
		LoadMaster home = startHome();
		click(home, R.id.btnEdi);
		EdiMenuActivity menu = next(home, EdiMenuActivity.class);
		click(menu, button);
		return next(menu, EdiSearchActivity.class);
	}

	/** The LT Express list of the current user, once listed. */
	protected EdiSearchActivity express() {
		EdiSearchActivity search = ediMenu(R.id.btnUseExpressProfile);
		waitUntil(() -> rows(search).getAdapter() != null);
		return search;
	}

	/** The manual search with the key typed and searched, once listed. */
	protected EdiSearchActivity search(String key) {
		EdiSearchActivity search = ediMenu(R.id.btnSearchManually);
		searchFor(search, key);
		return search;
	}

	protected static ListView rows(Activity search) {
		return (ListView) search.findViewById(R.id.searchListView);
	}

	/** Taps the row of that EDI order and opens the EDI order screen it starts. */
	protected static EdiOrderActivity open(EdiSearchActivity search, String id) {
		ListView rows = rows(search);
		int pos = rowOf(rows, R.id.orderId, id);
		rows.performItemClick(null, pos, pos);
		EdiOrderActivity order = nextStarted(search, EdiOrderActivity.class);
		waitUntil(() -> order.findViewById(R.id.shipperName) != null);
		return order;
	}

	/** Searches for the id and opens that EDI order. */
	protected EdiOrderActivity openEdi(String id) {
		return open(search(id), id);
	}

	/** Whether the screen's options menu shows the item, as its onCreateOptionsMenu leaves it. */
	protected static boolean shown(Activity activity, int item) {
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		return menu.findItem(item).isVisible();
	}

	/** The dialog the screen shows once its reply came (it is posted with a delay); not a progress dialog. */
	protected static AlertDialog dialog() {
		waitUntil(() -> {
			later(500);
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			return latest != null && !(latest instanceof ProgressDialog) && latest.isShowing();
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The message of that dialog, which is then closed. */
	protected static String dialogMessage() {
		AlertDialog dialog = dialog();
		String message = shadowOf(dialog).getMessage().toString();
		dialog.dismiss();
		return message;
	}
}
