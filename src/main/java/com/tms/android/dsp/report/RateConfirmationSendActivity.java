/*
 * Collects who should receive a movement's rate confirmation and how, prefills those details from
 * the server, and submits them. onCreate reads the "movementId" extra, wires the views and, when
 * the name field is empty, calls populateDefaults. populateDefaults fetches defaults on a worker
 * thread and posts the parsed values back to the main looper. The send menu item calls sendReport,
 * which validates the form, shows the shared ProgressDialog pd and starts a worker thread. With
 * print checked, that thread downloads a PDF and opens a viewer; otherwise it posts the XML from
 * dataToXml to the web service and routes the response code to sendHandler.
 */
package com.tms.android.dsp.report;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.general.DocumentDesignerTemplate;
import com.tms.android.lib.EmailEdit;
import com.tms.android.lib.FileDownloader;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.lib.XMLHelper;
import com.tms.android.parsers.DocumentDesignerTemplateParser;
import com.tms.android.parsers.RateConfirmationParser;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

public class RateConfirmationSendActivity extends ActionBarActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rate_confirmation);
		Intent i = getIntent();
		// The launching intent must carry extras. moveId is used in both server paths and as the
		// movementId attribute of the XML.
		moveId = i.getExtras().getString("movementId");
		templateNumber = (Spinner)findViewById(R.id.templateNumber);
		contactName = (EditText)findViewById(R.id.contactName);
		contactEmail = (EmailEdit)findViewById(R.id.contactEmail);
		contactFax = (EditText)findViewById(R.id.contactFax);
		checkPrint = (CheckBox)findViewById(R.id.checkPrint);
		checkEmail = (CheckBox)findViewById(R.id.checkEmail);
		checkFax = (CheckBox)findViewById(R.id.checkFax);
		memo = (EditText)findViewById(R.id.memo);
		// Print starts checked, so by default sendReport takes the PDF download path rather than
		// the web service call.
		checkPrint.setChecked(true);
		templatesAdapter = new ArrayAdapter<DocumentDesignerTemplate>(this,android.R.layout.simple_spinner_item);
		templateNumber.setAdapter(templatesAdapter);
		// The template spinner row is hidden, so the user never sees or picks from
		// templatesAdapter here.
		findViewById(R.id.tableRowTemplateNumber).setVisibility(View.GONE);
		// Defaults are requested only when no contact name is present, so text already in the
		// field is not replaced by server values.
		if(contactName.getText() == null || contactName.getText().length() == 0) {
			populateDefaults();
		}
	}
	
	private void sendReport() {
		if(contactEmail.hasFocus()) {
			contactEmail.clearFocus();
		}
		// Email checks run only when email delivery is chosen. An invalid address returns without
		// any message from this method, while an empty one shows a toast.
		if(checkEmail.isChecked()) {
			if(Util.isEmptyString(contactEmail.getText().toString())){
				showMessage("An email address is required if choosing to email the rate confirmation.");
				return;
			}
			else if(!contactEmail.isEmailValid()) { 
				return;
			}
		}
		// get the server's domain from the sharedPreferences
		String server = PreferenceManager.getDefaultSharedPreferences(LoadMaster.getLoadmasterContext()).getString("server", "unknown");
		// Builds the target from the stored server value; a missing preference yields the literal
		// prefix "unknown". For example, server "S" and moveId "42" give
		// "S/movements/42/sendConfirmation". moveId is not URL-encoded here, unlike the web
		// service paths below.
		final String imageUrl = server + "/movements/" + moveId + "/sendConfirmation"; 
		// All validation returns happen before pd is shown, so a rejected form never leaves a
		// progress dialog open.
		if(Util.isEmptyString(contactName.getText().toString())) {
			showMessage("You must supply a contact name to send a confirmation.");
			return;
		}
		// display a loading icon
		pd = ProgressDialog.show(this, "", "Running report", true);
		// create a separate thread to call the web service since it can be slow
		Thread t = new Thread(){
			public void run(){
				Looper.prepare();
				try {		
					String xml = dataToXml();
					if(checkPrint.isChecked()){
						// With print checked, the XML goes to the server with the download request
						// and the returned file is opened. The email and fax choices travel inside
						// the same XML.
						File file = FileDownloader.getFile(imageUrl, "pdf", xml);
						if(file.exists()) {	
							Uri path = Uri.fromFile(file);
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(path, "application/pdf");
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							
							try {
								// Dismisses the progress dialog before the viewer starts. Dismiss
								// messages can arrive more than once per run (here, after this
								// block and at the end of run), so repeated dismissal must stay
								// harmless.
								handler.sendEmptyMessage(0);
								startActivity(intent);
							} 
							catch (ActivityNotFoundException e) {
								Log.i("Loadmaster", "Cannot find activity to read the pdf!");
								// toastHandler belongs to the main thread, so the toast is shown
								// there one second after the failure instead of on this worker.
								toastHandler.postDelayed(new Runnable(){
							          public void run() {
							        	showMessage("Unable to find an app to display the report. " +
												"Please install a pdf reader to your device.");		          
							          }
							    }, 1000);		
							}
						}
						handler.sendEmptyMessage(0);	
					}
					else {
						// Without print, the confirmation is posted as XML and only the response
						// code is handed to sendHandler, which closes the activity on 201.
						WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), 
								URLEncoder.encode(moveId, "UTF-8") + "/sendConfirmation", 
								WebServiceQuery.RATE_CONFIRMATION);
						TmsResponse response = ws.callWebService(xml);
						Message msg = new Message();
						msg.arg1 = response.getCode();
						sendHandler.sendMessage(msg);
					}
				}
				catch (Exception e) {
					Log.e("Loadmaster", "Unable to get rate confirmation");
					StringBuilder reason = new StringBuilder("");
					if(!Util.isEmptyString(e.getMessage())) {
						reason.append(e.getMessage());
					}
					// The failure toast is posted as a Runnable, so it does not reach
					// handleMessage. The dismissal comes from the message sent after the try.
					handler.postDelayed(new Runnable(){
				          public void run() {
							  showMessage("Unable to send rate confirmation.");
						  }
				    }, 500);
				}
				handler.sendEmptyMessage(0);
			}
		};
		t.start();
	}
	
	/**
	 * Empties the adapter on the UI thread, then loads the template list on a worker. Parsing and
	 * adding happen back on the main looper, because the adapter feeds a view.
	 */
	private void fillTemplatesArray() {
		//clear out the listview and display a loading icon
		templatesAdapter.clear();
		pd = ProgressDialog.show(this, "", "Populating list of available templates", true);
		// create a separate thread to call the web service since it can be slow
		Thread t = new Thread(){
			public void run(){
				Looper.prepare();
				final TmsResponse response;
				try {
					WebServiceQuery ws = new WebServiceQuery(RateConfirmationSendActivity.this, "", 
								WebServiceQuery.DOCUMENT_DESIGNER_TEMPLATES);
					response = ws.callWebService();
					if(!Util.isEmptyString(response.getBody())) {
						// The Runnable is queued on the main looper before the dismiss message
						// below. The queue runs in order, so the list is filled before the dialog
						// closes.
						handler.post(new Runnable(){
							public void run(){
								DocumentDesignerTemplateParser parser = new DocumentDesignerTemplateParser();
								List<DocumentDesignerTemplate> temps = parser.parseDataSet(response.getBody());
							    if(temps != null) {
									for(DocumentDesignerTemplate t:temps) {
										templatesAdapter.add(t);
									}
							    }	
							}
						}
					);
				}
			}
			catch (Exception e) {
				Log.e("Loadmaster", "Unable to get list of available templates.");
			}
			// Sent on both success and failure, so the dialog always closes.
			handler.sendEmptyMessage(0);
		}
	};
	t.start();
	}
	
	/**
	 * Loads server-side default contact details for this movement and fills the form on the main
	 * thread. Only the first parsed record is used.
	 */
	private void populateDefaults() {
		// display a loading icon
		pd = ProgressDialog.show(this, "", "Populating default values.", true);
		// create a separate thread to call the web service since it can be slow
		Thread t = new Thread(){
			public void run(){
				Looper.prepare();
				final TmsResponse response;
				try {
					WebServiceQuery ws = new WebServiceQuery(RateConfirmationSendActivity.this, 
							URLEncoder.encode(moveId, "UTF-8") + "/confirmationDefaults", 
							WebServiceQuery.MOVEMENT_DETAIL);
					response = ws.callWebService();
					if(!Util.isEmptyString(response.getBody())) {
						handler.post(new Runnable(){
							public void run(){
								RateConfirmationParser parser = new RateConfirmationParser();
								List<RateConfirmation> conf = parser.parseDataSet(response.getBody());
								// A null or empty result leaves every field as it was. contactId
								// is assigned only here, so if this never succeeds, dataToXml
								// writes the text "null" for it.
								if(conf != null && conf.size() > 0) {
									contactName.setText(conf.get(0).getContactName());
									contactEmail.setText(conf.get(0).getContactEmail());
									contactFax.setText(conf.get(0).getContactFax());
									memo.setText(conf.get(0).getMemo());
									contactId = conf.get(0).getContactId();
								}
							}
						}
					);
				}
			}
			catch (Exception e) {
				Log.e("Loadmaster", "Unable to get list of available templates.");
			}
			handler.sendEmptyMessage(0);
		}
	};
	t.start();
	}
	
	/**
	 * Builds one self-closing rateConfirmation element. movementId, contactId, contactName and the
	 * three flags are always written, while email, fax and memo appear only when non-empty. moveId
	 * and contactId are appended unescaped. For example, moveId "42", contactId "7", name "Ann"
	 * and only print checked give: <rateConfirmation movementId="42" contactId="7"
	 * contactName="Ann" sendFax="false" print="true" sendEmail="false" />.
	 */
	private String dataToXml(){
		StringBuilder builder = new StringBuilder("<rateConfirmation ");
		builder.append("movementId=\"").append(moveId).append("\" ");
		builder.append("contactId=\"").append(contactId).append("\" ");
		builder.append("contactName=\"")
			.append(XMLHelper.protectSpecialCharacters(contactName.getText().toString())).append("\" ");
		if(contactEmail.getText() != null && !contactEmail.getText().toString().equals("")) {
			builder.append("contactEmail=\"")
				.append(XMLHelper.protectSpecialCharacters(contactEmail.getText().toString())).append("\" ");
		}
		if(contactFax.getText() != null && !contactFax.getText().toString().equals("")) {
			builder.append("contactFax=\"")
				.append(XMLHelper.protectSpecialCharacters(contactFax.getText().toString())).append("\" ");
		}
		if(memo.getText() != null && !memo.getText().toString().equals("")) {
			// Double quotes are stripped from the memo before the special-character pass, so the
			// text cannot end the attribute early.
			String cleanedMemo = XMLHelper.protectSpecialCharacters(memo.getText().toString().replace("\"", ""));
			builder.append("memo=\"").append(cleanedMemo).append("\" ");
			Log.i("Loadmaster", cleanedMemo);
		}
		// Booleans append as "true" or "false".
		builder.append("sendFax=\"").append(checkFax.isChecked()).append("\" ");
		builder.append("print=\"").append(checkPrint.isChecked()).append("\" ");
		builder.append("sendEmail=\"").append(checkEmail.isChecked()).append("\" ");
		builder.append("/>");
		Log.d("LoadMaster", builder.toString());
		return builder.toString();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.report_send, menu);
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
	        // Only the send item triggers work. The method reports every selection as handled.
	        case R.id.menu_report_send: {
	        	sendReport();
	        	break;
	        }
        }
        return true;
    }
	
	private void showMessage(String msg) {
    	Toast.makeText(getApplicationContext(),
				msg, Toast.LENGTH_SHORT).show();
    }	
	
	/**
	 * Created while the activity is constructed on the main thread, so its Runnables run on the UI
	 * thread.
	 */
	private final Handler toastHandler = new Handler();
	/**
	 * Any message dismisses the progress dialog. Runnables posted to this handler run without
	 * calling handleMessage.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            dismissProgress();
        }
	};
	/**
	 * Catches the IllegalArgumentException thrown when the dialog's window is no longer attached,
	 * for example after the activity has gone away mid-request.
	 */
	private void dismissProgress() {
		try {
			pd.dismiss();
		}
		catch (IllegalArgumentException e) {
			Log.w("Loadmaster", "Progress dialog window is no longer attached.");
		}
	}
	private Handler sendHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            dismissProgress();
            // Only code 201 counts as sent and closes the screen. Any other code, such as 200,
            // shows a failure toast and leaves the form open.
            if(msg.arg1 == 201) {
                finish();
            }
            else {
                showMessage("Rate confirmation could not be sent.");
            }
        }
	};
	
	
	CheckBox checkPrint;
	CheckBox checkEmail;
	CheckBox checkFax;
	/**
	 * A single dialog field is shared by every background task. Each new task replaces it, and
	 * dismissProgress closes whichever one is current.
	 */
	ProgressDialog pd;
	String moveId;
	/**
	 * Stays null until populateDefaults parses a record.
	 */
	String contactId;
	Spinner templateNumber;
	EditText contactName;
	EmailEdit contactEmail;
	EditText contactFax;
	EditText memo;
	ArrayAdapter<DocumentDesignerTemplate> templatesAdapter;
}
