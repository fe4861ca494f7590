/*
 * Shows one EDI order, passed in as the serializable "data" extra, across swipeable fragment
 * pages, and offers menu actions on it. onCreate reads the intent and records whether a
 * "searchMode" extra is present. It then builds SectionsPagerAdapter, which serves three pages in
 * search mode and four otherwise, and stores the fragments it hands out in gFrag, rFrag and eFrag.
 * performSearch gathers the search fields from those stored fragments, turns them into search XML
 * and opens EdiSearchActivity. makeOrder and markAsExcludedFromLtx each run a web-service call on
 * a worker thread and report back through the static uiHandler and the static progress bar pb. The
 * general, rating and EDI info fragments come from static getInstance calls, and their instances
 * are cleared with clearInstance before leaving by search or by back press.
 */
package com.tms.android.edi;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.tms.android.R;
import com.tms.android.dsp.OrderGeneralFragment;
import com.tms.android.dsp.OrderRatingFragment;
import com.tms.android.dsp.StopsListFragment;
import com.tms.android.general.Permissions;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;

import java.util.HashMap;
import java.util.Locale;

public class EdiOrderActivity extends ActionBarActivity {

	SectionsPagerAdapter mSectionsPagerAdapter;

	ViewPager mViewPager;
	
	/**
	 * Set once in onCreate from the "data" extra; the menu methods read their own copy from the
	 * intent instead of this field.
	 */
	EdiOrder order;
	
	OrderGeneralFragment gFrag;
	OrderRatingFragment rFrag;
	
	EdiInfoFragment eFrag;
	
	/**
	 * Static so the runnables posted from the worker threads in makeOrder and
	 * markAsExcludedFromLtx can hide it; it is reassigned on each onCreate.
	 */
	static ProgressBar pb;
	
	private transient SharedPreferences prefs;
	
	Permissions perms;
	
	/**
	 * True when the intent carries a "searchMode" extra of any value. It picks the page set and
	 * which menu groups are shown.
	 */
	boolean searchMode;
	
