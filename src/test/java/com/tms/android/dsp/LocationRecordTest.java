/*
 * Exercises finding and viewing locations against the stub service. The quick search finds them by
 * name. The advanced search form, the location screen in search mode, starts a fresh result list.
 * The location screen is then checked across its four pages, its customer and salesperson links,
 * its contacts, its comments and its images.
 */
package com.tms.android.dsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.tms.android.R;
import com.tms.android.ar.Customer;
import com.tms.android.ar.CustomerActivity;
import com.tms.android.ar.Salesperson;
import com.tms.android.ar.SalespersonActivity;
import com.tms.android.general.CommentCreateActivity;
import com.tms.android.general.ContactListFragment;
import com.tms.android.imaging.ImagesListActivity;
import com.tms.android.lib.GeocodedCityEdit;
import com.tms.android.lib.ThumbEdit;

import org.junit.Test;

import java.time.Duration;

/** Locations: found by name or by criteria, and viewed with their pages, links, comments and images. */
public class LocationRecordTest extends LocationTestBase {

	@Test
	public void findsLocationsByNameAndOpensOne() {
		LocationSearchActivity search = find(startHome(), "acme");
		ListView found = (ListView) search.findViewById(R.id.searchListView);
		// "acme" matches two locations, each listed as id - name.
		assertEquals(2, found.getAdapter().getCount());
		assertEquals("LOC-2 - Acme Memphis Warehouse", found.getAdapter().getItem(1).toString());

		LocationActivity location = open(search, 1);
		assertEquals("LOC-2", text(location, R.id.id));
		assertEquals("Acme Memphis Warehouse", text(location, R.id.name));
		assertEquals("Memphis, TN 38103", ((GeocodedCityEdit) location.findViewById(R.id.csz)).getText());
	}

	@Test
	public void findsLocationsByTheAdvancedSearchForm() {
		// An empty search still opens the list, so its advanced search item can be used.
		LocationSearchActivity search = find(startHome(), "");
		shadowOf(search).clickMenuItem(R.id.menu_advanced_search);
		LocationActivity form = pages(next(search, LocationActivity.class));
		assertEquals("Location Search", form.getTitle().toString());
		((EditText) form.findViewById(R.id.name)).setText("acme*");
		((Spinner) form.findViewById(R.id.isShipper)).setSelection(1);
		// The same menu item on the form runs the search and starts a new result list.
		shadowOf(form).clickMenuItem(R.id.menu_advanced_search);

		LocationSearchActivity hits = next(form, LocationSearchActivity.class);
		ListView found = (ListView) hits.findViewById(R.id.searchListView);
		waitUntil(() -> found.getAdapter() != null);
		// Results that come from the form hide the search box.
		assertEquals(View.GONE, hits.findViewById(R.id.txtSearch).getVisibility());
		// Narrowing by shipper leaves one of the two acme locations.
		assertEquals(1, found.getAdapter().getCount());
		assertEquals("LOC-1 - Acme Dallas Distribution Center", found.getAdapter().getItem(0).toString());
	}

	@Test
	public void showsALocationWithItsPagesLinksCommentsAndImages() {
		LocationActivity location = open(find(startHome(), "LOC-1"), 0);
		assertEquals("Acme Dallas Distribution Center", text(location, R.id.name));
		assertEquals("DC : Distribution center", ((ThumbEdit) location.findViewById(R.id.category)).getText());
		assertEquals("0700", text(location, R.id.mondayOpen));
		assertEquals("Gulf Coast", ((Spinner) location.findViewById(R.id.fuelRegion)).getSelectedItem());
		assertEquals("Yes", ((Spinner) location.findViewById(R.id.isApptRequired)).getSelectedItem());
		// The pager has four pages. Contacts are read from page 2 and comments from page 3 below.
		assertEquals(4, location.mViewPager.getAdapter().getCount());
		assertTrue(text(location, R.id.directions).startsWith("I-35E south"));

		// The customer and salesperson show by name and open their screens.
		ThumbEdit customer = (ThumbEdit) location.findViewById(R.id.customerId);
		assertEquals("Acme Plastics", customer.getText());
		// Tapping the inner edit starts the customer screen. Its Customer extra is read back for
		// its id.
		customer.getEditText().performClick();
		assertEquals("CUST-1", ((Customer) started(location, CustomerActivity.class).getSerializableExtra("data")).getId());
		((ThumbEdit) location.findViewById(R.id.salesperson)).getEditText().performClick();
		assertEquals("SP-1", ((Salesperson) started(location, SalespersonActivity.class).getSerializableExtra("data")).getId());

		location.mViewPager.setCurrentItem(2);
		// Idling the main looper lets the pager build the page's fragment before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Dana Price (Dock manager)\nPhone: 555-410-2200\nMobile: 555-410-2299\nEmail: dock@acme.example",
				page(location, ContactListFragment.class).getListAdapter().getItem(0).toString());
		location.mViewPager.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		ListView comments = (ListView) location.findViewById(R.id.comment_list);
		assertEquals(2, comments.getAdapter().getCount());

		assertTrue(menu(location).findItem(R.id.menu_create_comment).isVisible());
		shadowOf(location).clickMenuItem(R.id.menu_create_comment);
		Intent comment = shadowOf(location).getNextStartedActivity();
		assertEquals(CommentCreateActivity.class.getName(), comment.getComponent().getClassName());
		// The new comment targets the shown location, which is passed under the commentable extra.
		assertEquals("LOC-1", ((Location) comment.getSerializableExtra("commentable")).getId());

		shadowOf(location).clickMenuItem(R.id.menu_images);
		ImagesListActivity images = next(location, ImagesListActivity.class);
		ListView imageList = (ListView) images.findViewById(R.id.imagesList);
		// The list shows 250 ms after the reply.
		waitUntil(() -> {
			// Each check moves the main looper's clock on by 50 ms, so the list's delayed showing
			// comes due after a few rounds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return imageList.getAdapter() != null && imageList.getAdapter().getCount() == 2;
		});
	}
}
