/*
 * Shows one freight order's general details, either as read-only fields filled from an Order
 * passed in the host activity's intent or as editable search fields when the intent carries a
 * "searchMode" extra. onCreateView binds every widget and hides rows that do not apply to an
 * EdiOrderActivity host or to older versions. It then hands off to either setupSearch or
 * setupDisplay. In display mode, shipper, consignee and user fields turn into links when
 * permissions allow. Location links fetch details on a worker thread and post the result back
 * through uiHandler, which opens LocationActivity. One shared fragment is kept in a static field
 * until clearInstance resets it.
 */
package com.tms.android.dsp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.edi.EdiOrderActivity;
import com.tms.android.general.Permissions;
import com.tms.android.general.User;
import com.tms.android.general.UserActivity;
import com.tms.android.lib.DateInputFilter;
import com.tms.android.lib.DecimalInputFilter;
import com.tms.android.lib.GeocodedEdit;
import com.tms.android.lib.PhoneNumberEdit;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.LocationParser;

import java.net.URLEncoder;
import java.util.List;

public class OrderGeneralFragment extends Fragment {	
	/**
	 * Shared fragment handed out by getInstance; it stays set until clearInstance is called, so
	 * every getInstance call before then returns the same object and its field values.
	 */
	static OrderGeneralFragment instance;
	Stop shipper, consignee;
	Order order;
	Intent intent;
	Activity activity;
    View rootView;
    TableLayout layout;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the fragment.
     * launchLocationActivity's worker thread posts all of its UI work here.
     */
    Handler uiHandler = new Handler();
    /**
     * Set when the host is an EdiOrderActivity. It hides the recurring order, status, entered-by
     * and operations-user rows and changes the search title.
     */
    boolean calledFromEdi;
    ProgressDialog pd;
    /**
     * True whenever the intent has a "searchMode" extra, whatever its value; hasExtra checks only
     * that the key is present.
     */
    boolean searchMode;
	EditText orderId, recurringOrderId,  revenueCode, orderType, shipperId, shipperName, 
		shipperZone, shipperContactName, scheduledShipEarly, scheduledShipLate, actualShipDate,
		consigneeId, consigneeName, consigneeZone, consigneeContactName,
		scheduledDelEarly, scheduledDelLate, actualDelDate, enteredByUserId, operationsUserId, orderedDate,
		equipmentType, tractorType, commodity, consigneeRefno, hazmatCode, blnum, holdReason;
	GeocodedEdit shipperAddress, shipperCsz, consigneeAddress, consigneeCsz;
	PhoneNumberEdit shipperContactPhone, consigneeContactPhone;
	Spinner status, isHazmat, isOnHold;
	User opsUser, enteredUser;
	Permissions perms;
	
	/**
	 * Creates the fragment on the first call only; later calls return that same object until
	 * clearInstance nulls the field.
	 */
	public static OrderGeneralFragment getInstance() {
		if(instance == null) {
			instance = new OrderGeneralFragment();
		}
		return instance;
	}
	
