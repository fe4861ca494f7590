package com.tms.android.dsp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.ar.Customer;
import com.tms.android.edi.EdiLogisticsTenderInfo;
import com.tms.android.edi.OutboundLoadTenderActivity;
import com.tms.android.equip.Tractor;
import com.tms.android.general.Permissions;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.DateTimeEdit;
import com.tms.android.lib.ThumbEdit;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.CustomerParser;
import com.tms.android.parsers.DispatchControlParser;
import com.tms.android.parsers.MovementParser;
import com.tms.android.parsers.TractorParser;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AssetDispatchActivity extends ActionBarActivity {

	/**
	 * Request codes must stay distinct, since onActivityResult switches on them.
	 */
	public static final int TRACTOR_REQUEST = 0;
	public static final int DRIVER1_REQUEST = 1;
	public static final int DRIVER2_REQUEST = 2;
	public static final int TRAILER1_REQUEST = 3;
	public static final int TRAILER2_REQUEST = 4;
	public static final int SERVICE_FAILURE_REQUEST_CODE = 5;
	public static final int SPLIT_REQUEST_CODE = 6;
	public static final int SPLIT_STOP_SELECTION_CODE = 7;
	public static final int TRAILER3_REQUEST = 8;
	public static final int EDI_REQUEST = 9;

	/**
	 * A single shared reference. Each show replaces it, and handler dismisses whichever dialog it
	 * holds at that moment.
	 */
	ProgressDialog pd;
	/**
	 * Bound to the main looper so worker threads can hand UI work to it. Every message dismisses
	 * pd, whatever its what value, so pd must already have been shown before any empty message is
	 * sent.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			pd.dismiss();
		}
	};
	boolean hasEquipmentChanged;
	int disabledTextColor;
	boolean isCompletedClearing;
	boolean isMovementChanged;
	boolean leaveTrailerAssigned;
	boolean deleteEmpties;
	boolean overrideTrailerPreassignment;
	String delayComments;
	String delayCode;
	Bundle savedInstanceState;
	DataFormatter formatter;
	Resources res;

	EditText editMovementId;
	Spinner moveStatus;
	EditText editLocationId;
	EditText editLocationName;
	EditText editLocationAddress;
	EditText editLocationCsz;
	EditText editHub;
	EditText editScheduledArrivalEarly;
	EditText editScheduledArrivalLate;
	DateTimeEdit editActualArrival;
	DateTimeEdit editActualDeparture;
	ThumbEdit editTractorId;
	ThumbEdit editDriver1Id;
	ThumbEdit editDriver2Id;
	ThumbEdit editTrailer1Id;
	ThumbEdit editTrailer2Id;
	ThumbEdit editTrailer3Id;
	Spinner status;
	EditText type;
	Permissions perms;
	DispatchControl dispatchControl;
	Customer customer;
	Intent intent;
	Movement move;
	Stop stop;
	Order order;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// refreshMovementData reruns onCreate on this instance; the support library attaches an
		// activity once, so only the first run (intent not yet read) calls super.
		if (intent == null) {
			super.onCreate(savedInstanceState);
		}
		setContentView(R.layout.activity_asset_dispatch);

		// Kept so refreshMovementData can rerun onCreate with the same bundle.
		this.savedInstanceState = savedInstanceState;
		intent = getIntent();
		// refreshMovementData replaces this extra with the reloaded movement.
		move = (Movement) intent.getSerializableExtra("move");
		res = getResources();

		formatter = new DataFormatter(this);

		res = getResources();
		disabledTextColor = res.getColor(R.color.disabled_text);
		editMovementId = (EditText) findViewById(R.id.movementId);
		moveStatus = (Spinner) findViewById(R.id.movementStatus);
		moveStatus.setEnabled(false);
		editLocationId = (EditText) findViewById(R.id.locationId);
		editLocationName = (EditText) findViewById(R.id.locationName);
		editLocationAddress = (EditText) findViewById(R.id.locationAddress);
		editLocationCsz = (EditText) findViewById(R.id.locationCsz);
		editHub = (EditText) findViewById(R.id.hub);
		editScheduledArrivalEarly = (EditText) findViewById(R.id.scheduledArrivalEarly);
		editScheduledArrivalLate = (EditText) findViewById(R.id.scheduledArrivalLate);
		editActualArrival = (DateTimeEdit) findViewById(R.id.actualArrival);
		editActualDeparture = (DateTimeEdit) findViewById(R.id.actualDeparture);
		editTractorId = (ThumbEdit) findViewById(R.id.tractorId);
		editTractorId.setThumbKind("TRACTOR");
		editTractorId.setTitle("Tractors");
		editTractorId.setButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The lookup opens only while the field is focusable, so
				// enableEquipmentFields(false) also disables the lookup button.
				if (editTractorId.getEditText().isFocusable()) {
					startActivityForResult(editTractorId.getIntent(),
							TRACTOR_REQUEST);
				}
			}
		});
		editTractorId.getEditText().setOnFocusChangeListener(
				new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// if the edit text loses focus and the field has
						// changed, set the flag
						if (!hasFocus) {
							// Recomputed from all six fields on each focus loss. Reverting a field
							// to the movement's value clears the flag and unlocks the dates and
							// hub again.
							setEquipmentChanged(hasEquipmentChanged());
							// Drivers are looked up only for a non-empty tractor that differs from
							// the movement's tractor.
							if (!Util.isEmptyString(editTractorId.getText())
									&& hasTractorChanged()) {
								setAssignedDrivers(editTractorId.getText());
							}
						}
					}
				});
		editDriver1Id = (ThumbEdit) findViewById(R.id.driver1Id);
		editDriver1Id.setThumbKind("DRIVER");
		editDriver1Id.setTitle("Drivers");
		editDriver1Id.setButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (editDriver1Id.getEditText().isFocusable()) {
					startActivityForResult(editDriver1Id.getIntent(),
							DRIVER1_REQUEST);
				}
			}
		});
		editDriver1Id.getEditText().setOnFocusChangeListener(
				new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// if the edit text loses focus and the field has
						// changed, set the flag
						if (!hasFocus) {
							setEquipmentChanged(hasEquipmentChanged());
						}
					}
				});
		editDriver2Id = (ThumbEdit) findViewById(R.id.driver2Id);
		editDriver2Id.setThumbKind("DRIVER");
		editDriver2Id.setTitle("Drivers");
		editDriver2Id.setButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (editDriver2Id.getEditText().isFocusable()) {
					startActivityForResult(editDriver2Id.getIntent(),
							DRIVER2_REQUEST);
				}
			}
		});
		editDriver2Id.getEditText().setOnFocusChangeListener(
				new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// if the edit text loses focus and the field has
						// changed, set the flag
						if (!hasFocus) {
							setEquipmentChanged(hasEquipmentChanged());
						}
					}
				});
		editTrailer1Id = (ThumbEdit) findViewById(R.id.trailer1Id);
		editTrailer1Id.setThumbKind("TRAILER");
		editTrailer1Id.setTitle("Trailers");
		editTrailer1Id.setButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (editTrailer1Id.getEditText().isFocusable()) {
					startActivityForResult(editTrailer1Id.getIntent(),
							TRAILER1_REQUEST);
				}
			}
		});
		editTrailer1Id.getEditText().setOnFocusChangeListener(
				new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// if the edit text loses focus and the field has
						// changed, set the flag
						if (!hasFocus) {
							setEquipmentChanged(hasEquipmentChanged());
						}
					}
				});
		editTrailer2Id = (ThumbEdit) findViewById(R.id.trailer2Id);
		editTrailer2Id.setThumbKind("TRAILER");
		editTrailer2Id.setTitle("Trailers");
		editTrailer2Id.setButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (editTrailer2Id.getEditText().isFocusable()) {
					startActivityForResult(editTrailer2Id.getIntent(),
							TRAILER2_REQUEST);
				}
			}
		});
		editTrailer2Id.getEditText().setOnFocusChangeListener(
				new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// if the edit text loses focus and the field has
						// changed, set the flag
						if (!hasFocus) {
							setEquipmentChanged(hasEquipmentChanged());
						}
					}
				});
		editTrailer3Id = (ThumbEdit) findViewById(R.id.trailer3Id);
		editTrailer3Id.setThumbKind("TRAILER");
		editTrailer3Id.setTitle("Trailers");
		editTrailer3Id.setButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (editTrailer3Id.getEditText().isFocusable()) {
					startActivityForResult(editTrailer3Id.getIntent(),
							TRAILER3_REQUEST);
				}
			}
		});
		editTrailer3Id.getEditText().setOnFocusChangeListener(
				new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// if the edit text loses focus and the field has
						// changed, set the flag
						if (!hasFocus) {
							setEquipmentChanged(hasEquipmentChanged());
						}
					}
				});
		status = (Spinner) findViewById(R.id.status);
		status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				String tmp = parent.getSelectedItem().toString();

				// if status is set to cleared pop-up a confirmation dialog to
				// update the arrival and departure date
				// if the intial status was D (Dispatched), don't show this box
				if ("Cleared".equals(tmp)
						&& !isCompletedClearing
						&& !"D".equals(move.getStatus())) {
					// isCompletedClearing keeps the selections made by updateStatusToCleared and
					// updateStatusToAvailable from raising this prompt.
					new AlertDialog.Builder(AssetDispatchActivity.this)
							.setMessage(
									"Would you like to set the actual arrival and departure times to now?")
							.setPositiveButton("Yes", dialogClickListener)
							.setNegativeButton("No", dialogClickListener).show();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		type = (EditText) findViewById(R.id.type);

		if (move != null) {
			moveStatus.setSelection(move.getStatusIndex(getResources()));
			editMovementId.setText(move.getId());

			if (move.getTractor() != null) {
				editTractorId.setText(move.getTractor().getId());
			}

			if (move.getDriver1() != null) {
				editDriver1Id.setText(move.getDriver1().getId());
			}

			if (move.getDriver2() != null) {
				editDriver2Id.setText(move.getDriver2().getId());
			}

			if (move.getTrailer1() != null) {
				editTrailer1Id.setText(move.getTrailer1().getId());
			}

			if (move.getTrailer2() != null) {
				editTrailer2Id.setText(move.getTrailer2().getId());
			}

			if (move.getTrailer3() != null) {
				editTrailer3Id.setText(move.getTrailer3().getId());
			}

			// The stop shown is the next uncleared one, or the destination once all are cleared.
			// Clearing, hub checks and service failure checks all act on this stop.
			stop = move.getNextUnclearedStop();

			// if there is no next uncleared stop, get the destination stop
			if (stop == null) {
				stop = move.getDestinationStop();
			}

			if (stop != null) {
				editLocationId.setText(stop.getLocationId());
				editLocationName.setText(stop.getLocationName());
				editLocationAddress.setText(stop.getAddress());
				editLocationCsz.setText(stop.getCityStateZip());
				editHub.setText(stop.getHub());
				editScheduledArrivalEarly
						.setText(stop.getScheduledArrivalEarly());
				editScheduledArrivalLate.setText(stop
						.getScheduledArrivalLate());
				editActualArrival.setDate(stop.getActualArrivalAsDate());
				editActualDeparture.setDate(stop.getActualDepartureAsDate());

				// set status value
				List<String> statusArray = Arrays.asList(res
						.getStringArray(R.array.stop_status_no_null));
				// The stop's status description must match an entry of stop_status_no_null for the
				// spinner to show it.
				int i = statusArray.indexOf(stop.getStatusDescr());
				status.setSelection(i);
				// if the status is clear, disable the status field
				if ("D".equals(stop.getStatus())) {
					// A stop in status "D" cannot have its status changed here.
					status.setFocusable(false);
				}

				type.setText(stop.getTypeDescr());
			}
		}

		// fields should be disabled if the movement is in these states:
		// Dispatched
		if ("D".equals(move.getStatus())) {
			// disable hub
			editHub.setEnabled(false);
			// disable actual arrival/departure date fields
			enableDates(false);
			// disabled equipment fields
			enableEquipmentFields(false);
		}
		// Planning
		else if ("P".equals(move.getStatus())) {
			// if no trailer is assigned and this is the last stop, don't allow
			// the arrival and departure dates or the hub to be updated
			if (move.getTrailer1() == null && isLastStop()) {
				// disable dates
				enableDates(false);
				// disable hub
				editHub.setEnabled(false);
			}
			// disabled equipment fields
			enableEquipmentFields(false);
		}

		// get the dispatch control settings
		getDispatchControlSettings();
		// get the settings for this customer
		getCustomerForStop();
		// invalidate the menu to update the menu items
		ActivityCompat.invalidateOptionsMenu(this);
	}

	private void getDispatchControlSettings() {
		try {
			Thread t = new Thread() {
				public void run() {

					// Gives this worker thread a looper. This thread never calls Looper.loop(), so
					// nothing posted to that looper runs here; all UI work goes through handler
					// instead.
					Looper.prepare();

					try {
					// get the dispatch control record
					WebServiceQuery ws = new WebServiceQuery(
							AssetDispatchActivity.this, "", WebServiceQuery.DISPATCH_CONTROL);

					TmsResponse response = ws.callWebService();

					// An empty body counts as failure. dispatchControl then stays null, and
					// onOptionsItemSelected refuses every menu action.
					if (!(Util.isEmptyString(response.getBody()))) {
						dispatchControl = new DispatchControlParser()
								.parseDataSet(response.getBody());

						// Views may only be touched on the main thread, hence every change here is
						// posted to handler.
						if (dispatchControl.isEnforceDriverAssignments()) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									editDriver1Id.setEnabled(false);
									editDriver2Id.setEnabled(false);
								}
							});
						}

						// With a maximum of one driver the second driver row is hidden; any other
						// value leaves it visible.
						if (dispatchControl.getMaximumDrivers() == 1) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									findViewById(R.id.tableRowDriver2)
											.setVisibility(View.GONE);
								}
							});
						}

						final int maxTrailers = dispatchControl
								.getMaximumTrailers();
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Example: a maximum of 3 shows all trailer rows, 2 hides trailer
								// 3, and 1 hides trailers 2 and 3. Any value other than 3 hides
								// trailer 3.
								if (maxTrailers != 3) {
									findViewById(R.id.tableRowTrailer3)
											.setVisibility(View.GONE);
									if (maxTrailers == 1) {
										findViewById(R.id.tableRowTrailer2)
												.setVisibility(View.GONE);
									}
								}
							}
						});
					} else {
						showMessageToast("Unable to get dispatch control record.");
					}
					} catch (Exception ex) {
						Log.e("Loadmaster",
								"Unable to get dispatch control record. " + ex.getMessage());
						showMessageToast("Unable to get dispatch control record.");
					}
				}
			};
			t.start();
		} catch (Exception ex) {
			Log.e("Loadmaster",
					"Unable to get dispatch control record. " + ex.getMessage());
			showMessageToast("Unable to get dispatch control record.");
		}
	}

	/**
	 * Customer settings replace the dispatch control settings only when the customer has a
	 * non-empty service failure option. In that case its grace period replaces the default one
	 * too. With neither record loaded the option stays "N" and the result is false.
	 */
	public boolean isServiceFailure() {
		boolean serviceFailure = false;

		// set the default service failure option
		String serviceFailureOption = "N";
		int gracePeriod = 0;

		// if there is a dispatch control record available, get the service
		// failure option
		if (dispatchControl != null) {
			serviceFailureOption = dispatchControl.getServiceFailures();
			gracePeriod = dispatchControl.getGracePeriod();
		}

		// if there is a customer record available, get the service failure
		// option
		if (customer != null
				&& !Util.isEmptyString(customer.getServiceFailures())) {
			serviceFailureOption = customer.getServiceFailures();
			gracePeriod = customer.getGracePeriod();
		}

		// if the service failure option is none, always return false
		// if the stop is a split stop, always return false
		// if the stop is a rail stop, always return false
		// if the stop is a vessel stop, always return false
		// if the stop is an origin stop and the service failure option is set to
		// track arrival, always return false
		// if the stop is an origin stop and the service failure option is set to
		// delivery, always return false
		// if the stop is an destination stop and the service failure option is
		// set to pickup, always return false
		if ("N".equals(serviceFailureOption)
				|| "SP".equals(stop.getType())
				|| "SD".equals(stop.getType())
				|| "R".equals(stop.getType())
				|| stop.getType().startsWith("V")
				|| ("A".equals(serviceFailureOption) && order != null && stop
						.getId().equals(order.getShipperStopId()))
				|| ("P".equals(serviceFailureOption) && ("SO".equals(stop
						.getType()) || "AD".equals(stop.getType())))
				|| ("D".equals(serviceFailureOption) && ("PU".equals(stop
						.getType()) || "AP".equals(stop.getType())))) {
			// Split, rail and vessel stops never count as failures, nor do stops excluded by the
			// option. getType() is dereferenced above, so a stop must always carry a type.
			serviceFailure = false;
		} else {
			Date scheduledArrival;
			Date scheduledArrivalLate;

			// The late window is preferred; the early one is used only when late is blank.
			if (Util.isEmptyString(editScheduledArrivalLate.getText()
					.toString())) {
				scheduledArrival = formatter
						.dateFromDateTimeString(editScheduledArrivalEarly
								.getText().toString());
			} else {
				scheduledArrival = formatter
						.dateFromDateTimeString(editScheduledArrivalLate
								.getText().toString());
			}
			Calendar cal = Calendar.getInstance();
			cal.setTime(scheduledArrival);
			// Example: a late window of 10:00 with a grace period of 30 gives a limit of 10:30. An
			// arrival at 10:31 is a failure; one at exactly 10:30 is not, because the comparison
			// below must be strictly greater.
			cal.add(Calendar.MINUTE, gracePeriod);
			scheduledArrivalLate = cal.getTime();

			Date actualArrival = editActualArrival.getDate();

			// if the actual arrival field was blank, use the departure date
			if (actualArrival == null) {
				actualArrival = editActualDeparture.getDate();
			}

			// verifyAndDispatch calls this only after rejecting a null departure, so when arrival
			// is blank the departure date stands in and is non-null on that path.
			if (actualArrival.compareTo(scheduledArrivalLate) > 0) {
				serviceFailure = true;
			}
		}

		return serviceFailure;
	}

	/**
	 * Runs on a worker thread and sets order and customer as side effects. isServiceFailure and
	 * isOrderOnHold read both, so until this finishes they see null. Only the first order whose id
	 * matches the stop's order id is used, and only the first customer returned. A response other
	 * than 200 leaves customer null without any message.
	 */
	public void getCustomerForStop() {
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					// get the order id for this stop
					String orderId = stop.getOrderId();

					if (!Util.isEmptyString(orderId)) {
						String customerId = "";
						// get the customer id for this order
						for (Order tmpOrder : move.getOrders()) {
							if (orderId.equals(tmpOrder.getId())) {
								order = tmpOrder;
								customerId = tmpOrder.getCustomerId();
								break;
							}
						}

						if (!Util.isEmptyString(customerId)) {
							WebServiceQuery ws = new WebServiceQuery(
									AssetDispatchActivity.this, customerId,
									WebServiceQuery.CUSTOMER_DETAIL);
							TmsResponse response = ws.callWebService();

							if (response != null && response.getCode() == 200) {
								CustomerParser parser = new CustomerParser(
										WebServiceQuery.CUSTOMER_DETAIL);
								List<Customer> customers = parser
										.parseDataSet(response.getBody());

								if (customers != null && customers.size() > 0) {
									customer = customers.get(0);
								} else {
									showMessageToast("Unable to get customer settings. Customer overrides will be ignored.");
								}
							}
						}
					}
				} catch (Exception ex) {
					Log.e("Loadmaster",
							"Unable to get customer details. " + ex.getMessage());
					showMessageToast("Unable to get customer settings. Customer overrides will be ignored.");
				}
			}
		};
		t.start();
	}

	/**
	 * Posted to the main thread because dispatchMovement calls it from its worker. Setting "D" on
	 * the local movement makes later menu checks treat it as dispatched.
	 */
	private void updateStatusToCleared() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				move.setStatus("D");
				// Set before changing the spinner so its listener does not offer to fill the dates
				// after a clear.
				isCompletedClearing = true;
				// Position 1 of stop_status_no_null; this relies on that array's order.
				status.setSelection(1);
				isMovementChanged = true;

				// disable the dates
				enableDates(false);
				// disabled equipment fields
				enableEquipmentFields(false);
			}
		});
	}

	/**
	 * Reached only from the menu, which requires dispatchControl to be loaded.
	 */
	private boolean isOrderOnHold() {
		return dispatchControl.isPreventDspHold() && order != null && order.isOnHold();
	}

	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only blank date fields are filled on Yes, and dates already entered are kept. No
			// leaves both fields untouched.
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// if the actual arrival date is blank, set it to now
				if (Util.isEmptyString(editActualArrival.getText())) {
					editActualArrival.setDate(new Date());
				}
				// if the actual departure date is blank, set it to now
				if (Util.isEmptyString(editActualDeparture.getText())) {
					editActualDeparture.setDate(new Date());
				}

				break;
			}
		}
	};

	private void enableDates(boolean enabled) {
		editActualArrival.setEnabled(enabled);
		editActualDeparture.setEnabled(enabled);

		if (enabled) {
			editActualArrival.getEditText().setTextColor(Color.BLACK);
			editActualDeparture.getEditText().setTextColor(Color.BLACK);
		} else {
			editActualArrival.getEditText().setTextColor(disabledTextColor);
			editActualDeparture.getEditText().setTextColor(disabledTextColor);
		}
	}

	private void enableEquipmentFields(boolean enabled) {
		// Trailer fields change focusability only when the movement already has that trailer; an
		// empty trailer slot keeps its current focusability.
		editTractorId.setFocusable(enabled);
		editDriver1Id.setFocusable(enabled);
		editDriver2Id.setFocusable(enabled);
		if (move.getTrailer1() != null) {
			editTrailer1Id.setFocusable(enabled);
		}
		if (move.getTrailer2() != null) {
			editTrailer2Id.setFocusable(enabled);
		}
		if (move.getTrailer3() != null) {
			editTrailer3Id.setFocusable(enabled);
		}

		if (enabled) {
			editTractorId.getEditText().setTextColor(Color.BLACK);
			editDriver1Id.getEditText().setTextColor(Color.BLACK);
			editDriver2Id.getEditText().setTextColor(Color.BLACK);
			if (move.getTrailer1() == null) {
				editTrailer1Id.getEditText().setTextColor(Color.BLACK);
			}
			if (move.getTrailer2() == null) {
				editTrailer2Id.getEditText().setTextColor(Color.BLACK);
			}
			if (move.getTrailer3() == null) {
				editTrailer3Id.getEditText().setTextColor(Color.BLACK);
			}
		} else {
			editTractorId.getEditText().setTextColor(disabledTextColor);
			editDriver1Id.getEditText().setTextColor(disabledTextColor);
			editDriver2Id.getEditText().setTextColor(disabledTextColor);
			if (move.getTrailer1() != null) {
				editTrailer1Id.getEditText().setTextColor(disabledTextColor);
			}
			if (move.getTrailer2() != null) {
				editTrailer2Id.getEditText().setTextColor(disabledTextColor);
			}
			if (move.getTrailer3() != null) {
				editTrailer3Id.getEditText().setTextColor(disabledTextColor);
			}
		}

	}

	/**
	 * Posted to the main thread because the cancel worker calls it. It resets the local movement
	 * to "A", clears both dates, and unlocks the dates and equipment.
	 */
	private void updateStatusToAvailable() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				move.setStatus("A");
				isCompletedClearing = true;
				// Position 0 of stop_status_no_null. isCompletedClearing is set first, so this
				// selection does not prompt for dates.
				status.setSelection(0);
				isMovementChanged = true;

				editActualArrival.setDate(null);
				editActualDeparture.setDate(null);
				// enable the actual arrival/departure date fields
				enableDates(true);
				// enable the equipment fields
				enableEquipmentFields(true);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Always returns RESULT_OK with isMovementChanged, so closing by back, or after a cancel,
		// clear or unsplit, reports the same way.
		Intent returnIntent = new Intent();
		returnIntent.putExtra("result", isMovementChanged);
		setResult(Activity.RESULT_OK, returnIntent);
		super.onBackPressed();
	}

	private void showMessageToast(final String msg) {
		// Callable from worker threads, because the toast is built on the main looper. It appears
		// 500 ms after the call.
		handler.postDelayed(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
						.show();
			}
		}, 500);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored for every request code.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case TRACTOR_REQUEST:
				editTractorId.setText(data.getStringExtra("result"));
				editTractorId.clearFocus();
				break;
			case DRIVER1_REQUEST:
				editDriver1Id.setText(data.getStringExtra("result"));
				editDriver1Id.clearFocus();
				break;
			case DRIVER2_REQUEST:
				editDriver2Id.setText(data.getStringExtra("result"));
				editDriver2Id.clearFocus();
				break;
			case TRAILER1_REQUEST:
				editTrailer1Id.setText(data.getStringExtra("result"));
				editTrailer1Id.clearFocus();
				break;
			case TRAILER2_REQUEST:
				editTrailer2Id.setText(data.getStringExtra("result"));
				editTrailer2Id.clearFocus();
				break;
			case TRAILER3_REQUEST:
				editTrailer3Id.setText(data.getStringExtra("result"));
				editTrailer3Id.clearFocus();
				break;
			case SERVICE_FAILURE_REQUEST_CODE:
				// get the delay code and comments
				delayCode = data.getStringExtra("code");
				delayComments = data.getStringExtra("comments");
				// continue with clearing the stop
				dispatchMovement();
				break;
			case SPLIT_REQUEST_CODE:
				// This screen closes whatever the split screen reported. A true result only sets
				// the changed flag; a false one leaves an earlier true in place.
				boolean result = data.getBooleanExtra("result", false);
				if (result) {
					isMovementChanged = result;
				}
				Intent returnIntent = new Intent();
				returnIntent.putExtra("result", isMovementChanged);
				setResult(Activity.RESULT_OK, returnIntent);
				finish();
				break;
			case SPLIT_STOP_SELECTION_CODE:
				Stop stop = (Stop) data.getSerializableExtra("stop");
				Intent splitIntent = new Intent();
				splitIntent.setClass(getApplicationContext(),
						CreateSplitStopActivity.class);
				splitIntent.putExtra("splitBeforeStop", stop);
				splitIntent.putExtra("move", move);
				startActivityForResult(splitIntent, SPLIT_REQUEST_CODE);
				break;
			case EDI_REQUEST:
				result = data.getBooleanExtra("result", false);
				if (result) {
					finishOk("");
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * True when any of the six equipment fields differs from the movement.
	 */
	private boolean hasEquipmentChanged() {
		return hasTractorChanged() || hasDriver1Changed()
				|| hasDriver2Changed() || hasTrailer1Changed()
				|| hasTrailer2Changed() || hasTrailer3Changed();
	}

	/**
	 * While equipment changes are unsaved, the actual dates and hub are locked and the clear-stop
	 * menu item is hidden. Changes must therefore be saved as preassignments before a stop can be
	 * cleared.
	 */
	private void setEquipmentChanged(boolean value) {
		this.hasEquipmentChanged = value;

		// if the equipment changed, disable the actual arrival and departure
		// date fields
		enableDates(!value);
		editHub.setFocusable(!value);

		ActivityCompat.invalidateOptionsMenu(this);
	}

	/**
	 * Passes when either date is missing; equal times also pass.
	 */
	public boolean isArrivalBeforeDeparture() {
		return editActualDeparture.getDate() == null
				|| editActualArrival.getDate() == null
				|| editActualDeparture.getDate().compareTo(
						editActualArrival.getDate()) >= 0;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Reads the movement from the intent rather than the field; after refreshMovementData the
		// intent holds the reloaded movement.
		Movement move = (Movement) getIntent().getSerializableExtra("move");

		// Inflate the menu;
		getMenuInflater().inflate(R.menu.asset_dispatch, menu);

		// if the service version is below the release 6 version, hide the menu
		// group that contains the split and unsplit items
		if (LoadMaster.SERVICE_VERSION < 6) {
			// The split and unsplit items live in this group.
			menu.setGroupVisible(R.id.menuGroup_asset_dispatch_release6, false);
		}

		for (int i = 0; i < menu.size(); i++) {
			switch (menu.getItem(i).getItemId()) {
			case R.id.menuClearPreassignments:
				// if the movement is dispatched or planning, hide this option
				// if all of the equipment fields are empty, hide this option
				if ("D".equals(move.getStatus())
						|| "P".equals(move.getStatus())
						|| (Util.isEmptyString(editTractorId.getText())
								&& Util.isEmptyString(editDriver1Id.getText())
								&& Util.isEmptyString(editDriver2Id.getText())
								&& Util.isEmptyString(editTrailer1Id.getText()) && Util
									.isEmptyString(editTrailer2Id.getText()))) {
					menu.getItem(i).setVisible(false);
				}
				break;
			case R.id.menuUpdatePreassignments:
				// if the movement is dispatched or if the status is planning
				// but the trailer is assigned, hide this option
				if ("D".equals(move.getStatus())
						|| ("P".equals(move.getStatus()) && move.getTrailer1() != null)) {
					menu.getItem(i).setVisible(false);
				}
				break;
			case R.id.menuClearStop:
				// if the movement is dispatched or has an empty tractor or
				// driver, hide this option
				// if the equipment has changed, hide this option
				// if the movement is planning without a trailer and the
				// current stop is the destination stop, hide this option
				if ("D".equals(move.getStatus())
						|| Util.isEmptyString(editTractorId.getText()
								.toString())
						|| Util.isEmptyString(editDriver1Id.getText()
								.toString()) || hasEquipmentChanged) {
					menu.getItem(i).setVisible(false);
				} else if ("P".equals(move.getStatus())
						&& Util.isEmptyString(editTrailer1Id.getText()
								.toString())) {
					// get the next uncleared stop
					Stop stop = move.getNextUnclearedStop();

					// if there is no next uncleared stop, get the destination
					// stop
					if (stop == null) {
						stop = move.getDestinationStop();
					}
					// if this is the destination stop, hide this option
					if (stop.getId().equals(move.getDestStopId())) {
						menu.getItem(i).setVisible(false);
					}
				}
				break;
			case R.id.menuCancelMovement:
				// if the movement is not in a dispatch or planning status hide
				// this item
				if (!"D".equals(move.getStatus())
						&& !"P".equals(move.getStatus())) {
					menu.getItem(i).setVisible(false);
				}
				break;
			case R.id.menuUnsplitMovement:
				// if the last stop is not a split drop, hide this option
				if (!"SD".equals(move.getDestinationStop().getType())) {
					menu.getItem(i).setVisible(false);
				}
				break;
			default:
				break;
			}
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// dispatchControl loads asynchronously from onCreate. Until it arrives, or when loading
		// failed, every menu action only shows this message.
		if (dispatchControl == null) {
			showMessageToast("Unable to retrieve dispatch control settings. Please reload this screen to try again.");
		} else {
			// Handle item selection
			switch (item.getItemId()) {
			case R.id.menuClearPreassignments:
				clearPreassignments();
				break;
			case R.id.menuUpdatePreassignments:
				checkPreassignments();
				break;
			case R.id.menuClearStop:
				verifyAndDispatch();
				break;
			case R.id.menuCancelMovement:
				checkAndCancelMovement();
				break;
			case R.id.menuSplitMovement:
				splitMovement();
				break;
			case R.id.menuUnsplitMovement:
				unsplitMovement();
				break;
			default:
				break;
			}
		}

		return true;
	}

	public void clearPreassignments() {
		// show the progress dialog
		pd = ProgressDialog.show(this, "", "Clearing preassignments...", true);

		Thread t = new Thread() {
			public void run() {
				Looper.prepare();

				try {
					// clear the preassignments
					WebServiceQuery ws = new WebServiceQuery(
							AssetDispatchActivity.this, move.getId(),
							WebServiceQuery.CLEAR_ALL_PREASSIGNMENTS);
					TmsResponse response = ws.callWebService();

					// if the status code is ok, update the display and show a
					// success message
					if (response != null && response.getCode() < 400) {
						showMessageToast(
								"Preassignments sucessfully cleared from movement.");

						refreshMovementData();

						// invalidate the menu to remove the clear
						// preassignments option
						ActivityCompat.invalidateOptionsMenu(AssetDispatchActivity.this);
					}
					// display any error messages
					else if (response != null) {
						showMessageToast(response.getBody());
					}
					// display generic error message
					else {
						showMessageToast("Unable to clear preassignments for unknown reason.");
					}

					// dismiss the progress dialog
					handler.sendEmptyMessage(0);

				} catch (Exception e) {
					Log.e("Loadmaster",
							"Unable to clear preassignments due to: "
									+ e.getMessage());
					showMessageToast("Unable to clear preassignments.");
				}

				// dismiss the progress dialog
				handler.sendEmptyMessage(0);
			}

		};
		t.start();
	}

	public void checkAndCancelMovement() {
		// if the movement is available, don't allow it to be canceled
		if ("A".equals(move.getStatus())) {
			showMessageToast("Cannot cancel an available movement.");
		} else {
			promptForLeavingTrailerAssigned(new TrailerPromptRunnable());
		}
	}

	/**
	 * Asks about the trailer only when trailer 1 is assigned. Either way the delete-empties prompt
	 * follows, and then cancelMovement. When this prompt is skipped, leaveTrailerAssigned keeps
	 * its previous value.
	 */
	private void promptForLeavingTrailerAssigned(
			TrailerPromptRunnable trailerPromptRunnable) {
		// if trailer1 is null, move on to the next prompt
		if (move.getTrailer1() != null) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setTitle("");
			alert.setMessage("Leave trailer assigned to this movement?");

			alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
							trailerPromptRunnable.setValue(true);
							trailerPromptRunnable.run();
						}
					});

			alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							trailerPromptRunnable.setValue(false);
							trailerPromptRunnable.run();
						}
					});

			alert.show();
		} else {
			promptForDeletingEmpties(new DeleteEmptyPromptRunnable());
		}
	}

	private void promptForDeletingEmpties(
			DeleteEmptyPromptRunnable emptyPromptRunnable) {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("");
		alert.setMessage("Delete empty movements?");

		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						emptyPromptRunnable.setValue(true);
						emptyPromptRunnable.run();
					}
				});

		alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						emptyPromptRunnable.setValue(false);
						emptyPromptRunnable.run();
					}
				});

		alert.show();
	}

	private void cancelMovement() {
		pd = ProgressDialog.show(this, "", "Canceling movement...", true);

		try {
			Thread t = new Thread() {
				public void run() {

					Looper.prepare();

					// Example: "M1?leaveTrailerAssigned=true&deleteEmpty=false". Both flags come
					// from the prompts answered before this thread starts.
					StringBuilder queryString = new StringBuilder(move.getId());
					queryString.append("?leaveTrailerAssigned=").append(
							leaveTrailerAssigned ? "true" : "false");
					queryString.append("&deleteEmpty=").append(
							deleteEmpties ? "true" : "false");

					WebServiceQuery ws = new WebServiceQuery(
							AssetDispatchActivity.this,
							queryString.toString(),
							WebServiceQuery.CANCEL_ASSET_MOVEMENT);

					TmsResponse response = ws.callWebService();

					// if the status code is ok, update the display and show a
					// success message
					if (response != null && response.getCode() < 400) {
						// set the status to available
						updateStatusToAvailable();
						// display a success message
						showMessageToast("Movement successfully canceled.");
						// set the movement changed flag
						isMovementChanged = true;

						// close the this activity
						handler.post(new FinishedActivityRunnable());
					}
					// if thrown a 406, let the user know the cancel failed
					else if (response != null && response.getCode() == 406) {
						// A 406 carries the server's reason in the body; every other failure gets
						// the generic text below.
						showMessageToast("Unable to cancel movement. "
								+ response.getBody());
					}
					// display generic error
					else {
						showMessageToast("Unable to cancel movement for unknown reason.");
					}

					// dismiss the progress dialog
					handler.sendEmptyMessage(0);
				}
			};

			t.start();
		} catch (Exception ex) {
			Log.e("Loadmaster",
					"Unable to cancel movement. " + ex.getMessage());
			showMessageToast("Unable to cancel movement.");
		}
	}

	/**
	 * Trailer 3 is not considered.
	 */
	public boolean isEquipmentEmpty() {
		return Util.isEmptyString(editTractorId.getText())
				&& Util.isEmptyString(editDriver1Id.getText())
				&& Util.isEmptyString(editDriver2Id.getText())
				&& Util.isEmptyString(editTrailer1Id.getText())
				&& Util.isEmptyString(editTrailer2Id.getText());
	}

	/**
	 * The conflict check runs only when trailer 1 is filled in and differs from the movement's
	 * trailer 1. Otherwise the update is sent directly.
	 */
	public void checkPreassignments() {
		// check to make sure there are values in the equipment fields
		if (isEquipmentEmpty()) {
			showMessageToast("You must have at least a tractor, trailer, or driver entered to update preassignments.");
			return;
		}

		// if a value was entered for trailer 1
		if (!Util.isEmptyString(editTrailer1Id.getText())) {
			// if the current trailer1 is the same as the one that was entered
			// don't have to check
			if (move.getTrailer1() != null
					&& move.getTrailer1().getId()
							.equals(editTrailer1Id.getText())) {
				updatePreassignments();
			} else {
				checkPreassignmentConflict();
			}
		} else {
			updatePreassignments();
		}
	}

	/**
	 * Asks the server whether trailer 1 is preassigned elsewhere, leaving this movement out of the
	 * check. A 200 means no conflict and the update proceeds. A 409 shows the server's body as a
	 * yes/no prompt whose answer sets overrideTrailerPreassignment. Any other code stops the
	 * update.
	 */
	public void checkPreassignmentConflict() {
		pd = ProgressDialog.show(this, "",
				"Check for trailer preassignment conflicts...", true);

		Thread t = new Thread() {
			public void run() {
				Looper.prepare();

				try {
					// check preassignments
					WebServiceQuery ws = new WebServiceQuery(
							AssetDispatchActivity.this, editTrailer1Id.getText()
									+ "?excludedMovementId=" + move.getId(),
							WebServiceQuery.CHECK_TRAILER_PREASSIGNMENTS);
					TmsResponse response = ws.callWebService();

					// dismiss the progress dialog
					handler.sendEmptyMessage(0);

					if (response != null) {
						// if ok, preassign
						if (response.getCode() == 200) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									updatePreassignments();
								}
							});
						}
						// if 409, ask the user to override
						else if (response.getCode() == 409) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									promptForOverridingTrailerPreassignments(
											new PreassignmentPromptRunnable(),
											response.getBody());
								}
							});
						} else {
							// any other response means the conflict check
							// could not be completed
							showMessageToast("Could not determine trailer preassignments. Unable to make preassignment updates.");
						}
					}
				} catch (Exception e) {
					// dismiss the progress dialog
					handler.sendEmptyMessage(0);
					showMessageToast("Could not determine trailer preassignments. Unable to make preassignment updates.");
				}
			}
		};

		t.start();
	}

	/**
	 * Only changed fields are sent, and a cleared field is sent with an empty value. Example: with
	 * the tractor changed to T7 and trailer 1 cleared, the query is the movement id followed by
	 * "?tractor=T7&trailer1=".
	 */
	public void updatePreassignments() {
		// show the progress dialog
		pd = ProgressDialog.show(this, "", "Updating preasignments...", true);

		// send off the update request
		Thread t = new Thread() {

			@Override
			public void run() {
				Looper.prepare();

				boolean hasPrevious = false;

				try {
					StringBuilder queryString = new StringBuilder(move.getId());
					queryString.append("?");
					// append the tractor id, if it has changed
					if (hasTractorChanged()) {
						queryString.append("tractor=").append(
								editTractorId.getText());
						hasPrevious = true;
					}
					// append the driver 1 id, if it has changed
					if (hasDriver1Changed()) {
						if (hasPrevious) {
							queryString.append("&");
						}
						queryString.append("driver1=").append(
								editDriver1Id.getText());
						hasPrevious = true;
					}
					// append the driver 2 id, if it has changed
					if (hasDriver2Changed()) {
						if (hasPrevious) {
							queryString.append("&");
						}
						queryString.append("driver2=").append(
								editDriver2Id.getText());
						hasPrevious = true;
					}
					// append the trailer 1 id, if it has changed
					if (hasTrailer1Changed()) {
						if (hasPrevious) {
							queryString.append("&");
						}
						queryString.append("trailer1=").append(
								editTrailer1Id.getText());
						hasPrevious = true;
					}
					// append the trailer 2 id, if it has changed
					if (hasTrailer2Changed()) {
						if (hasPrevious) {
							queryString.append("&");
						}
						queryString.append("trailer2=").append(
								editTrailer2Id.getText());
						hasPrevious = true;
					}
					// append the trailer 3 id, if it has changed
					if (hasTrailer3Changed()) {
						if (hasPrevious) {
							queryString.append("&");
						}
						queryString.append("trailer3=").append(
								editTrailer3Id.getText());
					}

					// append the override trailer preassignment value, if we
					// need to override
					if (overrideTrailerPreassignment) {
						queryString.append("&")
								.append("overrideExistingPreassignment=")
								.append("true");
					}

					// update the preassignments
					WebServiceQuery ws = new WebServiceQuery(
							AssetDispatchActivity.this,
							queryString.toString(),
							WebServiceQuery.PREASSIGN_EQUIPMENT);
					TmsResponse response = ws.callWebService();

					// if the status code is ok, update the display and show a
					// success message
					if (response != null) {
						// Any code below 400 counts as success.
						if (response.getCode() < 400) {
							showMessageToast("Preassignments sucessfully updated.");

							refreshMovementData();

							// Clearing the flag lets the clear-stop item reappear once the menu is
							// rebuilt.
							isMovementChanged = true;
							hasEquipmentChanged = false;

							// invalidate the menu so it will update
							ActivityCompat.invalidateOptionsMenu(AssetDispatchActivity.this);
						} else {
							showMessageToast("Unable to update preassignments. "
									+ response.getBody());
						}
					} else {
						showMessageToast("Unable to update preassignments for unknown reason.");
					}
				} catch (Exception e) {
					Log.e("Loadmaster",
							"Unable to update preassignments due to "
									+ e.getMessage());
					showMessageToast("Unable to update preassignments due to ."
							+ e.getMessage());
				}

				// dismiss the progress dialog
				handler.sendEmptyMessage(0);

			}
		};

		t.start();
	}

	/**
	 * Must run on a worker thread, because the movement reload below runs on the calling thread.
	 * It dismisses the caller's progress dialog, queues a new one on the main looper, reloads the
	 * movement and then rebuilds the screen. The caller's later empty message dismisses this new
	 * dialog, because handler processes messages in the order they were sent.
	 */
	protected void refreshMovementData() {
		// dismiss the progress dialog
		handler.sendEmptyMessage(0);

		handler.post(new Runnable() {
			@Override
			public void run() {
				// show a progress dialog because we can't do the web service
				// query on this thread
				pd = ProgressDialog.show(AssetDispatchActivity.this, "",
						"Updating movement information...", true);
			}
		});

		// reload the movement
		WebServiceQuery ws = new WebServiceQuery(AssetDispatchActivity.this,
				move.getId(), WebServiceQuery.MOVEMENT_DETAIL);
		TmsResponse response = ws.callWebService();

		if (response.getCode() < 400) {
			MovementParser parser = new MovementParser(
					WebServiceQuery.MOVEMENT_DETAIL);
			List<Movement> moves = parser.parseDataSet(response.getBody());

			// if the list contains a move, put it in the current intent
			// before reloading the screen
			if (moves.size() > 0) {
				// Only the first parsed movement is used. If the list is empty, the intent keeps
				// the old movement and the screen is rebuilt from that.
				getIntent().putExtra("move", moves.get(0));
			}

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Calls onCreate directly instead of recreating the activity. setContentView
					// runs again, every view reference and listener is rebuilt, and the movement
					// is re-read from the intent updated above. With the delay, this runs after
					// the dialog messages queued before it.
					onCreate(savedInstanceState);
					// the rerun took the focus from the old field, whose listener marked the
					// equipment as changed again
					hasEquipmentChanged = false;
				}
			}, 500);
		} else {
			handler.postDelayed(new Runnable() {
				public void run() {
					// showMessageToast adds its own 500 ms, so this toast appears about a second
					// after the failure.
					showMessageToast("Unable to reload movement data. You may need to reload the screen manually.");
				}
			}, 500);
		}

	}

	private void promptForOverridingTrailerPreassignments(
			PreassignmentPromptRunnable preassignmentPromptRunnable,
			String message) {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("");
		alert.setMessage(message);

		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						preassignmentPromptRunnable.setValue(true);
						preassignmentPromptRunnable.run();
					}
				});

		alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						preassignmentPromptRunnable.setValue(false);
						preassignmentPromptRunnable.run();
					}
				});

		alert.show();
	}

	/**
	 * Compared as exact strings. Movement tractor null with an empty field gives false. One side
	 * empty and the other not gives true. When both are present, the result is false only if the
	 * ids are equal. Example: "T1" against "T1" is false; "T1" against "t1" is true.
	 */
	private boolean hasTractorChanged() {
		boolean hasChanged = true;

		if (move.getTractor() == null
				&& !(Util.isEmptyString(editTractorId.getText()))) {
			hasChanged = true;
		} else if (move.getTractor() != null
				&& Util.isEmptyString(editTractorId.getText())) {
			hasChanged = true;
		} else if (move.getTractor() == null
				&& Util.isEmptyString(editTractorId.getText())) {
			hasChanged = false;
		} else if (move.getTractor().getId()
				.equals(editTractorId.getText().toString())) {
			hasChanged = false;
		}

		return hasChanged;
	}

	/**
	 * Same rules as hasTractorChanged, applied to driver 1.
	 */
	private boolean hasDriver1Changed() {
		boolean hasChanged = true;

		if (move.getDriver1() == null
				&& !(Util.isEmptyString(editDriver1Id.getText()))) {
			hasChanged = true;
		} else if (move.getDriver1() != null
				&& Util.isEmptyString(editDriver1Id.getText())) {
			hasChanged = true;
		} else if (move.getDriver1() == null
				&& Util.isEmptyString(editDriver1Id.getText())) {
			hasChanged = false;
		} else if (move.getDriver1().getId()
				.equals(editDriver1Id.getText().toString())) {
			hasChanged = false;
		}

		return hasChanged;
	}

	/**
	 * Same rules as hasTractorChanged, applied to driver 2.
	 */
	private boolean hasDriver2Changed() {
		boolean hasChanged = true;

		if (move.getDriver2() == null
				&& !(Util.isEmptyString(editDriver2Id.getText()))) {
			hasChanged = true;
		} else if (move.getDriver2() != null
				&& Util.isEmptyString(editDriver2Id.getText())) {
			hasChanged = true;
		} else if (move.getDriver2() == null
				&& Util.isEmptyString(editDriver2Id.getText())) {
			hasChanged = false;
		} else if (move.getDriver2().getId()
				.equals(editDriver2Id.getText().toString())) {
			hasChanged = false;
		}

		return hasChanged;
	}

	/**
	 * Same rules as hasTractorChanged, applied to trailer 1.
	 */
	private boolean hasTrailer1Changed() {
		boolean hasChanged = true;

		if (move.getTrailer1() == null
				&& !(Util.isEmptyString(editTrailer1Id.getText()))) {
			hasChanged = true;
		} else if (move.getTrailer1() != null
				&& Util.isEmptyString(editTrailer1Id.getText())) {
			hasChanged = true;
		} else if (move.getTrailer1() == null
				&& Util.isEmptyString(editTrailer1Id.getText())) {
			hasChanged = false;
		} else if (move.getTrailer1().getId()
				.equals(editTrailer1Id.getText().toString())) {
			hasChanged = false;
		}

		return hasChanged;
	}

	/**
	 * Same rules as hasTractorChanged, applied to trailer 2.
	 */
	private boolean hasTrailer2Changed() {
		boolean hasChanged = true;

		if (move.getTrailer2() == null
				&& !(Util.isEmptyString(editTrailer2Id.getText()))) {
			hasChanged = true;
		} else if (move.getTrailer2() != null
				&& Util.isEmptyString(editTrailer2Id.getText())) {
			hasChanged = true;
		} else if (move.getTrailer2() == null
				&& Util.isEmptyString(editTrailer2Id.getText())) {
			hasChanged = false;
		} else if (move.getTrailer2().getId()
				.equals(editTrailer2Id.getText().toString())) {
			hasChanged = false;
		}

		return hasChanged;
	}

	/**
	 * Same rules as hasTractorChanged, applied to trailer 3.
	 */
	private boolean hasTrailer3Changed() {
		boolean hasChanged = true;

		if (move.getTrailer3() == null
				&& !(Util.isEmptyString(editTrailer3Id.getText()))) {
			hasChanged = true;
		} else if (move.getTrailer3() != null
				&& Util.isEmptyString(editTrailer3Id.getText())) {
			hasChanged = true;
		} else if (move.getTrailer3() == null
				&& Util.isEmptyString(editTrailer3Id.getText())) {
			hasChanged = false;
		} else if (move.getTrailer3().getId()
				.equals(editTrailer3Id.getText().toString())) {
			hasChanged = false;
		}

		return hasChanged;
	}

	/**
	 * The checks run in this order and stop at the first failure, each with its own toast. It is
	 * reached only from the menu, which requires dispatchControl to be loaded.
	 */
	private void verifyAndDispatch() {
		// if the order on hold option is turned on and the order is on hold,
		// don't allow the movement to be cleared
		if (isOrderOnHold()) {
			showMessageToast("This order is on hold due to "
					+ order.getHoldReason());
		} else {
			// if the arrival date time field has focus, clear it so we can get
			// the latest values
			if (editActualArrival.getEditText().hasFocus()) {
				editActualArrival.getEditText().clearFocus();
			}

			// if the departure date time field has focus, clear it so we can
			// get the latest values
			if (editActualDeparture.getEditText().hasFocus()) {
				editActualDeparture.getEditText().clearFocus();
			}

			// if the departure date is null, don't dispatch (arrival dates can
			// be null, but departure dates cannot)
			if (editActualDeparture.getDate() == null) {
				showMessageToast("Actual departure date cannot be null.");
			}
			// if the arrival date is after the departure date, don't dispatch
			else if (!isArrivalBeforeDeparture()) {
				showMessageToast("Actual arrival must be before actual departure.");
			}
			// if there is no tractor entered, display warning message
			else if (Util.isEmptyString(editTractorId.getText())) {
				showMessageToast("Tractor assignment is required to dispatch this movement.");
			}
			// if there is no trailer entered, display warning message
			else if (Util.isEmptyString(editTrailer1Id.getText())) {
				showMessageToast("Trailer assignment is required to dispatch this movement.");
			}
			// if there is no driver entered, display warning message
			else if (Util.isEmptyString(editDriver1Id.getText())) {
				showMessageToast("Driver assignment is required to dispatch this movement.");
			}
			// if the require hubs option is set and this is the last stop, but
			// there is no hub set, don't allow flow
			else if (dispatchControl.isRequireHubs()
					&& isLastStop()
					&& (Util.isEmptyString(editHub.getText().toString()))) {
				showMessageToast("Hub is required to dispatch this movement.");
			}
			// if the configured service failure/grace period configuration
			// indicates the
			// actual arrival time falls into being a service failure, launch a
			// dialog to get the service failure details before clearing
			else if (isServiceFailure()) {
				// Clearing resumes from onActivityResult, with the delay code and comments, once
				// ServiceFailureActivity returns RESULT_OK. Any other result abandons the clear.
				Intent serviceFailureIntent = new Intent();
				serviceFailureIntent.setClass(getApplicationContext(),
						ServiceFailureActivity.class);
				serviceFailureIntent.putExtra("stopId", stop.getId());
				startActivityForResult(serviceFailureIntent,
						SERVICE_FAILURE_REQUEST_CODE);
			} else {
				dispatchMovement();
			}
		}
	}

	private void dispatchMovement() {
		// show the progress dialog
		pd = ProgressDialog.show(this, "", "Clearing the current stop...", true);

		Thread t = new Thread() {
			@Override
			public void run() {
				Looper.prepare();

				try {
					// Example shape: the stop id, then "?departureDate=", and then arrivalDate,
					// delayCode, delayComments and hub, each joined with "&". The departure date
					// is always present; the others are added only when non-empty.
					StringBuilder queryString = new StringBuilder(
							stop.getId()
									+ "?departureDate="
									+ DataFormatter
											.dateXmlConvert(editActualDeparture
													.getDate()));

					// include the arrival date, if it had a value
					if (editActualArrival.getDate() != null) {
						queryString
								.append("&arrivalDate=")
								.append(
										DataFormatter
												.dateXmlConvert(editActualArrival
														.getDate()));
					}

					// append the delay code
					if (!Util.isEmptyString(delayCode)) {
						queryString.append("&delayCode=").append(delayCode);
					}

					// append the delay comments
					if (!Util.isEmptyString(delayComments)) {
						// URLEncoder uses form encoding, which turns spaces into "+". Replacing
						// those with %20 keeps them as spaces in the query. A literal plus was
						// already encoded as %2B, so only spaces are affected. Example: "late
						// truck" becomes "late%20truck". The field is overwritten with the encoded
						// text.
						delayComments = URLEncoder.encode(delayComments,
								"UTF-8").replace("+", "%20");

						queryString.append("&delayComments=").append(
								delayComments);
					}

					// append the hub, if it has a value
					if (!Util.isEmptyString(editHub.getText().toString())) {
						queryString.append("&hub=").append(
								editHub.getText().toString());
					}

					// make the dispatch transaction
					WebServiceQuery ws = new WebServiceQuery(
							AssetDispatchActivity.this,
							queryString.toString(),
							WebServiceQuery.CLEAR_ASSET_STOP);
					TmsResponse response = ws.callWebService();

					// Below 400 counts as success. The status change is posted before
					// FinishedActivityRunnable, so it runs first on the main thread.
					if (response != null && response.getCode() < 400) {
						// update the status of the movement
						updateStatusToCleared();

						// refresh the menu and show a success message
						ActivityCompat.invalidateOptionsMenu(AssetDispatchActivity.this);
						showMessageToast("Stop successfully cleared.");

						// dismiss the progress dialog
						handler.sendEmptyMessage(0);

						// flag that changes were made
						isMovementChanged = true;

						// close the this activity
						handler.post(new FinishedActivityRunnable());
					}
					// if thrown a 406, let the user know the clear failed
					else if (response != null && response.getCode() == 406) {
						showMessageToast("Unable to clear stop. "
								+ response.getBody());
					}
					// display generic error
					else {
						showMessageToast("Unable to clear stop for unknown reason.");
					}

					// dismiss the progress dialog
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					Log.e("Loadmaster", "Unable to clear stop due to "
							+ e.getMessage());
					showMessageToast("Unable to clear stop.");
				}

				// dismiss the progress dialog
				handler.sendEmptyMessage(0);
			}
		};
		t.start();
	}

	private void splitMovement() {
		// If the final destination stop is the only stop,
		// then open the
		// Create Split Drop activity and make the split drop
		// stop be before the destination stop
		if (move.getStops().size() == 2) {
			// Two stops means only origin and destination, so the split goes before the
			// destination without asking.
			Intent splitIntent = new Intent();
			splitIntent.setClass(getApplicationContext(),
					CreateSplitStopActivity.class);
			splitIntent
					.putExtra("splitBeforeStop", move.getDestinationStop());
			splitIntent.putExtra("move", move);
			startActivityForResult(splitIntent, SPLIT_REQUEST_CODE);
		}
		// if there are multiple stops, ask the user which stop to split
		else {
			// The chosen stop comes back through SPLIT_STOP_SELECTION_CODE, and
			// CreateSplitStopActivity is started from there.
			Intent stopSelectionIntent = new Intent();
			stopSelectionIntent.setClass(getApplicationContext(),
					SplitStopSelectionActivity.class);
			stopSelectionIntent.putExtra("move", move);
			startActivityForResult(stopSelectionIntent,
					SPLIT_STOP_SELECTION_CODE);
		}
	}
	
	private void unsplitMovement() {
		// show the progress dialog
		pd = ProgressDialog.show(this, "", "Unsplitting the movement...", true);

		Thread t = new Thread() {
			public void run() {
				Looper.prepare();

				try {
					// send request to unsplit the movement
					WebServiceQuery ws = new WebServiceQuery(
							AssetDispatchActivity.this, move.getId(),
							WebServiceQuery.UNSPLIT_MOVE);

					final TmsResponse response = ws.callWebService();

					handler.sendEmptyMessage(0);

					// if the unsplit succeeded
					if (response != null && response.getCode() < 400) {
						// After a successful unsplit, a tender is offered only when the movement
						// has an override payee and the permission check passes. Otherwise the
						// screen closes through onBackPressed with the changed flag set.
						isMovementChanged = true;

						// prompt for EDI change tender
						if (!Util.isEmptyString(move.getOverridePayeeId())
								&& new Permissions(AssetDispatchActivity.this)
										.isAllowed(Permissions.PERMS_EDI_LOGISTICS)) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									sendTenderInfo();
								}
							});
						} else {
							handler.post(new Runnable() {

								@Override
								public void run() {
									onBackPressed();
								}
							});
						}
					} else {
						handler.post(new Runnable() {

							@Override
							public void run() {
								showMessageToast(response.getBody());
							}
						});

					}
				} catch (final Exception e) {
					// dismiss the progress dialog
					handler.sendEmptyMessage(0);

					Log.e("Loadmaster",
							"Unable to unsplit movement due to: "
									+ e.getMessage());
					showMessageToast("Unable to unsplit movement. "
							+ e.getMessage());
				}
			}
		};

		t.start();
	}

	private boolean isLastStop() {
		return stop.getId().equals(move.getDestStopId());
	}

	/**
	 * With enforced assignments, both driver fields are overwritten with the tractor's drivers,
	 * even empty ones. Otherwise only blank fields are filled, and only with non-empty ids.
	 */
	private void setAssignedDrivers(String tractorId) {
		// if drivers are always default drivers or the driver1 field
		// is empty, then look up the tractor's assigned drivers
		if ((dispatchControl != null && dispatchControl.isEnforceDriverAssignments())
				|| Util.isEmptyString(editDriver1Id.getText())) {
			// show a progress dialog
			pd = ProgressDialog.show(this, "", "Getting assigned drivers...");

			Thread t = new Thread() {
				@Override
				public void run() {
					Looper.prepare();

					try {

						WebServiceQuery ws = new WebServiceQuery(
								getApplicationContext(), tractorId,
								WebServiceQuery.TRACTOR_DETAIL);
						TmsResponse response = ws.callWebService();

						TractorParser tParser = new TractorParser(
								WebServiceQuery.TRACTOR_DETAIL);
						final List<Tractor> tractors = tParser
								.parseDataSet(response.getBody());

						// if the list size is at least 1, get the element
						if (tractors.size() > 0) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									// if always assign drivers is set, fill in
									// the driver fields by default
									if (dispatchControl != null && dispatchControl
											.isEnforceDriverAssignments()) {
										editDriver1Id.setText(tractors.get(0)
												.getDriver1Id());
										editDriver2Id.setText(tractors.get(0)
												.getDriver2Id());
									}
									// if the driver1 field is empty, then fill
									// it in from the get requests
									else {
										if (Util.isEmptyString(editDriver1Id
												.getText())
												&& !(Util.isEmptyString(tractors
														.get(0).getDriver1Id()))) {
											editDriver1Id.setText(tractors.get(
													0).getDriver1Id());
										}
										if (Util.isEmptyString(editDriver2Id
												.getText())
												&& !(Util.isEmptyString(tractors
														.get(0).getDriver2Id()))) {
											editDriver2Id.setText(tractors.get(
													0).getDriver2Id());
										}
									}
								}

							});
						}
					} catch (Exception ex) {
						Log.e("Loadmaster",
								"Unable to get default drivers. "
										+ ex.getMessage());
						showMessageToast("Unable to get default drivers."
								+ ex.getMessage());
					} finally {
						// Dismissed in finally, so the dialog also closes when the lookup or
						// parsing throws.
						handler.post(new Runnable() {

							@Override
							public void run() {
								// dismiss the progress dialog
								pd.dismiss();
							}
						});
					}
				}
			};

			t.start();

		}

	}

	/**
	 * Three outcomes. An error closes the screen with an empty message. Auto-send submits the
	 * change tender and closes with the server body, or with a fallback message when there is no
	 * response. Otherwise OutboundLoadTenderActivity opens, and a true result on EDI_REQUEST
	 * closes this screen.
	 */
	private void sendTenderInfo() {
		pd = ProgressDialog.show(this, "", "Getting carrier tender information...");

		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				final EdiLogisticsTenderInfo info = EdiLogisticsTenderInfo
						.getNextTenderInfo(getApplicationContext(), move,
								move.getOverridePayeeId());

				handler.post(new Runnable() {

					@Override
					public void run() {
						pd.dismiss();
					}
				});
				
				// Check for an error retrieving the tender information
				// before prompting the user
				if (!Util.isEmptyString(info.getError())) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							finishOk("");
						}
					});
				}
				// If the carrier supports the auto send feature, immediately
				// send the tender
				else if (info.isAutoSendTender()) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							pd = ProgressDialog.show(AssetDispatchActivity.this, "", "Sending EDI tender...");
						}
					});
					// send request to web service to send the EDI tender
					// information
					WebServiceQuery ws = new WebServiceQuery(
							AssetDispatchActivity.this, info.getAutoSendQueryString(move, EdiLogisticsTenderInfo.PURPOSE_CHANGE, true),
							WebServiceQuery.EDI_NON_CANCEL_TENDER);
					final TmsResponse response = ws.callWebService();
					
					// call this on the UI thread because we went back to the web service
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							// dismiss the progress dialog
							pd.dismiss();
						}
					});

					// if there was no response, send a message that the update
					// failed
					if (response != null) {
						finishOk(response.getBody());
					} else {
						finishOk("Could not send EDI notification. Please retry manually from the movement screen.");
					}
				} else {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							Intent i = new Intent();
							i.setClass(getApplicationContext(), OutboundLoadTenderActivity.class);
							i.putExtra("move", move);
							i.putExtra("info", info);
							startActivityForResult(i, EDI_REQUEST);
						}
					});
				}
			}

		}
			);
		t.start();
	}

	/**
	 * msg is returned as "msg" next to the changed flag; it is empty when there is nothing to
	 * report.
	 */
	private void finishOk(String msg) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("result", isMovementChanged);
		returnIntent.putExtra("msg", msg);
		setResult(Activity.RESULT_OK, returnIntent);
		finish();
	}

	/**
	 * setValue writes leaveTrailerAssigned, which cancelMovement reads; run opens the
	 * delete-empties prompt.
	 */
	class TrailerPromptRunnable implements Runnable {
		private boolean value;

		TrailerPromptRunnable() {
		}

		void setValue(boolean value) {
			this.value = value;
			leaveTrailerAssigned = value;
		}

		boolean getValue() {
			return value;
		}

		@Override
		public void run() {
			promptForDeletingEmpties(new DeleteEmptyPromptRunnable());
		}
	}

	/**
	 * setValue writes deleteEmpties, which cancelMovement reads; run starts the cancel.
	 */
	class DeleteEmptyPromptRunnable implements Runnable {
		private boolean value;

		DeleteEmptyPromptRunnable() {
		}

		void setValue(boolean value) {
			this.value = value;
			deleteEmpties = value;
		}

		boolean getValue() {
			return value;
		}

		@Override
		public void run() {
			cancelMovement();
		}
	}

	/**
	 * setValue writes overrideTrailerPreassignment, which updatePreassignments reads; run resends
	 * the update.
	 */
	class PreassignmentPromptRunnable implements Runnable {
		private boolean value;

		PreassignmentPromptRunnable() {
		}

		void setValue(boolean value) {
			this.value = value;
			overrideTrailerPreassignment = value;
		}

		boolean getValue() {
			return value;
		}

		@Override
		public void run() {
			updatePreassignments();
		}
	}

	/**
	 * Closes through onBackPressed so the changed flag is returned as the result.
	 */
	class FinishedActivityRunnable implements Runnable {
		@Override
		public void run() {
			onBackPressed();
		}
	}

	class PromptRunnable implements Runnable {
		private String value;

		PromptRunnable() {
		}

		void setValue(String value) {
			this.value = value;
		}

		String getValue() {
			return value;
		}

		@Override
		public void run() {
			run();
		}
	}
}
