/*
 * Shows one driver extra pay (carrier other pay on brokerage moves) read-only, or builds a new one
 * for the move and posts it to the web service. onCreate picks the mode from the presence of an
 * "extraPay" extra; create mode fills defaults and keeps units, rate and amount as BigDecimal
 * fields, recomputing amount as units times rate after a focus change or a deduct-code pick.
 * submit clears focus so pending edits are committed, serializes the form into one XML element and
 * sends it on a worker thread. The worker stores the response text in responseMessage and signals
 * sendHandler on the main looper, which finishes with RESULT_OK on status 201 or shows a delayed
 * toast otherwise.
 */
package com.tms.android.dsp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.InputFilter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.drs.DeductCode;
import com.tms.android.drs.DeductCodeListActivity;
import com.tms.android.general.UserActivity;
import com.tms.android.lib.CurrencyEdit;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.DecimalInputFilter;
import com.tms.android.lib.ThumbEdit;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;

import java.math.BigDecimal;
import java.util.Date;

public class ExtraPayActivity extends ActionBarActivity {
	
	/**
	 * Request code for the deduct-code picker, matched in onActivityResult.
	 */
	final static int CODE_THUMB = 0;
	/**
	 * One shared filter array, set on both the units and rate boxes.
	 */
	static InputFilter[] decimalFilter = {new DecimalInputFilter()};

	/**
	 * Read from the required "move" extra; onCreate calls isBrokerage on it straight away, so the
	 * extra must be present.
	 */
	Movement move;
	DriverExtraPay extraPay;
	/**
	 * True when the intent carried an existing record; then the form only displays it.
	 */
	boolean isViewMode = false;
	
	EditText editIssuedBy;
	EditText editDate;
	EditText editMemo;
	ThumbEdit editCode;
	EditText editDescr;
	EditText editUnits;
	EditText editRate;
	CurrencyEdit editAmount;
	EditText editOrderId;
	EditText editMoveId;
	Spinner spinDriverId;
	ArrayAdapter<String> driverIdAdapter;
	TextView lblDriverId;
	
	Intent editIntent;
	/**
	 * Set only in create mode and read by dataToXml for the transactionDate attribute.
	 */
	Date transactionDate;
	DeductCode code;

	/**
	 * units, rate and amount are set only in create mode; in view mode they stay null, so
	 * updateAmounts leaves the amount box alone.
	 */
	BigDecimal units;
	BigDecimal rate;
	BigDecimal amount;
	
	ProgressDialog pd;
	/**
	 * Written by the worker thread in submit and read on the main thread by sendHandler and
	 * resultErrorRunnable.
	 */
	String responseMessage;
	/**
	 * Bound to the looper of the thread that creates the activity; used only to delay the failure
	 * toast.
	 */
	final Handler handler = new Handler();
	final DataFormatter formatter = new DataFormatter(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_extra_pay);

		Intent i = getIntent();
		if (i.hasExtra("extraPay")) {
			this.extraPay = (DriverExtraPay) i.getSerializableExtra("extraPay");
			this.isViewMode = true;
		}
		
		move = (Movement) i.getSerializableExtra("move");
		
		editOrderId = (EditText)findViewById(R.id.orderId);
		editMoveId = (EditText)findViewById(R.id.moveId);
		spinDriverId = (Spinner)findViewById(R.id.driverId);
		lblDriverId = (TextView)findViewById(R.id.labelDriverId);
		editIssuedBy = (EditText)findViewById(R.id.issuedBy);
		editDate = (EditText)findViewById(R.id.date);
		editMemo = (EditText)findViewById(R.id.memo);
		editCode = (ThumbEdit)findViewById(R.id.code);
		editDescr = (EditText)findViewById(R.id.descr);
		editUnits = (EditText)findViewById(R.id.units);
		editRate = (EditText)findViewById(R.id.rate);
		editAmount = (CurrencyEdit)findViewById(R.id.amount);
		driverIdAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		driverIdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinDriverId.setAdapter(driverIdAdapter);
		// Brokerage moves pay a carrier, so the payee label changes to match.
		if (move.isBrokerage()) lblDriverId.setText("Carrier");
		
