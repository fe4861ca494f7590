/*
 * Shows one location record, taken from the launching intent's serializable "data" extra, in a
 * swipeable pager with general, directions, contacts and comments pages. When the intent carries a
 * "searchMode" extra, only the general page is built, and it acts as an empty search form. The
 * menu's edit item unlocks the general and directions fields. Send then compares each field with
 * the record, builds an XML update that holds only the changed fields, and posts it on a worker
 * thread. On success the reply replaces the intent's "data" record and the page is redrawn from
 * it. Network calls run on plain threads, which touch the screen only through a static Handler,
 * progress bar and dialog that the nested static fragments share.
 */
package com.tms.android.dsp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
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
import com.tms.android.ar.Customer;
import com.tms.android.ar.CustomerActivity;
import com.tms.android.ar.Salesperson;
import com.tms.android.ar.SalespersonActivity;
import com.tms.android.dsp.report.ParamTrailerPool;
import com.tms.android.general.Comment;
import com.tms.android.general.CommentAdapter;
import com.tms.android.general.CommentCreateActivity;
import com.tms.android.general.CommentListFragment;
import com.tms.android.general.ContactListFragment;
import com.tms.android.general.Permissions;
import com.tms.android.general.ThumbListActivity;
import com.tms.android.imaging.ImagesListActivity;
import com.tms.android.lib.CurrencyEdit;
import com.tms.android.lib.DecimalInputFilter;
import com.tms.android.lib.EmptyListHandler;
import com.tms.android.lib.GeocodedCityEdit;
import com.tms.android.lib.GeocodedEdit;
import com.tms.android.lib.ThumbEdit;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.lib.XMLHelper;
import com.tms.android.parsers.CustomerParser;
import com.tms.android.parsers.LocationParser;
import com.tms.android.parsers.SalespersonParser;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Host activity. It owns the options menu and the pager, and it holds the edit-mode flag that the
 * general fragment flips through setEditMode.
 */
public class LocationActivity extends ActionBarActivity {    
	
	SectionsPagerAdapter mSectionsPagerAdapter;
	/**
	 * The launching intent is kept because its "data" extra is the shared copy of the record:
	 * updates and comment reloads write a new record back into it, and later readers fetch it
	 * again from there.
	 */
	Intent i;
	/**
	 * Snapshot of the record at creation; the CREATE_COMMENT result handler reads it again from
	 * the intent before using it.
	 */
	Location location;
	Permissions perms;
	/**
	 * True whenever the extra is present at all; its value is never read.
	 */
	boolean searchMode;
	/**
	 * Read by onCreateOptionsMenu so that only one of the edit and send items shows. It starts
	 * false, so a fresh screen offers edit.
	 */
	boolean editMode;

	LocationGeneralFragment genFrag;
	LocationDirectionsFragment locFrag;
	
	ViewPager mViewPager;
	/**
	 * CREATE_COMMENT is started and handled by this activity. The other four codes are started by
	 * the general fragment and come back to that fragment's onActivityResult, so they must stay
	 * distinct from one another there.
	 */
	final static int CREATE_COMMENT = 0;
	final static int CITY_REQUEST = 1;
	final static int CATEGORY_REQUEST = 2;
	final static int COMMODITY_REQUEST = 3;
	final static int CUSTOMER_REQUEST = 4;
	final static int SALESPERSON_REQUEST = 5;
	
	/**
	 * Static so that the static nested fragment and its worker threads can reach it;
	 * sendUpdateRequest creates it and the update thread's last posted runnable dismisses it.
	 */
	static ProgressDialog pd;
	/**
	 * Reassigned in every onCreate, so it always refers to the bar of the most recently created
	 * activity; it is shown and hidden from fragments and from posted runnables.
	 */
	static ProgressBar pb;
	/**
	 * Bound to the looper of the thread that initializes this class; worker threads post every
	 * view change through it rather than touching views directly.
	 */
	static Handler uiHandler = new Handler();
	
	/**
	 * One shared filter array applied to many fields in setupSearch.
	 */
	static InputFilter[] decimalFilter = { new DecimalInputFilter() };
	
	/**
	 * Written by the update thread and read by the runnable that thread posts last, which leaves
	 * edit mode only when this is true.
	 */
	static boolean updateSuccess = false;

