package com.tms.android.ar;

import android.app.Activity;
import android.widget.ListView;

import com.tms.android.AppTestBase;
import com.tms.android.LoadMaster;
import com.tms.android.R;

/** The steps the customer tests share: from the home screen to a customer, and the report a screen opens. */
abstract class CustomerScreens extends AppTestBase {

	/** Home, "Customers", the name typed and searched: the search screen once its hits are listed. */
	protected CustomerSearchActivity searchCustomers(String name) {
		LoadMaster home = startHome();
		click(home, R.id.btnCustomers);
		CustomerSearchActivity search = next(home, CustomerSearchActivity.class);
		searchFor(search, name);
		return search;
	}

	protected static ListView hits(Activity search) {
		return (ListView) search.findViewById(R.id.searchListView);
	}

	/** Taps a hit of a customer list and opens the customer screen it starts. */
	protected static CustomerActivity openHit(Activity search, int position) {
		ListView list = hits(search);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return nextStarted(search, CustomerActivity.class);
	}

	/** The customer found by name, opened from the home screen. */
	protected CustomerActivity openCustomer(String name) {
		return openHit(searchCustomers(name), 0);
	}

	/** The text of the PDF a report screen handed to the viewer. */
	protected static String reportText(Activity report) throws Exception {
		return pdfText(startedIntent(report));
	}
}
