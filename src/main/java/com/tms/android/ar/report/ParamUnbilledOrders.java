/*
 * Collects the parameters for an unbilled-orders report for one customer. When the send menu item
 * is picked, it downloads the report as a PDF and hands it to an installed viewer. onCreate fills
 * two spinners from array resources, shows today's date on the cutoff button and keeps the chosen
 * date in a field. runReport reads the widgets and that field, builds a relative request path, and
 * downloads on a worker thread. Results reach the screen through uiHandler, which runs them on the
 * main thread, where the progress bar is hidden again.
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
import com.tms.android.lib.FileDownloader;

import java.io.File;
import java.util.Calendar;

public class ParamUnbilledOrders extends ActionBarActivity {

    /**
     * Cutoff date as month/day/year without zero padding; set in onCreate and by the date picker,
     * read by runReport.
     */
    String paramCutoffDate;
    /**
     * Customer id from the launching intent's "id" extra; it is concatenated into the request path
     * without encoding.
     */
    String paramCustomerId;
    Spinner reportBy;
    Spinner transferStatus;
    CheckBox includeVoidedOrders;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted from the
     * download thread run on the UI thread, where views may be touched.
     */
    Handler uiHandler = new Handler();
    ProgressBar pb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_unbilled_orders);
        Intent i = this.getIntent();

        pb = (ProgressBar) findViewById(R.id.progressBar);
        pb.setVisibility(View.GONE);

        paramCustomerId = i.getStringExtra("id");

        Calendar cal = Calendar.getInstance();
        final Button cutoffDate = (Button) findViewById(R.id.cutoffDate);
        reportBy = (Spinner) findViewById(R.id.reportBy);
        transferStatus = (Spinner) findViewById(R.id.transferStatus);
        includeVoidedOrders = (CheckBox) findViewById(R.id.includeVoidedOrders);

        ArrayAdapter<CharSequence> reportByAdapter = ArrayAdapter.createFromResource(this, R.array.report_unbilled_orders_date_type, android.R.layout.simple_spinner_item);
        reportByAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reportBy.setAdapter(reportByAdapter);
        // Preselects the second entry of the report-by array as the default.
        reportBy.setSelection(1);

        ArrayAdapter<CharSequence> transferTypeAdapter = ArrayAdapter.createFromResource(this, R.array.report_unbilled_orders_transfer_type, android.R.layout.simple_spinner_item);
        transferTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        transferStatus.setAdapter(transferTypeAdapter);
        
        // Calendar months are zero-based, so one is added: month index 2 shows as 3. Day and month
        // are not padded, so the fifth day appears as 5, not 05.
        String currentDate = (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DATE) + "/" + cal.get(Calendar.YEAR);
        paramCutoffDate = currentDate;
        cutoffDate.setText(currentDate);

        includeVoidedOrders.setChecked(false);

        // Fires when the user confirms the picker; the month it receives is also zero-based, hence
        // the same +1 conversion, keeping the field and the button text in one format.
        final DatePickerDialog.OnDateSetListener cutoffDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                String selectedDate = (month + 1) + "/" + day + "/" + year;
                paramCutoffDate = selectedDate;
                cutoffDate.setText(selectedDate);
            }
        };

        cutoffDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                // The picker always opens on today's date, not on the cutoff chosen before.
                DatePickerDialog datePickerDialog = new DatePickerDialog(ParamUnbilledOrders.this, cutoffDateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
                datePickerDialog.show();
            }
        });
    }

    /**
     * Builds the report path from the current widget state, shows the progress bar, then downloads
     * on a background thread so the network call stays off the main thread.
     */
    private void runReport() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LoadMaster.getLoadmasterContext());
        // Server base URL from default preferences; when unset, the literal fallback text is
        // prefixed to the path.
        final String baseUrl = prefs.getString("server", "unknown");

        final StringBuilder url = new StringBuilder("/customers/" + paramCustomerId + "/unbilledOrdersReport?");

        // Only the first character of each spinner label is sent, so two labels sharing a first
        // letter would send the same code.
        url.append("&reportBy=" + reportBy.getSelectedItem().toString().charAt(0));
        url.append("&cutoffDate=" + paramCutoffDate);
        url.append("&transferStatus=" + transferStatus.getSelectedItem().toString().charAt(0));
        url.append("&includeVoided=" + (((includeVoidedOrders.isChecked()) ? "yes" : "no")));

        pb.setVisibility(View.VISIBLE);
        Thread t = new Thread() {

            public void run() {

                // Runs on the worker thread; the returned File is checked with exists() before it
                // is used.
                File file = FileDownloader.getFile(baseUrl + url.toString(), "pdf");
                Looper.prepare(); //For Preparing Message Pool for the child Thread
                if (file.exists()) {
                    Uri path = Uri.fromFile(file);

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The application/pdf MIME type lets the system pick a PDF-capable app;
                    // CLEAR_TOP is set on the viewer intent.
                    intent.setDataAndType(path, "application/" + "pdf");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    try {
                        uiHandler.post(new DismissProgressRunnable());
                        startActivity(intent);
                    }
                    catch (ActivityNotFoundException e) {
                        // With no PDF viewer installed, the toast is posted to the main thread
                        // half a second later, and the miss is logged.
                        uiHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(ParamUnbilledOrders.this.getApplicationContext(), "Unable to find pdf reader. Please install one from the marketplace.", Toast.LENGTH_SHORT).show();
                            }
                        }, 500);
                        Log.i("Loadmaster", "Cannot find activity to read the pdf!");
                    }
                }
                // Reached after both the success and the no-viewer paths, and also when the file
                // does not exist, in which case the user sees no message.
                uiHandler.post(new DismissProgressRunnable());
            }
        };
        t.start();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.report_send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the send item starts the report; any item, handled or not, returns true.
        switch (item.getItemId()) {
            case R.id.menu_report_send:
                runReport();
                break;
        }
        return true;
    }

    /**
     * Posted to uiHandler so the progress bar is hidden on the main thread, the only thread
     * allowed to change views.
     */
    class DismissProgressRunnable implements Runnable {

        @Override
        public void run() {
            pb.setVisibility(View.GONE);
        }
    }

}
