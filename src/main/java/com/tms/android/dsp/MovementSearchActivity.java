/*
 * Lets the user find movements, either by free text typed into the search box or, when the
 * launching intent carries a "params" extra, by loading results for those criteria as soon as the
 * screen opens. Each web call runs on its own worker thread, and results come back through
 * uiHandler, so list, toast and navigation work happens on the UI thread. Tapping a result fetches
 * its details the same way and opens MovementActivity with the parsed movement. The progress bar
 * is shown before each call and hidden by a posted DismissProgressRunnable afterwards.
 */
package com.tms.android.dsp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.lib.EmptyListHandler;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.MovementParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class MovementSearchActivity extends ActionBarActivity {

	EditText txtSearch;
	ListView listViewMovements;
	MovementAdapter adapter;
	/**
	 * Replaced by the latest parse result after each search; the posted Runnables read it to
	 * decide whether the empty-list message is sent.
	 */
	List<Movement> listMovements = new ArrayList<Movement>();
	Intent i;
	ProgressBar pb;
	EmptyListHandler emptyListHandler = new EmptyListHandler();
	/**
	 * Created while the activity is constructed on the main thread, so anything posted to it from
	 * a worker thread runs on the UI thread.
	 */
	Handler uiHandler = new Handler();
	
	private void initUI() {
		setContentView(R.layout.activity_generic_search);

		txtSearch = (EditText) findViewById(R.id.txtSearch);
		listViewMovements = (ListView) findViewById(R.id.searchListView);

		i = getIntent();
		pb = (ProgressBar) findViewById(R.id.progressBar);
		// Hidden until a web call starts; each call shows it and each worker thread posts its
		// dismissal when done.
		pb.setVisibility(View.GONE);

		txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action starts a search; returning false leaves other
				// actions to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					runSearch(txtSearch, listViewMovements);
					return true;
				}
				return false;
			}
		});

		listViewMovements.setAdapter(adapter);

		listViewMovements.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				final Movement movement = (Movement) listViewMovements.getItemAtPosition(position);

				pb.setVisibility(View.VISIBLE);
				Thread t = new Thread() {
					public void run() {
						// Gives this worker thread its own Looper; results still reach the screen
						// only through uiHandler posts.
						Looper.prepare();

						try {

							WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), movement.getId(), WebServiceQuery.MOVEMENT_DETAIL);
							final TmsResponse response = ws.callWebService();

							if (response.getBody() != null) {
								uiHandler.post(new Runnable() {
									@Override
									public void run() {
										MovementParser mParser = new MovementParser(WebServiceQuery.MOVEMENT_DETAIL);
										List<Movement> singleMovement = mParser.parseDataSet(response.getBody());

										Intent movementActivity = new Intent();
										movementActivity.setClass(getApplicationContext(), MovementActivity.class);
										pb.setVisibility(View.GONE);
										// An empty parse result shows the same toast as a failed
										// call instead of opening an empty details screen.
										if (singleMovement.size() > 0) {
											movementActivity.putExtra("data", singleMovement.get(0));
											startActivity(movementActivity);
										} else {
											Toast.makeText(MovementSearchActivity.this, "Could not show movement details. Please try again.", Toast.LENGTH_LONG).show();
										}
									}
								});
							}
						} catch (Exception e) {
							// Any failure, including the web call itself, is logged and shown as a
							// toast. The dismiss post below still runs.
							Log.e("Loadmaster", "Unable to load movement details", e);
							uiHandler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(MovementSearchActivity.this, "Could not show movement details. Please try again.", Toast.LENGTH_LONG).show();
								}
							});
						}

						// Posted after any success Runnable, so in queue order it runs after it
						// and hides the bar whether the call worked, failed or returned no body.
						uiHandler.post(new DismissProgressRunnable());
					}
				};

				t.start();

			}
		});
		
		// A "params" extra means the criteria came from the caller, so the search box is hidden
		// and results load at once.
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
	 * Hides the keyboard right after starting the worker thread, without waiting for results; when
	 * the body is null the list keeps its previous adapter and only the progress bar is dismissed.
	 */
	private void runSearch(final EditText txtSearch, final ListView listViewMovements) {
		pb.setVisibility(View.VISIBLE);
		Thread t = new Thread() {
			public void run() {
				Looper.prepare();

				String query;
				try {
					// Encodes the typed text for the request, for example "north yard" becomes
					// "north+yard"; if encoding throws, the raw text is sent instead.
					query = URLEncoder.encode(txtSearch.getText().toString(), "UTF-8");
				}
				catch (Exception e) {
					query = txtSearch.getText().toString();
				}

				WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), query, WebServiceQuery.MOVEMENT_LIST);
				TmsResponse response = ws.callWebService();

				if (response.getBody() != null) {
					MovementParser parser = new MovementParser(WebServiceQuery.MOVEMENT_LIST);

					listMovements = parser.parseDataSet(response.getBody());
					adapter = new MovementAdapter(MovementSearchActivity.this, listMovements);
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							listViewMovements.setAdapter(adapter);

							if (listMovements.size() == 0)
								emptyListHandler.sendEmptyMessage(0);
						}
					});
				}
				uiHandler.post(new DismissProgressRunnable());
			}
		};

		t.start();

		InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(txtSearch.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void populateList() {
		final String params = i.getStringExtra("params");
		pb.setVisibility(View.VISIBLE);
		Thread t = new Thread() {
			public void run() {
				Looper.prepare();

				// The query string is empty because the search criteria travel separately as the
				// params argument to callWebService.
				WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), "", WebServiceQuery.ADVANCED_MOVEMENT_SEARCH);
				TmsResponse response = ws.callWebService(params);

				if (response.getBody() != null) {
					MovementParser parser = new MovementParser(WebServiceQuery.MOVEMENT_LIST);

					listMovements = parser.parseDataSet(response.getBody());
					adapter = new MovementAdapter(MovementSearchActivity.this, listMovements);
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							listViewMovements.setAdapter(adapter);

							if (listMovements.size() == 0)
								emptyListHandler.sendEmptyMessage(0);
						}
					});
				} else {
					if (response.getCode() == 204) {//204 No Content: show the empty list message
						emptyListHandler.sendEmptyMessage(0);
					}
				}
				uiHandler.post(new DismissProgressRunnable());
			}
		};

		t.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.tractor_search, menu);

		//Search options are displayed depending on the version level of the web service;
		if (LoadMaster.SERVICE_VERSION < 5) {
			// For example, a service version of 4 hides this group, while 5 or higher keeps it
			// visible.
			menu.setGroupVisible(R.id.menuGroup_tractor_search_5, false);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		case R.id.menu_search:
			runSearch(txtSearch, listViewMovements);
			break;

		case R.id.menu_advanced_search:
			// Opens MovementActivity in search mode rather than showing a movement; this local i
			// shadows the field holding the launching intent.
			Intent i = new Intent(this, MovementActivity.class);
			i.putExtra("searchMode", true);
			startActivity(i);
			break;
		default:
			break;
		}
		return true;
	}

	//Class to handle update of progress bar from the UI thread
	class DismissProgressRunnable implements Runnable {
		@Override
		public void run() {
			pb.setVisibility(View.GONE);
		}
	}

}
