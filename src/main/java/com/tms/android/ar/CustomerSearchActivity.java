/*
 * Lets the user find customers by free text, or runs an advanced search when the launching Intent
 * carries a "params" extra, and opens a customer's detail screen when a result row is tapped.
 * Every web call runs on a new worker thread, and results are handed to the main thread through
 * uiHandler, which updates the list, notifies the empty-list handler or starts CustomerActivity.
 * Each operation shows the progress bar before its thread starts and posts a
 * DismissProgressBarRunnable after the work, so the bar is hidden whether the call succeeded or
 * not.
 */
package com.tms.android.ar;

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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.tms.android.parsers.CustomerParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class CustomerSearchActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {
	ProgressBar pb;
	EditText txtSearch;
	ListView listViewCustomers;
	CustomerAdapter adapter;
	Intent i;
	/**
	 * Replaced wholesale by each search on the worker thread; the adapter is rebuilt around the
	 * new list before it is posted to the ListView.
	 */
	List<Customer> listCustomers = new ArrayList<Customer>();
	EmptyListHandler emptyListHandler = new EmptyListHandler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_generic_search);
		i = this.getIntent();
		pb = (ProgressBar)findViewById(R.id.progressBar);
		pb.setVisibility(View.GONE);
		txtSearch = (EditText)findViewById(R.id.txtSearch);
		listViewCustomers = (ListView)findViewById(R.id.searchListView);
		listViewCustomers.setClickable(true);
		// The adapter is still null here, so the list stays empty until a search finishes and
		// installs a new one.
		listViewCustomers.setAdapter(adapter);
		listViewCustomers.setOnItemClickListener(this);	
		this.txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean returnVal = false;
				// The value 3 is EditorInfo.IME_ACTION_SEARCH, so only the keyboard's search key
				// starts a search; other actions return false and get the default handling.
				if(actionId == 3) {
					runSearch(txtSearch, listViewCustomers);
					returnVal = true;
				}
				
				return returnVal;
			}
		});
		// When search parameters come in, the text box is hidden and the advanced search starts at
		// once, so this screen serves only as a results list.
		if(i.hasExtra("params")) {
			txtSearch.setVisibility(View.GONE);
			populateList();
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The list holds summary rows, so a second web call fetches the full record for the tapped
		// customer before the detail screen opens.
		final Customer c = (Customer)parent.getItemAtPosition(position);
		pb.setVisibility(View.VISIBLE);
		Thread t = new Thread() {
			public void run() {
				Looper.prepare();
				try {
					// The id is URL-encoded because it becomes part of the request to the
					// customer-detail service.
					WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), URLEncoder.encode(c.getId(), "UTF-8"), WebServiceQuery.CUSTOMER_DETAIL);
					final TmsResponse response = ws.callWebService();
					if(response.getBody() != null){
						uiHandler.post(new Runnable(){
							@Override
							public void run() {
								CustomerParser cParser = new CustomerParser(WebServiceQuery.CUSTOMER_DETAIL);
								List<Customer> singleCustomer = cParser.parseDataSet(response.getBody());
								// If nothing parses, the progress bar is hidden and no screen
								// opens.
								if(singleCustomer.isEmpty()) {
									pb.setVisibility(View.GONE);
									return;
								}
								Intent customerActivity = new Intent();
								customerActivity.setClass(getApplicationContext(), CustomerActivity.class);
								customerActivity.putExtra("data", singleCustomer.get(0));
								pb.setVisibility(View.GONE);
								startActivity(customerActivity);
								
							}
						});
						
					}
				} catch (Exception e) {
					Log.e("Loadmaster", "Unable to parse results");
				}
				// Posted after the parsing runnable, so on the main thread it runs once that
				// runnable has finished; it also runs when the call threw.
				uiHandler.post(new DismissProgressBarRunnable());
			}
		};
		t.start();		
	}

	/**
	 * Created when the activity is constructed on the main thread, so every post from the worker
	 * threads runs on the UI thread.
	 */
	Handler uiHandler = new Handler();
	private class DismissProgressBarRunnable implements Runnable{
		@Override
		public void run() {
			pb.setVisibility(View.GONE);
		}
		
	}
	private void populateList() {
		final String params = i.getStringExtra("params");
		pb.setVisibility(View.VISIBLE);
		Thread t = new Thread() {
			public void run() {
				Looper.prepare();
					WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), "", WebServiceQuery.ADVANCED_CUSTOMER_SEARCH);
					final TmsResponse response = ws.callWebService(params);
					// Unlike runSearch, this path uses the advanced-search service with the raw
					// "params" string and has no try/catch. The reply is still parsed as a
					// customer list.
					if(!Util.isEmptyString(response.getBody())){
						CustomerParser cParser = new CustomerParser(WebServiceQuery.CUSTOMER_LIST);
						listCustomers = cParser.parseDataSet(response.getBody());
						adapter = new CustomerAdapter(CustomerSearchActivity.this, listCustomers);
						uiHandler.post(new Runnable(){
							@Override
							public void run(){
								listViewCustomers.setAdapter(adapter);
								if(listCustomers.size() == 0) {
									emptyListHandler.sendEmptyMessage(0);
								}
							}
						});
					}
					else if(response.getCode() == 204){
						emptyListHandler.sendEmptyMessage(0);
					}
				uiHandler.post(new DismissProgressBarRunnable());
			}
		};
		t.start();
	}
	private void runSearch(final EditText txtSearch, final ListView listViewCustomers) {
		pb.setVisibility(View.VISIBLE);
		Thread t = new Thread() {
			public void run() {
				Looper.prepare();
				try {
					// The typed text is URL-encoded, so spaces and symbols survive as a query
					// value for the customer-list service.
					String query = URLEncoder.encode(txtSearch.getText().toString(), "UTF-8");
					WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), query, WebServiceQuery.CUSTOMER_LIST);
					TmsResponse response = ws.callWebService();
					if(response.getBody() != null){
						CustomerParser cParser = new CustomerParser(WebServiceQuery.CUSTOMER_LIST);
						listCustomers = cParser.parseDataSet(response.getBody());
						adapter = new CustomerAdapter(CustomerSearchActivity.this, listCustomers);
						uiHandler.post(new Runnable(){
							@Override
							public void run(){
								listViewCustomers.setAdapter(adapter);
								if(listCustomers.size() == 0) {
									emptyListHandler.sendEmptyMessage(0);
								}
							}
						});
					}
				} catch (Exception e) {
					Log.e("Loadmaster", "Unable to parse results");
				}
				uiHandler.post(new DismissProgressBarRunnable());
			}
		};
		t.start();
		// The keyboard is hidden right after the thread starts, while the search is still running.
		InputMethodManager in = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(txtSearch.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	static class CustomerAdapter extends BaseAdapter implements View.OnClickListener {
		
		Context context;
		List<Customer> customers; 
		
		public CustomerAdapter(Context context, List<Customer> customers) {
			this.context = context;
			this.customers = customers;
		}
		
		@Override
		public int getCount() {
			return this.customers.size();
		}

		@Override
		public Object getItem(int position) {
			return this.customers.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, because the adapter rebuilds on each search and no
			// stable key is needed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Customer customer = this.customers.get(position);
			View v = convertView;
			// Reuses a recycled row when the ListView supplies one and inflates a new row only
			// when it does not.
			if(v == null) {
				LayoutInflater li = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = li.inflate(R.layout.generic_listrow, null);
			}
			TextView tvText = (TextView)v.findViewById(R.id.listText);
			tvText.setText(customer.toString());
			return v;
		}

		@Override
		public void onClick(View view) {
			
		}	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu items for use in the action bar
		getMenuInflater().inflate(R.menu.user_search, menu);

		// The options in this menu group are shown only when LoadMaster.SERVICE_VERSION is 5 or
		// higher.
		if (LoadMaster.SERVICE_VERSION < 5) {
			menu.setGroupVisible(R.id.menuGroup_user_search_5, false);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_search:
			runSearch(txtSearch, listViewCustomers);
			break;
		case R.id.menu_advanced_search:
			Intent i = new Intent(this, CustomerActivity.class);
			i.putExtra("searchMode", true);
			this.startActivity(i);
			break;
		}
		// Returns true for every item, so even unhandled items are reported as consumed.
		return true;
	}
}
