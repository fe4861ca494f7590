/*
 * Exercises the carrier screens against the stubbed service: search from home, the advanced search
 * form, the carrier's pages and menu links, editing and saving, and the brokerage revenue report.
 * The helpers chain together. search reaches the list, open taps a row and waits until the carrier
 * layout has its name view, and openCarrier joins them for the first hit. send presses Send and
 * waits for the progress dialog to close. Saved results are checked twice: in the stub's carrier
 * records, and by reopening the carrier through a new search.
 */
package com.tms.android.drs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tms.android.AppTestBase;
import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.dsp.CallinListActivity;
import com.tms.android.dsp.report.ParamBrokerageRevenue;
import com.tms.android.general.Comment;
import com.tms.android.general.CommentCreateActivity;
import com.tms.android.general.ContactListFragment;
import com.tms.android.imaging.ImagesListActivity;
import com.tms.android.lib.DateEdit;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Carriers: find, advanced search, view, edit and save, brokerage revenue report. */
public class CarrierTest extends AppTestBase {

	/** From home "Carriers": types the search and waits for the list. */
	private CarrierSearchActivity search(String typed) {
		// Each call starts again from startHome, so a test can search more than once, as
		// editAndSaveCarrier does to reopen the carrier.
		LoadMaster home = startHome();
		click(home, R.id.btnCarriers);
		CarrierSearchActivity list = next(home, CarrierSearchActivity.class);
		searchFor(list, typed);
		return list;
	}

