/*
 * Collects brokerage revenue report parameters, builds a query URL from them, downloads the result
 * as a PDF and opens it in an external viewer. onCreate fills three spinners from array resources
 * and defaults the date buttons to the first and last day of the current month. It also wires date
 * pickers and hides the status checkbox rows when the stored "lmeVersion" preference is below 10.
 * The send menu item calls runReport, which checks the date order and encodes the selections into
 * short codes. It then downloads on a worker thread that posts progress bar changes back through
 * uiHandler.
 */
package com.tms.android.dsp.report;

import android.app.DatePickerDialog;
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

@SuppressWarnings("deprecation")
public class ParamBrokerageRevenue extends ActionBarActivity {
	Spinner reportBy, groupBy, secondarySort;
	Button startDate, endDate;
	CheckBox includeDelivered, includeAvailable, includeInProgress, summaryOnly;
	/**
	 * Created during field initialization on the main thread, so it is bound to the main looper;
	 * the download thread posts its view changes through it.
	 */
	Handler uiHandler = new Handler();
	ProgressBar pb;
	private transient SharedPreferences prefs;
	String id;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.report_brokerage_revenue);
		Intent i = getIntent();
		// Inserted into the URL path; a missing extra leaves id null, and concatenation then
		// writes "null" into the path.
		id = i.getStringExtra("id");
		pb = (ProgressBar) findViewById(R.id.progressBar);
		pb.setVisibility(View.GONE);
    	prefs = PreferenceManager.getDefaultSharedPreferences(this);		
		Calendar c = Calendar.getInstance();
		reportBy = (Spinner) findViewById(R.id.dateType);
		startDate = (Button) findViewById(R.id.startDate);
		endDate = (Button) findViewById(R.id.endDate);
		groupBy = (Spinner) findViewById(R.id.groupBy);
		secondarySort = (Spinner) findViewById(R.id.secondarySort);
		includeDelivered = (CheckBox) findViewById(R.id.statusDelivered);
		includeAvailable = (CheckBox) findViewById(R.id.statusAvailable);
		includeInProgress = (CheckBox) findViewById(R.id.statusInProgress);
		summaryOnly = (CheckBox) findViewById(R.id.summaryOnly);
		// Only Delivered is checked by default; Available and In Progress start unchecked.
		includeDelivered.setChecked(true);
		ArrayAdapter<CharSequence> groupByAdapater = ArrayAdapter.createFromResource(this,
				R.array.report_brokerage_rev_group_by, android.R.layout.simple_spinner_item);
        groupByAdapater.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		groupBy.setAdapter(groupByAdapater);

		//Secondary Sort Menu
		ArrayAdapter<CharSequence> secondarySortAdapter = ArrayAdapter.createFromResource(this,
				R.array.report_brokerage_rev_secodary_sort, android.R.layout.simple_spinner_item);
		secondarySortAdapter .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		secondarySort.setAdapter(secondarySortAdapter);
		
	    //Date Type Menu
		ArrayAdapter<CharSequence> dateTypeAdapter = ArrayAdapter.createFromResource(this,
		        R.array.report_date_type_ship_bill_del, android.R.layout.simple_spinner_item);
		dateTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		reportBy.setAdapter(dateTypeAdapter);
		
		// MONTH is zero-based, so 1 means February. In a leap year getActualMaximum gives 29,
		// producing "2/29/" followed by the year.
		String lastDayOfMonth = (c.get(Calendar.MONTH)+1) + "/" + 
				c.getActualMaximum(Calendar.DAY_OF_MONTH) + "/" + c.get(Calendar.YEAR);
		startDate.setText((c.get(Calendar.MONTH)+1) + "/01/" + c.get(Calendar.YEAR));
		endDate.setText(lastDayOfMonth);

		//Date Pickers
        DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int yearSelected,
                    int monthOfYear, int dayOfMonth) {
            	// monthOfYear is zero-based, hence the +1; the day is not zero-padded, so picking
            	// the first of March gives "3/1/" plus the year.
            	startDate.setText((monthOfYear + 1) + "/" + dayOfMonth + "/" + yearSelected);
            }};
            
        DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int yearSelected,
                    int monthOfYear, int dayOfMonth) {
            	endDate.setText((monthOfYear + 1) + "/" + dayOfMonth + "/" + yearSelected);
            }};

		startDate.setOnClickListener(new View.OnClickListener() { 
            public void onClick(View v) {
                // The picker always opens on today's date, not on the date the button currently
                // shows.
                Calendar cal = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                		ParamBrokerageRevenue.this,
                		startDateSetListener,
                        cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            } 
        });
        
		endDate.setOnClickListener(new View.OnClickListener() { 
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                		ParamBrokerageRevenue.this,
                		endDateSetListener,
                        cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            } 
        });
		// A missing preference counts as 10, which keeps the status rows visible; only a stored
		// value below 10 hides them.
		int defaultVersion = 10;
		int version = prefs.getInt("lmeVersion", defaultVersion);
		if (version < 10) {
			findViewById(R.id.statusAvailableRow).setVisibility(View.GONE);
			findViewById(R.id.statusDeliveredRow).setVisibility(View.GONE);
			findViewById(R.id.statusInProgressRow).setVisibility(View.GONE);
		}

	}
	
	private void runReport() {
		DataFormatter formatter = new DataFormatter(LoadMaster.getLoadmasterContext());
		// Both button texts are parsed back into dates; after() is strict, so equal start and end
		// dates pass the check.
		Date startDateParam = formatter.paramDateConvert(startDate.getText().toString());
		Date endDateParam = formatter.paramDateConvert(endDate.getText().toString());
		//Make sure start date is not after end date 
		if (startDateParam.after(endDateParam)) {
			Toast.makeText(getApplicationContext(), "Start date must be before the end date", Toast.LENGTH_SHORT).show();			
		} else {
			// Falls back to "unknown" when no server preference is stored.
			String baseUrl = PreferenceManager.getDefaultSharedPreferences(LoadMaster.getLoadmasterContext()).getString("server", "unknown");
			//Build the query (parameters and new URL)
			String groupByField;
			// The spinner position selects a one-letter code; any position not listed, including
			// -1 when nothing is selected, falls back to "c".
			switch (groupBy.getSelectedItemPosition()) {
	        case 0: groupByField = "a"; break;
	        case 1: groupByField = "c"; break;
	        case 2: groupByField = "d"; break;
	        case 3: groupByField = "r"; break;
	        case 4: groupByField = "p"; break;
	        default: groupByField = "c"; break;			
			}
			// Only two sort codes are sent: 'O' when the label starts with O, otherwise 'S'.
			char sortByChar = secondarySort.getSelectedItem().toString().charAt(0);
			if (sortByChar != 'O') sortByChar = 'S';
			final StringBuilder url = new StringBuilder();
			url.append("/carriers/"+id+"/revenueReport?");
			// The date type is sent as the first character of the selected label.
			url.append("dateType=").append(reportBy.getSelectedItem().toString().charAt(0));
			url.append("&startDate=").append(startDate.getText());
			url.append("&endDate=").append(endDate.getText());
			url.append("&groupBy=").append(groupByField);
			url.append("&sortBy=").append(sortByChar);
			url.append("&reportType=").append(summaryOnly.isChecked()?"S":"D");
			url.append("&statusDelivered=").append(includeDelivered.isChecked()?"yes":"no");
			url.append("&statusAvailable=").append(includeAvailable.isChecked()?"yes":"no");
			url.append("&statusInProgress=").append(includeInProgress.isChecked()?"yes":"no");
			// Shown before the thread starts; the posts to uiHandler hide it again.
			pb.setVisibility(View.VISIBLE);
			//Spawn a new thread to download the file
			Thread t = new Thread() {
				public void run() {
					File file = FileDownloader.getFile(baseUrl +url.toString(), "pdf");
					Looper.prepare();
					// When the download yields no file, no viewer is started, and the post below
					// still hides the bar.
					if (file.exists()) {
						Uri path = Uri.fromFile(file);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(path, "application/pdf");
						// startActivity is called from the worker thread using this activity as
						// the context.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						try {
							uiHandler.post(new Runnable() {
								@Override
								public void run() {
									pb.setVisibility(View.GONE);				
								}
							});
							startActivity(intent);
						}
						catch (ActivityNotFoundException e) {
							uiHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), "Unable to find pdf reader. Please install one from the marketplace.", Toast.LENGTH_SHORT).show();
								}
							}, 500);
							Log.i("Loadmaster", "Cannot find activity to read the pdf!");
						}
					}
					// Runs on every path, so the bar is hidden even when no file was produced; on
					// success it was already hidden, and setting GONE again has no further effect.
					uiHandler.post(new Runnable() {
						@Override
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
		getMenuInflater().inflate(R.menu.report_send, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_report_send:
			// The send action runs the report; any other item id is ignored but still reported as
			// handled.
			runReport();
			break;
		}
		return true;		
	}
	
	
}
