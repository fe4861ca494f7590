/*
 * Opens the customer advanced-search form, taps the pick button of its salesperson field and
 * checks the lookup request, then starts the lookup list by hand with that same intent. The list's
 * typed search narrows its three codes. A tapped row becomes the list's OK result, and handing
 * that result back to the form fills the field.
 */
package com.tms.android.general;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.ar.CustomerActivity;
import com.tms.android.ar.CustomerSearchActivity;
import com.tms.android.lib.ThumbEdit;

import org.junit.Test;

/** A code picked from a lookup list (the salesperson field of the customer search form). */
public class GeneralThumbTest extends GeneralTestBase {

	@Test
	public void pickCodeFromLookupList() {
		LoadMaster home = startHome();
		click(home, R.id.btnCustomers);
		CustomerSearchActivity search = next(home, CustomerSearchActivity.class);
		shadowOf(search).clickMenuItem(R.id.menu_advanced_search);
		CustomerActivity form = next(search, CustomerActivity.class);
		ThumbEdit salesperson = (ThumbEdit) form.findViewById(R.id.salesperson);
		((ViewGroup) salesperson).getChildAt(1).performClick();
		// Robolectric only records started activities, so the pick intent is read here and the
		// list is started from it below; its "kind" extra names the lookup to load.
		Intent pick = shadowOf(form).getNextStartedActivity();
		assertEquals("SALESPERSON", pick.getStringExtra("kind"));

		ThumbListActivity list = start(ThumbListActivity.class, pick);
		ListView rows = (ListView) list.findViewById(R.id.searchListView);
		waitUntil(() -> rows.getAdapter() != null);
		assertEquals(3, rows.getAdapter().getCount());
		assertEquals("SP-1", rows.getAdapter().getItem(0).toString());

		// the typed text filters the list
		typeSearch(list, "2");
		waitUntil(() -> rows.getAdapter().getCount() == 1);
		assertEquals("SP-2", rows.getAdapter().getItem(0).toString());

		clickRow(rows, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		// The result is delivered with the original pick intent so the form can match it to the
		// request it made.
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		assertEquals("SP-2", salesperson.getText());
	}
}
