/*
 * Shows one order as swipeable pages and, when started with a "searchMode" extra, reuses the same
 * page fragments as a search form. onCreate reads the launching intent and builds
 * SectionsPagerAdapter. The adapter creates or looks up the general, stops, rating and movements
 * pages, and records the general and rating fragments in gFrag and rFrag. The options menu either
 * offers order actions gated by permissions and service version, or hides the order groups in
 * search mode. Advanced search turns values from gFrag and rFrag into search XML, and the delivery
 * receipt is downloaded on a background thread that dismisses the shared progress bar through
 * uiHandler.
 */
package com.tms.android.dsp;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.Toast;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.general.Permissions;
import com.tms.android.imaging.ImagesListActivity;
import com.tms.android.lib.FileDownloader;
import com.tms.android.lib.Util;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class OrderActivity extends ActionBarActivity {

	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	transient SharedPreferences prefs;
	static Permissions perms;
	/**
	 * Set from whether the launching intent has a "searchMode" extra at all; the extra's value is
	 * never read.
	 */
	boolean searchMode;

	Intent i;
	/**
	 * Static handler that the download thread posts its UI work to, such as hiding the progress
	 * bar or showing a toast.
	 */
	static Handler uiHandler = new Handler();
	OrderGeneralFragment gFrag;
	OrderRatingFragment rFrag;


	/**
	 * Static, so DismissProgressRunnable and getProgressBar reach the bar of the most recently
	 * created OrderActivity; each onCreate replaces it.
	 */
	public static ProgressBar pb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_generic_view_pager);

		i = getIntent();
		pb = (ProgressBar) findViewById(R.id.progressBar);

		// Default this to not visible
		pb.setVisibility( View.GONE);

		// Also static and replaced on every onCreate; onCreateOptionsMenu reads it to decide which
		// items stay visible.
		perms = new Permissions( this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		searchMode = i.hasExtra("searchMode");

		// The flag fixes the page count: 2 pages in search mode, 4 otherwise.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), searchMode);

		mViewPager = (ViewPager)findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.order, menu);

		// If no searchMode extra was passed in, this is not a search, so display the order menu
		if( !i.hasExtra("searchMode") ){
			// Disable some of the menu options based on the permissions array
			// Hide the version 6 menu group for services older than 6
			if( LoadMaster.SERVICE_VERSION < 6){
				// The group is hidden before the loop below, which only ever hides items, so
				// nothing that is hidden here gets shown again.
				menu.setGroupVisible(R.id.menuGroup_order_6, false);
			}

			// Items whose id matches no case keep the visibility that inflation and group hiding
			// gave them.
			for( int x = 0; x < menu.size(); x++){
				switch( menu.getItem(x).getItemId() ){
					// Disable search in favor of advanced searching
					case R.id.menu_advanced_search:
						menu.getItem(x).setVisible(false);
						break;

					case R.id.menu_callins:
						if(!perms.isAllowed( Permissions.PERMS_CALLIN)) {
							menu.getItem(x).setVisible( false);
						}
						break;

					case R.id.menu_images:
						if(!perms.isImagingAllowed( Permissions.PERMS_IMAGING_ORDER)) {
							menu.getItem(x).setVisible( false);
						}
						break;

					case R.id.menu_del_receipt:
						if( !perms.isAllowed( Permissions.PERMS_DELIVERY_RECEIPT) ){
							menu.getItem(x).setVisible( false);
						}
						break;


				}
			}
		}else {
			// In search mode hide all the order menu groups
			menu.setGroupVisible(R.id.menuGroup_main, false);
			menu.setGroupVisible(R.id.menuGroup_order_4, false);
			menu.setGroupVisible(R.id.menuGroup_order_6, false);
		}


		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every selection reads the "data" extra, even advanced search, so the activity expects
		// extras holding a serializable Order under that key.
		Intent i = getIntent();
		Order order = (Order)i.getExtras().getSerializable("data");
		
		switch(item.getItemId()) {
			case R.id.menu_advanced_search:
				performSearch();
				break;
				
			case R.id.menu_callins:
				Intent callinListActivity = new Intent();
				callinListActivity.setClass( getApplicationContext(), CallinListActivity.class);
				
				// The callin list receives a two-element array: the type code "O" first, then the
				// order id.
				String[] params = new String[2];
				params[0] = "O";
				params[1] = order.getId();
				
				callinListActivity.putExtra("params", params);
				startActivity(callinListActivity);
				break;

			case R.id.menu_images:
				Intent imagesIntent = new Intent();
				imagesIntent.setClass( getApplicationContext(), ImagesListActivity.class);
				// The images screen gets the same type code and order id, but as separate named
				// extras.
				imagesIntent.putExtra("type", "O");
				imagesIntent.putExtra("id", order.getId());
				startActivity(imagesIntent);
				break;

			case R.id.menu_del_receipt:
				getDeliveryReceipt(order.getId());
				break;
		}
		return true;
	}

	/**
	 * Field values from the general page are merged first and those from the rating page second,
	 * so when both pages hold the same key the rating value wins.
	 */
	private void performSearch() {
		@SuppressWarnings({ "rawtypes", "unchecked" })
		HashMap<String, String> map = new HashMap();
		
		// Get valid search values from the general fragment layout
		map.putAll(Util.getSearchValuesAsMap(gFrag.getLayout()));
		// Get valid searches from the rating fragment layout if available
		if((rFrag != null) && (rFrag.getLayout() != null) )
			map.putAll(Util.getSearchValuesAsMap(rFrag.getLayout())
		);
		
		// Build the search intent
		Intent searchIntent = new Intent();
		String xml = Order.buildSearchXml(map);
				
		searchIntent.setClass(getApplicationContext(), OrderSearchActivity.class);
		Log.d("Loadmaster", xml);
		searchIntent.putExtra("params", xml);

		// Clear instance members to allow for new views to be created
		OrderGeneralFragment.clearInstance();
		OrderRatingFragment.clearInstance();

		startActivity(searchIntent);
	}

	private void getDeliveryReceipt(String orderId) {
		// The receipt URL is this server preference followed by a path; if the preference is
		// missing, the base is the literal "unknown".
		final String baseUrl = PreferenceManager.getDefaultSharedPreferences( LoadMaster.getLoadmasterContext()).getString( "server", "unknown");
		final StringBuilder imageUrl = new StringBuilder();

		// For order "123", service version 3 gives "/reports/deliveryReceipt?orderId=123", while
		// version 4 or later gives "/orders/123/deliveryReceipt".
		if( LoadMaster.SERVICE_VERSION < 4){
			imageUrl.append( "/reports/deliveryReceipt?orderId=" + orderId);
		}else {
			imageUrl.append( "/orders/").append( orderId).append( "/deliveryReceipt");
		}


		// Shown on the UI thread before the download starts; the thread hides it again by posting
		// DismissProgressRunnable.
		pb.setVisibility(View.VISIBLE);

		Thread t = new Thread(){
			public void run(){
				File file = FileDownloader.getFile( baseUrl + imageUrl.toString(), "pdf");

				// Only an existing file opens a viewer; the dismiss posted after this block runs
				// whether or not a file was found.
				if( file.exists()){
					Uri path = Uri.fromFile( file );
					Intent intent = new Intent( Intent.ACTION_VIEW );
					intent.setDataAndType(path, "application/pdf") ;
					intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );

					try {
						// Dismiss the progress bar, then try to open the pdf.
						// If there isn't a pdf reader on the device, let the person know
						uiHandler.post(new DismissProgressRunnable());
						startActivity(intent);
					}catch (ActivityNotFoundException e) {
						// Posted through uiHandler because this code runs on the download thread,
						// and the toast appears 500 ms later.
						uiHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), "Unable to find pdf reader. Please install one from the marketplace.", Toast.LENGTH_SHORT).show();
							}
						}, 500);

						Log.i("Loadmaster", "Cannot find activity to read the pdf!");
					}
				}

				uiHandler.post(new DismissProgressRunnable());
			}
		};
		t.start();
	}

	public ProgressBar getProgressBar(){
		return pb;
	}

	@Override
	public void onBackPressed(){
		OrderGeneralFragment.clearInstance();
		OrderRatingFragment.clearInstance();
		super.onBackPressed();
	}

	/**
	 * GONE rather than INVISIBLE, so the hidden bar also gives up its layout space.
	 */
	public void showProgressBar( boolean isVisible){
		if( isVisible){
			pb.setVisibility( View.VISIBLE);
		}else {
			pb.setVisibility( View.GONE);
		}
	}

	/**
	 * An inner class, so it calls this activity's showProgressBar, which acts on the static pb.
	 */
	class DismissProgressRunnable implements Runnable{
		@Override
		public void run() {
			showProgressBar(false);
		}
	}

	/**
	 * Normal pages: 0 general, 1 stops, 2 rating, 3 movements. Search pages: 0 general, 1 rating.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter{
		boolean searchMode = false;
		public SectionsPagerAdapter( FragmentManager fm, boolean searchMode){
			super(fm);
			this.searchMode = searchMode;
		}

		/**
		 * When it creates the general or rating fragment, it also stores it in gFrag or rFrag,
		 * which performSearch reads.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch(position){
				case 0:
					fragment = OrderGeneralFragment.getInstance();
					gFrag = (OrderGeneralFragment)fragment;
					break;

				case 1:
					// In search mode the second page is the rating page
					if( !searchMode){
						fragment = new StopsListFragment();
					}else {
						fragment = OrderRatingFragment.getInstance();
						rFrag = (OrderRatingFragment) fragment;
					}
					break;

				case 2:
					if( !searchMode) {
						fragment = OrderRatingFragment.getInstance();
						rFrag = (OrderRatingFragment) fragment;
					}
					break;

				case 3:
					if( !searchMode){
						fragment = new MovementsListFragment();
					}
					break;

			}

			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// FragmentPagerAdapter calls getItem only when the fragment manager has no fragment
			// for a position, for example after the activity is recreated, so gFrag and rFrag are
			// refreshed here from whatever fragment is returned.
			Object item = super.instantiateItem(container, position);
			if( item instanceof OrderGeneralFragment){
				gFrag = (OrderGeneralFragment) item;
			}else if( item instanceof OrderRatingFragment){
				rFrag = (OrderRatingFragment) item;
			}
			return item;
		}

		@Override
		public int getCount() {
			return searchMode ? 2 : 4;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The rating title is picked first as the fallback and is not uppercased. Only
			// position 2, and position 1 in search mode, keep it. When Util.versionLessThan
			// reports below 10.2, the pre-10.2 string is used.
			String s = null;
			Locale l = Locale.getDefault();
			if( !Util.versionLessThan( getApplicationContext(), 10, 2)){
				s = getString( R.string.activity_order_rating_title);
			}else {
				s = getString( R.string.activity_order_rating_title_pre_10_2);
			}

			switch( position ){
				case 0: // General
					s = getString( R.string.activity_general_general_title).toUpperCase(l);
					break;

				case 1: // Stops
					if( !searchMode){
						s = getString(R.string.activity_order_stops_list_title).toUpperCase(l);
					}
					break;

				case 2: // Rating
					break;

				case 3: // Movements
					s = getString(R.string.activity_order_movements_list_title).toUpperCase(l);
					break;

				default:
					s = null;
					break;
			}

			return s;
		}
	}

}
