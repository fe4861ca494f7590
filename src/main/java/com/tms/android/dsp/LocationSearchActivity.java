/*
 * Lets the user find locations by typing a query or, when started with a "params" extra, runs an
 * advanced search at once; tapping a result opens its details. Each search runs a WebServiceQuery
 * on a new background thread and parses the response body with LocationParser. It then posts work
 * to uiHandler, which replaces the list view's adapter on the main thread. The progress bar is
 * shown before each thread starts and hidden by a DismissProgressRunnable posted at the end of
 * that thread.
 */
package com.tms.android.dsp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.lib.EmptyListHandler;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.LocationParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class LocationSearchActivity
	extends ActionBarActivity 
	implements AdapterView.OnItemClickListener {

	EditText txtSearch;
	ListView listViewLocations;
	/**
	 * Replaced as a whole by each search rather than changed in place; written on the worker
	 * thread and read in the posted runnable.
	 */
	List<Location> listLocations = new ArrayList<Location>();
	/**
	 * Null until a search finishes; built on the worker thread and attached to the list view on
	 * the UI thread.
	 */
	LocationAdapter adapter;
	Intent intent;
	ProgressBar pb;
	EmptyListHandler emptyListHandler = new EmptyListHandler();
	/**
	 * Created during field initialization on the activity's main thread, so runnables posted to it
	 * run on the UI thread.
	 */
	Handler uiHandler = new Handler();

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_generic_search);
		intent = getIntent();
		pb = (ProgressBar)findViewById(R.id.progressBar);
		pb.setVisibility(View.GONE);
		txtSearch = (EditText)findViewById(R.id.txtSearch);
		listViewLocations = (ListView)findViewById(R.id.searchListView);
		listViewLocations.setClickable(true);
		// The adapter is still null here, so the list starts empty until a search posts a
		// LocationAdapter.
		listViewLocations.setAdapter(adapter);
		listViewLocations.setOnItemClickListener(this);
		
		// Only the IME search action starts a search; returning false for other actions leaves
		// them to default handling.
		txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
			    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			        runSearch(txtSearch, listViewLocations);
			        handled = true;
			    }
			    return handled;
			}
		});

		// With an advanced-search "params" extra, the text box is hidden and the search runs
		// immediately with those parameters.
		if (intent.hasExtra("params")) {
			txtSearch.setVisibility(View.GONE);
			populateList();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		// The location comes from the adapter currently attached to the list view, so a position
		// always refers to the displayed list.
		final Location location = (Location)parent.getAdapter().getItem(position);
		
		pb.setVisibility(View.VISIBLE);
		Thread thread = new Thread() {
			
			@Override
			public void run() {
				// Prepares a Looper on this worker thread; without it, creating a Handler on this
				// thread would throw.
				Looper.prepare();
				WebServiceQuery ws;
				try {
					ws = new WebServiceQuery(getApplicationContext(), 
							URLEncoder.encode(location.getId(), "UTF-8"), 
							WebServiceQuery.LOCATION_DETAILS);
					final TmsResponse response = ws.callWebService();

					// A null body skips navigation; the progress bar is still hidden by the
					// runnable posted at the end.
					if (response.getBody() != null) {
						uiHandler.post(new Runnable() {
							
							@Override
							public void run() {
						
								// Parsing happens on the UI thread here, and only the first parsed
								// location is passed to LocationActivity.
								LocationParser parser = new LocationParser(WebServiceQuery.LOCATION_DETAILS);
								List<Location> singleLocation = 
										parser.parseDataSet(response.getBody());
								if (singleLocation == null || singleLocation.isEmpty()) {
									pb.setVisibility(View.GONE);
									return;
								}
								
								Intent locationActivity = new Intent();
								locationActivity.setClass(getApplicationContext(), LocationActivity.class);
								locationActivity.putExtra("data", singleLocation.get(0));
								pb.setVisibility(View.GONE);
								startActivity(locationActivity);							
							}
						});
					}
				}
				catch (Exception e) {
					// Any failure, including encoding or network errors, is only logged, and the
					// dismiss below still runs.
					Log.e("Loadmaster", "Unable to parse results");
				}
				// Posted after the try block in every case, so the progress bar is hidden whether
				// the query succeeded, failed or returned no body.
				uiHandler.post(new DismissProgressRunnable());
			}
		}; //End new Thread
		thread.start();
	}

	private void runSearch(final EditText txtSearch, final ListView listViewLocation) {
		pb.setVisibility(View.VISIBLE);
		Thread thread = new Thread() {
			
			@Override
			public void run() {
				Looper.prepare();
				WebServiceQuery ws;
				try {
					// The text is read on the worker thread and URL-encoded, so "New York" becomes
					// "New+York".
					String query = URLEncoder.encode(txtSearch.getText().toString(), "UTF-8");
					ws = new WebServiceQuery(getApplicationContext(), query, 
							WebServiceQuery.LOCATION_LIST);
					final TmsResponse response = ws.callWebService();

					
					if (response.getBody() != null) {
						LocationParser parser = new LocationParser(WebServiceQuery.LOCATION_LIST);
						// Both fields are reassigned before the post, so the runnable attaches the
						// new adapter and checks the new list.
						listLocations = parser.parseDataSet(response.getBody());
						adapter = new LocationAdapter(LocationSearchActivity.this, listLocations);						
						
						uiHandler.post(new Runnable() {
							
							@Override
							public void run() {
								listViewLocations.setAdapter(adapter);
								// An empty result set is reported through emptyListHandler with
								// message code 0.
								if (listLocations.size() == 0) {
									emptyListHandler.sendEmptyMessage(0);
								}								
							}
						});
					}
				}
				catch (Exception e) {
					Log.e("Loadmaster", "Unable to parse results");
				}
				uiHandler.post(new DismissProgressRunnable());
			}
		}; //End new Thread
		thread.start();
		// The keyboard is hidden right after the thread starts, without waiting for results.
		InputMethodManager inputManager = 
				(InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE); 
		inputManager.hideSoftInputFromWindow(
				txtSearch.getApplicationWindowToken(), 
	    		InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void populateList() {
		final String params = intent.getStringExtra("params");
		pb.setVisibility(View.VISIBLE);
		Thread thread = new Thread() {
			
			@Override
			public void run() {
				Looper.prepare();
				WebServiceQuery ws;
					// Sends the raw "params" extra, with an empty query string, to the advanced
					// search endpoint; the result is then parsed as a location list.
					ws = new WebServiceQuery(getApplicationContext(), "", 
							WebServiceQuery.ADVANCED_LOCATION_SEARCH);
					final TmsResponse response = ws.callWebService(params);
					
					// Checks for an empty as well as a null body; when the body is empty and the
					// HTTP code is 204 (No Content), an empty list is reported instead.
					if(!Util.isEmptyString(response.getBody())) {
						
						LocationParser parser = new LocationParser(WebServiceQuery.LOCATION_LIST);
						listLocations = parser.parseDataSet(response.getBody());
						adapter = new LocationAdapter(LocationSearchActivity.this, listLocations);						
						
						uiHandler.post(new Runnable() {
							
							@Override
							public void run() {
								listViewLocations.setAdapter(adapter);
								if (listLocations.size() == 0) {
									emptyListHandler.sendEmptyMessage(0);
								}								
							}
						});
					}
					else if(response.getCode() == 204)
						emptyListHandler.sendEmptyMessage(0);

				uiHandler.post(new DismissProgressRunnable());
			}
		}; //End new Thread
		thread.start();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.user_search, menu);		
		// The group R.id.menuGroup_user_search_5 stays visible only when
		// LoadMaster.SERVICE_VERSION is 5 or more; with 4 it is hidden.
		if (LoadMaster.SERVICE_VERSION < 5) {
			menu.setGroupVisible(R.id.menuGroup_user_search_5, false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.menu_advanced_search:
			// Opens LocationActivity with "searchMode" set instead of a location in "data".
			Intent intent = new Intent(this, LocationActivity.class);
			intent.putExtra("searchMode", true);
			startActivity(intent);			
			break;
			
		case R.id.menu_search:
			// Runs the same search as the keyboard's search action; control then reaches the
			// default case, which only breaks.
			runSearch(txtSearch, listViewLocations);
			
		default:
			break;
		}
		
		return true;
	}

	/**
	 * Shows each Location as one row using its toString(); the item id is simply the position.
	 */
	class LocationAdapter 
		extends BaseAdapter
		implements DialogInterface.OnClickListener {
		Context context; 
		List<Location> locations;  
		
		public LocationAdapter(Context context, List<Location> locations) {
			this.context = context; 
			this.locations = locations;
		}
		
		@Override 
		public int getCount() { 
			return locations.size();
		}  
		
		@Override 
		public Object getItem(int position) { 
			return locations.get(position);  
		}  
		
		@Override 
		public long getItemId(int position) { 
			return position;  
		}  
		
		@Override 
		public View getView(int position, View convertView, ViewGroup parent) { 
		   TextView tvText; 
		   LayoutInflater inflater;

		   Location location = locations.get(position);
		   
		   // A row is inflated only when no recycled view is offered; a recycled row just gets its
		   // text replaced.
		   if(convertView == null) { 
			   inflater = (LayoutInflater)context.getSystemService(  
					   Context.LAYOUT_INFLATER_SERVICE);  
			   convertView = inflater.inflate(R.layout.generic_listrow, null);  	
		   }  
		   tvText = (TextView) convertView.findViewById(R.id.listText);  
		   tvText.setText(location.toString());  
		   return convertView;  
		} 

		@Override
		public void onClick(DialogInterface dialog, int which) {		
		}
	} //End LocationAdapter

	/**
	 * Hides the progress bar; it is posted to uiHandler at the end of each worker thread, so the
	 * view is changed on the UI thread.
	 */
	class DismissProgressRunnable implements Runnable {

		@Override
		public void run() {
			pb.setVisibility(View.GONE);			
		}
		
	}
} //End LocationSearchActivity
