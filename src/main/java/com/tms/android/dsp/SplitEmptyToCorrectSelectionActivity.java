/*
 * Lets the user pick which empty movement to correct for a given movement and tractor, and returns
 * the picked movement's id as the "result" extra. onCreate reads the "move" and "tractorId" extras
 * and wires the list click. fillMovesAdapter then queries the web service on a background thread
 * while a progress dialog shows. Results reach the UI through the main-looper handler: list setup
 * is posted to it, toasts are posted with a delay, and an empty message dismisses the dialog. If
 * the service returns no movements, the activity finishes at once with RESULT_OK and no data.
 */
package com.tms.android.dsp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.tms.android.R;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.MovementParser;

import java.util.List;

public class SplitEmptyToCorrectSelectionActivity extends ActionBarActivity{
	Movement move;
	Intent i;
	ProgressDialog pd;
	ListView listViewMoves;
	String tractorId;
	List<Movement> movements;
	private MovementAdapter adapter;
	
	 /**
	  * Bound to the main looper so that posted runnables and messages run on the UI thread; any
	  * message at all dismisses pd.
	  */
	 private Handler handler = new Handler(Looper.getMainLooper()) {
	  @Override
	  public void handleMessage(Message msg) {
	    pd.dismiss();
	  }
	 };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_split_empty_to_correct_selection);
		
		// get move
		i = this.getIntent();
		move = (Movement)i.getSerializableExtra("move");
		tractorId = i.getStringExtra("tractorId");
		listViewMoves = (ListView)findViewById(R.id.movesList);
		
		listViewMoves.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// This local shadows the field; it is the tapped row, not the movement passed in.
				Movement move = (Movement) listViewMoves.getItemAtPosition(position);
				
				Intent returnIntent = new Intent();
				// Only the id goes back, not the Movement object.
				returnIntent.putExtra("result", move.getId());
				setResult(RESULT_OK,returnIntent);
			    finish();
			}
		});
		
		this.fillMovesAdapter();
	}

	private void fillMovesAdapter(){
		// Assigned before the thread starts, so the handler always has a dialog to dismiss.
		pd = ProgressDialog.show(this, "", "Getting empty movements.");
		Thread t = new Thread() {
			public void run() {
				// The prepared looper is never looped, so all UI work goes through the main-looper
				// handler instead.
				Looper.prepare(); //For Preparing Message Pool for the child Thread
				try {						
					// With movement id 42 and tractor T7 the query becomes
					// "?movementId=42&tractorId=T7".
					WebServiceQuery ws = new WebServiceQuery(
							SplitEmptyToCorrectSelectionActivity.this,
							"?movementId=" + move.getId() + "&tractorId=" + tractorId, 
							WebServiceQuery.EMPTY_TO_CORRECT);
					TmsResponse response = ws.callWebService();
					// A null response shows neither list nor toast; only the dialog is dismissed.
					if (response != null){
						// Any status other than 200 leaves the list empty and shows a toast.
						if (response.getCode() == 200) {
							MovementParser parser = new MovementParser(WebServiceQuery.MOVEMENT_LIST);
							// The field is written here on the background thread and read later by
							// the posted runnable.
							movements = parser.parseDataSet(response.getBody());
							if (movements != null && movements.size() != 0){
								// Views may only be touched on the main thread
								handler.post(new Runnable() {
									public void run() {
										adapter = new MovementAdapter(SplitEmptyToCorrectSelectionActivity.this, movements);
										listViewMoves.setAdapter(adapter);
									}
								});
							} else{
								// No empties to correct: the caller receives RESULT_OK with null
								// data instead of a "result" extra.
								SplitEmptyToCorrectSelectionActivity.this.setResult(RESULT_OK);
								SplitEmptyToCorrectSelectionActivity.this.finish();
							}
						} else {
							showMessageToast("Unable to determine empties to correct. " +
									"Please navigate back and try again.");
						}
					}
				} catch (Exception e) {
					showMessageToast("Unable to get empty movements. " +
							"Please navigate back and try again.");
				}
				// Every exception is caught, so this line runs on every path and the dialog is
				// always dismissed.
				handler.sendEmptyMessage(0);
			}
		};
		t.start();
	}
	
	/**
	 * The toast is shown 500 ms later on the main thread, so it can be called from the worker
	 * thread.
	 */
	private void showMessageToast(final String msg){
		 handler.postDelayed( new Runnable() {
			  public void run() {
				  Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			  }
			}, 500);
	}
}
