/*
 * Collects options for a service-failure report on an id and row type from the intent, fetches the
 * report as a PDF and hands it to a PDF viewer. onCreate sets checkbox defaults, fills the
 * secondary-sort spinner and defaults the range to the current month. It also hides the trends and
 * comments rows when the stored "lmeVersion" is below 11. The send menu item calls runReport,
 * which validates the range, asks getUrlString for the full URL on the main thread and downloads
 * on a worker thread. DismissProgressRunnable is posted through uiHandler to hide the progress bar
 * from that thread.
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
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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

public class ParamServiceFailures extends ActionBarActivity {
	/**
	 * Taken from the activity context and used only for "lmeVersion"; getUrlString reads "server"
	 * from separate preferences obtained through LoadMaster's context.
	 */
	private transient SharedPreferences prefs;
	ProgressBar pb;
	String id;
	String rowType;
	/**
	 * Created at construction on the main thread, so runnables posted to it run where views may be
	 * changed.
	 */
	Handler uiHandler = new Handler();
	Button startDate;
	Button endDate;
    Spinner secondarySort;
	CheckBox includeShippers, includePickups, includeDeliveries, includeConsignees, summaryOnly, includeComments, showTrends;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_service_failure);
		Intent i = getIntent();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		pb = (ProgressBar) findViewById(R.id.progressBar);
		pb.setVisibility(View.GONE);

		id = i.getStringExtra("id");
		rowType = i.getStringExtra("rowType");

		Calendar cal = Calendar.getInstance();
		
		startDate = (Button) findViewById(R.id.startDate);
		endDate = (Button) findViewById(R.id.endDate);
		secondarySort = (Spinner) findViewById(R.id.secondarySort);
        includeShippers = (CheckBox) findViewById(R.id.includeShippers);
        includePickups = (CheckBox) findViewById(R.id.includePickups);
        includeDeliveries = (CheckBox) findViewById(R.id.includeDeliveries);
        includeConsignees = (CheckBox) findViewById(R.id.includeConsignees);
        includeComments = (CheckBox) findViewById(R.id.includeComments);
        showTrends = (CheckBox) findViewById(R.id.showTrends);
        summaryOnly = (CheckBox) findViewById(R.id.summaryOnly);
        
        // With no stored value the default 10 applies, so both rows are hidden. The checkboxes
        // remain and their unchecked state is still sent as N.
        if (prefs.getInt("lmeVersion", 10) < 11) { 
        	findViewById(R.id.rowShowTrends).setVisibility(View.GONE);
        	findViewById(R.id.rowIncludeComments).setVisibility(View.GONE);
        }

        // summaryOnly is not set here, so it starts as the layout defines it.
        includeShippers.setChecked(true);
        includePickups.setChecked(true);
        includeDeliveries.setChecked(true);
        includeConsignees.setChecked(true);
        includeComments.setChecked(false);
        showTrends.setChecked(false);

        ArrayAdapter<CharSequence> sortOptionAdapter = 
            ArrayAdapter.createFromResource(this,
                    R.array.report_service_failure_secondary_sort,
                    android.R.layout.simple_spinner_item);
            sortOptionAdapter.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item);
            // The label's first character becomes the secondarySort value, so the sort labels need
            // different leading letters.
            secondarySort.setAdapter(sortOptionAdapter);

        

		// Month is zero-based (+1), and getActualMaximum returns the real last day of the current
		// month, 28 to 31.
		String lastDayOfMonth = (cal.get(Calendar.MONTH) + 1) + "/"
				+ cal.getActualMaximum(Calendar.DATE) + "/"
				+ cal.get(Calendar.YEAR);
		startDate.setText(cal.get(Calendar.MONTH) + 1 + "/01/"
				+ cal.get(Calendar.YEAR));
		endDate.setText(lastDayOfMonth);

		OnDateSetListener startDateSetListener = new OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker arg0, int year, int month,
					int dayOfMonth) {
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
				// Pickers always open on today, not on the date already shown on the button.
				Calendar cal = Calendar.getInstance();
				DatePickerDialog datePickerDialog = new DatePickerDialog(
						ParamServiceFailures.this, startDateSetListener,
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
						ParamServiceFailures.this, endDateSetListener,
						cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH));
				datePickerDialog.show();
			}
		});

		// Summary mode forces comments and trends off and disabled, so the URL sends N for both.
		// Unchecking re-enables them but leaves them unchecked. The listener is added after the
		// defaults, so it does not react to summaryOnly's initial state.
		summaryOnly.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) { 
					includeComments.setChecked(false);
					includeComments.setEnabled(false);
					showTrends.setChecked(false);
					showTrends.setEnabled(false);
				} else {
					includeComments.setEnabled(true);
					showTrends.setEnabled(true);
				}
			}

		});

	}

	/**
	 * Parses both button texts with DataFormatter.paramDateConvert and rejects only a start
	 * strictly after the end; equal dates pass.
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
			// Built before the thread starts, so every widget is read on the main thread and the
			// worker sees a fixed string.
			final String url = getUrlString();

			pb.setVisibility(View.VISIBLE);
			Thread t = new Thread() {
				@Override
				public void run() {

					// Get the report which should be PDF format and view it.
					File file = FileDownloader.getFile(url, "pdf");
					// Gives the worker thread a looper queue; a fresh Thread per report keeps
					// prepare from running twice on one thread.
					Looper.prepare();
					// A missing file skips the viewer; only the bar is hidden below.
					if (file.exists()) {
						Uri path = Uri.fromFile(file);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(path, "application/pdf");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						try {
							uiHandler.post(new DismissProgressRunnable());

							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							// The toast is posted to the main thread and shown after 500 ms.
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
					// Posted on every path, so on success the bar is hidden twice, with no further
					// effect.
					uiHandler.post(new DismissProgressRunnable());
				}

			};
			t.start();
		}

	}

	/**
	 * Builds the complete request from the widgets, e.g.
	 * <server>/serviceFailures/serviceFailuresReport?startDate=<start>&endDate=<end>&id=<id>&type=<rowType>&reportType=D&includeShippers=Y&…&secondarySort=<letter>.
	 * Dates and id are appended unencoded.
	 */
	private String getUrlString() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(LoadMaster
						.getLoadmasterContext());
		String baseUrl = prefs.getString("server", "unknown");

		StringBuilder url = new StringBuilder(
				baseUrl+"/serviceFailures/serviceFailuresReport?");
		url.append("startDate=").append(startDate.getText());
		url.append("&endDate=").append(endDate.getText());
		url.append("&id=").append(id);
		// The raw rowType extra is passed as a parameter rather than being mapped to a path
		// segment.
		url.append("&type=").append(rowType);
		url.append("&reportType=").append(summaryOnly.isChecked() ? "S" : "D");
		url.append("&includeShippers=").append(includeShippers.isChecked() ? "Y" : "N");
		url.append("&includePickups=").append(includePickups.isChecked() ? "Y" : "N");
		url.append("&includeDeliveries=").append(includeDeliveries.isChecked() ? "Y" : "N");
		url.append("&includeConsignees=").append(includeConsignees.isChecked() ? "Y" : "N");
		url.append("&includeComments=").append(includeComments.isChecked() ? "Y" : "N");
		url.append("&showTrends=").append(showTrends.isChecked() ? "Y" : "N");
		url.append("&secondarySort=").append(secondarySort.getSelectedItem().toString().charAt(0));
		return url.toString();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.report_send, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_report_send:
			runReport();
			break;
		}
		return true;
	}

	/**
	 * An inner class, so it reaches the activity's pb; it must run on the main thread, which is
	 * why it is always posted through uiHandler.
	 */
	class DismissProgressRunnable implements Runnable {
		public void run() {
			pb.setVisibility(View.GONE);
		}
	}
}
