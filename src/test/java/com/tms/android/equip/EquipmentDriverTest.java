/*
 * Drives the driver screens through the shared EquipmentScreens steps: a home button opens the
 * driver search, a typed search fills the list, and tapping a row opens DriverActivity. The
 * driver's fields appear only after it loads, so each test waits on a view before reading it. The
 * tests check the loaded fields, the advanced search form, and the links and menu items that start
 * other screens. They also check saves through the stub back end, whose records are read back with
 * stub.find and by reopening the driver.
 */
package com.tms.android.equip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.tms.android.R;
import com.tms.android.dsp.CallinListActivity;
import com.tms.android.dsp.Location;
import com.tms.android.dsp.LocationActivity;
import com.tms.android.dsp.Movement;
import com.tms.android.dsp.MovementActivity;
import com.tms.android.general.CommentCreateActivity;
import com.tms.android.general.User;
import com.tms.android.general.UserActivity;
import com.tms.android.imaging.ImagesListActivity;
import com.tms.android.lib.ThumbEdit;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class EquipmentDriverTest extends EquipmentScreens {

	/**
	 * Waits for the first-name view because DriverActivity fills its form only once the driver has
	 * loaded, so callers get a screen whose fields can be read.
	 */
	private DriverActivity open(String typed, String row) {
		DriverSearchActivity search = search(R.id.btnDrivers, DriverSearchActivity.class, typed);
		DriverActivity driver = tap(search, R.id.searchListView, row, DriverActivity.class);
		waitUntil(() -> driver.findViewById(R.id.firstName) != null);
		return driver;
	}

	@Test
	public void findsAndOpensADriver() {
		DriverSearchActivity search = search(R.id.btnDrivers, DriverSearchActivity.class, "Rivers");
		// Row labels read "id - first last", and both drivers with that last name match, so the
		// plain search matches names as well as ids.
		assertEquals(Arrays.asList("DRV-1 - Dale Rivers", "DRV-4 - Ray Rivers"), rows(search, R.id.searchListView));

		DriverActivity driver = tap(search, R.id.searchListView, "DRV-1 - Dale Rivers", DriverActivity.class);
		waitUntil(() -> driver.findViewById(R.id.firstName) != null);
		assertEquals("DRV-1", text(driver, R.id.id));
		assertEquals("Dale", text(driver, R.id.firstName));
		assertEquals("Rivers", text(driver, R.id.lastName));
		assertEquals("1200 S Boston Ave", text(driver, R.id.address));
		// Yes/No fields are spinners, so their selected item is compared; the fleet manager
		// ThumbEdit shows "user id : name".
		assertEquals("Yes", ((Spinner) driver.findViewById(R.id.hazmatCertified)).getSelectedItem());
		assertEquals("ajones : Alice Jones", ((ThumbEdit) driver.findViewById(R.id.fleetManager)).getText());
	}

	@Test
	public void advancedSearchPostsTheForm() {
		DriverSearchActivity search = search(R.id.btnDrivers, DriverSearchActivity.class, "");
		// On the search screen the advanced search item opens DriverActivity as a blank form; the
		// same item on the form posts it and opens a new DriverSearchActivity.
		shadowOf(search).clickMenuItem(R.id.menu_advanced_search);
		DriverActivity form = next(search, DriverActivity.class);
		waitUntil(() -> form.findViewById(R.id.lastName) != null);
		((EditText) form.findViewById(R.id.lastName)).setText("Rivers");
		((Spinner) form.findViewById(R.id.doublesCertified)).setSelection(1);
		shadowOf(form).clickMenuItem(R.id.menu_advanced_search);

		DriverSearchActivity results = next(form, DriverSearchActivity.class);
		// Posted results hide the search box, and the second doubles entry narrows the two name
		// matches to one.
		assertEquals(View.GONE, results.findViewById(R.id.txtSearch).getVisibility());
		assertEquals(Arrays.asList("DRV-4 - Ray Rivers"), rows(results, R.id.searchListView));
	}

	@Test
	public void linksOpenTheFleetManagerTheHomeLocationAndTheMap() {
		DriverActivity driver = open("DRV-1", "DRV-1 - Dale Rivers");

		((ThumbEdit) driver.findViewById(R.id.fleetManager)).getEditText().performClick();
		// The inner EditText of the ThumbEdit is what opens the linked user, and the User arrives
		// whole as the "data" extra.
		Intent user = startedIntent(driver);
		assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
		assertEquals("Alice Jones", ((User) user.getSerializableExtra("data")).getName());

		driver.findViewById(R.id.homeLocationId).performClick();
		Intent location = startedIntent(driver);
		assertEquals(LocationActivity.class.getName(), location.getComponent().getClassName());
		assertEquals("LOC-1", ((Location) location.getSerializableExtra("data")).getId());

		driver.findViewById(R.id.address).performClick();
		Intent map = startedIntent(driver);
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("geo:36.1445,-95.9866?q=36.1445,-95.9866", map.getDataString());
	}

	@Test
	public void menuOpensTheDriversRecordsElsewhere() {
		DriverActivity driver = open("DRV-2", "DRV-2 - Eva Stone");

		shadowOf(driver).clickMenuItem(R.id.menu_movement);
		// The later menu items read getNextStartedActivity, which removes the intent it returns,
		// so each check sees the one its own item just started.
		Intent movement = startedIntent(driver);
		assertEquals(MovementActivity.class.getName(), movement.getComponent().getClassName());
		assertEquals("MOV-3", ((Movement) movement.getSerializableExtra("data")).getId());

		shadowOf(driver).clickMenuItem(R.id.menu_callins);
		Intent callins = shadowOf(driver).getNextStartedActivity();
		assertEquals(CallinListActivity.class.getName(), callins.getComponent().getClassName());
		// Call-ins get a params array of record type code and id, with "D" for a driver.
		assertEquals(Arrays.asList("D", "DRV-2"), Arrays.asList(callins.getStringArrayExtra("params")));

		shadowOf(driver).clickMenuItem(R.id.menu_images);
		Intent images = shadowOf(driver).getNextStartedActivity();
		assertEquals(ImagesListActivity.class.getName(), images.getComponent().getClassName());
		assertEquals("DRV-2", images.getStringExtra("id"));

		shadowOf(driver).clickMenuItem(R.id.menu_create_comment);
		Intent comment = shadowOf(driver).getNextStartedActivity();
		assertEquals(CommentCreateActivity.class.getName(), comment.getComponent().getClassName());
		assertEquals("DRV-2", ((Driver) comment.getSerializableExtra("commentable")).getId());
	}

	@Test
	public void savesAnEditedDriver() {
		DriverActivity driver = open("Diaz", "DRV-3 - Carla Diaz");
		shadowOf(driver).clickMenuItem(R.id.menu_edit);
		((EditText) driver.findViewById(R.id.cbHandle)).setText("Road Runner");
		((Spinner) driver.findViewById(R.id.active)).setSelection(1);
		shadowOf(driver).clickMenuItem(R.id.menu_send);
		// The save finishes through delayed main-looper work, so the clock is advanced until edit
		// mode ends; the stub record then holds the new handle and "true" for the second active
		// entry.
		waitUntilLater(() -> !driver.getEditMode());
		assertEquals("Road Runner", stub.find("drivers", "id", "DRV-3").getAttribute("cb"));
		assertEquals("true", stub.find("drivers", "id", "DRV-3").getAttribute("isActive"));
		// Advancing the clock a further 500 ms lets the remaining delayed work run before the
		// field is read again.
		later(500);
		assertEquals("Road Runner", text(driver, R.id.cbHandle));

		// A fresh search and open shows what the save stored, and the active spinner shows "Yes"
		// for it.
		DriverActivity reopened = open("Diaz", "DRV-3 - Carla Diaz");
		assertEquals("Road Runner", text(reopened, R.id.cbHandle));
		assertEquals("Yes", ((Spinner) reopened.findViewById(R.id.active)).getSelectedItem());
	}

	@Test
	public void unchangedOrRefusedSavesSayWhy() {
		DriverActivity driver = open("Diaz", "DRV-3 - Carla Diaz");
		shadowOf(driver).clickMenuItem(R.id.menu_edit);
		// Sending with nothing changed is settled on the spot with a toast, and edit mode ends.
		shadowOf(driver).clickMenuItem(R.id.menu_send);
		assertEquals("No values have changed.", ShadowToast.getTextOfLatestToast());
		assertFalse(driver.getEditMode());

		shadowOf(driver).clickMenuItem(R.id.menu_edit);
		((ThumbEdit) driver.findViewById(R.id.fleetManager)).setText("nobody");
		shadowOf(driver).clickMenuItem(R.id.menu_send);
		// An unknown fleet manager is refused only by the back end, so the test waits for its
		// toast; the screen stays in edit mode and the stored fleet manager is unchanged.
		waitUntilLater(() -> "User nobody does not exist.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(driver.getEditMode());
		assertEquals("", stub.find("drivers", "id", "DRV-3").getAttribute("fleetManagerId"));
	}
}
