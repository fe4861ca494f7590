package com.tms.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tms.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): runs the stub back end and the launcher, WelcomeScreenActivity, in Robolectric,
 * as the phone would: with a tms: invitation link (-Dstart.link=...; "{self}" in it stands for the
 * stub's URL), with a server already stored (-Dstart.server=stored), or on a first launch of the
 * device -Dstart.device (default: one the portal knows; with a link, one it does not). Where the
 * screen offers its one button (Confirm, Get Started), it is pressed; each screen's text is printed,
 * up to the home screen.
 * Not a test of the suite (its name keeps it out); run it alone.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer stub = StubServer.start(Integer.getInteger("start.port", 8080), System.getProperty("stub.data"));
		System.out.println("Stub back end: " + stub.baseUrl);
		String link = System.getProperty("start.link");
		boolean linked = link != null && !link.isEmpty();
		// a link comes to a device the portal does not know yet (else the portal's answer comes first)
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				System.getProperty("start.device", linked ? "new-device-1" : "registered-device-1"));
		if ("stored".equals(System.getProperty("start.server"))) {
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString("server", stub.baseUrl).commit();
		}
		Intent intent = new Intent(Intent.ACTION_MAIN);
		if (linked) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.replace("{self}", stub.baseUrl)));
		}
		Activity screen = Robolectric.buildActivity(WelcomeScreenActivity.class, intent).setup().get();
		for (int step = 0; step < 4 && screen instanceof WelcomeScreenActivity; step++) {
			settle();
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(LoadMaster.class.getName())) {
				screen = Robolectric.buildActivity(LoadMaster.class, next).setup().get();
				break;
			}
			print(screen);
			Button button = screen.findViewById(R.id.scanButton);
			String label = button.getText().toString();
			if (!label.equals(screen.getString(R.string.welcome_button_confirm))
					&& !label.equals(screen.getString(R.string.welcome_button_get_started)) && !label.equals("OK")) {
				break;
			}
			System.out.println("> " + label);
			button.performClick();
		}
		settle();
		print(screen);
		stub.stop();
	}

	private static void settle() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(30);
		}
	}

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
		print(screen.getWindow().getDecorView().findViewById(android.R.id.content));
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof Button) {
			System.out.println("  [" + ((Button) view).getText() + "]");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
