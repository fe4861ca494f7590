/*
 * Lets the user send or cancel an outbound EDI load tender for a movement. The form is prefilled
 * from the "move" and "info" extras. The send menu item checks that the respond-by date is in the
 * future, then builds a query on a worker thread and calls either the cancel or the non-cancel
 * tender service. The reply, or a fallback text if there is none, is shown in a dialog, and its OK
 * button ends the screen with RESULT_OK.
 */
package com.tms.android.edi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.tms.android.R;
import com.tms.android.dsp.Movement;
import com.tms.android.lib.DateTimeEdit;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;

import java.util.Date;

public class OutboundLoadTenderActivity extends ActionBarActivity {
	EditText carrierId;
	EditText purpose;
	DateTimeEdit mustRespondByDate;
	EditText additionalContacts;
	
	EdiLogisticsTenderInfo tenderInfo;
	ProgressDialog pd;
	Movement move;
	
	/**
	 * Bound to the main looper, so the runnables posted from the worker thread can touch pd and
	 * the dialogs; a message sent here dismisses pd.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_outbound_tender_info);
		
		Intent intent = getIntent();
		this.move = (Movement)intent.getSerializableExtra("move");
		this.tenderInfo = (EdiLogisticsTenderInfo)intent.getSerializableExtra("info");
		
		this.carrierId = (EditText) findViewById(R.id.carrier_id);
		this.purpose = (EditText) findViewById(R.id.purpose);
		this.mustRespondByDate = (DateTimeEdit) findViewById(R.id.mustRespondByDate);
		this.additionalContacts = (EditText) findViewById(R.id.additionalContacts);
		
		// The carrier field starts with the movement's override payee id.
		this.carrierId.setText(this.move.getOverridePayeeId());
		this.purpose.setText(this.tenderInfo.getPurposeDescr());
		this.mustRespondByDate.setDate(this.tenderInfo.getMustRespondByDate());
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.report_send, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_report_send:
			sendTender();
			break;
		}
		return true;
	}
	
	private void sendTender() {
		// ensure tender response date is in the future
		Date responseDate = this.mustRespondByDate.getDate();
		// compareTo returns 0 for an equal instant, so a date exactly equal to now is refused
		// along with past dates.
		if (responseDate.compareTo(new Date()) < 1) {
			Toast.makeText(getApplicationContext(), "Please enter a must respond by date that is in the future.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		this.pd = ProgressDialog.show(this, "", "Getting carrier tender information...");
		
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// A fresh info object gets only the form's date; the query comes from the
				// movement, the purpose text and a false flag.
				EdiLogisticsTenderInfo info = new EdiLogisticsTenderInfo();
				info.setMustRespondByDate(mustRespondByDate.getDate());
				String queryString = info.getAutoSendQueryString(move, purpose.getText().toString(), false);
				
				if (!Util.isEmptyString(additionalContacts.getText().toString()))
					queryString += "&addlContacts=" + Uri.encode(additionalContacts.getText().toString());
				
				WebServiceQuery ws;
				// if this tender is a cancellation, call the cancel service method
				if (EdiLogisticsTenderInfo.PURPOSE_CANCEL.equals(purpose.getText().toString()))
					ws = new WebServiceQuery(OutboundLoadTenderActivity.this, queryString, WebServiceQuery.EDI_CANCEL_TENDER);
				else
					ws = new WebServiceQuery(OutboundLoadTenderActivity.this, queryString, WebServiceQuery.EDI_NON_CANCEL_TENDER);
				
				final TmsResponse response = ws.callWebService();
				
				// Posts run in order, so the progress dialog is dismissed before the results
				// dialog appears.
				handler.post(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
					}
				});

				handler.post(new Runnable() {
					@Override
					public void run() {
						// A null response shows a retry message instead of a body.
						showResultsDialog(response != null ? response.getBody() : "Could not send EDI notification. Please retry manually from the movement screen.");
					}
				});
			}
		});
		thread.start();
	}
	
	public void showResultsDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
			
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The caller receives RESULT_OK only after the user acknowledges the result.
				OutboundLoadTenderActivity.this.setResult(RESULT_OK);
				OutboundLoadTenderActivity.this.finish();
			}});
			
		AlertDialog ad = builder.create();
		ad.show();
	}
}
