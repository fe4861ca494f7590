/*
 * Lists the application locks returned by the web service and lets the user clear one. onCreate
 * wires up the list and calls getLocks, which fetches and parses the locks on a worker thread and
 * posts the new adapter to the UI thread through uiHandler. Tapping a row opens a confirmation
 * dialog. Confirming calls clearLock, which sends the lock's XML on another worker thread and
 * calls getLocks again on success. The refresh menu item also calls getLocks.
 */
package com.tms.android.sysadmin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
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
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.LockInfoParser;

import java.util.ArrayList;
import java.util.List;

public class LockManagerActivity extends ActionBarActivity {

	/**
	 * Each successful getLocks replaces this list on the worker thread; the adapter holds its own
	 * reference to the list it was given.
	 */
	List<LockInfo> locks = new ArrayList<LockInfo>();

	LockAdapter adapter;

	ListView listViewLocks;

	ProgressBar pb;

	/**
	 * Created on the main thread during field initialisation, so runnables posted to it run on the
	 * UI thread, where views may be changed.
	 */
	Handler uiHandler = new Handler();

	EmptyListHandler emptyHandler = new EmptyListHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_list_with_progress);

		pb = (ProgressBar) findViewById(R.id.progressBar);
		pb.setVisibility(View.GONE);

		listViewLocks = (ListView) findViewById(R.id.listView);
		listViewLocks.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				// getItemAtPosition returns LockAdapter.getItem, which is the LockInfo at that
				// position.
				LockInfo lock = (LockInfo) listViewLocks.getItemAtPosition(position);
				showCancelLockDialog(lock);
			}
		});

		getLocks();

	}


	/**
	 * Show Clear Lock Dialog
	 * <p/>
	 * Ask the user to confirm clearing a specific lock
	 */
	private void showCancelLockDialog(final LockInfo lock) {
		// Ask for confirmation in an alert dialog
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setMessage("Clear " + lock.getLockType() + " lock for user "
			+ lock.getUserId() + "?");

		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				clearLock(lock);
			}
		});

		alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Do nothing
			}
		});

		alert.setCancelable(true);
		alert.show();
	}


	/**
	 * Clear the lock
	 *
	 * @param lock The lock to be cleared
	 */
	private void clearLock(final LockInfo lock) {
		pb.setVisibility(View.VISIBLE);
		// The web call runs off the main thread; each view change is posted back through
		// uiHandler.
		Thread t = new Thread() {
			public void run() {
				WebServiceQuery ws = new WebServiceQuery(LockManagerActivity.this, "", WebServiceQuery.CLEAR_LOCK);
				final TmsResponse response = ws.callWebService(lock.toXml());

				// Codes below 400 count as success, and the list is reloaded after 500 ms. A
				// response of 400 or more shows its body in a toast after the same delay, and a
				// null response shows nothing.
				if (response != null && response.getCode() < 400) {
					// Refresh the list
					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							getLocks();
						}
					}, 500);
				} else if (response != null) {
					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(),
								"Unable to clear lock. " + response.getBody(),
								Toast.LENGTH_SHORT).show();
						}
					}, 500);
				}

				// Posted without delay, so it hides the bar before the delayed reload runs;
				// getLocks then shows the bar again while it fetches.
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						pb.setVisibility(View.GONE);
					}
				});

			}
		};
		t.start();
	}


	/**
	 * Get Locks
	 * <p/>
	 * This method queries the web service for the current locks.
	 */
	private void getLocks() {
		pb.setVisibility(View.VISIBLE);
		Thread t = new Thread() {
			public void run() {

				WebServiceQuery ws = new WebServiceQuery(LockManagerActivity.this, "", WebServiceQuery.LOCKS_LIST);
				final TmsResponse response = ws.callWebService();

				// On a null response or a code of 400 or more, the old list and adapter stay in
				// place and only the progress bar is hidden.
				if (response != null && response.getCode() < 400) {

					LockInfoParser parser = new LockInfoParser();
					locks = parser.parseDataSet(response.getBody());

					// The adapter is built here on the worker thread but is attached to the list
					// only inside the posted runnable.
					adapter = new LockAdapter(LockManagerActivity.this, locks);
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							listViewLocks.setAdapter(adapter);
							// An empty result still gets an adapter, and emptyHandler is also sent
							// message 0.
							if (locks.size() == 0)
								emptyHandler.sendEmptyMessage(0);
						}
					});

				}

				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						pb.setVisibility(View.GONE);
					}
				});

			}
		};
		t.start();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.refresh, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.menu_refresh:

				getLocks();

				break;
		}
		// Returns true for every item, not only for refresh.
		return true;
	}


	/**
	 * Lock Adapter
	 */
	static class LockAdapter extends BaseAdapter {

		Context context;

		List<LockInfo> locks;


		/**
		 * Keeps the caller's list without copying it, so getCount and getView read whatever that
		 * list holds.
		 */
		public LockAdapter(Context context, List<LockInfo> locks) {
			super();
			this.context = context;
			this.locks = locks;
		}


		@Override
		public int getCount() {
			return locks.size();
		}


		@Override
		public Object getItem(int position) {
			return locks.get(position);
		}


		@Override
		public long getItemId(int position) {
			// The position serves as the id, so ids change when the list is reloaded.
			return position;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LockInfo lock = locks.get(position);

			// Reuses a recycled row when one is given and inflates application_lock_listrow only
			// otherwise; the three text views are filled on every call.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.application_lock_listrow, null);
			}

			TextView userId = (TextView) convertView.findViewById(R.id.lockUserId);
			TextView lockDate = (TextView) convertView.findViewById(R.id.lockDate);
			TextView lockDetails = (TextView) convertView.findViewById(R.id.lockDetails);

			userId.setText(lock.getUserId());
			lockDate.setText(lock.getLockDateString());
			lockDetails.setText(lock.getLockType());

			return convertView;
		}
	}
}
