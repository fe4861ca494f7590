/*
 * Checks that the About screen, opened from the home menu, shows the service and app versions, the
 * device id, the stub's URL, the signed-in user and company, and the data-usage counters, and that
 * tapping the user or company opens its detail screen filled from the stub's data.
 */
package com.tms.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.tms.android.general.CompanyActivity;
import com.tms.android.general.User;
import com.tms.android.general.UserActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * About (home menu): the versions, the device, the data used, the user and the company.
 */
public class StartAboutTest extends AppTestBase {

	/**
	 * The device id is set before the home starts so the About screen reads this value; next()
	 * fails unless About is what the menu started.
	 */
	private AboutActivity openAbout() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"registered-device-1");
		LoadMaster home = startHome();
		shadowOf(home).clickMenuItem(R.id.menu_about);
		return next(home, AboutActivity.class);
	}

	@Test
	public void aboutShowsTheMetadataAndOpensTheCompany() {
		ShadowTrafficStats.setTotalTxBytes(512);
		// 3 * 1024 * 1024 = 3145728 bytes; the expected 3.0 MiB shows the screen divides by 1024,
		// not 1000, while 512 stays in bytes.
		ShadowTrafficStats.setTotalRxBytes(3 * 1024 * 1024);
		AboutActivity about = openAbout();
		assertEquals("6.0", text(about, R.id.serviceVersion));
		assertEquals("16.1", text(about, R.id.loadmasterVersion));
		assertEquals("registered-device-1", text(about, R.id.deviceId));
		assertEquals(stub.baseUrl, text(about, R.id.url));
		assertEquals("jsmith - John Smith", text(about, R.id.currentUser));
		assertEquals("TMS - TMS Freight Lines", text(about, R.id.companyID));
		// sent bytes are the transmitted ones, received bytes the received ones
		assertEquals("512 B", text(about, R.id.transmitDataUsage));
		assertEquals("3.0 MiB", text(about, R.id.receiveDataUsage));

		click(about, R.id.companyID);
		CompanyActivity company = next(about, CompanyActivity.class);
		assertEquals("TMS Freight Lines", text(company, R.id.companyName));
		assertTrue(text(company, R.id.companyAddress).contains("Tulsa"));
		assertEquals("A - Asset", text(company, R.id.companyType));
		assertEquals("TMSF", text(company, R.id.companyScac));
		assertEquals(View.VISIBLE, company.findViewById(R.id.ltlTableRow).getVisibility());
		assertEquals("No", text(company, R.id.companyIsLtl));
	}

	@Test
	public void tappingTheUserOpensThatUser() {
		AboutActivity about = openAbout();
		click(about, R.id.currentUser);
		// The user screen may be started from an app thread, so the test waits; it peeks rather
		// than takes, so next() below can still consume the same intent.
		waitUntil(() -> shadowOf(about).peekNextStartedActivity() != null);
		Intent intent = shadowOf(about).peekNextStartedActivity();
		assertEquals(UserActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("jsmith", ((User) intent.getSerializableExtra("data")).getId());
		UserActivity user = next(about, UserActivity.class);
		// The name view is awaited rather than assumed, since the user screen may not have it
		// right after setup.
		waitUntil(() -> user.findViewById(R.id.userName) != null);
		assertEquals("John Smith", text(user, R.id.userName));
	}
}
