/*
 * Lists a move's extra pay records (other pay for brokerage moves) with a count and total, opens a
 * tapped record in ExtraPayActivity, and offers creating one when service version, move state and
 * permissions allow. Each web-service call runs on its own worker thread, and view updates are
 * posted through emptyListHandler. A create returns here through onActivityResult, which stores
 * the change flag, toasts the message and reloads the list; onBackPressed hands that flag back to
 * the caller.
 */
package com.tms.android.dsp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.general.Permissions;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.EmptyListHandler;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.DriverExtraPayParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ExtraPayListActivity extends ActionBarActivity {

	/**
	 * Read from the "move" extra; its id builds every request path, and its carrier, drivers and
	 * status drive the permission checks.
	 */
	Movement move;
	PayAdapter adapter;
	ListView listViewExtraPay;
	EditText txtPayTotal;
	ProgressBar pb;
	Permissions perms;

	/**
	 * Request code for the create screen; onActivityResult handles any request code the same way.
	 */
	static final int REQUEST_CREATE_EXTRA_PAY = 0;
	
	/**
	 * Replaced by each successful list query; the adapter wraps that same list instance.
	 */
	List<DriverExtraPay> listExtraPay = new ArrayList<DriverExtraPay>();
	EmptyListHandler emptyListHandler = new EmptyListHandler();
	
	final DataFormatter formatter = new DataFormatter(this);
	/**
	 * Becomes true once a create reports success and is returned to the caller on back press.
	 */
	boolean valuesChanged = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_extra_pay_list);

		perms = new Permissions(this);
		
		txtPayTotal = (EditText)findViewById(R.id.txtTotalDriverExtraPay);
		listViewExtraPay = (ListView)findViewById(R.id.driverExtraPayListView);
		listViewExtraPay.setAdapter(adapter);
		pb = (ProgressBar)findViewById(R.id.progressBar);
		
		move = (Movement)getIntent().getSerializableExtra("move");
		// Starts the list query on a worker thread; the progress bar shows until its finally block
		// runs.
		queryForExtraPay(); // use move to get data
		
		listViewExtraPay.setClickable(true);
		listViewExtraPay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				showExtraPayDetails((DriverExtraPay)listViewExtraPay.getItemAtPosition(position));
			}});
	}

	/**
	 * Fetches the full record from move id + "/otherPay/" + pay id and opens the first parsed
	 * entry in view mode; a status of 400 or more or an empty result only hides the progress bar.
	 */
	private void showExtraPayDetails(final DriverExtraPay pay) {
		pb.setVisibility(View.VISIBLE);
		Thread t = new Thread() {
			@Override
			public void run() {				
				Looper.prepare(); //For Preparing Message Pool for the child Thread
				
				try {
					WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), move.getId() + "/otherPay/" + pay.getId(), 
							WebServiceQuery.DRIVER_EXTRA_PAY_DETAIL);
					TmsResponse response = ws.callWebService();

					// Any status below 400 counts as success here.
					if (response.getCode() < 400) {
						DriverExtraPayParser parser = new DriverExtraPayParser(WebServiceQuery.DRIVER_EXTRA_PAY_DETAIL);
						// The detail result is kept in its own list; listExtraPay and the adapter
						// keep the earlier list.
						List<DriverExtraPay> detailList = parser.parseDataSet(response.getBody());

						if (detailList.size() > 0) {
							Intent extraPayIntent = new Intent();
							extraPayIntent.setClass(getApplicationContext(), ExtraPayActivity.class);
							extraPayIntent.putExtra("move", move);
							extraPayIntent.putExtra("extraPay", detailList.get(0));
							startActivity(extraPayIntent);
						}
					}
				}
				catch (Exception ex) {
					// The exception text is logged and also toasted through displayMessage.
					String message = "Unable to get driver extra pay. " + ex.getMessage();
					Log.e("Loadmaster", message);
					displayMessage(message);
				}
				finally {
					// Posted from finally, so the bar hides after success, an error status or an
					// exception.
					emptyListHandler.post(new Runnable() {
						@Override
						public void run() {
							pb.setVisibility(View.GONE);
						}});
				}
			}};
		t.start();
	}

	/**
	 * Loads all records for the move, then posts the total text and a new adapter.
	 */
	private void queryForExtraPay() {		
		pb.setVisibility(View.VISIBLE);
		Thread t = new Thread() {
			@Override
			public void run() {				
				Looper.prepare(); //For Preparing Message Pool for the child Thread
				
				try {
					WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), move.getId() + "/otherPay", 
							WebServiceQuery.DRIVER_EXTRA_PAY_LIST);
					TmsResponse response = ws.callWebService();

					if (response.getCode() < 400) {
						// An empty body shows a notice only; the adapter and the list view keep
						// their earlier contents.
						if (Util.isEmptyString(response.getBody())) {
							emptyListHandler.post(new Runnable() {
								@Override
								public void run() {
									txtPayTotal.setText("No previous extra pay found");
								}});
						}
						else {
							DriverExtraPayParser parser = new DriverExtraPayParser(WebServiceQuery.DRIVER_EXTRA_PAY_LIST);
							listExtraPay = parser.parseDataSet(response.getBody());

							// Sums each record's amount value; records of 10.50 and 4.25 give
							// 14.75, which currencyFormat formats for display.
							BigDecimal total = new BigDecimal(0);
							if (listExtraPay.size() > 0) {
								for (DriverExtraPay pay : listExtraPay) {
									total = total.add(pay.getAmount().getValue());
								}
							}
							
							// Effectively final copy so the posted runnable can read the total.
							final BigDecimal handlerTotal = total;
							emptyListHandler.post(new Runnable() {
								@Override
								public void run() {
									txtPayTotal.setText("Records: " + listExtraPay.size() +"  Total: " + 
											DataFormatter.currencyFormat(handlerTotal.toString()));
								}});
							
							// The adapter is built on the worker but attached to the list view
							// only inside the posted runnable.
							adapter = new PayAdapter(ExtraPayListActivity.this, listExtraPay);
							adapter.setMovement(move);
							emptyListHandler.post(new Runnable() {
								@Override
								public void run() {
									listViewExtraPay.setAdapter(adapter);
									// An empty parsed list also sends message 0 to
									// emptyListHandler.
									if (listExtraPay.size() == 0) {
										emptyListHandler.sendEmptyMessage(0);
									}
								}});
						}
					}
				}
				catch (Exception ex) {
					String message = "Unable to get driver extra pay. " + ex.getMessage();
					Log.e("Loadmaster", message);
					displayMessage(message);
				}
				finally {
					emptyListHandler.post(new Runnable() {
						@Override
						public void run() {
							pb.setVisibility(View.GONE);
						}});
				}
			}};
		t.start();
	}
	
	/**
	 * Posts the toast 500 ms later through emptyListHandler, so worker threads can call it too.
	 */
	private void displayMessage(final String message) {
		emptyListHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}}, 500);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.extra_pay_list, menu);
		
		// The create group is hidden when the service version is below 6 or isAllowedToAdd
		// refuses.
		if (LoadMaster.SERVICE_VERSION < 6 || !isAllowedToAdd())
			menu.setGroupVisible(R.id.menuGroup_extra_pay_list_6, false);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i = getIntent();
		// Reads the move again from the intent extras instead of the field.
		Movement move = (Movement)i.getExtras().getSerializable("move");

		switch(item.getItemId()) {
		case R.id.menu_create_extra_pay:
			Intent createExtaPayActivity = new Intent();
			createExtaPayActivity.setClass(getApplicationContext(), ExtraPayActivity.class);
			createExtaPayActivity.putExtra("move",  move);			
			startActivityForResult(createExtaPayActivity, REQUEST_CREATE_EXTRA_PAY);
			break;
		}
		
		return true;
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only an OK result stores the flag, toasts the returned message and reloads the list.
        if (resultCode == RESULT_OK) {
        	if (data.hasExtra("result"))
        		valuesChanged = data.getBooleanExtra("result", false);
        	
        	displayMessage(data.getStringExtra("message"));
        	
        	queryForExtraPay();
        }
    }
	
	/**
	 * The first matching branch decides: a missing carrier or driver 1, a delivery block or a
	 * transfer block gives false; otherwise the add permission for the move type decides, so a
	 * brokerage move with a carrier, no blocks and the carrier permission gives true.
	 */
	private boolean isAllowedToAdd() {
		boolean result = false;
		
		if (move.isBrokerage() && move.getCarrier() == null) {
			// no carier on move
		}
		else if (!move.isBrokerage() && move.getDriver1() == null) {
			// no driver on move
		}
		else if (cantUpdateAfterDelivered()) {
			// move is delivered and no permission to update
		}
		else if (cantUpdateAfterTransfer()) {
			// cannot update move after transfer
		}
		else if (move.isBrokerage() && perms.isAllowed(Permissions.PERMS_ADD_CARRIER_EXTRA_PAY)) {
			result = true;
		}
		else if (!move.isBrokerage() && perms.isAllowed(Permissions.PERMS_ADD_DRIVER_EXTRA_PAY)) {
			result = true;
		}
		
		return result;
	}

	private boolean cantUpdateAfterDelivered() {
		// Blocks when the status is "D" and the user lacks the update-after-delivered permission.
		return (move.getStatus().equals("D")
				&& !perms.isAllowed(Permissions.PERMS_UPDATE_MOVE_AFTER_DELIVERED));
	}
	
	private boolean cantUpdateAfterTransfer() {
		// Blocks when a transfer-to-settlement date is set and the user lacks the
		// update-after-settled permission.
		return (!Util.isEmptyString(move.getXfer2settleDate()) 
				&& !perms.isAllowed(Permissions.PERMS_UPDATE_MOVE_AFTER_SETTLED));
	}
	
	@Override
	public void onBackPressed() {
	    // Always returns RESULT_OK, carrying valuesChanged as "result".
	    Intent returnIntent = new Intent();
	    returnIntent.putExtra("result",valuesChanged);
	    setResult(RESULT_OK, returnIntent);     
	    super.onBackPressed();
	}

