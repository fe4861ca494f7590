/*
 * Shows one trailer on a swipe screen with a general-details page and a comments page, or only a
 * search form when the launching intent carries a "searchMode" extra. The trailer travels as the
 * serializable "data" intent extra. The activity and its fragment re-read it from there, and
 * worker threads write refreshed copies back after a comment is created or an update is sent.
 * Action-bar items are shown according to mode, service version, permissions and edit state, and
 * they either call into the general fragment (search, edit, send) or start other screens. Network
 * calls run on plain threads and hand results to the main thread through the static uiHandler,
 * which drives the shared progress bar and progress dialog.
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
import com.tms.android.imaging.ImagesListActivity;
import com.tms.android.lib.DateEdit;
import com.tms.android.lib.DateInputFilter;
import com.tms.android.lib.DecimalInputFilter;
import com.tms.android.lib.EmptyListHandler;
import com.tms.android.lib.ThumbEdit;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.MovementParser;
import com.tms.android.parsers.TrailerParser;

import java.util.List;
import java.util.Locale;

/**
 * Hosts the pager and the action bar; the general fragment reaches back through casts of
 * getActivity() to this class for setEditMode and showMessageToast, so it must be hosted here.
 */
public class TrailerActivity extends ActionBarActivity {
	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	/**
	 * Latest instance of the general page, kept by the pager adapter so menu handlers can call
	 * performSearch, changeEditMode and sendUpdateRequest on it.
	 */
	TrailerGeneralFragment frag;
	/**
	 * Consulted only in onCreateOptionsMenu to hide items the user lacks rights for.
	 */
	Permissions perms;

	/**
	 * Request codes: CREATE_COMMENT is handled by the activity's onActivityResult, TYPE_REQUEST by
	 * the fragment's when the type picker returns.
	 */
	static final int CREATE_COMMENT = 0;
	static final int TYPE_REQUEST = 1;  // The request code
	
	boolean searchMode;
	/**
	 * Tracks whether the general page is being edited; onCreateOptionsMenu uses it to show either
	 * menu_edit or menu_send, never both.
	 */
	boolean editMode;
	Intent i;
	
	Trailer trailer;

	/**
	 * Created with the activity on the thread that builds it and used only for the delayed "no
	 * movement" toast.
	 */
	private final Handler toastHandler = new Handler(); 
	/**
	 * Static so that the static fragment and the worker threads can reach the same progress bar
	 * and dialog; each onCreate replaces pb with the current layout's bar.
	 */
	static ProgressBar pb; 
	static ProgressDialog pd;
	/**
	 * Worker threads post UI work here, because views and adapters are only touched from the
	 * runnables it runs.
	 */
	static Handler uiHandler = new Handler();
	
	// Flag indicating whether the sendUpdateRequest() call has been successful
	// Provided for safe passage between the WebServiceQuery thread and the Queue.post() call
	static boolean updateSuccess = false;
	
