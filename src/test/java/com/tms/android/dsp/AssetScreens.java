package com.tms.android.dsp;

import static org.robolectric.Shadows.shadowOf;

import com.tms.android.R;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** The steps the asset dispatch tests share: a movement's dispatch screen opened from home, the stub's records. */
abstract class AssetScreens extends MovementTestBase {

	/** Home, Movements, the movement, its Dispatch item; waits for the dispatch control record. */
	protected AssetDispatchActivity openDispatch(String movementId) {
		MovementActivity move = openMovement(movementId);
		shadowOf(move).clickMenuItem(R.id.menu_dispatch);
		AssetDispatchActivity dispatch = start(AssetDispatchActivity.class, startedIntent(move));
		waitUntil(() -> dispatch.dispatchControl != null);
		return dispatch;
	}

	/** The id of a stored movement's tractor, driver1, trailer1, ...; empty when it has none. */
	protected static String equipment(Element movement, String name) {
		Element e = child(movement, name);
		return e == null ? "" : e.getAttribute("id");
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
}
