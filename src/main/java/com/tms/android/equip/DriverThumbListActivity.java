/*
 * Shows a searchable list of rows fetched from a web service and returns the chosen row's result
 * field to the calling activity. The caller passes a "kind" path and an optional "title" as intent
 * extras. onCreate wires the views and starts an unfiltered load; the keyboard search action and
 * the search menu item rerun the load with the typed text. Each load runs on a new background
 * thread that builds the query string, calls WebServiceQuery, parses the body with ThumbParser,
 * and posts the new adapter and the progress-bar dismissal to the UI thread through uiHandler.
 * Tapping a row sets RESULT_OK with a "result" extra and finishes.
 */
package com.tms.android.equip;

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

public class DriverThumbListActivity extends ActionBarActivity {
	List<Thumb.Row> thumbRows = new ArrayList<Thumb.Row>();
	/**
	 * Holds the latest parsed response, written by the loader thread; only its first Thumb feeds
	 * the list.
	 */
	List<Thumb> thumbs;
	EditText txtSearch;
	ProgressBar pb;
	ThumbRowAdapter adapter;
	ListView listViewThumbRows;
	String kind;
	/**
	 * Null until the first non-empty load, then taken from the first Thumb; later searches send it
	 * as the field parameter alongside the query.
	 */
	String resultField;
	String title;
	
	Intent i;
		
	EmptyListHandler emptyListHandler = new EmptyListHandler();
	/**
	 * Created while the activity is constructed, so it is bound to the main thread's Looper and
	 * runs posted work there.
	 */
	Handler uiHandler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		i = getIntent();
		kind = i.getStringExtra("kind");
		title = i.getStringExtra("title");
		if (!Util.isEmptyString(title)) setTitle(title);
		setContentView(R.layout.activity_generic_search);  


		// associate the items with their names in the layout
		pb = (ProgressBar) findViewById(R.id.progressBar);
		pb.setVisibility(View.GONE);
		
		txtSearch = (EditText) findViewById(R.id.txtSearch);

		listViewThumbRows = (ListView) findViewById(R.id.searchListView);
		// adapter is still null at this point; the list gets a real adapter only once a background
		// load returns rows.
		listViewThumbRows.setAdapter(adapter);
		listViewThumbRows.setClickable(true);
		
		txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean rc = false;
				// Only the IME search action triggers a reload; returning false for other actions
				// leaves their default handling in place.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					DriverThumbListActivity.this.populateThumbList(kind, null, DriverThumbListActivity.this.txtSearch.getText().toString());
					rc = true;
				}
				return rc;
			}
		});
		
		listViewThumbRows.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long itemId) {
				Intent returnIntent = new Intent();
				// getItemAtPosition goes through the current adapter's getItem, so this is the
				// Thumb.Row shown at that position.
				Thumb.Row row = (Thumb.Row) listViewThumbRows.getItemAtPosition(pos);	
				returnIntent.putExtra("result",row.getResultField());
				DriverThumbListActivity.this.setResult(RESULT_OK,returnIntent);
				DriverThumbListActivity.this.finish();
			}
		});
		
		// populate the list
		populateThumbList(kind, null, null);
	}
	
	private void populateThumbList(final String kind, final String fieldString, final String searchString) {
		pb.setVisibility(View.VISIBLE);
		Thread t = new Thread() {
			public void run() {
				// Each load starts a new Thread, so Looper.prepare runs once per thread, as it
				// requires; loop() is never called.
				Looper.prepare();
				String data = "";
				String field = "";
				String query = "";
				if (!Util.isEmptyString(fieldString)) {
					try {
						field = "?field=" + URLEncoder.encode(fieldString,"UTF-8");
					} catch (Exception e) {
						field = "?field=" + fieldString;
					}
				} else if (!Util.isEmptyString(resultField)) {
					try {
						field = "field=" + URLEncoder.encode(resultField,"UTF-8");
					} catch (Exception e) {
						field = "field=" + resultField;
					}
				}
				if (!Util.isEmptyString(searchString)) {
					try {
						query = "query=" + URLEncoder.encode(searchString, "UTF-8");
					} catch (Exception e) {
						query = "query=" + searchString;
					}
				}
				// the field is only sent together with a search query
				if (!Util.isEmptyString(field) && !Util.isEmptyString(query)) {
					data = field + "&" + query;
				} else {
					// With no query, the field is dropped too, so a load with resultField set but
					// no search text requests just kind.
					data = query;
				}
				// Example: resultField "id" and search text "a b" give "?field=id&query=a+b"
				// appended straight after kind, since URLEncoder turns the space into '+'.
				if (!Util.isEmptyString(data)) {
					data = "?" + data;
				}
				
				WebServiceQuery ws = new WebServiceQuery(getApplicationContext(),kind + data, WebServiceQuery.THUMB_QUERY);
				TmsResponse response = ws.callWebService();
				// An empty body leaves the current adapter and list untouched; the progress bar is
				// still hidden below.
				if (!Util.isEmptyString(response.getBody())) {
					ThumbParser parser = new ThumbParser();
					thumbs = parser.parseDataSet(response.getBody());
				
					if (thumbs.size() == 0) {
						emptyListHandler.sendEmptyMessage(0);
					} else {	
						// Only the first Thumb in the data set is shown, and its result field is
						// reused by the next search.
						adapter = new ThumbRowAdapter(DriverThumbListActivity.this,thumbs.get(0));
						resultField = thumbs.get(0).getResultField();
						
						// set the adapter on the UI thread
						uiHandler.post(new Runnable() {
							public void run() {
								listViewThumbRows.setAdapter(adapter);
							}
						});
					}
				}
				// Posted on every path, after the adapter post when there is one; handler posts
				// run in order, so the spinner clears after the list updates.
				uiHandler.post(new DissmissProgressBarRunnable());
			}
		};
		t.start();
	}
	
	class DissmissProgressBarRunnable implements Runnable {
		@Override
		public void run() {
			pb.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.search_only, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case R.id.menu_search:
				populateThumbList(kind, null, txtSearch.getText().toString());
				break;
				default:
		}
		// Returns true for every item, including unhandled ones, so any selection counts as
		// consumed.
		return true;
	}
	
	/**
	 * The data adapter for the thumb list.
	 *
	 */
	static class ThumbRowAdapter extends BaseAdapter {
		Context context;
		List<Thumb.Row> rows;
		Thumb thumb;
		
		/**
		 * Keeps the row list returned by getRows; getCount and getItem read it directly.
		 */
		public ThumbRowAdapter(Context context, Thumb thumb) {
			this.context = context;
			this.thumb = thumb;
			rows = thumb.getRows();
		}
		public int getCount() {
			return rows.size();
		}

		public Object getItem(int position) {
			return rows.get(position);
		}

		public long getItemId(int position) {
			// Positions double as ids, so an id identifies a row only until the adapter is
			// replaced.
			return position;
		}

		/**
		 * All list rows use the same layout.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			Thumb.Row row = rows.get(position);
			// Reuses a recycled row view when the list offers one and inflates generic_listrow
			// only otherwise.
			if (convertView == null) {
		        LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        convertView = vi.inflate(R.layout.generic_listrow, null);
			}

			TextView tvText = (TextView) convertView.findViewById(R.id.listText);	        
			// The label is row.toString(), then " : ", then first_name and a space-prefixed name
			// when present; e.g. "D7", "FIRST", "LAST" gives "D7 : FIRST LAST", and with only a
			// name it gives "D7 :  LAST".
			StringBuilder displayLabel = new StringBuilder(row.toString());
			displayLabel.append(" : ");
			if (!Util.isEmptyString(row.getRowData().get("first_name")))
				displayLabel.append(row.getRowData().get("first_name"));
			if (!Util.isEmptyString(row.getRowData().get("name")))
				displayLabel.append(" ").append(row.getRowData().get("name"));
			tvText.setText(displayLabel.toString());
			
			return convertView;
		}
	}

}
