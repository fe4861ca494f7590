/*
 * Lets the user find carriers and open one carrier's details. A search can start in three ways.
 * The keyboard search action and the search menu item run a text query, and a "params" extra in
 * the launching intent runs an advanced search at start-up in place of the text box. Each network
 * call runs on its own worker thread, which parses the response with CarrierParser and posts the
 * list and adapter to the main thread through uiHandler. The progress bar is shown before the
 * thread starts and hidden by a posted DismissProgressRunnable, and tapping a result fetches that
 * carrier's detail record and opens CarrierActivity with it.
 */
package com.tms.android.drs;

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
import android.view.MenuInflater;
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
import com.tms.android.parsers.CarrierParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class CarrierSearchActivity extends ActionBarActivity {

    /**
     * Replaced on each search by a worker thread, and attached to the list view only in a runnable
     * posted to the main thread.
     */
    CarrierAdapter adapter;
    Intent i;
    ListView listViewCarriers;
    EditText txtSearch;
    ProgressBar pb;

    /**
     * Holds the latest parsed results; each search reassigns it rather than clearing it.
     */
    List<Carrier> listCarriers = new ArrayList<Carrier>();
    /**
     * Receives a message when a search yields no carriers.
     */
    EmptyListHandler emptyListHandler = new EmptyListHandler();
    Handler uiHandler = new Handler();

    /**
     * Sets up the layout and listeners; called once from onCreate. The list view is given adapter
     * here before any search has assigned it, so rows appear only after a search posts a new
     * adapter.
     */
    private void initUI() {

        setContentView(R.layout.activity_generic_search);
        i = this.getIntent();
        pb = (ProgressBar) findViewById(R.id.progressBar);
        pb.setVisibility(View.GONE);

        txtSearch = (EditText) findViewById(R.id.txtSearch);
        listViewCarriers = (ListView) findViewById(R.id.searchListView);
        listViewCarriers.setClickable(true);
        listViewCarriers.setAdapter(adapter);


        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action runs a query; returning false for other
                // actions leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    runSearch(txtSearch, listViewCarriers);
                    handled = true;
                }
                return handled;
            }
        });

        listViewCarriers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {

                // The item is the Carrier itself, because CarrierAdapter.getItem returns the list
                // element.
                final Carrier carrier = (Carrier) listViewCarriers.getItemAtPosition(position);

                pb.setVisibility(View.VISIBLE);
                Thread t = new Thread() {
                    public void run() {

                        // Gives this worker thread a Looper so code running on it may create
                        // Handlers, which would otherwise throw.
                        Looper.prepare();
                        try {

                            // The id is URL-encoded before it goes into the request. An encoding
                            // failure lands in the catch below, which tells the user.
                            WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), URLEncoder.encode(carrier.getId(), "UTF-8"), WebServiceQuery.CARRIER_DETAIL);
                            // Blocking call on the worker thread; an empty body skips parsing, and
                            // only the progress bar is hidden.
                            final TmsResponse response = ws.callWebService();
                            if (!Util.isEmptyString(response.getBody())) {
                                uiHandler.post(new Runnable() {
                                    public void run() {
                                        // Parsing and the follow-up navigation run on the main
                                        // thread inside this runnable.
                                        CarrierParser cParser = new CarrierParser(WebServiceQuery.CARRIER_DETAIL);
                                        List<Carrier> carrier = cParser.parseDataSet(response.getBody());

                                        // Only the first parsed carrier is passed on, under the
                                        // "data" extra, which requires Carrier to be Parcelable or
                                        // Serializable for putExtra.
                                        if (carrier.size() > 0) {
                                            Intent carrierActivity = new Intent();
                                            carrierActivity.setClass(getApplicationContext(), CarrierActivity.class);
                                            carrierActivity.putExtra("data", carrier.get(0));
                                            // The bar is hidden before the new screen starts; the
                                            // DismissProgressRunnable posted later hides it again.
                                            pb.setVisibility(View.GONE);
                                            startActivity(carrierActivity);
                                        } else {
                                            Toast.makeText(CarrierSearchActivity.this, "Unable to get carrier details. Please try again.", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }

                        } catch (Exception e) {
                            // Failures thrown on this worker thread, such as from encoding or the
                            // web call, are logged and reported with a toast posted to the main
                            // thread.
                            Log.e("Loadmaster", "Unable to load carrier", e);
                            uiHandler.post(new Runnable() {
                                public void run() {
                                    Toast.makeText(CarrierSearchActivity.this, "Unable to load carrier.", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        // Runs after both the normal and the failure path, so the bar is hidden
                        // either way.
                        uiHandler.post(new DismissProgressRunnable());
                    }
                };
                t.start();
            }
        });

        // A launch carrying advanced-search parameters hides the text box and loads results
        // straight away.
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
     * Text search: encodes the query, calls the carrier list service on a worker thread and swaps
     * in a new adapter on the main thread.
     */
    private void runSearch(final EditText txtSearch, final ListView listViewCarriers) {
        pb.setVisibility(View.VISIBLE);
        Thread t = new Thread() {
            public void run() {

                Looper.prepare();
                String query;
                try {
                    // URL-encoding turns a space into + and an ampersand into %26; if encoding
                    // throws, the raw text is sent.
                    query = URLEncoder.encode(txtSearch.getText().toString(), "UTF-8");
                } catch (Exception e) {
                    query = txtSearch.getText().toString();
                }
                WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), query, WebServiceQuery.CARRIER_LIST);

                TmsResponse response = ws.callWebService();
                // Here only a null body is skipped; an empty but non-null body is still handed to
                // the parser.
                if (response.getBody() != null) {
                    CarrierParser cParser = new CarrierParser(WebServiceQuery.CARRIER_LIST);
                    listCarriers = cParser.parseDataSet(response.getBody());
                    adapter = new CarrierAdapter(CarrierSearchActivity.this, listCarriers);
                    uiHandler.post(new Runnable() {
                        public void run() {
                            listViewCarriers.setAdapter(adapter);
                            // An empty result still replaces the adapter, clearing the old rows,
                            // before the empty-list message is sent.
                            if (listCarriers.size() == 0) {
                                emptyListHandler.sendEmptyMessage(0);
                            }
                        }
                    });

                }
                uiHandler.post(new DismissProgressRunnable());
            }
        };
        t.start();

        // Hides the soft keyboard right after the thread starts, without waiting for results.
        InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(txtSearch.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Advanced search: sends the "params" extra through callWebService(params), with an empty
     * query string.
     */
    private void populateList() {
        final String params = i.getStringExtra("params");
        pb.setVisibility(View.VISIBLE);

        Thread t = new Thread() {
            public void run() {

                Looper.prepare();
                WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), "", WebServiceQuery.ADVANCED_CARRIER_SEARCH);
                TmsResponse response = ws.callWebService(params);
                if (!Util.isEmptyString(response.getBody())) {
                    CarrierParser parser = new CarrierParser(WebServiceQuery.CARRIER_LIST);
                    listCarriers = parser.parseDataSet(response.getBody());
                    adapter = new CarrierAdapter(CarrierSearchActivity.this, listCarriers);

                    uiHandler.post(new Runnable() {

                        public void run() {
                            listViewCarriers.setAdapter(adapter);
                            if (listCarriers.size() == 0) {
                                emptyListHandler.sendEmptyMessage(0);
                            }
                        }
                    });

                } else if (response.getCode() == 204) {
                    // A 204 reply, which carries no body, is treated as an empty result.
                    emptyListHandler.sendEmptyMessage(0);
                }
                uiHandler.post(new DismissProgressRunnable());
            }
        };
        t.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.user_search, menu);

        // Items in the version-5 menu group are hidden when the service version is below 5.
        if (LoadMaster.SERVICE_VERSION < 5) {
            menu.setGroupVisible(R.id.menuGroup_user_search_5, false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_search:
                runSearch(txtSearch, listViewCarriers);
                break;
            case R.id.menu_advanced_search:
                // Advanced search opens CarrierActivity in search mode; this local i shadows the
                // intent field.
                Intent i = new Intent(this, CarrierActivity.class);
                i.putExtra("searchMode", true);
                startActivity(i);
                break;
        }
        return true;
    }

    /**
     * Shows each carrier as one text row built from its toString(); item ids are simply positions.
     */
    static class CarrierAdapter extends BaseAdapter implements View.OnClickListener {

        Context context;
        List<Carrier> carriers;

        public CarrierAdapter(Context context, List<Carrier> carriers) {
            this.context = context;
            this.carriers = carriers;
        }

        @Override
        public int getCount() {
            return carriers.size();
        }

        @Override
        public Object getItem(int position) {
            return carriers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup grp) {

            Carrier carrier = carriers.get(position);

            // Rows are recycled: a view is inflated only when the list offers none to reuse, and
            // its text is reset every time.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.generic_listrow, null);
            }

            TextView tvText = (TextView) convertView.findViewById(R.id.listText);

            tvText.setText(carrier.toString());

            return convertView;
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Posted to uiHandler so the progress bar is hidden on the main thread.
     */
    class DismissProgressRunnable implements Runnable {

        @Override
        public void run() {
            pb.setVisibility(View.GONE);
        }
    }
}
