/*
 * Opens unit positions from the Mobile Comm menu through openPositions and checks three views of
 * the same records. These are the list rows, the single-position screen with its links and options
 * menu, and the map screen with its markers and marker dialog. Row 0 (TRC-1) is linked to a
 * driver, movement, tractor and message 1001, so every link is checked from it. Row 2 (TRL-1)
 * checks that an empty driver field opens nothing and that the map and message menu entries are
 * hidden.
 */
package com.tms.android.mc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.tms.android.R;
import com.tms.android.dsp.Movement;
import com.tms.android.dsp.MovementActivity;
import com.tms.android.equip.Driver;
import com.tms.android.equip.DriverActivity;
import com.tms.android.equip.Tractor;
import com.tms.android.equip.TractorActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Unit positions (MC_POSITIONS_LIST 48): the list, one position (McPositionViewActivity) and the map of all
 * (McPositionsMapActivity on the maps stand-in).
 */
public class McPositionTest extends McScreens {

	private McPositionListActivity openPositions() {
		McMenuActivity menu = openMcMenu();
		click(menu, R.id.btnMcPositions);
		McPositionListActivity list = next(menu, McPositionListActivity.class);
		// Returns once the list's adapter is set, so callers can count and read rows at once.
		waitUntil(() -> rows(list).getAdapter() != null);
		return list;
	}

	@Test
	public void listsPositionsAndOpensOne() {
		McPositionListActivity list = openPositions();
		ListView rows = rows(list);
		assertEquals(3, rows.getAdapter().getCount());
		assertEquals("TRC-1", rowText(rows, 0, R.id.unitId));
		assertEquals("DRV-1", rowText(rows, 0, R.id.driverId));
		assertEquals("12/18/2026 08:30AM", rowText(rows, 0, R.id.messageDate));
		assertEquals("Sand Springs, OK", rowText(rows, 0, R.id.nearCity));

		clickRow(rows, 0);
		McPositionViewActivity pos = started(list, McPositionViewActivity.class);
		assertEquals("TRC-1", text(pos, R.id.unitNumber));
		// The driver field joins id and name as "DRV-1 - Rivers, Dale", the last name before the
		// first.
		assertEquals("DRV-1 - Rivers, Dale", text(pos, R.id.driverId));
		assertEquals("M - Macro", text(pos, R.id.positionType));
		assertEquals("Tulsa, OK", text(pos, R.id.largeCity));
		assertEquals("No", text(pos, R.id.ignition));
		assertEquals("NE", text(pos, R.id.direction));
		Menu menu = menu(pos);
		// menu rebuilds the options menu from onCreateOptionsMenu, so visibility reflects what the
		// screen decides for this position.
		assertTrue(menu.findItem(R.id.menu_mc_position_map).isVisible());
		assertTrue(menu.findItem(R.id.menu_mc_message_view).isVisible());

		// the map link needs the maps app
		click(pos, R.id.city);
		// Without the maps package the city link only toasts; once a package named
		// com.google.android.apps.maps is installed on the shadow package manager, the second
		// click starts a view intent.
		assertEquals("Google maps are not available on this device.", ShadowToast.getTextOfLatestToast());
		PackageInfo maps = new PackageInfo();
		maps.packageName = "com.google.android.apps.maps";
		shadowOf(pos.getPackageManager()).installPackage(maps);
		click(pos, R.id.city);
		Intent geo = shadowOf(pos).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, geo.getAction());
		// The geo URI centres at 0,0 and queries the position's latitude and longitude,
		// 36.154,-95.993.
		assertEquals("geo:0,0?q=36.154,-95.993", geo.getDataString());

		click(pos, R.id.driverId);
		Intent driver = startedIntent(pos);
		assertEquals(DriverActivity.class.getName(), driver.getComponent().getClassName());
		assertEquals("DRV-1", ((Driver) driver.getSerializableExtra("data")).getId());

		shadowOf(pos).clickMenuItem(R.id.menu_mc_message_view);
		McMessageActivity message = started(pos, McMessageActivity.class);
		assertEquals("1001", text(message, R.id.messageNumber));
	}

	@Test
	public void positionWithoutPlaceOrMessage() throws InterruptedException {
		McPositionListActivity list = openPositions();
		clickRow(rows(list), 2);
		McPositionViewActivity pos = started(list, McPositionViewActivity.class);
		assertEquals("TRL-1", text(pos, R.id.unitNumber));
		// no driver: the empty driver field opens nothing
		assertEquals("", text(pos, R.id.driverId));
		click(pos, R.id.driverId);
		joinAppThreads();
		// peek leaves the started-activity queue untouched; null means the empty driver field
		// started nothing.
		assertNull(shadowOf(pos).peekNextStartedActivity());
		Menu menu = menu(pos);
		assertFalse(menu.findItem(R.id.menu_mc_position_map).isVisible());
		assertFalse(menu.findItem(R.id.menu_mc_message_view).isVisible());
	}

	@Test
	public void mapShowsThePositionsAndWhatEachIsAbout() {
		McPositionListActivity list = openPositions();
		shadowOf(list).clickMenuItem(R.id.menu_mc_position_map);
		McPositionsMapActivity mapScreen = started(list, McPositionsMapActivity.class);
		GoogleMap map = ((SupportMapFragment) mapScreen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		// a position without a place has no marker
		assertEquals(2, map.getMarkers().size());
		assertEquals("TRC-2", map.getMarkers().get(1).getTitle());
		assertEquals(32.777, map.getMarkers().get(1).getPosition().latitude, 0.0001);

		// The marker's dialog holds one button per linked record; each press is checked against
		// the intent it starts before the next press.
		map.clickMarker(map.getMarkers().get(0));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Unit: TRC-1", shadowOf(dialog).getTitle().toString());
		assertEquals("Sand Springs, OK", ((TextView) dialog.findViewById(R.id.textViewPosition)).getText().toString());

		dialog.findViewById(R.id.btnViewDriver).performClick();
		Intent driver = startedIntent(mapScreen);
		assertEquals(DriverActivity.class.getName(), driver.getComponent().getClassName());
		assertEquals("DRV-1", ((Driver) driver.getSerializableExtra("data")).getId());

		dialog.findViewById(R.id.btnViewMovement).performClick();
		Intent move = startedIntent(mapScreen);
		assertEquals(MovementActivity.class.getName(), move.getComponent().getClassName());
		assertEquals("MOV-1", ((Movement) move.getSerializableExtra("data")).getId());

		dialog.findViewById(R.id.btnViewTractor).performClick();
		Intent tractor = startedIntent(mapScreen);
		assertEquals(TractorActivity.class.getName(), tractor.getComponent().getClassName());
		assertEquals("TRC-1", ((Tractor) tractor.getSerializableExtra("data")).getId());

		dialog.findViewById(R.id.btnViewMessage).performClick();
		Intent message = startedIntent(mapScreen);
		assertEquals(McMessageActivity.class.getName(), message.getComponent().getClassName());
		// The message screen takes its record under "mcMessage", not "data", and its id is an
		// Integer, 1001.
		assertEquals(Integer.valueOf(1001), ((McMessage) message.getSerializableExtra("mcMessage")).getId());

		dialog.findViewById(R.id.btnViewPosition).performClick();
		// The position button opens the same view screen a list row opens, again for TRC-1.
		McPositionViewActivity pos = next(mapScreen, McPositionViewActivity.class);
		assertEquals("TRC-1", text(pos, R.id.unitNumber));
	}
}
