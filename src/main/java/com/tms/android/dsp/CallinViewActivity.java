/*
 * Displays one callin, passed in the launching Intent under "callin", as a read-only form and
 * makes several of its fields open detail screens. onCreate fills the EditTexts from the Callin
 * and shows either the carrier row or the tractor and driver rows. It then attaches click
 * listeners that each show a "Searching" dialog, run a WebServiceQuery on a new thread and post
 * parsing and navigation back to the main thread. Every listener shares the pd field and the
 * handler, and any message sent to the handler dismisses whichever dialog pd holds. disableForm
 * runs last and makes every EditText in the table non-focusable.
 */
package com.tms.android.dsp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.tms.android.R;
import com.tms.android.drs.Carrier;
import com.tms.android.drs.CarrierActivity;
import com.tms.android.equip.Driver;
import com.tms.android.equip.DriverActivity;
import com.tms.android.equip.Tractor;
import com.tms.android.equip.TractorActivity;
import com.tms.android.general.User;
import com.tms.android.general.UserActivity;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.CarrierParser;
import com.tms.android.parsers.DriverParser;
import com.tms.android.parsers.MovementParser;
import com.tms.android.parsers.OrderParser;
import com.tms.android.parsers.TractorParser;
import com.tms.android.parsers.UserParser;

import java.net.URLEncoder;
import java.util.List;

/**
 * This class contains methods to view a callin's data.
 */
public class CallinViewActivity extends ActionBarActivity {

