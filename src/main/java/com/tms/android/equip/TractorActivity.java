/*
 * Shows one tractor record, taken from the launching intent's "data" extra, in a view pager with a
 * general-details page and, outside search mode, a comments page. The options menu opens related
 * screens such as call-ins, images, the current movement, pre-assignments, the revenue report and
 * comment creation. It also switches the general fragment between display and edit mode, and in
 * edit mode the fragment posts an XML string of the changed fields. The intent's "data" extra
 * serves as the current copy of the tractor and is rewritten after comments reload and after a
 * successful update. Network calls run on plain threads and hand results back through the static
 * uiHandler, while the static progress bar, progress dialog and updateSucces flag are shared by
 * the activity and the static fragment. In search mode the same fields become search criteria,
 * which are turned into XML and handed to TractorSearchActivity.
 */
package com.tms.android.equip;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.Toast;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.dsp.CallinListActivity;
import com.tms.android.dsp.Movement;
import com.tms.android.dsp.MovementActivity;
import com.tms.android.dsp.PreassignmentListActivity;
import com.tms.android.dsp.report.ParamEquipmentRevenue;
import com.tms.android.general.Comment;
import com.tms.android.general.CommentAdapter;
import com.tms.android.general.CommentCreateActivity;
import com.tms.android.general.CommentListFragment;
import com.tms.android.general.Permissions;
import com.tms.android.general.ThumbListActivity;
import com.tms.android.general.User;
import com.tms.android.general.UserActivity;
import com.tms.android.imaging.ImagesListActivity;
import com.tms.android.lib.CurrencyEdit;
import com.tms.android.lib.DateEdit;
import com.tms.android.lib.DateInputFilter;
import com.tms.android.lib.DecimalInputFilter;
import com.tms.android.lib.EmptyListHandler;
import com.tms.android.lib.ThumbEdit;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.lib.XMLHelper;
import com.tms.android.parsers.DriverParser;
import com.tms.android.parsers.MovementParser;
import com.tms.android.parsers.TractorParser;
import com.tms.android.parsers.UserParser;

import java.util.List;
import java.util.Locale;

public class TractorActivity extends ActionBarActivity {

	/**
	 * Launching intent; its "searchMode" extra is checked again each time the options menu is
	 * built.
	 */
	Intent i;
	/**
	 * Tractor from the "data" extra; the CREATE_COMMENT handler re-reads it from the intent before
	 * attaching refreshed comments.
	 */
	Tractor tractor;
	TableLayout layout;
	/**
	 * editMode decides whether the edit or the send menu item is visible; the fragment sets it
	 * through setEditMode and then invalidates the menu.
	 */
	boolean editMode, searchMode;
	/**
	 * General page fragment that receives the edit, send and search menu actions; it is assigned
	 * both in getItem and in the fragment's own onCreateView.
	 */
	TractorGeneralFragment frag;
	
