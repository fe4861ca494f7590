package com.tms.android.mc;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.tms.android.LoadMaster;
import com.tms.android.R;

import org.junit.Test;

/** Home "Mobile Comm": messages and positions, each shown by its permission bit. */
public class McMenuTest extends McScreens {

	@Test
	public void menuOpensMessagesAndPositions() {
		McMenuActivity menu = openMcMenu();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.btnMcMessages).getVisibility());
		click(menu, R.id.btnMcMessages);
		next(menu, McMessageListActivity.class);
		click(menu, R.id.btnMcPositions);
		next(menu, McPositionListActivity.class);
	}

	@Test
	public void eachPartNeedsItsPermission() {
		// the back end grants positions (bit 28) and rapid alerts, not MC messages (bit 1)
		stub.root("metadata").setAttribute("perms", String.valueOf(268435456L | 1L));
		McMenuActivity menu = openMcMenu();
		assertEquals(View.GONE, menu.findViewById(R.id.btnMcMessages).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.btnMcPositions).getVisibility());

		// MC messages alone
		stub.root("metadata").setAttribute("perms", "2");
		menu = openMcMenu();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.btnMcMessages).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.btnMcPositions).getVisibility());

		// neither: home shows no Mobile Comm
		stub.root("metadata").setAttribute("perms", "1");
		LoadMaster home = startHome();
		assertEquals(View.GONE, home.findViewById(R.id.btnMobileComm).getVisibility());
	}
}
