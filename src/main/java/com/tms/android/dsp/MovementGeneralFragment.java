/*
 * Shows and edits the general details of a freight movement in one of two modes, chosen in
 * onCreateView by whether the hosting activity's intent carries a "searchMode" extra. Search mode
 * enables every field, adds date and decimal input filters and loads brokerage status codes from
 * the web service. Display mode fills read-only fields from the Movement in the "data" extra and
 * wires clickable fields that open user, driver, tractor, trailer or location screens. Driver,
 * location and tractor lookups run off the main thread and hand results back through the shared
 * uiHandler, and all of them share the single progress dialog field pd. setOverrideTabDetails
 * switches the brokerage layout and keeps the pager and the override fragment in step with it.
 */
package com.tms.android.dsp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.equip.Driver;
import com.tms.android.equip.DriverActivity;
import com.tms.android.equip.Tractor;
import com.tms.android.equip.TractorActivity;
import com.tms.android.equip.Trailer;
import com.tms.android.equip.TrailerActivity;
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
import com.tms.android.parsers.BrokerageStatusParser;
import com.tms.android.parsers.DriverParser;
import com.tms.android.parsers.LocationParser;
import com.tms.android.parsers.TractorParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for the general tab of MovementActivity; it must be hosted by that activity, since
 * onCreateView casts getActivity() to it.
 */
public class MovementGeneralFragment extends Fragment {
	
	/**
	 * Last constructed fragment; the constructor sets it, so getInstance returns that one or
	 * builds a new one, which then registers itself.
	 */
	private static MovementGeneralFragment instance;
	public static MovementGeneralFragment getInstance(){
		return instance==null ? new MovementGeneralFragment() : instance;
	}
	public MovementGeneralFragment() {
		instance = this;
	}
	/**
	 * Resets the shared reference so the next getInstance call constructs a fresh fragment.
	 */
	public static void clearInstance(){
		instance = null;
	}

	View rootView;
	MovementActivity activity;
	MovementActivity.SectionsPagerAdapter pager;
	Permissions perms;
	/**
	 * Progress dialog shared by the tractor task and the driver and location lookups; each launch
	 * overwrites it, and the dismiss runnables close whatever dialog it holds when they run.
	 */
	ProgressDialog pd;
	/**
	 * True when the intent has a "searchMode" extra at all; the extra's value is never read.
	 */
	boolean searchMode;
	/**
	 * Intent read by setupDisplay for the "data" extra; onCreateView takes it from the activity,
	 * and setIntent can replace it afterwards.
	 */
	Intent i;
	TableLayout layout;
	
	Movement movement;
	EditText movementId;
	Spinner status;
	EditText moveDistance;
	Spinner loaded;
	Spinner isLTL;
	EditText manifestId;
	Spinner isBrokered;
	Spinner brokerageStatus;
	EditText fleetManager;
	EditText dispatcher;
	EditText operationsUser;
	EditText originName;
	EditText originId;
	GeocodedEdit originAddress;
	GeocodedEdit originCsz;
	EditText originZone;
	EditText originContactName;
	PhoneNumberEdit originContactPhone;
	EditText scheduledShipEarly;
	EditText scheduledShipLate;
	EditText actualShipDate;
	EditText destinationId;
	EditText destinationName;
	GeocodedEdit destinationAddress;
	GeocodedEdit destinationCsz;
	EditText destinationZone;
	EditText destinationContactName;
	PhoneNumberEdit destinationContactPhone;
	EditText scheduledDelEarly;
	EditText scheduledDelLate;
	EditText actualDelDate;
	
	EditText driver1Id;
	EditText driver2Id;
	EditText tractorId;
	EditText trailer1Id;
	EditText trailer2Id;
	EditText trailer3Id;
	EditText zmitDate;
	
	/**
	 * Shared by every instance; setFilters replaces a view's whole filter array, so any filters
	 * set in the layout are dropped on the search fields.
	 */
	static InputFilter[] dateFilter = new InputFilter[]{new DateInputFilter()};
	static InputFilter[] decimalFilter = new InputFilter[]{new DecimalInputFilter()};
	
	/**
	 * References taken from the movement in setupDisplay; the click listeners read these fields
	 * when tapped, not when they are created.
	 */
	Stop originStop;
	Stop destinationStop;
	User dispatcherUser;
	User opsUser;
	User fleetManagerUser;
	Driver driver1Equip;
	Driver driver2Equip;
	Tractor tractorEquip;
	Trailer trailer1Equip;
	Trailer trailer2Equip;
	Trailer trailer3Equip;
	
	TextView lblTrailer1;
	
