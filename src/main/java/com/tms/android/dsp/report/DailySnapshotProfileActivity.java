/*
 * Shows daily snapshot profiles fetched from a web service in a read-only form, then opens a
 * report screen for the chosen profile. onCreate binds the spinner to an adapter and starts
 * getAvailableProfiles. That method queries on a worker thread, posts parsing and adapter filling
 * to the main-thread handler, then sends an empty message whose handling closes the progress
 * dialog. Selecting an item stores it in profile and copies its values into the text fields. The
 * send menu item passes that profile to a tablet or phone activity, chosen by screen size.
 */
package com.tms.android.dsp.report;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.tms.android.R;
import com.tms.android.lib.Alert;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.DailySnapshotProfileParser;

import java.util.List;

public class DailySnapshotProfileActivity extends ActionBarActivity {
	Spinner profileSpinner;
	ArrayAdapter<DailySnapshotProfile> profileAdapter;
	EditText startDate, endDate, revDateBasis, revGoalBasis, revCodes, driverExitGroups, tractorFleets, trailerGroups;
	EditText nonRevBasis, gauge1, gauge2, gauge3, gauge4;
	DailySnapshotProfile profile;
	ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// set the layout screen
		setContentView(R.layout.activity_daily_snap_profile);
		profileAdapter = new ArrayAdapter<DailySnapshotProfile>(this, android.R.layout.simple_spinner_item);
		profileAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		profileSpinner = (Spinner) findViewById(R.id.profile);
		profileSpinner.setAdapter(profileAdapter);
		profileSpinner.setOnItemSelectedListener(new ProfileSelectedListener());
		startDate = (EditText) findViewById(R.id.startDate);
		endDate = (EditText) findViewById(R.id.endDate);
		revDateBasis = (EditText) findViewById(R.id.revDateBasis);
		revGoalBasis = (EditText) findViewById(R.id.revGoalBasis);
		revCodes = (EditText) findViewById(R.id.revCodes);
		driverExitGroups = (EditText) findViewById(R.id.driverExitGroups);
		tractorFleets = (EditText) findViewById(R.id.tractorFleets);
		trailerGroups = (EditText) findViewById(R.id.trailerGroups);
		gauge1 = (EditText) findViewById(R.id.gauge1);
		gauge2 = (EditText) findViewById(R.id.gauge2);
		gauge3 = (EditText) findViewById(R.id.gauge3);
		gauge4 = (EditText) findViewById(R.id.gauge4);
		nonRevBasis = (EditText) findViewById(R.id.nonRevBasis);
		// With focus disabled the fields cannot be typed into, so they only display values copied
		// from the selected profile.
		startDate.setFocusable(false);
		endDate.setFocusable(false);
		revDateBasis.setFocusable(false);
		revGoalBasis.setFocusable(false);
		revCodes.setFocusable(false);
		driverExitGroups.setFocusable(false);
		tractorFleets.setFocusable(false);
		trailerGroups.setFocusable(false);
		gauge1.setFocusable(false);
		gauge2.setFocusable(false);
		gauge3.setFocusable(false);
		gauge4.setFocusable(false);
		nonRevBasis.setFocusable(false);
		
