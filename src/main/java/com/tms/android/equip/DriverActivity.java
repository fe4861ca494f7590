/*
 * Shows one driver record, or a blank driver search form, in a ViewPager. The first page is the
 * form fragment; outside search mode two more pages hold contacts and comments. The driver arrives
 * as a serializable "data" intent extra, which the form fragment reads. After a comment is created
 * or an update succeeds, fresh data is written back into that same extra, so anything reading it
 * later sees the new values. Network calls run on plain background threads that post their results
 * through one static Handler. A static progress bar is shown before each call and hidden by a
 * posted runnable. Editing is driven from the options menu: the edit item switches the fragment
 * into edit mode and rebuilds the menu, and the send item posts an XML change set built from the
 * form.
 */
package com.tms.android.equip;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.Toast;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.dsp.CallinListActivity;
import com.tms.android.dsp.City;
import com.tms.android.dsp.Location;
import com.tms.android.dsp.LocationActivity;
import com.tms.android.dsp.Movement;
import com.tms.android.dsp.MovementActivity;
import com.tms.android.dsp.PreassignmentListActivity;
import com.tms.android.dsp.report.ParamEquipmentRevenue;
import com.tms.android.dsp.report.ParamServiceFailures;
import com.tms.android.general.Comment;
import com.tms.android.general.CommentAdapter;
import com.tms.android.general.CommentCreateActivity;
import com.tms.android.general.CommentListFragment;
import com.tms.android.general.ContactListFragment;
import com.tms.android.general.Permissions;
import com.tms.android.general.User;
import com.tms.android.general.UserActivity;
import com.tms.android.imaging.ImagesListActivity;
import com.tms.android.lib.DateEdit;
import com.tms.android.lib.DateInputFilter;
import com.tms.android.lib.DateTimeEdit;
import com.tms.android.lib.DecimalInputFilter;
import com.tms.android.lib.EmptyListHandler;
import com.tms.android.lib.GeocodedCityEdit;
import com.tms.android.lib.GeocodedEdit;
import com.tms.android.lib.ThumbEdit;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.DriverParser;
import com.tms.android.parsers.LocationParser;
import com.tms.android.parsers.MovementParser;
import com.tms.android.parsers.UserParser;

import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

public class DriverActivity extends ActionBarActivity 
{
	/**
	 * Static so the static nested fragment can check permissions without an activity reference. It
	 * is reassigned in every onCreate.
	 */
	static Permissions perms;
	
	/**
	 * Request code for the comment screen; handled by this activity's onActivityResult.
	 */
	static final int CREATE_COMMENT = 0;
	/**
	 * Used by the fragment's city picker; the result comes back to the fragment's
	 * onActivityResult, not the activity's.
	 */
	static final int CITY_REQUEST = 1;
	/**
	 * Used by the fleet manager thumb button; also handled in the fragment's onActivityResult.
	 */
	static final int FLEET_MANAGER_REQUEST = 2;
	
	/**
	 * Created by sendUpdateRequest when an update is sent and dismissed by the runnable that
	 * thread posts at its end.
	 */
	static ProgressDialog pd;
	 
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;
    /**
     * Static so the fragment and DismissProgressRunnable can show or hide it. It points at the
     * view from the most recent onCreate.
     */
    static ProgressBar pb;
    /**
     * searchMode comes from whether the intent carries a "searchMode" extra at all; its value is
     * ignored. editMode is flipped by the fragment and read when the menu is rebuilt.
     */
    boolean searchMode, editMode;
    /**
     * The launching intent; the menu code checks it again for the search flag.
     */
    Intent i;
    /**
     * Null if the intent has no "data" extra. onActivityResult reloads it from the intent, because
     * the fragment may have replaced the extra after an update.
     */
    Driver driver;
    /**
     * Set by the pager adapter in both getItem and instantiateItem, so menu actions reach the live
     * form fragment. It is null until page 0 has been built.
     */
    DriverGeneralFragment frag;
    /**
     * Signalled when a comment reload returns no comments.
     */
    EmptyListHandler emptyListHandler = new EmptyListHandler();
    /**
     * One filter array is shared by every date field set up by setupSearch.
     */
    static InputFilter[] dateFilter = new InputFilter[]{new DateInputFilter()};
    static InputFilter[] decimalFilter = new InputFilter[]{new DecimalInputFilter()};
    /**
     * All worker threads post their UI work here, so queued runnables run in the order they were
     * posted.
     */
    static Handler uiHandler = new Handler();
    /**
     * Written on the update worker thread and read by the runnable that thread posts last. That
     * runnable decides whether to leave edit mode.
     */
    static boolean updateSucces = false;
    
 	/**
	 * Creates the activity and determines whether or not it is for searching or displaying.
	 * If it is for searching then only a subset of the normal driver fields are presented.  This
	 * also means no comments, contacts or images are displayed.
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_view_pager);
 
        // Read before anything else; in search mode this may be null.
        driver = (Driver)getIntent().getSerializableExtra("data");
        
        i = getIntent();
 
		pb = (ProgressBar)findViewById(R.id.progressBar);
		// Hidden at start; each network call shows it and a posted runnable hides it again.
		pb.setVisibility(View.GONE);
		
		perms = new Permissions(this);
		searchMode = i.hasExtra("searchMode");
		
        // The adapter gets the search flag so it exposes one page instead of three.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), searchMode);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
    }
    
    /**
     * Only records the flag. The caller must also invalidate the options menu, which
     * changeEditMode does, for the edit and send items to swap.
     */
    public void setEditMode(boolean mode)
    {
    	editMode = mode;
    }
    
    public boolean getEditMode()
    {
    	return editMode;
    }

