/*
 * Lists the stops of the passed "move", minus its first stop, and returns the tapped Stop as the
 * "stop" extra with RESULT_OK, so the caller learns where the split starts.
 */
package com.tms.android.dsp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tms.android.R;

import java.util.ArrayList;

/*
 * The user is given a screen to select the stop at which the
 * split will start.
 */

public class SplitStopSelectionActivity extends ActionBarActivity {
	Movement move;
	Intent i;
	ListView listViewStops;
	private StopAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_split_stop_selection);
		
		// get move
		i = this.getIntent();
		move = (Movement)i.getSerializableExtra("move");
		
		listViewStops = (ListView)findViewById(R.id.stopsList);
		
		// The cast requires getStops to return an ArrayList. remove(0) drops the first stop so it
		// cannot be picked, and throws IndexOutOfBoundsException if the list is empty.
		ArrayList<Stop> stops = (ArrayList<Stop>)move.getStops();
		stops.remove(0);
		
		adapter = new StopAdapter(this, stops);
		listViewStops.setAdapter(adapter);
		
		listViewStops.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The row object comes from StopAdapter.getItem, which returns the Stop at that
				// position.
				Stop stop = (Stop)listViewStops.getItemAtPosition(position);
				
				Intent returnIntent = new Intent();
				// putExtra with a Stop compiles only because Stop is Serializable or Parcelable;
				// the caller reads it back under "stop".
				returnIntent.putExtra("stop", stop);
				setResult(RESULT_OK,returnIntent);
			    finish();
			}
		});
	}
}
