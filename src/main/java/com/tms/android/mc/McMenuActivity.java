/*
 * Shows a menu screen with two buttons that open the message list and the position list, and hides
 * each button when the current permissions do not allow its feature.
 */
package com.tms.android.mc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;

import com.tms.android.R;
import com.tms.android.general.Permissions;

public class McMenuActivity extends ActionBarActivity  {
	Permissions perms;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mc_menu);

		perms = new Permissions(McMenuActivity.this);
		Button btnMcMessages = (Button)findViewById(R.id.btnMcMessages);
		Button btnMcPositions = (Button)findViewById(R.id.btnMcPositions);
		// Both listeners share one Intent, and each click sets the target class right before
		// starting it, so neither button inherits the other's target.
		final Intent buttonIntent = new Intent();
		
		btnMcMessages.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				buttonIntent.setClass(McMenuActivity.this.getApplicationContext(), McMessageListActivity.class);
				startActivity(buttonIntent);
			}
		});
		// A hidden button keeps its listener but takes no space and cannot be tapped.
		if (!perms.isAllowed(Permissions.PERMS_MC_MESSAGE)) {
			btnMcMessages.setVisibility(View.GONE);
		}
		btnMcPositions.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				buttonIntent.setClass(McMenuActivity.this.getApplicationContext(), McPositionListActivity.class);
				startActivity(buttonIntent);
			}
		});
		if (!perms.isAllowed(Permissions.PERMS_MC_POSITION)) {
			btnMcPositions.setVisibility(View.GONE);
		}
	}

}
