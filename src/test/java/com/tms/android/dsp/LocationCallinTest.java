/*
 * Exercises the call-in list, view and create screens against the stub service. The list is
 * started the way each caller screen would start it: a movement passes a two-element params array
 * of kind and id plus the parsed movement, and the other screens pass only kind and id. Rows open
 * the view screen, whose linked fields start the matching record screens with a serializable
 * record that carries its id. The create form gets its city from the city search and returns its
 * result to the list, which then reloads. Stored call-ins are read from the stub and filtered by
 * movement.
 */
package com.tms.android.dsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tms.android.AppTestBase;
import com.tms.android.R;
import com.tms.android.drs.CarrierActivity;
import com.tms.android.equip.DriverActivity;
import com.tms.android.equip.TractorActivity;
import com.tms.android.general.UserActivity;
import com.tms.android.lib.DateTimeEdit;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.MovementParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Call-ins: the lists of an order, movement, driver, tractor or carrier, one call-in and its links, a new one. */
public class LocationCallinTest extends AppTestBase {

	@Test
	public void listsTheCallinsOfEachRecordAndOpensOneWithItsLinks() {
		startHome();
		CallinListActivity byMovement = callinsOfMovement("MOV-1");
		// Movement MOV-1 starts with two call-ins in the stub. The create test adds a third, and
		// the refused call-in leaves the count at two.
		assertEquals(2, rows(byMovement).getAdapter().getCount());

		// The other callers hand over the kind and the id only.
		Map<String, CallinListActivity> lists = new HashMap<>();
		// Each caller is a kind letter and an id joined by a slash. It is split into the two
		// params the list receives.
		for (String caller : new String[] { "O/ORD-2", "D/DRV-2", "T/TRC-1", "R/CAR-1" }) {
			lists.put(caller, callins(caller.split("/")[0], caller.split("/")[1]));
			// The caller string is the assertion message, so a failure names the list that came
			// back short.
			assertEquals(caller, 2, rows(lists.get(caller)).getAdapter().getCount());
		}
		ListView byDriver = rows(lists.get("D/DRV-2"));
		// Passing a null convertView makes the adapter build the row fresh, so its fields can be
		// read.
		View row = byDriver.getAdapter().getView(0, null, byDriver);
		assertEquals("Kansas City, MO", ((TextView) row.findViewById(R.id.csz)).getText().toString());
		assertEquals("TRC-2", ((TextView) row.findViewById(R.id.tractorId)).getText().toString());
		// On this driver's call-in row the carrier column is hidden.
		assertEquals(View.GONE, row.findViewById(R.id.carrierId).getVisibility());

		CallinViewActivity callin = open(lists.get("T/TRC-1"), 0);
		assertEquals("TRC-1", text(callin, R.id.tractorId));
		assertEquals("DRV-1 - Dale Rivers", text(callin, R.id.driverId));
		assertEquals("Dallas, TX 75201", text(callin, R.id.currentLocation));
		assertEquals("John Smith", text(callin, R.id.enteredBy));
		assertEquals("Loaded and rolling east.", text(callin, R.id.remarks));
		// A tractor's call-in hides the carrier row. The brokered call-in below hides the tractor
		// row instead.
		assertEquals(View.GONE, callin.findViewById(R.id.carrierRow).getVisibility());
		// Each link must start the named screen with the record whose id is shown.
		assertEquals("TRC-1", link(callin, R.id.tractorId, TractorActivity.class));
		assertEquals("DRV-1", link(callin, R.id.driverId, DriverActivity.class));
		assertEquals("jsmith", link(callin, R.id.enteredBy, UserActivity.class));
		assertEquals("ORD-1", link(callin, R.id.orderId, OrderActivity.class));
		assertEquals("MOV-1", link(callin, R.id.moveId, MovementActivity.class));

		CallinViewActivity brokered = open(lists.get("R/CAR-1"), 0);
		assertEquals(View.GONE, brokered.findViewById(R.id.tractorRow).getVisibility());
		assertEquals("CAR-1", link(brokered, R.id.carrierId, CarrierActivity.class));
	}

