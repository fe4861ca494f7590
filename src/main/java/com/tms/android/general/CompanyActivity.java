/*
 * Fills a company detail screen from the Company passed in the "company" extra. Each field is set
 * once in onCreate; the address is formatted from its parts and made geocodable, and the LTL row
 * is hidden for server versions below 11 read from preferences.
 */
package com.tms.android.general;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.tms.android.R;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.GeocodedEdit;
import com.tms.android.lib.PhoneNumberEdit;

/**
 * Shows the details of a company.
 */
public class CompanyActivity extends ActionBarActivity {
	private transient SharedPreferences prefs;
	
	/** Called when the activity is created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		Intent i = getIntent();
		Company company = (Company)i.getSerializableExtra("company");
		
		EditText companyName = (EditText) findViewById(R.id.companyName);
		companyName.setText(company.getName());

		GeocodedEdit companyAddress = (GeocodedEdit) findViewById(R.id.companyAddress);
		// If formatting or geocoding setup throws, the failure is logged and the address text is
		// set to black.
		try {
			companyAddress.setText(DataFormatter.formatAddress(company.getAddr1(), company.getAddr2(),
					company.getCity(), company.getState(), company.getZip()));
			companyAddress.setGeocodable(company);
		} catch (Exception e) {
			Log.e("Loadmaster","Unable to get customer address.");
			companyAddress.setTextColor(Color.BLACK);
		}
		
		EditText companyWebsite = (EditText) findViewById(R.id.companyWebsite);
		companyWebsite.setText(company.getWebsite());
		
		PhoneNumberEdit companyPhone = (PhoneNumberEdit) findViewById(R.id.companyPhone);
		companyPhone.setText(company.getPhone());
		
		EditText companyFax = (EditText) findViewById(R.id.companyFax);
		companyFax.setText(company.getFax());
		
		EditText companyType = (EditText) findViewById(R.id.companyType);
		// Shown as type, dash, description, so X and Y give "X - Y"; a missing part appears as the
		// text null.
		companyType.setText(company.getType() + " - " + company.getTypeDescr());
		
		EditText companyIsLtl = (EditText) findViewById(R.id.companyIsLtl);
		companyIsLtl.setText(company.isLtl() ? "Yes" : "No");
		
		EditText companyScac = (EditText) findViewById(R.id.companyScac);
		companyScac.setText(company.getScac());
		
		// The version defaults to 10 when unset, so without a stored value the LTL row is hidden;
		// it shows only from version 11 up.
		if (prefs.getInt("lmeVersion", 10) < 11) {
			findViewById(R.id.ltlTableRow).setVisibility(View.GONE);
		}
	}
}