		// The adapter was created a few lines above and is still empty here, so the fetch runs on
		// every onCreate, including after a configuration change.
		if (profileAdapter.isEmpty()) getAvailableProfiles();
	}

	/**
	 * If the device is a tablet, show the tablet screen,
	 * otherwise show the phone screen. 
	 */
    private void showReport() {
    	Intent i = new Intent();
    	// Masking keeps only the screen size bucket; only XLARGE gets the tablet activity, and
    	// LARGE screens still get the phone one.
    	if ((getResources().getConfiguration().screenLayout
    			& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
    		i.setClass(getApplicationContext(), VitalSignsTabletActivity.class);
    	} else {
    		i.setClass(getApplicationContext(), VitalSignsActivity.class);
    	}
    	// profile is whatever the spinner listener stored last; it is null if no item has been
    	// selected yet.
    	i.putExtra("profile", profile);
    	startActivity(i);
    }
    
    // show the progressbar when connecting and calling the webservice
	private void getAvailableProfiles() {
		pd = ProgressDialog.show(this, "", "Getting available profiles", true);
		Thread t = new Thread() {
			public void run() {
				Looper.prepare(); //For Preparing Message Pool for the child Thread
				try {
					WebServiceQuery ws = new WebServiceQuery(DailySnapshotProfileActivity.this.getApplicationContext(), "", WebServiceQuery.DAILY_SNAPSHOT_PROFILES);
					final TmsResponse response = ws.callWebService();
					// An empty body skips parsing, leaves the adapter as it was and shows no
					// alert, but the dialog is still dismissed below.
					if (!Util.isEmptyString(response.getBody())) {
						// Adapter changes must happen on the UI thread, so parsing and filling are
						// posted to the handler bound to the main looper.
						handler.post(new Runnable() {
							public void run() {
								// clear the data before refilling it
								profileAdapter.clear();
								
								// parse the response
								DailySnapshotProfileParser parser = new DailySnapshotProfileParser();
								List<DailySnapshotProfile> profiles = parser.parseDataSet(response.getBody());
								if (profiles != null) {
									for (DailySnapshotProfile p : profiles) {
										profileAdapter.add(p);
									}
								} else {
									// A null parse leaves the just-cleared adapter empty; the 500
									// ms delay lets the dismiss message, queued after this
									// runnable, close the dialog before the alert appears.
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											Alert.showAlert("", "Unable to retrieve list of profiles", getApplicationContext());										
										}
									}, 500);
								}
							}
						});
					}					
				} catch (Exception e) {
					// Failures are logged with their cause and the user is told the list could
					// not be loaded, after the progress dialog closes.
					Log.e("Loadmaster", "Unable to retrieve daily snapshot profiles", e);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Alert.showAlert("", "Unable to retrieve list of profiles", getApplicationContext());
						}
					}, 500);
				}
				// Reached after success, an empty body or an exception, so the dialog is dismissed
				// on every path; it is queued behind the posted runnable, so dismissal follows the
				// adapter filling.
				handler.sendEmptyMessage(0);
			}
		};
		t.start();			
	}

    /**
     * Runs on the main looper, so both the posted runnables and this message handling touch views
     * safely; any message dismisses pd whatever its content.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            pd.dismiss();
        }
    };

    @Override
    protected void onDestroy() {
        // Closes a dialog still on screen when the activity is destroyed, for example if the fetch
        // outlives the activity.
        if (pd != null && pd.isShowing()) pd.dismiss();
        super.onDestroy();
    }
    
    /**
     * Puts a single space in place of null, empty or "-1": "-1" becomes " ", "" becomes " ", and
     * "ABC" stays "ABC". Any exception is logged by message only and the field keeps its old text.
     */
    private void setTextData(TextView t, String v) {
    	try {
			// -1 IDs mean not applicable 
			if (v != null && v.equals("-1")) v = " ";
			t.setText((v==null || v.equalsIgnoreCase("")) ? " " : v);			
		} catch (Exception e) {
			Log.i("Loadmaster", e.getMessage());
		}
    }
    
    private class ProfileSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// Stored in the shared field that showReport reads when the send menu item is chosen.
			profile = (DailySnapshotProfile) parent.getItemAtPosition(pos);
			setTextData(startDate, profile.getStartDateValue());
			setTextData(endDate, profile.getEndDateValue());
			setTextData(revDateBasis, profile.getRevenueDateBasis());
			setTextData(revGoalBasis, profile.getRevenueGoalBasis()); 
			setTextData(revCodes, profile.getRevenueCodes());
			setTextData(driverExitGroups, profile.getDriverExitGroup());
			setTextData(tractorFleets, profile.getTractorFleet());
			setTextData(trailerGroups, profile.getTrailerGroup());
			setTextData(nonRevBasis, profile.getNonRevenueBasis()); 
			setTextData(gauge1, profile.getGauge1());
			setTextData(gauge2, profile.getGauge2());
			setTextData(gauge3, profile.getGauge3());
			setTextData(gauge4, profile.getGauge4());
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) { }
    	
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
			showReport();
			break;
		}
		return true;		
	}
}
