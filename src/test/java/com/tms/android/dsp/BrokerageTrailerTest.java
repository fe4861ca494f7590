/*
 * Checks assigning and clearing the company trailer from a brokerage movement's dispatch screen.
 * It reads the toasts and the trailer1 child the stub keeps on the movement.
 */
package com.tms.android.dsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.tms.android.R;

import org.junit.Test;

/** The company trailer of a brokerage movement: assigned and cleared. */
public class BrokerageTrailerTest extends BrokerageScreens {

	@Test
	public void assignCompanyTrailer() {
		BrokerageDispatchActivity dispatch = openDispatch("9201");
		shadowOf(dispatch).clickMenuItem(R.id.menuUpdateTrailer);
		expectToast("You must select a trailer to be assigned.");

		// BRK-TRL-2 is already on movement BRK-3, so it is refused and 9201 gets no trailer1.
		type(dispatch, R.id.trailerId, "BRK-TRL-2", R.id.carrierId);
		shadowOf(dispatch).clickMenuItem(R.id.menuUpdateTrailer);
		expectToast("Trailer BRK-TRL-2 is on movement BRK-3.");
		assertNull(child(movement("9201"), "trailer1"));

		// A free trailer is stored on the movement together with its type description.
		type(dispatch, R.id.trailerId, "BRK-TRL-3", R.id.carrierId);
		shadowOf(dispatch).clickMenuItem(R.id.menuUpdateTrailer);
		expectToast("Trailer sucessfully assigned to movement.");
		assertEquals("Reefer", child(movement("9201"), "trailer1").getAttribute("trailerTypeDescr"));
	}

	@Test
	public void clearCompanyTrailer() {
		BrokerageDispatchActivity dispatch = openDispatch("9202");
		// Movement 9202 opens with BRK-TRL-1 already assigned and the clear item shown. Clearing
		// empties the field and removes trailer1.
		assertEquals("BRK-TRL-1", field(dispatch, R.id.trailerId));
		assertTrue(menu(dispatch).findItem(R.id.menuClearTrailer).isVisible());
		shadowOf(dispatch).clickMenuItem(R.id.menuClearTrailer);
		expectToast("Trailer sucessfully cleared from movement.");
		assertEquals("", field(dispatch, R.id.trailerId));
		assertNull(child(movement("9202"), "trailer1"));
	}
}