	/**
	 * Holds the dialog from the most recent click; each click overwrites it, so a later dismiss
	 * message closes only the latest dialog.
	 */
	ProgressDialog pd;
	// Handler that dismisses the progress dialog.
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_callin);

		// Get saved data.
		Intent intent = getIntent();
		// The Intent must carry a Serializable Callin under "callin"; getExtras() returns null
		// when there are no extras, and a missing callin fails at the first getter below.
		final Callin callin = (Callin) intent.getExtras().getSerializable(
				"callin");
		EditText tvTractorId = (EditText) findViewById(R.id.tractorId);
		EditText tvDriverId = (EditText) findViewById(R.id.driverId);
		EditText tvCarrierId = (EditText) findViewById(R.id.carrierId);
		EditText tvReturnTemp = (EditText) findViewById(R.id.returnTemp);
		EditText tvSetPointTemp = (EditText) findViewById(R.id.setPointTemp);
		EditText tvDistanceToNextStop = (EditText) findViewById(R.id.distanceToNextStop);
		// A single space fills a field whose value is missing; the check is on the tractor object,
		// but the text shown is the tractor id.
		if (callin.getTractor() != null) {
			tvTractorId.setText(callin.getTractorId());
		} else {
			tvTractorId.setText(" ");
		}
		if (callin.getDriver() != null) {
			tvDriverId.setText(callin.getDriver().toString());
		} else {
			tvDriverId.setText(" ");
		}
		// Only one group stays visible: with a carrier the tractor and driver rows are hidden, and
		// without one the carrier row is hidden.
		if (callin.getCarrier() != null) {
			tvCarrierId.setText(callin.getCarrier().toString());
			findViewById(R.id.tractorRow).setVisibility(View.GONE);
			findViewById(R.id.driverRow).setVisibility(View.GONE);
		}else{
			findViewById(R.id.carrierRow).setVisibility(View.GONE);
		}
		EditText tvCurrentLocation = (EditText) findViewById(R.id.currentLocation);
		tvCurrentLocation.setText(callin.getCityStateZip());
		if (callin.getTemperature() != null) {
			tvReturnTemp.setText(callin.getTemperature().toString());
		} else {
			tvReturnTemp.setText(" ");
		}
		if (callin.getSetpointTemp() != null) {
			tvSetPointTemp.setText(callin.getSetpointTemp().toString());
		} else {
			tvSetPointTemp.setText(" ");
		}
		EditText tvCallDate = (EditText) findViewById(R.id.callDate);
		tvCallDate.setText(callin.getCallDateTime());
		EditText tvEnteredBy = (EditText) findViewById(R.id.enteredBy);
		// Prefers the user's name and falls back to the raw id; if both are null the field keeps
		// its layout text.
		if (callin.getEnteredByUser() != null
				&& callin.getEnteredByUser().getName() != null) {
			tvEnteredBy.setText(callin.getEnteredByUser().getName());
		} else if (callin.getEnteredByUserId() != null) {
			tvEnteredBy.setText(callin.getEnteredByUserId());
		}
		EditText tvRemarks = (EditText) findViewById(R.id.remarks);
		tvRemarks.setText(callin.getRemark());
		EditText tvOrderId = (EditText) findViewById(R.id.orderId);
		tvOrderId.setText(callin.getOrderId());
		EditText tvMoveId = (EditText) findViewById(R.id.moveId);
		tvMoveId.setText(callin.getMovementId());
		EditText tvMoveStatus = (EditText) findViewById(R.id.moveStatus);
		tvMoveStatus.setText(callin.getMovementStatusDescr());
		// Unlike the temperature fields, a null distance gets no placeholder space.
		if (callin.getMiles2Consignee() != null) {
			tvDistanceToNextStop.setText(callin.getMiles2Consignee().toString());
		}
		EditText tvNewEta = (EditText) findViewById(R.id.newEta);
		tvNewEta.setText(callin.getNewEta());
		// The listener is attached only when the user object exists, but the lookup below is keyed
		// by the entered-by user id string.
		if (callin.getEnteredByUser() != null) {
			tvEnteredBy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Each tap of the entered-by field shows a non-cancelable "Searching" dialog,
					// which stays up until a message reaches the handler.
					pd = ProgressDialog.show(CallinViewActivity.this, "",
							"Searching", true);
					Thread t = new Thread() {
						public void run() {

							// Each click creates a new thread, so prepare runs once on each
							// thread.
							Looper.prepare(); // For Preparing Message Pool for
												// the child Thread
							try {
								// The id is URL-encoded as UTF-8 before being passed to the query,
								// for example "AB 12" becomes "AB+12".
								final WebServiceQuery ws = new WebServiceQuery(
										getApplicationContext(),
										URLEncoder.encode(
												callin.getEnteredByUserId(),
												"UTF-8"),
										WebServiceQuery.USER_DETAIL);
								final TmsResponse response = ws
										.callWebService();

								// With an empty body nothing is posted, so the user gets no toast
								// and only the dismiss at the end of run closes the dialog.
								if (!Util.isEmptyString(response.getBody())) {
									// Parsing, the Toast and startActivity run on the main thread
									// through the shared handler.
									handler.post(new Runnable() {
										public void run() {
											UserParser uParser = new UserParser(
													WebServiceQuery.USER_DETAIL, "");
											final List<User> user = uParser
													.parseDataSet(response
															.getBody());
											// An empty parse result shows a toast instead of
											// opening the screen; the dialog is still closed by
											// the message sent at the end of run.
											if (user.isEmpty()) {
												Toast.makeText(CallinViewActivity.this, "Could not get user details.", Toast.LENGTH_SHORT).show();
												return;
											}
											Intent userActivity = new Intent();
											userActivity.setClass(
													getApplicationContext(),
													UserActivity.class);
											userActivity.putExtra("data",
													user.get(0));
											// Dismisses before navigating; the worker's own
											// trailing message asks for a dismiss as well.
											handler.sendEmptyMessage(0);
											startActivity(userActivity);
										}
									});
								}
							} catch (Exception e) {
								// Any exception, including network, encoding or a null id, is only
								// logged, and the statement after the catch still closes the
								// dialog.
								Log.e("Loadmaster", "Unable to parse results");
							}
							// Outside the try, so it runs on success, empty body and failure
							// alike.
							handler.sendEmptyMessage(0);
						}
					};
					t.start();
				}// end onClick
			});
		}// end tvEnteredBy

		tvTractorId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				pd = ProgressDialog.show(CallinViewActivity.this, "",
						"Searching", true);
				Thread t = new Thread() {
					public void run() {

						Looper.prepare(); // For Preparing Message Pool for the
											// child Thread
						try {
							// Same flow as the entered-by lookup, keyed by the callin's tractor
							// id.
							final WebServiceQuery ws = new WebServiceQuery(
									getApplicationContext(), URLEncoder.encode(
											callin.getTractorId(), "UTF-8"),
									WebServiceQuery.TRACTOR_DETAIL);
							final TmsResponse response = ws.callWebService();

							if (!Util.isEmptyString(response.getBody())) {
								handler.post(new Runnable() {
									public void run() {
										// This parser is built with the plain argument 9, while
										// the other parsers take a WebServiceQuery query-type
										// constant.
										com.tms.android.parsers.TractorParser tParser = new com.tms.android.parsers.TractorParser(
												9);
										final List<Tractor> tractor = tParser
												.parseDataSet(response.getBody());
										if (tractor.isEmpty()) {
											Toast.makeText(CallinViewActivity.this, "Could not get tractor details.", Toast.LENGTH_SHORT).show();
											return;
										}
										Intent tractorActivity = new Intent();
										tractorActivity.setClass(
												getApplicationContext(),
												TractorActivity.class);
										// Only the first parsed tractor is passed on, under the
										// "data" key that each detail screen here receives.
										tractorActivity.putExtra("data",
												tractor.get(0));
										handler.sendEmptyMessage(0);
										startActivity(tractorActivity);
									}// end run method
								}); // end handler post
							} // End if for BodyMessageEmpty.

						} catch (Exception e) {
							Log.e("Loadmaster", "Unable to parse results");
						}
						handler.sendEmptyMessage(0);
					}// end run method
				};
				t.start();
			}// end onClick
		});// tvTractorId

		tvDriverId.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pd = ProgressDialog.show(CallinViewActivity.this, "",
						"Searching", true);
				Thread t = new Thread() {
					public void run() {

						Looper.prepare(); // For Preparing Message Pool for the
											// child Thread
						try {
							// The lookup uses getDriverId, while the field shows
							// getDriver().toString().
							final WebServiceQuery ws = new WebServiceQuery(
									getApplicationContext(), URLEncoder.encode(
											callin.getDriverId(), "UTF-8"),
									WebServiceQuery.DRIVER_DETAIL);
							final TmsResponse response = ws.callWebService();

							if (!Util.isEmptyString(response.getBody())) {
								handler.post(new Runnable() {
									public void run() {
										DriverParser dParser = new DriverParser(
												WebServiceQuery.DRIVER_DETAIL, "");
										final List<Driver> driver = dParser
												.parseDataSet(response.getBody());
										// An empty list shows a toast, and the return skips
										// navigation.
										if (driver.isEmpty()) {
											Toast.makeText(CallinViewActivity.this, "Could not get driver details.", Toast.LENGTH_SHORT).show();
											return;
										}
										Intent driverActivity = new Intent();
										driverActivity.setClass(
												getApplicationContext(),
												DriverActivity.class);
										driverActivity.putExtra("data",
												driver.get(0));
										handler.sendEmptyMessage(0);
										startActivity(driverActivity);
									}
								});
							} // End if for BodyMessageEmpty.

						} catch (Exception e) {
							Log.e("Loadmaster", "Unable to parse results");
						}
						handler.sendEmptyMessage(0);
					}
				};
				t.start();
			}
		});// tvDriverId

		tvCarrierId.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pd = ProgressDialog.show(CallinViewActivity.this, "",
						"Searching", true);
				Thread t = new Thread() {
					public void run() {

						Looper.prepare(); // For Preparing Message Pool for the
											// child Thread
						try {
							// Keyed by the callin's payee id, not by the carrier value shown in
							// the field.
							final WebServiceQuery ws = new WebServiceQuery(
									getApplicationContext(), URLEncoder.encode(
											callin.getPayeeId(), "UTF-8"),
									WebServiceQuery.CARRIER_DETAIL);
							final TmsResponse response = ws.callWebService();

							if (!Util.isEmptyString(response.getBody())) {
								handler.post(new Runnable() {

									public void run() {
										CarrierParser cParser = new CarrierParser(
												WebServiceQuery.CARRIER_DETAIL);
										List<Carrier> carrier = cParser
												.parseDataSet(response.getBody());
										// Unlike the other lookups, this one also guards against a
										// null list, and it uses if/else instead of an early
										// return.
										if (carrier != null
												&& carrier.size() > 0) {
											Intent carrierActivity = new Intent();
											carrierActivity
													.setClass(
															getApplicationContext(),
															CarrierActivity.class);
											// Only the first carrier found is opened.
											carrierActivity.putExtra("data",
													carrier.get(0));

											handler.sendEmptyMessage(0);
											startActivity(carrierActivity);
										} else {
											Toast.makeText(
													CallinViewActivity.this,
													"Could not get carrier details.",
													Toast.LENGTH_SHORT).show();
										}

									}// end run method
								});// end post method.
							}// End for IS.empty String.

						} catch (Exception e) {
							Log.e("Loadmaster", "Unable to parse results");
						}
						handler.sendEmptyMessage(0);
					}// end run method
				};
				t.start();
			}// end onClick
		});// tvCarrierId

		tvOrderId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				pd = ProgressDialog.show(CallinViewActivity.this, "",
						"Searching", true);
				Thread t = new Thread() {
					public void run() {

						Looper.prepare(); // For Preparing Message Pool for the
											// child Thread
						try {
							// Order and OrderActivity are not imported, so they resolve to classes
							// in this package.
							final WebServiceQuery ws = new WebServiceQuery(
									getApplicationContext(), URLEncoder.encode(
											callin.getOrderId(), "UTF-8"),
									WebServiceQuery.ORDER_DETAIL);
							final TmsResponse response = ws.callWebService();

							if (!Util.isEmptyString(response.getBody())) {
								handler.post(new Runnable() {
									public void run() {
										OrderParser parser = new OrderParser(
												WebServiceQuery.ORDER_DETAIL);
										List<Order> singleOrder = parser
												.parseDataSet(response.getBody());
										// An empty list gives a toast; the dialog still closes
										// through the worker's trailing message.
										if (singleOrder.isEmpty()) {
											Toast.makeText(CallinViewActivity.this, "Could not get order details.", Toast.LENGTH_SHORT).show();
											return;
										}
										Intent orderActivity = new Intent();
										orderActivity.setClass(
												getApplicationContext(),
												OrderActivity.class);
										orderActivity.putExtra("data",
												singleOrder.get(0));
										handler.sendEmptyMessage(0);
										startActivity(orderActivity);
									}
								});
							} // End for IS.empty String.
						} catch (Exception e) {
							Log.e("Loadmaster", "Unable to parse results");
						}
						handler.sendEmptyMessage(0);
					}
				};
				t.start();
			}// end onClick
		});// tvOrderId

		tvMoveId.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				pd = ProgressDialog.show(CallinViewActivity.this, "",
						"Searching", true);
				Thread t = new Thread() {
					public void run() {

						Looper.prepare(); // For Preparing Message Pool for the
											// child Thread
						try {
							// Keyed by the movement id that fills the move field; Movement and
							// MovementActivity also come from this package.
							final WebServiceQuery ws = new WebServiceQuery(
									getApplicationContext(), URLEncoder.encode(
											callin.getMovementId(), "UTF-8"),
									WebServiceQuery.MOVEMENT_DETAIL);
							final TmsResponse response = ws.callWebService();

							if (!Util.isEmptyString(response.getBody())) {
								handler.post(new Runnable() {
									public void run() {
										MovementParser mParser = new MovementParser(
												WebServiceQuery.MOVEMENT_DETAIL);
										final List<Movement> singleMovement = mParser
												.parseDataSet(response.getBody());
										// An empty result shows a toast and returns before the
										// Intent is built.
										if (singleMovement.isEmpty()) {
											Toast.makeText(CallinViewActivity.this, "Could not get movement details.", Toast.LENGTH_SHORT).show();
											return;
										}
										Intent movementActivity = new Intent();
										movementActivity.setClass(
												getApplicationContext(),
												MovementActivity.class);
										// The first movement is the one sent to the detail screen.
										movementActivity.putExtra("data",
												singleMovement.get(0));
										handler.sendEmptyMessage(0);
										startActivity(movementActivity);
									}
								});
							} // End for IS.empty String.
						} catch (Exception e) {
							Log.e("Loadmaster", "Unable to parse results");
						}
						handler.sendEmptyMessage(0);
					}// end run
				};
				t.start();
			}// end onClick
		});// tvMoveId
		// Runs after every listener is attached; the listeners stay on the fields.
		ViewGroup group = (ViewGroup) findViewById(R.id.tableLayout);
		disableForm(group);// Disable form to avoid mistakes by the user.
	}

	/**
	 * Method to disable the input form.
	 * 
	 * @param group
	 *            View
	 */
	private void disableForm(ViewGroup group) {
		// Recursive walk of the view tree below the given group.
		int count = group.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = group.getChildAt(i);
			// Non-focusable EditTexts cannot take focus for editing, while their text and click
			// listeners remain.
			if (view instanceof EditText)
				((EditText) view).setFocusable(false);
			// Recurses only into groups that have children, so empty containers are skipped; an
			// EditText is not a ViewGroup, so only the first check applies to it.
			if (view instanceof ViewGroup
					&& (((ViewGroup) view).getChildCount() > 0))
				disableForm((ViewGroup) view);
		}
	}
}
