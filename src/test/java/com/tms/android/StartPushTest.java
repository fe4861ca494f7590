/*
 * Checks push messaging under Robolectric in two ways. One test starts the home screen under a
 * fixed ANDROID_ID and compares two values: the registration id saved in the GCM shared
 * preferences, and the pushToken the stub portal recorded for that device. The other test
 * broadcasts a C2DM RECEIVE intent, then inspects the notification that results and the screen its
 * content intent opens.
 */
package com.tms.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.tms.android.rapidalert.RapidAlertListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;

/**
 * Push: the home screen registers for it, C2DMReceiver keeps the registration id and sends it to the
 * portal, and a pushed message posts the notification that opens the rapid alerts.
 */
public class StartPushTest extends AppTestBase {

	@Test
	public void homeRegistersAndThePortalGetsTheToken() {
		Application app = RuntimeEnvironment.getApplication();
		// Set before startHome so that the device the app reports is the same record that
		// stub.find looks up below.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "registered-device-1");
		startHome();
		Element device = stub.find("devices", "id", "registered-device-1");
		// The token reaches the stub off the test thread, so it is polled for; an empty attribute
		// means it has not been sent yet.
		waitUntil(() -> !device.getAttribute("pushToken").isEmpty());
		String stored = app.getSharedPreferences(app.getString(R.string.GCM_KEY), Context.MODE_PRIVATE)
				.getString(app.getString(R.string.REGISTRATION_KEY), null);
		assertEquals(stored, device.getAttribute("pushToken"));
		assertFalse(stored.isEmpty());
	}

	@Test
	public void pushedMessageNotifiesAndOpensTheRapidAlerts() {
		Application app = RuntimeEnvironment.getApplication();
		// setPackage limits delivery to this app's own receivers, and the category carries the
		// package name as well.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.addCategory(app.getPackageName()));
		// Receivers run on the main looper, so it is drained before the notification is read.
		shadowOf(Looper.getMainLooper()).idle();

		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(42);
		assertEquals("New Rapid Alert(s)", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("New rapid alert messages available.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(RapidAlertListActivity.class.getName(), open.getComponent().getClassName());
		// Starting the list with the saved intent checks that the notification's target opens
		// without error.
		start(RapidAlertListActivity.class, open);
	}
}
