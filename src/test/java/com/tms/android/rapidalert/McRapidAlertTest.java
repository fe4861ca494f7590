/*
 * Opens single alerts from the rapid alert list and checks their fields, the entered-by link, the
 * read and confirm actions, and the parent-record menu entry. Rows 0 to 8 each point at a
 * different record type and row 9 at none, and opensTheRecordOfEachType walks them in that order.
 * recordNeedsItsPermission changes the perms attribute in stub's metadata before home starts.
 */
package com.tms.android.rapidalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.ar.CustomerActivity;
import com.tms.android.drs.CarrierActivity;
import com.tms.android.dsp.MovementActivity;
import com.tms.android.dsp.OrderActivity;
import com.tms.android.edi.EdiOrderActivity;
import com.tms.android.equip.DriverActivity;
import com.tms.android.equip.TractorActivity;
import com.tms.android.equip.TrailerActivity;
import com.tms.android.general.User;
import com.tms.android.general.UserActivity;
import com.tms.android.mc.McScreens;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * One alert (RapidAlertActivity): marked read, confirmed (ALERT_MESSAGE_ACTION 32), who entered it, and the record
 * it is about, for each record type, by its permission bit.
 */
public class McRapidAlertTest extends McScreens {

	private static RapidAlertActivity openAlert(RapidAlertListActivity list, int position) {
		clickRow(rows(list), position);
		return started(list, RapidAlertActivity.class);
	}

	@Test
	public void readsAnAlertAndMarksItReadThenConfirmed() {
		RapidAlertListActivity list = McRapidAlertListTest.openAlerts(startHome());
		// Row 1 is an order alert that is already read but not yet confirmed.
		RapidAlertActivity alert = openAlert(list, 1);
		assertEquals("Order over credit limit", text(alert, R.id.alertDescription));
		// each alert carries its own entering user, not the first alert's
		assertEquals("Bob Williams", text(alert, R.id.enteredBy));
		assertEquals("12/18/2026 09:15AM", text(alert, R.id.createdDate));
		assertEquals("Yes", text(alert, R.id.isRead));
		assertEquals("No", text(alert, R.id.isConfirmed));
		assertEquals("Order ORD-1 puts Acme Corp over its credit limit.", text(alert, R.id.alertText));
		// The parent-record item's title names the record type, here View Order.
		assertEquals("View Order", menu(alert).findItem(R.id.menu_parent_record).getTitle().toString());

		click(alert, R.id.enteredBy);
		Intent user = shadowOf(alert).getNextStartedActivity();
		assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
		assertEquals("bwilliams", ((User) user.getSerializableExtra("data")).getId());

		// Row 0, id 5001, starts unread; read and confirm are separate actions, each saved to stub
		// and announced by its own toast.
		RapidAlertActivity unread = openAlert(list, 0);
		assertEquals("No", text(unread, R.id.isRead));
		shadowOf(unread).clickMenuItem(R.id.menu_rapid_alert_read);
		waitUntil(() -> "Alert marked read.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("true", stub.find("alertMessages", "id", "5001").getAttribute("isRead"));
		shadowOf(unread).clickMenuItem(R.id.menu_rapid_alert_confirm);
		waitUntil(() -> "Alert confirmed.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("true", stub.find("alertMessages", "id", "5001").getAttribute("isConfirmed"));

		// an alert about no record offers none
		RapidAlertActivity note = openAlert(list, 9);
		assertEquals("Office closing early", text(note, R.id.alertDescription));
		assertEquals("", text(note, R.id.enteredBy));
		assertFalse(menu(note).findItem(R.id.menu_parent_record).isVisible());
	}

	@Test
	public void opensTheRecordOfEachType() throws Exception {
		RapidAlertListActivity list = McRapidAlertListTest.openAlerts(startHome());
		Object[][] records = {
				{MovementActivity.class, "MOV-1", "View Movement"},
				{OrderActivity.class, "ORD-1", "View Order"},
				{DriverActivity.class, "DRV-1", "View Driver"},
				{TrailerActivity.class, "TRL-1", "View Trailer"},
				{TractorActivity.class, "TRC-1", "View Tractor"},
				{CarrierActivity.class, "CAR-1", "View Carrier"},
				{CustomerActivity.class, "CUST-1", "View Customer"},
				{UserActivity.class, "ajones", "View User"},
				{EdiOrderActivity.class, "EDI-1001", "View Tender"}};
		for (int i = 0; i < records.length; i++) {
			// Row i opens alert i, whose parent record is the i-th entry of records: screen class,
			// id and menu title.
			RapidAlertActivity alert = openAlert(list, i);
			assertEquals(records[i][2], menu(alert).findItem(R.id.menu_parent_record).getTitle().toString());
			shadowOf(alert).clickMenuItem(R.id.menu_parent_record);
			// Opening the parent record marks the alert read, shown as Yes right after the click,
			// even for unread row 0.
			assertEquals("Yes", text(alert, R.id.isRead));
			Intent record = startedIntent(alert);
			assertEquals(((Class<?>) records[i][0]).getName(), record.getComponent().getClassName());
			Object data = record.getSerializableExtra("data");
			// The record classes share no type here, so getId is called by reflection and its
			// result is compared with the expected id.
			assertEquals(records[i][1], data.getClass().getMethod("getId").invoke(data));
		}
		// With nine records the ids run 5001 to 5009, so the wait on 5009 covers saving the read
		// mark of the last alert opened.
		String id = "500" + records.length;
		waitUntil(() -> stub.find("alertMessages", "id", id).getAttribute("isRead").equals("true"));
	}

	@Test
	public void recordNeedsItsPermission() {
		// the back end grants all but orders (bit 4)
		stub.root("metadata").setAttribute("perms", String.valueOf(140737488355327L & ~16L));
		LoadMaster home = startHome();
		RapidAlertActivity alert = openAlert(McRapidAlertListTest.openAlerts(home), 1);
		shadowOf(alert).clickMenuItem(R.id.menu_parent_record);
		assertEquals("You do not have permissions to access the order screen.", ShadowToast.getTextOfLatestToast());
		// The 300 ms pause gives any start time to be queued before asserting that none was.
		later(300);
		assertNull(shadowOf(alert).getNextStartedActivity());
	}
}
