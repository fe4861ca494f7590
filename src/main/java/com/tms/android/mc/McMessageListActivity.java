package com.tms.android.mc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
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

import com.tms.android.R;
import com.tms.android.lib.EmptyListHandler;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.McMessageParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the current user's MC messages. Tapping a row opens McMessageActivity with that message as
 * "mcMessage".
 */
public class McMessageListActivity extends ActionBarActivity {

	McMessageAdapter adapter;
	ListView listViewMessages;
	List<McMessage> listMessages = new ArrayList<McMessage>();
	ProgressBar pb;
	/**
	 * Created with the activity, so posts run on the UI thread.
	 */
	Handler uiHandler = new Handler();
	EmptyListHandler emptyListHandler = new EmptyListHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_list_with_progress);

		pb = (ProgressBar) findViewById(R.id.progressBar);
		pb.setVisibility(View.GONE);

		listViewMessages = (ListView) findViewById(R.id.listView);
		listViewMessages.setClickable(true);
		// Set up OnItemClick to launch McMessageActivity
		listViewMessages
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						final McMessage message = (McMessage) listViewMessages
								.getItemAtPosition(position);

						pb.setVisibility(View.VISIBLE);
						// The thread only posts. The intent is built and started on the UI thread,
						// and the bar is hidden there before the start.
						Thread t = new Thread() {
							public void run() {
								Looper.prepare(); // For thread to show a Toast

								try {
									uiHandler.post(new Runnable() {
										public void run() {
											Intent messageViewActivity = new Intent();
											messageViewActivity
													.setClass(
															getApplicationContext(),
															McMessageActivity.class);
											messageViewActivity.putExtra(
													"mcMessage", message);
											pb.setVisibility(View.GONE);
											startActivity(messageViewActivity);
										}
									});

								} catch (Exception e) {
									Log.e("Loadmaster",
											"Unable to show message details");
								}

								// Queued behind the launch runnable, so it runs after the activity
								// has been started.
								uiHandler
										.post(new com.tms.android.mc.McMessageListActivity.DismissProgressRunnable());
							}
						};
						t.start();
					}
				});

		getMessages(listViewMessages);
	}

	/**
	 * Loads all MC Messages for the current user on a background thread and
	 * shows them in the list.
	 * 
	 */
	private void getMessages(final ListView listViewMessages) {
		pb.setVisibility(View.VISIBLE);
		Thread t = new Thread() {
			public void run() {
				Looper.prepare(); // For Preparing Message Pool for the child
									// Thread
				WebServiceQuery ws = new WebServiceQuery(
						getApplicationContext(), "",
						WebServiceQuery.MCMESSAGE_LIST);
				// The query takes an empty string value and the code 20.
				TmsResponse response = ws.callWebService();
				// An empty body leaves the previous list and adapter in place; only the bar is
				// hidden.
				if (!Util.isEmptyString(response.getBody())) {
					McMessageParser messageParser = new McMessageParser(
							WebServiceQuery.MCMESSAGE_LIST);
					// The list and adapter are built on the worker thread. The fields and the
					// ListView get them only in the posted runnable.
					final List<McMessage> parsedMessages = messageParser
							.parseDataSet(response.getBody());
					final McMessageAdapter newAdapter = new McMessageAdapter(
							McMessageListActivity.this, parsedMessages);
					uiHandler.post(new Runnable() {
						public void run() {

							listMessages = parsedMessages;
							adapter = newAdapter;
							listViewMessages.setAdapter(newAdapter);
							// An empty parse result sends message 0 to emptyListHandler.
							if (parsedMessages.size() == 0)
								emptyListHandler.sendEmptyMessage(0);
						}
					});
				}
				uiHandler.post(new DismissProgressRunnable());
			}
		};
		t.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mc_message_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		switch (item.getItemId()) {

		case R.id.new_message:
			// New MC Message
			Intent newMessageActivity = new Intent();
			newMessageActivity.setClass(getApplicationContext(),
					McMessageSendActivity.class);
			startActivity(newMessageActivity);
			break;
		case R.id.refresh:
			// Refresh list
			getMessages(listViewMessages);
			break;
		default:
			break;
		}

		return true;
	}

	/**
	 * hide progress bar
	 * 
	 */
	class DismissProgressRunnable implements Runnable {
		public void run() {
			pb.setVisibility(View.GONE);
		}
	}

	/**
	 * Keeps the list it is given, with no copy, so the activity's list and this adapter share the
	 * same entries.
	 */
	static class McMessageAdapter extends BaseAdapter {
		Context context;
		List<McMessage> messages;

		public McMessageAdapter(Context context, List<McMessage> messages) {
			this.context = context;
			this.messages = messages;
		}

		/** Returns the number of messages */
		@Override
		public int getCount() {
			return messages.size();
		}

		/** Return the data item at position */
		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		/** Will get called to provide the ID that is passed to OnItemClickListener.onItemClick(). */
		@Override
		public long getItemId(int position) {
			// The id equals the position, so the id passed to onItemClick is the row position.
			return position;
		}

		/**
		 * Return a view that displays the data at the specified position in the
		 * data set. 
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Get the data item for this position
			McMessage message = messages.get(position);

			// Check if an existing view is being reused, otherwise inflate the
			// view
			if (convertView == null) {
				// Inflates without a parent when there is no view to reuse. A recycled convertView
				// is refilled below.
				convertView = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.mc_message_listrow, null);
			}
			// Lookup view for data population
			TextView tvUnitId = (TextView) convertView
					.findViewById(R.id.unitId);
			TextView tvMessageDate = (TextView) convertView
					.findViewById(R.id.messageDate);
			TextView tvMessageText = (TextView) convertView
					.findViewById(R.id.messageText);
			// Populate the data into the template view using the data object
			tvUnitId.setText(message.getMcUnitNo());
			tvMessageDate.setText(message.getMessageSendDate());

			// A null or empty caption clears the text view.
			if (message.getMainCaption() != null
					&& !message.getMainCaption().equals(""))
				tvMessageText.setText(message.getMainCaption());
			else
				tvMessageText.setText("");

			// Return the completed view to render on screen
			return convertView;
		}
	}

}
