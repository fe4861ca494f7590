/*
 * Runs a form for sending a wire against the movement passed in the launching intent under "move",
 * then posts it to a web service. On creation it fills the driver spinner from the movement's
 * drivers, or shows the movement's override payee for brokerage moves, and loads wire codes on a
 * background thread. Choosing a wire code with cash type "A" starts a second load of fuel cards
 * for the selected driver. The send menu item validates the form, asks for an ATM cash password
 * when the cash type is "A", turns the fields into one XML element and posts it. Worker threads
 * report back through main-looper handlers that dismiss the shared progress dialog pd, and a 201
 * response finishes the activity with RESULT_OK and the body under "message".
 */
package com.tms.android.drs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.Toast;

import com.tms.android.R;
import com.tms.android.dsp.Movement;
import com.tms.android.fuel.FuelCard;
import com.tms.android.general.Permissions;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.FuelCardParser;
import com.tms.android.parsers.WireCodeParser;

import java.util.List;

public class WireSendActivity extends ActionBarActivity {
	/**
	 * Read from the intent in onCreate and used without a null check, so the launching intent must
	 * supply it.
	 */
	Movement move;
	
	Spinner spinDriver;
	EditText editPayee;
	/**
	 * Set only by DriverIdSelectedListener; stays null when the driver spinner is left empty, and
	 * dataToXml then omits the driverId attribute.
	 */
	String driverId;
	
	Spinner spinWireCode;
	EditText editDescription;
	EditText editCheckCode;
	CheckBox checkGenerateCheckCode;
	EditText editControlNumber;
	EditText editAmount;
	CheckBox checkCreateDeduction;
	CheckBox checkSendWire;
	
	/**
	 * Written by the send worker thread before it messages sendHandler, then read on the main
	 * thread for the result intent or the failure toast.
	 */
	String responseMessage;
	/**
	 * Set only from the password dialog and kept for the activity's lifetime, so a later send
	 * reuses the last value entered.
	 */
	String atmCashPassword;
	
	ArrayAdapter<String> driverIdAdapter;
	ArrayAdapter<WireCode> wireCodeAdapter;
	ArrayAdapter<FuelCard> fuelCardAdapter;
	/**
	 * Each loader assigns a new dialog here, and the handlers dismiss whatever pd refers to at the
	 * moment they run.
	 */
	ProgressDialog pd;

	Spinner spinFuelCard;
	FuelCard fuelCard;
	TableRow fuelCardRow;
	WireCode wireCode;
	
	/**
	 * Created while the activity is constructed on the main thread, so toasts posted from worker
	 * threads are shown on the UI thread.
	 */
	private final Handler toastHandler = new Handler();
	/**
	 * Used both to post parse-and-fill Runnables and to receive the empty message that dismisses
	 * pd; one worker queues both in that order, so the lists are filled before the dialog closes.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
   	    	@Override
   	    	public void handleMessage(Message message) {
   	    		pd.dismiss();
   	    	}
   	};
	/**
	 * arg1 carries the web service response code; only 201 counts as success, and the empty
	 * message sent from the catch block has arg1 0, so it reaches displayFailure.
	 */
	private Handler sendHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
				pd.dismiss();	

