package com.tms.android.dsp;

import static org.robolectric.Shadows.shadowOf;

import com.tms.android.R;

import org.w3c.dom.Element;

/** The steps the brokerage tests share: a brokerage movement's dispatch screen opened from home, the stub's records. */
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
