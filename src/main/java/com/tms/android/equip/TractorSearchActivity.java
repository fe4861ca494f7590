/*
 * Searches tractors through a web service and opens a detail screen for the one tapped. A search
 * starts either from text typed in the box (the keyboard search action or the search menu item) or
 * from a "params" extra on the launching intent, in which case the box is hidden and an advanced
 * search runs at once. Each request runs on its own background thread, and its results reach the
 * UI thread through uiHandler, which attaches a fresh TractorAdapter and then hides the progress
 * bar. Tapping a row fetches that tractor's detail record the same way and starts TractorActivity
 * with it.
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
import com.tms.android.parsers.TractorParser;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class TractorSearchActivity extends ActionBarActivity {
    
	EditText txtSearch;
	ListView listViewTractors;
	TractorAdapter adapter;
	/**
	 * Replaced wholesale by each search's parsed list; worker threads assign it and the runnable
	 * they post reads it back on the UI thread.
	 */
	List<Tractor> listTractors = new ArrayList<Tractor>();
	EmptyListHandler emptyListHandler = new EmptyListHandler();
	Intent i;
	ProgressBar pb;
	/**
	 * Created with no Looper argument while the activity is being constructed on the main thread,
	 * so everything posted here runs on the UI thread.
	 */
	Handler uiHandler = new Handler();

	/**
	 * Called once from onCreate; it binds the views, wires the editor and item-click listeners,
	 * and for a "params" intent starts the advanced search before returning.
	 */
	private void initUI() {
		
		setContentView(R.layout.activity_generic_search);
		this.i = this.getIntent();

        // progress bar for tractor searches
		this.pb = (ProgressBar)findViewById(R.id.progressBar);
		pb.setVisibility(View.GONE);

		// text box for search
		txtSearch = (EditText) findViewById(R.id.txtSearch);
		
		// listview and clicking
		listViewTractors = (ListView) findViewById(R.id.searchListView);
		// The adapter is still null at this point, so the list shows nothing until a search posts
		// a real adapter.
		listViewTractors.setAdapter(adapter);
		listViewTractors.setClickable(true);
		
		// text box search
		txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the keyboard's search action is consumed; any other action returns false so
				// the default handling still applies.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					runSearch(txtSearch, listViewTractors);
					handled = true;
				}
				return handled;
			}
		});
		
		// listView click
		listViewTractors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The list asks the current adapter's getItem, so this is the Tractor shown in the
				// tapped row.
				final Tractor tractor = (Tractor) listViewTractors.getItemAtPosition(position);
				
				TractorSearchActivity.this.pb.setVisibility(View.VISIBLE);
				Thread t = new Thread() {
					public void run() {
						
						// Gives this worker thread a Looper; loop is never started, so no messages
						// are dispatched through it.
						Looper.prepare();
						
						WebServiceQuery ws;
						TmsResponse response;
						try {
							ws = new WebServiceQuery(getApplicationContext(), tractor.getId(), WebServiceQuery.TRACTOR_DETAIL);
							response = ws.callWebService();
							// An empty detail body opens nothing; only the dismiss posted at the
							// end of run hides the progress bar.
							if ( !Util.isEmptyString(response.getBody()) ) {
								uiHandler.post(new Runnable() {
									public void run() {
										// Here the detail body is parsed on the UI thread, and
										// only the first parsed record goes to TractorActivity
										// under the "data" extra.
										TractorParser tParser = new TractorParser(WebServiceQuery.TRACTOR_DETAIL);
										List<Tractor> tractor = tParser.parseDataSet(response.getBody());
										pb.setVisibility(View.GONE);
										if ( tractor.size() > 0 ) {
											Intent tractorActivity = new Intent();
											tractorActivity.setClass(getApplicationContext(), TractorActivity.class);
											tractorActivity.putExtra("data", tractor.get(0));
											startActivity(tractorActivity);
										} else {
											Toast.makeText(TractorSearchActivity.this, "Unable to parse tractor records.", Toast.LENGTH_SHORT).show();
										}
									}							
								});
							}
						} catch (Exception e) {
							Log.e("Loadmaster", "Unable to load tractor", e);
							uiHandler.post(new Runnable() {
								public void run() {
									Toast.makeText(TractorSearchActivity.this, "Unable to load tractor.", Toast.LENGTH_SHORT).show();
								}
							});
						}
						// Posted after any result or error runnable, so the handler runs it last
						// and the bar ends hidden on every path, including an empty body.
						uiHandler.post(new DismissProgressRunnable());
					}
				};
				t.start();
				
			}
		});
		
		// When a caller passes fixed search parameters the query is not typed, so the box is
		// hidden and the search runs immediately.
		if (i.hasExtra("params")) {
			txtSearch.setVisibility(View.GONE);
			populateList();
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
	}


	/**
	 * Sends the "params" extra to the advanced tractor search, with an empty string as the query
	 * argument, and parses the body as a tractor list.
	 */
	private void populateList() {
		final String params = i.getStringExtra("params");
		pb.setVisibility(View.VISIBLE);
		Thread t = new Thread() {
			public void run() {
				
				Looper.prepare();
				
				WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), "", WebServiceQuery.ADVANCED_TRACTOR_SEARCH);
				TmsResponse response = ws.callWebService(params);
				if ( !Util.isEmptyString(response.getBody()) ) {
					TractorParser tParser = new TractorParser(WebServiceQuery.TRACTOR_LIST);
					listTractors = tParser.parseDataSet(response.getBody());
					
					// create the adapter for the parsed list and set it on the UI thread
					adapter = new TractorAdapter(TractorSearchActivity.this, listTractors);					
					uiHandler.post(new Runnable() {
						public void run() {
							listViewTractors.setAdapter(adapter);
							// A body that parses to zero tractors sends message 0 to
							// emptyListHandler.
							if ( listTractors.size() == 0 ) {
								emptyListHandler.sendEmptyMessage(0);
							}
						}							
					});
				} else {
					// An empty body counts as "no results" only for HTTP 204; any other status
					// with an empty body just hides the progress bar.
					if ( response.getCode() == HttpURLConnection.HTTP_NO_CONTENT) {
						emptyListHandler.sendEmptyMessage(0);
					}
				}
				uiHandler.post(new DismissProgressRunnable());
			}
		};
		t.start();
	}


	/**
	 * Runs a free-text tractor search from the box's current text; called by the keyboard search
	 * action and the search menu item.
	 */
	private void runSearch(EditText txtSearch, final ListView listViewTractors) {
		final EditText eSearch = txtSearch;
		pb.setVisibility(View.VISIBLE);
		Thread t = new Thread() {
			public void run() {
				
				Looper.prepare();
				
				String query;
				try {
					// The text is URL-encoded as UTF-8, so "ab 12" is sent as "ab+12"; if encoding
					// throws, the raw text is sent instead.
					query = URLEncoder.encode(eSearch.getText().toString(), "UTF-8");
				} catch (Exception e) {
					query = eSearch.getText().toString();
				}
				
				WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), query, WebServiceQuery.TRACTOR_LIST);
				TmsResponse response = ws.callWebService();
				// Unlike populateList, an empty body here sends no empty-list message whatever the
				// status code.
				if ( !Util.isEmptyString(response.getBody()) ) {
					TractorParser tParser = new TractorParser(WebServiceQuery.TRACTOR_LIST);
					listTractors = tParser.parseDataSet(response.getBody());
					
					// create the adapter for the parsed list and set it on the UI thread
					adapter = new TractorAdapter(TractorSearchActivity.this, listTractors);					
					uiHandler.post(new Runnable() {
						public void run() {
							listViewTractors.setAdapter(adapter);
							if ( listTractors.size() == 0 ) {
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
		getMenuInflater().inflate(R.menu.tractor_search, menu);
		// Hide the version 5 menu group when the service version is below 5
		if ( LoadMaster.SERVICE_VERSION < 5 ) {
			menu.setGroupVisible(R.id.menuGroup_tractor_search_5, false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// True is returned for every item, including ids this switch does not match.
		switch ( item.getItemId() ) {
			case R.id.menu_search:
				runSearch(txtSearch, listViewTractors);
				break;
			case R.id.menu_advanced_search:
				// Advanced search opens TractorActivity in search mode rather than searching on
				// this screen.
				Intent i = new Intent(this, TractorActivity.class);
				i.putExtra("searchMode", true);
				startActivity(i); 
				break;
		}
		return true;
	}

	
	/**
	 * Shows each tractor's toString in a generic_listrow row; the item id is simply the row
	 * position.
	 */
	static class TractorAdapter extends BaseAdapter {
	
		Context context;
		List<Tractor> tractors;
		
		public TractorAdapter(Context context, List<Tractor> tractors) {
			this.context = context;
			this.tractors = tractors;
		}
		@Override
		public int getCount() {
			return tractors.size();
		}
	
		@Override
		public Object getItem(int position) {
			return tractors.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Tractor tractor = tractors.get(position);
			
			// A recycled row view is reused and only its text is reset; a new one is inflated with
			// no parent.
			if ( convertView == null ) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.generic_listrow, null);
			}
			
			TextView tvText = (TextView)convertView.findViewById(R.id.listText);
			tvText.setText(tractor.toString());
			
			return convertView;
		}
		
	}
	
	/**
	 * Hides the progress bar; posted to uiHandler as the final step of every background request.
	 */
	class DismissProgressRunnable implements Runnable {

		@Override
		public void run() {
			pb.setVisibility(View.GONE);
		}
		
	}
}