	public static void clearInstance() {
		instance = null;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_order_general, container, false);
	    layout = (TableLayout) rootView.findViewById(R.id.tableLayoutGeneral);
	    ScrollView view = (ScrollView) rootView.findViewById(R.id.scrollViewOrderGeneral);
	    // The scroll view can take focus before its children and requests focus on every touch, so
	    // touching outside a text field pulls focus away from it. Returning false leaves the touch
	    // event free for scrolling.
	    view.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);
	    view.setFocusable(true);
	    view.setFocusableInTouchMode(true);
	    view.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            v.requestFocusFromTouch();  
	            return false;           
	        }
	    });
		activity = getActivity();
		intent = activity.getIntent();
		searchMode = intent.hasExtra("searchMode");
		perms = new Permissions(activity);
		// Only the activity type is checked; an intent extra does not decide EDI mode.
		if(activity instanceof EdiOrderActivity){
			calledFromEdi = true;
		}
        orderId = (EditText) rootView.findViewById(R.id.id);
        recurringOrderId = (EditText) rootView.findViewById(R.id.recurringOrderId);
        if(calledFromEdi){
        	rootView.findViewById(R.id.recurringOrderIdTableRow).setVisibility(View.GONE);
        }
        status = (Spinner) rootView.findViewById(R.id.status);
        revenueCode = (EditText) rootView.findViewById(R.id.revenueCodeId);
        orderType = (EditText) rootView.findViewById(R.id.orderTypeId);
        
        shipperId = (EditText) rootView.findViewById(R.id.shipperId);
        shipperName = (EditText) rootView.findViewById(R.id.shipperName);
        shipperAddress = (GeocodedEdit) rootView.findViewById(R.id.shipperAddress);
        shipperCsz = (GeocodedEdit) rootView.findViewById(R.id.shipperCsz);
        shipperZone = (EditText) rootView.findViewById(R.id.shipperZone);
        shipperContactName = (EditText) rootView.findViewById(R.id.shipperContactName);
        shipperContactPhone = (PhoneNumberEdit) rootView.findViewById(R.id.shipperContactPhone);
        
        scheduledShipEarly = (EditText) rootView.findViewById(R.id.scheduledShipEarly);
        scheduledShipLate = (EditText) rootView.findViewById(R.id.scheduledShipLate);
        actualShipDate = (EditText) rootView.findViewById(R.id.actualShipDate);
        
        consigneeId = (EditText) rootView.findViewById(R.id.consigneeId);
        consigneeName = (EditText) rootView.findViewById(R.id.consigneeName);
        consigneeAddress = (GeocodedEdit) rootView.findViewById(R.id.consigneeAddress);
        consigneeCsz = (GeocodedEdit) rootView.findViewById(R.id.consigneeCsz);
        consigneeZone = (EditText) rootView.findViewById(R.id.consigneeZone);
        consigneeContactName = (EditText) rootView.findViewById(R.id.consigneeContactName);
        consigneeContactPhone = (PhoneNumberEdit) rootView.findViewById(R.id.consigneeContactPhone);
        
        scheduledDelEarly = (EditText) rootView.findViewById(R.id.scheduledDelEarly);
        scheduledDelLate = (EditText) rootView.findViewById(R.id.scheduledDelLate);
        actualDelDate = (EditText) rootView.findViewById(R.id.actualDelDate);
        
        enteredByUserId = (EditText) rootView.findViewById(R.id.enteredUser);
        operationsUserId = (EditText) rootView.findViewById(R.id.operationsUser);
        equipmentType = (EditText) rootView.findViewById(R.id.equipmentTypeId);
        tractorType = (EditText) rootView.findViewById(R.id.tractorType);
        
        commodity = (EditText) rootView.findViewById(R.id.commodityId);
        hazmatCode = (EditText) rootView.findViewById(R.id.hazmatCode);
        blnum = (EditText) rootView.findViewById(R.id.blnum);
        consigneeRefno = (EditText) rootView.findViewById(R.id.consigneeRefno);
        orderedDate = (EditText) rootView.findViewById(R.id.orderedDate);
        isHazmat = (Spinner) rootView.findViewById(R.id.isHazmat);
        isOnHold = (Spinner) rootView.findViewById(R.id.isOnHold);
        holdReason = (EditText) rootView.findViewById(R.id.holdReason);
        if(calledFromEdi){
        	rootView.findViewById(R.id.rowStatus).setVisibility(View.GONE);
        	rootView.findViewById(R.id.rowEnteredBy).setVisibility(View.GONE);
        	rootView.findViewById(R.id.rowOperationsUser).setVisibility(View.GONE);
        }
        // The tractor type field is only hidden, not unbound. setupDisplay still writes into it,
        // and setFieldsEnabled still changes it.
        if(Util.versionLessThan(activity, 10, 1)) {
        	tractorType.setVisibility(View.GONE);
        }
        // Exactly one of the two setups runs. Both use every widget field bound above, so this
        // branch must stay after the lookups.
        if (searchMode) {
        	setupSearch();
        }
        else {
        	setupDisplay();
        }
        return rootView;
	}
	
	public TableLayout getLayout() {
		return layout;
	}
	
	/**
	 * Spinners are turned on or off with setEnabled, while text fields only change focusability.
	 * Locked text fields therefore still receive clicks, which setupDisplay uses to make id, name
	 * and user fields act as links.
	 */
	private void setFieldsEnabled(boolean enabled) {
		status.setEnabled(enabled);
		isHazmat.setEnabled(enabled);
		isOnHold.setEnabled(enabled);
		holdReason.setFocusable(enabled);
		orderId.setFocusable(enabled);
		recurringOrderId.setFocusable(enabled);
		revenueCode.setFocusable(enabled);
		orderType.setFocusable(enabled);
		
		shipperName.setFocusable(enabled);
		shipperName.setFocusableInTouchMode(enabled);
		shipperId.setFocusable(enabled);
		shipperId.setFocusableInTouchMode(enabled);
		shipperAddress.setFocusable(enabled);
		shipperCsz.setFocusable(enabled);
		shipperZone.setFocusable(enabled);
		shipperContactName.setFocusable(enabled);
		shipperContactPhone.setFocusable(enabled);
		
		scheduledShipEarly.setFocusable(enabled);
		scheduledShipLate.setFocusable(enabled);
		actualShipDate.setFocusable(enabled);
		
		consigneeId.setFocusable(enabled);
		consigneeId.setFocusableInTouchMode(enabled);
		consigneeName.setFocusable(enabled);
		consigneeName.setFocusableInTouchMode(enabled);
		consigneeAddress.setFocusable(enabled);
		consigneeCsz.setFocusable(enabled);
		consigneeZone.setFocusable(enabled);
		consigneeContactName.setFocusable(enabled);
		consigneeContactPhone.setFocusable(enabled);
		
		scheduledDelEarly.setFocusable(enabled);
		scheduledDelLate.setFocusable(enabled);
		actualDelDate.setFocusable(enabled);

		enteredByUserId.setFocusable(enabled);
		enteredByUserId.setFocusableInTouchMode(enabled);
		operationsUserId.setFocusable(enabled);
		operationsUserId.setFocusableInTouchMode(enabled);
		equipmentType.setFocusable(enabled);
		tractorType.setFocusable(enabled);
		
		commodity.setFocusable(enabled);
		hazmatCode.setFocusable(enabled);
		blnum.setFocusable(enabled);
		consigneeRefno.setFocusable(enabled);
		orderedDate.setFocusable(enabled);
	}
	
	/**
	 * One filter array is shared by all seven date fields set in setupSearch, because the arrays
	 * are static.
	 */
	static InputFilter[] dateFilter = new InputFilter[] { new DateInputFilter() };
	static InputFilter[] decimalFilter = new InputFilter[] { new DecimalInputFilter() };
	
	/**
	 * Search mode makes all fields editable and puts the phone and geocoded fields in search mode.
	 * It also forces black text on the fields that setupDisplay may turn into links, which is the
	 * same color setupDisplay gives them when they are not clickable.
	 */
	private void setupSearch() {
		setFieldsEnabled(true);
		if(calledFromEdi){
			activity.setTitle("EDI Order Search");
		} else {
			activity.setTitle("Order Search");
		}
		shipperContactPhone.setSearchMode(true);
		consigneeContactPhone.setSearchMode(true);
		
		shipperAddress.setSearchMode(true);
		shipperCsz.setSearchMode(true);
		consigneeAddress.setSearchMode(true);
		consigneeCsz.setSearchMode(true);
		
		shipperId.setTextColor(Color.BLACK);
		shipperName.setTextColor(Color.BLACK);
		shipperContactPhone.setTextColor(Color.BLACK);
		consigneeId.setTextColor(Color.BLACK);
		consigneeName.setTextColor(Color.BLACK);
		consigneeContactPhone.setTextColor(Color.BLACK);
		enteredByUserId.setTextColor(Color.BLACK);
		operationsUserId.setTextColor(Color.BLACK);

		scheduledShipEarly.setFilters(dateFilter);
		scheduledShipLate.setFilters(dateFilter);
		actualShipDate.setFilters(dateFilter);
		scheduledDelEarly.setFilters(dateFilter);
		scheduledDelLate.setFilters(dateFilter);
		actualDelDate.setFilters(dateFilter);
		orderedDate.setFilters(dateFilter);
	}
	
	/**
	 * Requires a Serializable Order under the "data" extra. If the intent has no extras,
	 * getExtras() returns null and this throws.
	 */
	private void setupDisplay() {

		setFieldsEnabled(false);
	    activity.setTitle("Order");
	    order = (Order) intent.getExtras().getSerializable("data");
	    shipper = order.getShipper();
	    consignee = order.getConsignee();
	    
	    orderId.setText(order.getId());
	    recurringOrderId.setText(order.getRecurringOrderId());
	    status.setSelection(order.getStatusIndex());
	    revenueCode.setText(order.getRevenueCodeId());
	    orderType.setText(order.getOrderTypeId());
	    
	    shipperName.setText(order.getShipper().getLocationName());
	    // Name and id become links only when the location id is non-empty, PERMS_LOCATION is
	    // allowed and SERVICE_VERSION is at least 5. Otherwise their text is set black so they do
	    // not look clickable. The id field below repeats the same test.
	    if(!Util.isEmptyString(shipper.getLocationId()) && perms.isAllowed(Permissions.PERMS_LOCATION) && LoadMaster.SERVICE_VERSION >= 5) {
		    shipperName.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		            launchLocationActivity(shipper.getLocationId());
		        }
		    });
	    } else {
	    	shipperName.setTextColor(Color.BLACK);
	    }
	    shipperId.setText(order.getShipper().getLocationId());
	    if(!Util.isEmptyString(shipper.getLocationId()) && perms.isAllowed(Permissions.PERMS_LOCATION) && LoadMaster.SERVICE_VERSION >= 5) {
		    shipperId.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	launchLocationActivity(shipper.getLocationId());
		        }
		    });
	    } else {
	    	shipperId.setTextColor(Color.BLACK);
	    }
	    shipperAddress.setText(shipper.getAddress());
	    // Both address views get the same stop as their geocodable source. It is set even when the
	    // stop has no latitude.
	    shipperAddress.setGeocodable(shipper);
	    shipperCsz.setText(shipper.getCityStateZip());
	    shipperCsz.setGeocodable(shipper);
	    // An empty latitude means the stop has no coordinates, so both address views are shown in
	    // plain black.
	    if(Util.isEmptyString(shipper.getLatitude())) {
	    	shipperAddress.setTextColor(Color.BLACK);
	    	shipperCsz.setTextColor(Color.BLACK);
	    } 
	    shipperZone.setText(shipper.getZone());
	    shipperContactName.setText(shipper.getContactName());
	    shipperContactPhone.setText(shipper.getPhone());
	    
	    scheduledShipEarly.setText(shipper.getScheduledArrivalEarly());
	    scheduledShipLate.setText(shipper.getScheduledArrivalLate());
	    actualShipDate.setText(shipper.getActualArrival());
	    
	    consigneeName.setText(consignee.getLocationName());
	    // Same link rule as for the shipper, checked against the consignee's location id.
	    if(!Util.isEmptyString(consignee.getLocationId()) && perms.isAllowed(Permissions.PERMS_LOCATION) && LoadMaster.SERVICE_VERSION >= 5) {
	    	consigneeName.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	launchLocationActivity(consignee.getLocationId());
	            }
	        });
	    } else {
	    	consigneeName.setTextColor(Color.BLACK);
	    }
	    consigneeId.setText(consignee.getLocationId());
	    if(!Util.isEmptyString(consignee.getLocationId()) && perms.isAllowed(Permissions.PERMS_LOCATION) && LoadMaster.SERVICE_VERSION >= 5) {
	    	consigneeId.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	launchLocationActivity(consignee.getLocationId());
	            }
	        });
	    } else {
	    	consigneeId.setTextColor(Color.BLACK);
	    }
	    consigneeAddress.setText(consignee.getAddr1());
	    consigneeAddress.setGeocodable(consignee);
	    consigneeCsz.setText(consignee.getCityStateZip());
	    consigneeCsz.setGeocodable(consignee);
	    if(Util.isEmptyString(consignee.getLatitude())) {
	    	consigneeAddress.setTextColor(Color.BLACK);
	    	consigneeCsz.setTextColor(Color.BLACK);
	    }
	    consigneeZone.setText(consignee.getZone());
	    consigneeContactName.setText(consignee.getContactName());
	    consigneeContactPhone.setText(consignee.getPhone());
	    
	    scheduledDelEarly.setText(consignee.getScheduledArrivalEarly());
	    scheduledDelLate.setText(consignee.getScheduledArrivalLate());
	    actualDelDate.setText(consignee.getActualArrival());
	    
	    commodity.setText(order.getCommodityCodeAndDescription());
	    blnum.setText(order.getBlnum());
	    consigneeRefno.setText(order.getConsigneeRefNo());
	    
	    opsUser = order.getOperationsUser();
	    // A null user leaves the field blank, with no listener and no color change.
	    if(opsUser != null) {
	    	operationsUserId.setText(opsUser.toString());
	    	if(perms.isAllowed(Permissions.PERMS_USER)){
	    		operationsUserId.setOnClickListener(new View.OnClickListener() {
	    	        @Override
	    	        public void onClick (View v) {
	    		        Intent userActivity = new Intent();
	    		    	userActivity.setClass(getActivity().getApplicationContext(), UserActivity.class);
	    		    	// The user object is read from the field when the click happens, so it is
	    		    	// whatever the last setupDisplay stored.
	    		    	userActivity.putExtra("data", opsUser);
	    		    	startActivity(userActivity);
	    	        }
	    	    });
	    	} else {
	    		operationsUserId.setTextColor(Color.BLACK);
	    	}
	    }
	    enteredUser = order.getEnteredUser();
	    if(enteredUser != null) {
	    	enteredByUserId.setText(enteredUser.toString());
	    	if(perms.isAllowed(Permissions.PERMS_USER)){
	    		enteredByUserId.setOnClickListener(new View.OnClickListener() {
	    	        @Override
	    	        public void onClick (View v) {
	    	        	Intent userActivity = new Intent();
	    		    	userActivity.setClass(getActivity().getApplicationContext(), UserActivity.class);
	    		    	userActivity.putExtra("data", enteredUser);
	    		    	startActivity(userActivity);
	    	        }
	    	    });
	    	} else {
	    		enteredByUserId.setTextColor(Color.BLACK);
	    	}
	    }
	    hazmatCode.setText(order.getHazmatCode());
	    equipmentType.setText(order.getEquipmentTypeId());
	    tractorType.setText(order.getTractorType());
	    orderedDate.setText(order.getOrderedDate());
	    
	    // Spinner index 1 means true and 2 means false. For example, a hazmat order selects 1 and
	    // a non-hazmat order selects 2; index 0 is never selected here.
	    isHazmat.setSelection(order.getIsHazmat() ? 1 : 2);
	    isOnHold.setSelection(order.isOnHold() ? 1 : 2);
	    
	    holdReason.setText(order.getHoldReason());
	}
		
    /**
     * Shows a modal "Searching" dialog on the calling thread, then runs the LOCATION_DETAILS query
     * on a worker thread. A usable result is posted to uiHandler to parse it and start
     * LocationActivity. A dismiss is always posted at the end.
     */
    private void launchLocationActivity(final String locationId) {
    	pd = ProgressDialog.show(activity, "", "Searching", true);
    	Thread t = new Thread() {
    	public void run() {
        Looper.prepare();
	    	try {
	    		// The id is URL-encoded as UTF-8 before it goes into the query, so an id such as
	    		// "A B" is sent as "A+B".
	    		WebServiceQuery ws = new WebServiceQuery(OrderGeneralFragment.this.activity,
						URLEncoder.encode(locationId, "UTF-8"),
						WebServiceQuery.LOCATION_DETAILS);
	    		final TmsResponse response = ws.callWebService();
	        // A null body skips the activity launch and goes straight to the final dismiss post.
	        if(response.getBody() != null){
	        	uiHandler.post(new Runnable() {
				@Override
				public void run() {
				try {
		        	LocationParser parser = new LocationParser(WebServiceQuery.LOCATION_DETAILS);
		            List<Location>singleLocation = parser.parseDataSet(response.getBody());
		           
		            Intent locationActivity = new Intent();
		            locationActivity.setClass(getActivity().getApplicationContext(), LocationActivity.class);
		            // Only the first parsed location is passed on. An empty list makes get(0)
		            // throw, and that is caught and logged below without opening any screen.
		            locationActivity.putExtra("data", singleLocation.get(0));
		            pd.dismiss();
		            startActivity(locationActivity);
				} catch (Exception e) {
					Log.e("Loadmaster", "Unable to parse results");
				}
				}
	        		});
	        	}
	    	} catch (Exception e) {
	    		Log.e("Loadmaster", "Unable to parse results");
	    	}
	    	// Runs after success and after failure alike. It is posted to the same handler after
	    	// the success runnable, so it runs after that runnable and closes the dialog in every
	    	// path.
	    	uiHandler.post(new Runnable() {
				@Override
				public void run() {
		    		pd.dismiss();
					}
	    		});
			}
		};
	
		t.start();
    }

}
