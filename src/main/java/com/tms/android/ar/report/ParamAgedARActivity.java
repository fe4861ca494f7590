/*
 * Collects options for an aged accounts-receivable report for the customer whose id arrives in the
 * "id" extra, then builds a query URL from them. The spinner listeners, the date dialogs and the
 * checkbox listeners write the chosen values into the param fields. The two checkboxes are kept
 * opposite to each other. Choosing the send menu item calls runReport, which appends the query to
 * the server address from the default shared preferences. It downloads a PDF on a worker thread
 * and opens it in a PDF viewer, posting progress-bar and toast updates back to the main thread
 * through uiHandler.
 */
package com.tms.android.ar.report;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.lib.FileDownloader;

import java.io.File;
import java.util.Calendar;

public class ParamAgedARActivity extends ActionBarActivity {
	/**
	 * Created with the activity on the main thread, so every runnable posted to it runs on the UI
	 * thread.
	 */
	Handler uiHandler = new Handler();
	ProgressBar pb;
	String id;
	/**
	 * Report-by and report-type values are set only by the spinner listeners; runReport reads
	 * them, so a selection callback must have fired before the report is sent.
	 */
	String paramReportBy;
	String paramReportType;
	String paramInvoiceCutoff;
	String paramPaymentCutoff;
	String paramAgeDate;
	CheckBox pastDueOnly;
	CheckBox includeOpenCredits;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	setContentView(R.layout.report_aged_ar);
    	
    	id = getIntent().getStringExtra("id");
    	
    	Calendar c = Calendar.getInstance();
    	
    	pb = (ProgressBar) findViewById(R.id.progressBar);
    	pb.setVisibility(View.GONE);
    	
    	Spinner reportBy = (Spinner) findViewById(R.id.reportBy);
    	Spinner reportType = (Spinner) findViewById(R.id.reportType);
    	final Button invoiceCutoff = (Button) findViewById(R.id.invoiceCutoffDate);
    	final Button paymentCutoff = (Button) findViewById(R.id.paymentCutoffDate);
    	final Button ageDate = (Button) findViewById(R.id.ageDate);
    	pastDueOnly = (CheckBox) findViewById(R.id.pastDueOnly);
    	includeOpenCredits = (CheckBox) findViewById(R.id.inlcludeOpenCredits);

    	ArrayAdapter<CharSequence> reportByAdapter = ArrayAdapter.createFromResource(this, R.array.report_agear_report_by, android.R.layout.simple_spinner_item);
    	reportByAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	reportBy.setAdapter(reportByAdapter);
    	reportBy.setOnItemSelectedListener(new ReportBySelectedListener());
    	
    	ArrayAdapter<CharSequence> reportTypeAdapter = ArrayAdapter.createFromResource(this, R.array.report_type_det_sum_tot, android.R.layout.simple_spinner_item);
    	reportTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	reportType.setAdapter(reportTypeAdapter);
    	reportType.setOnItemSelectedListener(new ReportTypeSelectedListener());
    	
    	// Calendar.MONTH is zero-based, hence the +1; because the two ints are added before any
    	// string appears, this is arithmetic, e.g. MONTH 2 and day 7 give "3/7/" followed by the
    	// year, with no zero padding.
    	final String currentDate = c.get(Calendar.MONTH)+1 + "/" + c.get(Calendar.DAY_OF_MONTH) + "/" + c.get(Calendar.YEAR);
    	// All three date parameters start as today so the report can be sent without opening any
    	// picker.
    	paramInvoiceCutoff = paramPaymentCutoff = paramAgeDate = currentDate;
    	
    	invoiceCutoff.setText(currentDate);
    	paymentCutoff.setText(currentDate);
    	ageDate.setText(currentDate);
    	
    	// Set before the listeners below are attached, so this default does not change
    	// pastDueOnly.
    	includeOpenCredits.setChecked(true);
    	
