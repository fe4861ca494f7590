/*
 * Shows one carrier record in a swipeable pager with a general-details page, a contacts page and a
 * comments page. When the launching intent has a "searchMode" extra, the pager holds only the
 * general page, turned into a search form. The carrier travels as the serializable "data" extra of
 * the activity's intent, and that extra is the shared store: the fragment reads it when it builds
 * its view, and the update and comment-refresh threads write the reloaded carrier back into it.
 * Menu actions reach the general fragment through the frag field, so they need that page to exist
 * first. Saving builds an attribute-only XML element of the changed fields, posts it on a worker
 * thread, then reloads the display from the server's reply.
 */
package com.tms.android.drs;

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
import com.tms.android.dsp.report.ParamBrokerageRevenue;
import com.tms.android.dsp.report.ParamServiceFailures;
import com.tms.android.general.Comment;
import com.tms.android.general.CommentAdapter;
import com.tms.android.general.CommentCreateActivity;
import com.tms.android.general.CommentListFragment;
import com.tms.android.general.ContactListFragment;
import com.tms.android.general.Permissions;
import com.tms.android.imaging.ImagesListActivity;
import com.tms.android.lib.CurrencyEdit;
import com.tms.android.lib.DateEdit;
import com.tms.android.lib.DateInputFilter;
import com.tms.android.lib.DecimalInputFilter;
import com.tms.android.lib.EmptyListHandler;
import com.tms.android.lib.GeocodedCityEdit;
import com.tms.android.lib.GeocodedEdit;
import com.tms.android.lib.PhoneNumberEdit;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.CarrierParser;

import java.util.List;
import java.util.Locale;

public class CarrierActivity extends ActionBarActivity {
	
	/**
	 * Request codes for startActivityForResult. CREATE_COMMENT is used by the activity for the
	 * comment screen and is handled in the activity's onActivityResult. CITY_REQUEST is used by
	 * the fragment for the city picker and is handled in the fragment's onActivityResult.
	 */
	static final int CREATE_COMMENT = 0, CITY_REQUEST = 1;
	
	/**
	 * Shared across all instances; setupSearch attaches these to the numeric and date inputs of
	 * the search form.
	 */
	static InputFilter[] decimalFilter = { new DecimalInputFilter() };
	static InputFilter[] dateFilter = { new DateInputFilter() };
	
	/**
	 * Cached launching intent; onCreateOptionsMenu checks it for the searchMode extra.
	 */
	Intent i;
	Carrier carrier;
	/**
	 * editMode changes only through setEditMode, which the fragment calls; onCreateOptionsMenu
	 * reads it to choose between showing Edit and showing Send.
	 */
	boolean editMode, searchMode;
	
	Permissions perms;
	
	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	
	/**
	 * Static so the static fragment class and the worker threads can reach them without an
	 * activity reference; each onCreate replaces pb with the new layout's bar.
	 */
	static ProgressBar pb;
	static ProgressDialog pd;
	static boolean updateSucces;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that initializes this class, so
	 * runnables posted from worker threads run there.
	 */
	static Handler uiHandler = new Handler();
    /**
     * Receives message 0 when a comment refresh returns an empty list.
     */
    EmptyListHandler emptyListHandler = new EmptyListHandler();
    
