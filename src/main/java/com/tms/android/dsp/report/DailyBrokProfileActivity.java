/*
 * Shows daily brokerage profiles in a spinner, fills a read-only form with the chosen profile's
 * settings and, from the menu, opens the vital-signs report for it. onCreate builds the views,
 * makes every nested EditText unfocusable, then calls getAvailableProfiles, which shows a progress
 * dialog and queries the web service on a worker thread. Results are parsed and loaded into the
 * adapter on the main thread through handler, and a final empty message to the same handler
 * dismisses the dialog. Selecting a spinner item stores it in profile, which showReport later
 * sends to the report activity as the "profile" extra.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.tms.android.R;
import com.tms.android.lib.Alert;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.DailyBrokProfileParser;

import java.util.List;

public class DailyBrokProfileActivity extends ActionBarActivity {
	Spinner profileSpinner;
	/**
	 * Progress dialog created by getAvailableProfiles; it is dismissed by handler's empty message,
	 * or by onDestroy if it is still showing then.
	 */
	ProgressDialog pd;
	/**
	 * Last profile chosen in the spinner; it stays null until the first selection arrives.
	 */
	DailyBrokProfile profile;
	ArrayAdapter<DailyBrokProfile> profileAdapter;
	
	EditText 
		startDate,
		endDate,
		revDateBasis,
		revGoalBasis,
		revCodes,
		ordertypes,
		operationsUsers,
		dispatchers,
		customers,
		customerSalespersons,
		carrierSalespersons,
		availableOrders,
		coveredOrders,
		inprogressOrders,
		deliveredOrders,
		gauge1,
		gauge2,
		gauge3,
		gauge4;		
	
	/**
	 * Bound to the main looper so work posted from the worker thread touches views on the UI
	 * thread. Runnables posted here and the empty message share one queue, so the adapter fill
	 * runs before the dismiss in handleMessage.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        	pd.dismiss();
        }
    };

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving the activity's window when the activity
        // is destroyed while a fetch is still running.
        if (pd != null && pd.isShowing()) pd.dismiss();
        super.onDestroy();
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_daily_brok_profile);
		
		// Starts empty; getAvailableProfiles fills it, and the spinner shows each item's toString
		// text.
		profileAdapter = new ArrayAdapter<DailyBrokProfile>(this, android.R.layout.simple_spinner_item);		
		profileAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		profileSpinner = (Spinner)findViewById(R.id.profile);
		profileSpinner.setAdapter(profileAdapter);
		profileSpinner.setOnItemSelectedListener(new ProfileSelectedListener());
		
		startDate = (EditText)findViewById(R.id.startDate);
		endDate = (EditText)findViewById(R.id.endDate);
		revDateBasis = (EditText)findViewById(R.id.revDateBasis);
		revGoalBasis = (EditText)findViewById(R.id.revGoalBasis);
		revCodes = (EditText)findViewById(R.id.revCodes);
		ordertypes = (EditText)findViewById(R.id.ordertypes);
		operationsUsers = (EditText)findViewById(R.id.operationsUsers);
		dispatchers = (EditText)findViewById(R.id.dispatchers);
		customers = (EditText)findViewById(R.id.customers);
		customerSalespersons = (EditText)findViewById(R.id.customerSalespersons);
		carrierSalespersons = (EditText)findViewById(R.id.carrierSalespersons);
		availableOrders = (EditText)findViewById(R.id.availableOrders);
		coveredOrders = (EditText)findViewById(R.id.coveredOrders);
		inprogressOrders = (EditText)findViewById(R.id.inprogressOrders);
		deliveredOrders = (EditText)findViewById(R.id.deliveredOrders);
		gauge1 = (EditText)findViewById(R.id.gauge1);
		gauge2 = (EditText)findViewById(R.id.gauge2);
		gauge3 = (EditText)findViewById(R.id.gauge3);
		gauge4 = (EditText)findViewById(R.id.gauge4);	
		
		// Disable all the fields in the form
		ViewGroup group = (ViewGroup)findViewById(R.id.tableLayout); 
		// Walks the whole layout tree so the profile fields show values but cannot be edited.
		disableForm(group);
		
		//======================================================================================
		// Get list of available profiles
		//======================================================================================
		if (profileAdapter.isEmpty()) {
			// The adapter was created a few lines above, so the profile fetch starts on every
			// onCreate.
			getAvailableProfiles();
		}		
	}
	
	//======================================================================================
	// Handle the display of the report
	//======================================================================================
	private void showReport() {
		Intent i = new Intent();
		// Masks out the size bits of screenLayout; only XLARGE screens get the tablet report,
		// while large, normal and small screens get the phone one.
		int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			 i.setClass(getApplicationContext(), BrokerageVitalSignsTabletActivity.class);
		 }
		 else {
			 i.setClass(getApplicationContext(), BrokerageVitalSignsActivity.class);
		 }   		
		// Carries the currently selected profile to whichever report activity was chosen.
		i.putExtra("profile", profile);
		startActivity(i);		
	}
	
	//======================================================================================
	// Get the list of all available profiles
	//======================================================================================
	private void getAvailableProfiles() {
		pd = ProgressDialog.show(this, "", "Getting available profiles", true);
		
		Thread t = new Thread() {
			TmsResponse response;
			public void run() {
				// Prepares a looper for this worker thread; loop is never called, so nothing is
				// dispatched on it.
				Looper.prepare();
				try {					
					String input = "";
					WebServiceQuery ws = new WebServiceQuery(getApplicationContext(),input,WebServiceQuery.DAILY_BROK_PROFILES);
					response = ws.callWebService();
					// An empty body gives no alert and no change to the list, though the dialog is
					// still dismissed below.
					if (Util.isEmptyString(response.getBody())==false) {
						handler.post(new Runnable() {
							public void run() {
								// Clearing before adding makes a repeat fetch replace the list
								// rather than append to it.
								profileAdapter.clear();
								DailyBrokProfileParser parser = new DailyBrokProfileParser();
								List<DailyBrokProfile> profiles = parser.parseDataSet(response.getBody());
								if (profiles != null) {
									for(DailyBrokProfile p : profiles) {
										profileAdapter.add(p);
									}
								}
								else {
									// A null parse result means the body could not be read as
									// profiles; the 500 ms delay lets the dismiss message run
									// before the alert appears.
									handler.postDelayed(new Runnable() {
										public void run() {
											Alert.showAlert("", "Unable to retrieve list of profiles",getApplicationContext());			
										}
									}, 500);							
								}
							}
						});
					}
				} catch (Exception e) {
					// A failure in the web-service call is logged here and reported by an alert
					// posted to the main thread after 500 ms.
					Log.e("Loadmaster", "Unable to retrieve daily brokerage profiles", e);
					handler.postDelayed(new Runnable() {
						public void run() {
							Alert.showAlert("", "Unable to retrieve list of profiles",getApplicationContext());
						}
					}, 500);
				}
				// Sent after both the success path and the exception path, so the dialog is
				// dismissed whether or not profiles arrived.
				handler.sendEmptyMessage(0);
			}
		};
		t.start();
	}
	
	//======================================================================================
	// Utility method to populate a text field
	//======================================================================================
	private void setTextData(EditText t, String v) {
		try {
			// Example: null, "" and "-1" each display as a single space, while any other value,
			// such as "ABC", is shown unchanged.
			if (v!=null && v.equals("-1")) {
				v = " ";
			}
			t.setText((((v!=null) && v.equalsIgnoreCase("")==false)?v:" "));
		} catch (Exception e) {
			Log.i("Loadmaster", e.getMessage().toString());
		}
	}
	
	//======================================================================================
	// Utility method set the text field based on boolean value
	//======================================================================================
	private void setBooleanData(EditText t, Boolean b) {
		try {
			String result;	
			// A null Boolean shows as "No", the same as false.
			result = (((b!=null) && b)?"Yes":"No");
			t.setText(result);
		} catch (Exception e) {
			Log.i("Loadmaster", e.getMessage());
		}
	}
	
	//======================================================================================
	// Disable all the fields in the form
	//======================================================================================
	private void disableForm(ViewGroup group) {
		int count = group.getChildCount();
		for (int i=0; i<count; i++) {
			View view = group.getChildAt(i);
			// EditTexts lose focusability so they can't be edited; recursion enters only groups
			// that have children.
			if (view instanceof EditText) {
				((EditText)view).setFocusable(false);
			}
			if (view instanceof ViewGroup) {
				if (((ViewGroup)view).getChildCount()>0) {
					disableForm((ViewGroup)view);					
				}
			}
		}			
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.report_send, menu);
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
	        case R.id.menu_report_send:
	        	showReport();
	            break;        
	    	}
		// Returns true for every item, so even IDs not handled by the switch are reported as
		// consumed.
		return true;
    }
	
    private class ProfileSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, 
            int pos, long id) {
        	// Stores the selection for showReport, then copies each setting into its field: string
        	// settings go through setTextData and the four order flags through setBooleanData.
        	profile =(DailyBrokProfile)parent.getItemAtPosition(pos);
        	setTextData(startDate, profile.getStartDateValue());
        	setTextData(endDate, profile.getEndDateValue());
        	setTextData(revDateBasis, profile.getRevenueDateBasis());
        	setTextData(revGoalBasis, profile.getRevenueGoalBasis());
        	setTextData(revCodes, profile.getRevenueCodes());
        	setTextData(ordertypes, profile.getOrderTypes());
        	setTextData(operationsUsers, profile.getOperationsUsers());
        	setTextData(dispatchers,profile.getDispatchers());
        	setTextData(customers,profile.getCustomers());
        	setTextData(customerSalespersons,profile.getCustomerSalespersons());
        	setTextData(carrierSalespersons,profile.getCarrierSalespersons());
        	setBooleanData(availableOrders,profile.isAvailableOrders());
        	setBooleanData(coveredOrders,profile.isCoveredOrders());
        	setBooleanData(inprogressOrders,profile.isInprogressOrders());
        	setBooleanData(deliveredOrders,profile.isDeliveredOrders());
        	setTextData(gauge1,profile.getGauge1());
        	setTextData(gauge2,profile.getGauge2());
        	setTextData(gauge3,profile.getGauge3());
        	setTextData(gauge4,profile.getGauge4());
        }

        /**
         * The previous profile and the field values stay as they were.
         */
        public void onNothingSelected(AdapterView<?> parent) {
          // Do nothing.
        }
    }
}
