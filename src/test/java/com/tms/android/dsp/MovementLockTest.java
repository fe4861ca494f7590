/*
 * Tests movement locking against the stub's movementLocks records. openAndLock checks that the
 * menu offers lock but not unlock, taps lock, and waits until the locked-user field and the stub's
 * lock record both name the same user. The tests then follow the lock to one of three outcomes: an
 * alarm-driven unlock, an unlock from the menu, or, for a movement another user already holds, a
 * pending lock request. The unlock alarm is read from Robolectric's shadow AlarmManager and fired
 * by hand.
 */
package com.tms.android.dsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import com.tms.android.R;
import com.tms.android.general.User;
import com.tms.android.general.UserActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

/** Locking a brokerage movement, its unlock alarm, unlocking, and asking for another user's lock. */
public class MovementLockTest extends MovementTestBase {

	/** The stub's record of who holds a movement's lock (or asked for it). */
	private Element lock(String tag, String movementId) {
		// Matches both the tag name ("lock" or "pendingLock" in these tests) and the movementId,
		// and returns the first match; null means no such record, which the tests read as the lock
		// having been released.
		for (Element e : stub.records("movementLocks")) {
			if (e.getTagName().equals(tag) && e.getAttribute("movementId").equals(movementId)) {
				return e;
			}
		}
		return null;
	}

	private static ShadowAlarmManager alarms() {
		// Looks the service up again on each call, so every peek sees the alarms scheduled up to
		// that moment.
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
	}

	private MovementActivity openAndLock(String id) {
		MovementActivity move = openMovement(id);
		Menu menu = menu(move);
		assertTrue(menu.findItem(R.id.lockMovement).isVisible());
		assertFalse(menu.findItem(R.id.unlockMovement).isVisible());
		shadowOf(move).clickMenuItem(R.id.lockMovement);
		waitUntil(() -> "jsmith".equals(text(move, R.id.lockedUserId)));
		assertEquals("jsmith", lock("lock", id).getAttribute("userId"));
		return move;
	}

	@Test
	public void lockUntilTheAlarmUnlocks() {
		long before = System.currentTimeMillis();
		MovementActivity move = openAndLock("9101");
		// A held lock shows its unlock time, and the menu swaps lock for unlock.
		assertFalse(text(move, R.id.unlockTime).isEmpty());
		Menu menu = menu(move);
		assertFalse(menu.findItem(R.id.lockMovement).isVisible());
		assertTrue(menu.findItem(R.id.unlockMovement).isVisible());

		// the dispatch control's 15 minutes from now
		waitUntil(() -> alarms().peekNextScheduledAlarm() != null);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		// Worked bound: 15 * 60000 is 900000 ms, so the trigger time must lie between the clock
		// read before locking plus 900000 and the current clock plus 900000, which brackets the
		// moment the screen scheduled it.
		assertTrue(alarm.getTriggerAtMs() >= before + 15 * 60000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 15 * 60000);
		alarms().fireAlarm(alarm);
		waitUntil(() -> lock("lock", "9101") == null);
		// the broadcast is held open until the unlock call is done, then finished
		BroadcastReceiver receiver = null;
		// Keeps the last registered receiver of that type; if none is registered, receiver stays
		// null and the shadowOf call below fails the test.
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (w.broadcastReceiver instanceof MovementUnlockReceiver) {
				receiver = w.broadcastReceiver;
			}
		}
		assertTrue(shadowOf(receiver).wentAsync());
		// The result the receiver took when it went async; its future completes only when that
		// result is finished, which is what the wait below checks.
		BroadcastReceiver.PendingResult result = shadowOf(receiver).getOriginalPendingResult();
		waitUntil(() -> shadowOf(result).getFuture().isDone());
	}

	@Test
	public void unlockFromTheMenu() {
		MovementActivity move = openAndLock("9101");
		waitUntil(() -> alarms().peekNextScheduledAlarm() != null);
		shadowOf(move).clickMenuItem(R.id.unlockMovement);
		waitLong(() -> lock("lock", "9101") == null && text(move, R.id.lockedUserId).isEmpty());
		// Unlocking from the menu also removes the unlock alarm the lock scheduled, so no alarm is
		// left pending.
		assertNull(alarms().peekNextScheduledAlarm());
		assertTrue(menu(move).findItem(R.id.lockMovement).isVisible());
	}

	@Test
	public void requestTheLockAnotherUserHolds() {
		MovementActivity move = openMovement("9102");
		// Movement 9102 starts out locked by another user in the stub, so the screen offers lock
		// (as a request) and not unlock.
		assertEquals("ajones", text(move, R.id.lockedUserId));
		assertTrue(menu(move).findItem(R.id.lockMovement).isVisible());
		assertFalse(menu(move).findItem(R.id.unlockMovement).isVisible());

		// the lock holder's link
		click(move, R.id.lockedUserId);
		Intent user = startedIntent(move);
		assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
		assertEquals("ajones", ((User) user.getSerializableExtra("data")).getId());

		// dispatching it asks for the lock too
		shadowOf(move).clickMenuItem(R.id.menu_dispatch);
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Add pending lock request", shadowOf(asked).getTitle().toString());
		asked.dismiss();
		// Dismissing the request dialog must not go on to start the dispatch screen.
		assertNull(shadowOf(move).getNextStartedActivity());

		shadowOf(move).clickMenuItem(R.id.lockMovement);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.pendingLockEmail).performClick();
		// Runs the main looper so the dialog's e-mail click is handled before waiting for its
		// toast.
		shadowOf(Looper.getMainLooper()).idle();
		waitLong(() -> "Lock request successful.".equals(ShadowToast.getTextOfLatestToast()));
		Element pending = lock("pendingLock", "9102");
		assertEquals("jsmith", pending.getAttribute("userId"));
		assertEquals("3", pending.getAttribute("notificationType"));
		// The request is stored as a separate pendingLock record for the requesting user, while
		// the holder's lock record stays unchanged.
		assertEquals("ajones", lock("lock", "9102").getAttribute("userId"));
	}
}