	/**
	 * Holds the search-mode list of brokerage codes; display mode may swap in a one-item string
	 * adapter on the spinner instead.
	 */
	ArrayAdapter<BrokerageStatus> brokerageStatusAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_movement_general, container, false);

        // A host activity of any other class throws ClassCastException here.
        activity = (MovementActivity) getActivity();
        i = activity.getIntent();
        pager = activity.getPagerAdapter();
        
        // Only a display-mode value; setupDisplay reads "data" again from the intent.
        if(i.hasExtra("data")) {
			movement = (Movement)i.getSerializableExtra("data");
		}
		
		searchMode = i.hasExtra("searchMode");
		
		perms = new Permissions(activity);
		// Starts empty; fillBrokerageTypeAdapter adds a blank entry and later the fetched codes.
		brokerageStatusAdapter = new ArrayAdapter<BrokerageStatus>(activity, android.R.layout.simple_spinner_item);
		brokerageStatusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		//Note, many of these widgets are active/not active depending on the mode
		movementId = (EditText) rootView.findViewById(R.id.movementId);
		status = (Spinner) rootView.findViewById(R.id.status);
		moveDistance = (EditText) rootView.findViewById(R.id.moveDistance);
		loaded = (Spinner) rootView.findViewById(R.id.loaded);
		isLTL = (Spinner) rootView.findViewById(R.id.isLTL);
		manifestId = (EditText) rootView.findViewById(R.id.manifestId);
		isBrokered = (Spinner) rootView.findViewById(R.id.isBrokered);
		brokerageStatus = (Spinner) rootView.findViewById(R.id.brokerageStatus);
		// Attached now so the spinner has an adapter in both modes; setBrokerageStatusCode may
		// replace it in display mode.
		brokerageStatus.setAdapter(brokerageStatusAdapter);
		fleetManager = (EditText) rootView.findViewById(R.id.fleetManager);
		dispatcher = (EditText) rootView.findViewById(R.id.dispatcher);
		operationsUser = (EditText) rootView.findViewById(R.id.operationsUser);
		originName = (EditText) rootView.findViewById(R.id.originName);
		originId = (EditText) rootView.findViewById(R.id.originId);
		originAddress = (GeocodedEdit) rootView.findViewById(R.id.originAddress);
		originCsz = (GeocodedEdit) rootView.findViewById(R.id.originCsz);
		originZone = (EditText) rootView.findViewById(R.id.originZone);
		originContactName = (EditText) rootView.findViewById(R.id.originContactName);
		originContactPhone = (PhoneNumberEdit) rootView.findViewById(R.id.originContactPhone);
		scheduledShipEarly = (EditText) rootView.findViewById(R.id.scheduledShipEarly);
		scheduledShipLate = (EditText) rootView.findViewById(R.id.scheduledShipLate);
		actualShipDate = (EditText) rootView.findViewById(R.id.actualShipDate);
		destinationId = (EditText) rootView.findViewById(R.id.destinationId);
		destinationName = (EditText) rootView.findViewById(R.id.destinationName);
		destinationAddress = (GeocodedEdit) rootView.findViewById(R.id.destinationAddress);
		destinationCsz = (GeocodedEdit) rootView.findViewById(R.id.destinationCsz);
		destinationZone = (EditText) rootView.findViewById(R.id.destinationZone);
		destinationContactName = (EditText) rootView.findViewById(R.id.destinationContactName);
		destinationContactPhone = (PhoneNumberEdit) rootView.findViewById(R.id.destinationContactPhone);
		scheduledDelEarly = (EditText) rootView.findViewById(R.id.scheduledDelEarly);
		scheduledDelLate = (EditText) rootView.findViewById(R.id.scheduledDelLate);
		actualDelDate = (EditText) rootView.findViewById(R.id.actualDelDate);
		driver1Id = (EditText) rootView.findViewById(R.id.driver1);
		driver2Id = (EditText) rootView.findViewById(R.id.driver2);
		tractorId = (EditText) rootView.findViewById(R.id.tractor);
		trailer1Id = (EditText) rootView.findViewById(R.id.trailer1);
		trailer2Id = (EditText) rootView.findViewById(R.id.trailer2);
		trailer3Id = (EditText) rootView.findViewById(R.id.trailer3);
		zmitDate = (EditText) rootView.findViewById(R.id.xmit2driverDate);
		lblTrailer1 = (TextView) rootView.findViewById(R.id.lblTrailer1);
		layout = (TableLayout) rootView.findViewById(R.id.tableLayoutGeneral);
		
		// Widgets must all be bound before either setup runs, since both read them.
		if(searchMode) {
			setupSearch();
		} else {
			setupDisplay();
		}
		
		return rootView;
	}

	/**
	 * Prepares blank, editable fields: enables input, starts the brokerage code fetch, puts phone
	 * and geocoded fields into search mode, restricts date and distance input, and picks the
	 * initial layout from the current company type.
	 */
	private void setupSearch() {
		setFieldsEnabled(true);
		
		activity.setTitle("Movement Search");
		fillBrokerageTypeAdapter();
		originContactPhone.setSearchMode(true);
		destinationContactPhone.setSearchMode(true);
		originAddress.setSearchMode(true);
		originCsz.setSearchMode(true);
		destinationAddress.setSearchMode(true);
		destinationCsz.setSearchMode(true);
		
		//Date and time entry fields
		scheduledShipEarly.setFilters(dateFilter);
		scheduledShipLate.setFilters(dateFilter);
		actualShipDate.setFilters(dateFilter);
		scheduledDelEarly.setFilters(dateFilter);
		scheduledDelLate.setFilters(dateFilter);
		actualDelDate.setFilters(dateFilter);
		zmitDate.setFilters(dateFilter);
		moveDistance.setFilters(decimalFilter);
		
		// Black text is used in display mode to mark a field that has no click action; here every
		// field is plain input, so the link-style fields are set black too.
		fleetManager.setTextColor(Color.BLACK);
		dispatcher.setTextColor(Color.BLACK);
		operationsUser.setTextColor(Color.BLACK);
		originName.setTextColor(Color.BLACK);
		originId.setTextColor(Color.BLACK);
		originContactPhone.setTextColor(Color.BLACK);
		destinationId.setTextColor(Color.BLACK);
		destinationName.setTextColor(Color.BLACK);
		destinationContactPhone.setTextColor(Color.BLACK);
		tractorId.setTextColor(Color.BLACK);
		trailer1Id.setTextColor(Color.BLACK);
		trailer2Id.setTextColor(Color.BLACK);
		trailer3Id.setTextColor(Color.BLACK);
		driver1Id.setTextColor(Color.BLACK);
		driver2Id.setTextColor(Color.BLACK);
		
		// A company of type "B" starts with the brokerage layout; any other type, or no current
		// company, starts with the standard one.
		if(LoadMaster.CURRENT_COMPANY!=null) {
			setOverrideTabDetails((LoadMaster.CURRENT_COMPANY.getType().equals("B")));
		}
		else {
			setOverrideTabDetails(false);
		}
		
		// Position 1 selects the brokerage layout and every other position the standard one, e.g.
		// position 2 gives setOverrideTabDetails(false).
		isBrokered.setOnItemSelectedListener(new OnItemSelectedListener() {

			// Lets the first report at position 0 be skipped, so the company-type layout chosen
			// above is not undone; a first report at another position is still applied.
			private boolean firstCallback = true;

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {
				// The spinner reports its initial position 0 once laid out; that keeps the layout
				// chosen above.
				if(firstCallback) {
					firstCallback = false;
					if(pos==0) {
						return;
					}
				}
				if(pos==1) {
					setOverrideTabDetails(true);	
				} else {
					setOverrideTabDetails(false);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
		});
	}
	
	/**
	 * Exposes the brokerage status spinner so its selection can be read from outside the fragment.
	 */
	public Spinner getBrokerageStatus(){
		return brokerageStatus;
	}
	
	public TableLayout getLayout(){
		return layout;
	}
	
	/**
	 * Fills every field from the Movement under "data" and makes the fields read-only; without
	 * that extra the first getter call on movement throws. Public, so it can run again after
	 * setIntent supplies a different movement.
	 */
	public void setupDisplay() {
		setFieldsEnabled(false);
		
		activity.setTitle("Movement");
		movement = (Movement)i.getSerializableExtra("data");
		originStop = movement.getOriginStop();
		destinationStop = movement.getDestinationStop();
		
		// Brokerage movements get the reduced layout with the brokerage status row.
		setOverrideTabDetails(movement.isBrokerage());
		
		//Stops & user details
		dispatcherUser = null;
		opsUser = null;
		fleetManagerUser = null;
		if(movement.getDispatcherUser() != null) {
			dispatcherUser = movement.getDispatcherUser();
		}
		if(movement.getOperationsUser() != null) {
			opsUser = movement.getOperationsUser();
		}
		if(movement.getFleetManagerUser() != null) {
			fleetManagerUser = movement.getFleetManagerUser();
		}
		
		
		//Equipment
		driver1Equip = null;
		if(movement.getDriver1() != null) {
			driver1Equip = movement.getDriver1();
		}
		driver2Equip = null;
		if(movement.getDriver2() != null) {
			driver2Equip = movement.getDriver2();
		}
		tractorEquip = null;
		if(movement.getTractor() != null) {
			tractorEquip = movement.getTractor();
		}
		trailer1Equip = null;
		if(movement.getTrailer1() != null) {
			trailer1Equip = movement.getTrailer1();
		}
		trailer2Equip = null;
		if(movement.getTrailer2() != null) {
			trailer2Equip = movement.getTrailer2();
		}
		trailer3Equip = null;
		if(movement.getTrailer3() != null) {
			trailer3Equip = movement.getTrailer3();
		}
		
		
		//Movement-level details
		movementId.setText(movement.getId());
		// Status and loaded positions come from the movement's own index methods; status looks its
		// list up in the app resources.
		status.setSelection(movement.getStatusIndex(getResources()));
		moveDistance.setText(movement.getMoveDistance());
		loaded.setSelection(movement.getLoadedIndex());
		// True selects position 1 and false position 2, so position 0 is never chosen in display
		// mode; isBrokered below uses the same mapping.
		isLTL.setSelection(movement.isLTL()? 1 : 2);
		manifestId.setText(movement.getManifestId());
		isBrokered.setSelection(movement.isBrokerage()? 1 : 2);
		setBrokerageStatusCode();
		
		//Managed by
		fleetManager.setText("");
		dispatcher.setText("");
		operationsUser.setText("");
		try {
			if(fleetManagerUser != null) {
				fleetManager.setText(fleetManagerUser.toString());
			}
			// A user field opens the user screen only with the user permission and a user present;
			// otherwise its listener is removed and black text marks it inert.
			if(perms.isAllowed(Permissions.PERMS_USER)&&fleetManagerUser != null) {
				fleetManager.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent userActivity = new Intent();
						userActivity.setClass(getActivity(), UserActivity.class);
						userActivity.putExtra("data", fleetManagerUser);
						startActivity(userActivity);
					}
				});
			} else {
				fleetManager.setOnClickListener(null);
				fleetManager.setTextColor(Color.BLACK);
			}
		} catch (Exception e) {
			Log.i("Loadmaster", e.getMessage());
		}
		try {
			if(dispatcherUser != null) {
				dispatcher.setText(dispatcherUser.toString());
			}
			if(perms.isAllowed(Permissions.PERMS_USER)&&dispatcherUser != null) {
				dispatcher.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent userActivity = new Intent();
						userActivity.setClass(getActivity().getApplicationContext(), UserActivity.class);
						userActivity.putExtra("data", dispatcherUser);
						startActivity(userActivity);
					}
				});
			} else {
				dispatcher.setOnClickListener(null);
				dispatcher.setTextColor(Color.BLACK);
			}
		} catch (Exception e) {
			Log.i("Loadmaster", e.getMessage());
		}
		try {
			if(opsUser != null) {
				operationsUser.setText(opsUser.toString());
			}
			if(perms.isAllowed(Permissions.PERMS_USER)&&opsUser != null) {
				operationsUser.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent userActivity = new Intent();
						userActivity.setClass(getActivity().getApplicationContext(), UserActivity.class);
						userActivity.putExtra("data", opsUser);
						startActivity(userActivity);
					}
				});
			} else {
				operationsUser.setOnClickListener(null);
				operationsUser.setTextColor(Color.BLACK);
			}
		} catch (Exception e) {
			Log.i("Loadmaster", e.getMessage());
		}
		
		//Origin
		originName.setText(originStop.getLocationName());
		if(!Util.isEmptyString(originStop.getLocationId()) && perms.isAllowed(Permissions.PERMS_LOCATION) && LoadMaster.SERVICE_VERSION>=5) {
			originName.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					launchLocationActivity(originStop.getLocationId());	
				}
			});
		} else {
			originName.setTextColor(Color.BLACK);
		}
		
		originId.setText(originStop.getLocationId());
		if(!Util.isEmptyString(originStop.getLocationId()) && perms.isAllowed(Permissions.PERMS_LOCATION) && LoadMaster.SERVICE_VERSION>=5) {
			originId.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					launchLocationActivity(originStop.getLocationId());	
				}
			});
		} else {
			originId.setTextColor(Color.BLACK);
		}
		
		originAddress.setText(originStop.getAddr1());
		// The stop is handed to both geocoded fields; a stop without a latitude gets black address
		// text instead of the clickable look.
		originAddress.setGeocodable(originStop);
		originCsz.setText(originStop.getCityStateZip());
		originCsz.setGeocodable(originStop);
		if(Util.isEmptyString(originStop.getLatitude())) {
			originAddress.setTextColor(Color.BLACK);
			originCsz.setTextColor(Color.BLACK);
		}
		
		originZone.setText(originStop.getZone());
		originContactName.setText(originStop.getContactName());
		originContactPhone.setText(originStop.getPhone());
		scheduledShipEarly.setText(originStop.getScheduledArrivalEarly());
		scheduledShipLate.setText(originStop.getScheduledArrivalLate());
		actualShipDate.setText(originStop.getActualArrival());
		
		
		//Destination
		destinationName.setText(destinationStop.getLocationName());
		if(!Util.isEmptyString(destinationStop.getLocationId()) && perms.isAllowed(Permissions.PERMS_LOCATION) && LoadMaster.SERVICE_VERSION>=5) {
			destinationName.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					launchLocationActivity(destinationStop.getLocationId());	
				}
			});
		} else {
			destinationName.setTextColor(Color.BLACK);
		}
		
		destinationId.setText(destinationStop.getLocationId());
		if(!Util.isEmptyString(destinationStop.getLocationId()) && perms.isAllowed(Permissions.PERMS_LOCATION) && LoadMaster.SERVICE_VERSION>=5) {
			destinationId.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					launchLocationActivity(destinationStop.getLocationId());	
				}
			});
		} else {
			destinationId.setTextColor(Color.BLACK);
		}
		
		destinationAddress.setText(destinationStop.getAddr1());
		destinationAddress.setGeocodable(destinationStop);
		destinationCsz.setText(destinationStop.getCityStateZip());
		destinationCsz.setGeocodable(destinationStop);
		if(Util.isEmptyString(destinationStop.getLatitude())) {
			destinationAddress.setTextColor(Color.BLACK);
			destinationCsz.setTextColor(Color.BLACK);
		}
		
		destinationZone.setText(destinationStop.getZone());
		destinationContactName.setText(destinationStop.getContactName());
		destinationContactPhone.setText(destinationStop.getPhone());
		scheduledDelEarly.setText(destinationStop.getScheduledArrivalEarly());
		scheduledDelLate.setText(destinationStop.getScheduledArrivalLate());
		actualDelDate.setText(destinationStop.getActualArrival());
		
		
		//Driver 1
		driver1Id.setText("");
		try {
			if(driver1Equip!=null) {
				driver1Id.setText(driver1Equip.getId() + " - "+ driver1Equip.getFullName());
				if(perms.isAllowed(Permissions.PERMS_DRIVER)) {
					driver1Id.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							launchDriverActivity(driver1Equip.getId());
						}
					});
				} else {
					driver1Id.setTextColor(Color.BLACK);
				}
			} else {
				// With no driver the listener is removed so an earlier call's listener cannot open
				// a stale driver.
				driver1Id.setOnClickListener(null);
			}
		} catch (Exception e) {
			Log.i("Loadmaster", e.getMessage());
		}
		
		//Driver 2
		driver2Id.setText("");
		try {
			if(driver2Equip!=null) {
				driver2Id.setText(driver2Equip.getId() + " - "+ driver2Equip.getFullName());
				if(perms.isAllowed(Permissions.PERMS_DRIVER)) {
					driver2Id.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							launchDriverActivity(driver2Equip.getId());
						}
					});
				} else {
					driver2Id.setTextColor(Color.BLACK);
				}
			} else {
				driver2Id.setOnClickListener(null);
			}
		} catch (Exception e) {
			Log.i("Loadmaster", e.getMessage());
		}


		//Tractor
		tractorId.setText("");
		try {
			if(tractorEquip != null) {
				tractorId.setText(tractorEquip.toString());
				if(perms.isAllowed(Permissions.PERMS_TRACTOR)) {
					tractorId.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							new LaunchTractorScreenTask().execute(tractorEquip.getId());
						}
					});
				} else {
					tractorId.setTextColor(Color.BLACK);
				}
			} else {
				tractorId.setOnClickListener(null);
			}
		} catch (Exception e) {
			Log.i("Loadmaster", e.getMessage());
		}
		
		//Trailer 1
		trailer1Id.setText("");
		try {
			if(trailer1Equip != null) {
				trailer1Id.setText(trailer1Equip.toString());
				if(perms.isAllowed(Permissions.PERMS_TRAILER)) {
					trailer1Id.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent trailerActivity = new Intent();
							trailerActivity.setClass(getActivity().getApplicationContext(), TrailerActivity.class);
							trailerActivity.putExtra("data", trailer1Equip);
							startActivity(trailerActivity);
						}
					});
				} else {
					trailer1Id.setTextColor(Color.BLACK);
				}
			} else {
				trailer1Id.setOnClickListener(null);
			}
		} catch (Exception e) {
			Log.i("Loadmaster", e.getMessage());
		}
		
		//Trailer 2
		trailer2Id.setText("");
		try {
			if(trailer2Equip != null) {
				trailer2Id.setText(trailer2Equip.toString());
				if(perms.isAllowed(Permissions.PERMS_TRAILER)) {
					trailer2Id.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent trailerActivity = new Intent();
							trailerActivity.setClass(getActivity().getApplicationContext(), TrailerActivity.class);
							trailerActivity.putExtra("data", trailer2Equip);
							startActivity(trailerActivity);
						}
					});
				} else {
					trailer2Id.setTextColor(Color.BLACK);
				}
			} else {
				trailer2Id.setOnClickListener(null);
			}
		} catch (Exception e) {
			Log.i("Loadmaster", e.getMessage());
		}
		//Trailer 3
		trailer3Id.setText("");
		try {
			if(trailer3Equip != null) {
				trailer3Id.setText(trailer3Equip.toString());
				if(perms.isAllowed(Permissions.PERMS_TRAILER)) {
					trailer3Id.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent trailerActivity = new Intent();
							trailerActivity.setClass(getActivity().getApplicationContext(), TrailerActivity.class);
							trailerActivity.putExtra("data", trailer3Equip);
							startActivity(trailerActivity);
						}
					});
				} else {
					trailer3Id.setTextColor(Color.BLACK);
				}
			} else {
				trailer3Id.setOnClickListener(null);
			}
		} catch (Exception e) {
			Log.i("Loadmaster", e.getMessage());
		}
		
		//Transmit-to-driver date
		zmitDate.setText(movement.getXmit2driverDate());
	}
	
	/**
	 * Spinners are toggled with setEnabled and text fields with focusability. Fields that get
	 * click listeners in display mode also have touch-mode focus toggled; with focus off, a tap on
	 * them reaches the click listener instead of starting text entry.
	 */
	private void setFieldsEnabled(boolean enabled) {
		status.setEnabled(enabled);
		loaded.setEnabled(enabled);
		isLTL.setEnabled(enabled);
		isBrokered.setEnabled(enabled);
		brokerageStatus.setEnabled(enabled);
		manifestId.setFocusable(enabled);
		fleetManager.setFocusable(enabled);
		fleetManager.setFocusableInTouchMode(enabled);
		dispatcher.setFocusable(enabled);
		dispatcher.setFocusableInTouchMode(enabled);
		operationsUser.setFocusable(enabled);
		operationsUser.setFocusableInTouchMode(enabled);
		originName.setFocusable(enabled);
		originName.setFocusableInTouchMode(enabled);
		originId.setFocusable(enabled);
		originId.setFocusableInTouchMode(enabled);
		originAddress.setFocusable(enabled);
		originCsz.setFocusable(enabled);
		originZone.setFocusable(enabled);
		originContactName.setFocusable(enabled);
		originContactPhone.setFocusable(enabled);
		scheduledShipEarly.setFocusable(enabled);
		scheduledShipLate.setFocusable(enabled);
		actualShipDate.setFocusable(enabled);
		destinationId.setFocusable(enabled);
		destinationId.setFocusableInTouchMode(enabled);
		destinationName.setFocusable(enabled);
		destinationName.setFocusableInTouchMode(enabled);
		destinationAddress.setFocusable(enabled);
		destinationCsz.setFocusable(enabled);
		destinationZone.setFocusable(enabled);
		destinationContactName.setFocusable(enabled);
		destinationContactPhone.setFocusable(enabled);
		scheduledDelEarly.setFocusable(enabled);
		scheduledDelLate.setFocusable(enabled);
		actualDelDate.setFocusable(enabled);
		driver1Id.setFocusable(enabled);
		driver1Id.setFocusableInTouchMode(enabled);
		driver2Id.setFocusable(enabled);
		driver2Id.setFocusableInTouchMode(enabled);
		tractorId.setFocusable(enabled);
		tractorId.setFocusableInTouchMode(enabled);
		trailer1Id.setFocusable(enabled);
		trailer1Id.setFocusableInTouchMode(enabled);
		trailer2Id.setFocusable(enabled);
		trailer2Id.setFocusableInTouchMode(enabled);
		trailer3Id.setFocusable(enabled);
		trailer3Id.setFocusableInTouchMode(enabled);
		zmitDate.setFocusable(enabled);
		
		movementId.setFocusable(enabled);
		moveDistance.setFocusable(enabled);
	}
	
	/**
	 * Runs on every tractor tap: shows the dialog, fetches tractor details by id in the background
	 * and opens TractorActivity with the first parsed tractor.
	 */
	class LaunchTractorScreenTask extends AsyncTask<String, Void, Tractor> {
		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(getActivity(), "", "Getting tractor details", true);
		}
		
		@Override
		protected Tractor doInBackground(String... params) {
			WebServiceQuery ws = new WebServiceQuery(getActivity().getApplicationContext(), params[0], WebServiceQuery.TRACTOR_DETAIL);
			TmsResponse response = ws.callWebService();
			Tractor tractor;
			// An empty body, a null list or an empty list all give null, which onPostExecute
			// reports with a toast.
			if(!Util.isEmptyString(response.getBody())) {
				TractorParser tParser = new TractorParser(WebServiceQuery.TRACTOR_DETAIL);
				List<Tractor> tractors = tParser.parseDataSet(response.getBody());
				tractor = (tractors != null && !tractors.isEmpty()) ? tractors.get(0) : null;
			} else {
				tractor = null;
			}
			return tractor;
		}
		
		@Override
		protected void onPostExecute(Tractor tractor) {
			// Dismisses whatever pd holds now, so a lookup started while this one ran can have its
			// dialog closed here.
			pd.dismiss();
			if(tractor!=null) {
				Intent tractorActivity = new Intent();
				tractorActivity.setClass(getActivity().getApplicationContext(), TractorActivity.class);
				tractorActivity.putExtra("data", tractor);
				startActivity(tractorActivity);
			} else {
				Toast.makeText(getActivity(), "Unable to get tractor details", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Created without a Looper argument, so it posts to the looper of the thread that initialises
	 * the class; the worker threads use it to get work back onto that thread.
	 */
	private static Handler uiHandler = new Handler();
	
	/**
	 * Shows a dialog, queries driver details on a worker thread and, when a body arrives, posts
	 * parsing and the DriverActivity launch to uiHandler. Only the first parsed driver is passed
	 * on.
	 */
	private void launchDriverActivity(String id) {
		final String driverId = id;
		pd = ProgressDialog.show(activity, "", "Searching", true);
		Thread t = new Thread() {
			public void run(){
				Looper.prepare();
				try {
					final WebServiceQuery ws = new WebServiceQuery(activity, driverId, WebServiceQuery.DRIVER_DETAIL);
					final TmsResponse response = ws.callWebService();
					// A null body posts nothing but the final dismiss, so the dialog just closes
					// without a message.
					if(response.getBody()!=null){
						uiHandler.post(new Runnable(){
							@Override
							public void run() {
								// Parsing runs on the handler thread, not the worker. An empty
								// result list shows a message instead of opening the driver
								// screen.
								DriverParser parser = new DriverParser(WebServiceQuery.DRIVER_DETAIL, "");
								List<Driver> driver = parser.parseDataSet(response.getBody());
								if(driver == null || driver.isEmpty()) {
									Toast.makeText(getActivity(), "Unable to get driver details", Toast.LENGTH_LONG).show();
									return;
								}
								//Launch driver
								Intent driverActivity = new Intent();
								driverActivity.setClass(getActivity().getApplicationContext(), DriverActivity.class);
								driverActivity.putExtra("data", driver.get(0));
								// Both dismisses on this path close the same dialog; the second
								// one finds it already dismissed.
								uiHandler.post(new DismissProgressDialogRunnable());
				    	    	startActivity(driverActivity);
							}
						});
					}
				} catch(Exception e) {
					Log.e("Loadmaster", "Unable to parse results");
				}
				// Posted after the parsing runnable on the same handler, so it runs after that
				// runnable. Being outside the try, it also runs when the query throws.
				uiHandler.post(new DismissProgressDialogRunnable());
			}
		};
		t.start();
	}
	
	/**
	 * Works like the driver lookup but for a location id, opening LocationActivity with the first
	 * parsed location or showing a short toast when none is parsed.
	 */
	private void launchLocationActivity(String locationId) {
		pd = ProgressDialog.show(activity, "", "Searching", true);
		final String id = locationId;
		Thread t = new Thread() {
			public void run(){
				Looper.prepare();
				try {
					// The id is URL-encoded as UTF-8 before the query, e.g. "A B" is sent as
					// "A+B".
					final WebServiceQuery ws = new WebServiceQuery(activity, URLEncoder.encode(id, "UTF-8"), WebServiceQuery.LOCATION_DETAILS);
					final TmsResponse response = ws.callWebService();
					if(response.getBody()!=null){
						uiHandler.post(new Runnable(){
							@Override
							public void run() {
								LocationParser parser = new LocationParser(WebServiceQuery.LOCATION_DETAILS);
								List<Location> singleLocation = parser.parseDataSet(response.getBody());
								//Launch location
								if(singleLocation!=null&&singleLocation.size()>0) {
									Intent locationActivity = new Intent();
									locationActivity.setClass(getActivity().getApplicationContext(), LocationActivity.class);
									locationActivity.putExtra("data", singleLocation.get(0));
									// Dismissed directly before the screen starts; the runnable
									// posted at the end dismisses it again.
									pd.dismiss();
					    	    	startActivity(locationActivity);
								} else {
									Toast.makeText(getActivity(), "Could not get location details. Please try again later.", Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				} catch(Exception e) {
					Log.e("Loadmaster", "Unable to parse results");
				}
				uiHandler.post(new DismissProgressDialogRunnable());
			}
		};
		t.start();
	}
	
	/**
	 * Reads pd when it runs, not when it is created, so it closes the most recent dialog.
	 */
	class DismissProgressDialogRunnable implements Runnable {
		@Override
		public void run() {
			pd.dismiss();
		}
	}
	
	/**
	 * onCreateView overwrites this field from the activity, so a replacement intent only takes
	 * effect when setupDisplay runs after it.
	 */
	public void setIntent(Intent i) {
		this.i = i;
	}
	
	/**
	 * Puts exactly one entry in the brokerage spinner and selects it. Service version 5 and above
	 * uses the movement's status object if present; otherwise, and on older versions, it shows
	 * "code: description", e.g. code X with description Y gives "X: Y", or a blank entry when
	 * there is no code.
	 */
	private void setBrokerageStatusCode() {
        try {
            List<String> s;
            if (LoadMaster.SERVICE_VERSION >= 5) {
                if (movement.getBrokerageStatusObject() != null) {
                	// Reattaches the shared adapter, since an earlier call may have left a string
                	// adapter on the spinner.
                	brokerageStatus.setAdapter(brokerageStatusAdapter);
                	brokerageStatusAdapter.clear();
                	brokerageStatusAdapter.add(movement.getBrokerageStatusObject());
                } else {
                    //If no brokerage status code exists, set the adapter with a blank item. Otherwise, set it with the current one.
                    if (!Util.isEmptyString(movement.getBrokerageStatus())) {
                        s = new ArrayList<String>();
                        s.add(movement.getBrokerageStatus() + ": " + movement.getBrokerageStatusDescr());
                        brokerageStatus.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, s));
                    } else {
                        s = new ArrayList<String>();
                        s.add("");
                        brokerageStatus.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, s));
                    }
                }
            }
            else if (!Util.isEmptyString(movement.getBrokerageStatus())) {
                //Show a list holding only the current code
                s = new ArrayList<String>();
                s.add(movement.getBrokerageStatus() + ": " + movement.getBrokerageStatusDescr());
                brokerageStatus.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, s));
            } else {
                s = new ArrayList<String>();
                s.add("");
                brokerageStatus.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, s));
            }

            // Position 0 is the only entry in every branch above.
            brokerageStatus.setSelection(0);
        } catch (Exception e) {
            Log.e("Loadmaster", e.toString());
        }
    }
	
	/**
	 * Adds a blank entry right away so the spinner has an option before the reply, then fetches
	 * the code list on a worker thread. On a non-null parsed list the adapter is rebuilt on the
	 * handler thread as a blank entry followed by the codes; an empty body or a null list leaves
	 * only the blank.
	 */
	private void fillBrokerageTypeAdapter() {
        brokerageStatusAdapter.add(new BrokerageStatus()); //add a blank as the first item
        // This try only covers creating and starting the thread; exceptions thrown inside run are
        // not caught by it.
        try {
            Thread t = new Thread(){
                @Override
                public void run() {
                    Looper.prepare();
                    WebServiceQuery ws = new WebServiceQuery(activity, "", WebServiceQuery.BROKERAGE_STATUS_CODES_LIST);
                    final TmsResponse response = ws.callWebService();
                    if (!Util.isEmptyString(response.getBody())) {
                        BrokerageStatusParser parser = new BrokerageStatusParser(true);
                        final List<BrokerageStatus> codes = parser.parseDataSet(response.getBody());
                        if(codes != null){
                            uiHandler.post(new Runnable(){
                                @Override
                                public void run() {
                                    // Clearing before re-adding the blank keeps exactly one blank
                                    // at the top, whatever the adapter held before.
                                    brokerageStatusAdapter.clear();
                                    brokerageStatusAdapter.add(new BrokerageStatus());
                                    for(BrokerageStatus bs : codes) {
                                    	brokerageStatusAdapter.add(bs);
                                    }
                                }
                            });
                        }
                    }
                }
            };
            t.start();
        } catch (Exception e) {
            Log.e("Loadmaster",e.toString());
        }
    }
	
	/**
	 * Brokerage layout hides the driver, tractor, second and third trailer and transmit-date rows,
	 * shows the brokerage status row and relabels trailer 1 as the company trailer; the standard
	 * layout reverses all of this. The pager gets the flag before it is told the data changed.
	 */
	private void setOverrideTabDetails(boolean isBrokerage) {
		if(isBrokerage) {
			//Company trailer only
			lblTrailer1.setText("Company trailer");
			rootView.findViewById(R.id.tableRowDriver1).setVisibility(View.GONE);
			rootView.findViewById(R.id.tableRowDriver2).setVisibility(View.GONE);
			rootView.findViewById(R.id.tableRowTractor).setVisibility(View.GONE);
			rootView.findViewById(R.id.tableRowTrailer2).setVisibility(View.GONE);
			rootView.findViewById(R.id.tableRowTrailer3).setVisibility(View.GONE);
			rootView.findViewById(R.id.tableRowXmitDate).setVisibility(View.GONE);
			
			rootView.findViewById(R.id.brokerageStatusRow).setVisibility(View.VISIBLE);
			// In search mode the hidden fields are emptied so no typed text stays behind in rows
			// the user can no longer see.
			if(searchMode) {
				driver1Id.setText("");
				driver2Id.setText("");
				tractorId.setText("");
				trailer2Id.setText("");
				trailer3Id.setText("");
				zmitDate.setText("");
			}
		} else {
			lblTrailer1.setText("Trailer 1");
			rootView.findViewById(R.id.tableRowDriver1).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.tableRowDriver2).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.tableRowTractor).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.tableRowTrailer2).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.tableRowTrailer3).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.tableRowXmitDate).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.brokerageStatusRow).setVisibility(View.GONE);
		}
		pager.setIsBrokerage(isBrokerage);
		// Only forwarded in search mode, and only when the override fragment reports a non-null
		// payee id label.
		if(searchMode && MovementOverrideFragment.getInstance().getOverridePayeeIdLabel()!=null) {
			MovementOverrideFragment.getInstance().setOverrideTabDetails(isBrokerage);
		}
		pager.notifyDataSetChanged();
	}
}
