/*
 * Gathers a tractor and up to two drivers for a split and returns them as the "tractorId",
 * "driver1Id" and "driver2Id" extras. Each of the three ThumbEdit fields opens its own picker with
 * a distinct request code. onActivityResult routes the returned "result" string back to the
 * matching field by that code. The action-bar send item calls setEquipment, which finishes only
 * when tractor and driver 1 are filled. Driver 2 is optional.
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
import android.widget.Toast;

import com.tms.android.R;
import com.tms.android.lib.ThumbEdit;
import com.tms.android.lib.Util;

public class SplitEquipmentSelectionActivity extends ActionBarActivity {
	/**
	 * The request codes tell onActivityResult which picker returned, so the three values must stay
	 * distinct.
	 */
	private final static int TRACTOR_REQUEST = 0; 
	private final static int DRIVER1_REQUEST = 1;
	private final static int DRIVER2_REQUEST = 2; 
	
	ThumbEdit editTractorId, editDriver1Id, editDriver2Id;
	/**
	 * Created on the main thread, so the toasts it posts appear on the UI thread.
	 */
	private Handler handler = new Handler(); 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_split_equipment_selection);
		
		editTractorId = (ThumbEdit)findViewById(R.id.tractorId);
		editDriver1Id = (ThumbEdit)findViewById(R.id.driver1Id);
		editDriver2Id = (ThumbEdit)findViewById(R.id.driver2Id);
		
		// Both driver fields share the "DRIVER" kind and differ only by title and request code.
		editTractorId.setThumbKind("TRACTOR");
		editTractorId.setTitle("Tractor");
		editDriver1Id.setThumbKind("DRIVER");
		editDriver1Id.setTitle("Driver 1");
		editDriver2Id.setThumbKind("DRIVER");
		editDriver2Id.setTitle("Driver 2");
		
		editTractorId.setButtonOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Each button launches the field's own intent with its request code; the reply is
				// matched in onActivityResult.
				startActivityForResult(editTractorId.getIntent(), TRACTOR_REQUEST);
			}
		});
		editDriver1Id.setButtonOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				startActivityForResult(editDriver1Id.getIntent(), DRIVER1_REQUEST);
			}
		});
		editDriver2Id.setButtonOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				startActivityForResult(editDriver2Id.getIntent(), DRIVER2_REQUEST);
			}
		});
	}
	
	/**
	 * With tractor "T1" and an empty driver 1, this shows the toast and the activity stays open.
	 */
	public void setEquipment(){
		if (!Util.isEmptyString(editTractorId.getText()) &&
				!Util.isEmptyString(editDriver1Id.getText())){
			Intent i = new Intent();
			i.putExtra("tractorId", editTractorId.getText());
			i.putExtra("driver1Id", editDriver1Id.getText());
			// Driver 2 is sent even when empty, so the caller always finds the key.
			i.putExtra("driver2Id", editDriver2Id.getText());
			setResult(Activity.RESULT_OK, i);
			finish();
		}
		else{
			showMessageToast("The Tractor and Driver 1 fields are required to continue.");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker or an unknown request code leaves every field unchanged.
		if (resultCode == Activity.RESULT_OK){
			switch (requestCode){
			case TRACTOR_REQUEST: editTractorId.setText(data.getStringExtra("result"));
				break;
			case DRIVER1_REQUEST: editDriver1Id.setText(data.getStringExtra("result"));
				break;
			case DRIVER2_REQUEST: editDriver2Id.setText(data.getStringExtra("result"));
				break;
			}
		}
	}
	
	/**
	 * The toast appears 500 ms after the call.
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
            	setEquipment();
                break;
            default:
                break;
        }
        // Every item, including unknown ones, is reported as handled.
        return true;
	}
}
