package com.tms.android.ar.report;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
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
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.FileDownloader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Screen for the salesperson commission report parameters. The report is downloaded as a PDF and
 * opened in an external viewer.
 */
@SuppressLint("SimpleDateFormat")
public class ParamSalespersonCommission extends ActionBarActivity {
    Spinner filterType;
    Button startingRecord;
    Button endingRecord;
    View startingRecordRow;
    View endingRecordRow;
    Spinner dateType;
    Spinner reportType;
    TextView startDateLabel;
    TextView endDateLabel;
    
    ProgressBar pb;
    
    String id;

    /**
     * This handler is created along with the activity on the main thread, so the worker thread can
     * use it to reach the UI.
     */
    Handler uiHandler = new Handler();
    
    String paramStartDate;
    String paramEndDate;

    class DismissProgressRunnable implements Runnable {
        @Override
        public void run() {
            pb.setVisibility(View.GONE);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_salesperson_commission);
        Intent i = getIntent();

        pb = (ProgressBar)findViewById(R.id.progressBar);
        pb.setVisibility(View.GONE);
        
        id = i.getStringExtra("id");
        
        filterType = (Spinner)findViewById(R.id.filterType);
        startingRecord = (Button)findViewById(R.id.startingRecord);
        endingRecord = (Button)findViewById(R.id.endingRecord);
    	startingRecordRow = findViewById(R.id.startingRecordRow);
    	endingRecordRow = findViewById(R.id.endingRecordRow);
    	dateType = (Spinner)findViewById(R.id.dateType);
    	reportType = (Spinner)findViewById(R.id.reportType);
    	
    	startDateLabel = (TextView)findViewById(R.id.startingRecordLabel);
    	endDateLabel = (TextView)findViewById(R.id.endingRecordLabel);

        ArrayAdapter<CharSequence> filterTypeAdapter = ArrayAdapter
                .createFromResource(this, R.array.generic_rangebox,
                        android.R.layout.simple_spinner_item);
        filterTypeAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filterType.setAdapter(filterTypeAdapter);
        filterType.setOnItemSelectedListener(new FilterTypeSelectedListener());
        // The filter row is hidden, so the user cannot change the mode. Index 2 of
        // generic_rangebox alone decides which date rows show and which dates are sent.
        filterType.setSelection(2);
        
		findViewById(R.id.filterTypeRow).setVisibility(View.GONE);

        ArrayAdapter<CharSequence> dateTypeAdapter = ArrayAdapter
                .createFromResource(this,
                        R.array.report_date_type_ship_bill_del,
                        android.R.layout.simple_spinner_item);
        dateTypeAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dateType.setAdapter(dateTypeAdapter);
        
        ArrayAdapter<CharSequence> reportTypeAdapter = ArrayAdapter
                .createFromResource(this,
                        R.array.report_type_det_sum_tot,
                        android.R.layout.simple_spinner_item);
        reportTypeAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reportType.setAdapter(reportTypeAdapter);
        
        // The defaults are today and the same day one month earlier, both zero-padded as
        // MM/dd/yyyy.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
        Calendar cal = Calendar.getInstance();
        endingRecord.setText(format.format(cal.getTime()));
        // Calendar clamps the day when the earlier month is shorter. For example, a 31st moved
        // back into a 30-day month becomes the 30th.
        cal.add(Calendar.MONTH, -1);
        startingRecord.setText(format.format(cal.getTime()));
        
