/*
 * Searches trailers through a web service and opens a detail screen for the one tapped. A search
 * starts from text typed in the box (keyboard search action or search menu item) or from a
 * "params" extra on the launching intent, which hides the box and runs an advanced search at once.
 * Each request runs on its own background thread; results reach the UI thread through uiHandler,
 * which attaches a fresh TrailerAdapter and then hides the progress bar. Tapping a row fetches
 * that trailer's detail record and starts TrailerActivity with it.
 */
package com.tms.android.equip;

import android.content.Context;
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
import android.widget.Toast;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.lib.EmptyListHandler;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.TrailerParser;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class TrailerSearchActivity extends ActionBarActivity {
    
	EditText txtSearch;
	ListView listViewTrailers;
	TrailerAdapter adapter;
	/**
	 * Replaced wholesale by each search's parsed list; worker threads assign it and the runnable
	 * they post reads it on the UI thread.
	 */
	List<Trailer> listTrailers = new ArrayList<Trailer>();
	EmptyListHandler emptyListHandler = new EmptyListHandler();
	Intent i;
	ProgressBar pb;
	/**
	 * Created while the activity is constructed on the main thread, so posted runnables run on the
	 * UI thread.
	 */
	Handler uiHandler = new Handler();
	
	/**
	 * Called once from onCreate; binds views, wires both listeners and, for a "params" intent,
	 * starts the advanced search.
	 */
	private void initUI() {
		
		setContentView(R.layout.activity_generic_search);
		this.i = this.getIntent();

        // progress bar for trailer searches
		this.pb = (ProgressBar)findViewById(R.id.progressBar);
		pb.setVisibility(View.GONE);

		// text box for search
		txtSearch = (EditText) findViewById(R.id.txtSearch);
		
		// listview and clicking
		listViewTrailers = (ListView) findViewById(R.id.searchListView);
		listViewTrailers.setClickable(true);
		// The adapter is still null here; rows appear only once a search posts a real adapter.
		listViewTrailers.setAdapter(adapter);
		
		// text box search
		txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the keyboard's search action is consumed; other actions return false for
				// default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					runSearch(txtSearch, listViewTrailers);
					handled = true;
				}
				return handled;
			}
		});
		
		// listView click
		listViewTrailers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				final Trailer trailer = (Trailer) listViewTrailers.getItemAtPosition(position);
				
				TrailerSearchActivity.this.pb.setVisibility(View.VISIBLE);
				Thread t = new Thread() {
					public void run() {
						
						// Gives this worker thread a Looper; loop is never started, so nothing is
						// dispatched through it.
						Looper.prepare();
						
						WebServiceQuery ws;
						TmsResponse response;
						try {
							ws = new WebServiceQuery(getApplicationContext(), trailer.getId(), WebServiceQuery.TRAILER_DETAIL);
							response = ws.callWebService();
							
							// An empty detail body opens nothing; only the final dismiss hides the
							// bar.
							if ( !Util.isEmptyString(response.getBody()) ) {
								uiHandler.post(new Runnable() {
									public void run() {
										// The detail body is parsed on the UI thread; when it
										// yields no trailers nothing opens and no message is
										// shown, and the final dismiss still hides the bar.
										TrailerParser tParser = new TrailerParser(WebServiceQuery.TRAILER_DETAIL, "");
										List<Trailer> trailer = tParser.parseDataSet(response.getBody());
										if ( trailer.size() > 0 ) {
											Intent trailerActivity = new Intent();
											trailerActivity.setClass(getApplicationContext(), TrailerActivity.class);
											trailerActivity.putExtra("data", trailer.get(0));
											pb.setVisibility(View.GONE);
											startActivity(trailerActivity);
										}
									}							
								});
							}
						} catch (Exception e) {
							Log.e("Loadmaster", "Unable to load trailer", e);
							uiHandler.post(new Runnable() {
								public void run() {
									Toast.makeText(TrailerSearchActivity.this, "Unable to load trailer.", Toast.LENGTH_SHORT).show();
								}
							});
						}
						// Posted after any result or error runnable, so the bar ends hidden on
						// every path.
						uiHandler.post(new DismissProgressRunnable());
					}
				};
				t.start();
				
			}
		});

		
		// Fixed parameters from the caller replace typed input, so the box is hidden and the
		// search runs at once.
		if (i.hasExtra("params")) {
			txtSearch.setVisibility(View.GONE);
			populateList();
		}
	}

	
	/**
	 * Sends the "params" extra to the advanced trailer search with an empty query argument; the
	 * list parser here takes only the mode argument, unlike the two-argument parser in runSearch.
	 */
	private void populateList() {
		final String params = i.getStringExtra("params");
		pb.setVisibility(View.VISIBLE);
		Thread t = new Thread() {
			public void run() {
				
				Looper.prepare();
				
				WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), "", WebServiceQuery.ADVANCED_TRAILER_SEARCH);
				TmsResponse response = ws.callWebService(params);
				if ( !Util.isEmptyString(response.getBody()) ) {
					TrailerParser tParser = new TrailerParser(WebServiceQuery.TRAILER_LIST);
					listTrailers = tParser.parseDataSet(response.getBody());
					
					// create the adapter for the parsed list and set it on the UI thread
					adapter = new TrailerAdapter(TrailerSearchActivity.this, listTrailers);					
					uiHandler.post(new Runnable() {
						public void run() {
							listViewTrailers.setAdapter(adapter);
							if ( listTrailers.size() == 0 ) {
								emptyListHandler.sendEmptyMessage(0);
							}
						}							
					});
				} else {
					// Only HTTP 204 with an empty body triggers the empty-list message; other
					// empty responses just hide the bar.
					if ( response.getCode() == HttpURLConnection.HTTP_NO_CONTENT) {
						emptyListHandler.sendEmptyMessage(0);
					}
				}
				uiHandler.post(new DismissProgressRunnable());
			}
		};
		t.start();
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
	}
	
	
	/**
	 * Runs a free-text trailer search from the box's current text; called by the keyboard search
	 * action and the search menu item.
	 */
	private void runSearch(EditText txtSearch, final ListView listViewTrailers) {
		final EditText eSearch = txtSearch;
		pb.setVisibility(View.VISIBLE);
		Thread t = new Thread() {
			public void run() {
				Looper.prepare();
				
				String query;
				try {
					// UTF-8 URL-encodes the text, so "ab 12" is sent as "ab+12"; if encoding
					// throws, the raw text is used.
					query = URLEncoder.encode(eSearch.getText().toString(), "UTF-8");
				} catch (Exception e) {
					query = eSearch.getText().toString();
				}
				
				WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), query, WebServiceQuery.TRAILER_LIST);
				TmsResponse response = ws.callWebService();
				// An empty body here sends no empty-list message whatever the status code.
				if ( !Util.isEmptyString(response.getBody()) ) {
					TrailerParser tParser = new TrailerParser(WebServiceQuery.TRAILER_LIST, "");
					listTrailers = tParser.parseDataSet(response.getBody());
					
					// create the adapter for the parsed list and set it on the UI thread
					adapter = new TrailerAdapter(TrailerSearchActivity.this, listTrailers);					
					uiHandler.post(new Runnable() {
						public void run() {
							listViewTrailers.setAdapter(adapter);
							// A body that parses to zero trailers sends message 0 to
							// emptyListHandler.
							if ( listTrailers.size() == 0 ) {
								emptyListHandler.sendEmptyMessage(0);
							}
						}							
					});
				}
				uiHandler.post(new DismissProgressRunnable());
			}
		};
		t.start();
		
		// dismiss the soft keyboard
		InputMethodManager in = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow( txtSearch.getApplicationWindowToken(), 
				InputMethodManager.HIDE_NOT_ALWAYS);	
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// This screen inflates the tractor_search menu resource and hides its
		// menuGroup_tractor_search_5 group by the same version rule.
		getMenuInflater().inflate(R.menu.tractor_search, menu);
		// Hide the version 5 menu group when the service version is below 5
		if ( LoadMaster.SERVICE_VERSION < 5 ) {
			menu.setGroupVisible(R.id.menuGroup_tractor_search_5, false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// True is returned for every item, including unmatched ids.
		switch ( item.getItemId() ) {
			case R.id.menu_search:
				runSearch(txtSearch, listViewTrailers);
				break;
			case R.id.menu_advanced_search:
				Intent i = new Intent(this, TrailerActivity.class);
				i.putExtra("searchMode", true);
				startActivity(i); 
				break;
		}
		return true;
	}
	
	
	/**
	 * Shows each trailer's toString in a generic_listrow row; the item id is the row position.
	 */
	static class TrailerAdapter extends BaseAdapter implements View.OnClickListener {
	
		Context context;
		List<Trailer> trailers;
		
		public TrailerAdapter(Context context, List<Trailer> trailers) {
			this.context = context;
			this.trailers = trailers;
		}
		@Override
		public int getCount() {
			return trailers.size();
		}
	
		@Override
		public Object getItem(int position) {
			return trailers.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Trailer trailer = trailers.get(position);
			
			// A recycled row view is reused and only its text reset; a new one is inflated with no
			// parent.
			if ( convertView == null ) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.generic_listrow, null);
			}
			
			TextView tvText = (TextView)convertView.findViewById(R.id.listText);
			tvText.setText(trailer.toString());

			return convertView;
		}

		@Override
		public void onClick(View v) {
		}
		
	}

	/**
	 * Hides the progress bar; posted to uiHandler as the last step of every background request.
	 */
	class DismissProgressRunnable implements Runnable {

		@Override
		public void run() {
			pb.setVisibility(View.GONE);
		}

	}
	
}
