/*
 * Shows the utilities menu and opens LockManagerActivity from its application locks button. The
 * button is hidden when Permissions does not allow PERMS_APPLICATION_UNLOCK.
 */
package com.tms.android.sysadmin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;

import com.tms.android.R;
import com.tms.android.general.Permissions;

public class UtilitiesMenuActivity extends ActionBarActivity {

	Button btnApplicationLocks;

	Permissions perms;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_utilities_menu);

		perms = new Permissions(this);

		btnApplicationLocks = (Button) findViewById(R.id.btnApplicationLocks);


		// A single Intent is made here and reused; its target class is set on each click before
		// the activity starts.
		final Intent i = new Intent();

		// Hide the lock manager unless the user has the lock manager permission bit
		if(!perms.isAllowed(Permissions.PERMS_APPLICATION_UNLOCK)) {
			btnApplicationLocks.setVisibility(View.GONE);
		}

		// Launch application locks - Clear application locks
		btnApplicationLocks.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				i.setClass(getApplicationContext(),
					LockManagerActivity.class);
				startActivity(i);
			}
		});


	}

}
