package com.tms.android.ar.report;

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

/**
 * Screen for the customer revenue report parameters. The chosen options become a query string, and
 * the PDF the server returns is opened in an external viewer.
 */
public class ParamCustomerRevenue extends ActionBarActivity {
    
    String id;
    Handler uiHandler = new Handler();
    String paramDateType;
    String paramStartDate;
    String paramEndDate;
    String paramReportType;
    
    CheckBox checkSummaryOnly;
    CheckBox checkByBridgeAcct;
    CheckBox checkIncludeFuelInRev;
    CheckBox checkIncludeOtherInRev;
    CheckBox checkGroupByRevCode;

    ProgressBar pb;

    /**
     * Keeps paramDateType in step with the spinner. The spinner reports its first item once its
     * layout is done, so the field is set even if the user never touches it.
     */
    private class ReportBySelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                long id) {
            // Only the first character of the label is sent as dateType, so the labels in the
            // array must keep distinct first letters.
            paramDateType = parent.getSelectedItem().toString().substring(0, 1);
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_customer_revenue);

        Intent i = getIntent();
        id = i.getStringExtra("id");

        Calendar cal = Calendar.getInstance();

        pb = (ProgressBar)findViewById(R.id.progressBar);
        pb.setVisibility(View.GONE);

        final Spinner reportBy = (Spinner)findViewById(R.id.dateType);
        final Button startDate = (Button)findViewById(R.id.startDate);
        final Button endDate = (Button)findViewById(R.id.endDate);
        checkSummaryOnly = (CheckBox)findViewById(R.id.summaryOnly);
        checkByBridgeAcct = (CheckBox)findViewById(R.id.byBridgeAcct);
        checkIncludeFuelInRev = (CheckBox)findViewById(R.id.includeFuel);
        checkIncludeOtherInRev = (CheckBox)findViewById(R.id.includeOther);
        checkGroupByRevCode = (CheckBox)findViewById(R.id.groupByRevCode);

        ArrayAdapter<CharSequence> dateTypeAdapter = ArrayAdapter
                .createFromResource(this,
                        R.array.report_date_type_bill_ship_del,
                        android.R.layout.simple_spinner_item);
        dateTypeAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reportBy.setAdapter(dateTypeAdapter);
        reportBy.setOnItemSelectedListener(new ReportBySelectedListener());

        // The default end date is the last day of the current month. If Calendar.MONTH is 1 in a
        // leap year, this gives "2/29/" and the year.
        String currentDate = Integer.toString(cal.get(Calendar.MONTH) + 1)
                + "/"
                + Integer.toString(cal.getActualMaximum(Calendar.DAY_OF_MONTH))
                + "/" + Integer.toString(cal.get(Calendar.YEAR));
        // The default start date is the first of the current month, written with a padded "01".
        // Dates picked later are not padded.
        paramStartDate = Integer.toString(cal.get(Calendar.MONTH) + 1)
                + "/01/" + Integer.toString(cal.get(Calendar.YEAR));
        startDate.setText(paramStartDate);
        paramEndDate = currentDate;
        endDate.setText(paramEndDate);
        // Defaults: fuel and other revenue are included, and the remaining options are off.
        checkByBridgeAcct.setChecked(false);
        checkIncludeFuelInRev.setChecked(true);
        checkIncludeOtherInRev.setChecked(true);
        checkSummaryOnly.setChecked(false);
        checkGroupByRevCode.setChecked(false);

        // The button text and paramStartDate must get the same string, since runReport reads only
        // the field. DatePicker months are 0-based, hence the +1.
        final DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker arg0, int year, int month,
                    int dayOfMonth) {

                startDate.setText(Integer.toString(month + 1) + "/"
                        + Integer.toString(dayOfMonth) + "/"
                        + Integer.toString(year));

                paramStartDate = Integer.toString(month + 1) + "/"
                        + Integer.toString(dayOfMonth) + "/"
                        + Integer.toString(year);
            }

        };

        final DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker arg0, int year, int month,
                    int dayOfMonth) {
                endDate.setText(Integer.toString(month + 1) + "/"
                        + Integer.toString(dayOfMonth) + "/"
                        + Integer.toString(year));

                paramEndDate = Integer.toString(month + 1) + "/"
                        + Integer.toString(dayOfMonth) + "/"
                        + Integer.toString(year);
            }
        };

        // The dialog always opens on today, not on the date already shown on the button.
        startDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Calendar cal = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        ParamCustomerRevenue.this, startDateSetListener,
                        cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.show();
            }
        });

        endDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Calendar cal = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        ParamCustomerRevenue.this, endDateSetListener,
                        cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.show();
            }
        });

    }
    
    /**
     * The progress bar may only be touched on the UI thread, so the worker thread posts this
     * through uiHandler.
     */
    class DismissProgressRunnable implements Runnable {
        public void run() {
            pb.setVisibility(View.GONE);
        }
    }
    
    /**
     * Checks the date range and builds the request URL. The download and the viewer launch run on
     * a worker thread.
     */
    private void runReport() {
        DataFormatter df = new DataFormatter(LoadMaster.getLoadmasterContext());
        Date start = df.paramDateConvert(paramStartDate);
        Date end = df.paramDateConvert(paramEndDate);
        // Equal start and end dates pass. Only a start strictly after the end is rejected.
        if (start.after(end)) {
            Toast.makeText(getApplicationContext(), "Start date must be before the end date", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // With no "server" preference set, the literal "unknown" becomes the URL prefix.
            final String baseUrl = PreferenceManager.getDefaultSharedPreferences(LoadMaster.getLoadmasterContext())
                    .getString("server", "unknown");
            final StringBuilder url = new StringBuilder("/customers/" + id + "/revenueReport?");
            url.append("dateType=").append(paramDateType);
            url.append("&startDate=").append(paramStartDate);
            url.append("&endDate=").append(paramEndDate);
            // reportType is "S" when only the summary is wanted, and "D" otherwise.
            url.append("&reportType=").append(checkSummaryOnly.isChecked() ? "S" : "D");
            url.append("&byBridgeAcct=").append(checkByBridgeAcct.isChecked() ? "yes" : "no");
            url.append("&includeFuelInRev=").append(checkIncludeFuelInRev.isChecked() ? "yes" : "no");
            url.append("&includeOtherInRev=").append(checkIncludeOtherInRev.isChecked() ? "yes" : "no");
            url.append("&groupBy=").append(checkGroupByRevCode.isChecked() ? "yes" : "no");
          
            pb.setVisibility(View.VISIBLE);
            Thread t = new Thread() {
                public void run() {
                    Looper.prepare(); //For Preparing Message Pool for the child Thread
                    // The download blocks, so it must stay off the UI thread.
                    File file = FileDownloader.getFile(baseUrl + url.toString(), "pdf");
                    // If no file results, the progress bar is hidden and no message is shown.
                    if (file.exists()) {
                        final Uri path = Uri.fromFile(file);
                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(path, "application/pdf");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               
	                    try {
	                        // The bar is hidden before the viewer starts. The post at the end of
	                        // run() repeats this, which does no harm because GONE is idempotent.
	                        uiHandler.post(new DismissProgressRunnable());
	                        startActivity(intent);
	                    } catch (ActivityNotFoundException e) {
	                        // The toast goes to the UI thread half a second after the progress
	                        // dismissal posted above.
	                        uiHandler.postDelayed(new Runnable() {
	                            public void run() {
	                                Toast.makeText(getApplicationContext(), 
	                                        "Unable to find pdf reader. Please install one from the marketplace.", Toast.LENGTH_SHORT).show();
	                            }
	                        }, 500L);
	                        Log.i("Loadmaster", "Cannot find activity to read the pdf!");
	                    }
	                }
	                // This runs on every path, including a missing file and a missing viewer, so
	                // the bar never stays visible.
	                uiHandler.post(new DismissProgressRunnable());
                }
            };
            t.start();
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
        // Every menu item is reported as handled, not just the send item.
        return true;
    }    
    
    
    
    

}