	/**
	 * Receives message 0 when a comment reload returns an empty list, in place of setting an
	 * adapter.
	 */
	EmptyListHandler emptyListHandler = new EmptyListHandler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_generic_view_pager);
		
		i = getIntent();
		location = (Location) i.getSerializableExtra("data");	
		perms = new Permissions(this);
		searchMode = i.hasExtra("searchMode");
		
		// Kept hidden until a background load starts.
		pb = (ProgressBar) findViewById(R.id.progressBar);
		pb.setVisibility(View.GONE);
		
		// The adapter uses searchMode to choose between one page and four.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), searchMode);

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.location, menu);
		
		// Each version group is hidden while the service version is below its number. For example,
		// at version 5, group 5 stays visible and groups 6 and 7 are hidden.
		if (!i.hasExtra("searchMode")) {		
			if (LoadMaster.SERVICE_VERSION < 5) {
				menu.setGroupVisible(R.id.menuGroup_location_5, false);
			}
			
			if (LoadMaster.SERVICE_VERSION < 6) {
				menu.setGroupVisible(R.id.menuGroup_location_6, false);
			}
			
			if (LoadMaster.SERVICE_VERSION < 7) {
				menu.setGroupVisible(R.id.menuGroup_location_7, false);
			}
			
		// The loop variable shadows the intent field i. Advanced search is hidden outside search
		// mode, and three items depend on permissions. Edit shows only when editMode is false and
		// send only when it is true, so exactly one of them is visible.
		for (int i = 0; i < menu.size(); i ++) {
	        switch (menu.getItem(i).getItemId()) {
		        case R.id.menu_advanced_search:
		        	menu.getItem(i).setVisible(false);
		        	break;
	        	case R.id.menu_create_comment:
	        		if (!perms.isAllowed(Permissions.PERMS_LOCATION_COMMENT)) {
	        			menu.getItem(i).setVisible(false);
	        		}
	        		break;
	        	case R.id.menu_images:
	        		if (!perms.isImagingAllowed(Permissions.PERMS_IMAGING_LOCATION)) {
	        			menu.getItem(i).setVisible(false);
	        		}
	        		break;
	        	case R.id.menu_edit:
	        		if (editMode)
	        			menu.getItem(i).setVisible(false);
	        		break;
	        	case R.id.menu_send:
	        		if (!editMode)
	        			menu.getItem(i).setVisible(false);
	        		break;
	        	case R.id.menu_trailer_pool:
		        	if (!perms.isAllowed(Permissions.PERMS_REPORT_TRAILER_POOL)) {
		        		menu.getItem(i).setVisible(false);
		        	} 
		        	break;
	        }
		    
		}
	}
	else {
		// In search mode all three version groups are hidden whatever the version; items outside
		// those groups, such as advanced search, keep their default visibility.
		menu.setGroupVisible(R.id.menuGroup_location_5, false);
		menu.setGroupVisible(R.id.menuGroup_location_6, false);
		menu.setGroupVisible(R.id.menuGroup_location_7, false);
	}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i = getIntent();
		// Reads the record again from the intent, not from the field, so that it sees the record
		// written back after an update or a comment reload; this local shadows the field.
		final Location location = (Location) i.getExtras().getSerializable("data");
		
		switch (item.getItemId()) {		
		case R.id.menu_advanced_search:
			// The search form lives in the general fragment, which builds the search XML and opens
			// the results screen.
			genFrag.performSearch();
			break;
		case R.id.menu_create_comment:
			// The comment screen receives the record as "commentable"; on RESULT_OK, control
			// returns to onActivityResult under CREATE_COMMENT.
			Intent paramActivity = new Intent();
			paramActivity.setClass(getApplicationContext(),
					CommentCreateActivity.class);
			paramActivity.putExtra("commentable", location);
			startActivityForResult(paramActivity, CREATE_COMMENT);
			break;
		case R.id.menu_images:
			// Images are listed by record type "L" and the location id, the same type code used
			// for comment lookups.
			Intent imagesIntent = new Intent();
			imagesIntent.setClass(getApplicationContext(), ImagesListActivity.class);
			imagesIntent.putExtra("type", "L");
			imagesIntent.putExtra("id", location.getId());
			startActivity(imagesIntent);
			break;
		case R.id.menu_edit:
			// Only unlocks the fields and swaps the menu; nothing is sent until the send item
			// calls sendUpdateRequest.
			genFrag.changeEditMode(true);
			break;
		case R.id.menu_send:
			genFrag.sendUpdateRequest();
			break;
		case R.id.menu_trailer_pool:
			Intent trailerPoolReport = new Intent();
			trailerPoolReport.setClass(getApplicationContext(), ParamTrailerPool.class);
			trailerPoolReport.putExtra("id", location.getId());
			startActivity(trailerPoolReport);
			break;
		default:
			break;
		}

		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The super call lets the support library route results of requests the general fragment
		// started to that fragment. Only RESULT_OK is handled here, so a cancelled comment screen
		// changes nothing.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CREATE_COMMENT:
				// Reload the comments of this location
				location = (Location) getIntent().getSerializableExtra("data");
				// The bar shows while the comments are fetched on a worker thread, keeping the
				// network call off the UI thread.
				pb.setVisibility(View.VISIBLE);
				Thread t = new Thread() {
					public void run() {
						// Gives the worker thread a looper, which Android requires of any Handler
						// created on that thread.
						Looper.prepare();
						// When this screen shows the comments page, its static list and adapter are
						// replaced and then attached on the UI thread.
						if (CommentListFragment.isShownIn(LocationActivity.this)) {
							// The fresh list goes onto the record, and the record goes back into
							// the intent, so that later reads of "data" include the new comment.
							CommentListFragment.comments = Comment.getCommentsForRecord(LocationActivity.this, "L", location.getId());
							location.setComments(CommentListFragment.comments);
							getIntent().putExtra("data", location);

							if (CommentListFragment.comments.size() > 0) {
								CommentListFragment.commentsAdapter = new CommentAdapter(LocationActivity.this, CommentListFragment.comments);						
								uiHandler.post(new Runnable() {
									@Override
									public void run() {
										CommentListFragment.listViewComments.setAdapter(CommentListFragment.commentsAdapter);
										CommentListFragment.commentsAdapter.notifyDataSetChanged();
										pb.setVisibility(View.GONE);									
									}
								});
							} else {
								// With no comments no adapter is attached; the empty-list handler
								// is sent message 0 instead.
								emptyListHandler.sendEmptyMessage(0);
							}
						} else {
							// When the comments page is not shown, only the record and the
							// intent's copy are refreshed.
							location.setComments(Comment
									.getCommentsForRecord(LocationActivity.this, "L",
											location.getId()));
							getIntent().putExtra("data", location);
						}						
						// Posted after both branches, so the bar is hidden even when the list was
						// empty or the page was not shown.
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								pb.setVisibility(View.GONE);
							}
						});
					}
				};
				t.start();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Only stores the flag. Callers must invalidate the options menu afterwards so the edit and
	 * send items swap, as changeEditMode does.
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public LocationGeneralFragment getGenFrag() {
		// Null until the pager has created the general page.
		return genFrag;
	}

	public LocationDirectionsFragment getLocFrag() {
		// Null until the pager has created the directions page, and it stays null in search mode
		// because only page 0 exists then.
		return locFrag;
	}
	
	public void showMessageToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		/**
		 * A copy of the activity's flag that shadows it; it fixes the page count for the adapter's
		 * lifetime.
		 */
		boolean searchMode = false;
		
		public SectionsPagerAdapter(FragmentManager fm, boolean searchMode) {
			super(fm);
			this.searchMode = searchMode;
		}

		/**
		 * genFrag and locFrag are set here, and by instantiateItem for fragments that a state
		 * restore brings back without calling getItem.
		 */
		@Override
		public Fragment getItem(int position) {
			// In search mode only the general page is created.
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = new LocationGeneralFragment();
				genFrag = (LocationGeneralFragment) fragment;
				break;
			case 1:
				if (!searchMode)
					fragment = new LocationDirectionsFragment();
				// Also runs in search mode, where fragment is still null, so locFrag would be set
				// to null.
				locFrag = (LocationDirectionsFragment) fragment;
				break;
			case 2:
				if (!searchMode)
					fragment = new ContactListFragment();
				break;
			case 3:
				if (!searchMode)
					fragment = new CommentListFragment();
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The superclass hands back an existing fragment from the FragmentManager when one is
			// already attached. Contacts and comments fragments pass through without being
			// recorded.
			Object item = super.instantiateItem(container, position);
			if( item instanceof LocationGeneralFragment){
				genFrag = (LocationGeneralFragment) item;
			}else if( item instanceof LocationDirectionsFragment){
				locFrag = (LocationDirectionsFragment) item;
			}
			return item;
		}

		@Override
		public int getCount() {
			// Four pages in display mode: general, directions, contacts, comments.
			return searchMode ? 1 : 4;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are upper-cased with the default locale; any position past 3 gets a null
			// title.
			Locale l = Locale.getDefault();
			switch (position) {
			case 0:
				return getString(R.string.activity_general_general_title).toUpperCase(l);
			case 1:
				return getString(R.string.activity_location_directions).toUpperCase(l);
			case 2:
				return getString(R.string.activity_contacts_list_title).toUpperCase(l);
			case 3:
				return getString(R.string.activity_comments_list_title).toUpperCase(l);
			}
			return null;
		}
	}

	/**
	 * Holds every general field of a location and runs three modes on the same widgets: display
	 * (locked, filled from the record), edit (unlocked, sent by sendUpdateRequest) and search
	 * (unlocked, empty, read by performSearch).
	 */
	public static class LocationGeneralFragment extends Fragment {
		Activity activity;
		Intent i;
		Location location;
		View rootView;
		
		EditText id;
		EditText name;
		ThumbEdit category;
		ThumbEdit commodity;
		ThumbEdit salespersonId;
		Spinner shipper;
		Spinner consignee;
		Spinner terminal;
		Spinner distributionCenter;
		Spinner dropYard;
		Spinner isCustomer;
		Spinner apptRequired;
		Spinner tripStarter;
		Spinner steamshipLine;
		Spinner isProspect;
		Spinner isCustomsBroker;
		Spinner isManualExchangePosting;
		CurrencyEdit insurance;
		Spinner fuelRegion;
		/**
		 * Filled only in performSearch, from the fuel region display array.
		 */
		List<String> fuelRegionArray;
		Spinner palletsRequired;
		EditText maxBalance;
		EditText currentBalance;
		EditText loadingTime;
		EditText unloadingTime;
		Spinner loadUnloadParameter;
		EditText loadUnloadCount;
		Spinner exclude;
		EditText sundayOpen, sundayClose, mondayOpen, mondayClose, tuesdayOpen,
				tuesdayClose, wednesdayOpen, wednesdayClose, thursdayOpen,
				thursdayClose, fridayOpen, fridayClose, saturdayOpen,
				saturdayClose;
		GeocodedEdit addr1;
		GeocodedEdit addr2;
		GeocodedCityEdit csz;
		ThumbEdit customerId;
		Resources res;
		Permissions perms;
		TableLayout layoutGeneral;
		TableLayout layoutHours;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Each time the view is created, the record is read from the host's intent, so a
			// recreated view shows the latest record stored there.
			rootView = inflater.inflate(R.layout.fragment_location_general,
					container, false);
			activity = getActivity();
			i = activity.getIntent();
			location = (Location) i.getSerializableExtra("data");
			res = getResources();

			perms = new Permissions(activity);
			
			layoutGeneral = (TableLayout) rootView.findViewById(R.id.locationGeneralTable);
			layoutHours = (TableLayout) rootView.findViewById(R.id.locationHoursTable);
			
			id = (EditText) rootView.findViewById(R.id.id);
			name = (EditText) rootView.findViewById(R.id.name);
			category = (ThumbEdit) rootView.findViewById(R.id.category);
			// Each picker field gets a kind string and an intent aimed at ThumbListActivity; the
			// chosen value returns as the "result" extra under the matching request code.
			category.setThumbKind("LOCATION_CATEGORY");
			category.getIntent().setClass(
					getActivity().getApplicationContext(),
					ThumbListActivity.class);
			category.setButtonOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The picker opens only while the inner edit text is focusable, and
					// setFieldsEnabled is what sets that, so pickers work only in edit and search
					// modes.
					if (category.getEditText().isFocusable())
						startActivityForResult(category.getIntent(), CATEGORY_REQUEST);
				}
			});
			commodity = (ThumbEdit) rootView.findViewById(R.id.commodity);
			commodity.setThumbKind("COMMODITY");
			commodity.getIntent().setClass(
					getActivity().getApplicationContext(),
					ThumbListActivity.class);
			commodity.setButtonOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (commodity.getEditText().isFocusable())
						startActivityForResult(commodity.getIntent(), COMMODITY_REQUEST);
				}
			});
			shipper = (Spinner) rootView.findViewById(R.id.isShipper);
			consignee = (Spinner) rootView.findViewById(R.id.isConsignee);
			terminal = (Spinner) rootView.findViewById(R.id.isTerminal);
			distributionCenter = (Spinner) rootView
					.findViewById(R.id.isDistributionCenter);
			dropYard = (Spinner) rootView.findViewById(R.id.isDropYard);
			isCustomer = (Spinner) rootView.findViewById(R.id.isCustomer);
			apptRequired = (Spinner) rootView.findViewById(R.id.isApptRequired);
			tripStarter = (Spinner) rootView.findViewById(R.id.isTripStarter);
			steamshipLine = (Spinner) rootView.findViewById(R.id.isSteamshipLine);
			insurance = (CurrencyEdit) rootView.findViewById(R.id.insurance);
			fuelRegion = (Spinner) rootView.findViewById(R.id.fuelRegion);
			palletsRequired = (Spinner) rootView.findViewById(R.id.isPalletsRequired);
			maxBalance = (EditText) rootView.findViewById(R.id.maxBalance);
			currentBalance = (EditText) rootView.findViewById(R.id.currentBalance);
			loadingTime = (EditText) rootView.findViewById(R.id.loadingTime);
			unloadingTime = (EditText) rootView.findViewById(R.id.unloadingTime);
			loadUnloadParameter = (Spinner) rootView.findViewById(R.id.loadUnloadParameter);
			loadUnloadCount = (EditText) rootView.findViewById(R.id.loadUnloadCount);
			exclude = (Spinner) rootView.findViewById(R.id.isExclude);
			sundayOpen = (EditText) rootView.findViewById(R.id.sundayOpen);
			sundayClose = (EditText) rootView.findViewById(R.id.sundayClose);
			mondayOpen = (EditText) rootView.findViewById(R.id.mondayOpen);
			mondayClose = (EditText) rootView.findViewById(R.id.mondayClose);
			tuesdayOpen = (EditText) rootView.findViewById(R.id.tuesdayOpen);
			tuesdayClose = (EditText) rootView.findViewById(R.id.tuesdayClose);
			wednesdayOpen = (EditText) rootView.findViewById(R.id.wednesdayOpen);
			wednesdayClose = (EditText) rootView
					.findViewById(R.id.wednesdayClose);
			thursdayOpen = (EditText) rootView.findViewById(R.id.thursdayOpen);
			thursdayClose = (EditText) rootView.findViewById(R.id.thursdayClose);
			fridayOpen = (EditText) rootView.findViewById(R.id.fridayOpen);
			fridayClose = (EditText) rootView.findViewById(R.id.fridayClose);
			saturdayOpen = (EditText) rootView.findViewById(R.id.saturdayOpen);
			saturdayClose = (EditText) rootView.findViewById(R.id.saturdayClose);
			addr1 = (GeocodedEdit) rootView.findViewById(R.id.addr1);
			addr2 = (GeocodedEdit) rootView.findViewById(R.id.addr2);
			csz = (GeocodedCityEdit) rootView.findViewById(R.id.csz);
			customerId = (ThumbEdit) rootView.findViewById(R.id.customerId);
			customerId.setThumbKind("CUST_ALL");
			customerId.getIntent().setClass(
					getActivity().getApplicationContext(),
					ThumbListActivity.class);
			customerId.setButtonOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (customerId.getEditText().isFocusable())
						startActivityForResult(customerId.getIntent(), CUSTOMER_REQUEST);
				}
			});
			salespersonId = (ThumbEdit) rootView.findViewById(R.id.salesperson);
			salespersonId.setThumbKind("SALESPERSON");
			salespersonId.getIntent().setClass(
					getActivity().getApplicationContext(),
					ThumbListActivity.class);
			salespersonId.setButtonOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (salespersonId.getEditText().isFocusable())
						startActivityForResult(salespersonId.getIntent(), SALESPERSON_REQUEST);
				}
			});
			isProspect = (Spinner) rootView.findViewById(R.id.isProspect);
			isCustomsBroker = (Spinner) rootView.findViewById(R.id.isCustomsBroker);
			isManualExchangePosting = (Spinner) rootView.findViewById(R.id.isManualExchangePosting);
			
			// Rows for fields that older server versions lack are hidden, as decided by
			// Util.versionLessThan; the customs broker row has a separate version threshold.
			if (Util.versionLessThan(getActivity(), 12, 0)) {
				rootView.findViewById(R.id.tableRowIsProspect).setVisibility(View.GONE);
				rootView.findViewById(R.id.tableRowIsManualExchangePosting).setVisibility(View.GONE);
			}
			
			if (Util.versionLessThan(getActivity(), 11, 2)) {
				rootView.findViewById(R.id.tableRowIsCustomsBroker).setVisibility(View.GONE);
			}
					
			//Display mode disables all fields, search mode enables them
			if (!i.hasExtra("searchMode")) {
				// The insurance field's mode is set before setupDisplay or setupSearch runs.
				insurance.setSearchMode(false);
				setupDisplay();
			} else {
				insurance.setSearchMode(true);
				setupSearch();
			}
			
			return rootView;
		}
		
		public void setupSearch() {
			// Search starts from the layout's blank widgets; no record values are loaded.
			setFieldsEnabled(true);
			activity.setTitle("Location Search");
			
			//Display all the buttons
			customerId.getEditText().setTextColor(Color.BLACK);
			customerId.setThumbVisible(true);
			
			salespersonId.getEditText().setTextColor(Color.BLACK);
			salespersonId.setThumbVisible(true);
			
			category.setThumbVisible(true);
			commodity.setThumbVisible(true);
			
			//Allow fields to switch between search and update types.
			addr1.setSearchMode(true);
			addr2.setSearchMode(true);
			csz.setSearchMode();
			
			//Input Filters
			insurance.getEdit().setFilters(decimalFilter);
			// setFilters replaces the whole filter array of each field, so any filter the layout
			// gave these fields is dropped.
			maxBalance.setFilters(decimalFilter);
			currentBalance.setFilters(decimalFilter);
			loadingTime.setFilters(decimalFilter);
			unloadingTime.setFilters(decimalFilter);
			loadUnloadCount.setFilters(decimalFilter);
			sundayOpen.setFilters(decimalFilter);
			sundayClose.setFilters(decimalFilter);
			mondayOpen.setFilters(decimalFilter);
			mondayClose.setFilters(decimalFilter);
			tuesdayOpen.setFilters(decimalFilter);
			tuesdayClose.setFilters(decimalFilter);
			wednesdayOpen.setFilters(decimalFilter);
			wednesdayClose.setFilters(decimalFilter);
			thursdayOpen.setFilters(decimalFilter);
			thursdayClose.setFilters(decimalFilter);
			fridayOpen.setFilters(decimalFilter);
			fridayClose.setFilters(decimalFilter);
			saturdayOpen.setFilters(decimalFilter);
			saturdayClose.setFilters(decimalFilter);
		}
		
		/**
		 * Refills every field from the intent's current record, so it also serves to redraw the
		 * page after an update; all fields end up locked.
		 */
		public void setupDisplay() {

			setFieldsEnabled(false);
			
			// Read again rather than reusing the field, so a record stored by a successful update
			// is picked up.
			location = (Location) i.getExtras().getSerializable("data");

			//Hide all buttons for display
			category.setThumbVisible(false);
			commodity.setThumbVisible(false);
			customerId.setThumbVisible(false);
			salespersonId.setThumbVisible(false);
			
			id.setText(location.getId());
			name.setText(location.getName());
			category.setText(location.getCategoryDisplayText());
			commodity.setText(location.getCommodityDisplayText());
			// Yes/no spinners use position 1 for true and position 2 for false; sendUpdateRequest
			// treats only position 1 as true.
			shipper.setSelection((location.getIsShipper()) ? 1 : 2);
			consignee.setSelection((location.getIsConsignee()) ? 1 : 2);
			terminal.setSelection((location.getIsTerminal()) ? 1 : 2);
			distributionCenter
					.setSelection(location.getIsDistCenter() ? 1 : 2);
			dropYard.setSelection((location.getIsDropYard()) ? 1 : 2);
			isCustomer.setSelection(location.getIsCustomer() ? 1 : 2);
			apptRequired.setSelection(location.getApptRequired() ? 1 : 2);
			tripStarter.setSelection(location.getTripStarter() ? 1 : 2);
			steamshipLine.setSelection(location.getIsSteamship() ? 1 : 2);
			insurance.setCurrency(location.getInsurAmtRqrd());			
			isProspect.setSelection(location.getIsProspect() ? 1 : 2);
			isCustomsBroker.setSelection(location.isCustomsBroker ? 1 : 2);
			isManualExchangePosting.setSelection(location.isManualExchangePosting ? 1 : 2);
			
			// An empty region leaves the spinner where it was. Otherwise the position is the
			// number plus one: region "3" selects position 4. Non-numeric text falls back to
			// position 0, which sendUpdateRequest sends as NULL.
			if (!Util.isEmptyString(location.getFuelPriceRegion())) {
				int index = 0;
				try {
					index = Integer.parseInt(location.getFuelPriceRegion()) + 1;
				}  
				catch (NumberFormatException e) {
					
				}
				fuelRegion.setSelection(index);
			}
			
			palletsRequired.setSelection(location.getPalletsRequired() ? 1 : 2);	
			maxBalance.setText(String.valueOf(location.getMaxPalletBalance()));
			currentBalance.setText(String.valueOf(location.getPalletBalance()));
			loadingTime.setText(location.getLoadingTime());
			unloadingTime.setText(location.getUnloadingTime());
			loadUnloadParameter.setSelection(location
					.getLoadUnloadParamIndex());
			loadUnloadCount.setText(String.valueOf(location.getLoadUnloadCount()));
			exclude.setSelection((location.getLoadUnloadExcl()) ? 1 : 2);
			sundayOpen.setText(location.getSundayOpen());
			sundayClose.setText(location.getSundayClose());
			mondayOpen.setText(location.getMondayOpen());
			mondayClose.setText(location.getMondayClose());
			tuesdayOpen.setText(location.getTuesdayOpen());
			tuesdayClose.setText(location.getTuesdayClose());
			wednesdayOpen.setText(location.getWednesdayOpen());
			wednesdayClose.setText(location.getWednesdayClose());
			thursdayOpen.setText(location.getThursdayOpen());
			thursdayClose.setText(location.getThursdayClose());
			fridayOpen.setText(location.getFridayOpen());
			fridayClose.setText(location.getFridayClose());
			saturdayOpen.setText(location.getSaturdayOpen());
			saturdayClose.setText(location.getSaturdayClose());

			// Each address widget is given the record as its geocodable source before its text is
			// set.
			addr1.setGeocodable(location);
			addr2.setGeocodable(location);
			csz.setGeocodable(location);
			csz.setDisplayMode();
			
			// A failure while reading or setting the address is logged, and the three fields are
			// painted black instead of stopping the setup.
			try{
				addr1.setText(location.getAddr1());
				addr2.setText(location.getAddr2());
				csz.setText(location.getCSZ());
			}
			catch (Exception e) {
				Log.e("Loadmaster", "Unable to get customer address.");
				
				addr1.setTextColor(Color.BLACK);
				addr2.setTextColor(Color.BLACK);
				csz.getEditText().setTextColor(Color.BLACK);
			}
			
			// The raw customer id is shown first in link blue and then replaced by the customer's
			// name. If that lookup throws, the id stays and the error is logged.
			if (!Util.isEmptyString(location.getCustomerId())) {
				customerId.setText(location.getCustomerId());
				customerId.getEditText().setTextColor(getResources().getColor(R.color.link_blue));
	
				try {			
					customerId.setText(location.getCustomer().getName());			
					
					// Without customer permission the text is turned black and gets no click
					// listener, so it does not act as a link.
					if (perms.isAllowed(Permissions.PERMS_CUSTOMER)) {
						customerId.setFocusable(true);
						customerId.getEditText().setOnClickListener(new View.OnClickListener() { 
							@Override
							public void onClick(View v) {
								pb.setVisibility(View.VISIBLE);
								
								// The customer detail query runs on a worker thread; the parsed
								// result is handled on the UI thread.
								Thread t = new Thread() {
									public void run() {
										Looper.prepare();
										try {
											WebServiceQuery ws = new WebServiceQuery(getActivity(), location.getCustomerId(), WebServiceQuery.CUSTOMER_DETAIL);
											final TmsResponse response = ws.callWebService();								
											
											// With a null body nothing is posted here; the bar is
											// still hidden by the post after the try.
											if (response.getBody() != null) {
												uiHandler.post(new Runnable() {	
													@Override
													public void run() {									
														CustomerParser cParser = new CustomerParser(WebServiceQuery.CUSTOMER_DETAIL);
														List<Customer> singleCustomer = cParser.parseDataSet(response.getBody());
														// An empty or null parse result returns without
														// navigating; the later dismiss post hides the bar.
														if (singleCustomer == null || singleCustomer.isEmpty()) {
															return;
														}
														
														Intent customerActivity = new Intent();
														customerActivity.setClass(getActivity().getApplicationContext(), 
																CustomerActivity.class);
														customerActivity.putExtra("data", singleCustomer.get(0));
														
														// The bar is hidden before the customer screen
														// opens; the dismiss posted after the try runs as
														// well.
														uiHandler.post(new DismissProgressRunnable());
														startActivity(customerActivity);
													}
												});
											}
										} catch (Exception ex) {
											// This try covers the query only, because parsing runs
											// later inside the posted runnable on the UI thread.
											Log.e("Loadmaster", "Unable to parse results");
										}
										
										uiHandler.post(new DismissProgressRunnable());
									}
								};
								t.start(); 
							}
						});
					} else {
						customerId.getEditText().setTextColor(Color.BLACK);
					}
				} catch (Exception e) {
					Log.e("Loadmaster", "Unable to set customer ID");
				}
			}	
			
			// The salesperson link follows the customer pattern but needs no permission. It is
			// clickable only when the record also carries a salesperson object.
			if (!Util.isEmptyString(location.getSalespersonId())) {
				salespersonId.setText(location.getSalespersonId());
				salespersonId.getEditText().setTextColor(getResources().getColor(R.color.link_blue));
				try {
					if (location.getSalespersonId() != null && location.getSalesperson() != null) {						
						salespersonId.setFocusable(true);
						salespersonId.getEditText().setOnClickListener(new View.OnClickListener() { 
							@Override
							public void onClick(View v) {
								pb.setVisibility(View.VISIBLE);
								
								Thread t = new Thread() {
									public void run() {
										Looper.prepare();
										try {
											// The salesperson id is URL-encoded as UTF-8 before it
											// goes into the query.
											WebServiceQuery ws = new WebServiceQuery(getActivity(), URLEncoder.encode(location.getSalespersonId(),"UTF-8"), 
													WebServiceQuery.SALESPERSON_DETAIL);
											final TmsResponse response = ws.callWebService();								
											
											if (response.getBody() != null) {
												uiHandler.post(new Runnable() {	
													@Override
													public void run() {									
														SalespersonParser sParser = new SalespersonParser(WebServiceQuery.SALESPERSON_DETAIL);
														List<Salesperson> salespersons = sParser.parseDataSet(response.getBody());
														if (salespersons == null || salespersons.isEmpty()) {
															return;
														}
														
														Intent salespersonActivity = new Intent();
														
														salespersonActivity.setClass(getActivity().getApplicationContext(),  SalespersonActivity.class);
														salespersonActivity.putExtra("data", salespersons.get(0));
														
														uiHandler.post(new DismissProgressRunnable());
														startActivity(salespersonActivity);
													}
												});
											}
										} catch (Exception ex) {
											Log.e("Loadmaster", "Unable to parse results");
										}									
										uiHandler.post(new DismissProgressRunnable());
									}
								};
								t.start(); 
							}
						});
					}
				} catch (Exception e) {
					Log.i("Loadmaster", e.getMessage());
				}
			}		
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Picker results write their "result" string into the matching field, and the city
			// picker hands its City object to csz. Anything other than RESULT_OK leaves the fields
			// as they are.
			super.onActivityResult(requestCode, resultCode, data);	
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
				case LocationActivity.CITY_REQUEST:
					City c = (City) data.getSerializableExtra("CITY");
					csz.setCity(c);
					break;
				case LocationActivity.CATEGORY_REQUEST:
					category.setText(data.getStringExtra("result"));
					break;
				case LocationActivity.COMMODITY_REQUEST:
					commodity.setText(data.getStringExtra("result"));
					break;
				case LocationActivity.CUSTOMER_REQUEST:
					customerId.setText(data.getStringExtra("result"));
					break;
				case LocationActivity.SALESPERSON_REQUEST:
					salespersonId.setText(data.getStringExtra("result"));
					break;
				default:
					break;
				}
			}
		}
	
		/**
		 * Spinners are locked with setEnabled and text fields through focus. setFocusable(false)
		 * also clears focus in touch mode, while setFocusableInTouchMode(true) also makes a view
		 * focusable; that is why the inner edit texts of the picker fields become focusable and
		 * their pickers open.
		 */
		private void setFieldsEnabled(boolean enabled) {
			// Spinners
			shipper.setEnabled(enabled);
			consignee.setEnabled(enabled);
			terminal.setEnabled(enabled);
			distributionCenter.setEnabled(enabled);
			dropYard.setEnabled(enabled);
			isCustomer.setEnabled(enabled);
			apptRequired.setEnabled(enabled);
			tripStarter.setEnabled(enabled);
			steamshipLine.setEnabled(enabled);
			fuelRegion.setEnabled(enabled);
			palletsRequired.setEnabled(enabled);
			loadUnloadParameter.setEnabled(enabled);
			exclude.setEnabled(enabled);

			// EditTexts
			id.setFocusable(enabled);
			name.setFocusable(enabled);
			name.setFocusableInTouchMode(enabled);
			category.setFocusable(enabled);
			category.getEditText().setFocusableInTouchMode(enabled);
			commodity.setFocusable(enabled);
			commodity.getEditText().setFocusableInTouchMode(enabled);
			insurance.setEditEnabled(enabled);
			insurance.setFocusableInTouchMode(enabled);
			maxBalance.setFocusable(enabled);
			currentBalance.setFocusable(enabled);
			loadingTime.setFocusable(enabled);
			loadingTime.setFocusableInTouchMode(enabled);
			unloadingTime.setFocusable(enabled);
			unloadingTime.setFocusableInTouchMode(enabled);
			loadUnloadCount.setFocusable(enabled);
			loadUnloadCount.setFocusableInTouchMode(enabled);
			sundayOpen.setFocusable(enabled);
			sundayOpen.setFocusableInTouchMode(enabled);
			sundayClose.setFocusable(enabled);
			sundayClose.setFocusableInTouchMode(enabled);
			mondayOpen.setFocusable(enabled);
			mondayOpen.setFocusableInTouchMode(enabled);
			mondayClose.setFocusable(enabled);
			mondayClose.setFocusableInTouchMode(enabled);
			tuesdayOpen.setFocusable(enabled);
			tuesdayOpen.setFocusableInTouchMode(enabled);
			tuesdayClose.setFocusable(enabled);
			tuesdayClose.setFocusableInTouchMode(enabled);
			wednesdayOpen.setFocusable(enabled);
			wednesdayOpen.setFocusableInTouchMode(enabled);
			wednesdayClose.setFocusable(enabled);
			wednesdayClose.setFocusableInTouchMode(enabled);
			thursdayOpen.setFocusable(enabled);
			thursdayOpen.setFocusableInTouchMode(enabled);
			thursdayClose.setFocusable(enabled);
			thursdayClose.setFocusableInTouchMode(enabled);
			fridayOpen.setFocusable(enabled);
			fridayOpen.setFocusableInTouchMode(enabled);
			fridayClose.setFocusable(enabled);
			fridayClose.setFocusableInTouchMode(enabled);
			saturdayOpen.setFocusable(enabled);
			saturdayOpen.setFocusableInTouchMode(enabled);
			saturdayClose.setFocusable(enabled);
			saturdayClose.setFocusableInTouchMode(enabled);
			addr1.setFocusable(enabled);
			addr1.setFocusableInTouchMode(enabled);
			addr2.setFocusable(enabled);
			addr2.setFocusableInTouchMode(enabled);
			csz.setFocusable(enabled);
			customerId.setFocusable(enabled);
			customerId.getEditText().setFocusableInTouchMode(enabled);
			salespersonId.setFocusable(enabled);
			salespersonId.getEditText().setFocusableInTouchMode(enabled);
			isProspect.setEnabled(enabled);
			isCustomsBroker.setEnabled(enabled);
			isManualExchangePosting.setEnabled(enabled);
		}
		
		private void performSearch() {
			// Values from both tables are merged, and on a duplicate key the hours table's value
			// wins because it is added second.
			HashMap<String, String> map = new HashMap<String, String>();
			map.putAll(Util.getSearchValuesAsMap(layoutGeneral));
			map.putAll(Util.getSearchValuesAsMap(layoutHours));
			
			// The display strings of the fuel regions are handed to the XML builder along with the
			// form values.
			fuelRegionArray = Arrays.asList(res.getStringArray(R.array.fuel_region_display_value));
			
			String xml = Location.buildSearchXml(map, fuelRegionArray);
			Log.d(getString(R.string.tag), xml);
			
			final Intent searchIntent = new Intent();
			searchIntent.setClass(getActivity().getApplicationContext(), LocationSearchActivity.class);
			// The search XML goes to the results screen as "params"; this screen stays open
			// underneath it.
			searchIntent.putExtra("params", xml);
			startActivity(searchIntent);
		}
		
		/**
		 * The flag is stored before the menu is invalidated, so the rebuilt menu shows send in
		 * edit mode and edit otherwise.
		 */
		public void changeEditMode(boolean editMode) {
			((LocationActivity)getActivity()).setEditMode(editMode);
			ActivityCompat.invalidateOptionsMenu(getActivity());
			setFieldsEnabled(editMode);
			
			addr1.setSearchMode(editMode);
			addr2.setSearchMode(editMode);
			
			category.setThumbVisible(editMode);
			commodity.setThumbVisible(editMode);
			customerId.setThumbVisible(editMode);
			salespersonId.setThumbVisible(editMode);
			
			// The directions fields are toggled only if that page already exists; its fragment
			// locks them again whenever it creates its view.
			LocationDirectionsFragment locFrag = ((LocationActivity)getActivity()).locFrag;
			if (locFrag != null) {
				locFrag.directions.setFocusable(editMode);
				locFrag.directions.setFocusableInTouchMode(editMode);
				
				locFrag.loadingInstructions.setFocusable(editMode);
				locFrag.loadingInstructions.setFocusableInTouchMode(editMode);
				
				locFrag.unloadingInstructions.setFocusable(editMode);
				locFrag.unloadingInstructions.setFocusableInTouchMode(editMode);
			}

			// In edit mode the picker fields show raw codes rather than display text or names,
			// because sendUpdateRequest compares them with getCategory, getDefCommodityId and
			// getCustomerId; if display text stayed, the comparison would report a change.
			if (editMode) {
				csz.setUpdateMode();
				category.setText(location.getCategory());
				commodity.setText(location.getDefCommodityId());
				customerId.getEditText().setTextColor(Color.BLACK);
				customerId.setText(location.getCustomerId());
				salespersonId.getEditText().setTextColor(Color.BLACK);
				
				//Set onClickListeners to null
				customerId.getEditText().setOnClickListener(null);
				salespersonId.getEditText().setOnClickListener(null);			
				
				// The city button listener is set only once, so toggling edit mode again does not
				// replace it.
				if (csz.getButtonOnClickListener() == null) {
					csz.setButtonOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivityForResult(csz.getIntent(), CITY_REQUEST);
						}
					});
				}	
			} else {
				// Link colours come back, but the link click listeners are not restored here;
				// setupDisplay adds them again, and sendUpdateRequest calls it after an update.
				csz.setDisplayMode();
				customerId.getEditText().setTextColor(getResources().getColor(R.color.link_blue));
				salespersonId.getEditText().setTextColor(getResources().getColor(R.color.link_blue));
			}
		}
		
		/**
		 * Value sent when the fuel region spinner is at position 0.
		 */
		private final static String NULL = "NULL";
		
		/**
		 * Builds one element of the form <locationPost id="..." tag="value" ... />, adding an
		 * attribute, named by the view's tag, only for fields whose text or selection differs from
		 * the record. hasChanged records whether any were added. When none were added, nothing is
		 * sent and the page returns to display mode.
		 */
		public void sendUpdateRequest() {
			boolean hasChanged = false;
			
			// Final so the update thread can read it once the element is complete.
			final StringBuilder xml = new StringBuilder("<locationPost ");
			xml.append("id=\"").append(location.getId()).append("\" ");

			// Compare edit texts to strings
			if (Util.hasChanged(location.getName(), name.getText().toString())) {
				Util.getEditTextXmlForUpdate(xml, name);
				hasChanged = true;
			}

			if (Util.hasChanged(location.getLoadUnloadCount(),
					loadUnloadCount.getText().toString())) {
				Util.getEditTextXmlForUpdate(xml, loadUnloadCount);
				hasChanged = true;
			}

			if (Util.hasChanged(location.getLoadingTime(), loadingTime
					.getText().toString())) {
				Util.getEditTextXmlForUpdate(xml, loadingTime);
				hasChanged = true;
			}

			if (Util.hasChanged(location.getUnloadingTime(), unloadingTime
					.getText().toString())) {
				Util.getEditTextXmlForUpdate(xml, unloadingTime);
				hasChanged = true;
			}

			if (Util.hasChanged(location.getSundayOpen(), sundayOpen.getText()
					.toString())) {
				// Hours go through the time helper at the end of this class, which wraps the value
				// in a fixed date and seconds.
				LocationActivity.getLocationTimeEditXmlForUpdate(xml,
						sundayOpen);
				hasChanged = true;
			}

			if (Util.hasChanged(location.getSundayClose(), sundayClose
					.getText().toString())) {
				LocationActivity.getLocationTimeEditXmlForUpdate(xml, sundayClose);
				hasChanged = true;
			}

			if (Util.hasChanged(location.getMondayOpen(), mondayOpen.getText()
					.toString())) {
				LocationActivity.getLocationTimeEditXmlForUpdate(xml,
						mondayOpen);
				hasChanged = true;
			}

			if (Util.hasChanged(location.getMondayClose(), mondayClose.getText()
					.toString())) {
				LocationActivity.getLocationTimeEditXmlForUpdate(xml, mondayClose);
				hasChanged = true;
			}

			if (Util.hasChanged(location.getTuesdayOpen(), tuesdayOpen.getText()
					.toString())) {
				LocationActivity.getLocationTimeEditXmlForUpdate(xml,
						tuesdayOpen);
				hasChanged = true;
			}

			if (Util.hasChanged(location.getTuesdayClose(), tuesdayClose
					.getText().toString())) {
				LocationActivity.getLocationTimeEditXmlForUpdate(xml, tuesdayClose);
				hasChanged = true;
			}

			if (Util.hasChanged(location.getWednesdayOpen(), wednesdayOpen
					.getText().toString())) {
				LocationActivity.getLocationTimeEditXmlForUpdate(xml,
						wednesdayOpen);
				hasChanged = true;
			}

			if (Util.hasChanged(location.getWednesdayClose(), wednesdayClose
					.getText().toString())) {
				LocationActivity.getLocationTimeEditXmlForUpdate(xml,
						wednesdayClose);
				hasChanged = true;
			}

			if (Util.hasChanged(location.getThursdayOpen(), thursdayOpen
					.getText().toString())) {
				LocationActivity.getLocationTimeEditXmlForUpdate(xml,
						thursdayOpen);
				hasChanged = true;
			}

			if (Util.hasChanged(location.getThursdayClose(), thursdayClose
					.getText().toString())) {
				LocationActivity.getLocationTimeEditXmlForUpdate(xml,
						thursdayClose);
				hasChanged = true;
			}

			if (Util.hasChanged(location.getFridayOpen(), fridayOpen.getText()
					.toString())) {
				LocationActivity.getLocationTimeEditXmlForUpdate(xml,
						fridayOpen);
				hasChanged = true;
			}

			if (Util.hasChanged(location.getFridayClose(), fridayClose.getText()
					.toString())) {
				LocationActivity.getLocationTimeEditXmlForUpdate(xml,
						fridayClose);
				hasChanged = true;
			}

			if (Util.hasChanged(location.getSaturdayOpen(), saturdayOpen
					.getText().toString())) {
				LocationActivity.getLocationTimeEditXmlForUpdate(xml,
						saturdayOpen);
				hasChanged = true;
			}

			if (Util.hasChanged(location.getSaturdayClose(), saturdayClose
					.getText().toString())) {
				LocationActivity.getLocationTimeEditXmlForUpdate(xml,
						saturdayClose);
				hasChanged = true;
			}

			if (Util.hasChanged(location.getCustomerId(), customerId.getText()
					.toString())) {
				Util.getThumbEditXmlForUpdate(xml, customerId);
				hasChanged = true;
			}

			if (Util.hasChanged(location.getSalespersonId(), salespersonId
					.getText().toString())) {
				Util.getThumbEditXmlForUpdate(xml, salespersonId);
				hasChanged = true;
			}

			if (Util.hasChanged(location.getCategory(), category.getText()
					.toString())) {
				Util.getThumbEditXmlForUpdate(xml, category);
				hasChanged = true;
			}

			if (Util.hasChanged(location.getDefCommodityId(), commodity.getText()
					.toString())) {
				Util.getThumbEditXmlForUpdate(xml, commodity);
				hasChanged = true;
			}

			// A spinner counts as true only at position 1, so positions 0 and 2 both compare as
			// false.
			if (Util.hasChanged(location.getIsShipper().booleanValue(),
					shipper.getSelectedItemPosition() == 1)) {
				Util.getBooleanSpinnerXmlForUpdate(xml, shipper);
				hasChanged = true;
			}

			if (Util.hasChanged(location.getIsConsignee().booleanValue(),
					consignee.getSelectedItemPosition() == 1)) {
				Util.getBooleanSpinnerXmlForUpdate(xml, consignee);
				hasChanged = true;
			}

			if (Util.hasChanged(location.getIsTerminal().booleanValue(),
					terminal.getSelectedItemPosition() == 1)) {
				Util.getBooleanSpinnerXmlForUpdate(xml, terminal);
				hasChanged = true;
			}

			if (Util.hasChanged(location.getIsDistCenter().booleanValue(),
					distributionCenter.getSelectedItemPosition() == 1)) {
				Util.getBooleanSpinnerXmlForUpdate(xml, distributionCenter);
				hasChanged = true;
			}

			if (Util.hasChanged(location.getIsDropYard().booleanValue(),
					dropYard.getSelectedItemPosition() == 1)) {
				Util.getBooleanSpinnerXmlForUpdate(xml, dropYard);
				hasChanged = true;
			}

			if (Util.hasChanged(location.getIsCustomer().booleanValue(),
					isCustomer.getSelectedItemPosition() == 1)) {
				Util.getBooleanSpinnerXmlForUpdate(xml, isCustomer);
				hasChanged = true;
			}

			if (Util.hasChanged(location.getApptRequired().booleanValue(),
					apptRequired.getSelectedItemPosition() == 1)) {
				Util.getBooleanSpinnerXmlForUpdate(xml, apptRequired);
				hasChanged = true;
			}

			if (Util.hasChanged(location.getTripStarter().booleanValue(),
					tripStarter.getSelectedItemPosition() == 1)) {
				Util.getBooleanSpinnerXmlForUpdate(xml, tripStarter);
				hasChanged = true;
			}

			if (Util.hasChanged(location.getIsSteamship().booleanValue(),
					steamshipLine.getSelectedItemPosition() == 1)) {
				Util.getBooleanSpinnerXmlForUpdate(xml, steamshipLine);
				hasChanged = true;
			}
			
			if (Util.hasChanged(location.getPalletsRequired().booleanValue(),
					palletsRequired.getSelectedItemPosition() == 1)) {
				Util.getBooleanSpinnerXmlForUpdate(xml, palletsRequired);
				hasChanged = true;
			}

			if (Util.hasChanged(location.getIsProspect().booleanValue(),
					isProspect.getSelectedItemPosition() == 1)) {
				Util.getBooleanSpinnerXmlForUpdate(xml, isProspect);
				hasChanged = true;
			}
			
			if (Util.hasChanged(location.getIsCustomsBroker().booleanValue(),
					isCustomsBroker.getSelectedItemPosition() == 1)) {
				Util.getBooleanSpinnerXmlForUpdate(xml, isCustomsBroker);
				hasChanged = true;
			}
			
			if (Util.hasChanged(location.getIsManualExchangePosting().booleanValue(),
					isManualExchangePosting.getSelectedItemPosition() == 1)) {
				Util.getBooleanSpinnerXmlForUpdate(xml, isManualExchangePosting);
				hasChanged = true;
			}
						
			if (Util.hasChanged(location.getLoadUnloadExcl().booleanValue(),
					exclude.getSelectedItemPosition() == 1 ? true : false)) {
				Util.getBooleanSpinnerXmlForUpdate(xml, exclude);
				hasChanged = true;
			}

			// Insurance is compared only when the record has an amount.
			if (location.getInsurAmtRqrd() != null
					&& Util.hasChanged(location.getInsurAmtRqrd().getDisplayAmount(),
							insurance.getEdit().getText().toString())) {
				Util.getCurrencyEditXmlForUpdate(xml, insurance);
				hasChanged = true;
			}

			// At position 0 the whole update is abandoned: the toast shows, nothing is sent, the
			// attributes built so far are discarded and edit mode stays on.
			if (loadUnloadParameter.getSelectedItemPosition() == 0) {
				((LocationActivity) getActivity()).showMessageToast("You must select a valid load/unload parameter.");
			} else {			
				if (Util.hasChanged(location.getLoadUnloadParamIndex(),
						loadUnloadParameter.getSelectedItemPosition())) {
					// The selected position is converted back to the record's parameter value and
					// escaped for XML.
					String value = location.getLoadUnloadParamFromIndex(loadUnloadParameter.getSelectedItemPosition());
					xml.append(loadUnloadParameter.getTag().toString()).append("=\"")
							.append(XMLHelper.protectSpecialCharacters(value))
							.append("\" ");
					hasChanged = true;
				}
				
				// An unparsable or null region leaves the original at 0. For example, region "3"
				// with the spinner at position 4 gives 4 - 1 = 3, so no change; moving to position
				// 0 gives -1, which is sent as NULL.
				int origRegionValue = 0;
				
				try {
					origRegionValue = Integer.valueOf(location.getFuelPriceRegion());
				}
				catch (NumberFormatException e) {
					//Nothing.
				}
				
				if (Util.hasChanged(fuelRegion.getSelectedItemPosition() - 1,
						origRegionValue)) {
					String value = String.valueOf(fuelRegion
							.getSelectedItemPosition() - 1);
					if ("-1".equals(value)) {
						value = NULL;
					}
					xml.append(fuelRegion.getTag().toString()).append("=\"")
							.append(XMLHelper.protectSpecialCharacters(value))
							.append("\" ");
					hasChanged = true;
				}

				if (Util.hasChanged(location.getAddr1(), addr1.getText().toString())) {
					Util.getEditTextXmlForUpdate(xml, addr1);
					hasChanged = true;
				}

				if (Util.hasChanged(location.getAddr2(), addr2.getText().toString())) {
					Util.getEditTextXmlForUpdate(xml, addr2);
					hasChanged = true;
				}

				// Any city picked through the city picker counts as a change; it is not compared
				// with the record.
				if (csz.getCity() != null) {
					Util.getGeocodedCityEditXmlForUpdate(xml, csz);
					hasChanged = true;
				}
				
				// Directions and instructions are compared only when the directions page exists;
				// otherwise they are left out.
				LocationDirectionsFragment locFrag = ((LocationActivity)getActivity()).getLocFrag();
				if (locFrag != null) {
					if (Util.hasChanged(location.getDirections(), locFrag.directions.getText().toString())) {
						Util.getEditTextXmlForUpdate(xml, locFrag.directions);
						hasChanged = true;
					}
		
					if (Util.hasChanged(location.getLoadingInstructions(), locFrag.loadingInstructions.getText()
							.toString())) {
						Util.getEditTextXmlForUpdate(xml, locFrag.loadingInstructions);
						hasChanged = true;
					}
		
					if (Util.hasChanged(location.getUnloadInstructions(), locFrag.unloadingInstructions.getText().toString())) {
						Util.getEditTextXmlForUpdate(xml, locFrag.unloadingInstructions);
						hasChanged = true;
					}
				}
				
				xml.append("/>");
				
				Log.d("Loadmaster", xml.toString());

				// With nothing changed, the page leaves edit mode and setupDisplay refills the
				// fields, turning codes back into display text.
				if (!hasChanged) {
					((LocationActivity) getActivity()).showMessageToast("No values have changed.");
					changeEditMode(false);
					setupDisplay();
				} else {
					// A modal dialog blocks input while the update is posted; it is stored in the
					// static pd so the worker's final runnable can dismiss it.
					pd = ProgressDialog.show(getActivity(), "", "Updating location...");
					
					Thread t = new Thread() { 
						public void run() {
							Looper.prepare();
							try {
								// The update query takes an empty key and carries the built XML as
								// its payload.
								WebServiceQuery ws = new WebServiceQuery(getActivity(), "", WebServiceQuery.UPDATE_LOCATION);
								final TmsResponse response = ws.callWebService(xml.toString());
								
								// An empty reply is treated as a failure: the exception leads to
								// the reload toast, and updateSuccess stays false, so edit mode
								// stays on.
								if (Util.isEmptyString(response.getBody())) {
									updateSuccess = false;
									throw new Exception("Location data could not be received from the server.");
								}
								else if (response.getCode() < 400) {									
									LocationParser parser = new LocationParser(WebServiceQuery.LOCATION_DETAILS);
									List<Location> locations = parser.parseDataSet(response.getBody());
									if (locations.size() > 0) {
										getActivity().getIntent().putExtra("data", locations.get(0));
									}
									
									updateSuccess = true;
									
									// Posted with a 500 ms delay, while the final dismiss runnable
									// is posted without delay. That runnable runs first, leaving
									// edit mode, and this one then redraws the fields from the new
									// record.
									uiHandler.postDelayed(new Runnable() {									
										@Override
										public void run() {
											setupDisplay();
										}
									}, 500);
								}
								else {
									// For codes of 400 and above, the reply body is shown as a
									// toast and edit mode stays on so the user can correct the
									// values.
									updateSuccess = false;
									
									uiHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											((LocationActivity) getActivity()).showMessageToast(response.getBody());
										}
									}, 500);
								}
							} catch (Exception ex) {
								Log.e("Loadmaster", "Unable to reload location data due to " + ex.getMessage());
								
								uiHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										((LocationActivity) getActivity()).showMessageToast("Unable to reload location data. "
												+ "Please requery the location manually.");
									}
								}, 500);
							}
							
							// Runs on every path: it dismisses the dialog and leaves edit mode
							// only after a successful update.
							uiHandler.post(new Runnable() {								
								@Override
								public void run() {
									pd.dismiss();
									if (updateSuccess) {
										changeEditMode(false);
									}
								}
							});
						}
					};
					t.start();
				} // end else
			}
		}
		
		/**
		 * Hides the shared static bar; posted to uiHandler by the customer and salesperson link
		 * threads.
		 */
		class DismissProgressRunnable implements Runnable {
			@Override
			public void run() {
				pb.setVisibility(View.GONE);							
			}
		}
	}
	
	/**
	 * Shows the directions and loading and unloading instructions from the record. It locks them
	 * whenever its view is created; the general fragment reaches these fields directly to unlock
	 * them and compare their text.
	 */
	public static class LocationDirectionsFragment extends Fragment {
		EditText directions;
		EditText loadingInstructions;
		EditText unloadingInstructions;

		Activity activity;
		Intent i;
		Location location;
		View rootView;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.fragment_location_directions, container, false);
			activity = getActivity();
			i = activity.getIntent();
			// The record is read from the host's intent when the view is created, so it reflects
			// the latest record stored there.
			location = (Location) i.getSerializableExtra("data");

			directions = (EditText) rootView.findViewById(R.id.directions);
			loadingInstructions = (EditText) rootView.findViewById(R.id.loadingInstructions);
			unloadingInstructions = (EditText) rootView.findViewById(R.id.unloadingInstructions);
			
			directions.setText(location.getDirections());
			loadingInstructions.setText(location.getLoadingInstructions());
			unloadingInstructions.setText(location.getUnloadInstructions());
			
			setFieldsEnabled(false);
			
			return rootView;
		}
		
		/**
		 * Same focus rules as the general fragment: disabling clears both kinds of focus, and
		 * enabling turns touch-mode focus back on.
		 */
		public void setFieldsEnabled(boolean enabled) {
			directions.setFocusable(enabled);
			directions.setFocusableInTouchMode(enabled);
			
			loadingInstructions.setFocusable(enabled);
			loadingInstructions.setFocusableInTouchMode(enabled);
			
			unloadingInstructions.setFocusable(enabled);
			unloadingInstructions.setFocusableInTouchMode(enabled);
		}
	}

	/**
	 * Appends one attribute named by the view's tag, whose value is the fixed prefix 19700101,
	 * then the escaped field text, then 00. For example, a field holding 0830 gives the value
	 * 19700101083000.
	 */
	public static void getLocationTimeEditXmlForUpdate(StringBuilder xml, EditText et) {
		String val = (Util.isEmptyString(et.getText().toString())) ? "NULL" : et.getText().toString();
		xml.append(et.getTag().toString())
			.append("=\"")
			.append("19700101")
			.append(XMLHelper.protectSpecialCharacters(val))
			.append("00")
			.append("\" "); //Seconds are always sent as 00
	}
}
