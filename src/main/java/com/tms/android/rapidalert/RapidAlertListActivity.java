/*
 * Lists alert messages fetched from the server and opens RapidAlertActivity for the one that is
 * tapped. populateAlerts runs the list query on a worker thread, parses the response body into
 * listAlerts and builds a new RapidAlertAdapter, which it attaches from the main thread through
 * uiHandler. The menu can repeat that load or send bulk read and confirm actions, whose response
 * bodies are shown as toasts. The adapter shades unread alerts with a yellow background.
 */
package com.tms.android.rapidalert;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tms.android.R;
import com.tms.android.lib.EmptyListHandler;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.AlertMessageParser;

import java.util.ArrayList;
import java.util.List;

public class RapidAlertListActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {
	List<AlertMessage> listAlerts = new ArrayList<AlertMessage>();
	ProgressBar pb;
	ListView list;	
	RapidAlertAdapter adapter;
	/**
	 * Bound to the main thread at construction, so the worker's posted runnables can safely change
	 * the list and the progress bar.
	 */
	Handler uiHandler = new Handler();		
	EmptyListHandler emptyListHandler = new EmptyListHandler();	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_list_with_progress);
		
		pb = (ProgressBar) findViewById(R.id.progressBar);
		pb.setVisibility(ProgressBar.GONE);
		
		list = (ListView) findViewById(R.id.listView);
		list.setClickable(true);

		// populateAlerts only starts the worker, so adapter is normally still null when it is set
		// on the next line; the filled adapter is attached later by the worker's posted runnable.
		populateAlerts(list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}
	
	private void populateAlerts(final ListView listView) {
		pb.setVisibility(ProgressBar.VISIBLE);
		
		Thread t = new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				
				// The filter string is appended to the list query exactly as written.
				WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), "?isRead=B&isConfirmed=N", WebServiceQuery.ALERT_MESSAGE_LIST);
				TmsResponse response = ws.callWebService();
				
				// An empty body leaves the current list and adapter untouched; only the progress
				// bar is hidden.
				if ( !Util.isEmptyString(response.getBody()) ) {
					AlertMessageParser messageParser = new AlertMessageParser(WebServiceQuery.ALERT_MESSAGE_LIST);
					listAlerts = messageParser.parseDataSet(response.getBody());
					
					adapter = new RapidAlertAdapter(RapidAlertListActivity.this, listAlerts);

					uiHandler.post( new Runnable() {
						@Override
						public void run() {
							listView.setAdapter(adapter);
							
							// A response that parses to zero alerts still installs the empty
							// adapter, then signals emptyListHandler with message 0.
							if ( listAlerts.size() == 0 ) {
								emptyListHandler.sendEmptyMessage(0);
							}
						}
					});					
				}
				
				uiHandler.post( new Runnable() {
					public void run() {
						pb.setVisibility(ProgressBar.GONE);
					}
				});
			}
		};
		
		t.start();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
		// getItemAtPosition returns the adapter's AlertMessage, which is passed whole as the
		// "message" extra that RapidAlertActivity reads in onCreate.
		AlertMessage message = (AlertMessage) arg0.getItemAtPosition(position);
		
		Intent alertViewActivity = new Intent();
		alertViewActivity.setClass(getApplicationContext(), RapidAlertActivity.class);
		alertViewActivity.putExtra("message", message);
		startActivity(alertViewActivity);		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.rapid_alert_list, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch ( item.getItemId() ) {
			// Refresh runs the full load again, replacing listAlerts and the adapter rather than
			// updating them.
			case R.id.menu_refresh:
				populateAlerts(list);
				break;
				
			case R.id.menu_all_read:
				markAllRead();
				break;
				
			case R.id.menu_all_confirmed:
				markAllConfirmed();
				break;
			
			default: 
				break;
		}
		
		return true;
	}

	/**
	 * Sends the bare "confirm" action with no alert id, unlike the per-alert "<id>/confirm" in
	 * RapidAlertActivity, and shows the response body as a toast; the list is not reloaded
	 * afterwards.
	 */
	public void markAllConfirmed() {
		Thread t = new Thread() {
			@Override
			public void run() {
				Looper.prepare();

				final TmsResponse response;
				
				/**
				 * Create the query.
				 */
				WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), "confirm", WebServiceQuery.ALERT_MESSAGE_ACTION);
				
				/**
				 * Make the call.
				 */
				response = ws.callWebService();
				
				/**
				 * Display the response. 
				 */
				uiHandler.post( new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), response.getBody(), Toast.LENGTH_SHORT).show();
					}
				});
			}
		};
		
		t.start();
	}

	/**
	 * Works like markAllConfirmed but sends the "read" action; row colours stay as they were until
	 * the next refresh.
	 */
	public void markAllRead() {
		Thread t = new Thread() {
			@Override
			public void run() {
				Looper.prepare();

				final TmsResponse response;
				
				/**
				 * Create the query.
				 */
				WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), "read", WebServiceQuery.ALERT_MESSAGE_ACTION);
				
				/**
				 * Make the call.
				 */
				response = ws.callWebService();
				
				/**
				 * Display the response. 
				 */
				uiHandler.post( new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), response.getBody(), Toast.LENGTH_SHORT).show();
					}
				});
			}
		};
		
		t.start();
	}

	/**
	 * Holds the list it is given by reference, and getItemId simply returns the position.
	 */
	static class RapidAlertAdapter extends BaseAdapter {
		Context context;
		List<AlertMessage> messages;
		
		public RapidAlertAdapter(Context context, List<AlertMessage> messages) {
			this.context = context;
			this.messages = messages;
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AlertMessage message = messages.get(position);
			
			// Reuses a recycled row view when the ListView offers one, and inflates the row layout
			// otherwise.
			if ( convertView == null ) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.alert_message_listrow, null);			
			}
			
			Resources res = convertView.getResources();
			int backgroundColor = res.getColor(R.color.mcleod_yellow);
			int white = res.getColor(R.color.white);
			
			TextView tvAlertType  = (TextView) convertView.findViewById(R.id.alertMessageId);
			TextView tvAlertUser = (TextView) convertView.findViewById(R.id.alertMessageUser);
			TextView tvAlertDate = (TextView) convertView.findViewById(R.id.alertDate);
			TextView tvAlertText = (TextView) convertView.findViewById(R.id.alertMessageText);
				
			tvAlertType.setText(message.getAlertId());
			tvAlertUser.setText(message.getUserId());
			tvAlertDate.setText(message.getCreatedDate());
			tvAlertText.setText(message.getMessage());
			
			// Both branches set a colour because a recycled row keeps the background of the alert
			// it last showed; unread alerts are yellow and read ones are white.
			if ( !message.isRead() ) {
				convertView.setBackgroundColor(backgroundColor);
			} else {
				convertView.setBackgroundColor(white);
			}			
			
			return convertView;
		}
	}
}
