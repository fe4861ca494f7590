package com.tms.android.dsp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tms.android.R;
import com.tms.android.lib.DateTimeEdit;
import com.tms.android.lib.ThumbEdit;

import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** The steps the asset dispatch tests share: a movement's dispatch screen opened from home, typing, the stub's records. */
abstract class AssetScreens extends MovementTestBase {

	/** Home, Movements, the movement, its Dispatch item; waits for the dispatch control record. */
	protected AssetDispatchActivity openDispatch(String movementId) {
		MovementActivity move = openMovement(movementId);
		shadowOf(move).clickMenuItem(R.id.menu_dispatch);
		AssetDispatchActivity dispatch = start(AssetDispatchActivity.class, startedIntent(move));
		waitUntil(() -> dispatch.dispatchControl != null);
		return dispatch;
	}

	/** Types into a field and leaves it for the next one, as a user moving on does. */
	protected static void type(Activity activity, int id, String text, int nextId) {
		EditText field = edit(activity.findViewById(id));
		field.requestFocus();
		field.setText(text);
		edit(activity.findViewById(nextId)).requestFocus();
	}

	private static EditText edit(View view) {
		return view instanceof ThumbEdit ? ((ThumbEdit) view).getEditText()
				: view instanceof DateTimeEdit ? ((DateTimeEdit) view).getEditText() : (EditText) view;
	}

	/** Taps the lookup button of a lookup field. */
	protected static void lookUp(Activity activity, int id) {
		((ViewGroup) activity.findViewById(id)).getChildAt(1).performClick();
	}

	protected static void expectToast(String text) {
		waitLong(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	protected Element movement(String id) {
		return stub.find("movements", "id", id);
	}

	/** The id of a stored movement's tractor, driver1, trailer1, ...; empty when it has none. */
	protected static String equipment(Element movement, String name) {
		for (Node n = movement.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals(name)) {
				return ((Element) n).getAttribute("id");
			}
		}
		return "";
	}

	/** The ids of a stored movement's stops, in order. */
	protected static String stops(Element movement) {
		StringBuilder ids = new StringBuilder();
		for (Node n = movement.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals("stop")) {
				ids.append(ids.length() == 0 ? "" : " ").append(((Element) n).getAttribute("id"));
			}
		}
		return ids.toString();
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