    /**
     * Uses the menu specific to this activity.  
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        getMenuInflater().inflate(R.menu.driver, menu);
        
        // Display mode. Menu groups tied to newer service versions are hidden on older servers.
        // For example, with SERVICE_VERSION 5 groups 6 and 7 are hidden and group 5 stays.
        if(!i.hasExtra("searchMode"))
        {
	        if(LoadMaster.SERVICE_VERSION < 5)
	        {
	        	menu.setGroupVisible(R.id.menuGroup_driver_5, false);
	        }
	        if(LoadMaster.SERVICE_VERSION < 6)
	        {
	        	menu.setGroupVisible(R.id.menuGroup_driver_6, false);
	        }
	        if(LoadMaster.SERVICE_VERSION < 7)
	        {
	        	menu.setGroupVisible(R.id.menuGroup_driver_7, false);
	        }
	    	
	    	// Inside this loop i is the item index, shadowing the intent field of the same name.
	    	for(int i = 0; i < menu.size(); i++)
	    	{
	    		MenuItem item = menu.getItem(i);
	    		switch(item.getItemId())
	    		{
	    			// Edit and send are mutually exclusive. Edit shows only while not editing and
	    			// send only while editing, so rebuilding the menu after a mode change flips
	    			// them.
	    			case R.id.menu_edit:
	    				if(editMode)
	    				{
	    					menu.getItem(i).setVisible(false);
	    				}
	    				break;
	    			case R.id.menu_send:
	    				if(!editMode)
	    				{
	    					menu.getItem(i).setVisible(false);
	    				}
	    				break;
	    			// Each feature item stays visible only if the matching permission is granted.
	    			case R.id.menu_create_comment:
	    					if(!perms.isAllowed(Permissions.PERMS_DRIVER_COMMENT))
	    					{
	    						menu.getItem(i).setVisible(false);
	    					}
	    				break;
	    			case R.id.menu_movement:
	    					if(!perms.isAllowed(Permissions.PERMS_MOVEMENT))
	    					{
	    						menu.getItem(i).setVisible(false);
	    					}
	    				break;
	    			case R.id.menu_report_service_failures:
	    					if(!perms.isAllowed(Permissions.PERMS_REPORT_SERVICE_FAILURE))
	    					{
	    						menu.getItem(i).setVisible(false);
	    					}
	    				break;   			
	    			case R.id.menu_driver_revenue:
	    					if(!perms.isAllowed(Permissions.PERMS_REPORT_DRIVER_REVENUE))
	    					{
	    						menu.getItem(i).setVisible(false);
	    					}
	    				break;   			
	    			case R.id.menu_callins:
	    					if(!perms.isAllowed(Permissions.PERMS_CALLIN))
	    					{
	    						menu.getItem(i).setVisible(false);
	    					}
	    				break;   			
	    			case R.id.menu_preassignment:
	    					if(!perms.isAllowed(Permissions.PERMS_PREASSIGNMENT))
	    					{
	    						menu.getItem(i).setVisible(false);
	    					}
	    				break;   			
	    			// Images use a separate imaging permission check rather than isAllowed.
	    			case R.id.menu_images:
	    				if(!perms.isImagingAllowed(Permissions.PERMS_IMAGING_DRIVER))
	    				{
	    					menu.getItem(i).setVisible(false);
	    				}
	    				break;   			
	    			// Advanced search is for the search form only, so it is always hidden when
	    			// displaying a record.
	    			case R.id.menu_advanced_search:
	    					menu.getItem(i).setVisible(false);
	    				break;
	    		}
	    	}
        }
    	else
    	{
    		// Search mode hides groups 2 through 7; items outside those groups stay visible.
    		menu.setGroupVisible(R.id.menuGroup_driver_2, false);
    		menu.setGroupVisible(R.id.menuGroup_driver_3, false);
			menu.setGroupVisible(R.id.menuGroup_driver_4, false);
			menu.setGroupVisible(R.id.menuGroup_driver_5, false);
			menu.setGroupVisible(R.id.menuGroup_driver_6, false);
			menu.setGroupVisible(R.id.menuGroup_driver_7, false);
    	}

        return true;
    }
    
    /**
     * Handles a driver specific menu item selections for various features like create comment(s), movement
     * lookup, images, and callins.
     * 
     * @param item the item selected
     * @return true if successfully handled
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	Intent i = getIntent();
    	// The driver is re-read from the intent on every selection, so actions use the latest data
    	// stored after a comment reload or update.
    	Driver d = (Driver)i.getExtras().getSerializable("data");
    	Intent paramActivity = new Intent();
    	
        switch (item.getItemId()) 
        {
        // The three form actions are handed to the fragment held in frag.
        case R.id.menu_advanced_search:
        	frag.performSearch();
        	break;
        case R.id.menu_edit:
        	frag.changeEditMode(true);
        	break;
        case R.id.menu_send:
        	frag.sendUpdateRequest();
        	break;
        case R.id.menu_driver_revenue:
	    	paramActivity.setClass(getApplicationContext(), ParamEquipmentRevenue.class);
	    	paramActivity.putExtra("id", d.getId());
	    	// The row type code is passed as shown; the service failures report below passes "D".
	    	paramActivity.putExtra("rowType", "d");
	    	startActivity(paramActivity);
        	break;
    	case R.id.menu_create_comment:
    		paramActivity.setClass(getApplicationContext(), CommentCreateActivity.class);
    		paramActivity.putExtra("commentable", d);
            // Started for a result so onActivityResult can reload comments when the comment screen
            // returns RESULT_OK.
            startActivityForResult(paramActivity, CREATE_COMMENT);
            break;
    	case R.id.menu_report_service_failures:
	    	paramActivity.setClass(getApplicationContext(), ParamServiceFailures.class);
	    	paramActivity.putExtra("id", d.getId());
	    	paramActivity.putExtra("rowType", "D");
	    	startActivity(paramActivity);
	    	break;
        case R.id.menu_movement:
        	// The driver's current movement id is looked up on the server and opened in the
        	// movement screen.
        	String movementId = d.getCurrentMovementId();
        	showCurrentMovement(movementId);
        	break;
        case R.id.menu_callins:
	    	paramActivity = new Intent();
	    	paramActivity.setClass(getApplicationContext(), CallinListActivity.class);
	    	// Callins and preassignments both take a two-element array: the row type code "D",
	    	// then the driver id.
	    	String[] params = {"D", d.getId()};
	    	paramActivity.putExtra("params", params);
	    	startActivity(paramActivity);
	    	break;
        case R.id.menu_preassignment:
        	paramActivity = new Intent();
	    	paramActivity.setClass(getApplicationContext(), PreassignmentListActivity.class);
	    	String[] params2 = {"D", d.getId()};
	    	paramActivity.putExtra("params", params2);
	    	startActivity(paramActivity);
	    	break;
        case R.id.menu_images:
        	Intent imagesIntent = new Intent();
        	imagesIntent.setClass(getApplicationContext(), ImagesListActivity.class);
        	// Images are keyed by type "D" plus the driver id.
        	imagesIntent.putExtra("type", "D");
        	imagesIntent.putExtra("id", d.getId());
        	startActivity(imagesIntent);
        	break;
        }

        return true;
    }
    
    /**
     * Reloads the same driver information in response to a new comment being created.  Need to make another call
     * to the server to get any extra information that is returned in the comment XML.
     * @param requestCode CREATE_COMMENT when returning from the comment create screen
     * @param resultCode standard result code from android, will be RESULT_OK
     * @param data standard data, not used
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK && requestCode == CREATE_COMMENT)
        {
            // Reloads the driver from the intent so the comment list is attached to the latest
            // stored record.
            driver = (Driver)getIntent().getSerializableExtra("data");
            // Hidden again by the final runnable posted at the end of the worker thread.
            pb.setVisibility(View.VISIBLE);

            Thread t = new Thread(){
                       public void run(){
                           // Gives this worker thread a Looper so calls that need one on the
                           // current thread, such as creating a Handler, do not throw.
                           Looper.prepare(); 
                           
                           //update comments
                           if (CommentListFragment.isShownIn(DriverActivity.this))
                           {
                              // When the comment page is on screen, its static list, adapter and
                              // view are refreshed in place. The updated driver is also stored
                              // back in the intent.
                              CommentListFragment.comments = Comment.getCommentsForRecord(DriverActivity.this, "D", driver.getId());
                              driver.setComments(CommentListFragment.comments);
                              getIntent().putExtra("data", driver);
		                	  // A new adapter is attached on the UI thread only when there are
		                	  // comments. An empty result is reported through emptyListHandler
		                	  // instead.
		                	  if(CommentListFragment.comments.size() > 0)
		                	  {
		                		  CommentListFragment.commentsAdapter = new CommentAdapter(DriverActivity.this, CommentListFragment.comments);
		                		  uiHandler.post(new Runnable() { 
				 							@Override
				 							public void run() {
				 								CommentListFragment.listViewComments.setAdapter(CommentListFragment.commentsAdapter);
				 								CommentListFragment.commentsAdapter.notifyDataSetChanged();
				 								pb.setVisibility(View.GONE);
				 							}});
		                	  }
		                	  else
		                	  {
		                		  emptyListHandler.sendEmptyMessage(0);
		                	  }
                           }
                           else
                           {                              
     
        	                   //update a comment model in background thread so when we come out of it the data will be there
        	                   //for the comment activity to get
        	                   driver.setComments(Comment.getCommentsForRecord(DriverActivity.this, "D", driver.getId()));
        	                   getIntent().putExtra("data", driver);
                           }

				           // Posted in both branches, so the progress bar is hidden even when the
				           // list was empty.
				           uiHandler.post(new Runnable() { 
									@Override
									public void run() {
										pb.setVisibility(View.GONE);
									}});
                       }};
	           t.start(); 
        }
    }
    
    /**
     * Uses the service call to get the current movement for the (active) driver and launches
     * to the movement activity.
     * @param movementId id of the current movement for the driver
     */
    public void showCurrentMovement(String movementId)
    {
    	pb.setVisibility(View.VISIBLE);
		
		// Copied into a final local so the anonymous thread can read it.
		final String moveId = movementId;
	     Thread t = new Thread(){
	         public void run(){
	            Looper.prepare(); 
	
	            try
	            {
		            // Queries the movement detail service with the movement id. A null response
		            // body posts nothing except the dismiss runnable below.
		            final WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), moveId, WebServiceQuery.MOVEMENT_DETAIL);
		            final TmsResponse response = ws.callWebService();
		            
		            if(response.getBody() != null)
		            {
		            	// Parsing happens on the UI thread inside the posted runnable, not on the
		            	// worker thread.
		            	uiHandler.post(new Runnable() { 
							@Override
							public void run() {
								//parse results
			            		final MovementParser mParser = new MovementParser(WebServiceQuery.MOVEMENT_DETAIL);
			            		final List<Movement> singleMovement = mParser.parseDataSet(response.getBody());
			            		
			            		// Only the first parsed movement is opened. An empty result shows
			            		// a toast one second later instead.
			            		if(singleMovement.size() > 0)
			            		{
									Intent movementActivity = new Intent();
									movementActivity.setClass(getApplicationContext(), MovementActivity.class);
									movementActivity.putExtra("data", singleMovement.get(0));
									pb.setVisibility(View.GONE);
									startActivity(movementActivity);
			            		}
			            		else
			            		{
			            			uiHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(getApplicationContext(), "No current movement found.", Toast.LENGTH_SHORT).show();
										}},1000);
			            		}
							}});
		            	
	            	}
	            }
	            catch(Exception ex)
	            {
	            	// A failed query or parse is only logged; the user sees the progress bar
	            	// disappear and nothing else.
	            	Log.e("Loadmaster", "Unable to parse results");
	            }
				
				// Posted after the parse runnable, so it runs after it on the handler queue. It
				// also runs after an exception, which guarantees the bar is hidden.
				uiHandler.post(new DismissProgressRunnable()); 
	         }};
	         t.start(); 
    }
    
    /**
     * Used by the fragment to show messages through the activity's context.
     */
    public void showMessageToast(String text)
    {
    	Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Fragment which provides the implementation for how to get the driver details from the intent
     * and populate the views in setupDisplay(). This fragment is also used to setup the search view
     * in setupSearch(). It also creates the packaged request for sending pending updates to the service.
     */
    public static class DriverGeneralFragment extends Fragment
    {
    	/**
    	 * Views of the driver form. setFieldsEnabled toggles them, and sendUpdateRequest compares
    	 * each one against the stored driver.
    	 */
    	EditText id, firstName, middleInitial, lastName, spouse, cbHandle, licenseNumber, licenseState, availableHours,
    	availableDrivingHours, availableOnDutyHours, homeLocationId;
    	ThumbEdit fleetManagerId;
    	TableLayout layout;
    	
    	DateEdit birthDate, hazmatDate, hm126Date, lastHomeDate, nextHomeDate, hireDate, licenseDate;
    	Spinner sex, type, doublesCertified, hazmatCertified, active;
    	GeocodedEdit address;
    	GeocodedCityEdit csz;
    	
    	DateTimeEdit pta;
    	
    	/**
    	 * Read again from the host activity's intent, because this static class cannot see the
    	 * activity's field.
    	 */
    	boolean searchMode;
    	Intent i;
    	Activity activity;
    	
    	/**
    	 * Assigned only in setupDisplay. sendUpdateRequest compares form values against it, so it
    	 * holds the values last shown.
    	 */
    	Driver driver;
    	
    	/**
    	 * Kept so later lookups use the same inflated form.
    	 */
    	View rootView;
    	
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
        {
            rootView = inflater.inflate(R.layout.fragment_driver_general, container, false);

            // The table layout is what performSearch collects search values from.
            layout = (TableLayout)rootView.findViewById(R.id.tableLayout);
            
            activity = getActivity();
            
            i = activity.getIntent();
            searchMode = i.hasExtra("searchMode");
            
            id = ((EditText)rootView.findViewById(R.id.id));
            firstName = ((EditText)rootView.findViewById(R.id.firstName));
            middleInitial = ((EditText)rootView.findViewById(R.id.middleInitial));
            lastName = ((EditText)rootView.findViewById(R.id.lastName));
            spouse = ((EditText)rootView.findViewById(R.id.spouse));
            cbHandle = ((EditText)rootView.findViewById(R.id.cbHandle));
            birthDate = ((DateEdit)rootView.findViewById(R.id.birthDate));
            sex = ((Spinner)rootView.findViewById(R.id.sex));
            hazmatDate = ((DateEdit)rootView.findViewById(R.id.hazmatDate));
            hm126Date = ((DateEdit)rootView.findViewById(R.id.hm126Date));
            pta = ((DateTimeEdit)rootView.findViewById(R.id.pta));
            lastHomeDate = ((DateEdit)rootView.findViewById(R.id.lastHomeDate));
            nextHomeDate = ((DateEdit)rootView.findViewById(R.id.nextHomeDate));
            availableHours = ((EditText)rootView.findViewById(R.id.availableHours));
            availableDrivingHours = ((EditText)rootView.findViewById(R.id.availableDrivingHours));
            availableOnDutyHours = ((EditText)rootView.findViewById(R.id.availableOnDutyHours));
            homeLocationId = ((EditText)rootView.findViewById(R.id.homeLocationId));
            hireDate = ((DateEdit)rootView.findViewById(R.id.hireDate));
            doublesCertified = (Spinner)rootView.findViewById(R.id.doublesCertified);
            hazmatCertified = (Spinner)rootView.findViewById(R.id.hazmatCertified);
            active = (Spinner)rootView.findViewById(R.id.active);
            licenseNumber = (EditText)rootView.findViewById(R.id.licenseNumber);
            licenseState = (EditText)rootView.findViewById(R.id.licenseState);
            licenseDate = (DateEdit)rootView.findViewById(R.id.licenseDate);
            address = (GeocodedEdit)rootView.findViewById(R.id.address);
            csz = (GeocodedCityEdit)rootView.findViewById(R.id.csz);
            type = (Spinner)rootView.findViewById(R.id.type);
            fleetManagerId = (ThumbEdit)rootView.findViewById(R.id.fleetManager);
            // The thumb is set to pick users.
            fleetManagerId.setThumbKind("USER");
            fleetManagerId.setButtonOnClickListener(new View.OnClickListener()
            {
				@Override
				public void onClick(View arg0) {
					// The picker launches only while the thumb's edit text is focusable; the
					// result returns to this fragment with FLEET_MANAGER_REQUEST.
					if(fleetManagerId.getEditText().isFocusable())
					{
						startActivityForResult(fleetManagerId.getIntent(), FLEET_MANAGER_REQUEST);
					}
				}});

            searchMode = i.hasExtra("searchMode");

            // Search mode gets an empty, editable form. Otherwise the form is filled from the
            // driver extra and locked.
            if(searchMode) setupSearch();
            else setupDisplay();

            return rootView;
        } 
        
        /**
         * A utility method that centralizes the enabling/disabling of various form fields.
         * @param enabled whether to disable or enable the fields
         */
        private void setFieldsEnabled(boolean enabled)
        {
        	// Spinners are switched with setEnabled, while text and date fields are switched
        	// through focusability, so read-only text stays visible and selectable for click
        	// listeners.
        	type.setEnabled(enabled);
        	type.setFocusableInTouchMode(enabled);

        	sex.setEnabled(enabled);
        	sex.setFocusableInTouchMode(enabled);

        	doublesCertified.setEnabled(enabled);
        	hazmatCertified.setEnabled(enabled);
        	active.setEnabled(enabled);

        	id.setFocusable(enabled);
        	firstName.setFocusable(enabled);
        	firstName.setFocusableInTouchMode(enabled);
        	middleInitial.setFocusable(enabled);
        	middleInitial.setFocusableInTouchMode(enabled);
        	lastName.setFocusable(enabled);
        	lastName.setFocusableInTouchMode(enabled);
        	spouse.setFocusable(enabled);
        	spouse.setFocusableInTouchMode(enabled);
        	cbHandle.setFocusable(enabled);
        	cbHandle.setFocusableInTouchMode(enabled);
        	birthDate.setFocusable(enabled);
        	birthDate.setFocusableInTouchMode(enabled);
        	hazmatDate.setFocusable(enabled);
        	// Several date fields have only setFocusable changed, not focus in touch mode.
        	hm126Date.setFocusable(enabled);
        	pta.setFocusable(enabled);
        	lastHomeDate.setFocusable(enabled);
        	nextHomeDate.setFocusable(enabled);
        	availableHours.setFocusable(enabled);
        	availableHours.setFocusableInTouchMode(enabled);
        	availableDrivingHours.setFocusable(enabled);
        	availableDrivingHours.setFocusableInTouchMode(enabled);
        	availableOnDutyHours.setFocusable(enabled);
        	availableOnDutyHours.setFocusableInTouchMode(enabled);
        	homeLocationId.setFocusable(enabled);
        	homeLocationId.setFocusableInTouchMode(enabled);
        	hireDate.setFocusable(enabled);
        	licenseNumber.setFocusable(enabled);
        	licenseNumber.setFocusableInTouchMode(enabled);
        	licenseState.setFocusable(enabled);
        	licenseState.setFocusableInTouchMode(enabled);
        	licenseDate.setFocusable(enabled);
        	address.setFocusable(enabled);
        	address.setFocusableInTouchMode(enabled);
        	csz.setFocusable(enabled);
        	csz.setFocusableInTouchMode(enabled);
        	fleetManagerId.setFocusable(enabled);
        	fleetManagerId.setFocusableInTouchMode(enabled);
        }
        
        /**
         * Sets up the view for "searching".  It enables all form fields so input can take place.
         */
        private void setupSearch()
        {
        	// Every field is editable for entering search criteria.
        	setFieldsEnabled(true);

        	activity.setTitle("Driver Search");

        	// Black text marks the thumb as an input here, unlike the blue link colour used in
        	// display mode.
        	fleetManagerId.getEditText().setTextColor(Color.BLACK);
            fleetManagerId.setThumbVisible(true);

            homeLocationId.setTextColor(Color.BLACK);
            
            address.setSearchMode(true);
            csz.setSearchMode();
            
            // Each date field gets the date input filter on its inner edit text and is then
            // switched to search mode. pta is a date-time field but receives the same date filter.
            birthDate.getEditText().setFilters(dateFilter);
            birthDate.setSearchMode();
            hazmatDate.getEditText().setFilters(dateFilter);
            hazmatDate.setSearchMode();
            hm126Date.getEditText().setFilters(dateFilter);
            hm126Date.setSearchMode();
            pta.getEditText().setFilters(dateFilter);
            pta.setSearchMode();
            lastHomeDate.getEditText().setFilters(dateFilter);
            lastHomeDate.setSearchMode();
            nextHomeDate.getEditText().setFilters(dateFilter);
            nextHomeDate.setSearchMode();
            // Only availableHours gets the decimal filter; the other two hour fields are left
            // unfiltered.
            availableHours.setFilters(decimalFilter);
            hireDate.getEditText().setFilters(dateFilter);
            hireDate.setSearchMode();
            licenseDate.getEditText().setFilters(dateFilter);
            licenseDate.setSearchMode();
        }
        
        /**
         * Sets up the fields to display the (XML-Demographic) values from the service.  Values are set to display mode and
         * will be empty for empty/null XML values.
         */
        private void setupDisplay()
        {
        	//turn off ability to edit the fields
                	
        	setFieldsEnabled(false);
        	
        	activity.setTitle("Driver");
        	
			// Read from the intent on every call, so calling this after a successful update shows
			// the driver the update thread stored.
			driver = (Driver)i.getExtras().getSerializable("data");
			
			//XML-Demographic
                       
	        id.setText(driver.getId());

	        firstName.setText(driver.getFirstName());	      

        	middleInitial.setText(driver.getNameMidInitial());
    		
        	lastName.setText(driver.getLastName());
        	
        	// Type "O" selects position 1 and any other value selects position 2.
        	type.setSelection(driver.getTypeOf().equals("O") ? 1 : 2);
	        
        	spouse.setText(driver.getNameOfSpouse());
        	
        	cbHandle.setText(driver.getCb());
            
        	birthDate.setDate(driver.getBirthDate());
        	birthDate.setDisplayMode();
        	
        	// The sex spinner is only set when a value exists. For example "m" or "M" selects 1
        	// and "F" selects 2; an empty value leaves the current selection.
        	if(!Util.isEmptyString(driver.getSex()))
        	{
        		sex.setSelection(driver.getSex().equalsIgnoreCase("M") ? 1 : 2);
        	}

        	hazmatDate.setDate(driver.getHazmatDate());
        	hazmatDate.setDisplayMode();
        	hm126Date.setDate(driver.getHm126cDate());
        	hm126Date.setDisplayMode();      	

        	pta.setDate(driver.getPtaDate());
        	pta.setDisplayMode();
       
        	lastHomeDate.setDate(driver.getLastHomeDate());
        	lastHomeDate.setDisplayMode();	
	        nextHomeDate.setDate(driver.getNextHomeDate());
	        nextHomeDate.setDisplayMode();
    
	        availableHours.setText(driver.getAvlHours());
	        availableDrivingHours.setText(driver.getAvlDriveHours());
	        availableOnDutyHours.setText(driver.getAvlOndutyHours());

	        homeLocationId.setText(driver.getHomeLocationId());
	        // The home location becomes a clickable link only when the driver has a home location
	        // id.
	        if(!Util.isEmptyString(driver.getHomeLocationId()))
	        {
	        	homeLocationId.setOnClickListener(new View.OnClickListener()
	    		{
					@Override
					public void onClick(View v) {
						launchLocationActivity(driver.getHomeLocationId());
					}});
	        }
	           
	        hireDate.setDate(driver.getHireDate());
	        hireDate.setDisplayMode();
	      
	        // Boolean spinners use 1 for true and 2 for false. sendUpdateRequest reads them back
	        // the same way by comparing the position to 1.
	        doublesCertified.setSelection(driver.isDoublesCertified() ? 1 : 2);

	        hazmatCertified.setSelection(driver.isHazmatCertified() ? 1 : 2);

	        active.setSelection(driver.isActive() ? 1 : 2);

	    	licenseNumber.setText(driver.getLicenseNo());
	    	
	    	licenseDate.setDate(driver.getLicenseDate());
	    	licenseDate.setDisplayMode();
	        
	    	licenseState.setText(driver.getLicenseState());
	    	
	    	// Any exception while filling the address fields is logged, and both fields fall back
	    	// to plain black text.
	    	try
	    	{
	    		csz.setDisplayMode();
	    		address.setText(driver.getAddress());
	    		csz.setText(driver.getCSZ());
	    		// Re-made focusable after setFieldsEnabled(false) locked them, and then given the
	    		// driver for geocoding.
	    		address.setFocusable(true);
	    		csz.setFocusable(true);
	    		address.setGeocodable(driver);
	    		csz.setGeocodable(driver);
	    	}
	    	catch(Exception ex) { 
	    		Log.e("Loadmaster", "Unable to get driver address.");
	    		address.setTextColor(Color.BLACK);
	    		csz.getEditText().setTextColor(Color.BLACK);
	    	}
	    	
	    	//disable edittext from user -- only let thumb work
	    	fleetManagerId.setThumbVisible(false);
	    	// Blue text marks the fleet manager as a link; the permission check below may turn it
	    	// back to black.
	    	fleetManagerId.getEditText().setTextColor(getResources().getColor(R.color.link_blue));
	    	
	    	final User fleetManager = driver.getFleetManager();
	    	
	    	try
	    	{
	        	// Text is only set when a fleet manager with an id came back from the service.
	        	if(fleetManager != null && fleetManager.getId() != null)
	        	{
	        		fleetManagerId.setText(fleetManager.toString());
	        	}
	        	
	        	// Without the user permission or a fleet manager id, the text stays black and no
	        	// click action is attached.
	        	if(!perms.isAllowed(Permissions.PERMS_USER) || fleetManager == null || fleetManager.getId() == null)
	        	{
	        		//no link: user has no permission or no fleet manager id was returned
	        		fleetManagerId.getEditText().setTextColor(Color.BLACK);
	        	}
	        	else if(!fleetManagerId.getText().toString().equalsIgnoreCase(" "))
	        	{
	        		fleetManagerId.setFocusable(true);
		    		// Clicking the name re-queries the user detail service by id and opens the
		    		// user screen with the first result.
		    		fleetManagerId.getEditText().setOnClickListener(new View.OnClickListener()
		    		{
						@Override
						public void onClick(View arg0) {

							pb.setVisibility(View.VISIBLE);

					        Thread t = new Thread(){
					               public void run(){
					                  Looper.prepare(); 
					          
					                  try
					                  {
						                  //need to requery for the user here
						                  final WebServiceQuery ws = new WebServiceQuery(activity, fleetManager.getId(), WebServiceQuery.USER_DETAIL);
						                  final TmsResponse response = ws.callWebService();
						                  
						                  if(response.getBody() != null)
						                  {
						                	  uiHandler.post(new Runnable() { 
													@Override
													public void run() {
														//parse results
									            		UserParser uParser = new UserParser(WebServiceQuery.USER_DETAIL, "");
									            		List<User> user = uParser.parseDataSet(response.getBody());
									            		// An empty parse result returns early; the dismiss
									            		// runnable posted afterwards still hides the
									            		// progress bar.
									            		if(user.size() == 0) return;
														Intent userActivity = new Intent();
														userActivity.setClass(getActivity().getApplicationContext(), UserActivity.class);
														userActivity.putExtra("data", user.get(0));
														pb.setVisibility(View.GONE);
														startActivity(userActivity);
													}});
						                  	
						            	}
					                  }
					                  catch(Exception ex)
					                  {
					                	  Log.e("Loadmaster", "Unable to parse results");
					                  }
					                  
								      // Posted after the parse runnable, even after an exception,
								      // so the progress bar is always hidden.
								      uiHandler.post(new DismissProgressRunnable()); 
					               }
					            };
			
					            t.start(); 
						}});
	        	}
	    	}
	    	catch(Exception ex)
	    	{
	    		// Problems in the fleet manager section are logged at info level and leave the
	    		// rest of the form as filled.
	    		Log.i("Loadmaster", ex.getMessage());
	    	}
        }
        
        /**
         * Constructs an XML search request from the values in the form and launches the search.
         * This is used for both general search and advanced for the driver.
         */
        private void performSearch()
        {
        	// The form's values are collected from the table layout into a map and turned into
        	// search XML. The XML is passed as "params" to the driver search list.
        	final String xml = Driver.buildSearchXml(Util.getSearchValuesAsMap(layout));
			
			Log.d("Loadmaster", xml);
			
			//launch driver list activity with search results
			Intent searchIntent = new Intent();
			searchIntent.setClass(getActivity().getApplicationContext(), DriverSearchActivity.class);
			searchIntent.putExtra("params", xml);
			startActivity(searchIntent);
        }
        
        /**
         * Launches the location based on the specified location
         * @param homeLocation the id of the location
         */
        private void launchLocationActivity(String homeLocation)
        {
        	pb.setVisibility(View.VISIBLE);
    		
    		// Copied into a final local for the anonymous thread.
    		final String locationId = homeLocation;
    	     Thread t = new Thread(){
    	         public void run(){
    	            Looper.prepare(); 
    	
    	            try
    	            {
    		            // The location id is URL-encoded as UTF-8 before being used in the
    		            // location detail query.
    		            final WebServiceQuery ws = new WebServiceQuery(activity, URLEncoder.encode(locationId, "UTF-8"), WebServiceQuery.LOCATION_DETAILS);
    		            final TmsResponse response = ws.callWebService();
    		            
    		            if(response.getBody() != null)
    		            {
    		            	final Runnable updateUI = new Runnable() { 
    		            		@Override
    		            		public void run() {
	    		            		//parse results
	    		            		LocationParser parser = new LocationParser(WebServiceQuery.LOCATION_DETAILS);
	    		            		List<Location> singleLocation = parser.parseDataSet(response.getBody());
	    		            		// Nothing is launched when the parse yields no location; the
	    		            		// dismiss runnable below still clears the progress bar.
	    		            		if(singleLocation.size() == 0) return;
	    		            		Intent locationActivity = new Intent();
	    		            		locationActivity.setClass(getActivity().getApplicationContext(), LocationActivity.class);
	    		            		locationActivity.putExtra("data", singleLocation.get(0));
	    								pb.setVisibility(View.GONE);
	    		            		startActivity(locationActivity);
    		            		}};
    		            		uiHandler.post(updateUI);
    		            }
    	            }
    	            catch(Exception ex)
    	            {
    	            	Log.e("Loadmaster", "Unable to parse results");
    	            }
    				
    				// Runs after the parse runnable queued above, or alone if the body was null or
    				// an exception occurred.
    				uiHandler.post(new DismissProgressRunnable()); 
    	         }};
    	         t.start(); 
        }
        
        /**
         * Turns on or off edit mode for this activity.
         * @param mode whether to turn edit on (true) or off (false)
         */
        private void changeEditMode(boolean mode)
        {
        	((DriverActivity)getActivity()).setEditMode(mode);
        	
        	// Rebuilding the menu makes onCreateOptionsMenu swap the edit and send items according
        	// to the new flag.
        	ActivityCompat.invalidateOptionsMenu(getActivity());
        	
        	setFieldsEnabled(mode);
        	
			// The address field's search mode tracks edit mode, so it behaves as an input only
			// while editing.
			address.setSearchMode(mode);

			if(mode)
			{
				fleetManagerId.getEditText().setTextColor(Color.BLACK);
				fleetManagerId.setThumbVisible(mode);
				
	        	// Each date field switches to its edit form, and the city field switches to update
	        	// mode.
	        	birthDate.setEditMode();
	        	hazmatDate.setEditMode();
	        	hm126Date.setEditMode();
	        	pta.setEditMode();
	        	lastHomeDate.setEditMode();
	        	nextHomeDate.setEditMode();
	        	hireDate.setEditMode();
	        	licenseDate.setEditMode();
	        	csz.setUpdateMode();
	        	
	        	// The city picker listener is attached only once; later switches into edit mode
	        	// reuse it.
	        	if(csz.getButtonOnClickListener() == null)
	        	{
	        		csz.setButtonOnClickListener(new View.OnClickListener()
	        		{
						@Override
						public void onClick(View v)
						{
							startActivityForResult(csz.getIntent(), CITY_REQUEST);
						}});
	        	}
	        	
	        	if(!Util.isEmptyString(fleetManagerId.getText()))
	        	{
	        		// The display text is cut back to the part before " : ", leaving the id for
	        		// editing. For example "ABC : Some Name" becomes "ABC", which
	        		// sendUpdateRequest then compares with the fleet manager id.
	        		String[] tokens = fleetManagerId.getText().split(" : ");
	        		fleetManagerId.setText(tokens[0]);
	        	}
			}
			else
			{
				// Leaving edit mode restores display mode and link colour but does not reset field
				// text. After an update, the fresh values arrive from setupDisplay.
				birthDate.setDisplayMode();
				hazmatDate.setDisplayMode();
				hm126Date.setDisplayMode();
				pta.setDisplayMode();
				lastHomeDate.setDisplayMode();
				nextHomeDate.setDisplayMode();
				hireDate.setDisplayMode();
				licenseDate.setDisplayMode();
				csz.setDisplayMode();
				fleetManagerId.getEditText().setTextColor(getResources().getColor(R.color.link_blue));
			}		
        }
		
        /**
         * Sends any changed form values to the service to update this record.  If any fields
         * were changed then it provides a refresh of the activity with the updated data as confirmation.
         */
		private void sendUpdateRequest()
        {
			// Sent as the value for sex when the selection was cleared.
			final String NULL = "NULL";
			boolean hasChanged = false;
        	// Builds one driverPost element that always carries the id, plus one attribute per
        	// changed field, closed with "/>".
        	final StringBuilder xml = new StringBuilder("<driverPost ");
        	xml.append("id=" + "\"" + driver.getId() + "\" ");
        	
			// Each field is compared with the value last shown from the driver. Only differing
			// fields are appended and set the changed flag.
			if(Util.hasChanged(driver.getFirstName(), firstName.getText().toString())) 
			{
				Util.getEditTextXmlForUpdate(xml, firstName);
				hasChanged = true;
			}
			if(Util.hasChanged(driver.getLastName(), lastName.getText().toString())) 
			{
				Util.getEditTextXmlForUpdate(xml, lastName);
				hasChanged = true;
			}
			if(Util.hasChanged(driver.getNameMidInitial(), middleInitial.getText().toString()))
			{
				Util.getEditTextXmlForUpdate(xml, middleInitial);
				hasChanged = true;
			}
			if(Util.hasChanged(driver.getNameOfSpouse(), spouse.getText().toString())) 
			{
				Util.getEditTextXmlForUpdate(xml, spouse);
				hasChanged = true;
			}
			if(Util.hasChanged(driver.getCb(), cbHandle.getText().toString())) 
			{
				Util.getEditTextXmlForUpdate(xml, cbHandle);
				hasChanged = true;
			}
			if(Util.hasChanged(driver.getBirthDate(), birthDate.getDate())) 
			{
				Util.getDateEditXmlForUpdate(xml, birthDate);
				hasChanged = true;
			}

			// Position 0 means no sex selected. A non-zero position that differs from the driver's
			// index sends the first letter of the chosen item. Clearing an existing value sends
			// NULL instead.
			if(sex.getSelectedItemPosition() != 0)
			{
				if(driver.getSexIndex() != sex.getSelectedItemPosition())
				{
					xml.append(sex.getTag().toString() + "=\"");
					xml.append(sex.getSelectedItem().toString().charAt(0) + "\" ");
					hasChanged = true;
				}
			}
			else
			{
				if(!Util.isEmptyString(driver.getSex()))
				{
					xml.append(sex.getTag().toString() + "=\"");
					xml.append(NULL + "\" ");
					hasChanged = true;
				}
			}

			if(Util.hasChanged(driver.getHazmatDate(), hazmatDate.getDate())) 
			{
				Util.getDateEditXmlForUpdate(xml, hazmatDate);
				hasChanged = true;
			}
			if(Util.hasChanged(driver.getHm126cDate(), hm126Date.getDate())) 
			{
				Util.getDateEditXmlForUpdate(xml, hm126Date);
				hasChanged = true;
			}
			if(Util.hasChanged(driver.getPtaDate(), pta.getDate())) 
			{
				Util.getDateTimeEditXmlForUpdate(xml, pta);
				hasChanged = true;
			}
			if(Util.hasChanged(driver.getLastHomeDate(), lastHomeDate.getDate()))
			{
				Util.getDateEditXmlForUpdate(xml, lastHomeDate);
				hasChanged = true;
			}
			if(Util.hasChanged(driver.getNextHomeDate(), nextHomeDate.getDate()))
			{
				Util.getDateEditXmlForUpdate(xml, nextHomeDate);
				hasChanged = true;
			}
			if(Util.hasChanged(driver.getHireDate(), hireDate.getDate())) 
			{
				Util.getDateEditXmlForUpdate(xml, hireDate);
				hasChanged = true;
			}			
			if(Util.hasChanged(driver.getLicenseDate(), licenseDate.getDate())) 
			{
				Util.getDateEditXmlForUpdate(xml, licenseDate);
				hasChanged = true;
			}
			if(Util.hasChanged(driver.getAvlHours(), availableHours.getText().toString())) 
			{
				Util.getEditTextXmlForUpdate(xml, availableHours);
				hasChanged = true;
			}
			if(Util.hasChanged(driver.getAvlDriveHours(), availableDrivingHours.getText().toString())) 
			{
				Util.getEditTextXmlForUpdate(xml, availableDrivingHours);
				hasChanged = true;
			}
			if(Util.hasChanged(driver.getAvlOndutyHours(), availableOnDutyHours.getText().toString())) 
			{
				Util.getEditTextXmlForUpdate(xml, availableOnDutyHours);
				hasChanged = true;
			}
			if(Util.hasChanged(driver.getHomeLocationId(), homeLocationId.getText().toString())) 
			{
				Util.getEditTextXmlForUpdate(xml, homeLocationId);
				hasChanged = true;
			}
			if(Util.hasChanged(driver.getLicenseNo(), licenseNumber.getText().toString())) 
			{
				Util.getEditTextXmlForUpdate(xml, licenseNumber);
				hasChanged = true;
			}
			if(Util.hasChanged(driver.getLicenseState(), licenseState.getText().toString())) 
			{
				Util.getEditTextXmlForUpdate(xml, licenseState);
				hasChanged = true;
			}
			if(Util.hasChanged(driver.getFleetManagerId(), fleetManagerId.getText().toString())) 
			{
				Util.getThumbEditXmlForUpdate(xml, fleetManagerId);
				hasChanged = true;
			}
			// Boolean spinners count as true only at position 1, matching how setupDisplay sets
			// them.
			if(Util.hasChanged(driver.isDoublesCertified(), doublesCertified.getSelectedItemPosition() == 1))
			{
				Util.getBooleanSpinnerXmlForUpdate(xml, doublesCertified);
				hasChanged = true;
			}
			if(Util.hasChanged(driver.isHazmatCertified(), hazmatCertified.getSelectedItemPosition() == 1))
			{
				Util.getBooleanSpinnerXmlForUpdate(xml, hazmatCertified);
				hasChanged = true;
			}
			if(Util.hasChanged(driver.isActive(), active.getSelectedItemPosition() == 1))
			{
				Util.getBooleanSpinnerXmlForUpdate(xml, active);
				hasChanged = true;
			}		
			if(Util.hasChanged(driver.getAddress(), address.getText().toString()))
			{
				Util.getEditTextXmlForUpdate(xml, address);
				hasChanged = true;
			}
			// The city counts as changed whenever one has been picked, without comparing it to the
			// driver's current city-state-zip.
			if(csz.getCity() != null)
			{
				Util.getGeocodedCityEditXmlForUpdate(xml, csz);
				hasChanged = true;
			}
			
			xml.append("/>");
			
			// Nothing changed: tell the user and leave edit mode without calling the service.
			if(!hasChanged)
			{
				((DriverActivity)getActivity()).showMessageToast("No values have changed.");
				changeEditMode(false);
			}
			else
			{
	    		//send updated model back to the service
	            pd = ProgressDialog.show(getActivity(), "", "Updating driver...");
	            
	            Thread t = new Thread()
	            {
	                public void run()
	                {
	                    Looper.prepare(); 

	                    try
	                    {
				            // The update service is called with an empty id; the XML built above
				            // is sent as the request body.
				            final WebServiceQuery ws = new WebServiceQuery(getActivity(), "", WebServiceQuery.UPDATE_DRIVER);
				            final TmsResponse response = ws.callWebService(xml.toString());
				            
				            // An empty body is treated as a failure and routed through the catch
				            // block, which shows a requery message.
				            if(Util.isEmptyString(response.getBody()))
				            {
				            	updateSucces = false;
				            	throw new Exception("Driver data could not be received from the server.");
				            }
				            else if(response.getCode() < 400)
				            {
					            DriverParser parser = new DriverParser(WebServiceQuery.DRIVER_DETAIL);
					            List<Driver> drivers = parser.parseDataSet(response.getBody());
					            if(drivers.size() > 0)
					            {
					            	getActivity().getIntent().putExtra("data", drivers.get(0));
					            }
					            
					            updateSucces = true;
					            
					            // The form is refilled half a second later. Because the final
					            // runnable below is posted without delay, edit mode is turned off
					            // before this refill runs.
					            uiHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											setupDisplay();
										}}, 500);
				           	}
				            else
				            {
				            	// For a code of 400 or more, the response body itself is shown as
				            	// the toast message.
				            	updateSucces = false;
				            	uiHandler.postDelayed(new Runnable(){
									@Override
									public void run() {
										((DriverActivity)getActivity()).showMessageToast(response.getBody());
									}}, 500);
				            }
	                    }
	                    catch(Exception ex)
	                    {
	                    	Log.e("Loadmaster", "Unable to reload driver data due to " + ex.getMessage());
	                    	updateSucces = false;
	                    	uiHandler.postDelayed(new Runnable(){
								@Override
								public void run() {
	    							((DriverActivity)getActivity()).showMessageToast("Unable to reload driver data. Please requery the driver manually.");
								}}, 500);
	                    }
	                    
	    				// Always dismisses the dialog. Edit mode ends only after success, so on
	    				// failure the user keeps the edited values and can send again.
	    				uiHandler.post(new Runnable() { 
							@Override
							public void run() {
								pd.dismiss();

								//turn edit back off
								if(updateSucces)
								{
									changeEditMode(false);
								}
							}});
	                }
	            };
	        
		        t.start();
			}
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) 
        {
            super.onActivityResult(requestCode, resultCode, data);
            if((resultCode == RESULT_OK) && (requestCode == CITY_REQUEST))
            {
            	// The picked city arrives in the "CITY" extra and is stored on the city field.
            	// That makes sendUpdateRequest include it.
            	City city = (City)data.getSerializableExtra("CITY");
	            csz.setCity(city);
            }
            else if((resultCode == RESULT_OK) && (requestCode == FLEET_MANAGER_REQUEST))
			{
				// The picked user id comes back in the "result" extra and replaces the thumb's
				// text.
				fleetManagerId.setText(data.getStringExtra("result"));
			}
        }
    }
    
	/**
	 * Used to dismiss the ProgressBar, posted on the UI thread.
	 */
    static class DismissProgressRunnable implements Runnable
    {
		/**
		 * Static so the static fragment can create one without an activity instance.
		 */
		@Override
		public void run() {
			pb.setVisibility(View.GONE);
		}
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter 
    {
    	/**
    	 * Fixed at construction; it decides both the page count and which pages exist.
    	 */
    	boolean searchMode = false;
        public SectionsPagerAdapter(FragmentManager fm, boolean searchMode) 
        {
            super(fm);
            this.searchMode = searchMode;
        }

        @Override
        public Fragment getItem(int position) 
        {
            switch (position) 
            {
            case 0:
                Fragment fragment = new DriverGeneralFragment();
                // Records the form fragment so menu actions can call into it.
                frag = (DriverGeneralFragment)fragment;
                return fragment;
            case 1:
            	// Contacts and comments exist only outside search mode; in search mode getCount
            	// keeps positions 1 and 2 from being requested.
            	if(!searchMode)
            		return new ContactListFragment();
            	break;
            case 2:
            	if(!searchMode)
            		return new CommentListFragment();
            	break;
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            Object item = super.instantiateItem(container, position);
            // FragmentPagerAdapter can return an already existing fragment here without calling
            // getItem, for example after the activity is recreated, so frag is refreshed here as
            // well.
            if(position == 0) frag = (DriverGeneralFragment)item;
            return item;
        }

        @Override
        public int getCount() 
        {
            // One page for search, three for display, matching the pages getItem can return.
            return searchMode ? 1 : 3;
        }

        @Override
        public CharSequence getPageTitle(int position) 
        {
            Locale l = Locale.getDefault();
            switch (position) 
            {
            case 0:
                // Page titles come from string resources, upper-cased in the default locale.
                return getString(R.string.activity_general_general_title).toUpperCase(l);
            case 1:
                return getString(R.string.activity_contacts_list_title).toUpperCase(l);
            case 2:
                return getString(R.string.activity_comments_list_title).toUpperCase(l);
            }
            return null;
        }
    }
}
