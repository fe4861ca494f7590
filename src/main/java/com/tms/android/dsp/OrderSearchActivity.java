/*
 * Searches orders on the server, lists the matches and opens full order details when one is
 * tapped. A search runs with the typed text from the keyboard search action or the menu item. It
 * can also run automatically on start with a prebuilt "params" string from the Intent, which hides
 * the search box. Each web call runs on its own thread, where list results are parsed, and adapter
 * swaps, toasts and hiding the progress bar are posted to uiHandler. Tapping a row fetches
 * ORDER_DETAIL for that order and starts OrderActivity with the parsed Order under "data", while
 * the advanced-search menu item starts OrderActivity in search mode.
 */
package com.tms.android.dsp;

import android.content.Context;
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
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.OrderParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Displays an order search activity.
 *
 *
 */
public class OrderSearchActivity extends ActionBarActivity {
    EditText txtSearch;
    ListView listViewOrders;
    /**
     * Replaced with each new result list inside runnables posted to the UI thread, never added to
     * in place.
     */
    List<Order> listOrders = new ArrayList<Order>();
    OrderAdapter adapter;
    Intent i;
    ProgressBar pb;

    /**
     * Bound to the Looper of the thread that creates the activity. Worker threads use it to reach
     * the UI.
     */
    Handler uiHandler = new Handler();
    /**
     * Receives message 0 whenever a search returns no orders.
     */
    EmptyListHandler emptyListHandler = new EmptyListHandler();

