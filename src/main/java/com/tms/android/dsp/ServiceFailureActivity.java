/*
 * Collects a delay code and free-text comments for a stop and hands them back to the calling
 * activity as the "code" and "comments" extras with RESULT_OK. The code is chosen in a separate
 * list activity, opened from the ThumbEdit's button with request code 0. onActivityResult copies
 * the returned "result" string back into that field. Saving starts from the action-bar send item,
 * which shows a delayed toast and stays open while the code field is empty.
 */
package com.tms.android.dsp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tms.android.R;
import com.tms.android.lib.ThumbEdit;
import com.tms.android.lib.Util;

public class ServiceFailureActivity extends ActionBarActivity {

	/**
	 * Code picker field; its own intent is re-pointed at the list screen and carries the stopId,
	 * so the same intent object is launched on every button press.
	 */
	ThumbEdit editDelayCode;
	EditText editDelayComments;
	Intent i;
	/**
	 * Created during field initialisation on the main thread, so the delayed toasts it posts run
	 * on the UI thread.
	 */
	Handler handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_failure_reason);
		
		// Get passed data
		i = getIntent();
		// Only forwarded to the picker's intent; it is null when the caller passed no "stopId".
		String stopId = i.getStringExtra("stopId");
		
		// Get controls
		editDelayCode = (ThumbEdit) findViewById(R.id.editDelayCodeId);
		editDelayCode.setTitle("Delay Codes");
		editDelayCode.setThumbKind("DELAYCODE");
		// Replaces whatever class the ThumbEdit's intent held, so the button opens the delay-code
		// list instead.
		editDelayCode.getIntent().setClass(
				getApplicationContext(), DelayCodeThumbListActivity.class);
		editDelayCode.getIntent().putExtra("stopId", stopId);
		editDelayComments = (EditText) findViewById(R.id.editDelayComments);
		
		editDelayCode.setButtonOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Request code 0 must match the case in onActivityResult, or the picked code is
				// dropped.
				startActivityForResult(editDelayCode.getIntent(), 0);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A cancelled picker leaves the field unchanged.
		if (resultCode == Activity.RESULT_OK){
			switch (requestCode){
			case 0:
				editDelayCode.setText(data.getStringExtra("result"));
				break;
			}
		}
	}

	/**
	 * Reached only after the empty-code check in onOptionsItemSelected; comments may be an empty
	 * string.
	 */
	public void saveServiceFailure(){
		Intent returnIntent = new Intent();
		returnIntent.putExtra("code", editDelayCode.getText().toString());
		returnIntent.putExtra("comments", editDelayComments.getText().toString());
		setResult(Activity.RESULT_OK, returnIntent);
		finish();
	}	
	
	/**
	 * Posts the toast 500 ms later on the handler's thread rather than showing it immediately.
	 */
	private void showMessageToast(final String msg){
		 handler.postDelayed( new Runnable() {
			  public void run() {
				  Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			  }
			}, 500);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.report_send, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_report_send:
                // A blank code keeps the activity open; only a non-empty code finishes it with a
                // result.
                if (Util.isEmptyString(editDelayCode.getText().toString())){
                	this.showMessageToast("You must select a delay code to save this record.");
                }
                else{
                    saveServiceFailure();
                }
                break;
            default:
                break;
        }
        // Every item, including unknown ones, is reported as handled.
        return true;
	}
}
