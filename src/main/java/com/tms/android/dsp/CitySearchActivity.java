/*
 * Lets the user search for a city by typing city, state and/or zip, and returns the chosen City to
 * the activity that started this one. A search starts from the keyboard's search action or the
 * search menu item. runSearch uses a local SQLite file on external storage when that file exists
 * and the localCityDBEnabled preference is on, and the web service otherwise. Either path runs on
 * a worker thread, then posts to uiHandler a runnable that swaps in a new CityAdapter over the
 * results, followed by one that hides the progress bar. Tapping a row finishes with RESULT_OK and
 * the City; a long press opens a map when the city has a longitude.
 */
package com.tms.android.dsp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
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
import com.tms.android.dsp.AddressStringParser.AddressComponent;
import com.tms.android.general.GeocodedPosition;
import com.tms.android.lib.EmptyListHandler;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.CityParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CitySearchActivity extends ActionBarActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Extra key under which onItemClick puts the chosen City in the result intent; the caller
	 * reads the result back with the same key.
	 */
	public static final String CITY = "CITY";
	
	EditText txtSearch;
	ListView listViewCities;
	ProgressBar pb;
	/**
	 * Results of the latest search and the adapter over them. Both are replaced together, only
	 * inside runnables posted to uiHandler, so the list view and these fields stay in step.
	 */
	List<City> listCities = new ArrayList<City>();
    CityAdapter adapter;
    SharedPreferences settings;
	// handler for the background updating
    Handler uiHandler = new Handler(); 
	EmptyListHandler emptyListHandler = new EmptyListHandler();   //display toast message if no results were found
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_search);
        
        // Read by runSearch for the localCityDBEnabled switch.
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        
		pb=(ProgressBar)findViewById(R.id.progressBar);
		// Hidden until a search starts; each search path shows it and posts
		// DismissProgressRunnable when it ends.
		pb.setVisibility(View.GONE);
        
		txtSearch = (EditText)findViewById(R.id.txtSearch);
		
		listViewCities = (ListView)findViewById(R.id.searchListView);
        listViewCities.setClickable(true);
		// adapter is still null at this point, so the list starts empty until the first search
		// posts a CityAdapter.
		listViewCities.setAdapter(adapter);
		listViewCities.setOnItemClickListener(this);
        listViewCities.setOnItemLongClickListener(this);

        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {    
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Only the IME search action starts a search; returning false for other
                    // actions leaves them to the default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    	runSearch(txtSearch, listViewCities);
                        handled = true;
                    }
                    return handled;
                }
            });
    }
	
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        City city = (City)listViewCities.getItemAtPosition(position);
        // Without a longitude the long press does nothing except consume the event.
        if (city.getLongitude() != null) {
            try {
                // Any exception from launching the map, not only a missing maps app, ends in the
                // same toast.
                GeocodedPosition.launchMap(this, city);
            } catch (Exception e) {
                Toast.makeText(
                        LoadMaster.getLoadmasterContext(),
                        "Google maps are not available on this device.",
                        Toast.LENGTH_SHORT)
                .show();
            }
        }
        // Returning true consumes the long press so the item click does not also fire.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    	City city = (City)listViewCities.getItemAtPosition(position);
	    Intent resultIntent = new Intent();
	    // For this putExtra overload to compile, City must be Serializable or Parcelable, and the
	    // caller gets it back through the same mechanism.
	    resultIntent.putExtra(CITY, city);
	    setResult(Activity.RESULT_OK, resultIntent);
	    
		// Finishing delivers the result set above to the activity that started this one for a
		// result.
		finish();
    }

	private void runSearch(EditText txtSearch, ListView listViewCities) {
    	// Fixed path under the external storage root. The local search is used only when this file
    	// exists and the preference is true; an unset preference counts as false.
    	File localCityDB = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.tms.android/files/city.sqlite");
    	if (localCityDB.exists() && settings.getBoolean("localCityDBEnabled", false)) {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(localCityDB.getAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	        // If the database did not open, the user is told and the web service is used instead.
	        if(db.isOpen()){
	            runSearchOnLocalDB(db, txtSearch, listViewCities);
	        } else {
                Toast.makeText(LoadMaster.getLoadmasterContext(), "Unable to open local city database.  Using web service instead.", Toast.LENGTH_SHORT).show();
	            runSearchOnService(txtSearch, listViewCities);
	        }
    	} else {
    	    runSearchOnService(txtSearch, listViewCities);
    	}
    	
		// Runs right after the search thread starts, not after results arrive; a failure here is
		// ignored so it cannot stop the search.
		try { //hide keyboard onscreen
			InputMethodManager in=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			in.hideSoftInputFromWindow(txtSearch.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			//do nothing if this fails
		}
	}

    private void runSearchOnLocalDB(final SQLiteDatabase db, final EditText txtSearch, final ListView listViewCities) {
        pb.setVisibility(View.VISIBLE);
        Thread t = new Thread(){
            public void run(){
                // Prepares a looper on this worker thread; the UI changes themselves are still
                // posted to uiHandler, which was created on the main thread along with the
                // activity.
                Looper.prepare(); //for Toast and adapter
                Cursor cursor = null;
                try{
                    StringBuilder where = new StringBuilder();
                    // values are bound as selection arguments rather than concatenated into the SQL
                    List<String> whereArgs = new ArrayList<String>();

                    // Each component the parser returns adds one LIKE clause, joined with and. For
                    // example, a city and a zip give upper(name) like ? and zip like ? with the
                    // arguments %CITY% upper-cased and %zip%, so partial matches anywhere in the
                    // value are found. If no component is returned, the selection is empty and
                    // query applies no filter.
                    Map<AddressComponent, String> parsedAddr = AddressStringParser.parseAddress(txtSearch.getText().toString());
                    if (parsedAddr.containsKey(AddressComponent.CITY)) {
                        where.append("upper(name) like ?");
                        whereArgs.add("%" + parsedAddr.get(AddressComponent.CITY).toUpperCase() + "%");
                    }
                    if (parsedAddr.containsKey(AddressComponent.STATE)) {
                        if (parsedAddr.containsKey(AddressComponent.CITY)) {
                            where.append(" and ");
                        }
                        where.append("state like ?");
                        whereArgs.add("%" + parsedAddr.get(AddressComponent.STATE).toUpperCase() + "%");
                    }
                    if (parsedAddr.containsKey(AddressComponent.ZIP)) {
                        if (parsedAddr.containsKey(AddressComponent.CITY) || parsedAddr.containsKey(AddressComponent.STATE)) {
                            where.append(" and ");
                        }
                        where.append("zip like ?");
                        whereArgs.add("%" + parsedAddr.get(AddressComponent.ZIP) + "%");
                    }

                    // This search fills its own list; the fields are set only in the posted
                    // runnable.
                    final List<City> cities = new ArrayList<City>();
                    // The null projection returns all columns in table order, which the getString
                    // indexes below rely on. Rows come sorted by state, then name, then zip.
                    cursor = db.query("city", null, where.toString(), whereArgs.toArray(new String[0]), null, null, "state, name, zip");
                    // On an empty result isAfterLast is already true after moveToFirst, so the
                    // loop adds nothing.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        City c = new City();
                        c.setId(cursor.getString(0));
                        c.setName(cursor.getString(1));
                        c.setState(cursor.getString(2));
                        c.setZip(cursor.getString(3));
                        c.setTimeZone(cursor.getString(4));
                        c.setLatitude(cursor.getString(5));
                        c.setLongitude(cursor.getString(6));
                        c.setCounty(cursor.getString(7));
                        cities.add(c);
                        cursor.moveToNext();
                    }
                    // The cursor and database are closed here on success and in the catch block on
                    // failure, so each local search opens and closes the database once.
                    cursor.close();
                    db.close();
                    final CityAdapter cityAdapter = new CityAdapter(CitySearchActivity.this, cities);

                    // The adapter is built on the worker thread but attached only on the UI
                    // thread, where listCities and adapter are replaced as well.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listCities = cities;
                            adapter = cityAdapter;
                            listViewCities.setAdapter(cityAdapter);
                            // An empty result still replaces the list, clearing earlier rows,
                            // before emptyListHandler is told.
                            if (cities.size() == 0) {
                                emptyListHandler.sendEmptyMessage(0);
                            }
                        }
                    });
                } catch (Exception e){
                    Log.e("Loadmaster", "Unable to parse results.");
                    if (cursor != null) {
                        cursor.close();
                    }
                    db.close();
                    showSearchError("Unable to search the local city database.");
                }

                // Posted after both success and failure, and queued behind the results runnable,
                // so the bar hides only once the new list is set.
                uiHandler.post(new DismissProgressRunnable());
            }
        };
        t.start();
    }

	private void runSearchOnService(final EditText txtSearch, final ListView listViewCities) {
		pb.setVisibility(View.VISIBLE);
		
		//Kick off a new thread to do the lookups so we don't freeze up the UI.
		Thread t = new Thread() {
			public void run() {
				Looper.prepare(); //for Toast and adapter

				TmsResponse response;
		
				try{
					// parseCSZ turns the typed text into the request data for the CITY_LIST query.
					// The call blocks, which is why it runs on this thread.
					WebServiceQuery ws = new WebServiceQuery(CitySearchActivity.this.getApplicationContext(), parseCSZ(txtSearch.getText().toString()), WebServiceQuery.CITY_LIST);
					response = ws.callWebService();
	
					// An empty body posts nothing, so the previous results stay on screen and only
					// the progress bar is hidden.
					if (!Util.isEmptyString(response.getBody())) {
						CityParser parser = new CityParser(WebServiceQuery.CITY_LIST);
						final List<City> cities = parser.parseDataSet(response.getBody());
						final CityAdapter cityAdapter = new CityAdapter(CitySearchActivity.this, cities);

						uiHandler.post(new Runnable(){
							public void run(){
								listCities = cities;
								adapter = cityAdapter;
								listViewCities.setAdapter(cityAdapter);
								if (cities.size() == 0) {
									emptyListHandler.sendEmptyMessage(0);
								}
							}
						});
					}
				}catch (Exception e){
					Log.e("Loadmaster", "Unable to parse results.");
					// Any exception, whether from the request or from the parser, ends in the same
					// toast.
					showSearchError("Unable to search cities.");
				}
				
				uiHandler.post(new DismissProgressRunnable());
			}
		};
		t.start();
	}
	
	/**
	 * Can be called from worker threads because the toast is shown from a runnable posted to
	 * uiHandler.
	 */
	private void showSearchError(final String message) {
		uiHandler.post(new Runnable() {
			public void run() {
				Toast.makeText(LoadMaster.getLoadmasterContext(), message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Builds a query string from the parsed components in the order city, state, zip, joined with
	 * &. For example, the city San Jose and the state CA give city=San%20Jose&state=CA. Spaces are
	 * encoded only in city and state, not zip. Null or empty input returns null.
	 */
	private String parseCSZ(String input) {
		String postData = null;
		
		if (input != null && input.length() > 0) {
		    // attempt to parse the CSZ into city, state, and zip components
		    try {
	            Map<AddressComponent, String> parsedAddr = AddressStringParser.parseAddress(input);
	            StringBuilder response = new StringBuilder();
	            if (parsedAddr.containsKey(AddressComponent.CITY)) {
	                response.append("city=").append(parsedAddr.get(AddressComponent.CITY).replace(" ", "%20"));
	            }
	            if (parsedAddr.containsKey(AddressComponent.STATE)) {
	                if (response.length() > 0) {
	                    response.append("&");
	                }
	                response.append("state=").append(parsedAddr.get(AddressComponent.STATE).replace(" ", "%20"));
	            }
	            if (parsedAddr.containsKey(AddressComponent.ZIP)) {
	                if (response.length() > 0) {
	                    response.append("&");
	                }
	                response.append("zip=").append(parsedAddr.get(AddressComponent.ZIP));
	            }
	            postData = response.toString();
	        } catch (NullPointerException npe) {
                // If the parser throws a NullPointerException, the raw text is sent unchanged: two
                // characters are taken as a state, anything else as a city.
                if (input.length() == 2) {
                    postData = "state=" + input;
                } else {
                    postData = "city=" + input;
                }
	        }
		}
		return postData;
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_only, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled by returning true, including items other than
        // search.
        switch (item.getItemId()) {
            case R.id.menu_search:
            	runSearch(txtSearch, listViewCities);
                break;
        }
        return true;
    }

	/**
	 * Shows each City as its toString in a single text row; an item's id is just its position.
	 */
	static class CityAdapter extends BaseAdapter implements View.OnClickListener{
     
        Context context;
        List<City> cities;
    
        public CityAdapter(Context context, List<City> cities) {
            this.context = context;
            this.cities = cities;       
        }

        @Override
        public int getCount() {
            return cities.size();
        }

        @Override
        public Object getItem(int position) {
            return cities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	City city = cities.get(position);
            // Reuses the recycled row when one is given, and inflates generic_listrow only when
            // convertView is null.
            View view = convertView;

            if (view == null) {
                LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.generic_listrow, null);
            }
            
            TextView tvText = (TextView)view.findViewById(R.id.listText);
            tvText.setText(city.toString());

            return view;
        }

		@Override
		public void onClick(View v) {
			//intentionally blank
		}
	}

    /**
     * Posted to uiHandler at the end of each search thread, so the progress bar is hidden on the
     * UI thread.
     */
    class DismissProgressRunnable implements Runnable {
        @Override
        public void run() {
            pb.setVisibility(View.GONE);
        }
    }
}
