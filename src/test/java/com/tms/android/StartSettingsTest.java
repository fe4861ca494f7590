/*
 * Tests the settings screen reached from the home menu in two ways: which preferences it lists,
 * depending on the stub's perms metadata, and how toggling the notifications checkbox clears and
 * then restores both the stored registration id and the device's pushToken. openSettings starts
 * the home screen afresh on each call, so metadata changed in between is seen by the next screen.
 * tap drives a preference through its ListView row, the way a user would.
 */
package com.tms.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.provider.Settings;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;

/**
 * Settings (home menu): server, timeout and, with permission bit 1, notifications, whose switch
 * unregisters from push and registers again.
 */
public class StartSettingsTest extends AppTestBase {

	private Preferences openSettings() {
		LoadMaster home = startHome();
		shadowOf(home).clickMenuItem(R.id.menu_server);
		return next(home, Preferences.class);
	}

	@SuppressWarnings("deprecation")
	private static void tap(Preferences settings, Preference preference) {
		// Rows are matched by object identity, so the preference must come from this same screen's
		// findPreference.
		ListView list = settings.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == preference) {
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				return;
			}
		}
		// A preference not in the list fails the test instead of being silently skipped.
		throw new AssertionError("not listed: " + preference.getKey());
	}

	@Test
	@SuppressWarnings("deprecation")
	public void settingsOfferNotificationsOnlyWithRapidAlerts() {
		Preferences settings = openSettings();
		assertNotNull(settings.findPreference("server"));
		assertNotNull(settings.findPreference("timeout"));
		assertNotNull(settings.findPreference("notifications"));

		// Lowering the stub's perms by one removes what the notifications preference depends on,
		// as the asserts after reopening show.
		stub.root("metadata").setAttribute("perms", String.valueOf(144115188075855871L - 1));
		// Settings are reopened because the screen already shown was built with the old
		// permissions.
		settings = openSettings();
		assertNotNull(settings.findPreference("server"));
		assertNull(settings.findPreference("notifications"));
	}

	@Test
	@SuppressWarnings("deprecation")
	public void notificationsSwitchUnregistersAndRegisters() {
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "registered-device-1");
		Preferences settings = openSettings();
		Element device = stub.find("devices", "id", "registered-device-1");
		// Waits for the first registration to reach the stub, so the toggles below start from a
		// registered device.
		waitUntil(() -> device.hasAttribute("pushToken"));

		CheckBoxPreference notifications = (CheckBoxPreference) settings.findPreference("notifications");
		assertTrue(notifications.isChecked());
		tap(settings, notifications);
		assertFalse(notifications.isChecked());
		// Unchecking unregisters: the stub drops the pushToken attribute, and the app keeps an
		// empty string, not null, as its registration id.
		waitUntil(() -> !device.hasAttribute("pushToken"));
		assertEquals("", app.getSharedPreferences(app.getString(R.string.GCM_KEY), Context.MODE_PRIVATE)
				.getString(app.getString(R.string.REGISTRATION_KEY), null));

		tap(settings, notifications);
		// Checking again registers anew, and the token saved locally must equal the one the portal
		// now holds.
		waitUntil(() -> device.hasAttribute("pushToken"));
		assertEquals(app.getSharedPreferences(app.getString(R.string.GCM_KEY), Context.MODE_PRIVATE)
				.getString(app.getString(R.string.REGISTRATION_KEY), null), device.getAttribute("pushToken"));
	}
}
