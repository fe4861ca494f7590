/*
 * Each test opens a report parameter screen, sets its controls, sends, and searches the text of
 * the PDF the stub back end returns. Most screens open from the customer menu; commissions open
 * from the salesperson screen, reached through the customer's salesperson field. Date-range
 * reports are first sent with a start after the end, to check that the screen refuses it and
 * starts nothing, then sent again with a valid start. The expected lines carry the totals that the
 * stub's records give for the choices made, so a change to either one changes these strings.
 */
package com.tms.android.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.tms.android.R;
import com.tms.android.ar.report.ParamAgedARActivity;
import com.tms.android.ar.report.ParamCustomerRevenue;
import com.tms.android.ar.report.ParamSalespersonCommission;
import com.tms.android.ar.report.ParamUnbilledOrders;
import com.tms.android.dsp.report.ParamServiceFailures;
import com.tms.android.lib.ThumbEdit;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The customer and salesperson reports: the PDF the back end makes for the choices made on each report screen. */
public class CustomerReportsTest extends CustomerScreens {

	/** Acme Plastics' screen, the report of that menu item. */
	private <T extends Activity> T openReport(int menuItem, Class<T> type) {
		CustomerActivity customer = openCustomer("Acme Plastics");
		shadowOf(customer).clickMenuItem(menuItem);
		return next(customer, type);
	}

