/*
 * Searches EDI orders, lists the matches, and opens a tapped order's details in EdiOrderActivity.
 * A search starts one of three ways: an express search for the logged-in user, run at startup when
 * the "isExpressSearch" extra is true; a search on the typed key, from the keyboard's search
 * action or the menu; or an advanced search using the "params" extra. Each path makes its web
 * service call on a new worker thread and parses the body into EdiOrder objects. The worker then
 * posts to uiHandler to bind the list and finally posts DissmissProgressRunnable to hide the
 * progress bar that was shown before the thread started. listOrders and adapter are written by the
 * worker and read by the posted runnable.
 */
package com.tms.android.edi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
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

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.lib.EmptyListHandler;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.EdiOrderParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class EdiSearchActivity extends ActionBarActivity {

	EdiOrderAdapter adapter;
	List<EdiOrder> listOrders = new ArrayList<EdiOrder>();
	EditText txtSearch;
	ListView listViewOrders;
	/**
	 * Created while the activity is constructed on the main thread, so everything posted here runs
	 * on the UI thread.
	 */
	Handler uiHandler = new Handler();
	EmptyListHandler emptyListHandler = new EmptyListHandler();
	Intent intent;
	ProgressBar pb;
	/**
	 * Chooses between the express search and the typed-key search, and controls whether the
	 * refresh menu group is shown.
	 */
	boolean isExpressSearch;

	// When the activity is started up
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_generic_search);

		intent = getIntent();

		// getBoolean returns false when the key is missing.
		isExpressSearch = intent.getExtras().getBoolean("isExpressSearch");

		pb = (ProgressBar) findViewById(R.id.progressBar);
		pb.setVisibility(View.GONE);
		
		txtSearch = (EditText) findViewById(R.id.txtSearch);
		listViewOrders = (ListView) findViewById(R.id.searchListView);

		txtSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the box clears the previous key before the next one is typed.
				txtSearch.setText("");

			}
		});

		txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Only the search action is consumed; returning false for other actions leaves
				// them to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					runSearch(txtSearch, listViewOrders, isExpressSearch);
					handled = true;
				}
				return handled;
			}
		});

		// Click on any single entry from the list to load its details and
		// open it in the order screen
		listViewOrders.setAdapter(adapter);
		listViewOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				final EdiOrder order= (EdiOrder) listViewOrders
						.getItemAtPosition(position);
				pb.setVisibility(View.VISIBLE);
				// The detail lookup runs off the UI thread because it makes a network call; pb
				// stays visible until the final post hides it.
				Thread thread = new Thread() {

					public void run() {
						Looper.prepare(); // For Preparing Message Pool for
											// the child Thread
						try {
							WebServiceQuery ws = new WebServiceQuery(
									getApplicationContext(), order.getId(),
									WebServiceQuery.EDI_ORDER_DETAIL);

							final TmsResponse response = ws.callWebService();

							// The details are parsed and the order screen opened only when the
							// body is non-empty; otherwise only the progress bar is hidden.
							if (!Util.isEmptyString(response.getBody()))

								uiHandler.post(new Runnable() {

									@Override
									public void run() {
										try {
										EdiOrderParser parser = new EdiOrderParser(
												WebServiceQuery.EDI_ORDER_DETAIL);
										List<EdiOrder> singleOrder = parser
												.parseDataSet(response.getBody());
										Intent intent = new Intent();
										intent.setClass(
												getApplicationContext(),
												EdiOrderActivity.class);
										// Only the first parsed order is passed on; an empty parse
										// throws at get(0), which the catch below logs, and no
										// screen opens.
										intent.putExtra("data",
												singleOrder.get(0));
										intent.putExtra("isExpressSearch",
												isExpressSearch);
										pb.setVisibility(View.GONE);
										startActivity(intent);
										} catch (Exception e) {
											Log.e("Loadmaster",
													"Unable to parse results");
										}

									}
								});
						} catch (Exception e) {
							Log.e("Loadmaster",
									"Unable to parse results");
						}

						// Posted whether or not the lookup succeeded, so the bar is always hidden;
						// the handler runs posts in order, so this runs after the detail runnable.
						uiHandler.post(new DissmissProgressRunnable());

					}
				};

				thread.start();
			}

		});
		// Express mode searches at once; an advanced search hides the box and loads from "params";
		// with neither, the screen waits for the user to type.
		if (isExpressSearch) {
			runSearch(txtSearch, listViewOrders, isExpressSearch);
		} else {
			if (intent.hasExtra("params")) {
				txtSearch.setVisibility(View.GONE);
				populateList();
			}
		}

	}

	private void runSearch(final EditText txtSearch,
			final ListView listViewOrders, final boolean isExpressSearch) {

		pb.setVisibility(View.VISIBLE);
		Thread thread = new Thread() {

			public void run() {
				Looper.prepare(); // For Preparing Message Pool for
									// the child Thread
				String searchKey;
				try {
					// The key is trimmed and URL-encoded as UTF-8, so "AB 12" is sent as "AB+12";
					// if encoding throws, the raw trimmed text is used.
					searchKey = URLEncoder.encode(txtSearch.getText()
							.toString().trim(), "UTF-8");
				} catch (Exception e) {
					searchKey = txtSearch.getText().toString().trim();
				}

				TmsResponse response;
				// Express search service call
				// Search based on logged in user ID.
				if (isExpressSearch) {

					// Express search ignores the typed key and queries by the stored "currentUser"
					// preference, or by "" if none is stored.
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(LoadMaster
									.getLoadmasterContext());
					WebServiceQuery ws = new WebServiceQuery(
							getApplicationContext(),
							prefs.getString("currentUser", ""),
							WebServiceQuery.EDI_ORDER_EXPRESS);
					
					response = ws.callWebService();
				}
				// Search service call using the entered search key
				else {
					WebServiceQuery ws = new WebServiceQuery(
							getApplicationContext(), searchKey,
							WebServiceQuery.EDI_ORDER_LIST);
					
					response = ws.callWebService();
				}

				if (!Util.isEmptyString(response.getBody())) {
					// Express and keyed results share the list parser and the same binding step.
					EdiOrderParser parser = new EdiOrderParser(
							WebServiceQuery.EDI_ORDER_LIST);
					listOrders = parser.parseDataSet(response.getBody());
					adapter = new EdiOrderAdapter(EdiSearchActivity.this,
							listOrders);

					uiHandler.post(new Runnable() {

						@Override
						public void run() {
							listViewOrders.setAdapter(adapter);
							// An empty result signals emptyListHandler so the user is told nothing
							// matched.
							if (listOrders.size() == 0)
								emptyListHandler.sendEmptyMessage(0);
						}
					});

				}
				uiHandler.post(new DissmissProgressRunnable());
			}
		};
		thread.start();

		// The keyboard is hidden on the UI thread while the worker is still running.
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// hide virtual keyboard
		inputManager.hideSoftInputFromWindow(
				txtSearch.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

	}

	private void populateList() {

		// params is already a query string, passed straight to callWebService, so the query is
		// built with an empty key.
		final String params = intent.getStringExtra("params");
		pb.setVisibility(View.VISIBLE);
		Thread thread = new Thread() {

			public void run() {
				Looper.prepare(); // For Preparing Message Pool for
									// the child Thread

				WebServiceQuery ws = new WebServiceQuery(
						getApplicationContext(), "",
						WebServiceQuery.ADVANCED_EDI_ORDER_SEARCH);

				TmsResponse response = ws.callWebService(params);

				if (!Util.isEmptyString(response.getBody())) {
					EdiOrderParser parser = new EdiOrderParser(
							WebServiceQuery.EDI_ORDER_LIST);
					listOrders = parser.parseDataSet(response.getBody());
					adapter = new EdiOrderAdapter(EdiSearchActivity.this,
							listOrders);

					uiHandler.post(new Runnable() {

						@Override
						public void run() {
							listViewOrders.setAdapter(adapter);
							if (listOrders.size() == 0)
								emptyListHandler.sendEmptyMessage(0);
						}
					});

				}
				else if(response.getCode()==204){
					emptyListHandler.sendEmptyMessage(0);
				}
				uiHandler.post(new DissmissProgressRunnable());
			}
		};
		thread.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.edi_order_search, menu);
		// Below service version 5 the items in this group are hidden.
		if (LoadMaster.SERVICE_VERSION < 5)
			menu.setGroupVisible(
					R.id.menuGroup_edi_order_search_5,
					false);
		// Refresh repeats the express search only, so it is hidden otherwise; the refresh case
		// below also checks the flag.
		if (!isExpressSearch)
			menu.setGroupVisible(R.id.menuGroup_refresh, false);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_advanced_search:
			// Advanced search reuses EdiOrderActivity with "searchMode" set instead of a separate
			// screen.
			Intent intent = new Intent(this, EdiOrderActivity.class);
			intent.putExtra("searchMode", true);
			startActivity(intent);
			break;
		case R.id.menu_search:
			runSearch(txtSearch, listViewOrders, isExpressSearch);
			break;
		case R.id.menu_refresh:
			if (isExpressSearch)
				runSearch(txtSearch, listViewOrders, isExpressSearch);
			break;
		}
		return true;
	}

	/**
	 * Posted at the end of each worker so the progress bar is hidden on the UI thread.
	 */
	class DissmissProgressRunnable implements Runnable {

		public void run() {
			pb.setVisibility(View.GONE);
		}

	}
}
