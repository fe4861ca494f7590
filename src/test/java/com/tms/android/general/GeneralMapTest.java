package com.tms.android.general;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tms.android.R;
import com.tms.android.ar.CustomerActivity;
import com.tms.android.lib.GeocodedCityEdit;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** An address shown on the map, geocoded first when it has no position (a customer's address fields). */
public class GeneralMapTest extends GeneralTestBase {

	@Test
	public void addressWithoutPositionIsGeocodedThenMapped() {
		CustomerActivity customer = openCustomer("Acme Steel");
		assertEquals("88 Riverside Dr", text(customer, R.id.addr1));
		click(customer, R.id.addr1);
		assertEquals("Getting map position...", ShadowToast.getTextOfLatestToast());
		Intent map = startedIntent(customer);
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("geo:35.1495,-90.0490?q=35.1495,-90.0490", map.getDataString());

		// the record keeps the position found: the city field opens the map at once
		((GeocodedCityEdit) customer.findViewById(R.id.csz)).getEditText().performClick();
		assertEquals("geo:35.1495,-90.0490?q=35.1495,-90.0490", shadowOf(customer).getNextStartedActivity().getDataString());
	}

	@Test
	public void addressTheGeocoderCannotPlace() {
		CustomerActivity customer = openCustomer("Old Mill");
		click(customer, R.id.addr1);
		waitUntil(() -> "Unable to find the map position of this address.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(customer).getNextStartedActivity());
	}
}
