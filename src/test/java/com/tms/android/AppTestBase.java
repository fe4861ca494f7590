package com.tms.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tms.android.general.MultiCurrencyPreferences;
import com.tms.stub.StubServer;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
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
		try {
			joinAppThreads();
		} catch (RuntimeException e) {
			// what the screens of a finished test do with late replies is not this test's concern
		}
		stub.stop();
	}

	/**
	 * Waits (5 s at most) for the app's own threads to end and runs what they posted, again while
	 * what they posted starts more.
	 */
	protected static void joinAppThreads() throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		boolean running;
		do {
			running = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t.getName().startsWith("Thread-") && t != Thread.currentThread() && t.isAlive()) {
					running = true;
					t.join(Math.max(1, end - System.currentTimeMillis()));
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
		} while (running && System.currentTimeMillis() < end);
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
		return Robolectric.buildActivity(type, intent).setup().get();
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

	/** Lets the main looper's clock run on, for the work the screens post with a delay. */
	protected static void later(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits for the intent a screen starts (from its own thread too) and takes it. */
	protected static Intent startedIntent(Activity from) {
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** Waits until the screen has started one of that type, and starts it with that intent. */
	protected static <T extends Activity> T nextStarted(Activity from, Class<T> type) {
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, type);
	}

	/** Types the text into a search screen's box and presses the keyboard's search key; gives its list. */
	protected static ListView typeSearch(Activity search, String typed) {
		EditText box = (EditText) search.findViewById(R.id.txtSearch);
		box.setText(typed);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return (ListView) search.findViewById(R.id.searchListView);
	}

	/** Searches for the typed text and gives the search screen's list once it has an adapter. */
	protected static ListView searchFor(Activity search, String typed) {
		ListView rows = typeSearch(search, typed);
		waitUntil(() -> rows.getAdapter() != null);
		return rows;
	}

	/** Taps the row of the list as a user does, and runs what it posts. */
	protected static void clickRow(ListView rows, int pos) {
		rows.performItemClick(rows.getAdapter().getView(pos, null, rows), pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of a view in a row of a list. */
	protected static String rowText(ListView rows, int position, int id) {
		View row = rows.getAdapter().getView(position, null, rows);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The position of the (last) row whose view of that id shows the text; it must be listed. */
	protected static int rowOf(ListView rows, int id, String shown) {
		int pos = -1;
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (rowText(rows, i, id).equals(shown)) {
				pos = i;
			}
		}
		assertTrue(shown + " listed", pos >= 0);
		return pos;
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static void tap(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pages a screen's pager to the page and gives that page's view. */
	protected static View page(FragmentActivity screen, int position) {
		ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
		pager.setCurrentItem(position, false);
		String tag = "android:switcher:" + R.id.pager + ":" + position;
		waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& screen.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
		return screen.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	/** The page of the given type, once the pager has made it. */
	@SuppressWarnings("unchecked")
	protected static <T extends Fragment> T page(FragmentActivity screen, Class<T> type) {
		for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f) && f.getView() != null) {
				return (T) f;
			}
		}
		throw new AssertionError(type.getSimpleName() + " not shown");
	}

	/** Picks a date (month 1-12) in the picker a report screen's date button opens. */
	protected static void pickDate(Activity screen, int button, int year, int month, int day) {
		pickDate(screen.findViewById(button), year, month, day);
	}

	/** Picks a date (month 1-12) in the picker a tap on the field opens. */
	protected static void pickDate(View field, int year, int month, int day) {
		field.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month - 1, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the PDF the screen handed to the viewer. */
	protected static String pdfText(Intent view) throws Exception {
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		try (PDDocument pdf = Loader.loadPDF(new File(view.getData().getPath()))) {
			return new PDFTextStripper().getText(pdf);
		}
	}
}
