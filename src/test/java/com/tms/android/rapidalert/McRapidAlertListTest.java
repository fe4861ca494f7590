/*
 * Opens the rapid alert list from home and checks its rows, the read and unread background
 * colours, and the two bulk menu actions against the records stub holds. openAlerts is
 * package-visible, so McRapidAlertTest reaches the list the same way. background reads a row's
 * colour by building that row's view from the adapter.
 */
package com.tms.android.rapidalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.mc.McScreens;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

/** Home "Rapid Alert": the unconfirmed alerts (ALERT_MESSAGE_LIST 30), all marked read or confirmed (ALERT_MESSAGE_ACTION 32). */
public class McRapidAlertListTest extends McScreens {

	static RapidAlertListActivity openAlerts(LoadMaster home) {
		click(home, R.id.btnRapidAlert);
		RapidAlertListActivity list = next(home, RapidAlertListActivity.class);
		waitUntil(() -> rows(list).getAdapter() != null);
		return list;
	}

	@Test
	public void listsTheUnconfirmedAlerts() {
		RapidAlertListActivity list = openAlerts(startHome());
		ListView rows = rows(list);
		// Ten alerts: row 0 is unread (yellow) and row 1 already read (white), so mark-all-read
		// below reports 9, the ones not yet read.
		assertEquals(10, rows.getAdapter().getCount());
		assertEquals("LATEPU", rowText(rows, 0, R.id.alertMessageId));
		assertEquals("jsmith", rowText(rows, 0, R.id.alertMessageUser));
		assertEquals("12/18/2026 09:00AM", rowText(rows, 0, R.id.alertDate));
		assertEquals("Movement MOV-1 missed its pickup window at Acme Dallas Distribution Center.", rowText(rows, 0, R.id.alertMessageText));
		// unread alerts stand out
		int yellow = list.getResources().getColor(R.color.mcleod_yellow);
		int white = list.getResources().getColor(R.color.white);
		assertEquals(yellow, background(rows, 0));
		assertEquals(white, background(rows, 1));
	}

	@Test
	public void marksAllReadThenAllConfirmed() {
		RapidAlertListActivity list = openAlerts(startHome());
		shadowOf(list).clickMenuItem(R.id.menu_all_read);
		// The toast counts only the alerts changed, yet afterwards every stored alert has isRead
		// true.
		waitUntil(() -> "9 alert(s) marked read.".equals(ShadowToast.getTextOfLatestToast()));
		for (Element a : stub.records("alertMessages")) {
			assertEquals("true", a.getAttribute("isRead"));
		}
		shadowOf(list).clickMenuItem(R.id.menu_refresh);
		// After the refresh row 0 turns white, showing the colour follows isRead.
		waitUntil(() -> background(rows(list), 0) == list.getResources().getColor(R.color.white));

		shadowOf(list).clickMenuItem(R.id.menu_all_confirmed);
		waitUntil(() -> "10 alert(s) confirmed.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(stub.records("alertMessages").stream().allMatch(a -> a.getAttribute("isConfirmed").equals("true")));
		// none left to list
		shadowOf(list).clickMenuItem(R.id.menu_refresh);
		// Confirmed alerts leave the list, so after confirming all ten the adapter is empty and a
		// toast reports nothing to display.
		waitUntil(() -> rows(list).getAdapter().getCount() == 0);
		waitUntil(() -> "No records to display.".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static int background(ListView rows, int position) {
		// getView with a null convertView builds a fresh row; the cast expects its background to
		// be a ColorDrawable.
		return ((ColorDrawable) rows.getAdapter().getView(position, null, rows).getBackground()).getColor();
	}
}
