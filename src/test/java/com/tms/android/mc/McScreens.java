package com.tms.android.mc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.tms.android.AppTestBase;
import com.tms.android.LoadMaster;
import com.tms.android.R;

import org.junit.Before;

import java.time.Duration;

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
		tapRow(rows(list), position);
		return started(list, McMessageActivity.class);
	}

	protected static ListView rows(Activity list) {
		return (ListView) list.findViewById(R.id.listView);
	}

	protected static void tapRow(ListView rows, int position) {
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of a view in a row of a list. */
	protected static String rowText(ListView rows, int position, int id) {
		return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(id)).getText().toString();
	}

	/** Waits for the intent a screen starts (from its own thread too) and takes it. */
	protected static Intent startedIntent(Activity from) {
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** Waits for the screen of that type that a screen starts, and starts it with that intent. */
	protected static <T extends Activity> T started(Activity from, Class<T> type) {
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		T screen = next(from, type);
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/** The options menu as the screen builds it now (a framework menu, which hides groups). */
	protected static Menu menu(Activity screen) {
		Menu menu = new PopupMenu(screen, screen.findViewById(android.R.id.content)).getMenu();
		screen.onCreateOptionsMenu(menu);
		return menu;
	}

	/** Lets the main looper's clock run on, for the work the screens post with a delay. */
	protected static void later(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
