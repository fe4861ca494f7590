/*
 * Drives the launcher, WelcomeScreenActivity, along each of its paths. A device the stub portal
 * knows gets its server stored and moves on to the home screen. An unknown device registers
 * through an invitation, which either comes back from the barcode scanner or is carried in the
 * tms: link that started the app. The scanButton changes its label at each step (scan, confirm,
 * then OK or get started), and the tests follow that label while reading the message view and the
 * stored server preference. Each test begins with no server saved, and launch sets the reported
 * ANDROID_ID before the screen starts.
 */
package com.tms.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;

import java.net.URLEncoder;

/**
 * The launcher: a first launch asks the portal for this device's server; otherwise the device
 * registers by an invitation (scanned, or a tms: link that opened the app).
 */
public class StartWelcomeTest extends AppTestBase {

	/**
	 * Default shared preferences, where the screen keeps the chosen server under the key server.
	 */
	private SharedPreferences prefs;

	@Before
	public void firstLaunch() {
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Removing server makes each test a first launch; commit writes it synchronously, before
		// the activity can read it.
		prefs.edit().remove("server").commit();
	}

	private WelcomeScreenActivity launch(String deviceId, Intent intent) {
		// Setting the id first makes the screen and the stub agree on which device this is.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
		return start(WelcomeScreenActivity.class, intent);
	}

	/** Launches an unknown device and waits for the portal's lookup to end and its replies to show. */
	private WelcomeScreenActivity launchUnknown(String deviceId, Intent intent) throws InterruptedException {
		WelcomeScreenActivity welcome = launch(deviceId, intent);
		joinAppThreads();
		return welcome;
	}

	private String link(String invitation) throws Exception {
		// The company name and base URL are URL-encoded as query values; baseURL points at the
		// stub, so registration goes there.
		return "tms:register?invitation=" + invitation + "&companyName=" + URLEncoder.encode("TMS Freight Lines", "UTF-8")
				+ "&baseURL=" + URLEncoder.encode(stub.baseUrl, "UTF-8");
	}

	private void waitForStart(Activity activity) {
		// Done once the screen has started another activity; peek leaves that intent queued for
		// next to take.
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
	}

	@Test
	public void firstLaunchTakesTheServerThePortalKnows() {
		WelcomeScreenActivity welcome = launch("registered-device-1", new Intent(Intent.ACTION_MAIN));
		waitForStart(welcome);
		// A known device skips registration: its server comes straight from the portal's lookup.
		assertEquals(stub.baseUrl, prefs.getString("server", null));
		LoadMaster home = next(welcome, LoadMaster.class);
		// The title is set once the home screen has loaded, so it is polled for rather than read
		// at once.
		waitUntil(() -> "TMS Freight Lines".contentEquals(home.getTitle()));
	}

	@Test
	public void scannedInvitationRegistersTheDevice() throws Exception {
		WelcomeScreenActivity welcome = launchUnknown("new-device-7", new Intent(Intent.ACTION_MAIN));
		assertEquals(welcome.getString(R.string.welcome_button_scan), text(welcome, R.id.scanButton));

		// the barcode scanner app is installed
		Intent scanner = new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT);
		// Gives the shadow package manager a resolvable scanner activity, so the scan button's
		// intent has a target.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.google.zxing.client.android";
		info.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
		shadowOf(welcome.getPackageManager()).addResolveInfoForIntent(scanner, info);

		click(welcome, R.id.scanButton);
		Intent scan = shadowOf(welcome).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		// Returns a successful result whose SCAN_RESULT holds the invitation link, as the scanner
		// app would.
		shadowOf(welcome).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", link("INV-2002")));
		// After a scan the message names the inviting company and the button turns into confirm.
		assertTrue(text(welcome, R.id.dynamicWelcomeMessage).contains("connect your device to TMS Freight Lines."));
		assertEquals(welcome.getString(R.string.welcome_button_confirm), text(welcome, R.id.scanButton));

