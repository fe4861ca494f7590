/*
 * Shows one stop's details, read-only, from the "stop" extra, and offers navigation to its notes,
 * its reference numbers and, when allowed, its location record. onCreate binds every field, then
 * setupDisplay disables input and fills fields and spinners from the Stop. It wires the
 * location-id and name fields to launchLocationActivity only when the stop has a location id, the
 * location permission is granted and the service version is at least 5. launchLocationActivity
 * runs the lookup on a background thread behind a progress dialog. The main-looper handler carries
 * the UI work and the dismiss message back. The "isEdiStop" flag is forwarded to the notes and
 * reference-number screens.
 */
package com.tms.android.dsp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.general.Permissions;
import com.tms.android.lib.GeocodedEdit;
import com.tms.android.lib.PhoneNumberEdit;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.LocationParser;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

public class StopActivity extends ActionBarActivity{
	Intent i;
	Stop stop;
	Resources res;
	Spinner status, type, apptRequired, apptConfirmed;
	EditText locationId, stopName, contactName, scheduledArrivalEarly, actualArrival, 
			actualDeparture, scheduledArriveLate, zone, hub;
	GeocodedEdit address, csz;
	EditText volume, weight, cases, ediLoc;
	PhoneNumberEdit phone;
	Permissions perms;
	/**
	 * Stays false unless the caller passes the "isEdiStop" extra.
	 */
	boolean isEdiStop = false;
	ProgressDialog pd;
	/**
	 * Any message dismisses pd; messages are sent only from launchLocationActivity, after pd is
	 * assigned there.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
	  @Override
	  public void handleMessage(Message msg) {
	    pd.dismiss();
	  }
	 };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_stop);
		i = this.getIntent();
		res = this.getResources();
		
		locationId = (EditText)findViewById(R.id.locationId);
		stopName = (EditText)findViewById(R.id.stopName);
		address = (GeocodedEdit)findViewById(R.id.address);
		csz = (GeocodedEdit)findViewById(R.id.csz);
		status = (Spinner)findViewById(R.id.status);
		type = (Spinner)findViewById(R.id.type);
		
		contactName = (EditText)findViewById(R.id.contactName);
		scheduledArrivalEarly = (EditText)findViewById(R.id.scheduledArrivalEarly);
		actualArrival = (EditText)findViewById(R.id.actualArrival);
		actualDeparture = (EditText)findViewById(R.id.actualDeparture);
		scheduledArriveLate = (EditText)findViewById(R.id.scheduledArrivalLate);
		zone = (EditText)findViewById(R.id.zone);
		apptRequired = (Spinner)findViewById(R.id.isApptRequired);
		apptConfirmed = (Spinner)findViewById(R.id.apptConfirmed);

		volume = (EditText)findViewById(R.id.stopVolume);
		weight = (EditText)findViewById(R.id.stopWeight);
		cases = (EditText)findViewById(R.id.stopCases);
        ediLoc = (EditText) findViewById(R.id.ediLoc);
		
		phone = (PhoneNumberEdit)findViewById(R.id.phone);
        hub = (EditText)findViewById(R.id.stopHub);

        // Must run after every findViewById above, because setupDisplay touches every field.
        this.setupDisplay();
	}
	
	/**
	 * Spinners are toggled through setEnabled, but text fields only through focusability. They
	 * still receive clicks, so the location listeners on locationId and stopName fire even while
	 * editing is off.
	 */
	public void setFieldsEnabled(boolean blnValue) {
		status.setEnabled(blnValue);
		type.setEnabled(blnValue);
		apptRequired.setEnabled(blnValue);
		apptConfirmed.setEnabled(blnValue);
		locationId.setFocusable(blnValue);
		stopName.setFocusable(blnValue);
		address.setFocusable(blnValue);
		csz.setFocusable(blnValue);	
		contactName.setFocusable(blnValue);
		scheduledArrivalEarly.setFocusable(blnValue);
		actualArrival.setFocusable(blnValue);
		actualDeparture.setFocusable(blnValue);
		scheduledArriveLate.setFocusable(blnValue);
		zone.setFocusable(blnValue);
		volume.setFocusable(blnValue);
		weight.setFocusable(blnValue);
		cases.setFocusable(blnValue);
		ediLoc.setFocusable(blnValue);
		phone.setFocusable(blnValue);
		hub.setFocusable(blnValue);
	}
	
	public void setupDisplay(){
		//Disable fields by default
        setFieldsEnabled(false);

		// Requires the intent to carry extras with a "stop" entry; getExtras returns null when
		// there are none.
		stop = (Stop)i.getExtras().getSerializable("stop");		
		if (i.hasExtra("isEdiStop")){
			isEdiStop = i.getExtras().getBoolean("isEdiStop");
		}
		
		perms = new Permissions(this);
		
		locationId.setText(stop.getLocationId());
		stopName.setText(stop.getLocationName());
		locationId.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_CORRECT); 
		stopName.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
		csz.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
		