				if(msg.arg1 == 201) {
					Intent resultData = new Intent();
					resultData.putExtra("message", responseMessage);
					setResult(RESULT_OK, resultData);
					finish();
				}
				else {
					displayFailure();
				}
			}};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		move = (Movement) this.getIntent().getSerializableExtra("move");
		
		setContentView(R.layout.activity_send_wire);
		
		Permissions perms = new Permissions(this);

		spinDriver = (Spinner) findViewById(R.id.driverId);

		spinWireCode = (Spinner) findViewById(R.id.wireCode);
		spinFuelCard = (Spinner) findViewById(R.id.fuelCardId);
		editPayee = (EditText) findViewById(R.id.payeeId);
		editDescription = (EditText) findViewById(R.id.description);
		editCheckCode = (EditText) findViewById(R.id.checkCode);
		editControlNumber = (EditText) findViewById(R.id.controlNumber);
		editAmount = (EditText) findViewById(R.id.amount);
		checkGenerateCheckCode = (CheckBox) findViewById(R.id.generateCheckCode);
		checkCreateDeduction = (CheckBox) findViewById(R.id.createDeduction);
		checkSendWire = (CheckBox) findViewById(R.id.zmitWire);
		
		// The payee is never typed: it comes from the selected driver or from the movement's
		// override payee.
		editPayee.setClickable(false);
		editPayee.setEnabled(false);
		fuelCardRow = (TableRow) findViewById(R.id.fuelCardTableRow);
		
		driverIdAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		driverIdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinDriver.setAdapter(driverIdAdapter);
		spinDriver.setOnItemSelectedListener(new DriverIdSelectedListener());
		
		wireCodeAdapter = new ArrayAdapter<WireCode>(this, android.R.layout.simple_spinner_item);
		wireCodeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinWireCode.setAdapter(wireCodeAdapter);
		spinWireCode.setOnItemSelectedListener(new WireCodeSelectedListener());
		
		fuelCardAdapter = new ArrayAdapter<FuelCard>(this, android.R.layout.simple_spinner_item);
		fuelCardAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinFuelCard.setAdapter(fuelCardAdapter);
		spinFuelCard.setOnItemSelectedListener(new FuelCardSelectedListener());
		
		
		// Both fields start disabled; the listener below enables them only while the generate box
		// is unchecked.
		editCheckCode.setEnabled(false);
		editControlNumber.setEnabled(false);
		
		// Sending the wire is not offered for brokerage moves or without PERMS_MC_MESSAGE.
		if(move.isBrokerage() || !perms.isAllowed(Permissions.PERMS_MC_MESSAGE)) {
			checkSendWire.setEnabled(false);
		}
		
		// Checking the box clears both fields, and because dataToXml omits empty values, no check
		// code or number is sent when one is to be generated.
		checkGenerateCheckCode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					editCheckCode.setText("");
					editCheckCode.setEnabled(false);
					
					editControlNumber.setText("");
					editControlNumber.setEnabled(false);
				}
				else {
					editCheckCode.setEnabled(true);
					editControlNumber.setEnabled(true);
				}
			}});
		
		setDefaultValues();
	}
	
	/**
	 * Adds driver 1's id, then driver 2's, skipping any driver or id that is null, so the spinner
	 * holds zero, one or two entries.
	 */
	private void fillDriverAdapter() {
		driverIdAdapter.clear();
		
		if(move.getDriver1() != null && move.getDriver1().getId() != null) {
			driverIdAdapter.add(move.getDriver1().getId());
		}
		
		if(move.getDriver2() != null && move.getDriver2().getId() != null) {
			driverIdAdapter.add(move.getDriver2().getId());
		}
	}
	
	/**
	 * For a brokerage move with an override payee the driver list stays empty and disabled, so no
	 * driver id is sent; otherwise the payee follows the selected driver.
	 */
	private void setDefaultValues() {
		if(move.isBrokerage() && move.getOverridePayeeId() != null) {
			editPayee.setText(move.getOverridePayeeId());
			spinDriver.setEnabled(false);
			spinDriver.setClickable(false);
		}
		else {
			fillDriverAdapter();
			spinDriver.setEnabled(true);
			spinDriver.setClickable(true);
		}
		
		fillWireTypesAdapter();
	}
  	
  	/**
  	 * Requests cards with the key driverId + "/" + provider code, so driver "D1" and provider "P"
  	 * give "D1/P". The request runs on a worker thread and the list update runs on the main
  	 * thread.
  	 */
  	private void fillFuelCards() {
 		pd = ProgressDialog.show(this, "", "Populate list of available fuel cards.", true);
 	   	
	   	Thread t = new Thread() {
	   		public void run() {
	   			// Lets this worker thread host a Handler; the loop itself is never started.
	   			Looper.prepare();
	        	
	   			try{		   
	   			WebServiceQuery ws = new WebServiceQuery(WireSendActivity.this.getApplicationContext(), driverId + "/" + wireCode.getProviderCode(), WebServiceQuery.FUEL_CARDS);
	   			final TmsResponse response = ws.callWebService();
	   			
	   			// An empty body leaves the previous list untouched and only dismisses the dialog.
	   			if(!Util.isEmptyString(response.getBody())) {
	   				handler.post(new Runnable() {public void run() {
			   	    		FuelCardParser parser = new FuelCardParser();
			   	    		
			   	    		List<FuelCard> cards = parser.parseDataSet(response.getBody());
			   	    		fuelCardAdapter.clear();
			   	    		fuelCard = null;
			   	    		
			   	    		// The first card becomes the default selection; an empty list or a
			   	    		// null first entry leaves fuelCard null, so verifyData rejects a send
			   	    		// with cash type "A".
			   	    		if(cards.size() > 0 && cards.get(0) != null) {
			   	    			fuelCard = cards.get(0);
					   	    		
			   	    			for(FuelCard c : cards) {
				   	    			fuelCardAdapter.add(c);
				   	    		}
			   	    			
			   	    			fuelCardAdapter.notifyDataSetChanged();
			   	    		}
			   	    		else {
			   	    			toastHandler.postDelayed(new Runnable() {
			        	    		   public void run() {
			        	    			   Toast.makeText(getApplicationContext(), "No available fuel cards for driver.", Toast.LENGTH_SHORT).show();
			        	    		   }
			        	    		}, 1000);
			   	    		}
		   	    		}
		   	    	});
	   			}
			   			
	   			}
	   			catch(Exception e) {
	   				// On failure no list change is posted, but the dismiss message below is still
	   				// sent.
	   				Log.e("Loadmaster", "Unable to retrieve list of available fuel cards." + e.getMessage());
	   				
	   				toastHandler.postDelayed(new Runnable() {
	    	    		   public void run() {
	    	    			   Toast.makeText(getApplicationContext(), "Could not determine fuel cards for driver.", Toast.LENGTH_SHORT).show();
	    	    		   }
	    	    		}, 1000);
		   		}
		   			
		   		handler.sendEmptyMessage(0);
		   		
	   		}
	   	};
	   	t.start();
 	}
	
	/**
	 * Loads wire codes once, from onCreate. The adapter is not cleared, and a default-constructed
	 * WireCode goes in first, ahead of the parsed codes; verifyData rejects any selected code
	 * whose id is null or empty.
	 */
	private void fillWireTypesAdapter() {
		pd = ProgressDialog.show(this, "", "Populating list of wire codes", true);
		
	   	Thread t = new Thread() {
	   		public void run() {
	   			Looper.prepare();
	        	
	   			try{		   
	   			WebServiceQuery ws = new WebServiceQuery(WireSendActivity.this.getApplicationContext(), "", WebServiceQuery.WIRE_CODES);
	   			final TmsResponse response = ws.callWebService();
	   			
	   			if(!Util.isEmptyString(response.getBody())) {
	   				handler.post(new Runnable() {public void run() {
			   	    		WireCodeParser parser = new WireCodeParser();
			   	    		
			   	    		List<WireCode> wire = parser.parseDataSet(response.getBody());
			   	    		
			   	    		if(wire != null) {
			   	    			wireCodeAdapter.add(new WireCode());
			   	    			for(WireCode w : wire) {
			   	    				wireCodeAdapter.add(w);
			   	    			}
			   	    		}
		   	    	}});
	   			}
			   			
	   			}
	   			catch(Exception e) {
	   				Log.e("Loadmaster", "Unable to retrieve list of wire codes.");
		   		}
		   			
		   		handler.sendEmptyMessage(0);
		   		
	   		}
	   	};
	   	t.start();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.report_send, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			// Only the send item triggers an action, yet every item is reported as handled.
			case R.id.menu_report_send:
				checkAndSendWire();
				break;
		}
		
		return true;
	}

	private class DriverIdSelectedListener implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// Any cash type "A" code needs cards for the newly selected driver, so the card list
			// and selection are reset and fetched again.
			driverId = (String) parent.getItemAtPosition(pos);
			
			if(wireCode != null && "A".equals(wireCode.getCashType())) {
				fuelCardAdapter.clear();
				fuelCard = null;
				fillFuelCards();
			}
			
			// The payee comes from whichever driver's id matches; if neither matches, the field
			// keeps its old text.
			if(move.getDriver1() != null && driverId.equals(move.getDriver1().getId())) {
				editPayee.setText(move.getDriver1().getPayeeId());
			}
			else if(move.getDriver2() != null && driverId.equals(move.getDriver2().getId())) {
				editPayee.setText(move.getDriver2().getPayeeId());	
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
	
	private class WireCodeSelectedListener implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			wireCode = (WireCode) parent.getItemAtPosition(pos);
			
			// The description starts as the code's text but stays editable, and dataToXml sends
			// the edited value.
			editDescription.setText(wireCode.getDescr());

			if("A".equals(wireCode.getCashType())) {
				spinFuelCard.setEnabled(true);
				
				fillFuelCards();
			}
			else {
				// fuelCard is not reset here; dataToXml adds fuelCardId only when the cash type is
				// "A", so a stale card is not sent for other codes.
				spinFuelCard.setEnabled(false);
				fuelCardAdapter.clear();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
	
	private class FuelCardSelectedListener implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			fuelCard = (FuelCard) parent.getItemAtPosition(pos);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
	
	private void displayFailure() {
		// A posted Runnable runs without calling handleMessage, so this delayed toast does not
		// dismiss pd a second time.
		handler.postDelayed(new Runnable() {
      	   public void run() {
      		 Toast.makeText(getApplicationContext(), responseMessage, Toast.LENGTH_SHORT).show();
      	   }
      	}, 500);
	}
	
	// escapes characters that would break an xml attribute value
	private static String escapeXml(String value) {
		if(value == null)
			return null;
		// "&" is replaced first so entities added by later replacements are not escaped again: "<"
		// becomes "&lt;", not "&amp;lt;".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	//converts wire data from the form to an xml string for sending
	private String dataToXml() {
		// Builds one self-closing wire element; optional attributes appear only when non-empty,
		// and the three check boxes are written as "true" or "false".
		StringBuilder builder = new StringBuilder();
		
		builder.append("<wire ");
		if(!Util.isEmptyString(driverId))
			builder.append("driverId=\"").append(driverId).append("\" ");
		builder.append("movementId=\"").append(move.getId()).append("\" ");
		builder.append("payeeId=\"").append(escapeXml(editPayee.getText().toString())).append("\" ");
		builder.append("wireCodeId=\"").append(wireCode.getId()).append("\" ");
		if(!Util.isEmptyString(editDescription.getText().toString()))
			builder.append("wireCodeDescr=\"").append(escapeXml(editDescription.getText().toString())).append("\" ");
		if(!Util.isEmptyString(editCheckCode.getText().toString()))
			builder.append("checkCode=\"").append(escapeXml(editCheckCode.getText().toString())).append("\" ");
		if(!Util.isEmptyString(editControlNumber.getText().toString()))
			builder.append("checkNumber=\"").append(escapeXml(editControlNumber.getText().toString())).append("\" ");
		builder.append("checkAmount=\"").append(escapeXml(editAmount.getText().toString())).append("\" ");
		builder.append("isAutogenCheckCode=\"").append(checkGenerateCheckCode.isChecked()).append("\" ");
		builder.append("isCreateDeduction=\"").append(checkCreateDeduction.isChecked()).append("\" ");
		builder.append("isZmitWire=\"").append(checkSendWire.isChecked()).append("\" ");
		if(!Util.isEmptyString(atmCashPassword))
			builder.append("atmCashPassword=\"").append(escapeXml(atmCashPassword)).append("\" ");
		
		// An exception from these checks is caught and ignored, so the element is still closed and
		// returned, just without fuelCardId.
		try {
			if(!Util.isEmptyString(wireCode.getCashType())) {
				if("A".equals(wireCode.getCashType())) {
					if(fuelCard != null && !Util.isEmptyString(fuelCard.getId())) {
						builder.append("fuelCardId=\"").append(fuelCard.getId()).append("\" ");
					}
				}
			}
		}
		catch(Exception e) {
		}
		
		builder.append(" />");
		
		return builder.toString();
	}
	
	private void sendWire() {
		// The XML is built on the main thread before the worker starts, so the worker never reads
		// the views.
		final String xml = dataToXml();
		
		pd = ProgressDialog.show(this, "", "Sending wire", true);
		
		Thread t = new Thread() {
	   		public void run() {
	   			Looper.prepare();
	        	
	   			try{		   
	   			WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), "", WebServiceQuery.SEND_WIRE);
	   			Message msg = null;
	   			
	   			TmsResponse response = ws.callWebService(xml);
			   			
	   			msg = new Message();
		   			msg.arg1 = response.getCode();

		   			// Set before the message is sent, so sendHandler can read the body when it
		   			// handles the message.
		   			responseMessage = response.getBody();
		   			sendHandler.sendMessage(msg);
	   			}
	   			catch(Exception e) {
	   				Log.e("Loadmaster", "Unable to send wire.");
	   				Log.e("Loadmaster", String.valueOf(e.getMessage()));
	   				responseMessage = "Unable to send wire.";
	   				
		   			sendHandler.sendEmptyMessage(0); //display failure message
		   		}
		   			
		   		
		   		
	   		}
	   	};
	   	
	   	t.start();
	}
	
	/**
	 * Checks run in order and only the first failure is toasted: amount, payee, wire code, then a
	 * fuel card when the cash type is "A". The amount is checked only for being non-empty.
	 */
	private boolean verifyData() {
		boolean valid = false;
		
		if(Util.isEmptyString(editAmount.getText().toString())) {
			Toast.makeText(getApplicationContext(), "Check amount cannot be blank.", Toast.LENGTH_SHORT).show();	
		}
		else if(Util.isEmptyString(editPayee.getText().toString())) {
			Toast.makeText(getApplicationContext(), "Payee cannot be determined.", Toast.LENGTH_SHORT).show();
		}
		else if(wireCode == null || Util.isEmptyString(wireCode.getId())) {
			Toast.makeText(getApplicationContext(), "Wire code cannot be blank.", Toast.LENGTH_SHORT).show();
		}
		else if("A".equals(wireCode.getCashType()) && (fuelCard == null || Util.isEmptyString(fuelCard.getId())) ) {
			Toast.makeText(getApplicationContext(), "A Fuel Card is required for ATM Cash Transactions.", Toast.LENGTH_SHORT).show();
		}
		else {
			valid = true;
		}
		
		return valid;
	}
	
	private void checkAndSendWire() {
		if(verifyData()) {
			// verifyData has already ensured wireCode is not null here.
			if(!Util.isEmptyString(wireCode.getCashType()) && wireCode.getCashType().equals("A")) {
				getAtmCashPassword();
			}
			else {
				sendWire();
			}
		}
	}
	
	/**
	 * OK stores the typed password and sends; an empty password leaves the attribute out of the
	 * XML. Cancel closes the dialog without sending.
	 */
	private void getAtmCashPassword() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Enter ATM Cash Password");

		final EditText password = new EditText(this);
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		alert.setView(password);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			atmCashPassword = password.getText().toString();
		    
			sendWire();
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
		    // Canceled.
		  }
		});
		
		alert.show();
	}
}
