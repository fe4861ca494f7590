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

/** The steps the brokerage tests share: a brokerage movement's screens opened from home, typing, the stub's records. */
abstract class BrokerageScreens extends MovementTestBase {

	/** Home, Movements, the movement, its Dispatch item; waits for the dispatch control record. */
	protected BrokerageDispatchActivity openDispatch(String movementId) {
		MovementActivity move = openMovement(movementId);
		shadowOf(move).clickMenuItem(R.id.menu_dispatch);
		return dispatchScreen(move);
	}

	/** The dispatch screen the movement screen started, once it has the dispatch control record. */
	protected static BrokerageDispatchActivity dispatchScreen(MovementActivity move) {
		BrokerageDispatchActivity dispatch = start(BrokerageDispatchActivity.class, startedIntent(move));
		waitUntil(() -> dispatch.dispatchControl != null);
		return dispatch;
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

	/** The last load tender the stub recorded, as "movement carrier purpose". */
	protected String lastTender() {
		Element t = stub.records("loadTenders").get(stub.records("loadTenders").size() - 1);
		return t.getAttribute("movementId") + " " + t.getAttribute("carrierId") + " " + t.getAttribute("purpose");
	}

	/** The last carrier taken off a movement, as "movement carrier action: reason". */
	protected String lastUnassignment() {
		Element u = stub.records("unassignments").get(stub.records("unassignments").size() - 1);
		return u.getAttribute("movementId") + " " + u.getAttribute("carrierId") + " " + u.getAttribute("action") + ": "
				+ u.getAttribute("reason");
	}
}
