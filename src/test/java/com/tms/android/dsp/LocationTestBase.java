package com.tms.android.dsp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.tms.android.AppTestBase;
import com.tms.android.LoadMaster;
import com.tms.android.R;

import org.robolectric.fakes.RoboMenu;


/** Opens locations as a user does (home "Location", the search, a row) and drives their screens. */
abstract class LocationTestBase extends AppTestBase {

	/** Home "Location", the text typed and the keyboard's search key: the screen listing what was found. */
	protected static LocationSearchActivity find(LoadMaster home, String typed) {
		click(home, R.id.btnLocation);
		LocationSearchActivity search = next(home, LocationSearchActivity.class);
		if (!typed.isEmpty()) {
			searchFor(search, typed);
		}
		return search;
	}

	protected static LocationActivity open(LocationSearchActivity search, int position) {
		((ListView) search.findViewById(R.id.searchListView)).performItemClick(null, position, position);
		return pages(nextStarted(search, LocationActivity.class));
	}

	/** Lets the pager lay out its first pages. */
	protected static LocationActivity pages(LocationActivity location) {
		waitUntil(() -> {
			later(20);
			return location.getGenFrag() != null && location.getGenFrag().getView() != null;
		});
		return location;
	}

	/** The options menu as the screen builds it now. */
	protected static RoboMenu menu(Activity activity) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	/** Waits for the screen to start another (of the given class, when one is given) and gives its intent. */
	protected static Intent started(Activity from, Class<? extends Activity> type) {
		Intent intent = startedIntent(from);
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
		ListView cities = typeSearch(search, typed);
		waitUntil(() -> cities.getAdapter() != null && cities.getAdapter().getCount() > 0);
		cities.performItemClick(null, 0, 0);
		shadowOf(location).receiveResult(cityIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
	}

	/** Sends the edit and waits for the reply and the redisplay the screen schedules after it. */
	protected static void send(LocationActivity location) {
		shadowOf(location).clickMenuItem(R.id.menu_send);
		waitUntil(() -> !LocationActivity.pd.isShowing());
		later(600);
	}
}