	Intent i;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_generic_view_pager);
		
		// Get the order from the intent.
		
		order = (EdiOrder) (getIntent().getSerializableExtra("data"));
		i=getIntent();

		// Add ProgressBar to interrupt the screen
		pb = (ProgressBar) findViewById(R.id.progressBar);
		// Stays hidden until a web-service action starts.
		pb.setVisibility(View.GONE);
			
		// Store copies of permissions
		perms = new Permissions(EdiOrderActivity.this);

		searchMode = i.hasExtra("searchMode");
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Setup adapter for pagers/fragments
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), searchMode);

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.edi_order, menu);
		
		// Hide some menu items based on context
		if (!searchMode) {
		
			Intent i = this.getIntent();
			EdiOrder order = (EdiOrder)i.getExtras().getSerializable("data");
	        boolean isExpressSearch = i.getBooleanExtra("isExpressSearch", false);
			
			menu.setGroupVisible(R.id.menuGroup_ediOrder_makeOrder, false);
			menu.setGroupVisible(R.id.menuGroup_ediOrder_3, false);
			if (order.getRequiresReply().equals("Y") && order.getDirection().equals("I")) {
				menu.setGroupVisible(R.id.menuGroup_ediOrder_3, true);
			}
			
			if (order.getRequiresReply().equals("N") && order.getDirection().equals("I") && order.getOriginalOrder().equals("Y")) {
				menu.setGroupVisible(R.id.menuGroup_ediOrder_makeOrder, true);
			}
			MenuItem ltx = null;
			// Scans every item for the exclude entry; ltx stays null if the inflated menu has no
			// such item.
			for(int x=0; x<menu.size(); x++){
				if(menu.getItem(x).getItemId() == R.id.menu_exclude_from_ltx){
					ltx = menu.getItem(x);
				}
			}
			//Server Version and Revision 10.3 or later
			if(prefs.getInt("lmeVersion",10) >= 10 && ltx != null && (prefs.getInt("lmeVersion", 10) > 10 || prefs.getInt("lmeRevision", 2) >=3)){
				ltx.setTitle("Exclude from LT Express");
			}
			
			// Hides the exclude group when the isExpressSearch extra is false or absent. The
			// version clause alone hides it only when the stored version is at most 9 and the
			// revision at most 2, e.g. 9.2 hides it but 9.5 does not.
			if(!isExpressSearch || (prefs.getInt("lmeVersion",10) <= 9 && prefs.getInt("lmeRevision",2) <=2)){
				menu.setGroupVisible(R.id.menuGroup_ediOrder_ecludeFromLTX, false);
			}
			
			menu.setGroupVisible(R.id.menuGroup_edi_order_all, false);
			
		} else {
			menu.setGroupVisible(R.id.menuGroup_ediOrder_ecludeFromLTX, false);
			menu.setGroupVisible(R.id.menuGroup_ediOrder_makeOrder, false);
			menu.setGroupVisible(R.id.menuGroup_ediOrder_3, false);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent i = this.getIntent();
		EdiOrder order = (EdiOrder)i.getExtras().getSerializable("data");
        
		switch (item.getItemId()) {
	        case R.id.menu_advanced_search:
	        	performSearch();
	        	break;
	        case R.id.menu_reply:
	        	Intent replyInt = new Intent();
	        	replyInt.setClass(getApplicationContext(), EdiOrderReplyActivity.class);
	        	replyInt.putExtra("id", order.getId());
	        	startActivity(replyInt);
	        	break;
	        case R.id.menu_make_order:
	        	makeOrder(order.getId());
	        	break;
	        case R.id.menu_exclude_from_ltx:
	        	markAsExcludedFromLtx(order.getId());
	        	break;
		}

		// Returns true for every item, including ones the switch does not handle.
		return true;
	}

	public void performSearch() {

		// Later putAll calls overwrite earlier keys, so a field name present on several pages
		// takes the EDI info value over the rating value, and the rating value over the general
		// value.
		HashMap<String, String> map = new HashMap<String, String>();
		// gFrag is assigned when the pager instantiates page 0, so this expects that page to exist
		// already.
		map.putAll(Util.getSearchValuesAsMap(gFrag.getLayout()));
		if (OrderRatingFragment.getInstance().getLayout() != null)
			map.putAll(Util.getSearchValuesAsMap(rFrag.getLayout()));

		// eFrag stays null until the pager has instantiated the page holding EdiInfoFragment.
		if (eFrag != null && eFrag.getLayout() != null) {
			map.putAll(Util.getSearchValuesAsMap(eFrag.getLayout()));
		}

		Intent searchIntent = new Intent();

		String xml = EdiOrder.buildSearchXml(map, this.getResources());

		searchIntent.setClass(getApplicationContext(), EdiSearchActivity.class);
		Log.d("Loadmaster", xml);

		searchIntent.putExtra("params", xml);

		// Clears the static fragment instances before the search screen opens, the same three that
		// onBackPressed clears.
		OrderGeneralFragment.clearInstance();
		OrderRatingFragment.clearInstance();
		EdiInfoFragment.clearInstance();

		startActivity(searchIntent);
	}
	
	/**
	 * This class will be responsible for creating the various pages for the
	 * pager.
	 */

	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		/**
		 * The adapter's own copy of the mode, set in the constructor, which decides page count,
		 * contents and titles.
		 */
		boolean searchMode = false;
		
		public SectionsPagerAdapter(FragmentManager fm, boolean sMode) {
			super(fm);
			searchMode = sMode;
		}

		@Override
		public Fragment getItem(int position) {

			Fragment fragment = null;

			// Search mode pages are general, rating, EDI info. Normal pages are general, stops,
			// rating, EDI info. Only the stops page is constructed fresh; the others come from
			// getInstance and are also stored in the activity's fields.
			switch (position) {
			case 0:
				fragment = OrderGeneralFragment.getInstance();
				gFrag = (OrderGeneralFragment) fragment;
				break;
			case 1:
				if (!searchMode) {
					fragment = new StopsListFragment();
				} else {
					fragment = OrderRatingFragment.getInstance();
					rFrag = (OrderRatingFragment) fragment;
				}
				break;
			case 2:
				if (!searchMode) {
					fragment = OrderRatingFragment.getInstance();
					rFrag = (OrderRatingFragment) fragment;
				} else {
					fragment = EdiInfoFragment.getInstance();
					eFrag = (EdiInfoFragment) fragment;
				}
				break;
			case 3:
				fragment = EdiInfoFragment.getInstance();
				eFrag = (EdiInfoFragment) fragment;
				break;
			}
			
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Restored fragments do not pass through getItem, so the references are also taken here.
			Object item = super.instantiateItem(container, position);
			if (item instanceof OrderGeneralFragment) gFrag = (OrderGeneralFragment) item;
			else if (item instanceof OrderRatingFragment) rFrag = (OrderRatingFragment) item;
			else if (item instanceof EdiInfoFragment) eFrag = (EdiInfoFragment) item;
			return item;
		}

		@Override
		public int getCount() {
			// Position 3 is reached only outside search mode, matching the four-page layout in
			// getItem.
			return searchMode ? 3 : 4;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Locale l = Locale.getDefault();
			String ratingTitle = null;
			
			//The rating title depends on the server version
			if(Util.versionLessThan(getApplicationContext(), 10, 2)){
				ratingTitle = (getString(R.string.activity_order_rating_title_pre_10_2).toUpperCase(l));
			} else {
				ratingTitle = (getString(R.string.activity_order_rating_title).toUpperCase(l));
			}
			
			// Positions that break out of the switch are the rating pages: position 1 in search
			// mode and position 2 outside it both fall through to ratingTitle.
			switch (position) {
			
			case 0:
				return getString(R.string.activity_general_general_title)
						.toUpperCase(l);
			case 1:
				if (!searchMode)
					return getString(R.string.activity_order_stops_list_title)
							.toUpperCase(l);
				break;
			case 2:
				if (searchMode)
					return getString(R.string.activity_edi_info).toUpperCase(l);
				break;
			case 3:
				return getString(R.string.activity_edi_info).toUpperCase(l);
			default:
				return null;
			}
			return ratingTitle;
		}
	}
	
	private void makeOrder(String id) {
		
		// Show the progress bar while the request is processing
		pb.setVisibility(View.VISIBLE);
		
		Thread t = new Thread() {
			
			public void run() {
				Looper.prepare();
				WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), id + "/makeOrder", WebServiceQuery.EDI_MAKE_ORDER);
				final TmsResponse response = ws.callWebService();
					
				if (response != null) {
					// A null response shows no dialog, only hides the bar. Otherwise the dialog is
					// queued 500 ms later while the hide is posted at once, so the bar disappears
					// before the dialog appears.
					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							new AlertDialog.Builder(EdiOrderActivity.this).setTitle("make EDI Order").setMessage(response.getBody()).setPositiveButton(android.R.string.ok, null).show();
						}
					}, 500);
				}
				
				// Now hide the progress bar
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						pb.setVisibility(View.GONE);
					}
				});
			}
		};
		
		// Kick off the thread.
		t.start();
	}
	
    private void markAsExcludedFromLtx(String id) {
		
		// Show the progress bar while the request is processing
		pb.setVisibility(View.VISIBLE);
		
		Thread t = new Thread() {
			
			public void run() {
				Looper.prepare();
				// Uses the same request type constant as makeOrder; only the path suffix differs.
				WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), id + "/excludeFromLTX", WebServiceQuery.EDI_MAKE_ORDER);
				final TmsResponse response = ws.callWebService();
					
				if (response != null) {
					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							new AlertDialog.Builder(EdiOrderActivity.this).setTitle("Exclude from LTX").setMessage(response.getBody()).setPositiveButton(android.R.string.ok, null).show();
						}
					}, 500);
				}
				
				// Now hide the progress bar
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						pb.setVisibility(View.GONE);
					}
				});
			}
		};
		
		// Kick off the thread.
		t.start();
	}
	
	/**
	 * A no-argument Handler binds to the Looper of the thread that initializes the class. Both
	 * worker threads post their UI work through this shared instance.
	 */
	static Handler uiHandler = new Handler();
	
	/**
	 * Override back press so we can clear out the fragment references.
	 */

	@Override
	public void onBackPressed() {
		
		// Clears the same static fragment instances as performSearch before the activity is left
		// by back press.
		OrderGeneralFragment.clearInstance();
		OrderRatingFragment.clearInstance();
		EdiInfoFragment.clearInstance();

		super.onBackPressed();
	}
}
