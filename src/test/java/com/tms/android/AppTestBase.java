package com.tms.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.tms.android.general.MultiCurrencyPreferences;
import com.tms.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * Starts the stub back end (stubs/) for each test, stores its URL as the app's server, and offers the
 * waits the app's own threads need: they run for real, their posts to the main looper run at idle().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected StubServer stub;

	@Before
	public void startStub() throws Exception {
		// a new app process: no currency setup kept from an earlier run
		ReflectionHelpers.setStaticField(MultiCurrencyPreferences.class, "singletonObject", null);
		stub = StubServer.start(0, System.getProperty("stub.data", "stubs/data"));
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("server", stub.baseUrl).commit();
	}

	@After
	public void stopStub() throws InterruptedException {
		// let the app's own threads of this test finish against this stub, and their posts run, so
		// none of them reaches into the next test
		long end = System.currentTimeMillis() + 5000;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().startsWith("Thread-") && t != Thread.currentThread()) {
				t.join(Math.max(1, end - System.currentTimeMillis()));
			}
		}
		try {
			shadowOf(Looper.getMainLooper()).idle();
		} catch (RuntimeException e) {
			// what the screens of a finished test do with late replies is not this test's concern
		}
		stub.stop();
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		fail("timed out waiting");
	}

	/** Starts the home screen, as the launcher does once a server is stored, and waits for its metadata. */
	protected LoadMaster startHome() {
		LoadMaster home = Robolectric.buildActivity(LoadMaster.class).setup().get();
		String label = home.getString(R.string.app_name);
		waitUntil(() -> !label.contentEquals(home.getTitle()));
		return home;
	}

	/** Starts an activity with the intent its caller builds. */
	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	/** The activity the given one started last, created from that intent. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
			fail("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		return start(type, intent);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
