/*
 * Lets the user set parameters for a trailer-pool report on a location id, then fetches the report
 * as a PDF and opens it in a viewer. The chosen dates are kept both on the buttons and in the
 * string fields paramStartDate and paramEndDate, and runReport reads only the fields. The send
 * menu item triggers runReport, which builds a server-relative URL and downloads on a worker
 * thread. DissmissProgressRunnable, posted through uiHandler, hides the progress bar from that
 * thread.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.lib.FileDownloader;

import java.io.File;
import java.util.Calendar;

public class ParamTrailerPool extends ActionBarActivity {
	ProgressBar pb;
	String id;

	CheckBox checkIncludeInProgress;
	EditText editNumOfDays;

	/**
	 * Created on the main thread at construction; the worker thread uses it to change views.
	 */
	Handler uiHandler = new Handler();
	
	/**
	 * Mirror the button text; both date listeners update field and button together, so the URL
	 * matches what is displayed.
	 */
	String paramStartDate;
	String paramEndDate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_trailer_pool);
		Intent i = getIntent();

		id = i.getStringExtra("id");

		Calendar cal = Calendar.getInstance();

		pb = (ProgressBar) findViewById(R.id.progressBar);
		pb.setVisibility(View.GONE);

		final Button startDate = (Button) findViewById(R.id.startDate);
		final Button endDate = (Button) findViewById(R.id.endDate);
		checkIncludeInProgress = (CheckBox) findViewById(R.id.includeInProgress);
		editNumOfDays = (EditText)findViewById(R.id.days);

		// Despite the name, this holds the last day of the current month (month +1 because
		// Calendar months are zero-based).
		String currentDate = (cal.get(Calendar.MONTH) + 1) + "/"
				+ cal.getActualMaximum(Calendar.DATE) + "/"
				+ cal.get(Calendar.YEAR);
		paramStartDate = cal.get(Calendar.MONTH) + 1 + "/01/"
				+ cal.get(Calendar.YEAR);
		startDate.setText(paramStartDate);
		paramEndDate = currentDate;
		endDate.setText(paramEndDate);
		
		checkIncludeInProgress.setChecked(false);
		// Sent as the days parameter if left unchanged.
		editNumOfDays.setText("0");
		
		// The buttons are local finals, so only these listeners and the click handlers can reach
		// them after onCreate.
		OnDateSetListener startDateSetListener = new OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker arg0, int year, int month,
					int dayOfMonth) {
				startDate.setText(month + 1 + "/" + dayOfMonth + "/" + year);
				paramStartDate = month + 1 + "/" + dayOfMonth + "/" + year;
			}
		};
		OnDateSetListener endDateSetListener = new OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker arg0, int year, int month,
					int dayOfMonth) {
				endDate.setText(month + 1 + "/" + dayOfMonth + "/" + year);
				paramEndDate = month + 1 + "/" + dayOfMonth + "/" + year;
			}
		};
		startDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pickers always open on today, not on the date already chosen.
				Calendar cal = Calendar.getInstance();
				DatePickerDialog datePickerDialog = new DatePickerDialog(
						ParamTrailerPool.this, startDateSetListener,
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
						ParamTrailerPool.this, endDateSetListener,
						cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH));
				datePickerDialog.show();
			}
		});
	}

	/**
	 * Builds the query from the stored date strings, e.g.
	 * /locations/<id>/trailerPool?&startDate=<start>&endDate=<end>&inprogress=no&days=0, and
	 * prefixes the "server" preference ("unknown" if unset) when downloading.
	 */
	private void runReport() {
		
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(LoadMaster
						.getLoadmasterContext());
		final String baseUrl = prefs.getString("server", "unknown");

		final StringBuilder url = new StringBuilder(
				"/locations/" + id + "/trailerPool?");

		url.append("&startDate=").append(paramStartDate);
		url.append("&endDate=").append(paramEndDate);
		url.append("&inprogress=").append((checkIncludeInProgress.isChecked() ? "yes" : "no"));
		// The EditText text is sent exactly as typed, unencoded.
		url.append("&days=").append(editNumOfDays.getText().toString());

		// Logs only the relative part; the server prefix is added inside the thread.
		Log.i("Loadmaster", url.toString());
		
		pb.setVisibility(View.VISIBLE);
		Thread t = new Thread() {
			@Override
			public void run() {
				// Get the report which should be PDF format and view it.
				Looper.prepare();
				File file = FileDownloader.getFile(baseUrl + url.toString(), "pdf");
				// With no file, no viewer starts and only the bar is hidden below.
				if (file.exists()) {
					Uri path = Uri.fromFile(file);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(path, "application/pdf");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					try {
						uiHandler.post(new DissmissProgressRunnable());
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// Shown on the main thread after 500 ms because this code runs on the
						// worker.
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
				// Runs on every path, so the bar is always hidden once the thread ends normally.
				uiHandler.post(new DissmissProgressRunnable());
			}
		};
		t.start();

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
	 * Inner class reaching the activity's pb; it must run on the main thread, so it is only posted
	 * through uiHandler.
	 */
	class DissmissProgressRunnable implements Runnable {
		public void run() {
			pb.setVisibility(View.GONE);
		}
	}
}
