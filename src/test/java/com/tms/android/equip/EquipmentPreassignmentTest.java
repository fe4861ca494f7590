/*
 * Opens a driver, a tractor and a trailer through their searches and checks the preassignment list
 * that each one's menu opens. Every row's eight text fields are flattened into one string, so a
 * whole list compares as a list of strings, and tapping a row opens its movement.
 */
package com.tms.android.equip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tms.android.R;
import com.tms.android.dsp.Movement;
import com.tms.android.dsp.MovementActivity;
import com.tms.android.dsp.PreassignmentListActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class EquipmentPreassignmentTest extends EquipmentScreens {

	/** Each row as "sequence destination driver tractor trailer loaded empty accepted". */
	private static List<String> shown(PreassignmentListActivity list) {
		ListView view = (ListView) list.findViewById(R.id.listView);
		List<String> rows = new ArrayList<String>();
		// rows() waits until the adapter holds at least one item, so the loop cannot run before
		// the list has loaded.
		for (int i = 0; i < rows(list, R.id.listView).size(); i++) {
			// Each row view is built fresh with no recycled view, and its fields are read in the
			// fixed order of the id array, joined by single spaces with none before the first.
			View row = view.getAdapter().getView(i, null, view);
			StringBuilder s = new StringBuilder();
			for (int id : new int[] {R.id.sequence, R.id.destination, R.id.driverId, R.id.tractorId, R.id.trailerId,
					R.id.loadedDistance, R.id.emptyDistance, R.id.isAccepted}) {
				s.append(s.length() == 0 ? "" : " ").append(((TextView) row.findViewById(id)).getText());
			}
			rows.add(s.toString());
		}
		return rows;
	}

	@Test
	public void listsADriversPreassignmentsAndOpensOnesMovement() {
		DriverSearchActivity search = search(R.id.btnDrivers, DriverSearchActivity.class, "DRV-1");
		DriverActivity driver = tap(search, R.id.searchListView, "DRV-1 - Dale Rivers", DriverActivity.class);
		shadowOf(driver).clickMenuItem(R.id.menu_preassignment);
		PreassignmentListActivity list = next(driver, PreassignmentListActivity.class);
		assertEquals(Arrays.asList(
				"1 Memphis, TN 38103 DRV-1 TRC-1 TRL-1 401.0 12.5 Yes",
				"2 Atlanta, GA 30303 DRV-1 TRC-1 TRL-2 382.0 0.0 No"), shown(list));

		ListView view = (ListView) list.findViewById(R.id.listView);
		// Position 1 is the second row, whose movement is MOV-E4.
		view.performItemClick(view.getAdapter().getView(1, null, view), 1, 1);
		Intent movement = startedIntent(list);
		assertEquals(MovementActivity.class.getName(), movement.getComponent().getClassName());
		assertEquals("MOV-E4", ((Movement) movement.getSerializableExtra("data")).getId());
	}

	@Test
	public void listsATractorsAndATrailersPreassignments() {
		TractorSearchActivity tractors = search(R.id.btnTractors, TractorSearchActivity.class, "TRC-2");
		TractorActivity tractor = tap(tractors, R.id.searchListView, "TRC-2", TractorActivity.class);
		shadowOf(tractor).clickMenuItem(R.id.menu_preassignment);
		assertEquals(Arrays.asList("1 Kansas City, MO 64105 DRV-2 TRC-2 TRL-2 506.0 31.5 Yes"),
				shown(next(tractor, PreassignmentListActivity.class)));

		TrailerSearchActivity trailers = search(R.id.btnTrailers, TrailerSearchActivity.class, "TRL-2");
		TrailerActivity trailer = tap(trailers, R.id.searchListView, "TRL-2", TrailerActivity.class);
		shadowOf(trailer).clickMenuItem(R.id.menu_preassignment);
		// The trailer's list holds its preassignments from two drivers in the order the list
		// returns them, so the row with sequence 2 comes first.
		assertEquals(Arrays.asList(
				"2 Atlanta, GA 30303 DRV-1 TRC-1 TRL-2 382.0 0.0 No",
				"1 Kansas City, MO 64105 DRV-2 TRC-2 TRL-2 506.0 31.5 Yes"),
				shown(next(trailer, PreassignmentListActivity.class)));
	}
}
