/*
 * Lets the user pick a delay code for a stop and hands the chosen value back to the calling
 * activity. onCreate reads the stop id and title from the launching intent and wires the views,
 * then calls populateThumbList. populateThumbList queries the web service on a worker thread,
 * parses the reply and posts a new ThumbRowAdapter and the progress-bar dismissal to the UI thread
 * through uiHandler. Tapping a row puts that row's result field under "result", sets RESULT_OK and
 * finishes.
 */
package com.tms.android.dsp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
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
import com.tms.android.parsers.ThumbParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class DelayCodeThumbListActivity extends ActionBarActivity {

	ListView listViewThumbRows;
	ThumbRowAdapter adapter;
	List<Thumb.Row> thumbRows = new ArrayList<Thumb.Row>();
	EditText txtSearch;
	String kind;
	String stopId;
	String resultField;
	ProgressBar pb;
	/**
	 * Written by the worker thread; only the first parsed Thumb is ever shown.
	 */
	List<Thumb> thumbs;
	Intent intent;
	/**
	 * Receives message 0 when the reply parses to no data sets.
	 */
	EmptyListHandler emptyListHandler = new EmptyListHandler();	
	/**
	 * Created with the activity on the main thread, so runnables the worker posts here run where
	 * views may be touched.
	 */
	Handler uiHandler = new Handler();
	String title;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		intent = getIntent();
		kind = intent.getStringExtra("kind");
		stopId = intent.getStringExtra("stopId");
		title = intent.getStringExtra("title");
		
		// The default activity title stays unless a non-empty title extra was passed.
		if (!Util.isEmptyString(title)) {
			this.setTitle(title);
		}
		
		setContentView(R.layout.activity_generic_search);

		// Setup progress bar
		pb = (ProgressBar)findViewById(R.id.progressBar);
		pb.setVisibility(View.GONE);
		
		// Setup search text box
		txtSearch = (EditText)findViewById(R.id.txtSearch);
		
		// Setup list view and set row adapter
		listViewThumbRows = (ListView)findViewById(R.id.searchListView);
		// adapter is still null here, so the list stays empty until the first fetch posts a real
		// adapter.
		listViewThumbRows.setAdapter(adapter);
		listViewThumbRows.setClickable(true);

		txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean isDone = false;
				// Only the keyboard search action reloads; returning false for other actions
				// leaves them to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					populateThumbList(kind, null, txtSearch.getText().toString());
					isDone = true;
				}
				return isDone;
			}
		});

		// Setup list view item click listener
		listViewThumbRows.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				Intent returnIntent = new Intent();
				// The item is the Thumb.Row supplied by ThumbRowAdapter.getItem.
				returnIntent.putExtra("result",((Thumb.Row)listViewThumbRows.getItemAtPosition(pos)).getResultField());
				setResult(RESULT_OK,returnIntent);
				finish();
			}
		});
		
		// Initial load sends no query parameter.
		populateThumbList(kind, null, null);

	}

	/**
	 * Shows the progress bar, then fetches and parses on a new thread so the network call stays
	 * off the UI thread.
	 */
	private void populateThumbList(final String kind, final String fieldString,
			final String searchString) {
		pb.setVisibility(View.VISIBLE);
		Thread t = new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				String query = "DELAYCODE?stopId=" + stopId;
				if (!Util.isEmptyString(searchString)) {
					try {
						// URLEncoder turns spaces into '+', so stop "A1" and search "flat tire"
						// give "DELAYCODE?stopId=A1&query=flat+tire".
						query += "&query=" + URLEncoder.encode(searchString, "UTF-8");
					} catch (Exception e) {
						// If encoding throws, the raw search text is appended instead.
						query += "&query=" + searchString;
					}
				}

			    WebServiceQuery ws = new WebServiceQuery(getApplicationContext(),query,WebServiceQuery.THUMB_QUERY);
			    TmsResponse response = ws.callWebService();
			    // An empty body leaves the current list unchanged.
			    if (!Util.isEmptyString(response.getBody())) {
			    	ThumbParser parser = new ThumbParser();
			    	thumbs = parser.parseDataSet(response.getBody());
			    	if (thumbs.size() == 0) {
			    		emptyListHandler.sendEmptyMessage(0);
			    	} else {
				    	adapter = new ThumbRowAdapter(DelayCodeThumbListActivity.this, thumbs.get(0));
				    	resultField = thumbs.get(0).getResultField();
				    	// setAdapter is posted because the list view belongs to the UI thread.
				    	uiHandler.post(new Runnable() {
				    		@Override
				    		public void run() {
				    			listViewThumbRows.setAdapter(adapter);
				    		}
				    	});
			    	}
			    }
			    // Posted whether or not rows were found, so the spinner always stops.
			    uiHandler.post(new DissmissProgressBarRunnable());
			}
		};
		t.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search_only, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    	// The menu search button runs the same filtered reload as the keyboard search action.
	    	case R.id.menu_search:
	    		populateThumbList(kind,null,txtSearch.getText().toString());
	    		break;
	    	default:
	    		break;
	    }
	    return true;
	}
	
    /**
     * Run through uiHandler so the visibility change happens on the UI thread.
     */
    class DissmissProgressBarRunnable implements Runnable {
		@Override
		public void run() {
			pb.setVisibility(View.GONE);
		}
    }
	
	
	static class ThumbRowAdapter extends BaseAdapter {
		Context context;
		Thumb thumb;
		List<Thumb.Row> rows;
		
		public ThumbRowAdapter(Context context, Thumb thumb) {
			super();
			this.context = context;
			this.thumb = thumb;
			// The row list is captured once, so a new search builds a new adapter rather than
			// updating this one.
			this.rows = thumb.getRows();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			Thumb.Row row = rows.get(position);
			
			// Recycled row views are reused; a layout is inflated only when none is given.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.generic_listrow, null);
			}
			
			TextView tvText = (TextView)convertView.findViewById(R.id.listText);
			
			// Each row shows its "standard_code" and "description" values joined by " : ".
			tvText.setText(row.getRowData().get("standard_code") + " : " + row.getRowData().get("description"));
			
			return convertView;
		}
	}
	
}
