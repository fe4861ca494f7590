/*
 * Shows the movements of the Movable passed in the hosting activity's intent under "data". When
 * the user has movement permission, tapping a movement fetches its details on a worker thread and
 * opens MovementActivity with the parsed result. The result is handed to the UI thread through
 * uiHandler, and a second posted Runnable then hides the hosting activity's progress bar.
 */
package com.tms.android.dsp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.general.Permissions;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.MovementParser;

import java.util.ArrayList;
import java.util.List;

public class MovementsListFragment extends Fragment {
	ListView listViewMovements;
	MovementAdapter movementAdapter;
	Movable data;
	ProgressBar pb;
	Permissions perms;
	Handler uiHandler = new Handler();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {
		View rootView = inflater.inflate(R.layout.generic_list, container, false);
		
		Intent i = getActivity().getIntent();
		perms = new Permissions(getActivity());
		// The progress bar belongs to the hosting activity's layout, not to this fragment's
		// inflated view, so the activity's content must already be set.
		pb = (ProgressBar) getActivity().findViewById(R.id.progressBar);
		pb.setVisibility(View.GONE);
		
		data = (Movable) i.getSerializableExtra("data");
		
		// Without a "data" extra the list view is never looked up or filled, and the inflated
		// layout is returned as it is.
		if (i.hasExtra("data")) {
			listViewMovements = (ListView) rootView.findViewById(R.id.listView);
			
			ArrayList<Movement> movements = (ArrayList<Movement>) data.getMovements();
			
			movementAdapter = new MovementAdapter(getActivity(), movements);
			listViewMovements.setAdapter(movementAdapter);
			
			listViewMovements.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
					// The permission check comes before any network work; when it fails, only a
					// short toast is shown.
					if (perms.isAllowed(Permissions.PERMS_MOVEMENT)) {
						pb.setVisibility(View.VISIBLE);
						Thread t = new Thread() {
							public void run() {
								Looper.prepare();

								try {
									// Read inside the try, so a failure here or in the web call is
									// only logged, with no toast, and the bar is still hidden
									// below.
									Movement move = (Movement) listViewMovements.getItemAtPosition(position);

									WebServiceQuery ws = new WebServiceQuery(getActivity(), move.getId(), WebServiceQuery.MOVEMENT_DETAIL);
									final TmsResponse response = ws.callWebService();

									if (response.getBody() != null) {
										uiHandler.post(new Runnable() {
											@Override
											public void run() {
												// The screen may have been left while the details were read
												if (!isAdded()) {
													return;
												}
												MovementParser mParser = new MovementParser(WebServiceQuery.MOVEMENT_DETAIL);
												List<Movement> singleMovement = mParser.parseDataSet(response.getBody());

												Intent movementActivity = new Intent();
												movementActivity.setClass(getActivity().getApplicationContext(), MovementActivity.class);
												pb.setVisibility(View.GONE);
												if (singleMovement.size() > 0) {
													movementActivity.putExtra("data", singleMovement.get(0));
													startActivity(movementActivity);
												} else {
													// Uses the application-wide context from LoadMaster
													// rather than the hosting activity.
													Toast.makeText(LoadMaster.getLoadmasterContext(), "Could not show movement details. Please try again.", Toast.LENGTH_LONG).show();
												}
											}
										});
									}
								} catch (Exception e) {
									Log.e("Loadmaster", "Unable to parse results");
								}

								// Posted after the details Runnable, so in queue order it runs
								// second and hides the bar on every path, including a null body.
								uiHandler.post(new Runnable() {
									@Override
									public void run() {
										pb.setVisibility(View.GONE);
									}
								});
							}
						};

						t.start();
					} else {
						Toast.makeText(LoadMaster.getLoadmasterContext(), "You do not have permissions to access movement details.", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		
		return rootView;
	}
}