    /**
     * Set by the pager adapter when it creates page 0 and again by the fragment in onCreateView;
     * it stays null until then, and the menu actions that use it depend on that.
     */
    CarrierGeneralFragment frag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_generic_view_pager);
		
		carrier = (Carrier) getIntent().getSerializableExtra("data");
		i = getIntent();
		
		pb = (ProgressBar) findViewById(R.id.progressBar);
		pb.setVisibility(View.GONE);
		
		perms = new Permissions(this);
		
		// Only the presence of the extra matters, not its value.
		searchMode = i.hasExtra("searchMode");
		
		// The adapter needs searchMode to decide between one page and three.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), searchMode);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
	}
	
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public void showMessageToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.carrier, menu);
		
		// Outside search mode, menu groups are hidden by service version: with SERVICE_VERSION 5,
		// groups 6 and 7 are hidden and groups 4 and 5 stay. Single items are then filtered by
		// permission and edit state. In search mode all four groups are hidden and the per-item
		// loop is skipped.
		if (!i.hasExtra("searchMode")) {
			// Version-restricted actions
			if (LoadMaster.SERVICE_VERSION < 4)
				menu.setGroupVisible(R.id.menuGroup_carrier_4, false);
			
			if (LoadMaster.SERVICE_VERSION < 5)
				menu.setGroupVisible(R.id.menuGroup_carrier_5, false);
			
			if (LoadMaster.SERVICE_VERSION < 6)
				menu.setGroupVisible(R.id.menuGroup_carrier_6, false);
			
			if (LoadMaster.SERVICE_VERSION < 7)
				menu.setGroupVisible(R.id.menuGroup_carrier_7, false);
			
			// The loop index shadows the intent field i, which is not read inside the loop.
			for (int i = 0; i < menu.size(); i++) {
				switch (menu.getItem(i).getItemId()) {
					// Advanced search only makes sense on the search form, so it is hidden while a
					// record is displayed.
					case R.id.menu_advanced_search:
						menu.getItem(i).setVisible(false);
						break;
					case R.id.menu_callins:
						if (!perms.isAllowed(Permissions.PERMS_CALLIN))
							menu.getItem(i).setVisible(false);
						break;
		
					case R.id.menu_brokerage_rev_report:
						if (!perms.isAllowed(Permissions.PERMS_REPORT_BROKERAGE_REVENUE))
							menu.getItem(i).setVisible(false);
						break;
					
					case R.id.menu_create_comment:
						if (!perms.isAllowed(Permissions.PERMS_CARRIER_COMMENT))
							menu.getItem(i).setVisible(false);
						break;
							
					case R.id.menu_report_service_failures:
						if (!perms.isAllowed(Permissions.PERMS_REPORT_SERVICE_FAILURE))
							menu.getItem(i).setVisible(false);
						break;
						
					case R.id.menu_images:
						if (!perms.isImagingAllowed(Permissions.PERMS_IMAGING_PAYEE))
							menu.getItem(i).setVisible(false);
						break;
		
					// Edit and Send are mutually exclusive, and editMode chooses which one shows;
					// invalidating the menu re-runs this check.
					case R.id.menu_edit:
						if (editMode)
							menu.getItem(i).setVisible(false);
						break;
		
					case R.id.menu_send:
						if (!editMode)
							menu.getItem(i).setVisible(false);
						break;
				}
			}
		} else {
			menu.setGroupVisible(R.id.menuGroup_carrier_4, false);
			menu.setGroupVisible(R.id.menuGroup_carrier_5, false);
			menu.setGroupVisible(R.id.menuGroup_carrier_6, false);
			menu.setGroupVisible(R.id.menuGroup_carrier_7, false);
		}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Re-reads the carrier from the intent rather than the field, so it sees the copy written
		// back after an update or comment refresh.
		Intent i = getIntent();
		Carrier carrier = (Carrier)i.getExtras().getSerializable("data");
		
		Intent paramActivity = new Intent();
		switch (item.getItemId()) {
			case R.id.menu_advanced_search:
				// Calls a private method of the nested fragment, which the enclosing class may do;
				// frag must already be set by page 0.
				frag.performSearch();
				break;
			case R.id.menu_callins:
				Intent paramActivity1 = new Intent();
				paramActivity1.setClass(getApplicationContext(), CallinListActivity.class);
				// CallinListActivity receives a two-element array: the fixed code "R" and the
				// carrier id.
				String[] params2 = { "R", carrier.getId() };
				paramActivity1.putExtra("params", params2);
				startActivity(paramActivity1);
				break;
				
			case R.id.menu_brokerage_rev_report:
				paramActivity = new Intent();
				paramActivity.setClass(getApplicationContext(), ParamBrokerageRevenue.class);
				paramActivity.putExtra("id", carrier.getId());
				startActivity(paramActivity);
				break;
				
			case R.id.menu_create_comment:
				// Reuses the intent created before the switch; the result comes back as
				// CREATE_COMMENT and triggers the comment refresh.
				paramActivity.setClass(getApplicationContext(), CommentCreateActivity.class);				
				paramActivity.putExtra("commentable", carrier);
				startActivityForResult(paramActivity, CREATE_COMMENT);
				break;
				
			case R.id.menu_report_service_failures:
				paramActivity.setClass(getApplicationContext(), ParamServiceFailures.class);
				paramActivity.putExtra("id", carrier.getId());
				// Uses the same "P" code that the image and comment lookups use for this record.
				paramActivity.putExtra("rowType", "P");
				startActivity(paramActivity);
				break;
			
			case R.id.menu_images:
				Intent imagesIntent = new Intent();
				imagesIntent.setClass(getApplicationContext(), ImagesListActivity.class);
				imagesIntent.putExtra("type", "P");
				imagesIntent.putExtra("id", carrier.getId());
				startActivity(imagesIntent);				
				break;

			case R.id.menu_edit:				
				// Only switches the fields into edit mode; the Send item below builds and posts
				// the changes.
				frag.changeEditMode(true);
				break;

			case R.id.menu_send:
				frag.sendUpdateRequest();
				break;
		}

		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The super call lets the support FragmentActivity route fragment-issued request codes,
		// such as the city picker's, to the fragment.
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful comment creation is handled here; every other result is ignored at
		// activity level.
		if (resultCode == RESULT_OK && requestCode == CREATE_COMMENT) {
			carrier = (Carrier) getIntent().getSerializableExtra("data");
			pb.setVisibility(View.VISIBLE);
			
			// Fetches the comments off the UI thread. Looper.prepare lets anything in the call
			// chain that needs a Looper on the current thread run, although the loop is never
			// started.
			Thread t = new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					
					// Refresh the comment list if it is showing, otherwise keep the comments on the carrier
					if (CommentListFragment.isShownIn(CarrierActivity.this)) {
						CommentListFragment.comments = Comment.getCommentsForRecord(CarrierActivity.this, "P", carrier.getId());
						carrier.setComments(CommentListFragment.comments);
						// Writing the carrier back into the intent keeps later reads by the menu
						// handlers and the fragment consistent with the new comments.
						getIntent().putExtra("data", carrier);
						if (CommentListFragment.comments.size() > 0) {
							CommentListFragment.commentsAdapter = new CommentAdapter(CarrierActivity.this, CommentListFragment.comments);
							uiHandler.post(new Runnable() {
								@Override
								public void run() {
									CommentListFragment.listViewComments.setAdapter(CommentListFragment.commentsAdapter);
									CommentListFragment.commentsAdapter.notifyDataSetChanged();
									pb.setVisibility(View.GONE);
								}
							});
						} else {
							emptyListHandler.sendEmptyMessage(0);
						}
					} else {
						carrier.setComments(Comment.getCommentsForRecord(CarrierActivity.this, "P", carrier.getId()));
						CarrierActivity.this.getIntent().putExtra("data", carrier);
					}
					
					// Always posted, whichever branch ran, so the progress bar is hidden even when
					// the list was empty or the page was not showing.
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							pb.setVisibility(View.GONE);
						}
					});
				}
			};
			t.start();
		}
	}
	
	/**
	 * Inner (non-static) class so that getItem can assign the enclosing activity's frag.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
    	
    	boolean searchMode = false;

		public SectionsPagerAdapter(FragmentManager fm, boolean searchMode) {
			super(fm);
			
			this.searchMode = searchMode;
		}
		
		@Override
		public Fragment getItem(int position) {
			// Positions 1 and 2 return null in search mode, but getCount reports 1 there, so the
			// pager never asks for them.
			Fragment fragment = null;
			switch(position) {
			case 0:
				fragment = new CarrierGeneralFragment();
				frag = (CarrierGeneralFragment)fragment;
				break;
			case 1:
				if (!searchMode)
					fragment = new ContactListFragment();
				break;
			case 2:
				if (!searchMode)
					fragment = new CommentListFragment();
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return searchMode ? 1 : 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
    		// Titles are upper-cased with the default locale; an unknown position returns null.
    		Locale l = Locale.getDefault();
    		CharSequence s = null;
    		switch (position) {
			case 0:
				s = getString(R.string.activity_general_general_title).toUpperCase(l);
				break;
			case 1:
				s = getString(R.string.activity_contacts_list_title).toUpperCase(l);
				break;
			case 2:
				s = getString(R.string.activity_comments_list_title).toUpperCase(l);
				break;
			}
			return s;
		}	
    }
	
	/**
	 * Static nested fragment; it reaches the activity only through getActivity() casts and reaches
	 * the carrier through the activity's intent.
	 */
	public static class CarrierGeneralFragment extends Fragment {
		
		/**
		 * Table that holds every input; performSearch collects the search values from it.
		 */
		TableLayout layout;
		
		Activity activity;
		Intent i;
		Carrier carrier;
		boolean searchMode;
		Permissions perms;
		
		View rootView;
		
		EditText carrierId;
		EditText carrierName;
		EditText legalName;
		GeocodedEdit addr1;
		GeocodedEdit addr2;
		GeocodedCityEdit csz;
		PhoneNumberEdit phone;
		Spinner status;
		EditText dotNumber;
		EditText mcNumber;
		EditText searchCity;
		EditText searchState;
		EditText searchZip;
		CurrencyEdit liabilityAmount;
		DateEdit liabilityExpireDate;
		CurrencyEdit cargoInsAmount;
		DateEdit cargoRenewDate;
		EditText hazmatCertNumber;
		DateEdit hazmatExpireDate;
		Spinner safetyRating;
		Spinner brokerAuthStatus;
		Spinner commonAuthStatus;
		Spinner contractAuthStatus;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.fragment_carrier_general, container, false);
			layout = (TableLayout)rootView.findViewById(R.id.tableLayout);
			
			activity = getActivity();
			i = activity.getIntent();
			
			searchMode = i.hasExtra("searchMode");
			
			// Reads the same "data" extra the activity uses, then registers itself as the
			// activity's frag.
			carrier = (Carrier)i.getSerializableExtra("data");
			((CarrierActivity)activity).frag = this;
			
			carrierId = (EditText)rootView.findViewById(R.id.id);
			carrierName = (EditText)rootView.findViewById(R.id.name);
			legalName = (EditText)rootView.findViewById(R.id.legalName);
			addr1 = (GeocodedEdit)rootView.findViewById(R.id.addr1);
			addr2 = (GeocodedEdit)rootView.findViewById(R.id.addr2);
			csz = (GeocodedCityEdit)rootView.findViewById(R.id.csz);
			phone = (PhoneNumberEdit)rootView.findViewById(R.id.phone);
			status = (Spinner)rootView.findViewById(R.id.status);
			dotNumber = (EditText)rootView.findViewById(R.id.dotNumber);
			mcNumber = (EditText)rootView.findViewById(R.id.mcNumber);
			searchCity = (EditText)rootView.findViewById(R.id.searchCity);			
			searchState = (EditText)rootView.findViewById(R.id.searchState);
			searchZip = (EditText)rootView.findViewById(R.id.searchZip);
			liabilityAmount = (CurrencyEdit)rootView.findViewById(R.id.liabilityAmount);
			liabilityExpireDate = (DateEdit)rootView.findViewById(R.id.liabiltyExpireDate);
			cargoInsAmount = (CurrencyEdit)rootView.findViewById(R.id.cargoAmount);
			cargoRenewDate = (DateEdit)rootView.findViewById(R.id.cargoRenewDate);
			hazmatCertNumber = (EditText)rootView.findViewById(R.id.hazmatCertNumber);
			hazmatExpireDate = (DateEdit)rootView.findViewById(R.id.hazmatExpireDate);
			safetyRating = (Spinner)rootView.findViewById(R.id.safetyRating);
			brokerAuthStatus = (Spinner)rootView.findViewById(R.id.brokerageAuthStatus);
			commonAuthStatus = (Spinner)rootView.findViewById(R.id.commonAuthStatus);
			contractAuthStatus = (Spinner)rootView.findViewById(R.id.contractAuthStatus);
			
			// When Util.versionLessThan(activity, 10, 1) is true, the legal name and hazmat rows
			// are hidden. When the check with 9 and 2 is true, the authority label and its three
			// rows are hidden.
			if (Util.versionLessThan(activity, 10, 1)) {
				rootView.findViewById(R.id.legalNameRow).setVisibility(View.GONE);
				rootView.findViewById(R.id.hazmatCertNumberRow).setVisibility(View.GONE);
				rootView.findViewById(R.id.hazmatExpireDateRow).setVisibility(View.GONE);
			}
	
			if (Util.versionLessThan(activity, 9, 2)) {
				rootView.findViewById(R.id.lblAuthority).setVisibility(View.GONE);
				rootView.findViewById(R.id.brokerageAuthStatusRow).setVisibility(View.GONE);
				rootView.findViewById(R.id.commonAuthStatusRow).setVisibility(View.GONE);
				rootView.findViewById(R.id.contractAuthStatusRow).setVisibility(View.GONE);
			}
			
			// The currency fields' search mode is set explicitly both ways, because the same
			// widgets serve the search form and the display.
			if (i.hasExtra("searchMode")) {
				// Put the currency fields into search mode
				liabilityAmount.setSearchMode(true);
				cargoInsAmount.setSearchMode(true);
				
				setupSearch();				
			} else {
				// Currency fields show carrier data
				liabilityAmount.setSearchMode(false);
				cargoInsAmount.setSearchMode(false);
				
				setupDisplay();
			}
			return rootView;
		}
		
		/**
		 * Prepares the blank search form: enables every input, switches the address, city and
		 * phone widgets to search behaviour, and restricts numeric and date fields with the shared
		 * filters.
		 */
		private void setupSearch() {
			// Allow searching all the fields
			setFieldsEnabled(true);

			activity.setTitle("Carrier Search");
			
			phone.setSearchMode(true);
			addr1.setSearchMode(true);
			addr2.setSearchMode(true);
			csz.setSearchMode();
			
			// The phone uses plain black here, while display mode after editing uses link_blue.
			phone.setTextColor(Color.BLACK);
			
			// Restrict input on number and date fields
			phone.setFilters(decimalFilter);
			liabilityAmount.getEdit().setFilters(decimalFilter);
			liabilityExpireDate.getEditText().setFilters(dateFilter);
			cargoInsAmount.getEdit().setFilters(decimalFilter);
			cargoRenewDate.getEditText().setFilters(dateFilter);
			hazmatExpireDate.getEditText().setFilters(dateFilter);
		}
		
		/**
		 * Fills the read-only display from the intent's carrier. It re-reads the extra each time,
		 * so the delayed call after an update shows the carrier the server returned.
		 */
		private void setupDisplay() {
			// Disable fields, keyboard popup, etc.
			setFieldsEnabled(false);
			
			activity.setTitle("Carrier");
			carrier = (Carrier)i.getExtras().getSerializable("data");
					
			carrierId.setText(carrier.getId());
			carrierName.setText(carrier.getName());
			legalName.setText(carrier.getLegalName());
			
			// Gives the address widgets the carrier as their geocodable source.
			addr1.setGeocodable(carrier);
			addr2.setGeocodable(carrier);
			csz.setGeocodable(carrier);
	
			// If filling the address fails, it logs the error and falls back to black text; the
			// remaining fields are still filled.
			try {
				addr1.setText(carrier.getAddr1());
				addr2.setText(carrier.getAddr2());
				csz.setText(carrier.getCSZ());
			} catch(Exception e) {
				Log.e("Loadmaster", "Unable to get customer address.");
				addr1.setTextColor(Color.BLACK);
				addr2.setTextColor(Color.BLACK);
				csz.getEditText().setTextColor(Color.BLACK);
			}
			
			phone.setText(carrier.getPhoneNumber());
			dotNumber.setText(carrier.getDotNumber());
			mcNumber.setText(carrier.getMcNumber());
			searchCity.setText(carrier.getSearchCityName());
			searchState.setText(carrier.getSearchState());
			searchZip.setText(carrier.getSearchZipCode());
			
			liabilityAmount.setCurrency(carrier.getLiabilityAmount());
			liabilityExpireDate.setDate(carrier.getLiabExpireDate());
			liabilityExpireDate.setDisplayMode();
			
			cargoInsAmount.setCurrency(carrier.getCargoInsAmount());
			cargoRenewDate.setDate(carrier.getCargoInsRenewDate());
			cargoRenewDate.setDisplayMode();
			
			hazmatCertNumber.setText(carrier.getHazmatCertNumber());
			hazmatExpireDate.setDate(carrier.getHazmatExpireDate());
			hazmatExpireDate.setDisplayMode();
			
			// Spinners are positioned through Carrier's index lookups; sendUpdateRequest compares
			// against the same lookups and treats position 0 as no value.
			status.setSelection(Carrier.getPayeeStatusIndex(carrier.getStatus()));
			safetyRating.setSelection(Carrier.getSafetyRatingIndex(carrier.getSafetyRating()));
			brokerAuthStatus.setSelection(Carrier.getAuthStatusIndex(carrier.getBrokerAuthStatus()));
			commonAuthStatus.setSelection(Carrier.getAuthStatusIndex(carrier.getCommonAuthStatus()));
			contractAuthStatus.setSelection(Carrier.getAuthStatusIndex(carrier.getContractAuthStatus()));
		}
		
		/**
		 * Spinners use setEnabled and text inputs use focusability. The date widgets only get
		 * setFocusable, because their edit or display modes are switched separately in
		 * changeEditMode.
		 */
		private void setFieldsEnabled(boolean enabled) {
			status.setEnabled(enabled);
			safetyRating.setEnabled(enabled);
			brokerAuthStatus.setEnabled(enabled);
			commonAuthStatus.setEnabled(enabled);
			contractAuthStatus.setEnabled(enabled);
			
			carrierId.setFocusable(enabled);
			carrierName.setFocusable(enabled);
			carrierName.setFocusableInTouchMode(enabled);			
			legalName.setFocusable(enabled);			
			legalName.setFocusableInTouchMode(enabled);
			
			addr1.setFocusable(enabled);
			addr1.setFocusableInTouchMode(enabled);
			addr2.setFocusable(enabled);
			addr2.setFocusableInTouchMode(enabled);
			csz.setFocusable(enabled);
			csz.setFocusableInTouchMode(enabled);
			phone.setFocusable(enabled);
			phone.setFocusableInTouchMode(enabled);
			
			dotNumber.setFocusable(enabled);
			dotNumber.setFocusableInTouchMode(enabled);
			mcNumber.setFocusable(enabled);
			mcNumber.setFocusableInTouchMode(enabled);
			searchCity.setFocusable(enabled);
			searchCity.setFocusableInTouchMode(enabled);
			searchState.setFocusable(enabled);
			searchState.setFocusableInTouchMode(enabled);
			searchZip.setFocusable(enabled);
			searchZip.setFocusableInTouchMode(enabled);
			
			liabilityAmount.setEditEnabled(enabled);
			liabilityExpireDate.setFocusable(enabled);
			cargoInsAmount.setEditEnabled(enabled);
			cargoRenewDate.setFocusable(enabled);
			hazmatCertNumber.setFocusable(enabled);
			hazmatCertNumber.setFocusableInTouchMode(enabled);
			hazmatExpireDate.setFocusable(enabled);
		}
		
		/**
		 * Turns the values entered in the table layout into search XML and passes it as the
		 * "params" extra to CarrierSearchActivity; this screen stays on the back stack.
		 */
		private void performSearch() {
			String xml = Carrier.buildSearchXml(Util.getSearchValuesAsMap(layout));
			Log.d("Loadmaster", xml);
			
			Intent searchIntent = new Intent();
			searchIntent.setClass(getActivity().getApplicationContext(), CarrierSearchActivity.class);
			searchIntent.putExtra("params", xml);
			startActivity(searchIntent);
		}
		
		/**
		 * The activity flag is set before the menu is invalidated, because onCreateOptionsMenu
		 * reads it to swap Edit and Send.
		 */
		private void changeEditMode(boolean editMode) {
			((CarrierActivity)getActivity()).setEditMode(editMode);
			
			// Set menu visibility based on edit state
			ActivityCompat.invalidateOptionsMenu(getActivity());
			
			setFieldsEnabled(editMode);
			// Each currency widget's edit box and button get opposite enabled states: the box is
			// editable only while editing, and the button only while displaying.
			liabilityAmount.setEditEnabled(editMode);
			liabilityAmount.setButtonEnabled(!editMode);
			cargoInsAmount.setEditEnabled(editMode);
			cargoInsAmount.setButtonEnabled(!editMode);
	
			if (editMode) {
				// Plain text color while editing
				addr1.setTextColor(Color.BLACK);
				addr2.setTextColor(Color.BLACK);
				phone.setTextColor(Color.BLACK);
				csz.setUpdateMode();
				// The city button listener is installed only once, so repeated edit sessions don't
				// replace it. Launching the picker from the fragment routes CITY_REQUEST back to
				// this fragment.
				if (csz.getButtonOnClickListener() == null)
					csz.setButtonOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							startActivityForResult(csz.getIntent(), CITY_REQUEST);
						}
					});
				
				liabilityExpireDate.setEditMode();
				cargoRenewDate.setEditMode();
				hazmatExpireDate.setEditMode();
			} else {
				// Outside edit mode, address and phone go back to the link colour and the city and
				// date widgets to display mode.
				addr1.setTextColor(getResources().getColor(R.color.link_blue));
				addr2.setTextColor(getResources().getColor(R.color.link_blue));
				phone.setTextColor(getResources().getColor(R.color.link_blue));
				csz.setDisplayMode();
				liabilityExpireDate.setDisplayMode();
				cargoRenewDate.setDisplayMode();
				hazmatExpireDate.setDisplayMode();
			}
		}
		
		/**
		 * Builds a single element, <carrierPost id="..." .../>, with one attribute per changed
		 * field, by comparing the widgets against the carrier field loaded in setupDisplay. If
		 * nothing changed, it leaves edit mode without a network call; otherwise it posts on a
		 * worker thread.
		 */
		private void sendUpdateRequest() {
			final StringBuilder xml = new StringBuilder("<carrierPost ");		
			// Literal value sent to clear a spinner-backed field on the server.
			final String NULL = "NULL";
			boolean hasChanged = false;
					
			xml.append("id=\"").append(carrier.getId()).append("\" ");			
			
			if (Util.hasChanged(carrier.getName(), carrierName.getText().toString())) {
				Util.getEditTextXmlForUpdate(xml, carrierName);
				hasChanged = true;
			}
			
			if (Util.hasChanged(carrier.getLegalName(), legalName.getText().toString())) {
				Util.getEditTextXmlForUpdate(xml, legalName);
				hasChanged = true;			
			}
	
			if (Util.hasChanged(carrier.getAddr1(), addr1.getText().toString())) {
				Util.getEditTextXmlForUpdate(xml, addr1);
				hasChanged = true;
			}
	
			if (Util.hasChanged(carrier.getAddr2(), addr2.getText().toString())) {
				Util.getEditTextXmlForUpdate(xml, addr2);
				hasChanged = true;
			}
			
			// The city is sent whenever csz reports a city, which setCity supplies after the
			// picker returns, without comparing it to the stored value.
			if (csz.getCity() != null) {
				Util.getGeocodedCityEditXmlForUpdate(xml, csz);
				hasChanged = true;
			}
	
			if (Util.hasChanged(carrier.getPhoneNumber(), phone.getText().toString())) {
				Util.getEditTextXmlForUpdate(xml, phone);
				hasChanged = true;			
			}
			
			// Spinner rule, repeated for every spinner below: position 0 means no value. A
			// non-zero position that differs from the stored index sends the first character of
			// the item's text under the spinner's tag. For example, if the stored index is 2 and
			// the user picks position 3 whose text starts with "A", it sends tag="A". Position 0
			// with a non-empty stored value sends NULL; position 0 with an empty stored value
			// sends nothing.
			if (status.getSelectedItemPosition() != 0 && Carrier.getPayeeStatusIndex(carrier.getStatus()) != status.getSelectedItemPosition()) {
				xml.append(status.getTag().toString()).append("=\"").append(status.getSelectedItem().toString().charAt(0)).append("\" ");
				hasChanged = true;
			} else if (status.getSelectedItemPosition() == 0 && !Util.isEmptyString(carrier.getStatus())) {
				xml.append(status.getTag().toString()).append("=\"").append(NULL).append("\" ");
				hasChanged = true;
			}
	
			if (Util.hasChanged(carrier.getDotNumber(), dotNumber.getText().toString())) {
				Util.getEditTextXmlForUpdate(xml, dotNumber);
				hasChanged = true;			
			}
	
			if (Util.hasChanged(carrier.getMcNumber(), mcNumber.getText().toString())) {
				Util.getEditTextXmlForUpdate(xml, mcNumber);
				hasChanged = true;			
			}
	
			if (Util.hasChanged(carrier.getSearchCityName(), searchCity.getText().toString())) {
				Util.getEditTextXmlForUpdate(xml, searchCity);
				hasChanged = true;			
			}
			
			if (Util.hasChanged(carrier.getSearchState(), searchState.getText().toString())) {
				Util.getEditTextXmlForUpdate(xml, searchState);
				hasChanged = true;			
			}
	
			if (Util.hasChanged(carrier.getSearchZipCode(), searchZip.getText().toString())) {
				Util.getEditTextXmlForUpdate(xml, searchZip);
				hasChanged = true;			
			}
			
			if (Util.hasChanged(carrier.getHazmatCertNumber(), hazmatCertNumber.getText().toString())) {
				Util.getEditTextXmlForUpdate(xml, hazmatCertNumber);
				hasChanged = true;			
			}
	
			// Dates are compared through each DateEdit's getDate value rather than its raw text.
			if (Util.hasChanged(carrier.getCargoInsRenewDate(), cargoRenewDate.getDate())) {
				Util.getDateEditXmlForUpdate(xml, cargoRenewDate);
				hasChanged = true;			
			}
			
			if (Util.hasChanged(carrier.getHazmatExpireDate(), hazmatExpireDate.getDate())) {
				Util.getDateEditXmlForUpdate(xml, hazmatExpireDate);
				hasChanged = true;			
			}
			
			if (Util.hasChanged(carrier.getLiabExpireDate(), liabilityExpireDate.getDate())) {
				Util.getDateEditXmlForUpdate(xml, liabilityExpireDate);
				hasChanged = true;			
			}
			
			// A currency amount is considered only when the carrier already has an amount object;
			// its display text is compared with the raw edit text.
			if (carrier.getLiabilityAmount() != null && Util.hasChanged(carrier.getLiabilityAmount().getDisplayAmount(), liabilityAmount.getEdit().getText().toString())) {
				Util.getCurrencyEditXmlForUpdate(xml, liabilityAmount);
				hasChanged = true;			
			}
			
			if (carrier.getCargoInsAmount() != null && Util.hasChanged(carrier.getCargoInsAmount().getDisplayAmount(), cargoInsAmount.getEdit().getText().toString())) {
				Util.getCurrencyEditXmlForUpdate(xml, cargoInsAmount);
				hasChanged = true;			
			}
	
			if (safetyRating.getSelectedItemPosition() != 0 && Carrier.getSafetyRatingIndex(carrier.getSafetyRating()) != safetyRating.getSelectedItemPosition()) {
				xml.append(safetyRating.getTag().toString()).append("=\"").append(safetyRating.getSelectedItem().toString().charAt(0)).append("\" ");
				hasChanged = true;
			} else if (safetyRating.getSelectedItemPosition() == 0 && !Util.isEmptyString(carrier.getSafetyRating())) {
				xml.append(safetyRating.getTag().toString()).append("=\"").append(NULL).append("\" ");
				hasChanged = true;
			}
	
			if (brokerAuthStatus.getSelectedItemPosition() != 0 && Carrier.getAuthStatusIndex(carrier.getBrokerAuthStatus()) != brokerAuthStatus.getSelectedItemPosition()) {
				xml.append(brokerAuthStatus.getTag().toString()).append("=\"").append(brokerAuthStatus.getSelectedItem().toString().charAt(0)).append("\" ");
				hasChanged = true;
			} else if (brokerAuthStatus.getSelectedItemPosition() == 0 && !Util.isEmptyString(carrier.getBrokerAuthStatus())) {
				xml.append(brokerAuthStatus.getTag().toString()).append("=\"").append(NULL).append("\" ");
				hasChanged = true;
			}
	
			if (commonAuthStatus.getSelectedItemPosition() != 0 && Carrier.getAuthStatusIndex(carrier.getCommonAuthStatus()) != commonAuthStatus.getSelectedItemPosition()) {
				xml.append(commonAuthStatus.getTag().toString()).append("=\"").append(commonAuthStatus.getSelectedItem().toString().charAt(0)).append("\" ");
				hasChanged = true;
			} else if (commonAuthStatus.getSelectedItemPosition() == 0 && !Util.isEmptyString(carrier.getCommonAuthStatus())) {
				xml.append(commonAuthStatus.getTag().toString()).append("=\"").append(NULL).append("\" ");
				hasChanged = true;
			}
			
			if (contractAuthStatus.getSelectedItemPosition() != 0 && Carrier.getAuthStatusIndex(carrier.getContractAuthStatus()) != contractAuthStatus.getSelectedItemPosition()) {
				xml.append(contractAuthStatus.getTag().toString()).append("=\"").append(contractAuthStatus.getSelectedItem().toString().charAt(0)).append("\" ");
				hasChanged = true;
			} else if (contractAuthStatus.getSelectedItemPosition() == 0 && !Util.isEmptyString(carrier.getContractAuthStatus())) {
				xml.append(contractAuthStatus.getTag().toString()).append("=\"").append(NULL).append("\" ");
				hasChanged = true;
			}
			
			xml.append("/>");				
	
			// With nothing changed, it shows a toast and returns straight to display mode.
			if (!hasChanged) {
				((CarrierActivity)getActivity()).showMessageToast("No values have changed.");
				changeEditMode(false);
			} else {
				// Stored in the static field so the worker's final UI post can dismiss it.
				pd = ProgressDialog.show(getActivity(), "", "Updating carrier...");
				
				Thread t = new Thread() {
					@Override
					public void run() {
						Looper.prepare();
						
						// Post the update, then reload the returned carrier into the display
						try {	
							WebServiceQuery ws = new WebServiceQuery(getActivity(), "", WebServiceQuery.UPDATE_CARRIER);
							final TmsResponse response = ws.callWebService(xml.toString());					
	
							// An empty body throws into the catch, which shows the reload-failure
							// toast. A code below 400 parses the reply and stores the first
							// carrier in the intent. Any other code shows the body as a toast and
							// leaves edit mode on.
							if (Util.isEmptyString(response.getBody())) {
								updateSucces = false;
								throw new Exception("Carrier data could not be received from the server.");
							} else if (response.getCode() < 400) {
								CarrierParser parser = new CarrierParser(WebServiceQuery.CARRIER_DETAIL);
								List<Carrier> carriers = parser.parseDataSet(response.getBody());
								// An empty parse keeps the old intent carrier, so setupDisplay
								// redraws the previous values.
								if (carriers.size() > 0)
									getActivity().getIntent().putExtra("data", carriers.get(0));
								
								updateSucces = true;
								// Posted with a 500 ms delay while the final post below has none.
								// So the dialog is dismissed and edit mode is left first, and
								// setupDisplay then refills the fields about half a second later.
								uiHandler.postDelayed(new Runnable() {
	
										@Override
										public void run() {
											setupDisplay();
										}
									
								}, 500);
							} else {
								updateSucces = false;
								uiHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										((CarrierActivity)getActivity()).showMessageToast(response.getBody());
									}
								}, 500);
							}								
						} catch(final Exception ex) {
							Log.e("Loadmaster", "Unable to reload carrier data due to " + ex.getMessage());
							uiHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									((CarrierActivity)getActivity()).showMessageToast("Unable to reload carrier data. Please requery the carrier manually.");
								}
							}, 500);
						}
													
						// updateSucces is written on this worker thread before this post and read
						// on the UI thread inside it. After a failure the fields stay editable so
						// the user can retry Send.
						uiHandler.post(new Runnable() {
							@Override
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
		 * A successful CITY_REQUEST stores the picked City from the "CITY" extra in csz; that
		 * makes the next sendUpdateRequest include the city.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
					case CITY_REQUEST:
						csz.setCity((City)data.getSerializableExtra("CITY"));
						break;
				}
			}
		}
	}
}
