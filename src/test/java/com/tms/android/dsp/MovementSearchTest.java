/*
 * Drives movement search from home. The first test searches "*", expects one row per stored
 * movement and checks the status, loaded and brokerage labels of two known rows. It then opens one
 * of those rows and finally searches for an id that matches nothing. The second test opens the
 * advanced search, which is a MovementActivity titled for searching, picks brokerage and the first
 * real status code, and checks the list that comes back.
 */
package com.tms.android.dsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.tms.android.AppTestBase;
import com.tms.android.LoadMaster;
import com.tms.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Movements from home: find by id and open one; the advanced search. */
public class MovementSearchTest extends AppTestBase {

	@Test
	public void findMovementsAndOpenOne() {
		LoadMaster home = startHome();
		click(home, R.id.btnMovements);
		MovementSearchActivity list = next(home, MovementSearchActivity.class);
		ListView rows = searchFor(list, "*");
		// "*" lists every movement, so the row count equals the number of movements records in the
		// stub.
		assertEquals(stub.records("movements").size(), rows.getAdapter().getCount());
		// The -1 start stays if an id is not listed, and rowText then fails; each loop pass keeps
		// the last matching index.
		int mov2 = -1, mov3 = -1;
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			String id = rowText(rows, i, R.id.moveId);
			mov2 = id.equals("9002") ? i : mov2;
			mov3 = id.equals("MOV-3") ? i : mov3;
		}
		assertEquals("Available", rowText(rows, mov2, R.id.moveStatus));
		assertEquals("Loaded", rowText(rows, mov2, R.id.isLoaded));
		assertEquals("Brokerage", rowText(rows, mov2, R.id.isBrokerage));
		assertEquals("Delivered", rowText(rows, mov3, R.id.moveStatus));
		assertEquals("Empty", rowText(rows, mov3, R.id.isLoaded));
		assertEquals("Asset", rowText(rows, mov3, R.id.isBrokerage));

		// Passes a freshly built row view as the clicked view, with position and id both set to
		// the row index.
		rows.performItemClick(rows.getAdapter().getView(mov2, null, rows), mov2, mov2);
		MovementActivity move = nextStarted(list, MovementActivity.class);
		assertEquals("9002", text(move, R.id.movementId));
		assertEquals("Movement", move.getTitle().toString());

		// nothing found
		typeSearch(list, "NO-SUCH");
		waitUntil(() -> rows.getAdapter().getCount() == 0);
		waitUntil(() -> "No records to display.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void advancedSearchByBrokerageStatus() {
		LoadMaster home = startHome();
		click(home, R.id.btnMovements);
		MovementSearchActivity list = next(home, MovementSearchActivity.class);
		shadowOf(list).clickMenuItem(R.id.menu_advanced_search);
		MovementActivity search = next(list, MovementActivity.class);
		assertEquals("Movement Search", search.getTitle().toString());

		// the brokerage status codes come from the service, after a blank first choice
		Spinner codes = (Spinner) search.findViewById(R.id.brokerageStatus);
		// Four entries: the blank first choice plus three codes from the service, so index 1 is
		// the first real code.
		waitUntil(() -> codes.getAdapter().getCount() == 4);
		assertEquals("BKA: Awaiting carrier", codes.getAdapter().getItem(1).toString());
		((Spinner) search.findViewById(R.id.isBrokered)).setSelection(1);
		codes.setSelection(1);
		shadowOf(search).clickMenuItem(R.id.menu_advanced_search);

		MovementSearchActivity found = next(search, MovementSearchActivity.class);
		// A list opened from the advanced search hides the free-text search box.
		assertEquals(View.GONE, found.findViewById(R.id.txtSearch).getVisibility());
		ListView rows = (ListView) found.findViewById(R.id.searchListView);
		waitUntil(() -> rows.getAdapter() != null);
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			ids.add(rowText(rows, i, R.id.moveId));
			assertEquals("Brokerage", rowText(rows, i, R.id.isBrokerage));
		}
		assertTrue(ids.toString(), ids.contains("9101") && ids.contains("9102"));
		// The status filter drops 9002 even though it is a brokerage movement.
		assertFalse("9002 has another status", ids.contains("9002"));
	}
}