        // Picked dates are written without padding, as M/d/yyyy. No separate field is kept,
        // because runReport reads the button text directly.
        final DatePickerDialog.OnDateSetListener startingDateSetListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker arg0, int year, 
                int month, int dayOfMonth) {
                startingRecord.setText(Integer.toString(month + 1) + "/"
                + Integer.toString(dayOfMonth) + "/"
                + Integer.toString(year));

            }
        };
        final DatePickerDialog.OnDateSetListener endingDateSetListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker arg0, int year, 
                int month, int dayOfMonth) {
                endingRecord.setText(Integer.toString(month + 1) + "/"
                + Integer.toString(dayOfMonth) + "/"
                + Integer.toString(year));
            }
        };
        
        startingRecord.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Calendar cal = Calendar.getInstance();
                    DatePickerDialog datePickerDialog = new DatePickerDialog(
                        ParamSalespersonCommission.this, startingDateSetListener,
                        cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.show();
                }
            });

        endingRecord.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Calendar cal = Calendar.getInstance();
                    DatePickerDialog datePickerDialog = new DatePickerDialog(
                        ParamSalespersonCommission.this, endingDateSetListener,
                        cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.show();
                }
            });
    }

    /**
     * The selected label's first letter sets the mode. "A" hides both date rows, "S" shows a
     * single "Date" row, and "R" shows a start and end range.
     */
    private class FilterTypeSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			if (filterType.getSelectedItem().toString().startsWith("A")) {
                startingRecordRow.setVisibility(View.GONE);
                endingRecordRow.setVisibility(View.GONE);
            } else if (filterType.getSelectedItem().toString().startsWith("S")) {
                startingRecordRow.setVisibility(View.VISIBLE);
                endingRecordRow.setVisibility(View.GONE);
                startDateLabel.setText("Date");
            } else if (filterType.getSelectedItem().toString().startsWith("R")) {
                startingRecordRow.setVisibility(View.VISIBLE);
                endingRecordRow.setVisibility(View.VISIBLE);
                startDateLabel.setText("Start date");
                endDateLabel.setText("End date");
            }
		}

		public void onNothingSelected(AdapterView<?> arg0) {
            // Do nothing.
		}
	}
	
	/**
	 * Validates the dates for the current mode, then downloads and opens the report on a worker
	 * thread.
	 */
	private void runReport() {
        boolean isDatePopulated = true;
        if (filterType.getSelectedItem().toString().startsWith("S")) {
            if (startingRecord.getText() == null || startingRecord.getText().equals("")){
                isDatePopulated = false;
            }
        } else if (filterType.getSelectedItem().toString().startsWith("R")) {
            if (startingRecord.getText() == null || startingRecord.getText().equals("") || endingRecord.getText() == null || endingRecord.getText().equals("")) {
                isDatePopulated = false;
            }
        }
        if (!isDatePopulated) {
            new AlertDialog.Builder(this)
            .setTitle("Invalid parameter")
            .setMessage("Date(s) must be set to run the report.")
            .setPositiveButton(android.R.string.ok, null)
            .show();
        } else {
            DataFormatter df = new DataFormatter(LoadMaster.getLoadmasterContext());
            // Both buttons are parsed in every mode. The ending button always has text from
            // onCreate, even when its row is hidden.
            Date start = df.paramDateConvert(startingRecord.getText().toString());
            Date end = df.paramDateConvert(endingRecord.getText().toString());
            // Equal dates pass. Only a start strictly after the end is rejected.
            if (start.after(end)) {
                Toast.makeText(getApplicationContext(), "Start date must be before the end date", Toast.LENGTH_SHORT).show();
                return;
            } else {
                final String baseUrl = PreferenceManager.getDefaultSharedPreferences(LoadMaster.getLoadmasterContext())
                        .getString("server", "unknown");
                // Spaces in the id are turned into %20 so they fit in the path segment. No other
                // characters are changed.
                final StringBuilder url = new StringBuilder("/salespersons/" + id.replace(" ", "%20") + "/commissionReport?");
                // The first character of each spinner label is the value sent, so labels within
                // each array need distinct first letters.
                url.append("dateType=").append(dateType.getSelectedItem().toString().charAt(0));
                url.append("&reportType=").append(reportType.getSelectedItem().toString().charAt(0));
                // Dates are added only for the "R" and "S" modes. The "A" mode sends neither date.
                if (filterType.getSelectedItem().toString().startsWith("R")) {
                    url.append("&startDate=").append(startingRecord.getText());
                    url.append("&endDate=").append(endingRecord.getText());
                } else if (filterType.getSelectedItem().toString().startsWith("S")) {
                    url.append("&startDate=").append(startingRecord.getText());
                }
                        
                pb.setVisibility(View.VISIBLE);
                Thread t = new Thread() {
                    public void run() {
                        Looper.prepare(); //For Preparing Message Pool for the child Thread
                        // The download blocks, so it runs here instead of on the UI thread.
                        File file = FileDownloader.getFile(baseUrl + url.toString(), "pdf");
                        Log.d("Loadmaster", baseUrl + url.toString());
                        // If no file results, the progress bar is hidden and no message is shown.
                        if (file.exists()) {
                            Uri path = Uri.fromFile(file);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(path, "application/pdf");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                   
                            try {
                                // The progress bar is hidden before the viewer starts. Posting it
                                // again at the end of run() is harmless.
                                uiHandler.post(new DismissProgressRunnable());
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // The toast is posted to the UI thread half a second after the
                                // progress dismissal.
                                uiHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), 
                                                "Unable to find pdf reader. Please install one from the marketplace.", Toast.LENGTH_SHORT).show();
                                    }
                                }, 500L);
                                Log.i("Loadmaster", "Cannot find activity to read the pdf!");
                            }
                        }
                        // This runs on every path, so the bar never stays visible after the thread
                        // ends.
                        uiHandler.post(new DismissProgressRunnable());
                    }
                };
                t.start();
            }
        
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it
        // is present.
        getMenuInflater().inflate(R.menu.report_send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) 
        {
            case R.id.menu_report_send :
                runReport();
                break;
        
        }
        // Every menu item is reported as handled, not only the send item.
        return true;
    }    
}
