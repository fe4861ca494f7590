/*
 * Searches drivers through a web service, lists the matches, and when one is tapped loads the full
 * record and opens DriverActivity with it. A search starts from the search box, through the
 * keyboard action or the menu item, or at once from the launching intent's "params" extra with the
 * box hidden. Each network call runs on a new background thread. That thread parses the response
 * and posts list updates, toasts and progress-bar dismissal to uiHandler on the main thread. The
 * search threads replace listDrivers and adapter, which are then read on the main thread.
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
import com.tms.android.parsers.DriverParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class DriverSearchActivity extends ActionBarActivity {
	List<Driver> listDrivers = new ArrayList<Driver>(); 
	EditText txtSearch;
	ListView listViewDrivers;
	DriverAdapter adapter;
	ProgressBar pb;
	/**
	 * Created while the activity is built on the main thread, so runnables posted here run on that
	 * thread and may touch views.
	 */
	Handler uiHandler = new Handler();
	/**
	 * Launching intent, read in initUI and again by populateList for its "params" extra.
	 */
	Intent i;
	EmptyListHandler emptyListHandler = new EmptyListHandler();

	private void initUI() {
		setContentView(R.layout.activity_generic_search);

		i = getIntent();

		pb = (ProgressBar) findViewById(R.id.progressBar);
		pb.setVisibility(View.GONE);
		txtSearch = (EditText) findViewById(R.id.txtSearch);
		listViewDrivers = (ListView) findViewById(R.id.searchListView);
		listViewDrivers.setClickable(true);
		// adapter is still unset at this point; a DriverAdapter is attached only after a search
		// returns.
		listViewDrivers.setAdapter(adapter);

		// The keyboard's search action runs the same search as the menu item. Other editor actions
		// return false, leaving them to default handling.
		txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							runSearch(txtSearch, listViewDrivers);
							handled = true;
						}
						return handled;
					}
				});

		listViewDrivers.setAdapter(adapter);
		listViewDrivers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(
					AdapterView<?> parent, View v, int index, long id) {
				// The tapped item is a record from the list search; only its id is used to fetch
				// the full detail.
				final Driver driver = (Driver) listViewDrivers.getItemAtPosition(index);
				// load the full driver record and open it in the driver activity
				pb.setVisibility(View.VISIBLE);

				Thread t = new Thread() {
					public void run() {
						// Android needs a Looper on a thread before a Handler or Toast can be
						// created there.
						Looper.prepare();
						
						try {
							WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), driver.getId(), WebServiceQuery.DRIVER_DETAIL);
							final TmsResponse response = ws.callWebService();
							
							if (response.getBody() != null) {
								uiHandler.post(new Runnable() {
									public void run() {
										DriverParser dParser = new DriverParser(WebServiceQuery.DRIVER_DETAIL, "");
										// Strips every character outside the range from space to
										// DEL before parsing. An empty parse result shows a toast
										// instead of opening the activity.
										List<Driver> driver = dParser.parseDataSet(response.getBody().replaceAll("[^\\x20-\\x7f]", ""));
										
										pb.setVisibility(View.GONE);
										if (driver.size() > 0) {
											Intent driverActivity = new Intent();
											driverActivity.setClass(getApplicationContext(), DriverActivity.class);
											// The whole Driver is passed as a Serializable extra
											// under "data".
											driverActivity.putExtra("data", driver.get(0));
											startActivity(driverActivity);
										} else {
											uiHandler.post(new Runnable() {
												public void run() {
													Toast.makeText(getApplicationContext(), "Unable to load driver record.", Toast.LENGTH_SHORT).show();
												}
											});
										}
									}
								});
								
							}
						
						} catch ( Exception e) {
							// Any failure in the call or parse setup is logged and reported with a
							// toast; the progress bar is still hidden by the post below.
							Log.e("Loadmaster", "Unable to parse results");
							uiHandler.post(new Runnable() {
								public void run() {
									Toast.makeText(getApplicationContext(), "Unable to load driver record.", Toast.LENGTH_SHORT).show();
								}
							});
						}
						
						// Posted after the call whether it succeeded, threw, or returned no body.
						uiHandler.post(new DismissProgressRunnable());
					}
				};
				t.start();
			}
		});
		
		// With a "params" extra, the screen runs that query at once and hides the free-text box.
		if ( i.hasExtra("params") ) {
			txtSearch.setVisibility(View.GONE);
			populateList();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initUI();
	}
	
	private void runSearch(final EditText txtSearch, final ListView listViewDrivers) {
		// show progress bar
		pb.setVisibility(View.VISIBLE);

		Thread t = new Thread() {
			public void run() {
				Looper.prepare();
				
				String query;
				try {
					// The typed text is URL-encoded as UTF-8 for the query; if encoding throws,
					// the raw text is sent instead.
					query = URLEncoder.encode(txtSearch.getText().toString(), "UTF-8");
				} catch ( Exception e ) {
					query = txtSearch.getText().toString();
				}
				
				final WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), query, WebServiceQuery.DRIVER_LIST);
				final TmsResponse response = ws.callWebService();
				// An empty or null body leaves the previous list and adapter untouched and sends
				// no empty-list message.
				if (!Util.isEmptyString(response.getBody())) {
					DriverParser parser = new DriverParser(WebServiceQuery.DRIVER_LIST, "");
					listDrivers = parser.parseDataSet(response.getBody());

					adapter = new DriverAdapter(DriverSearchActivity.this, listDrivers);
					uiHandler.post(new Runnable() {
						public void run() {
							listViewDrivers.setAdapter(adapter);
							
							// Zero parsed drivers signals emptyListHandler after the empty adapter
							// is attached.
							if ( listDrivers.size() == 0 ) {
								emptyListHandler.sendEmptyMessage(0);
							}
						}
					});
				}

				uiHandler.post(new DismissProgressRunnable());
			}
		};
		t.start();

		// Runs on the main thread right after the worker starts, so the keyboard closes without
		// waiting for results.
		InputMethodManager in = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(txtSearch.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	private void populateList() {
		final String params = i.getStringExtra("params");
		// show progress bar
		pb.setVisibility(View.VISIBLE);

		Thread t = new Thread() {
			public void run() {
				Looper.prepare();

				final WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), "", WebServiceQuery.ADVANCED_DRIVER_SEARCH);
				// The intent's params go to callWebService while the query string is empty.
				final TmsResponse response = ws.callWebService(params);
				if (!Util.isEmptyString(response.getBody())) {
					DriverParser parser = new DriverParser(WebServiceQuery.DRIVER_LIST);
					listDrivers = parser.parseDataSet(response.getBody());

					adapter = new DriverAdapter(DriverSearchActivity.this, listDrivers);
					uiHandler.post(new Runnable() {
						public void run() {
							listViewDrivers.setAdapter(adapter);
							
							if ( listDrivers.size() == 0 ) {
								emptyListHandler.sendEmptyMessage(0);
							}
						}
					});
				} else if ( response.getCode() == 204 ) {
					// A 204 (no content) status with an empty body still signals the empty-list
					// handler; other empty responses show nothing.
					emptyListHandler.sendEmptyMessage(0);
				}

				uiHandler.post(new DismissProgressRunnable());
			}
		};
		t.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.user_search, menu);
		
		// Hides this menu group when LoadMaster.SERVICE_VERSION is below 5.
		if ( LoadMaster.SERVICE_VERSION < 5 ) {
			menu.setGroupVisible(R.id.menuGroup_user_search_5, false);
		}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId() ) {
		case R.id.menu_advanced_search:
			// Advanced search opens DriverActivity with searchMode set, not a separate search
			// screen.
			Intent i = new Intent(this, DriverActivity.class);
			i.putExtra("searchMode", true);
			startActivity(i);
			break;
		case R.id.menu_search:
			runSearch(txtSearch, listViewDrivers);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Posted to uiHandler so the progress bar is hidden on the main thread.
	 */
	class DismissProgressRunnable implements Runnable {
		public void run() {
			pb.setVisibility(View.GONE);
		}
	}

	/**
	 * Wraps one fixed driver list; each search builds a new adapter rather than changing this
	 * list.
	 */
	static class DriverAdapter extends BaseAdapter {
		Context context;
		List<Driver> drivers;
		
		public DriverAdapter(Context context, List<Driver> drivers) {
			this.context = context;
			this.drivers = drivers;
		}
		
		@Override
		public int getCount() {
			return drivers.size();
		}


		@Override
		public Object getItem(int position) {
			return drivers.get(position);
		}


		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Driver driver = drivers.get(position);
		
			// Inflates generic_listrow only when no recycled view is offered, then sets its text
			// from Driver.toString, such as "42 - Ann Lee".
			if ( convertView == null ) {
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.generic_listrow, null);
			}
		
			TextView tvText = (TextView) convertView.findViewById(R.id.listText);
			tvText.setText(driver.toString());
			return convertView;
		}
	}
}
