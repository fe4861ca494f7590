/*
 * Shows a movement's carrier pay figures from the "move" intent extra, lets the user pick an
 * override pay method and rate, and recalculates carrier and total pay as units times rate plus
 * other pay. On creation it starts a background fetch of the dispatch control record. Validation
 * and submit both depend on that record, and submit refuses to run until it has loaded. Submit
 * posts only the changed override values on a worker thread, and on success may chain into an EDI
 * tender step before finishing with a result intent. Worker threads reach the UI through the
 * handler created in onCreate.
 */
package com.tms.android.dsp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.text.InputFilter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.tms.android.R;
import com.tms.android.edi.EdiLogisticsTenderInfo;
import com.tms.android.edi.OutboundLoadTenderActivity;
import com.tms.android.general.Permissions;
import com.tms.android.lib.CurrencyEdit;
import com.tms.android.lib.DecimalInputFilter;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.DispatchControlParser;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

public class CarrierPayActivity extends ActionBarActivity {
	/**
	 * One shared decimal filter instance is applied to the rate, units and both override pay
	 * edits.
	 */
	static InputFilter[] decimalFilter = new InputFilter[]{new DecimalInputFilter()};
	/**
	 * Request code for the tender screen; onActivityResult ignores it and reacts only to
	 * RESULT_OK.
	 */
	private static int EDI_REQUEST = 0;
	/**
	 * The movement from the intent; it is read throughout, compared against on submit and passed
	 * on to the tender screen.
	 */
	Movement move;
	CurrencyEdit editTargetPay, editMaxPay, editOverrideMaxPay, editOverrideTargetPay;
	CurrencyEdit editCarrierPay, editOtherPay, editTotalPay;	
	DecimalFormat formatter; 
	EditText editPayUnits, editRate;
	Spinner spinPayMethod;
	/**
	 * Set from the move before the spinner listener is attached, so the selection callback fired
	 * by the initial setSelection matches it and returns without overwriting the stored units.
	 */
	int lastPayMethodPosition;
	/**
	 * Created on the main thread in onCreate, so Runnables posted from worker threads (toasts,
	 * dialog dismissals, the tender step) run on the UI thread.
	 */
	Handler handler;
	ProgressDialog pd;
	/**
	 * Stays null until the background fetch parses a non-empty response; it is written from that
	 * worker thread.
	 */
	DispatchControl dispatchControl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carrier_pay);
	
		move = (Movement) getIntent().getSerializableExtra("move");
		
		handler = new Handler();
		
		editTargetPay = (CurrencyEdit)findViewById(R.id.target_pay);
		editMaxPay = (CurrencyEdit)findViewById(R.id.max_pay);
		editOverrideMaxPay = (CurrencyEdit)findViewById(R.id.override_max_pay);
		editOverrideTargetPay = (CurrencyEdit)findViewById(R.id.override_target_pay);
		spinPayMethod = (Spinner)findViewById(R.id.overrideType);
		editPayUnits = (EditText)findViewById(R.id.overrideUnits);
		editRate = (EditText)findViewById(R.id.overridePayRate);
		editCarrierPay = (CurrencyEdit)findViewById(R.id.overridePayAmt);
		editOtherPay = (CurrencyEdit)findViewById(R.id.overrideOtherPayAmt);
		editTotalPay = (CurrencyEdit)findViewById(R.id.overrideTotalPayAmt);
				
		// Target and max pay are display-only, so both the wrapper and its inner edit are
		// disabled. The two override edits only have the inner edit disabled here; the options
		// menu unlocks them.
		editTargetPay.setEnabled(false);
		editTargetPay.getEdit().setEnabled(false);
		editMaxPay.setEnabled(false);
		editMaxPay.getEdit().setEnabled(false);
		editOverrideMaxPay.getEdit().setEnabled(false);
		editOverrideTargetPay.getEdit().setEnabled(false);
		
		// Units and the computed amounts are read-only, which leaves the rate as the only freely
		// editable input; units follow the pay method.
		editPayUnits.setEnabled(false);
		editCarrierPay.setEnabled(false);
		editCarrierPay.getEdit().setEnabled(false);
		editOtherPay.setEnabled(false);
		editOtherPay.getEdit().setEnabled(false);
		editTotalPay.setEnabled(false);
		editTotalPay.getEdit().setEnabled(false);
		
		editTargetPay.setCurrency(move.getTargetPay());
		editMaxPay.setCurrency(move.getMaxBuy());
		editOverrideMaxPay.setCurrency(move.getOverrideMaxPay());
		editOverrideTargetPay.setCurrency(move.getOverrideTargetPay());
		// The spinner is positioned before its listener is registered, so the move's stored units
		// and rate are shown unchanged.
		lastPayMethodPosition = move.getTypeIndex(getResources());
		spinPayMethod.setSelection(lastPayMethodPosition);
		editPayUnits.setText(move.getOverrideUnits());
		editRate.setText(move.getOverridePayRate());
		editCarrierPay.setCurrency(move.getOverridePayAmt());		
		editOtherPay.setCurrency(move.getOtherPay());
		editTotalPay.setCurrency(move.getTotalPay());
				
		formatter = editTargetPay.getDecimalFormatter();		
		
		spinPayMethod.setOnItemSelectedListener(rateTypeListener);
		// Totals are recomputed when the rate loses focus, not on each keystroke.
		editRate.setOnFocusChangeListener(rateListener);
		
		editRate.setFilters(decimalFilter);
		editPayUnits.setFilters(decimalFilter);
		editOverrideMaxPay.getEdit().setFilters(decimalFilter);
		editOverrideTargetPay.getEdit().setFilters(decimalFilter);
		
		// Hides the override target row under the same version test that hides the unlock-target
		// menu item, so the row and its unlock action stay consistent.
		if(Util.versionLessThan(this, 12, 0))
			findViewById(R.id.tableRowOverrideTargetPay).setVisibility(View.GONE);
		
		// Returns at once; dispatchControl fills in later from the worker thread.
		getDispatchControlSettings();
	}
	
	View.OnFocusChangeListener rateListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(!hasFocus)
				recalculateTotals();
		}
	};
	
	AdapterView.OnItemSelectedListener rateTypeListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        	// Ignores a reselection of the current method. A real change replaces the units with
        	// values derived for the new method and recomputes totals.
        	if(position == lastPayMethodPosition)
        		return;
        	lastPayMethodPosition = position;
        	editPayUnits.setText(getRatingUnits().toString());		
			recalculateTotals();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    
    private void getDispatchControlSettings()
    {
    	try {
			Thread t = new Thread() {
			  public void run() {
				  Looper.prepare(); //For Preparing Message Pool for the child Thread
				  WebServiceQuery ws = new WebServiceQuery(CarrierPayActivity.this, "", WebServiceQuery.DISPATCH_CONTROL);
				  TmsResponse response = ws.callWebService();
				  
				  // On an empty body dispatchControl stays null, so submit later shows its reload
				  // message instead of sending.
				  if(!Util.isEmptyString(response.getBody()))
				  {
					  DispatchControlParser parser = new DispatchControlParser();
					  dispatchControl = parser.parseDataSet(response.getBody());					  
				  } else {
					  showMessageToast("Unable to get dispatch control record.");
				  }
			  }
			};

			t.start();      
    	} catch(Exception ex) {
    		Log.e("Loadmaster", "Unable to get dispatch control record. " + ex.getMessage());
    		showMessageToast("Unable to get dispatch control record.");
    	}
    }
	
    /**
     * Derives units from the spinner label, which must match these literal strings. Example:
     * orders weighing 15000 and 2500 give 17500, so CWT yields 175.00 and Tons 8.75. Distance uses
     * the move's distance string as-is. Flat yields 1. Anything else, including Distance with no
     * distance, yields 0.
     */
    private BigDecimal getRatingUnits(){
		//Grab Dropdown list selection
		String type = spinPayMethod.getSelectedItem().toString();
		
		//We have Dist and CWT already, so just return that
		if("Distance".equals(type) && !Util.isEmptyString(move.getMoveDistance()))
			return new BigDecimal(move.getMoveDistance());
		else if("CWT".equals(type) && getOrdersWeight() != null)
			return getOrdersWeight().divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP);
		else if("Tons".equals(type) && getOrdersWeight() != null )
			return getOrdersWeight() == null ? BigDecimal.ZERO : getOrdersWeight().divide(new BigDecimal(2000), 2, BigDecimal.ROUND_HALF_UP);
		else if("Flat".equals(type))
			return BigDecimal.ONE;
		else
			return BigDecimal.ZERO;
	}	
    
	/**
	 * Sums the weights of all orders on the move, skipping empty weights. With no orders, or none
	 * weighted, the result is 0.
	 */
	public BigDecimal getOrdersWeight()
	{
		BigDecimal weight = new BigDecimal(0);
		
		for(Order o: move.getOrders())
		{
			if(!Util.isEmptyString(o.getWeight()))
				weight = weight.add(new BigDecimal(o.getWeight()));			
		}
		
		return weight;			
	}    
	
	/**
	 * Needs both units and rate; if either is empty it returns and leaves the previous amounts
	 * displayed. Example: units 175.00 and rate 2.50 give carrier pay 437.5000, and with other pay
	 * 50.00 the total is 487.5000.
	 */
	public void recalculateTotals(){
		BigDecimal total = new BigDecimal(0);

		if(Util.isEmptyString(editPayUnits.getText().toString()) || Util.isEmptyString(editRate.getText().toString()))
			return;

		BigDecimal units = new BigDecimal(editPayUnits.getText().toString());
		BigDecimal rate = Util.formattedStringToDecimal(editRate.getText().toString());
		total = units.multiply(rate);

		editCarrierPay.setText(total.toString());

		if(!Util.isEmptyString(editOtherPay.getText()))
			total = total.add(editOtherPay.getCurrency().getValue());

		editTotalPay.setText(total.toString());
		
		// The boolean result is dropped here; the call is made only for its over-limit toast.
		validateCarrierPay();
	}

	/**
	 * A non-empty override replaces the base max or target value. Max pay is checked before target
	 * pay. A null max or target pay skips that check. Always false while dispatchControl is null.
	 */
	public boolean validateCarrierPay(){
		boolean valid = false;
		
		// Example: max pay 1000 with override 1200 and a total of 1100 passes the max check,
		// because the override replaces the base value.
		BigDecimal maxPay = editMaxPay.getCurrency().getValue();
		if(!Util.isEmptyString(editOverrideMaxPay.getText())){
			maxPay = Util.formattedStringToDecimal(editOverrideMaxPay.getText());
		}
		
		BigDecimal targetPay = editTargetPay.getCurrency().getValue();
		if(!Util.isEmptyString(editOverrideTargetPay.getText())){
			targetPay = Util.formattedStringToDecimal(editOverrideTargetPay.getText());			
		}
		
		BigDecimal totalPay = Util.formattedStringToDecimal(editTotalPay.getText());

		if(dispatchControl != null)
		{
			//Check Max Pay
			if(dispatchControl.isEnforceMaxPay())
			{
				if(maxPay == null)
				{
					// no max pay to check; target pay is still checked below
				} else if(totalPay.compareTo(maxPay) > 0)
				{ //value of totalPay is greater than maxPay
					showMessageToast("Total pay is greater than max pay. You will not be able to submit these changes.");
					return valid;
				}
			}
			
			//Check Target Pay
			if(dispatchControl.isEnforceTargetPay())
			{
				if(targetPay == null)
				{
					return true;
				} else if(totalPay.compareTo(targetPay) > 0)
				{ //value of totalPay is greater than targetPay
					showMessageToast("Total pay is greater than target pay. You will not be able to submit these changes.");
					return valid;
				}
			}
			
			valid = true;						
		}
		
		return valid;
	}

	/**
	 * Waits 500 ms before showing the toast. It can be called from worker threads because the
	 * Runnable runs on the handler's main-thread looper.
	 */
	private void showMessageToast(final String msg){
		handler.postDelayed(new Runnable() {
		    @Override
			public void run() { 
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		  }, 500);		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.carrier_pay, menu);
		// Menu items are hidden per permission, so a user without the right one has no way to
		// unlock that override edit.
		Permissions perms = new Permissions(this);
		
		for(int x=0;x<menu.size();x++){
			switch(menu.getItem(x).getItemId())
			{
				case R.id.menuUnlockOverride:
				{
					if(!perms.isAllowed(Permissions.PERMS_MAX_PAY_OVERRIDE))
						menu.getItem(x).setVisible(false);
					
					break;
				}
				case R.id.menuUnlockTarget:
				{
					// The target unlock needs both the version test and the target-pay override
					// permission to pass.
					if(Util.versionLessThan(this, 12, 0) || !perms.isAllowed(Permissions.PERMS_TARGET_PAY_OVERRIDE))
					{					
						menu.getItem(x).setVisible(false);
					}
					break;
				}
				default:
					break;
			}
		}
		
		return true;
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {	
        switch (item.getItemId()) 
        {
	    	case R.id.menuUnlockOverride:
		       	// The wrapper and the inner edit are both enabled and made focusable so the
		       	// override value can be typed.
		       	editOverrideMaxPay.setEnabled(true);
		       	editOverrideMaxPay.getEdit().setEnabled(true);
		       	editOverrideMaxPay.getEdit().setFocusable(true);
		    		break;
	    	case R.id.menuUnlockTarget:
		       	editOverrideTargetPay.setEnabled(true);
		       	editOverrideTargetPay.getEdit().setEnabled(true);
		       	editOverrideTargetPay.getEdit().setFocusable(true);
		    		break;
		    	case R.id.menuSend: 
		    		submit();
		    		break;
				default:
					break;
        }
        
        return true;
    }
	
    public void submit() {
    	// Without the dispatch control record nothing is sent, because validation would always
    	// fail.
    	if(dispatchControl == null) showMessageToast("Unable to get dispatch control settings. Cannot submit changes. Please reload this screen to try again.");
    	else
    	{
	        //For any fields with focus, drop em
	        if(editRate.hasFocus())
	        	editRate.clearFocus();
	        
	        if(editPayUnits.hasFocus())
	        	editPayUnits.clearFocus();
	        
	        if(editOverrideMaxPay.hasFocus())
	        	editOverrideMaxPay.clearFocus();
	        
	        if(editOverrideTargetPay.hasFocus())
	        	editOverrideTargetPay.clearFocus();
	
			//Send the new data
			if(validateCarrierPay())
			{
				pd = ProgressDialog.show(CarrierPayActivity.this, "", "Updating carrier pay information...", true);		
	
			 	Thread t = new Thread() {
					public void run() {
						Looper.prepare(); //For Preparing Message Pool for the child Thread
			
						boolean firstElementSet = false;
						// The query is the move id, then "?", then key=value pairs joined by "&".
						// Example: move 123 with only the max override changed to 1500 gives
						// "123?overrideMaxPay=1500".
						StringBuilder builder = new StringBuilder(move.getId());
						builder.append("?");
				
						BigDecimal maxPay = Util.formattedStringToDecimal(editOverrideMaxPay.getText());
						// The override is sent only when it is non-null, differs from the move's
						// stored override, and is non-zero.
						if(maxPay != null && (move.getOverrideMaxPay().getValue() == null || move.getOverrideMaxPay().getValue().compareTo(maxPay) != 0))
						{
							if(maxPay.compareTo(BigDecimal.ZERO) != 0) { //A value of 0.00 is not sent
								builder.append("overrideMaxPay=").append(maxPay.toString());
								firstElementSet = true;
							}
						}
					
						BigDecimal targetPay = Util.formattedStringToDecimal(editOverrideTargetPay.getText());
						if(targetPay != null && (move.getOverrideTargetPay().getValue() == null || move.getOverrideTargetPay().getValue().compareTo(targetPay) != 0))
						{
							// The "&" goes in only when an earlier pair exists and this value will
							// actually be appended.
							if(firstElementSet && targetPay.compareTo(BigDecimal.ZERO) != 0)
								builder.append("&");
						
							if(targetPay.compareTo(BigDecimal.ZERO) != 0){ //A value of 0.00 is not sent
								builder.append("overrideTargetPay=").append(targetPay.toString());
								firstElementSet = true;
							}
						}
					
						BigDecimal carrierPay = Util.formattedStringToDecimal(editCarrierPay.getText());
						// Any change in carrier pay sends method, units, rate and carrierPay
						// together as one group.
						if(carrierPay != null && (move.getOverridePayAmt() == null || move.getOverridePayAmt().getValue() == null || move.getOverridePayAmt().getValue().compareTo(carrierPay) != 0))
						{
							if(firstElementSet)
								builder.append("&");
						
							List<String> overrideTypeValues = Arrays.asList(getResources().getStringArray(R.array.movement_override_type));
							List<String> overrideTypeDBValues = Arrays.asList(getResources().getStringArray(R.array.movement_override_type_db_values));
							
							// Maps the displayed label to its database value by index, so the two
							// string arrays must list the methods in the same order.
							builder.append("method=").append(overrideTypeDBValues.get(overrideTypeValues.indexOf(spinPayMethod.getSelectedItem().toString())));
							builder.append("&units=").append(editPayUnits.getText().toString());
							builder.append("&rate=").append(editRate.getText().toString());
							builder.append("&carrierPay=").append(carrierPay.toString());				
						}
			
						WebServiceQuery ws = new WebServiceQuery(CarrierPayActivity.this, builder.toString(), WebServiceQuery.UPDATE_CARRIER_PAY);
						final TmsResponse response = ws.callWebService();

			      	//Dismiss Progress Bar
			      	if(response != null && response.getCode()<400)
			      	{
						handler.post(new Runnable() {
							public void run() {
			            pd.dismiss();
							}
						});
						
						//Check to see if we should send a tender
			        	if(!Util.isEmptyString(move.getOverridePayeeId()) && new Permissions(CarrierPayActivity.this).isAllowed(Permissions.PERMS_EDI_LOGISTICS))
							handler.post(new Runnable() {
					            public void run() {
					            	sendTenderInfo();
					            }
							});
			        	else
			        		finishOk("");
			      	}else{
								handler.post(new Runnable() {
									public void run() {
										pd.dismiss();
										// The failure toast appends the response body when a
										// response exists.
										showMessageToast("Unable to update carrier pay. " + (response != null ? response.getBody() : ""));
									}
								});
			        }
					}
			 	};
				t.start();		
			}
    	} 
	}
    
    private void sendTenderInfo()
    {
        // Runs on the UI thread via the handler post; the tender lookup itself happens on a new
        // worker thread.
        pd = ProgressDialog.show(CarrierPayActivity.this, "", "Getting carrier tender information...");
        Thread t = new Thread(new Runnable()
        {
          public void run() 
          {           	
        		final EdiLogisticsTenderInfo info = EdiLogisticsTenderInfo.getNextTenderInfo(getApplicationContext(), move, move.getOverridePayeeId());
        		
        		handler.post(new Runnable() {
					public void run() {
				          pd.dismiss();
					}
				});
        		
        		// If the tender info carries an error, the screen finishes without a tender and
        		// with an empty message.
        		if(!Util.isEmptyString(info.getError()))
        		{
            		handler.post(new Runnable() {
						public void run() {
								finishOk("");
						}
					});
        		}
        		else
        		{            		
            		if(info.isAutoSendTender())
            		{
                		handler.post(new Runnable() {
    						public void run() {
    							pd = ProgressDialog.show(CarrierPayActivity.this, "", "Sending EDI tender...");
    						}
    					});
            			
                		// The move is sent with the change purpose; the resulting response body
                		// becomes the message returned to the caller.
                		WebServiceQuery ws = new WebServiceQuery(CarrierPayActivity.this, info.getAutoSendQueryString(move, EdiLogisticsTenderInfo.PURPOSE_CHANGE, true), WebServiceQuery.EDI_NON_CANCEL_TENDER);
        				TmsResponse response = ws.callWebService();
        				 
        				handler.post(new Runnable() {
        					public void run() {
        						pd.dismiss();
        					}
        				});
        				
                        if(response != null) 
                        	finishOk(response.getBody());
                        else 
                        	finishOk("Could not send EDI notification. Please retry manually from the movement screen.");
            		}
                		   
            		else
            		{
	              	// Without auto-send, the manual tender screen opens with the move and tender
	              	// info. This screen stays open until that screen returns RESULT_OK.
	              	handler.post(new Runnable() {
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
        });
        t.start();	
    }
    
    private void finishOk(String msg)
    {
        // Callers read "result" (always true here) and "msg", which is empty unless the EDI
        // auto-send produced text.
        Intent returnIntent = new Intent();
    		returnIntent.putExtra("result", true);
    		returnIntent.putExtra("msg", msg);
    		
    		setResult(RESULT_OK, returnIntent);
    		finish();    	
    }
	
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	 	 // Any other result code leaves this screen open.
	 	 if(resultCode == RESULT_OK)
	 		finishOk("");
	 }  
}