	@Test
	public void createsACallinOnAMovementWithTheCityPickedFromTheSearch() {
		startHome();
		CallinListActivity list = callinsOfMovement("MOV-1");
		// A RoboMenu is filled through onCreateOptionsMenu so the visibility of the create item
		// can be read.
		RoboMenu menu = new RoboMenu(list);
		list.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.menu_create_callin).isVisible());

		shadowOf(list).clickMenuItem(R.id.menu_create_callin);
		Intent createIntent = shadowOf(list).getNextStartedActivity();
		CallinCreateActivity create = start(CallinCreateActivity.class, createIntent);
		// "Memphis TN" is searched and the first city found is taken. The field then shows it with
		// its zip.
		pickCity(create, "Memphis TN");
		assertEquals("Memphis, TN 38103", text(create, R.id.city));
		// The time is typed as M/D/YYYY HHMM and stored below as 20260307094500, which is year,
		// month, day, hour, minute and seconds.
		enterCallTime(create, "3/7/2026 0945");
		((EditText) create.findViewById(R.id.temperature)).setText("36");
		((EditText) create.findViewById(R.id.remarksText)).setText("Running on time.");
		shadowOf(create).clickMenuItem(R.id.menu_report_send);
		// A successful send finishes the form with RESULT_OK.
		waitUntil(create::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());

		// The list reloads when the create result reaches it, growing from two rows to three.
		shadowOf(list).receiveResult(createIntent, Activity.RESULT_OK, shadowOf(create).getResultIntent());
		waitUntil(() -> rows(list).getAdapter().getCount() == 3);
		// stored lists MOV-1's call-ins in stub order, so the new one is third at index 2.
		Element added = stored("MOV-1").get(2);
		assertEquals("Memphis", added.getAttribute("cityName"));
		assertEquals("20260307094500", added.getAttribute("callDateTime"));
		assertEquals("36", added.getAttribute("temperature"));
		// The tractor and the entering user were never typed on the form, yet both are stored.
		assertEquals("TRC-1", added.getAttribute("tractorId"));
		assertEquals("jsmith", added.getAttribute("enteredByUserId"));
		View row = rows(list).getAdapter().getView(2, null, rows(list));
		assertEquals("Memphis, TN", ((TextView) row.findViewById(R.id.csz)).getText().toString());
	}

	@Test
	public void aCallinWithoutCityOrCallTimeIsNotCreated() {
		startHome();
		// The form is started directly with only a movementId extra, with no list behind it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallinCreateActivity.class);
		intent.putExtra("movementId", "MOV-1");
		CallinCreateActivity create = start(CallinCreateActivity.class, intent);

		shadowOf(create).clickMenuItem(R.id.menu_report_send);
		// With no city, the send is refused on the spot by a toast, and the form stays open.
		assertEquals("A city is required to create a callin.", ShadowToast.getTextOfLatestToast());
		assertFalse(create.isFinishing());

		// The service refuses a call-in without its time; the form stays open.
		pickCity(create, "Dallas TX");
		shadowOf(create).clickMenuItem(R.id.menu_report_send);
		// This time the send goes out. The progress dialog closing means the reply has come back.
		waitUntil(() -> !create.pd.isShowing());
		assertFalse(create.isFinishing());
		// The refused call-in leaves MOV-1 with its original two stored.
		assertEquals(2, stored("MOV-1").size());
	}

	/**
	 * The list as MovementActivity opens it, with the movement as that screen holds it: the stub's reply read
	 * by the app's own query and parser.
	 */
	private static CallinListActivity callinsOfMovement(String id) {
		TmsResponse reply = new WebServiceQuery(RuntimeEnvironment.getApplication(), id, WebServiceQuery.MOVEMENT_DETAIL).callWebService();
		// The detail reply parses to a list, and its first entry is the movement.
		Movement movement = new MovementParser(WebServiceQuery.MOVEMENT_DETAIL).parseDataSet(reply.getBody()).get(0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallinListActivity.class);
		// The params are kind M and the movement's id, with the movement itself as a second extra.
		intent.putExtra("params", new String[] { "M", movement.getId() });
		intent.putExtra("movement", movement);
		CallinListActivity list = start(CallinListActivity.class, intent);
		// An adapter on the list means the call-in query has answered.
		waitUntil(() -> rows(list).getAdapter() != null);
		return list;
	}

	/** The list as the order, driver, tractor and carrier screens open it. */
	private static CallinListActivity callins(String type, String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallinListActivity.class);
		intent.putExtra("params", new String[] { type, id });
		CallinListActivity list = start(CallinListActivity.class, intent);
		waitUntil(() -> rows(list).getAdapter() != null);
		return list;
	}

	private static ListView rows(Activity list) {
		return (ListView) list.findViewById(R.id.listView);
	}

	private static CallinViewActivity open(CallinListActivity list, int position) {
		// A null view with the position standing in as the row id is enough for the list's item
		// listener. nextStarted then starts the view screen the click asked for.
		rows(list).performItemClick(null, position, position);
		return nextStarted(list, CallinViewActivity.class);
	}

	/** Taps a linked field and gives the id of the record handed to the screen it opens. */
	private static String link(CallinViewActivity callin, int field, Class<? extends Activity> screen) {
		click(callin, field);
		Intent intent = startedIntent(callin);
		// The started screen must be the expected class, or the assertion fails before any id is
		// read.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		Object record = intent.getSerializableExtra("data");
		try {
			// The record's type changes with the screen, so getId is called by reflection rather
			// than through a cast. A missing method fails the test as an AssertionError.
			return (String) record.getClass().getMethod("getId").invoke(record);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps the city field, searches for the text and picks the first city found. */
	private static void pickCity(CallinCreateActivity create, String typed) {
		click(create, R.id.city);
		Intent cityIntent = shadowOf(create).getNextStartedActivity();
		CitySearchActivity search = start(CitySearchActivity.class, cityIntent);
		ListView cities = typeSearch(search, typed);
		// The wait lasts until at least one city is listed, because row 0 is clicked next.
		waitUntil(() -> cities.getAdapter() != null && cities.getAdapter().getCount() > 0);
		cities.performItemClick(null, 0, 0);
		assertTrue(search.isFinishing());
		// The search's result is delivered to the form by hand, against the intent the tap
		// started.
		shadowOf(create).receiveResult(cityIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
	}

	/** Types the call time and leaves the field, which reads it. */
	private static void enterCallTime(CallinCreateActivity create, String typed) {
		EditText field = ((DateTimeEdit) create.findViewById(R.id.callTime)).getEditText();
		// The field reads its text when focus leaves it. So focus goes to the field, the text is
		// set, and then focus moves to remarks.
		field.requestFocus();
		field.setText(typed);
		create.findViewById(R.id.remarksText).requestFocus();
		// A null date would mean the typed text was not read as a time.
		assertTrue(((DateTimeEdit) create.findViewById(R.id.callTime)).getDate() != null);
	}

	private List<Element> stored(String movementId) {
		List<Element> list = stub.records("callins");
		// The records list is narrowed with removeIf, leaving that movement's call-ins in stub
		// order.
		list.removeIf(c -> !c.getAttribute("movementId").equals(movementId));
		return list;
	}
}
