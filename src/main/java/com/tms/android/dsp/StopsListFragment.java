package com.tms.android.dsp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tms.android.R;
import com.tms.android.edi.EdiOrderActivity;

import java.util.ArrayList;

/**
 * Fragment class for showing delivery point stop details as a list (stand alone)
 */
public class StopsListFragment extends Fragment{

	// stops to display
	ArrayList<Stop> stops;

	/**
	 * Read from the host activity's "data" extra, which must be a Serializable Stoppable.
	 */
	Stoppable data; 

	// custom array adapter
	StopAdapter adapter;

	// gui list
	ListView listViewStops; 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.generic_list, container, false);

		// find stops
		Intent i = getActivity().getIntent();
		// Done before the hasExtra check; a missing extra yields null, which the cast lets
		// through.
		data = (Stoppable)i.getSerializableExtra("data");
		if(i.hasExtra("data")){
			listViewStops = (ListView) rootView.findViewById(R.id.listView);
			// Throws ClassCastException unless getStops returns an ArrayList.
			stops = (ArrayList<Stop>) data.getStops();

			try{
				adapter = new StopAdapter(getActivity(), stops);

				// add to ListView
				listViewStops.setAdapter(adapter);
			}catch(Exception e){
				Log.e("Loadmaster", "Unable to get stops.");
			}

			// Set again outside the try, so a failed StopAdapter constructor leaves the list with
			// a null adapter.
			listViewStops.setAdapter(adapter);

			listViewStops.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// Opens StopActivity with the tapped stop as its "stop" extra.
					Stop stop = (Stop) listViewStops.getItemAtPosition(position);
					Intent stopActivity = new Intent();
					stopActivity.setClass(getActivity().getApplicationContext(), StopActivity.class);
					stopActivity.putExtra("stop", stop);
					// The stops of an EDI order read their notes and reference numbers from the EDI paths.
					if (getActivity() instanceof EdiOrderActivity) {
						stopActivity.putExtra("isEdiStop", true);
					}
					startActivity(stopActivity);
				}
			});
		}
		return rootView;
	}
}
