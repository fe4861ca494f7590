/*
 * Lets the user pick parameters for a revenue report on a driver, tractor or trailer, then fetches
 * the report as a PDF and opens it in a viewer. The intent extras "id" and "rowType" choose the
 * entity. onCreate fills the spinners and defaults the range to the current month, and the date
 * pickers rewrite the button text. The send menu item calls runReport, which checks the range,
 * builds a server-relative URL from the widgets and downloads on a worker thread. The progress bar
 * is shown before that thread starts and is hidden through uiHandler posts on the main thread.
 */
package com.tms.android.dsp.report;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.FileDownloader;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class ParamEquipmentRevenue extends ActionBarActivity {
	/**
	 * Assigned only when rowType is "t"; runReport reads it only under the same test, so for other
	 * row types it stays null and is never touched.
	 */
	Spinner payeeOption;
	ProgressBar pb;
	String id;
	String rowType;
	Spinner reportBy;
	Button startDate;
	Button endDate;
	/**
	 * Built during construction on the main thread, so it is bound to the main looper; the worker
	 * thread posts every view change through it.
	 */
	Handler uiHandler = new Handler();
	CheckBox checkIncludeFuelInRev;
	CheckBox checkIncludeOtherInRev;
	CheckBox checkSummaryOnly;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_equip_revenue);
		Intent i = getIntent();

		pb = (ProgressBar) findViewById(R.id.progressBar);
		pb.setVisibility(View.GONE);

		id = i.getStringExtra("id");
		rowType = i.getStringExtra("rowType");

		Calendar cal = Calendar.getInstance();
		reportBy = (Spinner) findViewById(R.id.dateType);
		startDate = (Button) findViewById(R.id.startDate);
		endDate = (Button) findViewById(R.id.endDate);
		checkIncludeFuelInRev = (CheckBox) findViewById(R.id.includeFuel);
		checkIncludeOtherInRev = (CheckBox) findViewById(R.id.includeOther);
		checkSummaryOnly = (CheckBox) findViewById(R.id.summaryOnly);

		// rowType must be present in the intent; a missing extra is null and would throw here.
		if (rowType.equalsIgnoreCase("t")) {
			payeeOption = (Spinner) findViewById(R.id.payeeOption);

			ArrayAdapter<CharSequence> payeeOptionAdapter = 
				ArrayAdapter.createFromResource(this,
						R.array.report_tractor_rev_payee_option,
						android.R.layout.simple_spinner_item);
			payeeOptionAdapter.setDropDownViewResource(
					android.R.layout.simple_spinner_dropdown_item);
			payeeOption.setAdapter(payeeOptionAdapter);
		} else {
			findViewById(R.id.payeeOptionRow).setVisibility(View.GONE);
		}

		ArrayAdapter<CharSequence> dateTypeAdapter = ArrayAdapter
				.createFromResource(this,
						R.array.report_date_type_ship_bill_del,
						android.R.layout.simple_spinner_item);
		dateTypeAdapter
				.setDropDownViewResource(
						android.R.layout.simple_spinner_dropdown_item);

		reportBy.setAdapter(dateTypeAdapter);

		// Calendar.MONTH is zero-based, hence the +1; getActualMaximum gives 28 to 31 for the
		// current month, leap years included.
		String lastDayOfMonth = (cal.get(Calendar.MONTH) + 1) + "/"
				+ cal.getActualMaximum(Calendar.DATE) + "/"
				+ cal.get(Calendar.YEAR);
		// The default start day is written "01", while the pickers write days unpadded ("1"), so
		// both forms can reach paramDateConvert and the URL.
		startDate.setText(cal.get(Calendar.MONTH) + 1 + "/01/"
				+ cal.get(Calendar.YEAR));
		endDate.setText(lastDayOfMonth);

		checkIncludeFuelInRev.setChecked(true);
		checkIncludeOtherInRev.setChecked(true);
		checkSummaryOnly.setChecked(false);

		OnDateSetListener startDateSetListener = new OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker arg0, int year, int month,
					int dayOfMonth) {
				// DatePicker months are zero-based too, so month 0 is shown as 1.
				startDate.setText(month + 1 + "/" + dayOfMonth + "/" + year);
			}
		};
		OnDateSetListener endDateSetListener = new OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker arg0, int year, int month,
					int dayOfMonth) {
				endDate.setText(month + 1 + "/" + dayOfMonth + "/" + year);
			}
		};
		startDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog always opens on today's date, not on the date currently shown on the
				// button.
				Calendar cal = Calendar.getInstance();
				DatePickerDialog datePickerDialog = new DatePickerDialog(
						ParamEquipmentRevenue.this, startDateSetListener,
						cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH));
				datePickerDialog.show();
			}
		});

		endDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				DatePickerDialog datePickerDialog = new DatePickerDialog(
						ParamEquipmentRevenue.this, endDateSetListener,
						cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH));
				datePickerDialog.show();
			}
		});
	}

	/**
	 * Parses both button texts with DataFormatter.paramDateConvert. Only a start strictly after
	 * the end is rejected, so a one-day range with equal dates is allowed.
	 */
	private void runReport() {

		DataFormatter formatter = new DataFormatter(
				LoadMaster.getLoadmasterContext());

		Date startDateParam = formatter.paramDateConvert(startDate.getText()
				.toString());
		Date endDateParam = formatter.paramDateConvert(endDate.getText()
				.toString());

		if (startDateParam.after(endDateParam)) {
			Toast.makeText(getApplicationContext(),
					"Start date must be before the end date",
					Toast.LENGTH_SHORT).show();

		} else {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(LoadMaster
							.getLoadmasterContext());
			// A missing "server" preference makes the URL start with "unknown" instead of a host.
			final String baseUrl = prefs.getString("server", "unknown");

			final StringBuilder url = new StringBuilder();
			// "d" selects drivers, "t" tractors, and any other value, including unexpected ones,
			// falls through to trailers.
			if (rowType.equalsIgnoreCase("d")) {
				url.append("/drivers/" + id + "/revenueReport?");
			} else if (rowType.equalsIgnoreCase("t")) {
				url.append("/tractors/" + id + "/revenueReport?");
			} else {
				url.append("/trailers/" + id + "/revenueReport?");
			}

			// Only the first character of the chosen label is sent, so the date-type labels must
			// start with different letters.
			url.append("dateType=").append(
					reportBy.getSelectedItem().toString().charAt(0));
			// The button text is appended unencoded, slashes included, e.g. startDate=3/01/<year>.
			url.append("&startDate=").append(startDate.getText());
			url.append("&endDate=").append(endDate.getText());
			url.append("&reportType=").append(
					checkSummaryOnly.isChecked() ? "S" : "D");
			url.append("&includeFuelInRev=").append(
					(checkIncludeFuelInRev.isChecked() ? "yes" : "no"));
			url.append("&includeOtherInRev=").append(
					(checkIncludeOtherInRev.isChecked() ? "yes" : "no"));
			if (rowType.equalsIgnoreCase("t")) {
				// The full-label test must come before the first-letter test, because "Driver and
				// owner" also starts with D and would otherwise map to C instead of B.
				if ("Driver and owner".equalsIgnoreCase(payeeOption
						.getSelectedItem().toString())) {
					url.append("&payeeOption=").append("B");
				} else if ("D".equalsIgnoreCase(String
						.valueOf(payeeOption.getSelectedItem().toString()
								.charAt(0)))) {
					url.append("&payeeOption=").append("C");
				} else {
					url.append("&payeeOption=").append("O");
				}
			}

			pb.setVisibility(View.VISIBLE);
			// The download runs off the main thread; the URL parts are captured as finals before
			// it starts.
			Thread t = new Thread() {
				@Override
				public void run() {

					// Get the report which should be PDF format and view it.
					File file = FileDownloader.getFile(baseUrl
							+ url.toString(), "pdf");
					// Gives this worker thread a looper queue; each report uses a new Thread, so
					// prepare is never called twice on one thread.
					Looper.prepare();
					// If no file came back, no viewer is started and only the progress bar is
					// hidden below.
					if (file.exists()) {
						Uri path = Uri.fromFile(file);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(path, "application/pdf");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						try {
							// Hides the progress before the viewer launches; the unconditional
							// post below hides it again, which changes nothing further.
							uiHandler.post(new Runnable() {
								public void run() {
									pb.setVisibility(View.GONE);

								}
							});

							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							// The toast is posted to the main thread, 500 ms later, because this
							// code runs on the worker thread.
							uiHandler.postDelayed(new Runnable() {
								public void run() {
									Toast.makeText(
											getApplicationContext(),
											"Unable to find pdf reader. Please install one from the marketplace.",
											Toast.LENGTH_SHORT).show();

								}
							}, 500);

							Log.i("Loadmaster",
									"Cannot find activity to read the pdf!");
						}
					}

					// Runs on every path, including a missing file or no PDF viewer, so the bar
					// never stays visible after a finished download.
					uiHandler.post(new Runnable() {
						public void run() {
							pb.setVisibility(View.GONE);

						}
					});
				}

			};
			t.start();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.report_send, menu);
		return true;
	}

	/**
	 * Returns true for every item, so items other than send are also reported as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_report_send:
			runReport();
			break;
		}
		return true;
	}
}
