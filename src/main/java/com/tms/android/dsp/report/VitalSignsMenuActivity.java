/*
 * Shows a menu of two report buttons, and each one opens its own profile screen only when the
 * user's Permissions allow that report. A button the user may not use is set to GONE, so it has no
 * listener and takes no space in the layout.
 */
package com.tms.android.dsp.report;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;

import com.tms.android.R;
import com.tms.android.general.Permissions;

/**
 *         <p>
 *		This class represents the list of vital signs reports: Sale Assets Vital Signs
 *		Display, Brokerage Vital Signs Display.
 *		</p>
 */
public class VitalSignsMenuActivity extends ActionBarActivity {

	Permissions perms;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vital_signs_menu);

		Button vitalSigns = (Button) findViewById(R.id.assetvitalSigns);
		Button brokerageVitalSigns = (Button) findViewById(R.id.brokerageVitalSigns);

		// Both listeners share this one Intent. Each click sets its target class just before
		// starting, so the class set by the latest click decides which screen opens.
		final Intent buttonIntent = new Intent();
		perms = new Permissions(this);
		if (perms.isAllowed(Permissions.PERMS_VITAL_SIGNS_ASSET)) {
			vitalSigns.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					buttonIntent.setClass(getApplicationContext(),
							DailySnapshotProfileActivity.class);
					startActivity(buttonIntent);
				}
			});
		}
		else {
			// Hiding the button, rather than disabling it, removes it from view for a user without
			// this report's permission.
			findViewById(R.id.assetvitalSigns).setVisibility(View.GONE);
		}

		if (perms.isAllowed(Permissions.PERMS_VITAL_SIGNS_BROKERAGE)) {
			brokerageVitalSigns.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					buttonIntent.setClass(getApplicationContext(),
							DailyBrokProfileActivity.class);
					startActivity(buttonIntent);
				}
			});

		} else {
			findViewById(R.id.brokerageVitalSigns).setVisibility(View.GONE);
		}

	}

}
