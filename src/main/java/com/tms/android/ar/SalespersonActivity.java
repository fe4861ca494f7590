/*
 * Displays one salesperson record, taken from the "data" extra of the launching intent, in a
 * swipeable pager with a general-details page and a contact list page. When the intent carries a
 * "searchMode" extra, the pager shows only the general page, the address fields are switched into
 * search mode, and no options menu is created. Otherwise the general page fills its fields from
 * the record and makes them non-focusable. The menu then offers a commission report that opens
 * ParamSalespersonCommission with the salesperson's id, and hides that item when the permission
 * check fails.
 */
package com.tms.android.ar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.ar.report.ParamSalespersonCommission;
import com.tms.android.general.ContactListFragment;
import com.tms.android.general.Permissions;
import com.tms.android.lib.GeocodedEdit;

import java.util.Locale;

public class SalespersonActivity extends FragmentActivity {
	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	Salesperson salesperson;
	Permissions perms;
	boolean searchMode;
	Intent intent;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_view_pager);
		
		intent = getIntent();
		// getExtras() returns null when the intent has no extras, so the launching intent must
		// carry a serializable "data" entry for this cast to succeed.
		salesperson = (Salesperson) intent.getExtras().getSerializable("data");
		perms = new Permissions(this);
		
		// Only the presence of the extra matters; its value is never read, here or in the
		// fragment.
		searchMode = getIntent().hasExtra("searchMode");
    	
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), searchMode);
		
		mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		boolean ret = false;
		
		// Relies on the intent field assigned in onCreate; returning false when searching means no
		// menu is displayed at all.
		if (!intent.hasExtra("searchMode")) {
    		getMenuInflater().inflate(R.menu.salesperson, menu);
    		
    		// Handle menu groups
    		if (LoadMaster.SERVICE_VERSION < 4) {
    			// On service versions below 4 the whole group is hidden, whatever the permission
    			// checks below decide.
    			menu.setGroupVisible(R.id.menuGroup_salesperson_4, false);
    		}
    		 
    		// Set item visibilities
    		for (int i=0; i<menu.size(); i++) {
    			switch (menu.getItem(i).getItemId()) {
            	case R.id.menu_salesperson_commission_report:
            		if (!perms.isAllowed(Permissions.PERMS_REPORT_SALESPERSON_COMMISSION)) {
            			menu.getItem(i).setVisible(false);
            		}
            		break;
            	}
    		}
    		
    		ret = true;
    	}
		
        return ret;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    Intent intent = getIntent();
		// Re-reads the record from the intent instead of using the field, so both hold the extra
		// deserialized at its own call.
		Salesperson salesperson = (Salesperson) intent.getExtras().getSerializable("data");

	    // Handle item selection
	    switch (item.getItemId()) {
	    case R.id.menu_salesperson_commission_report:
	        Intent salespersonCommissionActivity = new Intent();
	        salespersonCommissionActivity.setClass(getApplicationContext(), ParamSalespersonCommission.class);
	        salespersonCommissionActivity.putExtra("id", salesperson.getId());
	        startActivity(salespersonCommissionActivity);
	        break;
	    }
	    // Returns true for every item, reporting it as handled even when no case matched.
	    return true;
	}
	
	/**
	 * Page count, fragments and titles all follow isSearching: while searching only position 0
	 * exists, so the null returns for position 1 are never reached through getCount.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		boolean isSearching = false;
		
		public SectionsPagerAdapter(FragmentManager fm, boolean isSearching) {
			super(fm);
			
			this.isSearching = isSearching;
		}
		
		@Override
		public Fragment getItem(int i) {
			Fragment fragment = null;
			
			switch (i) {
			case 0:
				fragment = new SalespersonGeneralFragment();
				break;
			case 1:
				if (!isSearching) {
					fragment = new ContactListFragment();
				}
				break;
			}
			
			return fragment;
		}
		
		@Override
		public int getCount() {
			// For example, search mode gives 1 page (general only) and view mode gives 2 pages
			// (general, contacts).
			return (isSearching) ? 1 : 2;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			Locale l = Locale.getDefault();
			CharSequence s = null;
			
			switch (position) {
			case 0:
				// Titles are upper-cased with the default locale, so casing rules follow the
				// device language.
				s = getString(R.string.activity_general_general_title).toUpperCase(l);
				break;
			case 1:
				if (!isSearching) {
					s = getString(R.string.activity_contacts_list_title).toUpperCase(l);
				}
				break;
			}
			
			return s;
		}
	}
	
	/**
	 * Fragment showing general information for viewing or searching.
	 */
	public static class SalespersonGeneralFragment extends Fragment {
		Activity activity;
		Salesperson salesperson;
		Intent intent;
		EditText name;
		EditText percentage;
		GeocodedEdit address;
		GeocodedEdit csz;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_salesperson, container, false);
			
			intent = getActivity().getIntent();
			
			activity = getActivity();
			// Being a static nested class, the fragment cannot see the activity's fields and reads
			// its own copy of the record from the same intent.
			salesperson = (Salesperson) activity.getIntent().getSerializableExtra("data");
			
			name = (EditText) rootView.findViewById(R.id.name);
			percentage = (EditText) rootView.findViewById(R.id.percentage);
			address = (GeocodedEdit) rootView.findViewById(R.id.address);
			csz = (GeocodedEdit) rootView.findViewById(R.id.csz);

			// In search mode the fields stay editable and empty so they can be used as search
			// input; setupDisplay is skipped because there may be no record.
			if (intent.hasExtra("searchMode")) {
				address.setSearchMode(true);
				csz.setSearchMode(true);
			} else {
				setupDisplay();
			}
				
			return rootView;
		}
		
		/**
		 * Only focusability changes, so with false the fields still show text but cannot take
		 * keyboard input.
		 */
		public void setFieldsEnabled (boolean enable) {
			name.setFocusable(enable);
			percentage.setFocusable(enable);
			address.setFocusable(enable);
			csz.setFocusable(enable);
		}
		
		public void setupDisplay() {
			// Locks the fields first, making this page read-only whenever a record is shown.
			setFieldsEnabled(false);
			
			name.setText(salesperson.getName());
			percentage.setText(salesperson.getPercentage());
			address.setText(salesperson.getAddress());
			csz.setText(salesperson.getCityStateZip());
			
			// Both geocoded fields are bound to the same record.
			address.setGeocodable(salesperson);
			csz.setGeocodable(salesperson);
		}
	}
}