	/** Picks a start date after the end date and sends: the screen refuses it. */
	private static void sendStartingAfterTheEnd(Activity report, int startButton) {
		// A start later than the end is refused on the device, and the toast is the only outcome.
		pickDate(report, startButton, 2099, 1, 1);
		shadowOf(report).clickMenuItem(R.id.menu_report_send);
		assertEquals("Start date must be before the end date", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void agedARReportOfTheOpenItems() throws Exception {
		ParamAgedARActivity report = openReport(R.id.menu_aged_ar, ParamAgedARActivity.class);
		((Spinner) report.findViewById(R.id.reportBy)).setSelection(1);
		pickDate(report, R.id.ageDate, 2026, 12, 31);
		((CheckBox) report.findViewById(R.id.pastDueOnly)).setChecked(true);
		// Open credits stay excluded by default, and the totals below rely on that.
		assertFalse(((CheckBox) report.findViewById(R.id.inlcludeOpenCredits)).isChecked());
		later(100);
		shadowOf(report).clickMenuItem(R.id.menu_report_send);

		String pdf = reportText(report);
		assertTrue(pdf, pdf.contains("Customer CUST-1 - Acme Plastics"));
		// Only past-due items are listed: order 1002 falls over 90 days, while orders 1001 and
		// 1005 are left out.
		assertTrue(pdf, pdf.contains("Order 1002  billDate 09/10/2026  open 4,250.00  age 112 days (Over 90 days)"));
		assertFalse(pdf, pdf.contains("Order 1001"));
		assertFalse(pdf, pdf.contains("Order 1005"));
		assertTrue(pdf, pdf.contains("61-90 days: 2,850.00"));
		assertTrue(pdf, pdf.contains("Total open: 9,350.00"));
	}

	@Test
	public void customerRevenueReportForTheDatesPicked() throws Exception {
		ParamCustomerRevenue report = openReport(R.id.menu_customer_revenue, ParamCustomerRevenue.class);
		later(100);
		sendStartingAfterTheEnd(report, R.id.startDate);
		// The refused send starts no activity.
		assertNull(shadowOf(report).getNextStartedActivity());

		pickDate(report, R.id.startDate, 2026, 1, 1);
		((CheckBox) report.findViewById(R.id.includeFuel)).setChecked(false);
		shadowOf(report).clickMenuItem(R.id.menu_report_send);
		String pdf = reportText(report);
		assertTrue(pdf, pdf.contains("Order 1002  billDate 09/10/2026  revenue 3,950.00"));
		// Five orders total 12,330.00 for the chosen range, with fuel left out.
		assertTrue(pdf, pdf.contains("Orders: 5  Total revenue: 12,330.00"));
	}

	@Test
	public void unbilledOrdersReport() throws Exception {
		ParamUnbilledOrders report = openReport(R.id.menu_unbilled_orders, ParamUnbilledOrders.class);
		((Spinner) report.findViewById(R.id.reportBy)).setSelection(0);
		((CheckBox) report.findViewById(R.id.includeVoidedOrders)).setChecked(true);
		later(100);
		// With voided orders included, order 1007 appears, marked both not transferred and voided.
		shadowOf(report).clickMenuItem(R.id.menu_report_send);

		String pdf = reportText(report);
		assertTrue(pdf, pdf.contains("Order 1007  orderDate 12/01/2026  amount 900.00  not transferred  voided"));
		assertTrue(pdf, pdf.contains("Unbilled orders: 3  Total: 2,730.00"));
	}

	@Test
	public void serviceFailuresReportOfACustomer() throws Exception {
		ParamServiceFailures report = openReport(R.id.menu_report_service_failures, ParamServiceFailures.class);
		later(100);
		sendStartingAfterTheEnd(report, R.id.startDate);
		assertNull(shadowOf(report).getNextStartedActivity());

		pickDate(report, R.id.startDate, 2026, 1, 1);
		((CheckBox) report.findViewById(R.id.includeConsignees)).setChecked(false);
		((CheckBox) report.findViewById(R.id.includeComments)).setChecked(true);
		shadowOf(report).clickMenuItem(R.id.menu_report_send);
		String pdf = reportText(report);
		assertTrue(pdf, pdf.contains("Customer CUST-1 - Acme Plastics"));
		assertTrue(pdf, pdf.contains("08/03/2026  order 1001  SH  Late pickup"));
		assertTrue(pdf, pdf.contains("Two pallets crushed at the delivery."));
		assertFalse(pdf, pdf.contains("order 1002"));
		// Two failures are counted in this range, and order 1002 is not among them.
		assertTrue(pdf, pdf.contains("Service failures: 2"));
	}

	@Test
	public void salespersonCommissionReport() throws Exception {
		CustomerActivity customer = openCustomer("Acme Plastics");
		((ThumbEdit) customer.findViewById(R.id.salesperson)).getEditText().performClick();
		// Clicking the salesperson field starts the salesperson screen for this customer's
		// salesperson.
		SalespersonActivity salesperson = nextStarted(customer, SalespersonActivity.class);
		shadowOf(salesperson).clickMenuItem(R.id.menu_salesperson_commission_report);
		ParamSalespersonCommission report = next(salesperson, ParamSalespersonCommission.class);
		later(100);
		// On this screen the start date control has the id startingRecord.
		sendStartingAfterTheEnd(report, R.id.startingRecord);

		pickDate(report, R.id.startingRecord, 2026, 1, 1);
		((Spinner) report.findViewById(R.id.reportType)).setSelection(1);
		shadowOf(report).clickMenuItem(R.id.menu_report_send);
		String pdf = reportText(report);
		assertTrue(pdf, pdf.contains("Salesperson SP-1 - Linda Park at 5.0%"));
		// Commission is revenue times the 5.0% rate: 13,450.00 × 0.05 = 672.50 and 2,975.00 × 0.05
		// = 148.75.
		assertTrue(pdf, pdf.contains("CUST-1 Acme Plastics: revenue 13,450.00  commission 672.50"));
		assertTrue(pdf, pdf.contains("CUST-3 Blue Ridge Foods: revenue 2,975.00  commission 148.75"));
		// Totals add the two customers: 13,450 + 2,975 = 16,425 revenue and 672.50 + 148.75 =
		// 821.25 commission, which is again 5% of the total revenue.
		assertTrue(pdf, pdf.contains("Total revenue: 16,425.00  Total commission: 821.25"));
	}
}