	/**
	 * One filter instance per array, shared by every field that receives the array: numeric filter
	 * for measurements and temperatures, date filter for the date edits.
	 */
	static InputFilter[] decimalFilter = { new DecimalInputFilter() };
	static InputFilter[] dateFilter = { new DateInputFilter() };
	TableLayout layout;
	/**
	 * Receives message 0 from the comment-refresh thread when a trailer has no comments.
	 */
	EmptyListHandler emptyListHandler = new EmptyListHandler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_generic_view_pager);

		pb = (ProgressBar)findViewById(R.id.progressBar);
		pb.setVisibility(View.GONE);
		
		// Trailer passed in by the caller; in search mode there may be none, and only the general
		// page reads it then.
		trailer = (Trailer)getIntent().getSerializableExtra("data");
		
		i = getIntent();
		
		perms = new Permissions(this);
		
		// Only the presence of the extra matters, not its value; the same test is repeated in the
		// fragment and in onCreateOptionsMenu.
		searchMode = i.hasExtra("searchMode");
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), searchMode);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
	}
	
	public void showMessageToast(String text) { Toast.makeText(this, text, Toast.LENGTH_SHORT).show(); } 

	/**
	 * Handles the results from CommentCreateActivity:
	 * 
	 * Reloads the trailer's comments after a new comment has been created.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Calling super first lets the support fragment machinery forward results of activities
		// started by the fragment, such as the type picker, to the fragment's own handler.
		super.onActivityResult(requestCode, resultCode, data);

		// Request was not completed
		if (resultCode != Activity.RESULT_OK)
			return;

		// Only CREATE_COMMENT is handled here; other codes fall through with no effect.
		switch(requestCode) {
		case CREATE_COMMENT: {
			pb.setVisibility(View.VISIBLE);
			// Re-read from the intent so the refresh builds on the newest copy, which an earlier
			// update may have replaced.
			trailer = (Trailer)getIntent().getSerializableExtra("data");

			Thread t = new Thread() {
				public void run() {
					// Prepares a looper for this worker thread so that code running on it, which
					// may create handlers or toasts, does not fail.
					Looper.prepare();

					// When this screen shows the comments page, its adapter is replaced in
					// place. Otherwise only the trailer's own list is
					// refreshed, for the page to pick up when it is created.
					if (CommentListFragment.isShownIn(TrailerActivity.this))
					{
						// Fetches comments for record type "E" and this trailer's id; the shared
						// static list is both stored in the trailer and handed to the adapter
						// below.
						CommentListFragment.comments = Comment.getCommentsForRecord(TrailerActivity.this, "E", trailer.getId());
						trailer.setComments(CommentListFragment.comments);
						// Writing the trailer back into the intent keeps later menu actions, which
						// read "data" again, in step with the new comments.
						getIntent().putExtra("data", trailer);
						
						// With an empty list no adapter is built and the empty-list handler is
						// told instead, so the list view keeps its old adapter.
						if (CommentListFragment.comments.size() > 0) {
							CommentListFragment.commentsAdapter = new CommentAdapter(TrailerActivity.this, CommentListFragment.comments);
							
							// Adapter swap and notify run on the main thread, since list views
							// must not be touched from the worker.
							uiHandler.post(new Runnable(){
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
						// Refresh the trailer object's internal comments list
						trailer.setComments(Comment.getCommentsForRecord(TrailerActivity.this, "E", trailer.getId()));
						getIntent().putExtra("data", trailer);
					}
					// Posted in every branch, so the bar hides even when no comments were found;
					// in the non-empty branch it is hidden twice, which is harmless.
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
		}
		
		} // end switch(requestCode)
	}

	/** 
	 * Show the movement which indicates that this trailer is in use.
	 */
	public void showCurrentMovement(String movementId) {
		// Shown here and hidden by DismissProgressRunnable, which the worker posts whether or not
		// the call succeeds.
		pb.setVisibility(View.VISIBLE);

		final String moveId = movementId;
		
		Thread t = new Thread(){
			public void run(){
				Looper.prepare();

				try {
					// Queries the movement-detail service keyed by the trailer's current movement
					// id.
					WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), moveId, WebServiceQuery.MOVEMENT_DETAIL);
					
					final TmsResponse response = ws.callWebService();
					// An empty body leaves the user with no message; only the progress bar is
					// hidden afterwards.
					if (!Util.isEmptyString(response.getBody()))
					{
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								// Parsing happens inside the posted runnable, so it runs on the
								// main thread rather than on the worker.
								MovementParser mParser = new MovementParser(WebServiceQuery.MOVEMENT_DETAIL);
	    						List<Movement> singleMovement = mParser.parseDataSet(response.getBody());
	    						
	    						// Found details for this reference. Show it to the user.
	    						if (singleMovement.size() > 0)
	    						{
	    							Intent movementActivity = new Intent();
	    		    				movementActivity.setClass(getApplicationContext(), MovementActivity.class);
	    		    				// Only the first parsed movement is opened; for example, three
	    		    				// movements in the response still start one MovementActivity
	    		    				// showing the first.
	    		    				movementActivity.putExtra("data", singleMovement.get(0));

	    		    				pb.setVisibility(View.GONE);
	    		    				startActivity(movementActivity);
	    						} else {
	    							// The "no movement" toast waits one second before it appears.
	    							toastHandler.postDelayed(new Runnable() {
	    									@Override
	    									public void run() {
	    										// Connection was successful, but no movement found with this reference
	    										Toast.makeText(getApplicationContext(), "No current movement found.", Toast.LENGTH_SHORT).show();
	    									}
	    								}, 1000);
	    						}
							}
						});
					}
					
				} catch (Exception e) {
					// Any failure of the call or in building the query is only logged, and the
					// progress bar is still dismissed on the next line.
					Log.e("Loadmaster", "Unable to parse results");
				}
				
				// Posted after the result runnable, so on success the bar is already hidden when
				// this runs again.
				uiHandler.post(new DismissProgressRunnable());
			}
		};

		t.start();
	}

	/**
	 * Builds the pages from the search flag: one page in search mode, two otherwise, so position 1
	 * is never requested in search mode.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		boolean searchMode = false;
		
		public SectionsPagerAdapter(FragmentManager fm, boolean searchMode) {
			super(fm);
			this.searchMode = searchMode;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			
			switch(position) {
			case 0:
				fragment = new TrailerGeneralFragment();
				// Records the new general page for the menu handlers.
				frag = (TrailerGeneralFragment)fragment;
				break;
			case 1:
				if (!searchMode)
					fragment = new CommentListFragment();
				break;
			}

			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The base class returns an existing fragment from the manager if one is present,
			// otherwise it calls getItem.
			Object item = super.instantiateItem(container, position);
			// Also covers pages restored by the fragment manager, which skip getItem.
			if (position == 0)
				frag = (TrailerGeneralFragment)item;
			return item;
		}

		@Override
		public int getCount() {
			// Search mode offers only the general page used as a search form, with no comments
			// page.
			return (searchMode ? 1 : 2);	
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are upper-cased in the device's default locale.
			Locale l = Locale.getDefault();
			
			switch (position) {
			case 0:
				return getString(R.string.activity_general_general_title).toUpperCase(l);
			case 1:
				return getString(R.string.activity_comments_list_title).toUpperCase(l);
			}
			return null;
		}
	}
	
	/**
	 * Static nested fragment holding the trailer's detail fields; it shares the outer class's
	 * static filters, handlers and progress widgets, and it reaches the activity only through
	 * getActivity().
	 */
	public static class TrailerGeneralFragment extends Fragment {
		View rootView;
		/**
		 * Filled in setupDisplay from the activity's "data" extra and used by sendUpdateRequest as
		 * the baseline for change detection.
		 */
		Trailer trailer;
		
		// General
		EditText id;
		EditText make;
		EditText year;
		/**
		 * Holds the trailer type; display mode shows "code : description", while edit and search
		 * use the code alone.
		 */
		ThumbEdit type;
		EditText height;
		EditText width;
		EditText volume;
		EditText minTemp;
		EditText maxTemp;
		EditText serialNo;
		
		EditText owner;
		EditText group;
		DateEdit inServiceDate;
		DateEdit outServiceDate;
		DateEdit inspectionDate;
		/**
		 * Position 1 means empty and position 2 means not empty, both when set in setupDisplay and
		 * when read back in sendUpdateRequest.
		 */
		Spinner isEmpty;
		
		EditText length;
		EditText licenseNo;
		EditText licenseState;
		DateEdit licenseExpiration;

		boolean searchMode;
		Activity activity;
		Intent i;
		
		TableLayout layout;
		Permissions perms;
		
		/**
		 * Called when Android creates the view(or recreates it 
		 * based on a change to the view in another activity).
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Every later step looks views up in this root, so it must be inflated first.
			rootView = inflater.inflate(R.layout.fragment_trailer_general, container, false);
			layout = (TableLayout)rootView.findViewById(R.id.tableLayout);

			activity = getActivity();
			i = activity.getIntent();
			
			perms = new Permissions(activity);
			// Decides between setupSearch and setupDisplay at the end of this method.
			searchMode = activity.getIntent().hasExtra("searchMode");

			// General
			id = (EditText)rootView.findViewById(R.id.id);
			make = (EditText)rootView.findViewById(R.id.make);
			year = (EditText)rootView.findViewById(R.id.year);
			type = (ThumbEdit)rootView.findViewById(R.id.type);
			// The kind string selects which list ThumbListActivity offers for this field.
			type.setThumbKind("TRAILER_EQUIPTYPE"); // The list used for the trailer type thumbnail
			// This specifies the intent to be used when the user clicks on the Thumbnail
	        type.getIntent().setClass(getActivity().getApplicationContext(), ThumbListActivity.class);
	        
	        // Sets the logic for the onClick() event. This should launch the Thumbnail activity if the field is focusable
	        type.setButtonOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// Started from the fragment, so the chosen value comes back to this fragment's
					// onActivityResult as the "result" extra.
					if (type.getEditText().isFocusable()) startActivityForResult(type.getIntent(), TYPE_REQUEST);
				}
	        });
			
			height = (EditText)rootView.findViewById(R.id.height);
			width = (EditText)rootView.findViewById(R.id.width);
			volume = (EditText)rootView.findViewById(R.id.volume);
			minTemp = (EditText)rootView.findViewById(R.id.minTemp);
			maxTemp = (EditText)rootView.findViewById(R.id.maxTemp);
			serialNo = (EditText)rootView.findViewById(R.id.serialNumber);

			owner = (EditText)rootView.findViewById(R.id.owner);
			group = (EditText)rootView.findViewById(R.id.group);
			inServiceDate = (DateEdit)rootView.findViewById(R.id.inServiceDate);
			outServiceDate = (DateEdit)rootView.findViewById(R.id.outOfServiceDate);
			inspectionDate = (DateEdit)rootView.findViewById(R.id.inspectionDate);
			isEmpty = (Spinner)rootView.findViewById(R.id.isEmpty);
			
			length = (EditText)rootView.findViewById(R.id.length);
			licenseNo = (EditText)rootView.findViewById(R.id.licenseNo);
			licenseState = (EditText)rootView.findViewById(R.id.licenseState);
			licenseExpiration = (DateEdit)rootView.findViewById(R.id.licenseExpiration);
			
			// Filters are set before setup runs, so text typed in both edit and search mode passes
			// through them.
			year.setFilters(decimalFilter);
			height.setFilters(decimalFilter);
			width.setFilters(decimalFilter);
			volume.setFilters(decimalFilter);

			width.setFilters(decimalFilter);
			length.setFilters(decimalFilter);
			
			minTemp.setFilters(decimalFilter);
			maxTemp.setFilters(decimalFilter);
			
			// Date filters go on the inner edit texts of the DateEdit widgets, not on the widgets.
			inspectionDate.getEditText().setFilters(dateFilter);
			inServiceDate.getEditText().setFilters(dateFilter);
			outServiceDate.getEditText().setFilters(dateFilter);
			licenseExpiration.getEditText().setFilters(dateFilter);		
			
			// The mode is fixed for the life of the view; only display mode can later switch to
			// edit through changeEditMode.
			if (searchMode)
				setupSearch();
			else
				setupDisplay();

			return rootView;
		}
		
		private void setupSearch() {
			// Every field is open for input, because the page acts as a query form whose values
			// performSearch collects.
			setFieldsEnabled(true);

			// Set title
			activity.setTitle("Trailer Search");
			type.setThumbVisible(true); // Show the thumbnail button in Search mode !
			owner.setTextColor(Color.BLACK);
			
			inspectionDate.setSearchMode();
			inServiceDate.setSearchMode();
			outServiceDate.setSearchMode();
			licenseExpiration.setSearchMode();
		}
		
		/**
		 * Shared by search, display and edit switching. The type field instead toggles the
		 * visibility of its thumbnail button, and its click handler also checks focusability
		 * before opening the picker.
		 */
		private void setFieldsEnabled(boolean enabled) {
			// Enables or disables the field for changing edit mode
			isEmpty.setEnabled(enabled);

			// Enables or disables ability to change focus
			id.setFocusable(enabled);
			make.setFocusable(enabled);
			year.setFocusable(enabled);
			type.setFocusable(enabled);
			height.setFocusable(enabled);
			width.setFocusable(enabled);
			volume.setFocusable(enabled);
			minTemp.setFocusable(enabled);
			maxTemp.setFocusable(enabled);
			serialNo.setFocusable(enabled);

			owner.setFocusable(enabled);
			group.setFocusable(enabled);
			inServiceDate.setFocusable(enabled);
			outServiceDate.setFocusable(enabled);
			inspectionDate.setFocusable(enabled);
			length.setFocusable(enabled);
			licenseNo.setFocusable(enabled);
			licenseState.setFocusable(enabled);
			licenseExpiration.setFocusable(enabled);

			// Enables or disables ability to focus the field by touch
			make.setFocusableInTouchMode(enabled);
			year.setFocusableInTouchMode(enabled);
			type.setThumbVisible(enabled);
			height.setFocusableInTouchMode(enabled);
			width.setFocusableInTouchMode(enabled);
			volume.setFocusableInTouchMode(enabled);
			minTemp.setFocusableInTouchMode(enabled);
			maxTemp.setFocusableInTouchMode(enabled);
			serialNo.setFocusableInTouchMode(enabled);

			owner.setFocusableInTouchMode(enabled);
			group.setFocusableInTouchMode(enabled);
			length.setFocusableInTouchMode(enabled);
			licenseNo.setFocusableInTouchMode(enabled);
			licenseState.setFocusableInTouchMode(enabled);
		}
		
		private void setupDisplay() {
			setFieldsEnabled(false);

			// Set title
			activity.setTitle("Trailer");

			// Read again from the activity intent, so calling this after an update shows the
			// refreshed copy stored there.
			trailer = (Trailer)i.getSerializableExtra("data");
	
			id.setText(trailer.getId());
			
			// Joins code and description; for example type "REF" with description "Reefer" gives
			// "REF : Reefer", a missing type gives "Reefer", and both missing give an empty field.
			StringBuilder typeString = new StringBuilder();
			
			if (trailer.getTrailerType() != null)
				typeString.append(trailer.getTrailerType()+" : ");
		
			if (trailer.getTrailerTypeDescr() != null)
				typeString.append(trailer.getTrailerTypeDescr());
			
			type.setText(typeString.toString());
			type.setThumbVisible(false); // Hide the thumbnail button while in Display mode !
			
			make.setText(trailer.getMake());
			year.setText(trailer.getModelYear());
			height.setText(trailer.getHeight());
			length.setText(trailer.getLength());
			width.setText(trailer.getWidth());
			volume.setText(trailer.getVolume());
			minTemp.setText(trailer.getMinTemp());
			maxTemp.setText(trailer.getMaxTemp());
			serialNo.setText(trailer.getSerialNumber());

			licenseNo.setText(trailer.getLicenseNo());
			licenseState.setText(trailer.getLicenseState());
			licenseExpiration.setDate(trailer.getTagExpireDate());
			licenseExpiration.setDisplayMode();
			owner.setText(trailer.getOwner());
			group.setText(trailer.getTrailerGroup());
			inServiceDate.setDate(trailer.getInserviceDate());
			inServiceDate.setDisplayMode();
			outServiceDate.setDate(trailer.getOutserviceDate());
			outServiceDate.setDisplayMode();
			inspectionDate.setDate(trailer.getInspectionDate());
			inspectionDate.setDisplayMode();
			// True selects position 1 and false position 2, so the spinner never opens on position
			// 0 in display mode.
			isEmpty.setSelection(trailer.isEmpty() ? 1 : 2);
		}
		
		private void performSearch() {
			// Collects the values from the whole table layout and turns them into query XML, which
			// is logged at debug level.
			String xml = Trailer.buildSearchXml(Util.getSearchValuesAsMap(layout));
			Log.d("Loadmaster", xml);
			
			Intent searchIntent = new Intent();
			searchIntent.setClass(getActivity().getApplicationContext(), TrailerSearchActivity.class);
			// The search screen receives the XML as "params" and runs the query itself; this page
			// stays open behind it.
			searchIntent.putExtra("params", xml);
			startActivity(searchIntent);
		}
		
		/**
		 * Switches the page between display and edit, keeping the activity flag, the action bar
		 * and the fields in step; it must run on the main thread because it touches views and the
		 * menu.
		 */
		public void changeEditMode(boolean editMode) {
			((TrailerActivity)getActivity()).setEditMode(editMode);

			// Destroy the active set of options in the ActionBar AND call for recreation
			ActivityCompat.invalidateOptionsMenu(getActivity());
			
			// Set focusable flags for other fields
			setFieldsEnabled(editMode);
			
			if (editMode)
			{
				// Change the date fields to Edit mode
				inServiceDate.setEditMode();
				outServiceDate.setEditMode();
				inspectionDate.setEditMode();
				licenseExpiration.setEditMode();
				
				// Keeps only the code before " : " so the edit field matches
				// trailer.getTrailerType(); for example "REF : Reefer" becomes "REF", and an
				// unchanged type is not reported as changed.
				if (!Util.isEmptyString(type.getText()))
				{
					String tokens[] = type.getText().split(" : ");
					type.setText(tokens[0]);
				}
			} else {
				// Change the date fields back to Display mode
				inServiceDate.setDisplayMode();
				outServiceDate.setDisplayMode();
				inspectionDate.setDisplayMode();
				licenseExpiration.setDisplayMode();
			}
		}
		
		/**
		 * Send the updated trailer data to the server for processing(assuming that any 
		 * values were actually changed).
		 * 
		 * Called by the Menu option menu_send on the Trailer ActionBar.
		 */
		private void sendUpdateRequest() {
			// Final so the worker thread can read the finished string.
			final StringBuilder xml = new StringBuilder();
			boolean hasChanged = false;
			
			xml.append("<trailerPost ");
			// The request always starts with the trailer id; attributes are added only for fields
			// whose value differs from the trailer loaded in setupDisplay.
			xml.append("id=\""+trailer.getId()+"\" ");

			// 1. Check all fields to determine if any values have changed
			if (Util.hasChanged(trailer.getMake(), make.getText().toString()))
			{
				Util.getEditTextXmlForUpdate(xml, make);
				hasChanged = true;
			}
			if (Util.hasChanged(trailer.getModelYear(), year.getText().toString()))
			{
				Util.getEditTextXmlForUpdate(xml, year);
				hasChanged = true;
			}
			if (Util.hasChanged(trailer.getTrailerType(), type.getText().toString()))
			{
				Util.getThumbEditXmlForUpdate(xml, type);
				hasChanged = true;
			}
			if (Util.hasChanged(trailer.getHeight(), height.getText().toString()))
			{
				Util.getEditTextXmlForUpdate(xml, height);
				hasChanged = true;
			}
			if (Util.hasChanged(trailer.getWidth(), width.getText().toString()))
			{
				Util.getEditTextXmlForUpdate(xml, width);
				hasChanged = true;
			}
			if (Util.hasChanged(trailer.getVolume(), volume.getText().toString()))
			{
				Util.getEditTextXmlForUpdate(xml, volume);
				hasChanged = true;
			}
			if (Util.hasChanged(trailer.getMinTemp(), minTemp.getText().toString()))
			{
				Util.getEditTextXmlForUpdate(xml, minTemp);
				hasChanged = true;
			}
			if (Util.hasChanged(trailer.getMaxTemp(), maxTemp.getText().toString()))
			{
				Util.getEditTextXmlForUpdate(xml, maxTemp);
				hasChanged = true;
			}
			if (Util.hasChanged(trailer.getSerialNumber(), serialNo.getText().toString()))
			{
				Util.getEditTextXmlForUpdate(xml, serialNo);
				hasChanged = true;
			}

			if (Util.hasChanged(trailer.getOwner(), owner.getText().toString()))
			{
				Util.getEditTextXmlForUpdate(xml, owner);
				hasChanged = true;
			}
			if (Util.hasChanged(trailer.getTrailerGroup(), group.getText().toString()))
			{
				Util.getEditTextXmlForUpdate(xml, group);
				hasChanged = true;
			}
			// Dates are compared by the DateEdit value, not by the visible text.
			if (Util.hasChanged(trailer.getInserviceDate(), inServiceDate.getDate()))
			{
				Util.getDateEditXmlForUpdate(xml, inServiceDate);
				hasChanged = true;
			}
			if (Util.hasChanged(trailer.getOutserviceDate(), outServiceDate.getDate()))
			{
				Util.getDateEditXmlForUpdate(xml, outServiceDate);
				hasChanged = true;
			}
			if (Util.hasChanged(trailer.getInspectionDate(), inspectionDate.getDate()))
			{
				Util.getDateEditXmlForUpdate(xml, inspectionDate);
				hasChanged = true;
			}
			if (Util.hasChanged(trailer.getLength(), length.getText().toString()))
			{
				Util.getEditTextXmlForUpdate(xml, length);
				hasChanged = true;
			}
			if (Util.hasChanged(trailer.getLicenseNo(), licenseNo.getText().toString()))
			{
				Util.getEditTextXmlForUpdate(xml, licenseNo);
				hasChanged = true;
			}
			if (Util.hasChanged(trailer.getLicenseState(), licenseState.getText().toString()))
			{
				Util.getEditTextXmlForUpdate(xml, licenseState);
				hasChanged = true;
			}
			if (Util.hasChanged(trailer.getTagExpireDate(), licenseExpiration.getDate()))
			{
				Util.getDateEditXmlForUpdate(xml, licenseExpiration);
				hasChanged = true;
			}
			// Position 1 counts as true; any other position, including 0, counts as false.
			if (Util.hasChanged(trailer.isEmpty(), (isEmpty.getSelectedItemPosition()==1 ? true : false)))
			{
				Util.getBooleanSpinnerXmlForUpdate(xml, isEmpty);
				hasChanged = true;
			}

			// For example, if only make changed, the result is the opening tag with the id, the
			// make fragment from Util, then "/>".
			xml.append("/>"); // Seal off the XML string
			
			// With no changes no request is sent; the page just returns to display mode.
			if (!hasChanged) {
				((TrailerActivity)getActivity()).showMessageToast("No values have changed.");
				changeEditMode(false);
			} 
			else {
				// Stored in the static field so the final runnable posted from the worker can
				// dismiss it.
				pd = ProgressDialog.show(getActivity(), "", "Updating trailer...");
				Thread t = new Thread(){
					public void run() {
						Looper.prepare();

						try {
							// Create a WebServiceQuery object to post the trailer update
							WebServiceQuery ws = new WebServiceQuery(getActivity(), "", WebServiceQuery.UPDATE_TRAILER);
							// The call is made on the worker thread; the change XML is the request
							// body.
							final TmsResponse response = ws.callWebService(xml.toString());
							
							// An empty body is treated as a failure and routed to the catch block,
							// which shows the "requery" toast.
							if (Util.isEmptyString(response.getBody())) {
								updateSuccess = false;
								throw new Exception("Trailer data could not be received from the server.");
							}

							// Any status below 400 counts as success; otherwise the server's body
							// text is shown to the user as the message.
							if (response.getCode() < 400) {
								// Refresh the trailer object now that it has been updated
								TrailerParser parser = new TrailerParser(WebServiceQuery.TRAILER_DETAIL);	

            					List<Trailer> trailers = parser.parseDataSet(response.getBody());
            					
            					// The refreshed trailer replaces the "data" extra, so setupDisplay
            					// and later menu actions see the server's copy; if nothing parses,
            					// the old copy stays.
            					if (trailers.size() > 0)
            						getActivity().getIntent().putExtra("data", trailers.get(0));
								
            					// Records the outcome in the shared static flag: true here, false
            					// on an empty body or an error status.
            					updateSuccess = true;
            					// Refresh the display after a short delay
								uiHandler.postDelayed(new Runnable(){
									@Override
									public void run() {
										setupDisplay();
									}
								}, 500); // Delay for 0.5 sec
							} else {
								updateSuccess = false;
								uiHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										((TrailerActivity)getActivity()).showMessageToast(response.getBody());
									}
								}, 500);
							}
						} catch (Exception ex) {
							// Parsing failures and empty bodies both end here and are only logged;
							// the user sees the generic toast.
							Log.e("Loadmaster", "Unable to reload trailer data due to "+ex.getMessage());

							uiHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									((TrailerActivity)getActivity()).showMessageToast("Unable to reload trailer data. Please requery the trailer manually.");
								}
							}, 500);
						}

						// Runs on every path, so the dialog is always dismissed and the page
						// leaves edit mode even after a failure.
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								pd.dismiss();

								// THIS MUST BE THE LAST THING CALLED FROM THIS QUEUE !
								changeEditMode(false);
							}
						});
					}
				};
				
				t.start();
			}
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Fills the type field with the code chosen in ThumbListActivity; a cancelled picker
			// leaves the field unchanged.
			if (resultCode == Activity.RESULT_OK && requestCode == TYPE_REQUEST) {
				type.setText(data.getStringExtra("result"));
			}
		}
	}
	
	/**
	 * Hides the shared progress bar when run on the main thread; it is posted at the end of
	 * showCurrentMovement.
	 */
	class DismissProgressRunnable implements Runnable{
		@Override
		public void run() { pb.setVisibility(View.GONE); }
	}

	/**
	 * Set only by the fragment's changeEditMode and read when the menu is rebuilt.
	 */
	public void setEditMode(boolean editMode) { this.editMode = editMode; }
	public boolean getEditMode() { return editMode; }

	/** Creates the ActionBar menu items - Edit Trailer, Images List, etc ! */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.trailer, menu);

		// Use this parameter to hide options which do not make sense in Search mode (example - Edit trailer makes no sense when SEARCHING for trailers)
		if (!i.hasExtra("searchMode"))
		{
			// Set visibility depending on the service version
			if (LoadMaster.SERVICE_VERSION < 3) menu.setGroupVisible(R.id.menuGroup_trailer_3, false);
			// Each group appears only from its service version upward; for example, version 4
			// keeps groups 3 and 4 and hides groups 5, 6 and 7.
			if (LoadMaster.SERVICE_VERSION < 4) menu.setGroupVisible(R.id.menuGroup_trailer_4, false);
			if (LoadMaster.SERVICE_VERSION < 5) menu.setGroupVisible(R.id.menuGroup_trailer_5, false);
			if (LoadMaster.SERVICE_VERSION < 6) menu.setGroupVisible(R.id.menuGroup_trailer_6, false);
			if (LoadMaster.SERVICE_VERSION < 7) menu.setGroupVisible(R.id.menuGroup_trailer_7, false);
			
			// The loop hides individual items inside the visible groups: advanced search is hidden
			// outside search mode, others lack a permission, and edit or send depends on editMode.
			for (int i = 0; i < menu.size(); i++) {
				switch (menu.getItem(i).getItemId()) {
				case R.id.menu_advanced_search:
					menu.getItem(i).setVisible(false);
					break;

				case R.id.menu_create_comment: // MUST also have Comments -> Create perm
					if (!perms.isAllowed(Permissions.PERMS_TRAILER_COMMENT))
						menu.getItem(i).setVisible(false);
					break;

				case R.id.menu_images: // MUST also have Images -> View perm
					if (!perms.isImagingAllowed(Permissions.PERMS_IMAGING_TRAILER))
						menu.getItem(i).setVisible(false);
					break;

				case R.id.menu_edit:
					if (editMode)  menu.getItem(i).setVisible(false);
					break;
					
				case R.id.menu_send:
					if (!editMode) menu.getItem(i).setVisible(false);
					break;
					
				case R.id.menu_movement: // MUST also have Movement -> Query perm
					if (!perms.isAllowed(Permissions.PERMS_MOVEMENT))
						menu.getItem(i).setVisible(false);
					break;
					
				case R.id.menu_preassignment: // MUST also have Preassignment -> Query perm
					if (!perms.isAllowed(Permissions.PERMS_PREASSIGNMENT))
						menu.getItem(i).setVisible(false);
					break;
					
				case R.id.menu_trailer_revenue: // MUST also have Equipment Revenue Report -> View perm
					if (!perms.isAllowed(Permissions.PERMS_REPORT_TRAILER_REVENUE))
						menu.getItem(i).setVisible(false);
					break;
				} // end switch
			} // end for loop
			
		} else {
			// Search mode hides groups 2 through 7, so only items outside those groups remain.
			menu.setGroupVisible(R.id.menuGroup_trailer_2, false);

			menu.setGroupVisible(R.id.menuGroup_trailer_3, false);
			menu.setGroupVisible(R.id.menuGroup_trailer_4, false);
			menu.setGroupVisible(R.id.menuGroup_trailer_5, false);
			menu.setGroupVisible(R.id.menuGroup_trailer_6, false);
			menu.setGroupVisible(R.id.menuGroup_trailer_7, false);
		}
		
		// Returning true makes the menu display.
		return true;
	}

	/** This method handles the Action Bar item selection. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i = getIntent();
		// Re-read on every selection so actions use the latest trailer that a comment refresh or
		// an update wrote back to the intent.
		Trailer trailer = (Trailer)i.getExtras().getSerializable("data"); 

		switch(item.getItemId()) {
		case R.id.menu_advanced_search:
			// Uses the general page as a search form; this relies on the adapter having set frag.
			frag.performSearch();
			break;

			case R.id.menu_create_comment:  // MUST also have Comments -> Create perm
			{
				Intent paramActivity = new Intent();
				paramActivity.setClass(getApplicationContext(), CommentCreateActivity.class);
				paramActivity.putExtra("commentable", trailer);

				// The result is handled in this activity's onActivityResult, which reloads the
				// trailer's comments.
				startActivityForResult(paramActivity, CREATE_COMMENT);
				break;
			}
			
			case R.id.menu_images:  // MUST also have Images -> View perm
			{
				Intent imagesIntent = new Intent();
				imagesIntent.setClass(getApplicationContext(), ImagesListActivity.class);
				// Images are requested with record type "E" and the trailer id, the same type used
				// when loading comments.
				imagesIntent.putExtra("type", "E");
				imagesIntent.putExtra("id", trailer.getId());
				startActivity(imagesIntent);
				break;
			}
			
			case R.id.menu_edit: // Activate edit mode in the Activity
				frag.changeEditMode(true);
				break;
		
			case R.id.menu_send: // Send newly modified data to the server, then return back to Display mode
				// The fragment returns to display mode on its own once the update finishes, or at
				// once if nothing changed.
				frag.sendUpdateRequest();
				break;
				
			case R.id.menu_movement: // MUST also have Movement -> Query perm
			{
				// Display this trailer's current movement in full detail
				String movementId = trailer.getCurrentMovementId();
				// Fetches and opens the movement on a worker thread; the id comes from the
				// trailer's current-movement field.
				showCurrentMovement(movementId);
				break;
			}
			
			case R.id.menu_preassignment: // MUST also have Preassignment -> Query perm
			{
				// Launches the preassignment list for this trailer
				Intent preassignmentsListActivity = new Intent();
				preassignmentsListActivity.setClass(getApplicationContext(), PreassignmentListActivity.class);
				// The preassignment list receives a two-element array: the "L" tag and the trailer
				// id.
				String[] params = { "L", trailer.getId() }; 
				preassignmentsListActivity.putExtra("params", params);
				startActivity(preassignmentsListActivity);
				break;
			}
			
			case R.id.menu_trailer_revenue: // MUST also have Equipment Revenue Report -> View perm
			{
				// Revenue generated by this trailer
				Intent trailerRevenueReport = new Intent();
				trailerRevenueReport.setClass(getApplicationContext(), ParamEquipmentRevenue.class);
				trailerRevenueReport.putExtra("id", trailer.getId());
				// The report screen receives the trailer id with row type "l".
				trailerRevenueReport.putExtra("rowType", "l");
				startActivity(trailerRevenueReport);
				break;
			}
			
		}

		// Returns true for every item, including ones not listed in the switch.
		return true;
	}
}
