/*
 * Walks from the home screen through Utilities to the application-locks list and checks its three
 * rows. It then clears the second lock through its confirm dialog, and checks both the list and
 * the stub's lock records. Finally it deletes the first lock in the stub behind the screen's back,
 * so clearing that row fails with a toast.
 */
package com.tms.android.sysadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.general.GeneralTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

/** Home "Utilities", application locks: the list, and clearing one lock. */
public class GeneralLockTest extends GeneralTestBase {

	@Test
	public void listLocksAndClearOne() {
		LoadMaster home = startHome();
		click(home, R.id.btnUtilities);
		UtilitiesMenuActivity menu = next(home, UtilitiesMenuActivity.class);
		click(menu, R.id.btnApplicationLocks);
		LockManagerActivity locks = next(menu, LockManagerActivity.class);
		ListView rows = (ListView) locks.findViewById(R.id.listView);
		// Waits for the adapter before counting rows, since reading it earlier could find none.
		waitUntil(() -> rows.getAdapter() != null);
		assertEquals(3, rows.getAdapter().getCount());
		LockInfo second = (LockInfo) rows.getAdapter().getItem(1);
		assertEquals("bwilliams", second.getUserId());

		// the second Movement lock: only it leaves the list
		clickRow(rows, 1);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Clear Movement lock for user bwilliams?", org.robolectric.Shadows.shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> later(rows.getAdapter().getCount() == 2));
		assertEquals("ajones", ((LockInfo) rows.getAdapter().getItem(0)).getUserId());
		assertEquals("cdavis", ((LockInfo) rows.getAdapter().getItem(1)).getUserId());
		// LK2 is the lock of the cleared row: the stub dropped its record, while LK1's stays.
		assertNull(stub.find("locks", "lockId", "LK2"));
		assertNotNull(stub.find("locks", "lockId", "LK1"));

		// a lock someone else has cleared meanwhile: the service refuses, and the screen tells so
		Element first = stub.find("locks", "lockId", "LK1");
		// Removing the record directly from the stub data leaves its row on screen, so the clear
		// request targets a lock that no longer exists.
		first.getParentNode().removeChild(first);
		clickRow(rows, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> later(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Unable to clear lock.")));
		assertEquals("Unable to clear lock. No Movement lock holds [movement|1001, order|5001].", ShadowToast.getTextOfLatestToast());
		// The refused clear leaves the remaining lock, LK3, untouched.
		assertNotNull(stub.find("locks", "lockId", "LK3"));
	}
}
