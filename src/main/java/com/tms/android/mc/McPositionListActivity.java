/*
 * Lists unit positions fetched from the web service and opens a detail screen when a row is
 * tapped. onCreate wires the list click handler and then calls getPositions, which downloads and
 * parses on a worker thread and posts the adapter and the progress-bar dismissal back to the UI
 * thread. The map menu item hands the whole current listPositions to the map screen, but only once
 * Google Play services reports that it is available.
 */
package com.tms.android.mc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.tms.android.R;
import com.tms.android.lib.EmptyListHandler;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.McPositionParser;

import java.util.ArrayList;
import java.util.List;

public class McPositionListActivity extends ActionBarActivity {

	ListView listViewPositions;
	McPositionAdapter adapter;
	/**
	 * Starts as an empty list, so the map item still has a list to pass if it is chosen before the
	 * download finishes or when the response body is empty.
	 */
	ArrayList<McPosition> listPositions = new ArrayList<McPosition>();
	/**
	 * Created while the activity is constructed on the main thread, so posted runnables run on the
	 * UI thread.
	 */
	Handler uiHandler = new Handler();
	ProgressBar pb;
	EmptyListHandler emptyListHandler = new EmptyListHandler();
	/**
	 * Request code for the Play services error dialog; no result handler for it appears in this
	 * activity.
	 */
	private static final int PLAY_SERVICES_REQUEST = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_list_with_progress);
		pb = (ProgressBar)findViewById(R.id.progressBar);
		pb.setVisibility(View.GONE);	
		listViewPositions = (ListView)findViewById(R.id.listView);		
		listViewPositions.setClickable(true);

		listViewPositions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				McPosition pos = (McPosition)listViewPositions.getItemAtPosition(position);

				Intent positionActivity = new Intent();
				positionActivity.setClass(getApplicationContext(), McPositionViewActivity.class);
				// The McPosition row object is passed as an extra under the key "position" for
				// McPositionViewActivity to read.
				positionActivity.putExtra("position", pos);

				startActivity(positionActivity);
			}            
		});

		getPositions(listViewPositions);
	}

	private void getPositions(final ListView listViewPositions) {
		// Set list data
		pb.setVisibility(View.VISIBLE);
		Thread t = new Thread() {
			public void run() {
				Looper.prepare();//For Preparing Message Pool for the calling thread

				WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), "", WebServiceQuery.MC_POSITIONS_LIST);
				final TmsResponse response = ws.callWebService();
				if(!Util.isEmptyString(response.getBody())) {
					McPositionParser parser = new McPositionParser(WebServiceQuery.MC_POSITIONS_LIST);
					// The result is cast to ArrayList because the map intent below needs an
					// ArrayList extra.
					listPositions = (ArrayList<McPosition>) parser.parseDataSet(response.getBody());
					// Only the adapter is built on the worker thread; setAdapter is posted because
					// views may only be touched on the UI thread.
					adapter = new McPositionAdapter(McPositionListActivity.this, listPositions);
					uiHandler.post(new Runnable() {
						public void run() {
							listViewPositions.setAdapter(adapter);
							// An empty parse result makes the shared empty-list handler show its
							// notice; an empty response body skips this, and the list stays
							// without an adapter.
							if(listPositions.size() == 0) {
								emptyListHandler.sendEmptyMessage(0);
							}
						}
					});
				}
				// Kill progress UI
				uiHandler.post(new Runnable() {

					@Override
					public void run() {
						pb.setVisibility(View.GONE);
						
					}
				});
			}
		};
		t.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mc_position_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		switch(item.getItemId()) {
		case R.id.menu_mc_position_map:
			int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());

			if(resultCode != ConnectionResult.SUCCESS) {
				try {
					GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_REQUEST).show();
				} catch(Exception e) {
					// If the error dialog cannot be shown, the failure is only logged and nothing
					// opens.
					Log.d("Loadmaster", e.getStackTrace().toString());
				}
			} else {
				Intent i = new Intent();
				i.setClass(getApplicationContext(), McPositionsMapActivity.class);
				i.putExtra("positions", listPositions);
				startActivity(i);
			}
			break;
		default:
			break;
		}
		// Returns true for every item, including ones this switch ignores.
		return true;
	}

	static class McPositionAdapter extends BaseAdapter {
		Context context;
		List<McPosition> positions;

		public McPositionAdapter(Context context, List<McPosition> positions) {
			this.context = context;
			this.positions = positions;
		}


		@Override
		public int getCount() {
			return positions.size();
		}

		@Override
		public Object getItem(int position) {
			return positions.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, since positions have no separate numeric key here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			McPosition pos = positions.get(position);

			if(convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				convertView = inflater.inflate(R.layout.mc_position_listrow, null);
			}

			TextView tvUnitId = (TextView)convertView.findViewById(R.id.unitId);
			TextView tvDriverId = (TextView)convertView.findViewById(R.id.driverId);
			TextView tvDate = (TextView)convertView.findViewById(R.id.messageDate);
			TextView tvCity = (TextView)convertView.findViewById(R.id.nearCity);


			tvUnitId.setText(pos.getMcUnitNo());
			if(pos.getDriverId() != null) {
				tvDriverId.setText(pos.getDriverId());
			} else {
				// Cleared explicitly because a recycled row would otherwise keep the previous
				// unit's driver id.
				tvDriverId.setText("");
			}

			// Show the position date
			tvDate.setText(pos.getPositionDate());
			// Show the nearest city
			tvCity.setText(pos.getNearSmallCity());

			return convertView;
		}
	}
}
