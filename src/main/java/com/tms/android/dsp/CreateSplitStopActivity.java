/*
 * Lets the user add a new stop just before an existing stop of a movement, checks its dates
 * against the neighbouring stops, and posts it to the split-move web service. onCreate reads the
 * movement and the split-before stop from the launching intent, wires up the location and city
 * lookups, and calls setDateLimits to work out the allowed date ranges. The send menu item runs
 * checkAndCreateSplitPoint. For a movement with status "D" it first chains equipment selection and
 * then empty-to-correct selection through onActivityResult; otherwise it calls createSplitPoint
 * directly. Web calls run on worker threads, and their UI updates and the shared progress dialog
 * pd go through the main-looper handler. On success, finishOk returns the result, possibly after
 * the EDI tender flow in sendTenderInfo.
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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.Toast;

import com.tms.android.R;
import com.tms.android.edi.EdiLogisticsTenderInfo;
import com.tms.android.edi.OutboundLoadTenderActivity;
import com.tms.android.general.Permissions;
import com.tms.android.lib.CityEdit;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.DateTimeEdit;
import com.tms.android.lib.PhoneNumberEdit;
import com.tms.android.lib.ThumbEdit;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.lib.XMLHelper;
import com.tms.android.parsers.LocationParser;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CreateSplitStopActivity extends ActionBarActivity {
	
	/**
	 * Request codes let onActivityResult tell apart the lookup and selection screens this activity
	 * starts.
	 */
	private static final int LOCATION_REQUEST = 0;
	private static final int CITY_REQUEST = 1;
	private static final int EQUIPMENT_REQUEST = 2;
	private static final int EMPTY_TO_CORRECT_REQUEST = 3;
	private static final int EDI_REQUEST = 4;
	
	Intent intent;
	Resources res;
	int disabledTextColor;
	DataFormatter formatter;
	ProgressDialog pd;
	
	Movement move;
	Stop splitBeforeStop;
	/**
	 * Filled by setDateLimits and read by checkDatesAreValid; the actual-date bounds stay null
	 * when the neighbouring stops have no actual times, and a null actual bound is then skipped.
	 */
	Date earliestAllowedActualDate = null;
	Date latestAllowedActualDate = null;
	Date earliestAllowedScheduledArrival = null;
	Date latestAllowedScheduledArrival = null;
	
	Spinner spinnerStatus;
	
	EditText editLocationName;
	ThumbEdit editLocationId;
	EditText editLocationAddress;
	CityEdit editLocationCSZ;
	EditText editLocationContact;
	PhoneNumberEdit editLocationPhone;
	
	/**
	 * Location id the field held when it last lost focus, or the id picked from the lookup; the
	 * focus listener uses it to notice that the user has cleared a filled-in location.
	 */
	String oldLocationId;
	
	/**
	 * Set from the location returned by updateLocationFields.
	 */
	String cityId;
	
	DateTimeEdit editSchedArriveEarly;
	DateTimeEdit editSchedArriveLate;
	DateTimeEdit editActualArrival;
	DateTimeEdit editActualDeparture;
	
	/**
	 * Set by the equipment and empty-to-correct screens, cleared again at the start of each
	 * checkAndCreateSplitPoint, and read by createSplitPoint to build its query string.
	 */
	String tractorId;
	String driver1Id;
	String driver2Id;
	String emptyToCorrectMovementId;
	
	/**
	 * Runs on the main looper, so worker threads can post UI work here; any message sent to it
	 * just dismisses the current pd, which is how the threads close the dialog they opened.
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
        setContentView(R.layout.activity_split_stop_details);
    	
        intent = getIntent();
        res = getResources();
        disabledTextColor = res.getColor(R.color.disabled_text);
        formatter = new DataFormatter(this);
        
        // Both extras must be present, because setDateLimits and the status check below read them
        // straight away.
        splitBeforeStop = (Stop)intent.getSerializableExtra("splitBeforeStop");
        move = (Movement)intent.getSerializableExtra("move");
        
        // find the views
        editLocationId = (ThumbEdit) findViewById(R.id.locationId);
        editLocationName = (EditText) findViewById(R.id.stopName);
        editLocationAddress = (EditText) findViewById(R.id.address);
        editLocationCSZ = (CityEdit) findViewById(R.id.city);
        editLocationContact = (EditText) findViewById(R.id.contactName);
        editLocationPhone = (PhoneNumberEdit) findViewById(R.id.phone);
        spinnerStatus = (Spinner) findViewById(R.id.status);
        editSchedArriveEarly = (DateTimeEdit) findViewById(R.id.scheduledArrivalEarly);
        editSchedArriveLate = (DateTimeEdit) findViewById(R.id.scheduledArrivalLate);
        editActualArrival = (DateTimeEdit) findViewById(R.id.actualArrival);
        editActualDeparture = (DateTimeEdit) findViewById(R.id.actualDeparture);
        
        // setup handlers
        editLocationId.setThumbKind("LOCATION");
        editLocationId.setTitle("Locations");
        editLocationId.setButtonOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				startActivityForResult(editLocationId.getIntent(), LOCATION_REQUEST);
			}
		});
        editLocationId.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {				
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// An empty id field after a location was set means the user cleared it, so every
				// field filled from that location is blanked too.
				if(Util.isEmptyString(((EditText)v).getText().toString()) && !Util.isEmptyString(oldLocationId)) {
					clearLocationFields();
				}
				// The value is remembered only on focus loss, so the next focus change compares
				// against the id the user last left.
				if(hasFocus == false)
					oldLocationId = ((EditText)v).getText().toString();				
			}
		});
        // The city text cannot be typed; it is set only through the lookup button and
        // onActivityResult.
        editLocationCSZ.setEditFocusable(false);
        editLocationCSZ.setButtonOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(editLocationCSZ.getIntent(), CITY_REQUEST);
			}			
		});
        
        
        // For a movement with status "A" the status and actual times cannot be entered, so the
        // stop is created with scheduled data only.
        if("A".equals(move.getStatus())) {
        	spinnerStatus.setEnabled(false);
        	editActualArrival.setEnabled(false);
        	editActualDeparture.setEnabled(false);
        }
        
        setDateLimits();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Cancelled results are ignored, so backing out of equipment or empty selection drops the
    	// whole split attempt without calling the service.
    	if (resultCode == RESULT_OK) {
            switch(requestCode) {
            case LOCATION_REQUEST:
            	updateLocationFields(data.getStringExtra("result"));
            	oldLocationId = data.getStringExtra("result");
            	break;
            case CITY_REQUEST:
            	editLocationCSZ.setCity((City)data.getSerializableExtra("CITY"));
            	break;
            // Equipment selection is the first step of the "D" movement flow; its result
            // immediately opens empty-to-correct selection with the chosen tractor.
            case EQUIPMENT_REQUEST:
            	tractorId = data.getStringExtra("tractorId");
            	driver1Id = data.getStringExtra("driver1Id");
            		if(data.hasExtra("driver2Id")) {
            		driver2Id = data.getStringExtra("driver2Id");
            	}
            	Intent emptyIntent = new Intent();
            	emptyIntent.putExtra("move", move);
            	emptyIntent.putExtra("tractorId", tractorId);
            	emptyIntent.setClass(getApplicationContext(), SplitEmptyToCorrectSelectionActivity.class);
            	startActivityForResult(emptyIntent, EMPTY_TO_CORRECT_REQUEST);
            	break;
            // That screen may return no id; the split is still created, just without the
            // emptyToCorrectMovementId parameter.
            case EMPTY_TO_CORRECT_REQUEST:
            	if(data != null && data.hasExtra("result")) {
            		emptyToCorrectMovementId = data.getStringExtra("result");
            	}
            	createSplitPoint();
            	break;
            // The outbound tender screen finished with OK, so the split is complete and no message
            // is passed back.
            case EDI_REQUEST:
            	finishOk("");
            	break;
            default:
            	break;
            }
        }
    }
    
    /**
     * Fetches one location by id on a worker thread and copies its details into the location
     * fields, locking them against editing.
     */
    private void updateLocationFields(final String locationId){
		pd = ProgressDialog.show(this, "", "Getting location details...");
		// Fields are blanked before the call, so a failed or empty lookup leaves them empty rather
		// than showing the previous location.
		clearLocationFields();
		
		Thread t = new Thread() {
	        public void run() {
	            Looper.prepare();
	    		try {
            		WebServiceQuery ws = new WebServiceQuery(CreateSplitStopActivity.this, locationId, WebServiceQuery.LOCATION_DETAILS);
					TmsResponse response = ws.callWebService();
					// Only an HTTP 200 with at least one parsed location fills the fields, and
					// only the first location is used; any other response quietly leaves the
					// fields blank.
					if(response != null && response.getCode() == 200) {
						LocationParser parser = new LocationParser(WebServiceQuery.LOCATION_DETAILS);
						List<Location> locs = parser.parseDataSet(response.getBody());
						
						if(locs.size() > 0) {
							final Location loc = locs.get(0);
    					    handler.post(new Runnable() {
    		                    public void run() {
    		                    	editLocationId.setText(loc.getId());
    		                		editLocationName.setText(loc.getName());
    		                		editLocationAddress.setText(loc.getAddr1());
    		                		cityId = loc.getCityId();
    		                		City city = new City();
    		                		city.setId(loc.getCityId());
    		                		city.setName(loc.getCity());
    		                		city.setState(loc.getState());
    		                		city.setZip(loc.getZip());
    		                		editLocationCSZ.setCity(city);
    		                		setLocationFieldsFocusable(false);
    		                    	// Contact name and phone come from the location's first
    		                    	// contact, if it has one.
    		                    	if(loc.getContacts().size() > 0) {
    		                    		editLocationContact.setText(loc.getContacts().get(0).getName());
    		                    		editLocationPhone.setText(loc.getContacts().get(0).getPhone());
    		                    	}
    	                    }
    	                });
						}
					}
	    		} catch (final Exception ex) {
    				// Errors are logged and shown as a toast, and control then falls through to
    				// the dismiss message below, so the dialog closes on every path.
    				Log.e("Loadmaster", "Could not get location details. " + ex.getMessage());
    				showMessageToast("Unable to get location details. Please enter location details manually.");
				}
	    		handler.sendEmptyMessage(0);
	    	}
		};
		t.start();
    }
    
    private void clearLocationFields() {
    	editLocationId.setText("");
    	editLocationName.setText("");
		editLocationAddress.setText("");
		editLocationCSZ.setText("");
		editLocationContact.setText("");
		editLocationPhone.setText("");
    }
    
    /**
     * Locks or unlocks the location fields and greys them with disabledTextColor or sets them back
     * to black; for ThumbEdit and CityEdit the colour goes on their inner EditText.
     */
    private void setLocationFieldsFocusable(boolean focusable) {
    	editLocationId.setFocusable(focusable);
    	editLocationName.setFocusable(focusable);
    	editLocationAddress.setFocusable(focusable);
    	editLocationCSZ.setFocusable(focusable);
    	editLocationContact.setFocusable(focusable);
    	editLocationPhone.setFocusable(focusable);
    	
    	if(!focusable) {
    		editLocationId.getEditText().setTextColor(disabledTextColor);
        	editLocationName.setTextColor(disabledTextColor);
        	editLocationAddress.setTextColor(disabledTextColor);
        	editLocationCSZ.getEditText().setTextColor(disabledTextColor);
        	editLocationContact.setTextColor(disabledTextColor);
        	editLocationPhone.setTextColor(disabledTextColor);
    	} else {
    		editLocationId.getEditText().setTextColor(Color.BLACK);
        	editLocationName.setTextColor(Color.BLACK);
        	editLocationAddress.setTextColor(Color.BLACK);
        	editLocationCSZ.getEditText().setTextColor(Color.BLACK);
        	editLocationContact.setTextColor(Color.BLACK);
        	editLocationPhone.setTextColor(Color.BLACK);
    	}
    	
    }
    
    /**
     * Posting through the main handler lets worker threads show toasts; the message appears about
     * 500 ms later.
     */
    private void showMessageToast(String msg) {
    	final String message = msg;
    	handler.postDelayed(new Runnable() { 
			@Override
			public void run() {
		    	Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}
    	}, 500);
    }
    
    private void createSplitPoint() {
    	pd = ProgressDialog.show(this, "", "Creating split point in " + editLocationCSZ.getText().toString() + "...");
		
		Thread t = new Thread() {
	        public void run() {
	            Looper.prepare();
	    		try {
	    			// The request body is read from the form views on this worker thread before
	    			// the call.
	    			String requestBody = getRequestBody();
	    			
	    			// The service path is the split-before stop id plus optional parameters; for
	    			// example stop "S1", tractor "T9", driver "D1" and empty movement "M5" give
	    			// "S1?tractorId=T9&driver1Id=D1&emptyToCorrectMovementId=M5". Driver and empty
	    			// parameters are added only when a tractor was chosen.
	    			StringBuilder builder = new StringBuilder(splitBeforeStop.getId());
	    			if(!Util.isEmptyString(tractorId)) {
	    				builder.append("?tractorId=").append(tractorId);
	    				builder.append("&driver1Id=").append(driver1Id);
	    				if(!Util.isEmptyString(driver2Id)) {
		    				builder.append("&driver2Id=").append(driver2Id);
		    			}
	    				if(!Util.isEmptyString(emptyToCorrectMovementId)) {
		    				builder.append("&emptyToCorrectMovementId=").append(emptyToCorrectMovementId);
		    			}
		    		}
	    			
            		WebServiceQuery ws = new WebServiceQuery(CreateSplitStopActivity.this, builder.toString(), WebServiceQuery.SPLIT_MOVE);
					TmsResponse response = ws.callWebService(requestBody);
					// Any status below 400 counts as success. The dialog is closed first, then the
					// EDI tender flow runs only if the movement has an override payee and the user
					// holds the EDI logistics permission.
					if(response != null && response.getCode() < 400) {
						handler.sendEmptyMessage(0);
						if(!Util.isEmptyString(move.getOverridePayeeId()) && new Permissions(CreateSplitStopActivity.this).isAllowed(Permissions.PERMS_EDI_LOGISTICS)) {    						
							handler.post(new Runnable() {
			                    public void run() {
			                    	sendTenderInfo();
			                    }
			                });	    	    			
						} else {
							finishOk("");
						}
						
						// Returning here skips the dismiss message at the end, which is meant only
						// for the failure paths.
						return;
					} else if(response != null) {
						showMessageToast(response.getBody());
					} else {
						showMessageToast("Could not create split point.");
					}
	    		} catch (Exception ex) {
    				Log.e("Loadmaster", "Could not create split point. " + ex.getMessage());
    				showMessageToast("Could not create split point. " + ex.getMessage());
				}
	    		handler.sendEmptyMessage(0);
	    	}
		};
		t.start();
    }
    
    private String getRequestBody() {
    	// Keys gathered from the stop table's views become the XML attribute names in
    	// buildRequestXml.
    	HashMap<String,String> map = new HashMap<String,String>();
		TableLayout tbl;
		
		tbl = (TableLayout)findViewById(R.id.tableLayoutStop);
		map.putAll(Util.getSearchValuesAsMap(tbl));
		
		String xml = buildRequestXml(map);
		Log.d("Loadmaster", xml);
		return xml;      	
    }
    
    /**
     * Builds a single self-closing stopPost element with one attribute per map entry, in HashMap
     * iteration order. The status label is turned into its stored value by position in two
     * parallel arrays, so a label at index 1 becomes the db value at index 1. A label missing from
     * the first array gives index -1, and get then throws into createSplitPoint's catch. Other
     * values are escaped with XMLHelper.
     */
    private String buildRequestXml(HashMap<String,String> map) {	
		List<String> statusValues = Arrays.asList(res.getStringArray(R.array.stop_status_no_null));
		List<String> statusDbValues = Arrays.asList(res.getStringArray(R.array.stop_status_no_null_db_values));
		
		StringBuilder xml = new StringBuilder("<stopPost ");
		for(String key : map.keySet()) {
			if(key.equals("status")) {
				int index = statusValues.indexOf(map.get(key));
				xml.append("status").append("=\"").append(statusDbValues.get(index)).append("\" ");
			} else {
				xml.append(key).append("=\"").append(XMLHelper.protectSpecialCharacters(map.get(key))).append("\" ");
			}
		}
		xml.append("/>");
		return xml.toString();
	}
    
    public void checkAndCreateSplitPoint() {
    	// Clearing the equipment and empty ids stops values from an earlier, abandoned attempt
    	// from reaching createSplitPoint.
    	emptyToCorrectMovementId = null;
		tractorId = null;
		driver1Id = null;
		driver2Id = null;
		
		// A city is required before the dates are checked; each failed check shows a toast and
		// starts nothing.
		if(editLocationCSZ.getCity() == null) {
			showMessageToast("A valid city is required to create a split point.");
		} else if(checkDatesAreValid()) {
			if("D".equals(move.getStatus())) {
				Intent equipIntent = new Intent();
				equipIntent.setClass(getApplicationContext(), SplitEquipmentSelectionActivity.class);
		    	startActivityForResult(equipIntent, EQUIPMENT_REQUEST);
			} else {
				createSplitPoint();
			}
		}
	}
    
    /**
     * Gathers every date problem into one message instead of stopping at the first. Scheduled
     * early arrival is required and scheduled late arrival is optional; both must lie inside the
     * scheduled bounds. For example, with earliestAllowedScheduledArrival at 08:00, an early
     * arrival of 07:30 compares below zero, adds the "must be after" line and returns false.
     */
    public boolean checkDatesAreValid() {
		StringBuilder msg = new StringBuilder();
		boolean result = true;
		if(editSchedArriveEarly.getDate() != null) {
			if(editSchedArriveEarly.getDate().compareTo(earliestAllowedScheduledArrival) < 0) {
				msg.append("Scheduled arrive early date must be after ").append(formatter.dateOutConvert(earliestAllowedScheduledArrival, false)).append("\n");
				result = false;
			}
			if(editSchedArriveEarly.getDate().compareTo(latestAllowedScheduledArrival) > 0) {
				msg.append("Scheduled arrive early date must be before ").append(formatter.dateOutConvert(latestAllowedScheduledArrival, false)).append("\n");
				result = false;
			}
		} else {
			msg.append("Scheduled arrive early date cannot be null.\n");
			result = false;
		}
		
		if(editSchedArriveLate.getDate() != null) {
			if(editSchedArriveLate.getDate().compareTo(latestAllowedScheduledArrival) > 0) {
				msg.append("Scheduled arrive late date must be before ").append(formatter.dateOutConvert(latestAllowedScheduledArrival, false)).append("\n");
				result = false;
			}
			if(editSchedArriveLate.getDate().compareTo(earliestAllowedScheduledArrival) < 0) {
				msg.append("Scheduled arrive late date must be after ").append(formatter.dateOutConvert(earliestAllowedScheduledArrival, false)).append("\n");
				result = false;
			}
		}
		
		// The delivered case is picked by spinner position, so it depends on the order of the
		// status array bound to the spinner.
		if(spinnerStatus.getSelectedItemPosition() == 1) { //Delivered
			if(editActualArrival.getDate() != null) {
				// Each actual time reports at most one bound violation, because the upper-bound
				// check is an else of the lower-bound check.
				if(earliestAllowedActualDate != null && editActualArrival.getDate().compareTo(earliestAllowedActualDate) < 0) {
					msg.append("Actual arrival date must be after ").append(formatter.dateOutConvert(earliestAllowedActualDate, false)).append("\n");
					result = false;
				} else if(latestAllowedActualDate != null && editActualArrival.getDate().compareTo(latestAllowedActualDate) > 0) {
					msg.append("Actual arrival date must be before ").append(formatter.dateOutConvert(latestAllowedActualDate, false)).append("\n");
					result = false;
				}
			} else {
				msg.append("Actual arrival is required for creation of a delivered split stop.\n");
				result = false;
			}
			
			if(editActualDeparture.getDate() != null) {
				if(earliestAllowedActualDate != null && editActualDeparture.getDate().compareTo(earliestAllowedActualDate) < 0) {
					msg.append("Actual departure date must be after ").append(formatter.dateOutConvert(earliestAllowedActualDate, false)).append("\n");
					result = false;
				} else if(latestAllowedActualDate != null && editActualDeparture.getDate().compareTo(latestAllowedActualDate) > 0) {
					msg.append("Actual departure date must be before ").append(formatter.dateOutConvert(latestAllowedActualDate, false)).append("\n");
					result = false;
				}
			} else {
				msg.append("Actual departure is required for creation of a delivered split stop.\n");
				result = false;
			}
		}

		// One toast carries all the collected lines.
		if(!result) {
			showMessageToast(msg.toString());
		}
		return result;
	}
    
    /**
     * Walks the movement's stops in order and stops at the split-before stop, so tempStop is that
     * stop and previousStop is the one just before it; the new stop must fit between them. If the
     * id is never found, tempStop ends on the last stop.
     */
    public void setDateLimits() {
    	Stop previousStop = null, tempStop = null;
    	String nextStopId = splitBeforeStop.getId();
    	
    	for(Stop stop : move.getStops()) {
    		previousStop = tempStop;
    		tempStop = stop;
    		if(stop.getId().equals(nextStopId)) {
    			break;
    		}
    	}
    	
    	// The lower bound prefers the previous stop's actual departure, then its actual arrival;
    	// when only a scheduled early arrival exists, just the scheduled bound is set and the
    	// actual bound stays null.
    	if(previousStop.getActualDepartureAsDate() != null) {
    		earliestAllowedActualDate = previousStop.getActualDepartureAsDate();
    		earliestAllowedScheduledArrival = earliestAllowedActualDate;
    	} else if(previousStop.getActualArrivalAsDate() != null) {
    		earliestAllowedActualDate = previousStop.getActualArrivalAsDate();
    		earliestAllowedScheduledArrival = earliestAllowedActualDate;
    	} else if(previousStop.getScheduledArrivalEarlyAsDate() != null) {
    		earliestAllowedScheduledArrival = previousStop.getScheduledArrivalEarlyAsDate();
    	}
    	
    	// The upper bound prefers the next stop's actual arrival over its departure; for example,
    	// an actual arrival at 14:00 makes 14:00 the latest allowed time for both actual and
    	// scheduled dates.
    	if(tempStop.getActualArrivalAsDate() != null) {
    		latestAllowedActualDate = tempStop.getActualArrivalAsDate();
    		latestAllowedScheduledArrival = latestAllowedActualDate;
    	} else if(tempStop.getActualDepartureAsDate() != null) {
    		latestAllowedActualDate = tempStop.getActualDepartureAsDate();
    		latestAllowedScheduledArrival = latestAllowedActualDate;
    	} else if(tempStop.getScheduledArrivalEarlyAsDate() != null) {
    		latestAllowedScheduledArrival = tempStop.getScheduledArrivalEarlyAsDate();
    	}
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.report_send, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_report_send:
                // The send action only starts validation; the split is created later, possibly
                // after the selection screens return.
                checkAndCreateSplitPoint();
                break;
            default:
                break;
        }
        // True is returned for every item, including ones not handled here.
        return true;
    }
    
    /**
     * Looks up the next carrier tender on a worker thread, then follows one of three paths. If the
     * tender info reports an error, the activity finishes without a message. If the tender is set
     * to auto-send, a change-purpose EDI tender is sent and the response body becomes the returned
     * message. Otherwise the outbound tender screen opens and its result arrives under
     * EDI_REQUEST.
     */
    private void sendTenderInfo() {
		pd = ProgressDialog.show(CreateSplitStopActivity.this, "", "Getting carrier tender information...");
		
		Thread t = new Thread(new Runnable() { public void run() {
			final EdiLogisticsTenderInfo info = EdiLogisticsTenderInfo.getNextTenderInfo(getApplicationContext(), move, move.getOverridePayeeId());
			
			handler.post(new Runnable() {
                public void run() {
                	pd.dismiss();
            	}
            });
			
			if(!Util.isEmptyString(info.getError())) {
				handler.post(new Runnable() {
	                public void run() {
	                	finishOk("");
	            	}
	            });					
			} else if(info.isAutoSendTender()) {
				handler.post(new Runnable() {
	                public void run() {
	                	pd = ProgressDialog.show(CreateSplitStopActivity.this, "", "Sending EDI tender...");
	            	}
	            });
				WebServiceQuery ws = new WebServiceQuery(CreateSplitStopActivity.this, 
						info.getAutoSendQueryString(move, EdiLogisticsTenderInfo.PURPOSE_CHANGE, true), 
						WebServiceQuery.EDI_NON_CANCEL_TENDER);
				TmsResponse response = ws.callWebService();
				
				handler.post(new Runnable() {
	                public void run() {
	                	pd.dismiss();
	            	}
	            });
				
				// A null response still finishes the split, but the returned message asks the user
				// to resend the tender manually.
				if(response != null) {
					finishOk(response.getBody());
				} else {
					finishOk("Could not send EDI notification. Please retry manually from the movement screen.");
				}
			} else {
				handler.post(new Runnable() {
	                public void run() {
	                	Intent i = new Intent();
	            		i.setClass(getApplicationContext(), OutboundLoadTenderActivity.class);
	            		i.putExtra("move", move);
	            		i.putExtra("info", info);
	            		startActivityForResult(i, EDI_REQUEST);
	            	}
	            });				
			}			
		}});
		t.start();
	}
    
    /**
     * Returns RESULT_OK with result set to true and the given message; an empty string means there
     * is nothing to show.
     */
    private void finishOk(String msg) {
    	Intent returnIntent = new Intent();
		returnIntent.putExtra("result", true);
		returnIntent.putExtra("msg", msg);
		setResult(RESULT_OK, returnIntent);
		finish();
    }
}