	/** The text a list row shows. */
	private static String row(ListView rows, int position) {
		// The row is built by the adapter for that position rather than taken from the screen, and
		// its text sits in the listText child.
		return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(R.id.listText)).getText().toString();
	}

	/** Taps a row of the search list and opens the carrier it fetched. */
	private static CarrierActivity open(CarrierSearchActivity list, int position) {
		ListView rows = (ListView) list.findViewById(R.id.searchListView);
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
		CarrierActivity carrier = nextStarted(list, CarrierActivity.class);
		// Fields are only read once the name view exists; before that, findViewById on the carrier
		// screen returns null.
		waitUntil(() -> carrier.findViewById(R.id.name) != null);
		return carrier;
	}

	private CarrierActivity openCarrier(String typed) {
		return open(search(typed), 0);
	}

	@Test
	public void findCarriersByNameAndOpenOne() {
		CarrierSearchActivity list = search("acme");
		ListView rows = (ListView) list.findViewById(R.id.searchListView);
		// Two carriers match the fragment. Row 1 is opened below, so the fields checked there come
		// from CAR-3, not CAR-1.
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("CAR-1 - Acme Trucking", row(rows, 0));
		assertEquals("CAR-3 - Acme Logistics", row(rows, 1));

		CarrierActivity carrier = open(list, 1);
		assertEquals("CAR-3", text(carrier, R.id.id));
		assertEquals("Acme Logistics", text(carrier, R.id.name));
		assertEquals("77 Lake St", text(carrier, R.id.addr1));
		assertEquals("Chicago, IL 60601", ((com.tms.android.lib.GeocodedCityEdit) carrier.findViewById(R.id.csz)).getText());
		assertEquals("Inactive", ((Spinner) carrier.findViewById(R.id.status)).getSelectedItem());
		assertEquals("Unsatisfactory", ((Spinner) carrier.findViewById(R.id.safetyRating)).getSelectedItem());
	}

	@Test
	public void advancedCarrierSearch() {
		CarrierSearchActivity list = search("");
		shadowOf(list).clickMenuItem(R.id.menu_advanced_search);
		CarrierActivity form = next(list, CarrierActivity.class);
		waitUntil(() -> form.findViewById(R.id.name) != null);
		((EditText) form.findViewById(R.id.name)).setText("acme");
		((Spinner) form.findViewById(R.id.status)).setSelection(1);
		shadowOf(form).clickMenuItem(R.id.menu_advanced_search);
		CarrierSearchActivity found = next(form, CarrierSearchActivity.class);
		ListView rows = (ListView) found.findViewById(R.id.searchListView);
		waitUntil(() -> rows.getAdapter() != null);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("CAR-1 - Acme Trucking", row(rows, 0));
	}

	@Test
	public void viewCarrierPagesAndLinks() {
		CarrierActivity carrier = openCarrier("Acme Trucking");
		assertEquals("Acme Trucking", text(carrier, R.id.name));
		assertEquals("Acme Trucking LLC", text(carrier, R.id.legalName));
		assertEquals("1234567", text(carrier, R.id.dotNumber));
		assertEquals("Satisfactory", ((Spinner) carrier.findViewById(R.id.safetyRating)).getSelectedItem());

		// contacts page
		ViewPager pager = (ViewPager) carrier.findViewById(R.id.pager);
		pager.setCurrentItem(1);
		// Idling lets the contacts page's fragment be created before the fragment manager is
		// searched.
		shadowOf(Looper.getMainLooper()).idle();
		ListFragment contacts = null;
		for (Fragment f : carrier.getSupportFragmentManager().getFragments()) {
			if (f instanceof ContactListFragment) {
				contacts = (ListFragment) f;
			}
		}
		assertEquals(2, contacts.getListAdapter().getCount());
		// A contact row's text starts with the name and the role in parentheses, then the phone on
		// its own line.
		assertTrue(contacts.getListAdapter().getItem(0).toString().startsWith("Maria Lopez (Dispatch)\nPhone: 2145550101"));

		// comments page
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		ListView comments = (ListView) carrier.findViewById(R.id.comment_list);
		assertEquals(2, comments.getAdapter().getCount());
		assertEquals("Prefers loads out of Dallas.", ((Comment) comments.getAdapter().getItem(0)).getComments());

		// links to call-ins, images and a new comment
		shadowOf(carrier).clickMenuItem(R.id.menu_callins);
		Intent callins = shadowOf(carrier).getNextStartedActivity();
		assertEquals(CallinListActivity.class.getName(), callins.getComponent().getClassName());
		// Call-ins receive the owner as a params array: a type code at index 0 and the carrier id
		// at index 1.
		String[] params = callins.getStringArrayExtra("params");
		assertEquals("R", params[0]);
		assertEquals("CAR-1", params[1]);

		shadowOf(carrier).clickMenuItem(R.id.menu_images);
		Intent images = shadowOf(carrier).getNextStartedActivity();
		assertEquals(ImagesListActivity.class.getName(), images.getComponent().getClassName());
		assertEquals("P", images.getStringExtra("type"));
		assertEquals("CAR-1", images.getStringExtra("id"));

		shadowOf(carrier).clickMenuItem(R.id.menu_create_comment);
		Intent comment = shadowOf(carrier).getNextStartedActivity();
		assertEquals(CommentCreateActivity.class.getName(), comment.getComponent().getClassName());
		// The new-comment screen receives the whole Carrier as the serializable commentable extra,
		// not only its id.
		assertEquals("CAR-1", ((Carrier) comment.getSerializableExtra("commentable")).getId());
	}

	/** Presses Send after the edits and waits for the update to come back. */
	private static void send(CarrierActivity carrier) {
		shadowOf(carrier).clickMenuItem(R.id.menu_send);
		// pd is a static progress dialog on CarrierActivity, and the wait ends once it closes. The
		// 600 ms idle then runs work posted with a delay on the main looper before the test reads
		// the screen.
		waitUntil(() -> !CarrierActivity.pd.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	@Test
	public void editAndSaveCarrier() {
		CarrierActivity carrier = openCarrier("Blue Line");
		shadowOf(carrier).clickMenuItem(R.id.menu_edit);
		((EditText) carrier.findViewById(R.id.name)).setText("Blue Line Freight Co");
		((EditText) carrier.findViewById(R.id.mcNumber)).setText("556699");
		((Spinner) carrier.findViewById(R.id.brokerageAuthStatus)).setSelection(1);
		pickDate(((DateEdit) carrier.findViewById(R.id.liabiltyExpireDate)).getEditText(), 2027, 6, 30);
		send(carrier);

		assertEquals("Blue Line Freight Co", stub.find("carriers", "id", "CAR-2").getAttribute("name"));
		assertEquals("556699", stub.find("carriers", "id", "CAR-2").getAttribute("mcNumber"));
		// Spinner position 1 is stored as the code A and shown as Active when the carrier is
		// reopened below.
		assertEquals("A", stub.find("carriers", "id", "CAR-2").getAttribute("brokerAuthStatus"));
		// The stored date is checked by prefix only: it begins with year, month and day digits,
		// while the field shows month/day/year.
		assertTrue(stub.find("carriers", "id", "CAR-2").getAttribute("liabExpireDate").startsWith("20270630"));
		assertEquals("06/30/2027", ((DateEdit) carrier.findViewById(R.id.liabiltyExpireDate)).getText());
		// After a successful save the name field is no longer focusable, so the screen has left
		// edit mode.
		assertFalse(carrier.findViewById(R.id.name).isFocusable());
		assertEquals("Blue Line Freight Co", text(carrier, R.id.name));

		// a comment added afterwards keeps the saved values
		shadowOf(carrier).clickMenuItem(R.id.menu_create_comment);
		Intent comment = shadowOf(carrier).getNextStartedActivity();
		// The comment screen returns RESULT_OK with no data, and the test waits until the
		// carrier's progress bar is gone before reading the intent.
		shadowOf(carrier).receiveResult(comment, Activity.RESULT_OK, null);
		waitUntil(() -> carrier.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		// The activity's own intent now carries the saved name in its data extra. So anything
		// rebuilt from that intent shows the edited values, not the ones the screen was opened
		// with.
		assertEquals("Blue Line Freight Co", ((Carrier) carrier.getIntent().getSerializableExtra("data")).getName());

		CarrierActivity reopened = openCarrier("Blue Line");
		assertEquals("Blue Line Freight Co", text(reopened, R.id.name));
		assertEquals("556699", text(reopened, R.id.mcNumber));
		assertEquals("Active", ((Spinner) reopened.findViewById(R.id.brokerageAuthStatus)).getSelectedItem());
		assertEquals("06/30/2027", ((DateEdit) reopened.findViewById(R.id.liabiltyExpireDate)).getText());
	}

	@Test
	public void unchangedAndRefusedCarrierSaves() {
		CarrierActivity carrier = openCarrier("Acme Trucking");
		shadowOf(carrier).clickMenuItem(R.id.menu_edit);
		// With nothing edited, Send is refused at once with a toast, so this press needs none of
		// send's waiting.
		shadowOf(carrier).clickMenuItem(R.id.menu_send);
		assertEquals("No values have changed.", ShadowToast.getTextOfLatestToast());

		shadowOf(carrier).clickMenuItem(R.id.menu_edit);
		((EditText) carrier.findViewById(R.id.name)).setText("");
		send(carrier);
		assertEquals("Carrier name cannot be blank.", ShadowToast.getTextOfLatestToast());
		// The refused save leaves the stub's record with the old name.
		assertEquals("Acme Trucking", stub.find("carriers", "id", "CAR-1").getAttribute("name"));
		// the form stays in edit mode for another try
		assertTrue(carrier.findViewById(R.id.name).isFocusable());
	}

	@Test
	public void brokerageRevenueReport() throws Exception {
		CarrierActivity carrier = openCarrier("Acme Trucking");
		shadowOf(carrier).clickMenuItem(R.id.menu_brokerage_rev_report);
		ParamBrokerageRevenue report = next(carrier, ParamBrokerageRevenue.class);
		pickDate(report, R.id.startDate, 2025, 1, 1);
		pickDate(report, R.id.endDate, 2025, 12, 31);
		((Spinner) report.findViewById(R.id.groupBy)).setSelection(1);
		shadowOf(report).clickMenuItem(R.id.menu_report_send);
		Intent view = startedIntent(report);
		// Extracted PDF text can separate words by runs of spaces or tabs. Collapsing each run to
		// one space lets the phrases below match regardless of column layout.
		String pdf = pdfText(view).replaceAll("[ \t]+", " ");
		// The whole report text is passed as each assertion's message, so a failure shows what the
		// report held.
		assertTrue(pdf, pdf.contains("Carrier: CAR-1 - Acme Trucking"));
		assertTrue(pdf, pdf.contains("Ship date 1/1/2025 to 12/31/2025; status: Delivered"));
		assertTrue(pdf, pdf.contains("Order ORD-B101"));
		assertTrue(pdf, pdf.contains("Order ORD-B102"));
		// The carrier's two loads in range both belong to CUST-1: revenue 4300.00 minus pay
		// 3600.00 gives profit 700.00.
		assertTrue(pdf, pdf.contains("Total CUST-1 Acme Plastics: 2 loads Revenue 4300.00 Pay 3600.00 Profit 700.00"));
		assertTrue(pdf, pdf.contains("Report total: 2 loads"));
		assertFalse(pdf, pdf.contains("ORD-B103") || pdf.contains("ORD-B104") || pdf.contains("Order ORD-2"));

		// a start after the end is refused before anything is asked
		pickDate(report, R.id.startDate, 2026, 1, 1);
		shadowOf(report).clickMenuItem(R.id.menu_report_send);
		// The toast proves the date order is checked on the parameter screen when the report menu
		// item is pressed.
		assertEquals("Start date must be before the end date", ShadowToast.getTextOfLatestToast());
	}
}