    	// Each date listener updates both the visible button text and the query parameter in the
    	// same M/D/YYYY form, applying the same zero-based month correction.
    	final DatePickerDialog.OnDateSetListener invoiceDateSetListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month,int day) {
            	invoiceCutoff.setText(month+1 + "/" + day + "/" + year);
            	paramInvoiceCutoff = month+1 + "/" + day + "/" + year;
            }
        };
        
        final DatePickerDialog.OnDateSetListener paymentDateSetListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month,int day) {
            	paymentCutoff.setText(month+1 + "/" + day + "/" + year);
            	paramPaymentCutoff = month+1 + "/" + day + "/" + year;
            }
        };

        final DatePickerDialog.OnDateSetListener ageDateSetListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month,int day) {
            	ageDate.setText(month+1 + "/" + day + "/" + year);
            	paramAgeDate = month+1 + "/" + day + "/" + year;
            }
        };

        // Each picker opens on today's date, not on the date picked earlier.
        invoiceCutoff.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		Calendar c = Calendar.getInstance();
        		
        		DatePickerDialog datePickerDialog = new DatePickerDialog(ParamAgedARActivity.this, 
        				invoiceDateSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        		datePickerDialog.show();
        	}
        });
        
        paymentCutoff.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		Calendar c = Calendar.getInstance();
        		
        		DatePickerDialog datePickerDialog = new DatePickerDialog(ParamAgedARActivity.this, 
        				paymentDateSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        		datePickerDialog.show();
        	}
        });
        
        ageDate.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		Calendar c = Calendar.getInstance();
        		
        		DatePickerDialog datePickerDialog = new DatePickerDialog(ParamAgedARActivity.this, 
        				ageDateSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        		datePickerDialog.show();
        	}
        });
        
        // The two boxes are kept opposite: changing one sets the other to the reverse, whose
        // listener then sets this one to the value it already has; CompoundButton does not notify
        // when the state is unchanged, so the back-and-forth stops after one step.
        pastDueOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (buttonView.isChecked()) {
					includeOpenCredits.setChecked(false);
				} else {
					includeOpenCredits.setChecked(true);	
				}
			}
        });
        
        includeOpenCredits.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (buttonView.isChecked()) {
					pastDueOnly.setChecked(false);
				} else {
					pastDueOnly.setChecked(true);	
				}
			}
        });
    }
    
    private class ReportTypeSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        	// The spinner label is lower-cased and used directly as the report type; spaces are
        	// encoded later in runReport.
        	paramReportType = parent.getSelectedItem().toString().toLowerCase();
        }

        public void onNothingSelected(AdapterView<?> parent) {}
    }
    
    private class ReportBySelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        	String tmp = parent.getSelectedItem().toString();
        	// Only the first letter of the label decides: G gives gl_date, B gives bill_date, and
        	// any other label gives ship_date.
        	if (tmp.startsWith("G")) paramReportBy = "gl_date";
        	else if (tmp.startsWith("B")) paramReportBy = "bill_date";
        	else paramReportBy = "ship_date";
        }

        public void onNothingSelected(AdapterView<?> parent) {}
    }
    
    /**
     * Views may only be touched on the UI thread, so the worker thread hides the progress bar by
     * posting this to uiHandler.
     */
    class DismissProgressRunnable implements Runnable {
		public void run() {
			pb.setVisibility(View.GONE);
		}
	}
    
    private void runReport() {
    	final String baseUrl;
    	final StringBuilder url;
    	
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LoadMaster.getLoadmasterContext());
        // Without a saved "server" preference the fallback "unknown" becomes the start of the
        // download URL.
        baseUrl = prefs.getString("server", "unknown");

        // The path is relative and joined to baseUrl only inside the worker thread; the id is
        // inserted without encoding.
        url = new StringBuilder("/customers/" + id + "/agedARReport?");
    	
        url.append("reportBy=" + paramReportBy);
        // Only spaces in the report type are encoded as %20; the dates go into the query with
        // their slashes unchanged.
        url.append("&reportType=" + paramReportType.replace(" ", "%20"));
        url.append("&invoiceCutoffDate="+paramInvoiceCutoff);
        url.append("&paymentCutoffDate="+paramPaymentCutoff);
        url.append("&ageDate="+paramAgeDate);
        
        // Each checkbox always adds its parameter, as yes or no, so the server gets both flags
        // every time.
        if (pastDueOnly.isChecked()) url.append("&pastDueOnly=yes"); 
        else url.append("&pastDueOnly=no");
        if (includeOpenCredits.isChecked()) url.append("&includeOpenCredits=yes");
        else url.append("&includeOpenCredits=no");
        
        // Shown here on the UI thread; every path through the worker thread posts
        // DismissProgressRunnable to hide it again.
        pb.setVisibility(View.VISIBLE);
        
    	Thread t = new Thread() {
	        public void run() {
	    		// The download blocks, which is why it runs on this worker thread rather than the
	    		// main thread.
	    		File file = FileDownloader.getFile(baseUrl + url.toString(), "pdf");
	            
	            // Prepare a Looper for this background thread
	            Looper.prepare();

		        // When no file exists nothing is opened, and only the final post below hides the
		        // progress bar.
		        if (file.exists()){
		        	Uri path = Uri.fromFile(file);
		    		Intent retrieveReport = new Intent(Intent.ACTION_VIEW);
		            retrieveReport.setDataAndType(path, "application/pdf");
		            retrieveReport.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            
		            try {
		            	// The bar is hidden before the viewer starts; the later post at the end of
		            	// run repeats this and has no further effect.
		            	uiHandler.post(new DismissProgressRunnable());
		            	startActivity(retrieveReport);
		            } catch (ActivityNotFoundException e) {
		            	// The toast is posted to uiHandler with a 500 ms delay, so it shows on the
		            	// main thread.
		            	uiHandler.postDelayed(new Runnable() {
	    	                public void run() {
	    	                	Toast.makeText(getApplicationContext(), "Unable to find pdf reader. Please install one from the marketplace.", Toast.LENGTH_SHORT).show();
	    	                }
	    	            }, 500);
		            	Log.i("Loadmaster", "Cannot find activity to read the pdf!");
		            }
		        }
		        
    			uiHandler.post(new DismissProgressRunnable());
	        }
	    };
		    
		// runReport returns at once; the result appears later, as the viewer or the toast, after
		// the download finishes.
		t.start();
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	getMenuInflater().inflate(R.menu.report_send, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    	// Only the send item starts a report; the method returns true for any item, marking it
    	// handled.
    	case (R.id.menu_report_send):
    		runReport();
    		break;
    	}
    	
    	return true;
    }
}