    private void initUI() {
        setContentView(R.layout.activity_generic_search);
        txtSearch = (EditText) findViewById(R.id.txtSearch);
        listViewOrders = (ListView) findViewById(R.id.searchListView);
        i = getIntent();
        pb = (ProgressBar) findViewById(R.id.progressBar);
        pb.setVisibility(View.GONE);

        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the IME search action is consumed. Other editor actions return false and
                // keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    runSearch(txtSearch, listViewOrders);
                    handled = true;
                }
                return handled;
            }
        });

        listViewOrders.setAdapter(adapter);
        listViewOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
             @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Only the order's id is used; the full record is fetched fresh from the server.
                final Order order = (Order) listViewOrders.getItemAtPosition(position);

                pb.setVisibility(View.VISIBLE);

                Thread t = new Thread() {
                    @Override
                    public void run() {
                        // Gives the worker thread a Looper so Handler creation on it during the
                        // web call does not fail.
                        Looper.prepare();
                        try {
                            WebServiceQuery ws = new WebServiceQuery(getApplicationContext(),
                                    order.getId(), WebServiceQuery.ORDER_DETAIL);
                            final TmsResponse response = ws.callWebService();

                            // A null body triggers the error toast. A non-null body is parsed on
                            // the UI thread, and an empty parse result shows the same message.
                            if (response.getBody() != null) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        OrderParser parser = new OrderParser(WebServiceQuery.ORDER_DETAIL);
                                        List<Order> singleOrder = parser.parseDataSet(response
                                                .getBody());
                                        pb.setVisibility(View.GONE);

                                        if (singleOrder.size() > 0) {
                                            Intent orderActivity = new Intent();
                                            orderActivity.setClass(getApplicationContext(),
                                                    OrderActivity.class);
                                            orderActivity.putExtra("data", singleOrder.get(0));
                                            startActivity(orderActivity);
                                        } else {
                                            Toast.makeText(OrderSearchActivity.this,
                                                    "Could not retrieve order details, please try again.",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            } else {
                                postOrderError();
                            }
                        } catch (Exception e) {
                            Log.e("Loadmaster", "Unable to parse results");
                            postOrderError();
                        }

                        // Posted last, after any success or error runnable, so the progress bar is
                        // hidden in every outcome, including an exception.
                        uiHandler.post(new DismissProgressRunnable());
                    }
                };

                t.start();
            }
        });

        // When a "params" extra is present, the search box is hidden and an ADVANCED_ORDER_SEARCH
        // runs at once with those params.
        if (i.hasExtra("params")) {
            txtSearch.setVisibility(View.GONE);
            populateList();
        }
    }

    /**
     * Callers run on worker threads, so the toast is posted to the UI thread rather than shown
     * directly.
     */
    private void postOrderError() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(OrderSearchActivity.this,
                        "Could not retrieve order details, please try again.",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
    }

    private void runSearch(final EditText txtSearch, final ListView listViewOrders) {
        pb.setVisibility(View.VISIBLE);
        Thread t = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                String query;

                try {
                    // The search text is trimmed and URL-encoded as UTF-8, so "ABC 12" becomes
                    // "ABC+12". If encoding throws, the trimmed raw text is sent instead.
                    query = URLEncoder.encode(txtSearch.getText().toString().trim(), "UTF-8");
                } catch (Exception e) {
                    query = txtSearch.getText().toString().trim();
                }

                final WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), query, WebServiceQuery.ORDER_LIST);
                final TmsResponse response = ws.callWebService();

                // With a null body the list is left as it was and only the progress bar is hidden.
                if (response.getBody() != null) {
                    OrderParser parser = new OrderParser(WebServiceQuery.ORDER_LIST);
                    final List<Order> orders = parser.parseDataSet(response.getBody());
                    // The adapter is built on the worker thread, but it is attached to the
                    // ListView only in the posted runnable.
                    final OrderAdapter newAdapter = new OrderAdapter(OrderSearchActivity.this, orders);

                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listOrders = orders;
                            adapter = newAdapter;
                            listViewOrders.setAdapter(adapter);
                            // An empty result still replaces the old list, so earlier matches
                            // disappear before the empty-list handler is signalled.
                            if (listOrders.size() == 0) {
                                emptyListHandler.sendEmptyMessage(0);
                            }
                        }
                    });
                }

                uiHandler.post(new DismissProgressRunnable());
            }
        };

        t.start();
        // The keyboard is hidden right after the thread starts, without waiting for results.
        InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(txtSearch.getApplicationWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void populateList() {
        final String params = i.getStringExtra("params");

        pb.setVisibility(View.VISIBLE);
        Thread t = new Thread() {
            @Override
            public void run() {
                Looper.prepare();

                // The query string is empty because the criteria travel as the params argument to
                // callWebService.
                final WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), "", WebServiceQuery.ADVANCED_ORDER_SEARCH);
                final TmsResponse response = ws.callWebService(params);

                // The body is checked with Util.isEmptyString rather than a null test. The result
                // is read with the ORDER_LIST parser, the same one a plain search uses.
                if (!Util.isEmptyString(response.getBody())) {
                    OrderParser parser = new OrderParser(WebServiceQuery.ORDER_LIST);
                    final List<Order> orders = parser.parseDataSet(response.getBody());
                    final OrderAdapter newAdapter = new OrderAdapter(OrderSearchActivity.this, orders);

                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listOrders = orders;
                            adapter = newAdapter;
                            listViewOrders.setAdapter(adapter);
                            if (listOrders.size() == 0) {
                                emptyListHandler.sendEmptyMessage(0);
                            }
                        }
                    });
                } else {
                    // HTTP 204: no orders matched
                    if (response.getCode() == 204) {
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
        getMenuInflater().inflate(R.menu.user_search, menu);
        // The items in menuGroup_user_search_5 are hidden when LoadMaster.SERVICE_VERSION is below
        // 5; version 4, for example, hides them.
        if (LoadMaster.SERVICE_VERSION < 5) {
            menu.setGroupVisible(R.id.menuGroup_user_search_5, false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // OrderActivity is opened with a "searchMode" extra. OrderRatingFragment checks only that
        // this extra is present.
        case R.id.menu_advanced_search: {
                    Intent i = new Intent(this, OrderActivity.class);
                    i.putExtra("searchMode", true);
                    startActivity(i);
                }
                break;
        // Runs the same search as the keyboard search action, using the current text.
        case R.id.menu_search:
                    runSearch(txtSearch, listViewOrders);
                break;
        default:
                 break;
        }

        // Returns true for every item, including ids that fall to the default case.
        return true;
    }

    /**
     * A Runnable that hides the progress bar.
     *
     */
    class DismissProgressRunnable implements Runnable {
        @Override
        public void run() {
            pb.setVisibility(View.GONE);
        }
    }
}
