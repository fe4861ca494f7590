package com.tms.android.dsp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.tms.android.AppTestBase;
import com.tms.android.LoadMaster;
import com.tms.android.R;

import org.robolectric.fakes.RoboMenu;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Opens a movement as a user does: home "Movements", type its id, tap its row. */
abstract class MovementTestBase extends AppTestBase {

	protected MovementActivity openMovement(String id) {
		LoadMaster home = startHome();
		click(home, R.id.btnMovements);
		MovementSearchActivity list = next(home, MovementSearchActivity.class);
		EditText box = (EditText) list.findViewById(R.id.txtSearch);
		box.setText(id);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView rows = (ListView) list.findViewById(R.id.searchListView);
		waitUntil(() -> rows.getAdapter() != null);
		int pos = -1;
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (((Movement) rows.getAdapter().getItem(i)).getId().equals(id)) {
				pos = i;
			}
		}
		assertTrue(id + " listed", pos >= 0);
		rows.performItemClick(rows.getAdapter().getView(pos, null, rows), pos, pos);
		waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
		MovementActivity move = next(list, MovementActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		return move;
	}

	/** The page of the given type, once the pager has made it. */
	@SuppressWarnings("unchecked")
	protected static <T extends Fragment> T page(MovementActivity move, Class<T> type) {
		for (Fragment f : move.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f) && f.getView() != null) {
				return (T) f;
			}
		}
		throw new AssertionError(type.getSimpleName() + " not shown");
	}

	/** The options menu as the screen builds it now. */
	protected static Menu menu(MovementActivity move) {
		RoboMenu menu = new RoboMenu(move);
		move.onCreateOptionsMenu(menu);
		return menu;
	}

	/** Like waitUntil, but lets the main looper's clock run, for the work the screens post with a delay. */
	protected static void waitLong(BooleanSupplier condition) {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		assertTrue("timed out waiting", condition.getAsBoolean());
	}

	/** Waits for the screen to start another, and gives its intent. */
	protected static Intent started(MovementActivity move) {
		waitUntil(() -> shadowOf(move).peekNextStartedActivity() != null);
		return shadowOf(move).getNextStartedActivity();
	}
}
