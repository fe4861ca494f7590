package com.tms.android.mc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.tms.android.AppTestBase;
import com.tms.android.LoadMaster;
import com.tms.android.R;

import org.junit.Before;

/** The ways into mobile comm and rapid alerts that the mc tests share: from home, as a user goes. */
public abstract class McScreens extends AppTestBase {

	/** The compose screen keeps its pages as process-wide singletons; each test starts as a fresh process would. */
	@Before
	public void freshComposePages() {
		McMessageSendActivity.McMessageSendGeneralFragment.clearInstance();
		McMessageSendActivity.McMessageSendFormFragment.clearInstance();
	}

	/** Home "Mobile Comm". */
	protected McMenuActivity openMcMenu() {
		LoadMaster home = startHome();
		click(home, R.id.btnMobileComm);
		return next(home, McMenuActivity.class);
	}

	/** Home "Mobile Comm", "Messages", once the list is loaded. */
	protected McMessageListActivity openMessages() {
		McMenuActivity menu = openMcMenu();
		click(menu, R.id.btnMcMessages);
		McMessageListActivity list = next(menu, McMessageListActivity.class);
		waitUntil(() -> rows(list).getAdapter() != null && list.pb.getVisibility() == View.GONE);
		return list;
	}

	/** The message of that row of the list, opened. */
	protected static McMessageActivity openMessage(McMessageListActivity list, int position) {
		clickRow(rows(list), position);
		return started(list, McMessageActivity.class);
	}

	protected static ListView rows(Activity list) {
		return (ListView) list.findViewById(R.id.listView);
	}

	/** Waits for the screen of that type that a screen starts, and starts it with that intent. */
	protected static <T extends Activity> T started(Activity from, Class<T> type) {
		T screen = nextStarted(from, type);
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/** The options menu as the screen builds it now (a framework menu, which hides groups). */
	protected static Menu menu(Activity screen) {
		Menu menu = new PopupMenu(screen, screen.findViewById(android.R.id.content)).getMenu();
		screen.onCreateOptionsMenu(menu);
		return menu;
	}
}
