/*
 * Lets the user send a reply to one EDI order, whose id comes from the "id" extra. onCreate fills
 * the action spinner from an array resource and starts the reason spinner empty, then
 * getReasonCodes fetches reason codes on a worker thread and adds them on the main thread. The two
 * listeners keep the current choices in actionCode and reasonCode. The Send menu item calls
 * sendMessage, which builds a request path from those choices and the remark, sends it on a worker
 * thread, and shows the server's answer in a dialog whose OK button closes the activity. The
 * shared ProgressDialog pd is dismissed by posting any message to handler.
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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.tms.android.R;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.EdiCodeInfoParser;

import java.util.List;

public class EdiOrderReplyActivity extends ActionBarActivity {

	String id;
	Spinner actionSpinner;
	Spinner reasonSpinner;
	EditText txtRemarks;
	String actionCode;
	CodeInfo reasonCode;
	/**
	 * Shared by getReasonCodes and sendMessage; handler dismisses whichever dialog was assigned
	 * last.
	 */
	ProgressDialog pd;
	
	ArrayAdapter<CodeInfo> codeAdapter;
	
	private final Handler toastHandler = new Handler();
	
	//Handler to dismiss loading dialog
	private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg)
        {
        	pd.dismiss();
        }
    };
    
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_edi_reply);

		final Intent i = getIntent();
		id = i.getExtras().getString("id");
		
		actionSpinner = (Spinner) findViewById(R.id.action);
		reasonSpinner = (Spinner) findViewById(R.id.reason);
		txtRemarks = (EditText) findViewById(R.id.remark);

		ArrayAdapter<CharSequence> actionAdapter = ArrayAdapter.createFromResource(this,
				R.array.edi_order_reply_action, android.R.layout.simple_spinner_item); 
		
		actionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		actionSpinner.setAdapter(actionAdapter);
		actionSpinner.setOnItemSelectedListener(new ActionSelectedListener());

		codeAdapter = new ArrayAdapter<CodeInfo>(this, android.R.layout.simple_spinner_item);
		reasonSpinner.setAdapter(codeAdapter);
		reasonSpinner.setOnItemSelectedListener(new ReasonSelectedListener());
		
		getReasonCodes(id);
	}
	
	private class ReasonSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			reasonCode = (CodeInfo) parent.getSelectedItem();
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {	}
	}
	
	private class ActionSelectedListener implements AdapterView.OnItemSelectedListener {
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// The action code is the first character of the selected label's text.
			actionCode = parent.getSelectedItem().toString().substring(0, 1);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {	}
	}
	
	//Call out with the orderId to return the list of reason codes.
	private void getReasonCodes(String id) {
		
		final String orderId = id;
		
		//Can't do anything without an ID
		if(id == null || id.equals(""))
			return;
		
		pd = ProgressDialog.show(this, "",
				"Populating list of reason codes", true);
		
		Thread t = new Thread(){
			
			@Override
			public void run() {
				
				Looper.prepare();
				
				try {
					
					WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), orderId + "/replyReasonCodes", WebServiceQuery.EDI_ORDER_DETAIL);
					
					final TmsResponse response = ws.callWebService();
					
					// A null response throws here and is caught below; the dismiss at the end
					// still runs because it is outside the try.
					if(!Util.isEmptyString(response.getBody())){
						
						// Posted to the main-looper handler ahead of the dismiss message, so the
						// list is filled before the progress dialog closes.
						handler.post(new Runnable() {
							public void run() {
								
								EdiCodeInfoParser parser = new EdiCodeInfoParser();
								List<CodeInfo>reasonCodes = parser.parseDataSet(response.getBody());

								if (reasonCodes != null) {
									// A blank CodeInfo goes first so the spinner starts on an
									// empty choice.
									codeAdapter.add(new CodeInfo());
									
									for (CodeInfo c : reasonCodes) {
										codeAdapter.add(c);
									}
								}
							}
						});
					}
				} catch (Exception e) {
					Log.e("Loadmaster", "Unable to parse results");
				}
				handler.sendEmptyMessage(0);
			}
		}; t.start();
	}

	private void sendMessage() {

		//Construct the query for the reply.
		final StringBuilder requestText = new StringBuilder(id);
		requestText.append("/reply/submit");
		requestText.append("?action=").append(actionCode);
		
		// The reason parameter is left out when no reason is selected or its code is blank.
		if(reasonCode != null && reasonCode.getCode() != null && !reasonCode.getCode().equals(""))
			requestText.append("&reason=").append(reasonCode.getCode());
		
		if(txtRemarks != null && txtRemarks.getText().toString() != null && !txtRemarks.getText().toString().equals("")){
			requestText.append("&remark=").append(Uri.encode(txtRemarks.getText().toString()));
		}
		
		pd = ProgressDialog.show(this, "",
				"Sending reply", true);
		
		Thread t = new Thread(){
			
			@Override
			public void run() {
			
				Looper.prepare();
				// If the call fails or says nothing, the dialog tells that the reply was not sent.
				String result = "";
				
				try {
					WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), requestText.toString(), WebServiceQuery.EDI_ORDER_REPLY);
					
					final TmsResponse response = ws.callWebService();
					
					result = response.getBody();
				} catch (Exception e) {
					Log.e("Loadmaster", "Unable to parse results");
				}
				if (Util.isEmptyString(result)) {
					result = "Unable to send the reply. Please try again.";
				}
								
				// The progress dialog is dismissed first, and the result dialog follows 1000 ms
				// later.
				handler.sendEmptyMessage(0);
				final String returnMessage = result;
				toastHandler.postDelayed(new Runnable() {
					public void run() {
						new AlertDialog.Builder(EdiOrderReplyActivity.this).setMessage(returnMessage).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// OK finishes the activity whether or not the reply was sent.
								finish();
							}
						}).show();
					}
				}, 1000);
			}
		}; t.start();
	}

	//Override in order to attach the Send button to the Action Bar
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.report_send, menu);
		return true;
	}

	//Switch on Menu Item. Currently just Send is possible.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.menu_report_send:
			sendMessage();
			break;
		}

		// Returns true for every item, even ones other than Send.
		return true;
	}
}