///////////////////////// INTERNAL CLASS //////////////////////
	
	static class PayAdapter extends BaseAdapter {
		Context context;
		List<DriverExtraPay> extraPay;
		Movement move;
		
		/**
		 * Wraps the given list without copying it; setMovement must be called before rows are
		 * drawn, since getView reads move.isBrokerage.
		 */
		public PayAdapter(Context context, List<DriverExtraPay> data) {
			this.context = context;
			this.extraPay = data;
		}

		public void setMovement(Movement data) {
			this.move = data;
		}
		
		@Override
		public int getCount() {
			return extraPay.size();
		}

		@Override
		public Object getItem(int position) {
			return extraPay.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DriverExtraPay pay = extraPay.get(position);
			View view = convertView;
			
			// Reuses convertView when given and inflates a new row only otherwise, without
			// attaching it to the parent.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.extra_pay_listrow, null);
			}
			
			TextView moveId = (TextView)view.findViewById(R.id.moveId);
			TextView enteredDate = (TextView)view.findViewById(R.id.enteredDate);
			TextView driverId = (TextView)view.findViewById(R.id.driverId);
			TextView amount = (TextView)view.findViewById(R.id.amount);
			TextView orderId = (TextView)view.findViewById(R.id.orderId);
			TextView driverLabel = (TextView)view.findViewById(R.id.driverLabel);
			
			moveId.setText(pay.getMovementId());
			enteredDate.setText(pay.getTransactionDateAsString());
			// Brokerage rows show the payee id under a "Carrier:" label; other rows show the
			// driver id.
			if (!move.isBrokerage()) driverId.setText(pay.getDriverId());
			else {
				driverId.setText(pay.getPayeeId());
				driverLabel.setText("Carrier:");
			}
			amount.setText(pay.getAmount().getDisplayAmount());
			orderId.setText(pay.getOrderId());

			return view;
		}
	}
}
