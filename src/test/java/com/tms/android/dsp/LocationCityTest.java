/*
 * Checks the city search against the stub service, then against the city database downloaded to
 * the phone. The download test points external storage at the downloader's directory, downloads
 * the database and reopens the screen from the finished notification. It then switches local
 * search on, stops the stub, searches again, and finally switches local search off. The search
 * helper types the text, waits for the progress bar to go, and reads the listed cities into a
 * bracketed string.
 */
package com.tms.android.dsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.tms.android.AppTestBase;
import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.lib.FileDownloader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Paths;

/** Cities: the search screen, and the city database downloaded for searching on the phone. */
public class LocationCityTest extends AppTestBase {

	@Test
	public void searchesCitiesByCityStateOrZipAndPicksOne() {
		startHome();
		CitySearchActivity search = citySearch();
		// "Dallas" matches cities in two states, and the service lists TX first. A zip alone, or a
		// city with its state, narrows the list to one.
		assertEquals("[Dallas, TX 75201, Dallas, GA 30132]", search(search, "Dallas"));
		assertEquals("[Fort Worth, TX 76102]", search(search, "76102"));
		assertEquals("[]", search(search, "Dallas NY"));
		// A search with no match lists nothing and shows this toast.
		assertEquals("No records to display.", ShadowToast.getTextOfLatestToast());
		assertEquals("[Kansas City, MO 64105]", search(search, "Kansas City MO"));

		((ListView) search.findViewById(R.id.searchListView)).performItemClick(null, 0, 0);
		assertTrue(search.isFinishing());
		// A pick finishes the search with RESULT_OK. The City comes back as a serializable extra
		// under CitySearchActivity.CITY.
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		City picked = (City) shadowOf(search).getResultIntent().getSerializableExtra(CitySearchActivity.CITY);
		assertEquals("1007", picked.getId());
		assertEquals("39.1024", picked.getLatitude());
	}

	@Test
	public void downloadsTheCityDatabaseAndSearchesItWhileSwitchedOn() {
		// The phone's external storage, where the downloader (its path fixed when first used) puts files.
		ShadowEnvironment.setExternalStorageDirectory(
				Paths.get(FileDownloader.FILEPATH.replace("/Android/data/com.tms.android/files", "")));
		LoadMaster home = startHome();
		shadowOf(home).clickMenuItem(R.id.menu_download_city_db);
		CityDownloadActivity download = next(home, CityDownloadActivity.class);
		// Local search cannot be switched on before a database exists.
		assertFalse(download.findViewById(R.id.checkEnableLocalCityDB).isEnabled());

		click(download, R.id.btnDownload);
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The download completes when the one notification has been posted.
		waitUntil(() -> shadowOf(notifications).getAllNotifications().size() == 1);
		Notification done = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("City database successfully downloaded.", done.tickerText.toString());
		assertTrue(new File(FileDownloader.FILEPATH, "city.sqlite").length() > 0);

		// Tapping the notification opens the screen again, now with the database there.
		Intent reopen = shadowOf(done.contentIntent).getSavedIntent();
		CityDownloadActivity again = start(CityDownloadActivity.class, reopen);
		// With the file present, the button offers an update rather than a first download.
		assertEquals("Update local database", ((Button) again.findViewById(R.id.btnDownload)).getText().toString());
		assertTrue(text(again, R.id.cityDBLocation).endsWith("/Android/data/com.tms.android/files/city.sqlite"));
		CheckBox useLocal = (CheckBox) again.findViewById(R.id.checkEnableLocalCityDB);
		assertTrue(useLocal.isEnabled());
		click(again, R.id.checkEnableLocalCityDB);
		// The checkbox state is saved in the default shared preferences under localCityDBEnabled.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(again).getBoolean("localCityDBEnabled", false));

		// With the service gone, the search still finds the cities, in the database's order.
		stub.stop();
		CitySearchActivity search = citySearch();
		// The local database lists Dallas GA before Dallas TX, unlike the service. It also finds
		// Kansas City KS by the zip 66101.
		assertEquals("[Dallas, GA 30132, Dallas, TX 75201]", search(search, "dallas"));
		assertEquals("[Kansas City, KS 66101]", search(search, "Kansas City 66101"));

		click(again, R.id.checkEnableLocalCityDB);
		// The default here is true, so a pass proves false was actually stored.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(again).getBoolean("localCityDBEnabled", true));
		ShadowToast.reset();
		search(search, "Fort Worth");
		// shown is read directly, skipping search's wait. The list still holds the Kansas City KS
		// result from the last local search.
		assertEquals("[Kansas City, KS 66101]", shown(search));
	}

	/** The search as the city fields open it. */
	private static CitySearchActivity citySearch() {
		return start(CitySearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), CitySearchActivity.class));
	}

	/** Types the text, presses the keyboard's search key and gives the cities listed then. */
	private static String search(CitySearchActivity search, String typed) {
		typeSearch(search, typed);
		// The progress bar is visible while a query runs. Once it is gone, the list holds the
		// answer.
		waitUntil(() -> search.findViewById(R.id.progressBar).getVisibility() != android.view.View.VISIBLE);
		return shown(search);
	}

	private static String shown(CitySearchActivity search) {
		ListView list = (ListView) search.findViewById(R.id.searchListView);
		StringBuilder cities = new StringBuilder("[");
		// A null adapter counts as an empty list, so the result is "[]".
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			cities.append(i > 0 ? ", " : "").append(list.getAdapter().getItem(i));
		}
		return cities.append("]").toString();
	}
}