		if (isViewMode) setupViewMode();
		else setupCreateMode();
	}
	
	/**
	 * Fills every box from the passed record and disables editing; the spinner gets a single
	 * entry, the payee id for brokerage moves or the driver id otherwise.
	 */
	private void setupViewMode() {
		setFieldsEnabled(false);
		
		editOrderId.setText(extraPay.getOrderId());
		editMoveId.setText(extraPay.getMovementId());
		// The issued-by box stays clickable although not focusable, and a click opens UserActivity
		// with the full user object.
		editIssuedBy.setText(extraPay.getEnteredByUser().toString());
		editDate.setText(extraPay.getTransactionDateAsString());
		editMemo.setText(extraPay.getReferenceNumber());
		editCode.setText(extraPay.getDeductCodeId());
		editDescr.setText(extraPay.getShortDescr());
		editUnits.setText(extraPay.getUnits().toString());
		editRate.setText(extraPay.getRate().toString());
		editAmount.setCurrency(extraPay.getAmount());
		
		if (move.isBrokerage()) driverIdAdapter.add(extraPay.getPayeeId());
		else driverIdAdapter.add(extraPay.getDriverId());
		
		editIssuedBy.setTextColor(getResources().getColor(R.color.link_blue));
		editIssuedBy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(getApplicationContext(), UserActivity.class);
				i.putExtra("data", extraPay.getEnteredByUser());
				startActivity(i);
			}
		});
	}
	
	/**
	 * Prepares a new entry: payee choices, ids, current user, today's date and default amounts,
	 * plus the code picker and the units and rate listeners.
	 */
	private void setupCreateMode() {
		setFieldsEnabled(true);
		
		// Brokerage moves offer only the carrier; other moves offer driver 1 and, when present,
		// driver 2, with the first entry selected by default.
		if (move.isBrokerage()) driverIdAdapter.add(move.getCarrier().getId());
		else {
			driverIdAdapter.add(move.getDriver1().getId());

			if (move.getDriver2() != null) driverIdAdapter.add(move.getDriver2().getId());
		}
		
		// Requires the move to have at least one order; the first one is used.
		editOrderId.setText(move.getOrders().get(0).getId());
		editMoveId.setText(move.getId());
		// The current user id is shown and later sent as enteredByUserId.
		editIssuedBy.setText(LoadMaster.CURRENT_USER);
		transactionDate = new Date();
		editDate.setText(formatter.dateOutConvert(transactionDate, true));
		
		// Defaults give amount 1 × 0 = 0 until a rate is typed or a code supplies one.
		editUnits.setText("1");
		units = BigDecimal.ONE;
		rate = BigDecimal.ZERO;
		amount = BigDecimal.ZERO;
		
		// The ThumbEdit's own intent is pointed at the deduct-code list, and its button launches
		// it for a result under CODE_THUMB.
		editIntent = editCode.getIntent();
		editIntent.setClass(getApplicationContext(), DeductCodeListActivity.class);
		editCode.setButtonOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivityForResult(editCode.getIntent(), CODE_THUMB);
			}
		});
		
		editUnits.setFilters(decimalFilter);
		// Units and rate reach their BigDecimal fields only when the box loses focus; an empty box
		// keeps the previous value and shows it again.
		editUnits.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (!Util.isEmptyString(editUnits.getText().toString())) {
						// Example: units "2.5" with rate 10 gives amount 25.0, the scale of the
						// product being the sum of the operand scales.
						units = new BigDecimal(editUnits.getText().toString());
						updateAmounts();
					}
					else editUnits.setText(units.toString());
				}
			}});

		// Same rule as for units: only a non-empty value replaces the rate field, then the amount
		// is recomputed.
		editRate.setFilters(decimalFilter);
		editRate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (!Util.isEmptyString(editRate.getText().toString())) {
						rate = new BigDecimal(editRate.getText().toString());
						updateAmounts();
					}
					else editRate.setText(rate.toString());
				}
			}});
	}
	
	/**
	 * Order, move, date and amount stay disabled in both modes because they are derived or fixed;
	 * issued-by stays enabled but unfocusable so its click listener still fires.
	 */
	private void setFieldsEnabled(boolean enabled) {
		spinDriverId.setEnabled(enabled);
		editMemo.setEnabled(enabled);
		editCode.setEnabled(enabled);
		editDescr.setEnabled(enabled);
		editUnits.setEnabled(enabled);
		editRate.setEnabled(enabled);
		
		editOrderId.setEnabled(false);
		editMoveId.setEnabled(false);

		editIssuedBy.setFocusable(false);
		editDate.setEnabled(false);
		editAmount.setEnabled(false);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.extra_pay, menu);
		// Viewing an existing record hides the create action.
		if (getIntent().hasExtra("extraPay")) menu.setGroupVisible(R.id.menuGroup_extra_pay_6, false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Only the create item has an action; every item still reports as handled.
			case R.id.menu_create_extra_pay:
				submit();
				break;
		}

		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick leaves code, description and rate unchanged.
		if (resultCode == RESULT_OK) {
			switch(requestCode) {
			case CODE_THUMB:
				this.code = (DeductCode)data.getSerializableExtra("result");
				editCode.setText(code.getId());
				editDescr.setText(code.getShortDescr());
				// A code without an amount (null or zero) keeps the rate already typed.
				if (code.getAmount() == null || code.getAmount().compareTo(BigDecimal.ZERO) == 0) {
					// do not set the rate
				}
				else {
					// A code with a nonzero amount overrides the rate; with units 2 and a code
					// amount of 40 the amount becomes 80.
					this.rate = code.getAmount();
					editRate.setText(rate.toString());
				}
				// Runs even when the rate was kept so the amount always matches the current units
				// and rate.
				updateAmounts();
				break;
			}
		}
	}

	/**
	 * Multiplies the tracked BigDecimal fields, not the box text, and writes the plain toString of
	 * the product into the amount box.
	 */
	private void updateAmounts() {
		if (units == null || rate == null) {
			// not ready yet
		}
		else {
			amount = units.multiply(rate);
			editAmount.setText(amount.toString());
		}
	}

	private void submit() {
		// Clearing focus fires the focus listeners, so a value still being typed is committed and
		// the amount refreshed before the XML is built.
		if (editUnits.hasFocus()) editUnits.clearFocus();
		if (editRate.hasFocus()) editRate.clearFocus();
		
		// Built on the main thread before the worker starts, so the worker reads no views.
		final String xml = dataToXml();
		Log.d("Loadmaster", xml);
		
		// Indeterminate dialog, dismissed by sendHandler whether the call succeeds or fails.
		pd = ProgressDialog.show(this, "", move.isBrokerage() ? "Creating carrier other pay..." : "Creating driver extra pay", true);
		
		Thread t = new Thread() {
			public void run() {
				
				// Gives the worker thread its own looper before the web-service call runs on it.
				Looper.prepare(); //For Preparing Message Pool for the child Thread
				
				try {
					WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), move.getId() + "/otherPay", 
							WebServiceQuery.CREATE_EXTRA_PAY);
					TmsResponse response = ws.callWebService(xml);
					
					Message msg = new Message();
					// arg1 carries the response status; sendHandler treats only 201 as success.
					msg.arg1 = response.getCode();
					responseMessage = response.getBody();
					sendHandler.sendMessage(msg);
					
				} catch (Exception ex) {
					Log.e("Loadmaster", "Unable to send extra/other pay.");
					Log.e("Loadmaster", String.valueOf(ex.getMessage()));
					responseMessage = "Unable to send extra/other pay.";
					
					// An empty message has arg1 0, which always takes the failure path with the
					// fixed message set above.
					sendHandler.sendEmptyMessage(0);
				}
			}
		};
		t.start();
	}
	
	/**
	 * Builds a single self-closing driverExtraPayPost element from the current box text; only memo
	 * and description pass through escapeXml, and the payee attribute is payeeId for brokerage
	 * moves or driverId otherwise, taken from the selected spinner item.
	 */
	private String dataToXml() {
		StringBuilder builder = new StringBuilder();
		builder.append("<driverExtraPayPost ");
		builder.append("amount=\"").append(editAmount.getText()).append("\" ");
		builder.append("deductCodeId=\"").append(editCode.getText()).append("\" ");
		builder.append("enteredByUserId=\"").append(editIssuedBy.getText().toString()).append("\" ");
		builder.append("movementId=\"").append(editMoveId.getText().toString()).append("\" ");
		builder.append("orderId=\"").append(editOrderId.getText().toString()).append("\" ");
		builder.append("rate=\"").append(editRate.getText().toString()).append("\" ");
		builder.append("referenceNumber=\"").append(escapeXml(editMemo.getText().toString())).append("\" ");
		builder.append("shortDesc=\"").append(escapeXml(editDescr.getText().toString())).append("\" ");
		builder.append("units=\"").append(editUnits.getText().toString()).append("\" ");
		
		// transactionDate comes from the field set in create mode, not from the date box text.
		builder.append("transactionDate=\"").append(DataFormatter.dateXmlConvert(transactionDate)).append("\" ");
		
		if (move.isBrokerage()) builder.append("payeeId=\"").append(spinDriverId.getSelectedItem().toString()).append("\" ");
		else builder.append("driverId=\"").append(spinDriverId.getSelectedItem().toString()).append("\" ");
		
		builder.append(" />");
		
		return builder.toString();
	}

	// Escapes free text for use inside an XML attribute value.
	private static String escapeXml(String value) {
		// The ampersand must be replaced first, or the entities added by the later replaces would
		// be escaped again, e.g. a quote would end up as &amp;quot;.
		return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	/**
	 * Shows whatever responseMessage holds when it runs, either the server body or the fixed
	 * failure text.
	 */
	final Runnable resultErrorRunnable = new Runnable() {
		public void run() {
			Toast message = Toast.makeText(getApplicationContext(), responseMessage, Toast.LENGTH_SHORT);
			message.show();
		}
	};
	
	/**
	 * Runs on the main looper, so it may dismiss the dialog, finish the activity or post the
	 * toast.
	 */
	private Handler sendHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			pd.dismiss();
			if (msg.arg1 == 201) {
				// The list screen reads "result" to note a change and "message" for its toast.
				Intent resultData = new Intent();
				resultData.putExtra("message",  responseMessage);
				resultData.putExtra("result", true);
				setResult(RESULT_OK, resultData);
				finish();
			}
			else {
				displayFailure();
			}
		}
	};
	
	/**
	 * The toast is posted 500 ms later.
	 */
	private void displayFailure() {
		handler.postDelayed(resultErrorRunnable, 500);
	}
}
