/*
 * Lets the user search for users and open one user's details. A typed search (runSearch) or an
 * advanced search driven by a "params" intent extra (populateList) runs the web query on a new
 * worker thread. The worker parses the response into listUsers and a fresh UserAdapter, then posts
 * back to uiHandler to attach the adapter, because views must be touched on the UI thread. Tapping
 * a row fetches that user's detail on another worker thread and starts UserActivity with the
 * parsed User. Each worker ends by posting DismissProgressBar, so the spinner shown at the start
 * is hidden however the request ends.
 */
package com.tms.android.general;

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
import com.tms.android.parsers.UserParser;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * UserSearchActivity is used to search for users.
 * 
 */
public class UserSearchActivity extends ActionBarActivity {

    EditText txtSearch;
    ListView listViewUsers;
    /**
     * Stays null until a search finishes; each search then replaces it with a new adapter over the
     * new results.
     */
    UserAdapter adapter;
    ProgressBar pb;
    /**
     * Reassigned by each finished search; the posted runnable reads it to decide whether to report
     * an empty result.
     */
    List<User> listUsers = new ArrayList<User>();
    EmptyListHandler emptyListHandler = new EmptyListHandler();
    /**
     * Created while the activity is constructed on the main thread, so it is bound to the UI
     * looper and every post from a worker thread runs there.
     */
    Handler uiHandler = new Handler();
    Intent intent;

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_search);
        intent = getIntent();       
       
        pb = (ProgressBar) findViewById(R.id.progressBar);
        pb.setVisibility(View.GONE);

        txtSearch = (EditText) findViewById(R.id.txtSearch);

        listViewUsers = (ListView) findViewById(R.id.searchListView);
        // The adapter is still null here, so the list stays empty until a search posts a real
        // adapter.
        listViewUsers.setAdapter(adapter);
        listViewUsers.setClickable(true);
        
        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action starts a search. Other editor actions return
                // false so default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    runSearch(txtSearch, listViewUsers);
                    handled = true;
                }
                return handled;
            }
        });

        listViewUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // getItemAtPosition goes through UserAdapter.getItem, so it returns the User shown
                // in the tapped row.
                final User user = (User) listViewUsers.getItemAtPosition(position);
                pb.setVisibility(View.VISIBLE);

                Thread t = new Thread() {
                    public void run() {
                        // Each worker is a new thread, so Looper.prepare runs once for it. The
                        // loop is never started.
                        Looper.prepare();
                        try {
                            // The detail query is keyed by the tapped user's id, not by their list
                            // position.
                            WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), user.getId(), WebServiceQuery.USER_DETAIL);
                            final TmsResponse response = ws.callWebService();

                            // An empty body skips the detail screen silently; the trailing
                            // DismissProgressBar still hides the spinner.
                            if (!Util.isEmptyString(response.getBody())) {

                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Parsing runs on the UI thread inside the posted
                                        // runnable, unlike the list searches, which parse on the
                                        // worker.
                                        UserParser uParser = new UserParser(WebServiceQuery.USER_DETAIL, "");

                                        // This list shadows the tapped user; only its first
                                        // element is sent to UserActivity.
                                        List<User> user = uParser.parseDataSet(response
                                                .getBody());
                                        // With no parsed user the spinner is hidden and no screen
                                        // opens.
                                        if (user.isEmpty()) {
                                            pb.setVisibility(View.GONE);
                                            return;
                                        }

                                        Intent userActivity = new Intent();

                                        userActivity.setClass(getApplicationContext(), UserActivity.class);
                                        // Passed as the "data" extra, which requires User to be
                                        // storable in an Intent.
                                        userActivity.putExtra("data", user.get(0));
                                        pb.setVisibility(View.GONE);
                                        startActivity(userActivity);
                                    }

                                });
                            }
                        } catch (Exception e) {
                            // Any failure in the query or the posting is logged, and a toast is
                            // posted because Toast must be shown from the UI thread.
                            Log.e("Loadmaster", "Unable to load user", e);
                            uiHandler.post(new Runnable() {
                                public void run() {
                                    Toast.makeText(UserSearchActivity.this, "Unable to load user.", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        // Sits after the try/catch so it is posted on every path, including
                        // exceptions and empty bodies.
                        uiHandler.post(new DismissProgressBar());
                    }
                };

                t.start();

            }
        });
        
        // A caller that supplies "params" gets an advanced search at once. The text box is hidden
        // because typed searches do not apply.
        if (intent.hasExtra("params")) {
            txtSearch.setVisibility(View.GONE);
            populateList();
        }
    }

    private void populateList() {
        // Read on the UI thread and captured as final so the worker can use it.
        final String params = intent.getStringExtra("params");
        
        pb.setVisibility(View.VISIBLE);

        Thread t = new Thread() {
            public void run() {
                Looper.prepare();
                TmsResponse response = null;
                // The query text is empty; the search criteria travel as the params argument to
                // callWebService instead.
                WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), "", WebServiceQuery.ADVANCED_USER_SEARCH);

                response = ws.callWebService(params);

                if (!Util.isEmptyString(response.getBody())) {
                    // The advanced search response is parsed with the USER_LIST format, the same
                    // as a typed search.
                    UserParser uParser = new UserParser(WebServiceQuery.USER_LIST, "");
                    listUsers = uParser.parseDataSet(response.getBody());
                    // Built on the worker but attached only in the posted runnable below, so the
                    // ListView never sees it from the wrong thread.
                    adapter = new UserAdapter(UserSearchActivity.this, listUsers);

                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listViewUsers.setAdapter(adapter);
                            if (listUsers.size() == 0) {
                                emptyListHandler.sendEmptyMessage(0);
                            }
                        }
                    });
                } else {
                    // An empty body counts as "no results" only for HTTP 204. Any other code with
                    // an empty body leaves the old list as it is.
                    if (response.getCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                        emptyListHandler.sendEmptyMessage(0);
                    }
                }

                uiHandler.post(new DismissProgressBar());
            }
        };

        t.start();
    }

    /**
     * Takes the widgets as parameters, but they are the same fields, because both callers pass
     * txtSearch and listViewUsers.
     */
    private void runSearch(final EditText txtSearch, final ListView listViewUsers) {

        pb.setVisibility(View.VISIBLE);

        Thread t = new Thread() {
            public void run() {
                Looper.prepare();                
                TmsResponse response = null;
                WebServiceQuery ws;
                // encode the search query
                String query;
                try {
                    // The text is encoded as UTF-8 form data, so "ann lee" becomes "ann+lee". If
                    // encoding fails, the raw text is sent instead.
                    query = URLEncoder.encode(txtSearch.getText().toString(), "UTF-8");
                } catch (Exception e) {
                    query = txtSearch.getText().toString();
                }
                ws = new WebServiceQuery(getApplicationContext(), query, WebServiceQuery.USER_LIST);
                response = ws.callWebService();

                // Unlike populateList, an empty body here never reports an empty result; the
                // spinner is simply hidden.
                if (!Util.isEmptyString(response.getBody())) {
                    UserParser uParser = new UserParser(WebServiceQuery.USER_LIST, "");
                    listUsers = uParser.parseDataSet(response.getBody());
                    adapter = new UserAdapter(UserSearchActivity.this, listUsers);

                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listViewUsers.setAdapter(adapter);
                            if (listUsers.size() == 0) {
                                emptyListHandler.sendEmptyMessage(0);
                            }
                        }
                    });

                }

                uiHandler.post(new DismissProgressBar());
            }
        };

        t.start();

        // close the soft keyboard
        InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(txtSearch.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.user_search, menu);
        // Hides the menu items that only servers with service version 5 or later support.
        if (LoadMaster.SERVICE_VERSION < 5) {
            menu.setGroupVisible(R.id.menuGroup_user_search_5, false);
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v7.app.ActionBarActivity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.menu_advanced_search:
                // Advanced search opens UserActivity in search mode rather than searching here.
                Intent i = new Intent(this, UserActivity.class);
                i.putExtra("searchMode", true);
                startActivity(i);
                break;
            case R.id.menu_search:
                runSearch(txtSearch, listViewUsers);
                break;
            default:
                break;
        }

        // Returns true for every item, including unknown ones, so no selection is passed on to the
        // superclass.
        return true;
    }

    /**
     * This ListAdapter displays the Users in a compact list.
     * 
     */
    static class UserAdapter extends BaseAdapter implements View.OnClickListener {

        Context context;
        List<User> users;

        /**
         * UserAdapter constructor accepts the Context of the Activity and the list of Users.
         * 
         * @param context
         * @param users
         */
        public UserAdapter(Context context, List<User> users) {
            this.context = context;
            this.users = users;
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.widget.Adapter#getCount()
         */
        @Override
        public int getCount() {
            return users.size();
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public long getItemId(int position) {
            // Rows have no stable ids; the position is used as the id.
            return position;
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            User user = users.get(position);

            // A recycled row is reused as it is; only a missing row is inflated. Either way, the
            // text is reset below.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent, so the row's root layout parameters from the XML are
                // not applied.
                convertView = inflater.inflate(R.layout.generic_listrow, null);
            }

            TextView tvText = (TextView) convertView.findViewById(R.id.listText);
            // The row text is just User.toString(), so the label format is decided by User.
            tvText.setText(user.toString());
            return convertView;
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.view.View.OnClickListener#onClick(android.view.View)
         */
        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Only hides the spinner. It is posted through uiHandler from workers, so it runs on the UI
     * thread after any runnables posted before it.
     */
    private class DismissProgressBar implements Runnable {

        @Override
        public void run() {
            pb.setVisibility(View.GONE);
        }
    }
}
