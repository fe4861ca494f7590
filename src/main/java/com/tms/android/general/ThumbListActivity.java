/*
 * Lets the user pick one entry from a server-side lookup list and returns it to the caller. The
 * caller's intent supplies "kind", which is appended to the web service path, and an optional
 * title. onCreate loads the unfiltered list, and the keyboard search action or the search menu
 * item reloads it with the typed text. Each load runs on a worker thread that calls the web
 * service, parses Thumb objects and posts the first one's rows to the ListView through uiHandler.
 * Tapping a row sets RESULT_OK with that row's result field in the "result" extra and finishes.
 */
package com.tms.android.general;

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

public class ThumbListActivity extends ActionBarActivity {
	 
    EditText txtSearch;
 
    ListView listViewThumbRows;
    ThumbRowAdapter adapter;
    
    /**
     * Static so the static ThumbRowAdapter can read it in getView; it is shared by all instances,
     * and the most recent onCreate sets it.
     */
    static String kind;
    
    Intent i;

    ProgressBar pb;
    
    List<Thumb> thumbs;
    
    List<Thumb.Row> thumbRows = new ArrayList<Thumb.Row>();
    EmptyListHandler emptyListHandler = new EmptyListHandler();
    /**
     * Created with the activity on the main thread, so runnables posted from the worker run there
     * and may touch views.
     */
    Handler uiHandler = new Handler();
    
    String title;
    /**
     * Set from the first Thumb of the latest non-empty response and sent back as the field
     * parameter of later searches.
     */
    String resultField;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        i = getIntent();
        kind = i.getStringExtra("kind");
        title = i.getStringExtra("title");
        
        if(!Util.isEmptyString(title))
		{
			setTitle(title);
		}
        
        setContentView(R.layout.activity_generic_search);
        
        pb = (ProgressBar) findViewById(R.id.progressBar);
        pb.setVisibility(ProgressBar.GONE);
		
		txtSearch = (EditText) findViewById(R.id.txtSearch);
        
		listViewThumbRows = (ListView) findViewById(R.id.searchListView);
		// adapter is still null here; the list gets an adapter only after a load returns at least
		// one Thumb.
		listViewThumbRows.setAdapter(adapter);
		listViewThumbRows.setClickable(true);
		
        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				boolean handled = false;
				   // Other editor actions return false, leaving them to the default handling.
				   if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					   populateThumbList(kind, null, txtSearch.getText().toString());
				      handled = true;
				   }
				   return handled;
			}
		});
		
		listViewThumbRows.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {

				//activity result
				Intent returnIntent = new Intent();
				// getItemAtPosition returns the adapter's getItem, a Thumb.Row, and that row's
				// result field becomes the "result" extra.
				returnIntent.putExtra("result", ((Thumb.Row)listViewThumbRows.getItemAtPosition(pos)).getResultField());
				setResult(Activity.RESULT_OK, returnIntent);
				finish();
				
			}});
		
		populateThumbList(kind, null, null);
    }
 
    private void populateThumbList(final String kind, final String fieldString, final String searchString) {

    	pb.setVisibility(ProgressBar.VISIBLE);
    	
    	// The network call runs off the main thread, and every view change is posted back through
    	// uiHandler.
    	Thread t = new Thread() {
    		
    		public void run() {
    			Looper.prepare();
    			String query = "";
    			String field = "";
    			
    			if(!Util.isEmptyString(fieldString)) {
    				try {
						field = "?field=" + URLEncoder.encode(fieldString, "UTF-8");
					} catch (Exception e) {
						field = "?field=" + fieldString;
					}
    			} else if(!Util.isEmptyString(resultField)) {
    				// With no fieldString, the field comes from the last response, when there is
    				// one. If encoding throws, the catch uses the raw value.
    				try {
						field = "field=" + URLEncoder.encode(resultField, "UTF-8");
					} catch (Exception e) {
						field = "field=" + resultField;
					}
    			}
    			
    			if(!Util.isEmptyString(searchString)) {
    				try {
						query = "query=" + URLEncoder.encode(searchString, "UTF-8");
					} catch (Exception e) {
						query = "query=" + searchString;
					}
    			}
    			
    			// The field is sent only together with a search. With resultField "code" and
    			// search "ab c", the path becomes kind + "?field=code&query=ab+c", while an empty
    			// search sends kind alone.
    			if(!Util.isEmptyString(field) && !Util.isEmptyString(query)) {
    				query = field + "&" + query;
    			}
    			
    			if(!Util.isEmptyString(query)) {
    				query = "?" + query;
    			}
    			
    			WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), kind + query, WebServiceQuery.THUMB_QUERY);
        		TmsResponse response = ws.callWebService();
        		// An empty body leaves the current list and adapter as they are; only the progress
        		// bar is hidden.
        		if(!Util.isEmptyString(response.getBody())) {
        		
        			ThumbParser parser = new ThumbParser();
        			thumbs = parser.parseDataSet(response.getBody());
        			
        			// When no Thumb is parsed, the empty-list handler gets message 0 and the list
        			// is left unchanged.
        			if(thumbs.size() == 0) {
        				emptyListHandler.sendEmptyMessage(0);
        			} else {
		    			// Only the first Thumb's rows are shown. The adapter is built here but
		    			// attached to the list on the main thread.
		    			adapter = new ThumbRowAdapter(ThumbListActivity.this, thumbs.get(0));
		    			resultField = thumbs.get(0).getResultField();
		    			uiHandler.post(new Runnable() {
	
							public void run() {
								listViewThumbRows.setAdapter(adapter);																									
							}
		    			});
        			}
        		}
        		// Posted after every request, whatever the outcome, so the bar hides once each
        		// load ends.
        		uiHandler.post(new DissmissProgressBarRunnable());
    		}
		
    	};
		t.start();
    }
    
    public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.search_only, menu);
		return true;
	}
    
    public boolean onOptionsItemSelected(MenuItem item) {
		
		switch(item.getItemId()) {

			case R.id.menu_search: {
				populateThumbList(kind, null, txtSearch.getText().toString());
				break;
			}
		}
		// Every menu item selection is reported as handled, including items other than search.
		return true;
	}
    
    static class ThumbRowAdapter extends BaseAdapter {
         
        Context context;
        List<Thumb.Row> rows;
        Thumb thumb;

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
            
        	// The row position doubles as the item id.
        	return position;
        }
 
        public View getView(int position, View convertView, ViewGroup parent) {
        	
        	Thumb.Row row = rows.get(position);

            // A recycled row view is reused, and a new one is inflated only when none is passed
            // in.
            if(convertView == null) {

            	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.generic_listrow, null);
            }
            
            TextView tvText = (TextView) convertView.findViewById(R.id.listText);
            // For these four kinds, the row's "descr" value is appended after a colon separator.
            if("COMMODITY".equals(kind) || "LOCATION_CATEGORY".equals(kind) || "TRACTOR_EQUIPTYPE".equals(kind) || "TRAILER_EQUIPTYPE".equals(kind)) {

            	tvText.setText(row.toString() + " : " + row.getRowData().get("descr"));
            } else {

            	tvText.setText(row.toString());
            }
        	return convertView;
        }
    }
    
    class DissmissProgressBarRunnable implements Runnable {
    	
		public void run() {
			pb.setVisibility(ProgressBar.GONE);
		}
	}
}