		click(welcome, R.id.scanButton);
		// Confirming sends the registration, and the button reads get started only after the
		// portal has answered.
		waitUntil(() -> text(welcome, R.id.scanButton).equals(welcome.getString(R.string.welcome_button_get_started)));
		assertEquals(welcome.getString(R.string.TMSWelcomeMessageThankYouReadyNow), text(welcome, R.id.dynamicWelcomeMessage));
		Element device = stub.find("devices", "id", "new-device-7");
		// The stub records the invitation code against the new device.
		assertEquals("INV-2002", device.getAttribute("invitation"));
		assertEquals(stub.baseUrl, prefs.getString("server", null));

		click(welcome, R.id.scanButton);
		// Get started leads on to the home screen.
		next(welcome, LoadMaster.class);
	}

	@Test
	public void linkOpensTheConfirmationAndEachAnswerShows() throws Exception {
		// an inactive invitation: thanks, the server is stored, OK goes on to the app
		WelcomeScreenActivity welcome = launchUnknown("new-device-8",
				new Intent(Intent.ACTION_VIEW, Uri.parse(link("INV-3003"))));
		// A link that opened the app goes straight to the confirm step, without a scan.
		assertEquals(welcome.getString(R.string.welcome_button_confirm), text(welcome, R.id.scanButton));
		click(welcome, R.id.scanButton);
		// An inactive invitation ends with the button labelled OK rather than get started, yet the
		// server is still saved.
		waitUntil(() -> text(welcome, R.id.scanButton).equals("OK"));
		assertEquals(welcome.getString(R.string.TMSWelcomeMessageThankYou), text(welcome, R.id.dynamicWelcomeMessage));
		assertEquals(stub.baseUrl, prefs.getString("server", null));
		click(welcome, R.id.scanButton);
		next(welcome, LoadMaster.class);

		// an invitation the server does not know: expired, OK does nothing, no server stored
		prefs.edit().remove("server").commit();
		// The server saved by the case above was cleared first; otherwise this launch would not be
		// a first launch.
		WelcomeScreenActivity expired = launchUnknown("new-device-9",
				new Intent(Intent.ACTION_VIEW, Uri.parse(link("INV-9999"))));
		click(expired, R.id.scanButton);
		waitUntil(() -> text(expired, R.id.scanButton).equals("OK"));
		assertEquals(expired.getString(R.string.TMSWelcomeMessageExpired), text(expired, R.id.dynamicWelcomeMessage));
		click(expired, R.id.scanButton);
		// For an unknown invitation, OK starts nothing, no server is saved, and the stub creates
		// no device record.
		assertNull(shadowOf(expired).getNextStartedActivity());
		assertNull(prefs.getString("server", null));
		assertNull(stub.find("devices", "id", "new-device-9"));

		// a device the server has registered before (the portal holds no server for it): ready
		WelcomeScreenActivity again = launchUnknown("registered-device-3",
				new Intent(Intent.ACTION_VIEW, Uri.parse(link("INV-2002"))));
		click(again, R.id.scanButton);
		// A device already registered with the server, though the portal holds no server for it,
		// still ends ready with the server saved.
		waitUntil(() -> text(again, R.id.scanButton).equals(again.getString(R.string.welcome_button_get_started)));
		assertEquals(again.getString(R.string.TMSWelcomeMessageThankYouReadyNow), text(again, R.id.dynamicWelcomeMessage));
		assertEquals(stub.baseUrl, prefs.getString("server", null));
	}

	@Test
	public void menuMailsTheDeviceIdAndTheSalesTeam() throws Exception {
		WelcomeScreenActivity welcome = launchUnknown("new-device-10", new Intent(Intent.ACTION_MAIN));

		// The menu item opens a chooser that wraps a SEND intent; its body carries the device id
		// set at launch.
		shadowOf(welcome).clickMenuItem(R.id.menu_email_device_id);
		Intent chooser = shadowOf(welcome).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Set me up for using LoadMaster mobile.", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Please set me up for accessing LoadMaster from my phone.  My Device ID is new-device-10.",
				mail.getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(welcome).clickMenuItem(R.id.menu_email_sales);
		// getNextStartedActivity above removed the first chooser from the queue, so this reads the
		// one from the second click.
		mail = shadowOf(welcome).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("sales@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Vendor 2010 Smartphone", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
