/*
 * Shows one wire record from the starting intent as a read-only form, lets taps on its driver,
 * user, order and movement ids open the matching detail screens, and offers a menu action that
 * sends the wire. Each jump shows a progress dialog and queries the server for the detail on a new
 * thread through WebServiceQuery. Then, on the main thread, it parses the body and starts the
 * detail activity with the first record as its "data" extra. The pd field holds whichever dialog
 * was shown last, and every message sent to handler dismisses it. The optional movement, the
 * service version and a permission decide whether the wire menu group is shown.
 */
package com.tms.android.drs;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.dsp.Movement;
import com.tms.android.dsp.MovementActivity;
import com.tms.android.dsp.Order;
import com.tms.android.dsp.OrderActivity;
import com.tms.android.equip.Driver;
import com.tms.android.equip.DriverActivity;
import com.tms.android.general.Permissions;
import com.tms.android.general.User;
import com.tms.android.general.UserActivity;
import com.tms.android.lib.CurrencyEdit;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.DriverParser;
import com.tms.android.parsers.MovementParser;
import com.tms.android.parsers.OrderParser;
import com.tms.android.parsers.UserParser;

import java.net.URLEncoder;
import java.util.List;

public class WireViewActivity extends ActionBarActivity {
	/**
	 * Set once in onCreate from the required "wire" extra, and read by every click listener and by
	 * the zmit menu action.
	 */
	Wire wire;
	/**
	 * Stays null unless the intent carried a "move" extra; only the menu setup reads it.
	 */
	Movement move;
	
	/**
	 * Built from this activity in onCreate and consulted when the menu is created.
	 */
	Permissions perms;
	/**
	 * Each launch or zmit action replaces this with a new dialog, so a dismiss message closes only
	 * the most recent one.
	 */
	ProgressDialog pd;
	
	/**
	 * A plain Handler binds to the looper of the thread that constructs the activity, which on
	 * Android is the main thread, so the delayed toast runs there.
	 */
	final Handler toastHandler = new Handler();

	/**
	 * Bound explicitly to the main looper so worker threads can hand it UI work with post and
	 * close the dialog with any empty message; the message contents are ignored.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		/*
		 * handleMessage() defines the operations to perform when the Handler
		 * receives a new Message to process.
		 */

