/*
 * Offers two ways into EDI search. Both open EdiSearchActivity through one shared Intent and
 * differ only in the isExpressSearch flag.
 */
package com.tms.android.edi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;

import com.tms.android.R;

/**
 * Menu activity for Logistics EDI Orders.
 *
 */
public class EdiMenuActivity extends ActionBarActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edi_menu);

		Button btnUseExpressProfile = (Button) findViewById(R.id.btnUseExpressProfile);
		Button btnSearchManually = (Button) findViewById(R.id.btnSearchManually);

		// Built once with its target class set, then reused by both listeners.
		final Intent searchIntent = new Intent();
		searchIntent.setClass(getApplicationContext(), EdiSearchActivity.class);

		btnUseExpressProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click writes the flag again before starting, so a value left by the other
				// button never carries over.
				searchIntent.putExtra("isExpressSearch", true);
				startActivity(searchIntent);
			}
		});

		btnSearchManually.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchIntent.putExtra("isExpressSearch", false);
				startActivity(searchIntent);
			}
		});
	}//end onCreate

}//end class