	/**
	 * Only CREATE_COMMENT is handled by the activity; codes 1 to 5 are started by the fragment and
	 * their results come back to the fragment's onActivityResult.
	 */
	static final int CREATE_COMMENT = 0;
	static final int TYPE_REQUEST = 1;
	static final int DRIVER_REQUEST = 2;
	static final int TEAM_DRIVER_REQUEST = 3;
	static final int DISPATCHER_REQUEST = 4;
	static final int OWNER_REQUEST = 5;	
	/**
	 * Receives an empty message when a comment reload returns no comments.
	 */
	EmptyListHandler emptyListHandler = new EmptyListHandler();
	/**
	 * Static so the static nested fragment and its runnables can reach it; onCreate reassigns it
	 * to the current layout's bar.
	 */
	static ProgressBar pb;
	/**
	 * Shown while an update is posted and dismissed by the last runnable of that update thread.
	 */
	static ProgressDialog pd;
	/**
	 * Written on the update worker thread and read by the runnable posted afterwards to decide
	 * whether to leave edit mode.
	 */
	static boolean updateSucces=false;
	/**
	 * Worker threads post to this handler every step that touches views.
	 */
	static Handler uiHandler = new Handler();
	/**
	 * Filter arrays are shared by every field they are applied to: weight and the search-mode
	 * liability amount get the decimal filter, and the six date edits get the date filter.
	 */
	static InputFilter[] decimalFilter = { new DecimalInputFilter() };
	static InputFilter[] dateFilter = { new DateInputFilter() };
	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	Permissions perms;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_generic_view_pager);

		tractor = (Tractor) getIntent().getSerializableExtra("data");
		i = getIntent();
		pb = (ProgressBar)findViewById(R.id.progressBar);
		// The bar stays hidden until a background request starts.
		pb.setVisibility(View.GONE);	
		perms = new Permissions(this);
		
		// Only the presence of the extra matters, not its value; this choice also fixes the
		// pager's page count.
		searchMode = i.hasExtra("searchMode");	
				
		// Create the adapter that will return a fragment for each of the primary sections of the activity.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), searchMode);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.tractor, menu);
		
		// Outside search mode the menu is trimmed by service version and permissions. For example,
		// with SERVICE_VERSION 6 only group 7 is hidden.
		if (!i.hasExtra("searchMode")) {

			if (LoadMaster.SERVICE_VERSION < 5) menu.setGroupVisible(R.id.menuGroup_tractor_5, false);
			if (LoadMaster.SERVICE_VERSION < 6) menu.setGroupVisible(R.id.menuGroup_tractor_6, false);
			if (LoadMaster.SERVICE_VERSION < 7) menu.setGroupVisible(R.id.menuGroup_tractor_7, false);		

			// The loop variable shadows the intent field i inside this loop only.
			for(int i=0; i<menu.size(); i++){
				switch (menu.getItem(i).getItemId()){
				// Edit and send are mutually exclusive; changeEditMode calls invalidateOptionsMenu
				// so this method runs again after the mode flips.
				case R.id.menu_edit: if (editMode) menu.getItem(i).setVisible(false); break;
				case R.id.menu_send: if (!editMode) menu.getItem(i).setVisible(false); break;
				case R.id.menu_create_comment: if (!perms.isAllowed(Permissions.PERMS_TRACTOR_COMMENT)) menu.getItem(i).setVisible(false); break;
				case R.id.menu_images: if (!perms.isImagingAllowed(Permissions.PERMS_IMAGING_TRACTOR)) menu.getItem(i).setVisible(false); break;
				case R.id.menu_callins: if (!perms.isAllowed(Permissions.PERMS_CALLIN)) menu.getItem(i).setVisible(false); break;	
				case R.id.menu_movement: if (!perms.isAllowed(Permissions.PERMS_MOVEMENT)) menu.getItem(i).setVisible(false); break;
				case R.id.menu_preassignment: if (!perms.isAllowed(Permissions.PERMS_PREASSIGNMENT)) menu.getItem(i).setVisible(false); break;	
				case R.id.menu_tractor_revenue: if (!perms.isAllowed(Permissions.PERMS_REPORT_TRACTOR_REVENUE)) menu.getItem(i).setVisible(false); break;
				// Advanced search is offered only in search mode.
				case R.id.menu_advanced_search: menu.getItem(i).setVisible(false); break;
				
				default: break;
				}				
			}
		}
		else {
			// Search mode hides groups 2 through 7, leaving only items outside those groups.
			menu.setGroupVisible(R.id.menuGroup_tractor_2, false);
			menu.setGroupVisible(R.id.menuGroup_tractor_3, false);
			menu.setGroupVisible(R.id.menuGroup_tractor_4, false);
			menu.setGroupVisible(R.id.menuGroup_tractor_5, false);
			menu.setGroupVisible(R.id.menuGroup_tractor_6, false);
			menu.setGroupVisible(R.id.menuGroup_tractor_7, false);			
		}	
		return true;
	}

	
	public void setEditMode(boolean editMode)
	{
		this.editMode=editMode;		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The tractor is read fresh from the intent on each selection, so it reflects copies
		// written back after comment reloads and updates.
		Intent i = getIntent();
		Tractor tractor = (Tractor) i.getExtras().getSerializable("data");
		
		switch (item.getItemId()) {

		case R.id.menu_advanced_search:
			// Gathers the fragment's fields as search criteria and opens the results screen.
			frag.performSearch();
			break;

		/**************************************
		 * Call-ins
		 */
		case R.id.menu_callins:
			Intent callinListActivity = new Intent();
			callinListActivity.setClass(getApplicationContext(), CallinListActivity.class);			
			// The receiving list gets a two-element array: the record type "T" and the tractor id.
			String[] params2 = {"T", tractor.getId()};
			callinListActivity.putExtra("params", params2);
			startActivity(callinListActivity);
			break;

		/**************************************
		 * Create Comment
		 */
		case R.id.menu_create_comment:
			Intent paramActivity = new Intent();
			paramActivity.setClass(getApplicationContext(), CommentCreateActivity.class);
			paramActivity.putExtra("commentable", tractor);
			// The result arrives in onActivityResult under CREATE_COMMENT, which reloads the
			// comments.
			startActivityForResult(paramActivity, CREATE_COMMENT);
			break;

		/**************************************
		 * Show Images
		 */
		case R.id.menu_images:
			Intent imagesIntent = new Intent();
			imagesIntent.setClass(getApplicationContext(), ImagesListActivity.class);
			imagesIntent.putExtra("type", "T");
			imagesIntent.putExtra("id", tractor.getId());
			startActivity(imagesIntent);
			break;

		/**************************************
		 * Toggle into Edit Mode
		 */
		case R.id.menu_edit:
			// Unlocks the fragment's fields and swaps the edit item for send.
			frag.changeEditMode(true);
			break;

		/**************************************
		 * Send the update
		 */
		case R.id.menu_send:
			// Builds and posts the changed-fields XML; on a successful reply the fragment leaves
			// edit mode itself.
			frag.sendUpdateRequest();			
			break;		

		/**************************************
		 * Show Movement			 
		 */
		case R.id.menu_movement:
			// The movement id is looked up through the web service before MovementActivity opens.
			String movementId = tractor.getCurrentMovementId();
			showCurrentMovement(movementId);
			break;

		/**************************************
		 * Pre-Assignments
		 */
		case R.id.menu_preassignment:
			Intent preassignmentsListActivity = new Intent();
			preassignmentsListActivity.setClass(getApplicationContext(), PreassignmentListActivity.class);
			String[] params = {"T", tractor.getId()};
			preassignmentsListActivity.putExtra("params", params);
			startActivity(preassignmentsListActivity);
			break;

		/**************************************
		 * Tractor Revenue
		 */
		case R.id.menu_tractor_revenue:			
			Intent tractorRevenueReport = new Intent();
			tractorRevenueReport.setClass(getApplicationContext(), ParamEquipmentRevenue.class);
			tractorRevenueReport.putExtra("id", tractor.getId());
			// The "t" row type and the tractor id select the report's subject.
			tractorRevenueReport.putExtra("rowType", "t");		
			startActivity(tractorRevenueReport);
			break;
			
		}

		// Every item, handled or not, is reported as consumed.
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed child activities are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case CREATE_COMMENT:
				// Re-read from the intent so the comments are attached to the latest stored copy.
				tractor = (Tractor) getIntent().getSerializableExtra("data");
				pb.setVisibility(View.VISIBLE);
				// Comments are fetched off the UI thread; Looper.prepare lets code that needs a
				// looper run on this plain thread.
				Thread t = new Thread() {
					public void run() {
						Looper.prepare();	
						// When the comments page is showing, its static list and adapter are
						// replaced; otherwise only the stored tractor copy gets the new comments.
						if (CommentListFragment.isShownIn(TractorActivity.this)){
							CommentListFragment.comments = Comment.getCommentsForRecord(TractorActivity.this, "T", tractor.getId());
							tractor.setComments(CommentListFragment.comments);
							// Writing the tractor back into the intent lets later reads of "data"
							// see the refreshed comments.
							getIntent().putExtra("data", tractor);
							
							// With comments, a new adapter is installed on the UI thread; with
							// none, the empty-list handler is signalled instead.
							if (CommentListFragment.comments.size() > 0) {
								CommentListFragment.commentsAdapter = new CommentAdapter(TractorActivity.this, CommentListFragment.comments);
								uiHandler.post(new Runnable(){
									public void run() {
										CommentListFragment.listViewComments.setAdapter(CommentListFragment.commentsAdapter);
										CommentListFragment.commentsAdapter.notifyDataSetChanged();		
										pb.setVisibility(View.GONE);
									}
								});
							}
							else{								
								emptyListHandler.sendEmptyMessage(0);
							}
						}
						else {
							tractor.setComments(Comment.getCommentsForRecord(TractorActivity.this, "T", tractor.getId()));	
							getIntent().putExtra("data", tractor);
						}
						
						// Posted after both branches so the bar is hidden once the fetch finishes.
						uiHandler.post(new Runnable(){
							public void run() {
								pb.setVisibility(View.GONE);
							}
						});							
					}
				};
				t.start();
				break;

			

			default:
				// other request codes need no handling here
				break;
			}
		}
	}
	
	/**********************************************
	 * Show the current movement for this tractor
	 * @param movementId
	 */
	public void showCurrentMovement(String movementId) {

		pb.setVisibility(View.VISIBLE);
		// Final copy so the anonymous thread can capture the id.
		final String moveId = movementId;
		
		Thread t = new Thread() {
			public void run() {
				Looper.prepare();
				try {

					// Requests the movement detail for this id on the worker thread.
					WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), moveId, WebServiceQuery.MOVEMENT_DETAIL);
					final TmsResponse response = ws.callWebService();

					// An empty reply body skips parsing, and only the dismiss runnable below runs.
					if (!Util.isEmptyString(response.getBody())) {
						uiHandler.post(new Runnable() {
							public void run() {
								
								// Parsing and the activity launch run on the UI thread inside the
								// posted runnable.
								MovementParser mParser = new MovementParser(WebServiceQuery.MOVEMENT_DETAIL);
								List<Movement> singleMovement = mParser.parseDataSet(response.getBody());									
								// The first parsed movement is opened. If the list is empty, a
								// toast appears after a one-second delay.
								if (singleMovement.size()>0){
								
								Intent movementActivity = new Intent();
								movementActivity.setClass(getApplicationContext(), MovementActivity.class);
								
								movementActivity.putExtra("data", singleMovement.get(0));
								pb.setVisibility(View.GONE);
								startActivity(movementActivity);
								}
								else {
								  uiHandler.postDelayed(new Runnable(){
									public void run() {
										Toast.makeText(getApplicationContext(), "No current movement found.", Toast.LENGTH_SHORT).show();
									}
								  }, 1000);
								}
							}
						});
					}
				} catch (Exception e) {
					// Any failure in the request is only logged; the bar is still dismissed below.
					Log.e("Loadmaster", "Unable to parse results");
				}
				// Posted after the launch runnable, so the handler's first-in, first-out queue
				// runs it second and the bar is hidden in every path that reaches here.
				uiHandler.post(new DismissProgressRunnable());
			}
		};
		t.start();
	}

	/**
	 * Hides the shared progress bar; posted at the end of the activity's worker thread.
	 */
	class DismissProgressRunnable implements Runnable {
		public void run() {
			pb.setVisibility(View.GONE);				
		}
	}	
	
	
	/**
	 * Lets the static fragment show toasts through a cast of its activity.
	 */
	public void showMessageToast(String text)
	{
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * The {@link android.support.v4.app.FragmentPagerAdapter} that will provide fragments to represent each of the different sections for this activity.
	 * This is a FragmentPagerAdapter specific to this activity.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Copy of the activity's flag that controls both the page count and whether page 1 exists.
		 */
		boolean searchMode = false;
		
		public SectionsPagerAdapter(FragmentManager fm, boolean searchMode) {
			super(fm);
			this.searchMode = searchMode;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment=null;

			// pages are displayed based on their build order below...
			switch (position) {
			case 0:				
				fragment = new TractorGeneralFragment();
				frag = (TractorGeneralFragment)fragment;				
				break;
			case 1:
				if (!searchMode)
					fragment = new CommentListFragment();
				break;				
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// One page in search mode and two otherwise, so position 1 is never requested while
			// searching.
			return (searchMode ? 1 : 2);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Locale l = Locale.getDefault();
			String s = null;
			
			// pages are displayed based on their build order below...
			switch (position) {
			case 0:
				s =  getString(R.string.activity_general_general_title).toUpperCase(l);
				break;
			case 1:
				s =  getString(R.string.activity_comments_list_title).toUpperCase(l);
				break;
			}
			return s;
		}
	}	
	
	/***********************************************************
	 * 
	 *	A fragment that displays general tractor information.
	 */
	public static class TractorGeneralFragment extends Fragment {

		Intent i;
		Activity activity;
		View rootView;
		EditText tractorId, model, make, year, tag, tagState, lastPosition, serialNumber, fleet; 
		EditText weight;
		Spinner liabilityInsured, serviceStatus, whoToPay;
		CurrencyEdit liabilityAmount;
		DateEdit liabilityStartDate, liabilityEndDate, inspectionDate, inServiceDate, outOfServiceDate, tagExpiration;     
		ThumbEdit type, owner, assignedDriver, teamDriver, dispatcher;
		User dispatcherUser;
		boolean searchMode;
		Permissions perms;
		Tractor tractor;
		TableLayout tableLayout;

		/**
		 * Builds every field, wires up the picker buttons and filters, then fills the form for
		 * display or prepares it for search.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			rootView = inflater.inflate(R.layout.fragment_tractor_general, container, false);
			tableLayout = (TableLayout) rootView.findViewById(R.id.tableLayout);
			// The fragment registers itself with the activity here as well, because a
			// FragmentPagerAdapter can restore an existing fragment without calling getItem.
			activity = getActivity();
			((TractorActivity) activity).frag = this;
			i = activity.getIntent();
			perms = new Permissions(activity);
			tractor = (Tractor) activity.getIntent().getSerializableExtra("data");
			searchMode = activity.getIntent().hasExtra("searchMode");
			tractorId = (EditText) rootView.findViewById(R.id.id);

			type = (ThumbEdit) rootView.findViewById(R.id.type);
			// Each ThumbEdit gets a thumb kind that selects which list its picker shows.
			type.setThumbKind("TRACTOR_EQUIPTYPE");
			type.getIntent().setClass(getActivity().getApplicationContext(), ThumbListActivity.class);
			type.setButtonOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {					
					// The picker opens only while the field is focusable, which holds in edit and
					// search modes.
					if (type.getEditText().isFocusable())
						startActivityForResult(type.getIntent(), TYPE_REQUEST);
				}
			});

			model = (EditText) rootView.findViewById(R.id.model);
			make = (EditText) rootView.findViewById(R.id.make);
			year = (EditText) rootView.findViewById(R.id.year);

			owner = (ThumbEdit) rootView.findViewById(R.id.owner);
			owner.setThumbKind("DRIVER_PAYEE");
			owner.setButtonOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {					
					if (owner.getEditText().isFocusable())
						startActivityForResult(owner.getIntent(), OWNER_REQUEST);
				}
			});

			serialNumber = (EditText) rootView.findViewById(R.id.serialNumber); 
			weight = (EditText) rootView.findViewById(R.id.weight);

			tag = (EditText) rootView.findViewById(R.id.tag);
			tagState = (EditText) rootView.findViewById(R.id.tagState);
			tagExpiration = (DateEdit) rootView.findViewById(R.id.tagExpiration);	

			liabilityInsured = (Spinner) rootView.findViewById(R.id.isLiabilityInsured);
			liabilityAmount = (CurrencyEdit) rootView.findViewById(R.id.liabilityAmount);
			liabilityStartDate = (DateEdit) rootView.findViewById(R.id.liabilityStartDate);	
			liabilityEndDate = (DateEdit) rootView.findViewById(R.id.liabilityEndDate);	

			inspectionDate = (DateEdit) rootView.findViewById(R.id.inspectionDate);
			serviceStatus = (Spinner) rootView.findViewById(R.id.serviceStatus);
			inServiceDate = (DateEdit) rootView.findViewById(R.id.inServiceDate);
			outOfServiceDate = (DateEdit) rootView.findViewById(R.id.outOfServiceDate);			

			assignedDriver = (ThumbEdit) rootView.findViewById(R.id.assignedDriver);
			// Driver pickers launch DriverThumbListActivity instead of the generic
			// ThumbListActivity.
			assignedDriver.getIntent().setClass(getActivity().getApplicationContext(), DriverThumbListActivity.class);
			assignedDriver.setThumbKind("DRIVER_ALL");
			assignedDriver.setButtonOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					if (assignedDriver.getEditText().isFocusable())
						startActivityForResult(assignedDriver.getIntent(), DRIVER_REQUEST);
				}
			});

			teamDriver = (ThumbEdit) rootView.findViewById(R.id.teamDriver);
			teamDriver.getIntent().setClass(getActivity().getApplicationContext(), DriverThumbListActivity.class);
			teamDriver.setThumbKind("DRIVER_ALL");
			teamDriver.setButtonOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {					
					if (teamDriver.getEditText().isFocusable())
						startActivityForResult(teamDriver.getIntent(), TEAM_DRIVER_REQUEST);
				}
			});

			dispatcher = (ThumbEdit) rootView.findViewById(R.id.dispatcher);
			dispatcher.setThumbKind("USER");
			dispatcher.setButtonOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {					
					if (dispatcher.getEditText().isFocusable())
						startActivityForResult(dispatcher.getIntent(), DISPATCHER_REQUEST);
				}
			});

			fleet = (EditText) rootView.findViewById(R.id.fleet);		
			whoToPay = (Spinner) rootView.findViewById(R.id.whoToPay);

			lastPosition = (EditText) rootView.findViewById(R.id.lastPosition);
			// Last position is never editable in any mode; in display mode it can only act as a
			// map link.
			lastPosition.setFocusable(false);

			// Filters and search mode are applied before the mode setup so both display and search
			// paths share them.
			liabilityAmount.setSearchMode(searchMode);
			weight.setFilters(decimalFilter);

			liabilityStartDate.getEditText().setFilters(dateFilter);
			liabilityEndDate.getEditText().setFilters(dateFilter);
			inspectionDate.getEditText().setFilters(dateFilter);
			inServiceDate.getEditText().setFilters(dateFilter);
			outOfServiceDate.getEditText().setFilters(dateFilter);
			tagExpiration.getEditText().setFilters(dateFilter);

			if(searchMode)
				setupSearch();
			else
				setupDisplay();
			
			return rootView;
		}

		/**
		 * Locks the fields and fills them from the tractor currently stored in the intent. The
		 * update flow calls this again to show the server's reply.
		 */
		private void setupDisplay() {
			
			setFieldsEnabled(false);
			activity.setTitle("Tractor");
			int linkBlue = getResources().getColor(R.color.link_blue);	

			// Re-reading the extra is what lets a post-update call show the tractor the server
			// returned.
			tractor = (Tractor) i.getExtras().getSerializable("data");
			dispatcherUser = tractor.getDispatcherUser();

			tractorId.setText(tractor.getId());

			owner.setText(tractor.getOwner());
			owner.setThumbVisible(false);

			serialNumber.setText(tractor.getSerialNumber());
			weight.setText(tractor.getWeight());

			// Position 1 means insured and position 2 not insured; sendUpdateRequest treats only
			// position 1 as true.
			liabilityInsured.setSelection(tractor.isLiabilityInsured() ? 1 : 2);
			liabilityAmount.setCurrency(tractor.getInsuranceAmount());

			liabilityStartDate.setDate(tractor.getLiabilityStartDate());
			liabilityStartDate.setDisplayMode();

			liabilityEndDate.setDate(tractor.getLiabilityEndDate());
			liabilityEndDate.setDisplayMode();

			inspectionDate.setDate(tractor.getInspectionDate());
			inspectionDate.setDisplayMode();

			inServiceDate.setDate(tractor.getInserviceDate());
			inServiceDate.setDisplayMode();

			outOfServiceDate.setDate(tractor.getOutserviceDate());
			outOfServiceDate.setDisplayMode();

			assignedDriver.setText(tractor.getDriver1Id());
			assignedDriver.setThumbVisible(false);

			teamDriver.setText(tractor.getDriver2Id());
			teamDriver.setThumbVisible(false);

			fleet.setText(tractor.getFleetId());	

			serviceStatus.setSelection(Util.getSpinnerPosition(serviceStatus, tractor.getServiceStatus()));
			whoToPay.setSelection(Util.getSpinnerPosition(whoToPay, tractor.getWhoToPayDescr()));
			lastPosition.setText(tractor.getLastPosition());

			// With coordinates, tapping the field opens a map query. For example, latitude 41.5
			// and longitude -87.6 give "geo:0,0?q=41.5,-87.6".
			if (tractor.getLatitude()!=null){				
				lastPosition.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("geo:0,0?q=" + tractor.getLatitude() + "," + tractor.getLongitude()));
						startActivity(intent);
					}
				});		
			}
			else{
				// Without coordinates the text stays black, so it does not look like a link.
				lastPosition.setTextColor(Color.BLACK);
			}

			// The type shows as "code : description". For example, code SL with description
			// Sleeper gives "SL : Sleeper", and changeEditMode later splits this back to "SL". If
			// the code is missing, only the description appears, with no separator.
			StringBuilder typeString = new StringBuilder();

			if(tractor.getTypeOf()!=null)
				typeString.append(tractor.getTypeOf() + " : ");
			if(tractor.getTypeOfDescr()!=null)
				typeString.append(tractor.getTypeOfDescr());
			
			type.setText(typeString.toString());
			type.setThumbVisible(false);

			model.setText(tractor.getModel());
			make.setText(tractor.getMake());
			year.setText(tractor.getModelYear());

			tag.setText(tractor.getTag());
			tagState.setText(tractor.getTagState());

			tagExpiration.setDate(tractor.getTagExpireDate());
			tagExpiration.setDisplayMode();

			// A driver field becomes a blue link only when it has text and the user holds the
			// driver permission; setting it focusable again lets the click register on a locked
			// field.
			if (!Util.isEmptyString(assignedDriver.getText().toString())){	
				if (perms.isAllowed(Permissions.PERMS_DRIVER)){
					assignedDriver.setFocusable(true);
					assignedDriver.getEditText().setTextColor(linkBlue);
					assignedDriver.getEditText().setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View arg0) {
							launchDriverActivity(tractor.getDriver1Id());
						}
					});
				}
				else {
					assignedDriver.getEditText().setTextColor(Color.BLACK);
				}
			}
			if (!Util.isEmptyString(teamDriver.getText().toString())){	
				if (perms.isAllowed(Permissions.PERMS_DRIVER)){
					teamDriver.setFocusable(true);
					teamDriver.getEditText().setTextColor(linkBlue);
					teamDriver.getEditText().setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View arg0) {
							launchDriverActivity(tractor.getDriver2Id());
						}
					});
				}
				else {
					teamDriver.getEditText().setTextColor(Color.BLACK);
				}			
			}

			// The dispatcher picker button stays hidden in display mode.
			dispatcher.setThumbVisible(false);

			try {					
				// The dispatcher text comes from the user's toString, and it becomes a link only
				// with the user permission and text other than the single-space placeholder.
				if(dispatcherUser != null){
					dispatcher.setText(dispatcherUser.toString());

					if (perms.isAllowed(Permissions.PERMS_USER)){
						if(!dispatcher.getText().toString().equalsIgnoreCase(" ")){
							dispatcher.setFocusable(true);
							dispatcher.getEditText().setTextColor(linkBlue);
							dispatcher.getEditText().setOnClickListener(new OnClickListener(){					
								@Override
								public void onClick(View arg0) {
									// The user detail is fetched on a worker thread, and
									// UserActivity opens with the first parsed user.
									pb.setVisibility(View.VISIBLE);
									Thread t = new Thread() {
										public void run() {
											Looper.prepare();
											try {
												WebServiceQuery ws = new WebServiceQuery(getActivity(), dispatcherUser.getId(), WebServiceQuery.USER_DETAIL);
												final TmsResponse response = ws.callWebService();

												if (!Util.isEmptyString(response.getBody())) {
													uiHandler.post(new Runnable() {
														public void run() {
															UserParser uParser = new UserParser(WebServiceQuery.USER_DETAIL, "");
															List<User> user = uParser.parseDataSet(response.getBody());																																
															// With no parsed user, the runnable returns early
															// and the dismiss runnable posted after it hides the
															// bar.
															if (user.isEmpty()) return;
															Intent userActivity = new Intent();
															userActivity.setClass(getActivity().getApplicationContext(), UserActivity.class);
															userActivity.putExtra("data", user.get(0));
															pb.setVisibility(View.GONE);
															startActivity(userActivity);
														}
													});
												}
											} catch (Exception e) {
												Log.e("Loadmaster", "Unable to parse results");
											}
											uiHandler.post(new DismissProgressRunnable());
										}
									};
									t.start();
								}
							});
						}
					}
					else
						dispatcher.getEditText().setTextColor(Color.BLACK);
				}
				else {
					// The single space is the placeholder that the link check above treats as
					// empty.
					dispatcher.setText(" ");
				}

			} catch (Exception e) {
				// Any failure while setting up the dispatcher is logged at info level and leaves
				// the rest of the form filled.
				Log.i("Loadmaster", e.getMessage());
			}
		}
		
		/**
		 * Fetches the driver detail off the UI thread, then opens DriverActivity with the first
		 * parsed driver on the UI thread. An empty reply or empty list leaves only the posted
		 * dismiss to hide the bar.
		 */
		private void launchDriverActivity(String id)
		{
			final String driverId = id;
			pb.setVisibility(View.VISIBLE);
			Thread t = new Thread() {
				public void run() {
					Looper.prepare();
					try {

						WebServiceQuery ws = new WebServiceQuery(getActivity(), driverId, WebServiceQuery.DRIVER_DETAIL);
						final TmsResponse response = ws.callWebService();

						if (!Util.isEmptyString(response.getBody())) {
							uiHandler.post(new Runnable() {
								public void run() {
									DriverParser parser = new DriverParser(WebServiceQuery.DRIVER_DETAIL, "");
									List<Driver> driver = parser.parseDataSet(response.getBody());									
									if (driver.isEmpty()) return;
									Intent driverActivity = new Intent();
									driverActivity.setClass(getActivity().getApplicationContext(), DriverActivity.class);
									driverActivity.putExtra("data", driver.get(0));
									pb.setVisibility(View.GONE);
									startActivity(driverActivity);
								}
							});
						}
					} catch (Exception e) {
						Log.e("Loadmaster", "Unable to parse results");
					}
					uiHandler.post(new DismissProgressRunnable());
				}
			};
			t.start();
		}
		

		/**
		 * Spinners are toggled through their enabled state and text fields through focusability.
		 * Owner, drivers and dispatcher are also set for touch-mode focus.
		 */
		private void setFieldsEnabled(boolean enabled) {

			liabilityInsured.setEnabled(enabled);
			serviceStatus.setEnabled(enabled);
			whoToPay.setEnabled(enabled);

			tractorId.setFocusable(enabled);
			type.setFocusable(enabled);
			model.setFocusable(enabled);
			make.setFocusable(enabled);
			year.setFocusable(enabled);
			owner.setFocusable(enabled);
			owner.setFocusableInTouchMode(enabled);
			serialNumber.setFocusable(enabled);
			weight.setFocusable(enabled);
			tag.setFocusable(enabled);
			tagState.setFocusable(enabled);
			tagExpiration.setFocusable(enabled);

			liabilityAmount.setEditEnabled(enabled);
			liabilityStartDate.setFocusable(enabled);
			liabilityEndDate.setFocusable(enabled);
			inspectionDate.setFocusable(enabled);
			inServiceDate.setFocusable(enabled);
			outOfServiceDate.setFocusable(enabled);

			assignedDriver.setFocusable(enabled);
			assignedDriver.setFocusableInTouchMode(enabled);

			teamDriver.setFocusable(enabled);
			teamDriver.setFocusableInTouchMode(enabled);

			dispatcher.setFocusable(enabled);
			dispatcher.setFocusableInTouchMode(enabled);

			fleet.setFocusable(enabled);	
		}

		/**
		 * Unlocks every field as a criterion, shows all picker buttons, blackens link colours and
		 * hides the last-position row, which is not searchable.
		 */
		private void setupSearch() {

			setFieldsEnabled(true);
			activity.setTitle("Tractor Search");

			owner.getEditText().setTextColor(Color.BLACK);
			dispatcher.getEditText().setTextColor(Color.BLACK);
			assignedDriver.getEditText().setTextColor(Color.BLACK);
			teamDriver.getEditText().setTextColor(Color.BLACK);
			lastPosition.setTextColor(Color.BLACK);

			tagExpiration.setSearchMode();
			inServiceDate.setSearchMode();
			outOfServiceDate.setSearchMode();
			inspectionDate.setSearchMode();
			liabilityStartDate.setSearchMode();
			liabilityEndDate.setSearchMode();

			type.setThumbVisible(true);
			assignedDriver.setThumbVisible(true);
			teamDriver.setThumbVisible(true);
			dispatcher.setThumbVisible(true);
			owner.setThumbVisible(true);

			// Liability amount gets the decimal filter only in search mode.
			liabilityAmount.getEdit().setFilters(decimalFilter);

			rootView.findViewById(R.id.tableRowLastPosition).setVisibility(View.GONE);
		}

		/**
		 * Collects the table's field values into a map, turns them into search XML and passes it
		 * as "params" to the results activity.
		 */
		private void performSearch() {			
			String xml = (Tractor.buildSearchXml(Util.getSearchValuesAsMap(tableLayout)));
			Log.d("Loadmaster", xml);
			Intent i = new Intent();
			i.setClass(getActivity().getApplicationContext(), TractorSearchActivity.class);
			i.putExtra("params", xml);
			startActivity(i);
		}

		/**
		 * Flips the activity's flag first, then invalidates the menu so onCreateOptionsMenu swaps
		 * edit and send, and then switches the fields.
		 */
		private void changeEditMode(Boolean editMode) {

			((TractorActivity)getActivity()).setEditMode(editMode);	
			ActivityCompat.invalidateOptionsMenu(getActivity());

			setFieldsEnabled(editMode);

			type.setThumbVisible(editMode);
			model.setFocusableInTouchMode(editMode);
			year.setFocusableInTouchMode(editMode);
			make.setFocusableInTouchMode(editMode);
			owner.setThumbVisible(editMode);

			whoToPay.setEnabled(editMode);
			serialNumber.setFocusableInTouchMode(editMode);
			weight.setFocusableInTouchMode(editMode);
			tag.setFocusableInTouchMode(editMode);
			tagState.setFocusableInTouchMode(editMode);

			liabilityInsured.setEnabled(editMode);
			liabilityAmount.setEditEnabled(editMode);
			// The currency button is enabled only outside edit mode, the opposite of the text
			// edit.
			liabilityAmount.setButtonEnabled(!editMode);
			liabilityAmount.getEdit().setFocusableInTouchMode(editMode);
			serviceStatus.setEnabled(editMode);

			assignedDriver.setThumbVisible(editMode);
			teamDriver.setThumbVisible(editMode);
			dispatcher.setThumbVisible(editMode);

			fleet.setFocusableInTouchMode(editMode);

			if (editMode) {
				tagExpiration.setEditMode();
				liabilityStartDate.setEditMode();
				liabilityEndDate.setEditMode();
				inspectionDate.setEditMode();
				inServiceDate.setEditMode();
				outOfServiceDate.setEditMode();

				assignedDriver.getEditText().setTextColor(Color.BLACK);
				teamDriver.getEditText().setTextColor(Color.BLACK);
				dispatcher.getEditText().setTextColor(Color.BLACK);
				lastPosition.setTextColor(Color.BLACK);

				// Strips the description so the field holds only the code, "SL : Sleeper" becoming
				// "SL", which is the value sendUpdateRequest compares with getTypeOf. The
				// dispatcher text is cut the same way.
				if(!Util.isEmptyString(type.getText())){
					String[] tokens = type.getText().split(" : ");
					type.setText(tokens[0]);
				}
				if(!Util.isEmptyString(dispatcher.getText())){
					String[] tokens = dispatcher.getText().split(" : ");
					dispatcher.setText(tokens[0]);
				}	
			}
			else {
				tagExpiration.setDisplayMode();
				liabilityStartDate.setDisplayMode();
				liabilityEndDate.setDisplayMode();
				inspectionDate.setDisplayMode();
				inServiceDate.setDisplayMode();
				outOfServiceDate.setDisplayMode();

				int linkBlue = getResources().getColor(R.color.link_blue);
				assignedDriver.getEditText().setTextColor(linkBlue);
				teamDriver.getEditText().setTextColor(linkBlue);
				dispatcher.getEditText().setTextColor(linkBlue);
				lastPosition.setTextColor(linkBlue);
			}
		}


		private void sendUpdateRequest() {

			// Set whenever an attribute is appended; if it stays false, no request is sent.
			boolean hasChanged = false;
			// Builds one element, <tractorPost id="..." .../>, with an attribute for each field
			// whose on-screen value differs from the stored tractor.
			final StringBuilder xml = new StringBuilder("<tractorPost ");

			xml.append("id=\"").append(tractor.getId()).append("\" ");

			if(Util.hasChanged(tractor.getMake(), make.getText().toString()))
			{
				Util.getEditTextXmlForUpdate(xml, make);
				hasChanged=true;
			}

			if(Util.hasChanged(tractor.getModel(), model.getText().toString()))
			{
				Util.getEditTextXmlForUpdate(xml, model);
				hasChanged=true;
			}

			if(Util.hasChanged(tractor.getModelYear(), year.getText().toString()))
			{
				Util.getEditTextXmlForUpdate(xml, year);
				hasChanged=true;
			}

			if(Util.hasChanged(tractor.getSerialNumber(), serialNumber.getText().toString()))
			{
				Util.getEditTextXmlForUpdate(xml, serialNumber);
				hasChanged=true;
			}
			if(Util.hasChanged(tractor.getWeight(), weight.getText().toString()))
			{
				Util.getEditTextXmlForUpdate(xml, weight);
				hasChanged=true;
			}

			if(Util.hasChanged(tractor.getTag(), tag.getText().toString()))
			{
				Util.getEditTextXmlForUpdate(xml, tag);
				hasChanged=true;
			}
			if(Util.hasChanged(tractor.getTagState(), tagState.getText().toString()))
			{
				Util.getEditTextXmlForUpdate(xml, tagState);
				hasChanged=true;
			}
			
			if(Util.hasChanged(tractor.getFleetId(), fleet.getText().toString()))
			{
				Util.getEditTextXmlForUpdate(xml, fleet);
				hasChanged=true;
			}

			if(Util.hasChanged(tractor.getInserviceDate(), inServiceDate.getDate()))
			{
				Util.getDateEditXmlForUpdate(xml, inServiceDate);
				hasChanged=true;
			}

			if(Util.hasChanged(tractor.getOutserviceDate(), outOfServiceDate.getDate()))
			{
				Util.getDateEditXmlForUpdate(xml, outOfServiceDate);
				hasChanged=true;
			}
			
			if(Util.hasChanged(tractor.getInspectionDate(), inspectionDate.getDate()))
			{
				Util.getDateEditXmlForUpdate(xml, inspectionDate);
				hasChanged=true;
			}
			
			if(Util.hasChanged(tractor.getTagExpireDate(), tagExpiration.getDate()))
			{
				Util.getDateEditXmlForUpdate(xml, tagExpiration);
				hasChanged=true;
			}		

			if(Util.hasChanged(tractor.getLiabilityStartDate(), liabilityStartDate.getDate()))
			{
				Util.getDateEditXmlForUpdate(xml, liabilityStartDate);
				hasChanged=true;
			}
			
			if(Util.hasChanged(tractor.getLiabilityEndDate(), liabilityEndDate.getDate()))
			{
				Util.getDateEditXmlForUpdate(xml, liabilityEndDate);
				hasChanged=true;
			}
			

			// Thumb fields are compared against the stored code or id, so type must already be
			// reduced to its code by changeEditMode.
			if(Util.hasChanged(tractor.getTypeOf(), type.getText().toString()))
			{
				Util.getThumbEditXmlForUpdate(xml, type);
				hasChanged=true;
			}
			if(Util.hasChanged(tractor.getOwner(), owner.getText().toString()))
			{
				Util.getThumbEditXmlForUpdate(xml, owner);
				hasChanged=true;
			}

			if(Util.hasChanged(tractor.getDriver1Id(), assignedDriver.getText().toString()))
			{
				Util.getThumbEditXmlForUpdate(xml, assignedDriver);
				hasChanged=true;
			}

			if(Util.hasChanged(tractor.getDriver2Id(), teamDriver.getText().toString()))
			{
				Util.getThumbEditXmlForUpdate(xml, teamDriver);
				hasChanged=true;
			}

			if(Util.hasChanged(tractor.getDispatcherLogin(), dispatcher.getText().toString()))
			{
				Util.getThumbEditXmlForUpdate(xml, dispatcher);
				hasChanged=true;
			}	
			
			// Position 0 is rejected before any request, and the form stays in edit mode so the
			// user can correct it.
			if (serviceStatus.getSelectedItemPosition()==0){
				((TractorActivity)getActivity()).showMessageToast("You must select a valid service status.");
				return;
			};

			if(Util.hasChanged(tractor.getServiceStatus().charAt(0), serviceStatus.getSelectedItem().toString().charAt(0)))
			{			
				String val = String.valueOf(serviceStatus.getSelectedItem().toString().charAt(0));
				// The spinner's view tag serves as the attribute name, and the value is escaped
				// for XML.
				xml.append(serviceStatus.getTag().toString()).append("=\"").append(XMLHelper.protectSpecialCharacters(val)).append("\" ");
				hasChanged = true;
			}
			
			if (whoToPay.getSelectedItemPosition()==0){
				((TractorActivity)getActivity()).showMessageToast("You must select who to pay.");
				return;
			};
			
			// The change is detected by description text, but the value sent is mapped from the
			// selected index.
			if(Util.hasChanged(tractor.getWhoToPayDescr(), whoToPay.getSelectedItem().toString()))
			{			
				String val = Tractor.getWhoToPayValueFromIndex(whoToPay.getSelectedItemPosition());
				xml.append(whoToPay.getTag().toString()).append("=\"").append(XMLHelper.protectSpecialCharacters(val)).append("\" ");
				hasChanged = true;
			}
			
			// Position 1 reads as insured, matching how setupDisplay chose the selection.
			if(Util.hasChanged(tractor.isLiabilityInsured(), liabilityInsured.getSelectedItemPosition()==1 ? true : false))
			{
				Util.getBooleanSpinnerXmlForUpdate(xml, liabilityInsured);
				hasChanged=true;
			}

			// The amount is compared only when the stored tractor has one.
			if (tractor.getInsuranceAmount()!=null){
				if(Util.hasChanged(tractor.getInsuranceAmount().getDisplayAmount(), liabilityAmount.getEdit().getText().toString()))
				{
					Util.getCurrencyEditXmlForUpdate(xml, liabilityAmount);
					hasChanged=true;
				}	
			}
			
			xml.append("/>");

			// With nothing changed, the form just leaves edit mode without contacting the server.
			if(!hasChanged){
				((TractorActivity)getActivity()).showMessageToast("No values have changed.");
				changeEditMode(false);
			}
			else {

				pd = ProgressDialog.show(getActivity(), "", "Updating tractor...");
				Thread t = new Thread() {
					public void run() {
						Looper.prepare();
						try {

							// The id argument is empty because the tractor id travels inside the
							// posted XML.
							WebServiceQuery ws = new WebServiceQuery(getActivity(), "", WebServiceQuery.UPDATE_TRACTOR);
							final TmsResponse response = ws.callWebService(xml.toString());

							// An empty body is treated as a failure and handled by the catch
							// below, which shows the requery toast.
							if (Util.isEmptyString(response.getBody())) {
								updateSucces = false;
								throw new Exception("Tractor data could not be received from the server.");
							}

							// Codes below 400 count as success: the returned tractor replaces the
							// intent's copy, and setupDisplay re-reads it after 500 ms.
							if (response.getCode() < 400) {
								TractorParser parser = new TractorParser(WebServiceQuery.TRACTOR_DETAIL);
								List<Tractor> tractors = parser.parseDataSet(response.getBody());

								// If parsing yields no tractor, the intent keeps the previous
								// copy, so the display shows the old values.
								if (tractors.size() > 0)
									getActivity().getIntent().putExtra("data", tractors.get(0));
								
								updateSucces = true;
								uiHandler.postDelayed(new Runnable(){
									public void run() {
										setupDisplay();
									}								
								}, 500);
							}
							else {
								// On an error code, the server's body text is shown as the toast.
								updateSucces = false;
								uiHandler.postDelayed(new Runnable(){
									public void run() {
										((TractorActivity)getActivity()).showMessageToast(response.getBody());
									}								
								}, 500);				
							}
						}
						catch (final Exception ex) {
							Log.e("Loadmaster", "Unable to reload tractor data due to " + ex.getMessage());

							uiHandler.postDelayed(new Runnable(){
								public void run() {
									((TractorActivity)getActivity()).showMessageToast("Unable to reload tractor data. Please requery the tractor manually.");
								}								
							}, 500);		
						}

						// Posted without delay, so it runs before the 500 ms runnables: it
						// dismisses the dialog and, on success, leaves edit mode, after which
						// setupDisplay refills the fields.
						uiHandler.post(new Runnable() {
							public void run() {
								pd.dismiss();	
								if (updateSucces)
									changeEditMode(false);
							}
						});
					}
				};
				t.start();
			}
		} 

		/**
		 * Receives the picker results started by this fragment and writes each "result" extra into
		 * the field that matches the request code.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);


			if (resultCode == Activity.RESULT_OK) {
				switch (requestCode) {
				case TYPE_REQUEST:
					type.setText(data.getStringExtra("result"));
					break;
				case DRIVER_REQUEST:
					assignedDriver.setText(data.getStringExtra("result"));
					break;
				case TEAM_DRIVER_REQUEST:
					teamDriver.setText(data.getStringExtra("result"));
					break;
				case DISPATCHER_REQUEST:
					dispatcher.setText(data.getStringExtra("result"));
					break;
				case OWNER_REQUEST:
					owner.setText(data.getStringExtra("result"));
					break;
				default:
					break;
				}
			}
		}

		/**
		 * Defined again here because this static fragment cannot create the activity's inner
		 * runnable without an activity instance.
		 */
		class DismissProgressRunnable implements Runnable {
			public void run() {
				pb.setVisibility(View.GONE);				
			}
		}
	}
}