		@Override
		public void handleMessage(Message inputMessage) {
			pd.dismiss();
		}
	};	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wire_view);
		
		Intent it = getIntent();
		// getExtras() returns null when the intent carries no extras, so this screen must be
		// started with a serialized "wire" extra.
		wire = (Wire) it.getExtras().getSerializable("wire");
		
		if (it.hasExtra("move")){
			move = (Movement) it.getSerializableExtra("move");
		}
		
		perms = new Permissions(this);
		
		EditText tvDriverId = (EditText) this.findViewById(R.id.driverId);
		EditText tvPayeeId = (EditText) this.findViewById(R.id.payeeId);
		EditText tvWireCode = (EditText) this.findViewById(R.id.wireCode);
		EditText tvDescription = (EditText) this.findViewById(R.id.description);
		EditText tvCheckCode = (EditText) this.findViewById(R.id.checkCode);
		EditText tvControlNumber = (EditText) this.findViewById(R.id.controlNumber);
		EditText tvDate = (EditText) this.findViewById(R.id.date);
		EditText tvUserId = (EditText) this.findViewById(R.id.userId);
		EditText tvOrderId = (EditText) this.findViewById(R.id.orderId);
		EditText tvMoveId = (EditText) this.findViewById(R.id.moveId);
		EditText tvManifestId = (EditText) this.findViewById(R.id.manifestId);
		CurrencyEdit tvAmount = (CurrencyEdit) this.findViewById(R.id.amount);

		tvDriverId.setText(wire.getDriverId());
		tvPayeeId.setText(wire.getPayeeId());
		tvWireCode.setText(wire.getWireCode());
		tvDescription.setText(wire.getDescr());
		tvCheckCode.setText(wire.getCheckCode());
		tvControlNumber.setText(wire.getControlNumber());
		tvDate.setText(wire.getTransactionDate());
		tvUserId.setText(wire.getEnteredByUserId());
		tvOrderId.setText(wire.getOrderId());
		tvMoveId.setText(wire.getMovementId());
		tvManifestId.setText(wire.getManifestId());
		tvAmount.setCurrency(wire.getAmount());

		//Wire fields are shown read-only.
		tvDriverId.setFocusable(false);
		tvPayeeId.setFocusable(false);
		tvWireCode.setFocusable(false);
		tvDescription.setFocusable(false);
		tvCheckCode.setFocusable(false);
		tvControlNumber.setFocusable(false);
		tvDate.setFocusable(false);
		tvUserId.setFocusable(false);
		tvOrderId.setFocusable(false);
		tvMoveId.setFocusable(false);
		tvManifestId.setFocusable(false);
		tvAmount.setSearchMode(false);
		tvAmount.setEditEnabled(false);
		
		//Linked ids open the matching detail screen when tapped.
		if (wire.getDriverId() != null) {
			tvDriverId.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					launchDriverActivity(wire.getDriverId());
				}
			});
		}
		
		if (wire.getEnteredByUserId() != null) {
			tvUserId.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					launchUserActivity(wire.getEnteredByUserId());
				}
			});
		}
		
		if (wire.getOrderId() != null) {
			tvOrderId.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					launchOrderActivity(wire.getOrderId());
				}
			});
		}
		
		if (wire.getMovementId() != null) {
			tvMoveId.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					launchMovementActivity(wire.getMovementId());
				}
			});
		}		
		
	}

	private void launchDriverActivity(String driverId) {
		pd = ProgressDialog.show(this, "", "Searching", true);

		Thread t = new Thread() {
			public void run() {
				Looper.prepare();
				TmsResponse response;
				String param = "";
				// Unlike the other launchers, an encoding failure here falls back to the raw id
				// instead of skipping the lookup.
				try {
					param = URLEncoder.encode(driverId, "UTF-8");
				} catch (Exception e) {
					param = driverId;
				}

				try {
					WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), param, WebServiceQuery.DRIVER_DETAIL);
					response = ws.callWebService();

					// A null or empty body skips parsing; the message sent after the try still
					// closes the dialog.
					if (!Util.isEmptyString(response.getBody())) {
						// Parsing and startActivity run on the main thread through handler, not on
						// this worker thread.
						handler.post(new Runnable() {
							public void run() {
								DriverParser op = new DriverParser(WebServiceQuery.DRIVER_DETAIL, "");
								List<Driver> driver = op.parseDataSet(response.getBody());
								// With no parsed driver no screen opens, and the dialog is left
								// for the later dismiss message.
								if (driver.isEmpty()) {
									return;
								}
								Intent myIntent = new Intent();

								myIntent.setClass(getApplicationContext(), DriverActivity.class);
								// Only the first parsed record is passed on, under the "data" key.
								myIntent.putExtra("data", driver.get(0));

								// Dismiss the wait dialog through the handler.
								handler.sendEmptyMessage(0);
								startActivity(myIntent);
							}
						});
					}
				} catch (Exception e) {
					// Query failures are only logged; the user sees just the dialog closing.
					Log.e("Loadmaster", "Unable to parse results");
				}
				// Sent on every path, so the dialog closes after an empty body, an empty parse or
				// an exception; it is queued behind the Runnable posted above, so that Runnable
				// runs first.
				handler.sendEmptyMessage(0);
			}
		};
		t.start();
	}
	
	/**
	 * Same flow as launchDriverActivity against USER_DETAIL, opening UserActivity, except that an
	 * encoding failure lands in the catch and no lookup is made.
	 */
	private void launchUserActivity(String userId) {
		// Show a progress dialog.
		pd = ProgressDialog.show(this, "", "Searching", true);

		// Query the server for the user detail.
		Thread t = new Thread() {
			public void run() {
				Looper.prepare();
				TmsResponse response;

				try {
					
					WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), URLEncoder.encode(userId, "UTF-8"), WebServiceQuery.USER_DETAIL);
					response = ws.callWebService();
					
					// As long as the body of the response is not null or empty
					if (!Util.isEmptyString(response.getBody())) {
						handler.post(new Runnable() {
							public void run() {
								// Parse the response into a list of users
								UserParser op = new UserParser(WebServiceQuery.USER_DETAIL);
								List<User> users = op.parseDataSet(response.getBody());
								if (users.isEmpty()) {
									return;
								}
								Intent myIntent = new Intent();

								myIntent.setClass(getApplicationContext(), UserActivity.class);
								myIntent.putExtra("data", users.get(0));

								// Dismiss the wait dialog through the handler.
								handler.sendEmptyMessage(0);
								startActivity(myIntent);
							}
						});

					}
				} catch (Exception ex) {
					Log.e("Loadmaster", "Unable to display user activity.");
				}

				// Closes the dialog on every path, queued behind any Runnable posted above.
				handler.sendEmptyMessage(0);
			}
		};

		// Start the thread
		t.start();
	}
	
	/**
	 * Same flow as launchUserActivity against ORDER_DETAIL, opening OrderActivity with the first
	 * parsed order.
	 */
	public void launchOrderActivity(String orderId) {
		// Show a progress dialog.
		pd = ProgressDialog.show(this, "", "Searching", true);

		// Query the server for the order detail.
		Thread t = new Thread() {
			public void run() {
				Looper.prepare();
				TmsResponse response;

				try {
					WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), URLEncoder.encode(orderId, "UTF-8"), WebServiceQuery.ORDER_DETAIL);
					response = ws.callWebService();

					// As long as the body of the response is not null or empty
					if (!Util.isEmptyString(response.getBody())) {
						handler.post(new Runnable() {
							public void run() {
								// Parse the response into a list of orders
								OrderParser op = new OrderParser(WebServiceQuery.ORDER_DETAIL);
								List<Order> orders = op.parseDataSet(response.getBody());
								if (orders.isEmpty()) {
									return;
								}
								Intent myIntent = new Intent();

								myIntent.setClass(getApplicationContext(), OrderActivity.class);
								myIntent.putExtra("data", orders.get(0));

								// Dismiss the wait dialog through the handler.
								handler.sendEmptyMessage(0);
								startActivity(myIntent);
							}
						});

					}
				} catch (Exception ex) {
					Log.e("Loadmaster", "Unable to display order activity.");
				}

				handler.sendEmptyMessage(0);
			}
		};

		// Start the thread
		t.start();
	}
	
	/**
	 * Same flow against MOVEMENT_DETAIL, opening MovementActivity with the first parsed movement.
	 */
	public void launchMovementActivity(String moveId) {
		// Show a progress dialog.
		pd = ProgressDialog.show(this, "", "Searching", true);

		// Query the server for the move detail.
		Thread t = new Thread() {
			public void run() {
				Looper.prepare();
				TmsResponse response;

				try {
					WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), URLEncoder.encode(moveId, "UTF-8"), WebServiceQuery.MOVEMENT_DETAIL);
					response = ws.callWebService();

					// As long as the body of the response is not null or empty
					if (!Util.isEmptyString(response.getBody())) {
						handler.post(new Runnable() {
							public void run() {
								// Parse the response into a list of moves
								MovementParser op = new MovementParser(WebServiceQuery.MOVEMENT_DETAIL);
								List<Movement> moves = op.parseDataSet(response.getBody());
								if (moves.isEmpty()) {
									return;
								}
								Intent myIntent = new Intent();

								myIntent.setClass(getApplicationContext(), MovementActivity.class);
								myIntent.putExtra("data", moves.get(0));

								// Dismiss the wait dialog through the handler.
								handler.sendEmptyMessage(0);
								startActivity(myIntent);
							}
						});

					}
				} catch (Exception ex) {
					Log.e("Loadmaster", "Unable to display move activity.");
				}

				handler.sendEmptyMessage(0);
			}
		};

		// Start the thread
		t.start();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.wire, menu);

		// The wire action group is hidden on services below version 5, for brokerage movements,
		// and when PERMS_MC_MESSAGE is not granted. "move" may be null when no movement was passed.
		if (LoadMaster.SERVICE_VERSION < 5 
				|| (move != null && move.isBrokerage())
				|| perms.isAllowed(Permissions.PERMS_MC_MESSAGE) == false) {
			menu.setGroupVisible(R.id.menuGroup_wire_5, false);
		}

		// Returning true lets the inflated menu be shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_zmit_wire:
			// The wire id with "/zmit" appended is the query parameter for ZMIT_WIRE, e.g. id 42
			// gives "42/zmit"; unlike the detail lookups it is not URL-encoded.
			final String url = wire.getId() + "/zmit";
			
			pd = ProgressDialog.show(this, "", "Sending load info...", true);
			
			Thread t = new Thread() {
				public void run() {
					Looper.prepare();
					TmsResponse response;
					// Stays empty if the call throws, so the toast then shows empty text.
					String result = "";
					
					try {
						WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), url, WebServiceQuery.ZMIT_WIRE);
						response = ws.callWebService();

						// The raw response body becomes the toast message as is.
						result = response.getBody();
						
					} catch (Exception ex) {
						Log.e("Loadmaster", "Unable to zmit wire info.");
					}

					// The dismiss message is queued before the toast, which waits a further 1000
					// ms on toastHandler.
					handler.sendEmptyMessage(0);
					final String returnMessage = result;
					toastHandler.postDelayed(new Runnable() {
						@Override public void run() {
							Toast exit = Toast.makeText(getApplicationContext(), returnMessage, Toast.LENGTH_SHORT);
							exit.show();
						}
					}, 1000);
				}
			};

			// Start the thread
			t.start();
			break;
		default:
			break;
		}

		// True is returned for every item, including unrecognized ones, marking each as handled
		// here.
		return true;
	}

}
