/*
 * Drives the tractor screens through the shared search-and-tap steps. The tests cover finding and
 * opening a tractor, the advanced search form, and the links and menu items that start other
 * screens. They also cover editing after the activity is recreated, a save with a driver picked
 * from a lookup list, and saves refused by the screen or by the stub back end. Saved values are
 * read from the stub and from a freshly opened tractor.
 */
package com.tms.android.equip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.tms.android.R;
import com.tms.android.dsp.CallinListActivity;
import com.tms.android.dsp.Movement;
import com.tms.android.dsp.MovementActivity;
import com.tms.android.general.CommentCreateActivity;
import com.tms.android.general.User;
import com.tms.android.general.UserActivity;
import com.tms.android.imaging.ImagesListActivity;
import com.tms.android.lib.ThumbEdit;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class EquipmentTractorTest extends EquipmentScreens {

	/**
	 * Waits for the make view because TractorActivity shows its fields only after the tractor has
	 * loaded.
	 */
	private TractorActivity open(String typed, String row) {
		TractorSearchActivity search = search(R.id.btnTractors, TractorSearchActivity.class, typed);
		TractorActivity tractor = tap(search, R.id.searchListView, row, TractorActivity.class);
		waitUntil(() -> tractor.findViewById(R.id.make) != null);
		return tractor;
	}

	@Test
	public void findsAndOpensATractor() {
		// The trailing asterisk works as a wildcard, and all three tractors match.
		TractorSearchActivity search = search(R.id.btnTractors, TractorSearchActivity.class, "TRC-*");
		assertEquals(Arrays.asList("TRC-1", "TRC-2", "TRC-3"), rows(search, R.id.searchListView));

		TractorActivity tractor = tap(search, R.id.searchListView, "TRC-2", TractorActivity.class);
		waitUntil(() -> tractor.findViewById(R.id.make) != null);
		assertEquals("Kenworth", text(tractor, R.id.make));
		// Coded fields are ThumbEdits showing "code : description", while the assigned driver
		// shows only its id.
		assertEquals("DC : Day cab", ((ThumbEdit) tractor.findViewById(R.id.type)).getText());
		assertEquals("DRV-2", ((ThumbEdit) tractor.findViewById(R.id.assignedDriver)).getText());
		assertEquals("Owner", ((Spinner) tractor.findViewById(R.id.whoToPay)).getSelectedItem());
		assertEquals("Dallas, TX", text(tractor, R.id.lastPosition));
	}

	@Test
	public void advancedSearchPostsTheForm() {
		TractorSearchActivity search = search(R.id.btnTractors, TractorSearchActivity.class, "");
		shadowOf(search).clickMenuItem(R.id.menu_advanced_search);
		TractorActivity form = next(search, TractorActivity.class);
		waitUntil(() -> form.findViewById(R.id.fleet) != null);
		((EditText) form.findViewById(R.id.fleet)).setText("EAST");
		((Spinner) form.findViewById(R.id.serviceStatus)).setSelection(1);
		shadowOf(form).clickMenuItem(R.id.menu_advanced_search);

		TractorSearchActivity results = next(form, TractorSearchActivity.class);
		// The fleet text and the second service status entry together leave one tractor.
		assertEquals(Arrays.asList("TRC-1"), rows(results, R.id.searchListView));
	}

	@Test
	public void linksOpenTheDriverTheDispatcherAndTheLastPosition() {
		TractorActivity tractor = open("TRC-1", "TRC-1");

		((ThumbEdit) tractor.findViewById(R.id.assignedDriver)).getEditText().performClick();
		// The assigned driver link starts DriverActivity with the whole Driver as "data"; the
		// dispatcher link does the same with a User.
		Intent driver = startedIntent(tractor);
		assertEquals(DriverActivity.class.getName(), driver.getComponent().getClassName());
		assertEquals("Dale", ((Driver) driver.getSerializableExtra("data")).getFirstName());

		((ThumbEdit) tractor.findViewById(R.id.dispatcher)).getEditText().performClick();
		Intent user = startedIntent(tractor);
		assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
		assertEquals("John Smith", ((User) user.getSerializableExtra("data")).getName());

		tractor.findViewById(R.id.lastPosition).performClick();
		Intent map = startedIntent(tractor);
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// Unlike the driver's address link, this link puts the point only in the query.
		assertEquals("geo:0,0?q=36.1540,-95.9928", map.getDataString());
	}

	@Test
	public void menuOpensTheTractorsRecordsElsewhere() {
		TractorActivity tractor = open("TRC-1", "TRC-1");

		shadowOf(tractor).clickMenuItem(R.id.menu_movement);
		Intent movement = startedIntent(tractor);
		assertEquals(MovementActivity.class.getName(), movement.getComponent().getClassName());
		assertEquals("MOV-1", ((Movement) movement.getSerializableExtra("data")).getId());

		shadowOf(tractor).clickMenuItem(R.id.menu_callins);
		Intent callins = shadowOf(tractor).getNextStartedActivity();
		assertEquals(CallinListActivity.class.getName(), callins.getComponent().getClassName());
		// Call-ins get type code "T" with the tractor id, and images carry "T" as their "type"
		// extra.
		assertEquals(Arrays.asList("T", "TRC-1"), Arrays.asList(callins.getStringArrayExtra("params")));

		shadowOf(tractor).clickMenuItem(R.id.menu_images);
		Intent images = shadowOf(tractor).getNextStartedActivity();
		assertEquals(ImagesListActivity.class.getName(), images.getComponent().getClassName());
		assertEquals("T", images.getStringExtra("type"));

		shadowOf(tractor).clickMenuItem(R.id.menu_create_comment);
		Intent comment = shadowOf(tractor).getNextStartedActivity();
		assertEquals(CommentCreateActivity.class.getName(), comment.getComponent().getClassName());
		assertEquals("TRC-1", ((Tractor) comment.getSerializableExtra("commentable")).getId());
	}

	@Test
	public void editsAfterTheScreenIsRecreated() {
		TractorSearchActivity search = search(R.id.btnTractors, TractorSearchActivity.class, "TRC-1");
		// The row is clicked and its started intent is handed to Robolectric.buildActivity, so the
		// test holds an ActivityController and can recreate the screen as a configuration change
		// would.
		clickRow((ListView) search.findViewById(R.id.searchListView), rows(search, R.id.searchListView).indexOf("TRC-1"));
		ActivityController<TractorActivity> screen = Robolectric.buildActivity(TractorActivity.class, startedIntent(search)).setup();
		waitUntil(() -> screen.get().findViewById(R.id.make) != null);
		// turned: the pager gives back the pages it kept
		screen.recreate();
		// recreate makes a new instance, so the screen is fetched again and the test waits for its
		// views before using the menu.
		TractorActivity tractor = screen.get();
		waitUntil(() -> tractor.findViewById(R.id.make) != null);
		shadowOf(tractor).clickMenuItem(R.id.menu_edit);
		assertTrue(tractor.editMode);
		// Edit mode makes the fields focusable, which shows that editing works on the new
		// instance.
		assertTrue(tractor.findViewById(R.id.make).isFocusable());
	}

	@Test
	public void savesADriverPickedFromTheLookupList() {
		TractorActivity tractor = open("TRC-3", "TRC-3");
		shadowOf(tractor).clickMenuItem(R.id.menu_edit);
		ThumbEdit assigned = (ThumbEdit) tractor.findViewById(R.id.assignedDriver);
		((ViewGroup) assigned).getChildAt(1).performClick();

		// Robolectric queues a start for result both among results and among plain started
		// activities, so both queues are drained and later checks do not see the lookup.
		ShadowActivity.IntentForResult pick = shadowOf(tractor).getNextStartedActivityForResult();
		shadowOf(tractor).getNextStartedActivity();
		assertEquals("DRIVER_ALL", pick.intent.getStringExtra("kind"));
		// The lookup gets the same intent, whose "kind" extra asks for all drivers, and it lists
		// every driver before filtering.
		DriverThumbListActivity lookup = start(DriverThumbListActivity.class, pick.intent);
		assertTrue(rows(lookup, R.id.searchListView).containsAll(Arrays.asList("DRV-1", "DRV-2", "DRV-3", "DRV-4")));
		((EditText) lookup.findViewById(R.id.txtSearch)).setText("DRV-2");
		shadowOf(lookup).clickMenuItem(R.id.menu_search);
		// The search reloads the list, so the test waits until it holds exactly the one match.
		waitUntil(() -> rows(lookup, R.id.searchListView).equals(Arrays.asList("DRV-2")));
		tap(lookup, "DRV-2");
		// Tapping a lookup row sets its result and finishes it; receiveResult then delivers that
		// intent to the tractor under the original request, which fills the ThumbEdit.
		assertTrue(lookup.isFinishing());
		shadowOf(tractor).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(lookup).getResultIntent());
		assertEquals("DRV-2", assigned.getText());

		shadowOf(tractor).clickMenuItem(R.id.menu_send);
		// Edit mode ends through delayed work, so the clock is advanced until it does; the stub's
		// first-driver field then holds the pick.
		waitUntilLater(() -> !tractor.editMode);
		assertEquals("DRV-2", stub.find("tractors", "id", "TRC-3").getAttribute("driver1Id"));
		later(500);
		TractorActivity reopened = open("TRC-3", "TRC-3");
		assertEquals("DRV-2", ((ThumbEdit) reopened.findViewById(R.id.assignedDriver)).getText());
	}

	@Test
	public void incompleteOrRefusedSavesSayWhy() {
		TractorActivity tractor = open("TRC-3", "TRC-3");
		shadowOf(tractor).clickMenuItem(R.id.menu_edit);
		((Spinner) tractor.findViewById(R.id.serviceStatus)).setSelection(0);
		shadowOf(tractor).clickMenuItem(R.id.menu_send);
		// A service status at position 0 is refused on the screen before any request is sent, so
		// the toast is read at once.
		assertEquals("You must select a valid service status.", ShadowToast.getTextOfLatestToast());

		((Spinner) tractor.findViewById(R.id.serviceStatus)).setSelection(1);
		((ThumbEdit) tractor.findViewById(R.id.teamDriver)).setText("DRV-99");
		shadowOf(tractor).clickMenuItem(R.id.menu_send);
		// An unknown team driver is refused only by the back end; the screen stays in edit mode
		// and the stored service status keeps its old value, so neither change was saved.
		waitUntilLater(() -> "Driver DRV-99 does not exist.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(tractor.editMode);
		assertEquals("I", stub.find("tractors", "id", "TRC-3").getAttribute("serviceStatus"));
	}

	/** Taps a lookup row by its result value. */
	private static void tap(DriverThumbListActivity lookup, String row) {
		// Unlike the inherited tap, this waits for no started screen, because the lookup answers
		// by finishing with a result.
		android.widget.ListView list = (android.widget.ListView) lookup.findViewById(R.id.searchListView);
		int position = rows(lookup, R.id.searchListView).indexOf(row);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}
}
