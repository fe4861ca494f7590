/*
 * Shows one order charge line read-only, from an OrderOtherCharge passed as the "charge" intent
 * extra. When the charge has a customer and PERMS_CUSTOMER is allowed, tapping the customer field
 * fetches that customer's details on a worker thread and opens CustomerActivity. A main-looper
 * handler carries both the posted UI work and the messages that dismiss the progress dialog.
 */
package com.tms.android.dsp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.tms.android.R;
import com.tms.android.ar.Customer;
import com.tms.android.ar.CustomerActivity;
import com.tms.android.general.Permissions;
import com.tms.android.lib.CurrencyEdit;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.CustomerParser;

import java.util.List;

public class OrderOtherChargeActivity extends ActionBarActivity {

	OrderOtherCharge charge;
	Intent intent;
	Customer cust;
	private ProgressDialog pd;
	EditText chargeId, units, calcMethod, rate, customer, estFuel;
	Permissions perms;
	CurrencyEdit amount;
	
	/**
	 * Any message, whatever its what value, dismisses pd. Because the handler is bound to the main
	 * Looper, the worker thread can signal it directly.
	 */
	private Handler handler = new Handler (Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
		}
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_charge);
		perms = new Permissions(this);
		
		intent = getIntent();
		chargeId = (EditText) findViewById(R.id.chargeId);
		units = (EditText) findViewById(R.id.units);
		calcMethod = (EditText) findViewById(R.id.calcMethod);
		rate = (EditText) findViewById(R.id.rate);
		amount = (CurrencyEdit) findViewById(R.id.amount);
		customer = (EditText) findViewById(R.id.customerId);
		estFuel = (EditText) findViewById(R.id.estFuelSurcharge);
		setupDisplay();
	}
	
	/**
	 * CurrencyEdit is switched with setEditEnabled, while the plain text fields only change
	 * focusability.
	 */
	private void setFieldsEnabled(boolean enabled) {
		chargeId.setFocusable(enabled);
		units.setFocusable(enabled);
		calcMethod.setFocusable(enabled);
		rate.setFocusable(enabled);
		customer.setFocusable(enabled);
		estFuel.setFocusable(enabled);
		amount.setEditEnabled(enabled);
	}
	
	private void setupDisplay() {
		charge = (OrderOtherCharge) intent.getExtras().getSerializable("charge");
		cust = charge.getCustomer();
		setFieldsEnabled(false);
		// Builds "id: description", or only the description when the id is empty. For example, id
		// "X1" and description "Detention" give "X1: Detention".
		StringBuilder b = new StringBuilder();
		if(!Util.isEmptyString(charge.getChargeId())) {
			b.append(charge.getChargeId()).append(": ");
		}
		b.append(charge.getDescr());
		chargeId.setText(b.toString());
		units.setText(charge.getUnits());
		calcMethod.setText(charge.getCalcMethod());
		rate.setText(charge.getRate());
		amount.setCurrency(charge.getAmount());
		estFuel.setText(charge.getEstFuelSurcharge());
		// When there is no customer, the field gets a single space instead of a link.
		if(cust != null) {
			customer.setText(cust.getId() + ": " + cust.getName());
			try {
				if(perms.isAllowed(Permissions.PERMS_CUSTOMER)) {
					// setFieldsEnabled(false) has just cleared this field's focusability; only
					// this field gets it back when it acts as a link.
					customer.setFocusable(true);
					customer.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							pd = ProgressDialog.show(OrderOtherChargeActivity.this, "", "Searching", true);
							Thread t = new Thread() {
							public void run() {
							Looper.prepare();
								try {
									// The query uses the charge's customer id rather than the id
									// of the Customer object shown in the field.
									WebServiceQuery ws = new WebServiceQuery(getApplicationContext(),
																			 charge.getCustomerId(),
																			 WebServiceQuery.CUSTOMER_DETAIL);
									final TmsResponse response = ws.callWebService();
									// Only a non-empty body is parsed. Otherwise only the final
									// dismiss message is sent.
									if(!Util.isEmptyString(response.getBody())) {
						            	handler.post(new Runnable() {
											@Override
											public void run() {
												try {
												CustomerParser cParser = new CustomerParser(WebServiceQuery.CUSTOMER_DETAIL);
												List<Customer> singleCustomer = cParser.parseDataSet(response.getBody());
												Intent customerActivity = new Intent();
												customerActivity.setClass(getApplicationContext(), CustomerActivity.class);
												// The first parsed customer is passed on. An empty
												// list throws here, and the exception is logged
												// without opening a screen.
												customerActivity.putExtra("data", singleCustomer.get(0));
												// Dismisses the dialog before the customer screen
												// starts. The worker's own message below still
												// follows it.
												handler.sendEmptyMessage(0);
												startActivity(customerActivity);
												} catch(Exception e3) {
													Log.e("Loadmaster", "Unable to parse results");
												}
											}
									    });
								    }
								} catch(Exception e1) {
									Log.e("Loadmaster", "Unable to parse results");
								}
								// Sent after every path through the worker, including failed
								// queries, so the dialog is always asked to close.
								handler.sendEmptyMessage(0);
							}
							};
							t.start();
						}
					});
				} else {
					customer.setTextColor(Color.BLACK);
				}
			} catch (Exception e2)
			{
				// Any exception from the permission check or the listener setup leaves the
				// customer field black and not clickable.
				customer.setTextColor(Color.BLACK);
			}
		} else {
			customer.setText(" ");
		}
	}
}
