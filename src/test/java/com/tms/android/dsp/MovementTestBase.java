package com.tms.android.dsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.tms.android.AppTestBase;
import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.lib.DateTimeEdit;
import com.tms.android.lib.ThumbEdit;

import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Opens a movement as a user does: home "Movements", type its id, tap its row; and the typing, waits and stored
 * records that the movement and dispatch tests share.
 */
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

	/** Types into a field and, when a next field is given, moves on to it as a user does. */
	protected static void type(Activity activity, int id, String text, int nextId) {
		EditText field = edit(activity.findViewById(id));
		field.requestFocus();
		field.setText(text);
		if (nextId != 0) {
			edit(activity.findViewById(nextId)).requestFocus();
		}
	}

	private static EditText edit(View view) {
		return view instanceof ThumbEdit ? ((ThumbEdit) view).getEditText()
				: view instanceof DateTimeEdit ? ((DateTimeEdit) view).getEditText() : (EditText) view;
	}

	protected static String field(Activity activity, int id) {
		return ((ThumbEdit) activity.findViewById(id)).getText();
	}

	/** Taps the lookup button of a lookup field. */
	protected static void lookUp(Activity activity, int id) {
		((ViewGroup) activity.findViewById(id)).getChildAt(1).performClick();
	}

	/** Opens the field's lookup list, taps that row and hands the pick back to the screen. */
	protected static void pickFromLookUp(Activity screen, int id, Class<? extends Activity> listType, int row) {
		lookUp(screen, id);
		Intent pick = shadowOf(screen).getNextStartedActivity();
		Activity list = start(listType, pick);
		ListView rows = (ListView) list.findViewById(R.id.searchListView);
		waitUntil(() -> rows.getAdapter() != null);
		clickRow(rows, row);
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
	}

	protected static void expectToast(String text) {
		waitLong(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	protected Element movement(String id) {
		return stub.find("movements", "id", id);
	}

	/** The first child of that name of a stored record, or null. */
	protected static Element child(Element record, String name) {
		for (Node n = record.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals(name)) {
				return (Element) n;
			}
		}
		return null;
	}

	protected static Element stop(Element movement, String id) {
		for (Node n = movement.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals("stop") && ((Element) n).getAttribute("id").equals(id)) {
				return (Element) n;
			}
		}
		return null;
	}
}
