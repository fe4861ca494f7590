package com.tms.android.dsp.report;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.general.Permissions;

import org.junit.Test;

/** Home "Vital Signs": asset and brokerage vital signs, each shown by its permission bit. */
public class VitalSignsMenuTest extends VitalSignsScreens {

	@Test
	public void menuOpensEachKindsProfiles() {
		VitalSignsMenuActivity menu = openMenu();
		click(menu, R.id.assetvitalSigns);
		next(menu, DailySnapshotProfileActivity.class);
		click(menu, R.id.brokerageVitalSigns);
		next(menu, DailyBrokProfileActivity.class);
	}

	@Test
	public void eachButtonNeedsItsPermission() {
		// the back end grants asset vital signs (bit 38), not brokerage (bit 39)
		stub.root("metadata").setAttribute("perms", String.valueOf(Permissions.PERMS_VITAL_SIGNS_ASSET));
		VitalSignsMenuActivity menu = openMenu();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.assetvitalSigns).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.brokerageVitalSigns).getVisibility());

		// brokerage alone
		stub.root("metadata").setAttribute("perms", String.valueOf(Permissions.PERMS_VITAL_SIGNS_BROKERAGE));
		menu = openMenu();
		assertEquals(View.GONE, menu.findViewById(R.id.assetvitalSigns).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.brokerageVitalSigns).getVisibility());

		// neither: home shows no Vital Signs
		stub.root("metadata").setAttribute("perms", String.valueOf(Permissions.PERMS_CUSTOMER));
		LoadMaster home = startHome();
		assertEquals(View.GONE, home.findViewById(R.id.btnVitalSigns).getVisibility());
	}
}
