package com.tms.android.ar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.tms.android.AppTestBase;
import com.tms.android.LoadMaster;
import com.tms.android.R;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

import java.io.File;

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

	/** Waits for the activity the screen starts from its own thread, e.g. the PDF viewer. */
	protected static Intent started(Activity from) {
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(from).getNextStartedActivity();
	}

	/** The text of the PDF a report screen handed to the viewer. */
	protected static String reportText(Activity report) throws Exception {
		Intent view = started(report);
		if (!Intent.ACTION_VIEW.equals(view.getAction()) || !"application/pdf".equals(view.getType())) {
			throw new AssertionError("expected the PDF viewer, got " + view);
		}
		try (PDDocument pdf = Loader.loadPDF(new File(view.getData().getPath()))) {
			return new PDFTextStripper().getText(pdf);
		}
	}
}
