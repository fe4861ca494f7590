package com.tms.android.dsp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Menu;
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
		ListView rows = searchFor(list, id);
		int pos = -1;
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (((Movement) rows.getAdapter().getItem(i)).getId().equals(id)) {
				pos = i;
			}
		}
		assertTrue(id + " listed", pos >= 0);
		rows.performItemClick(rows.getAdapter().getView(pos, null, rows), pos, pos);
		MovementActivity move = nextStarted(list, MovementActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		return move;
	}

	/** The options menu as the screen builds it now. */
	protected static Menu menu(Activity activity) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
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
}