		// Location details open only with a location id, the permission and service version 5 or later
		if (!Util.isEmptyString(stop.getLocationId()) && perms.isAllowed(Permissions.PERMS_LOCATION) 
				&& LoadMaster.SERVICE_VERSION >= 5){
			locationId.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					launchLocationActivity(stop.getLocationId());
					
				}
				
			});    	
		} else {
			// Without a listener, the id is recoloured black instead of keeping the layout's
			// colour.
			locationId.setTextColor(Color.BLACK);
		}
		
		// Location details open only with a location id, the permission and service version 5 or later
		if (!Util.isEmptyString(stop.getLocationId()) && perms.isAllowed(Permissions.PERMS_LOCATION) 
				&& LoadMaster.SERVICE_VERSION >= 5){
			stopName.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					launchLocationActivity(stop.getLocationId());
					
				}
				
			});    	
		} else {
			// The name field is recoloured the same way when it gets no location listener.
			stopName.setTextColor(Color.BLACK);
		}
		
		address.setText(stop.getAddress());
		csz.setText(stop.getCityStateZip());	
		address.setGeocodable(stop);
		csz.setGeocodable(stop);	
		
		List<String> statusArray = Arrays.asList(res.getStringArray(R.array.stop_status));
		// indexOf returns the description's position in the stop_status array: a description at
		// index 2 selects spinner item 2. A missing description gives -1.
		int i = statusArray.indexOf(stop.getStatusDescr());
		status.setSelection(i);
		
		List<String> typeArray = Arrays.asList(res.getStringArray(R.array.stop_type));
		i = typeArray.indexOf(stop.getTypeDescr());
		type.setSelection(i);
		
		contactName.setText(stop.getContactName());
		scheduledArrivalEarly.setText(stop.getScheduledArrivalEarly());
		actualArrival.setText(stop.getActualArrival());
		actualDeparture.setText(stop.getActualDeparture());
		scheduledArriveLate.setText(stop.getScheduledArrivalLate());
		zone.setText(stop.getZone());
		// True selects item 1 and false selects item 2, so item 0 is never chosen here;
		// apptConfirmed follows the same mapping.
		apptRequired.setSelection(stop.getIsAppointmentRequired() ? 1 : 2);
		apptConfirmed.setSelection(stop.getIsConfirmed() ? 1 : 2);
		volume.setText(stop.getVolume());
		weight.setText(stop.getWeight());
		cases.setText(stop.getCases());
        ediLoc.setText(stop.getEdiLocCode());
		
		phone.setText(stop.getPhone());
		hub.setText(stop.getHub());
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.stop, menu);
	    
	    // Below service version 3 the whole menuGroup_stop_3 group is hidden.
	    if (LoadMaster.SERVICE_VERSION < 3){
	    	menu.setGroupVisible(R.id.menuGroup_stop_3, false);
	    }
	    
	    return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
        // Both locals shadow the fields; the stop is read again from the intent's "stop" extra.
        Intent i = getIntent();
        Stop stop = (Stop)i.getExtras().getSerializable("stop");

        switch (item.getItemId()) {
            case R.id.menu_note:
                Intent stopNoteListActivity = new Intent();
                stopNoteListActivity.setClass(getApplicationContext(), StopNoteListActivity.class);
                stopNoteListActivity.putExtra("stop", stop);
                // The flag is added only when true, so the target sees it absent otherwise.
                if (isEdiStop){
                	stopNoteListActivity.putExtra("isEdiStop", true);
                }
                startActivity(stopNoteListActivity);
                break;
            case R.id.menu_refno:
                Intent referenceNumberActivity = new Intent();
                referenceNumberActivity.setClass(getApplicationContext(), ReferenceNumberListActivity.class);
                referenceNumberActivity.putExtra("stop", stop);
                if (isEdiStop){
                	referenceNumberActivity.putExtra("isEdiStop", true);
                }
                startActivity(referenceNumberActivity);
                break;
            default:
                break;
        }
        return true;
	}
	
	private void launchLocationActivity(final String locationId){
		
        pd = ProgressDialog.show(this, "", "Searching", true);
        Thread t = new Thread() {
        	public void run() {
        		Looper.prepare(); //For Preparing Message Pool for the child Thread
           		try{
        			// The location id is URL-encoded as UTF-8, so "A B" is sent as "A+B".
        			WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), URLEncoder.encode(locationId, "UTF-8"), WebServiceQuery.LOCATION_DETAILS);
   					final TmsResponse response = ws.callWebService();
    				// A null response throws here and ends in the catch toast. A null body shows
    				// nothing but still dismisses the dialog.
    				if (response.getBody() != null) {
                       	// Parsing and starting the activity are posted to the main thread.
                       	handler.post(new Runnable() {
                            public void run() {
                               	//parse location.
                            	LocationParser parser = new LocationParser(WebServiceQuery.LOCATION_DETAILS);
                            	List<Location> singleLocation = parser.parseDataSet(response.getBody());
                            	// Should only have one in list.
                            	if (singleLocation != null && singleLocation.size() > 0) {
                            		Intent locationActivity = new Intent();
                            		locationActivity.setClass(getApplicationContext(), LocationActivity.class);
                            		locationActivity.putExtra("data", singleLocation.get(0));
                            		// Dismisses the dialog before the details screen opens.
                            		handler.sendEmptyMessage(0); //dismiss progress dialog
                            		startActivity(locationActivity);
                            	} else {
   									Toast.makeText(StopActivity.this, "Could not get location details.", Toast.LENGTH_SHORT).show();
                            	} 
                            }
                       	});    					
                	} 
    			} catch (Exception e){
    				// Logged under the "Loadmaster" tag; the toast is posted so it shows on the UI
    				// thread.
    				Log.e("Loadmaster", "Unable to parse results", e);
    				handler.post(new Runnable() {
    					public void run() {
    						Toast.makeText(StopActivity.this, "Could not get location details.", Toast.LENGTH_SHORT).show();
    					}
    				});
    			}
        		// Reached on every path, because every exception is caught, so the dialog never
        		// stays up.
        		handler.sendEmptyMessage(0);
        	}
        };
        t.start();
    	
    }

}
