package com.tms.android.dsp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.tms.android.AppTestBase;
import com.tms.android.LoadMaster;
import com.tms.android.R;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.time.Duration;

/** Opens locations as a user does (home "Location", the search, a row) and drives their screens. */
abstract class LocationTestBase extends AppTestBase {

	/** Home "Location", the text typed and the keyboard's search key: the screen listing what was found. */
	protected static LocationSearchActivity find(LoadMaster home, String typed) {
		click(home, R.id.btnLocation);
		LocationSearchActivity search = next(home, LocationSearchActivity.class);
		if (!typed.isEmpty()) {
			EditText box = (EditText) search.findViewById(R.id.txtSearch);
			box.setText(typed);
			box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			ListView found = (ListView) search.findViewById(R.id.searchListView);
			waitUntil(() -> found.getAdapter() != null);
		}
		return search;
	}

	protected static LocationActivity open(LocationSearchActivity search, int position) {
		((ListView) search.findViewById(R.id.searchListView)).performItemClick(null, position, position);
		waitUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
		return pages(next(search, LocationActivity.class));
	}

	/** Lets the pager lay out its first pages. */
	protected static LocationActivity pages(LocationActivity location) {
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return location.getGenFrag() != null && location.getGenFrag().getView() != null;
		});
		return location;
	}

	@SuppressWarnings("unchecked")
	protected static <T extends Fragment> T page(LocationActivity location, Class<T> type) {
		for (Fragment f : location.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f) && f.getView() != null) {
				return (T) f;
			}
		}
		throw new AssertionError(type.getSimpleName() + " not shown");
	}

	/** The options menu as the screen builds it now. */
	protected static RoboMenu menu(Activity activity) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	/** Waits for the screen to start another (of the given class, when one is given) and gives its intent. */
	protected static Intent started(Activity from, Class<? extends Activity> type) {
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (type != null) {
			assertEquals(type.getName(), intent.getComponent().getClassName());
		}
		return intent;
	}

	/** Taps the city field's search button, searches and picks the first city. */
	protected static void pickCity(LocationActivity location, String typed) {
		ViewGroup csz = (ViewGroup) location.findViewById(R.id.csz);
		for (int i = 0; i < csz.getChildCount(); i++) {
			if (csz.getChildAt(i) instanceof ImageButton) {
				csz.getChildAt(i).performClick();
			}
		}
		Intent cityIntent = shadowOf(location).getNextStartedActivity();
		CitySearchActivity search = start(CitySearchActivity.class, cityIntent);
		EditText box = (EditText) search.findViewById(R.id.txtSearch);
		box.setText(typed);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView cities = (ListView) search.findViewById(R.id.searchListView);
		waitUntil(() -> cities.getAdapter() != null && cities.getAdapter().getCount() > 0);
		cities.performItemClick(null, 0, 0);
		shadowOf(location).receiveResult(cityIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
	}

	/** Sends the edit and waits for the reply and the redisplay the screen schedules after it. */
	protected static void send(LocationActivity location) {
		shadowOf(location).clickMenuItem(R.id.menu_send);
		waitUntil(() -> !LocationActivity.pd.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	protected static String pdfText(Intent view) throws Exception {
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		try (PDDocument pdf = Loader.loadPDF(new File(view.getData().getPath()))) {
			return new PDFTextStripper().getText(pdf);
		}
	}
}
