/*
 * Shows the deduct codes so the user can pick one, and returns the choice to the calling activity.
 * onCreate wires the search box and the list, then populateThumbList fetches all codes once on a
 * worker thread into thumbs. Searches do not call the server again: filterResults matches against
 * the cached thumbs and swaps in a new adapter. Tapping a row returns that DeductCode under the
 * "result" extra with RESULT_OK and closes the screen, so a caller receives it only if it started
 * this activity for a result.
 */
package com.tms.android.drs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tms.android.R;
import com.tms.android.lib.EmptyListHandler;
import com.tms.android.lib.Thumb;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.DeductCodeParser;

import java.util.ArrayList;
import java.util.List;

public class DeductCodeListActivity extends ActionBarActivity {

    /**
     * Full list from the server, null until the first load finishes; filtering reads it but does
     * not change it.
     */
    List<DeductCode> thumbs;
    List<Thumb.Row> thumbRows = new ArrayList<Thumb.Row>();
    ListView listViewThumbRows;
    EditText txtSearch;
    ProgressBar pb;

    Intent i;
    ThumbRowAdapter adapter;
    EmptyListHandler emptyListHandler = new EmptyListHandler();
    Handler uiHandler = new Handler();
    String resultField;
    String title;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        i = getIntent();

        setContentView(R.layout.activity_generic_search);
        pb = (ProgressBar) findViewById(R.id.progressBar);
        pb.setVisibility(View.GONE);

        txtSearch = (EditText) findViewById(R.id.txtSearch);
        listViewThumbRows = (ListView) findViewById(R.id.searchListView);
        // adapter has not been assigned yet here; rows appear once populateThumbList posts one.
        listViewThumbRows.setAdapter(adapter);
        listViewThumbRows.setClickable(true);

        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    filterResults(txtSearch.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });

        listViewThumbRows.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {

                Intent returnIntent = new Intent();
                // The clicked row's DeductCode is placed in the result intent, so it must be
                // storable as an Intent extra.
                DeductCode code = (DeductCode) listViewThumbRows.getItemAtPosition(pos);
                returnIntent.putExtra("result", code);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }

        });
        populateThumbList(null);
    }

    //This method puts the results in a temporary list then uses that for display.
    private void filterResults(String searchString) {
        // Searching before the load has finished, or after it produced no list, only signals an
        // empty list.
        if (thumbs == null) {
            emptyListHandler.sendEmptyMessage(0);
            return;
        }
        List<DeductCode> filteredCodes = new ArrayList<>();
        if (!Util.isEmptyString(searchString)) {
            for (DeductCode c : thumbs) {
                // Case-insensitive substring match on either the id or the short description: the
                // search fu matches an id FUEL because both sides are lowercased first.
                if (c.getId().toLowerCase().contains(searchString.toLowerCase()) || c.getShortDescr().toLowerCase().contains(searchString.toLowerCase())) {
                    filteredCodes.add(c);
                }
            }
        }
        else {
            // An empty search restores the full list; the adapter then shares the cached list
            // object rather than a copy.
            filteredCodes = thumbs;
        }

        // When nothing matches, the list view is cleared and the empty-list message is sent.
        if (filteredCodes.size() == 0) {
            adapter = new ThumbRowAdapter(this, filteredCodes);
            listViewThumbRows.setAdapter(adapter);
            emptyListHandler.sendEmptyMessage(0);
        }
        else {
            // Filtering runs on the main thread, yet the adapter is still set through a post, so
            // it is attached after the current event finishes.
            adapter = new ThumbRowAdapter(this, filteredCodes);
            uiHandler.post(new Runnable() {
                public void run() {
                    listViewThumbRows.setAdapter(adapter);
                }
            });
        }
    }

    /**
     * Loads every deduct code with the dispatcherFlag=Y query on a worker thread and caches the
     * result in thumbs.
     */
    private void populateThumbList(String searchString) {
        pb.setVisibility(View.VISIBLE);
        Thread t = new Thread() {
            public void run() {

                // A Looper lets Handlers be created on this worker thread.
                Looper.prepare();
                WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), "?dispatcherFlag=Y", WebServiceQuery.DEDUCT_CODE_E_LIST);
                TmsResponse response = ws.callWebService();
                if (!Util.isEmptyString(response.getBody())) {
                    // The parser is built with 105 and turns the body into the cached list.
                    DeductCodeParser parser = new DeductCodeParser(105);
                    thumbs = parser.parseDataSet(response.getBody());

                    // For an empty list no adapter is attached, and only the empty-list message is
                    // sent.
                    if (thumbs.size() == 0) {
                        emptyListHandler.sendEmptyMessage(0);
                    }
                    else {
                        adapter = new ThumbRowAdapter(DeductCodeListActivity.this, thumbs);
                        uiHandler.post(new Runnable() {

                            public void run() {
                                listViewThumbRows.setAdapter(adapter);
                            }
                        });
                    }
                }
                // Hides the progress bar whether or not the body held any codes.
                uiHandler.post(new DissmissProgressBarRunnable());
            }
        };
        t.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search_only, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The menu's search item applies the same local filter as the keyboard action.
            case R.id.menu_search:
                filterResults(txtSearch.getText().toString());
                break;
        }
        return true;
    }

    /**
     * Renders each DeductCode as one recycled text row built from its toString(); item ids equal
     * positions.
     */
    static class ThumbRowAdapter extends BaseAdapter {

        Context context;
        List<DeductCode> rows;

        public ThumbRowAdapter(Context context, List<DeductCode> rows) {
            this.context = context;
            this.rows = rows;
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup grp) {

            DeductCode row = rows.get(position);

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.generic_listrow, null);
            }

            TextView tvText = (TextView) convertView.findViewById(R.id.listText);
            tvText.setText(row.toString());

            return convertView;
        }
    }

    /**
     * Posted to uiHandler so the view is changed on the main thread.
     */
    class DissmissProgressBarRunnable implements Runnable {
        @Override
        public void run() {
            pb.setVisibility(View.GONE);
        }
    }
}
