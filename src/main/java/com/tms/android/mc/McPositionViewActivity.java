/*
 * Shows one McPosition, received as the serialized "position" extra, as a read-only form and links
 * it to its driver, a map and its message. onCreate fills the fields, wires the driver and city
 * click handlers, then makes every EditText non-focusable through disableForm. The options menu
 * offers a map item and a message item, hidden according to the position's data and the user's
 * permissions. Driver and message lookups call a web service on a worker thread, then post parsing
 * and the next activity's launch to the main thread through handler, which also dismisses the
 * progress dialog held in pd.
 */
package com.tms.android.mc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.equip.Driver;
import com.tms.android.equip.DriverActivity;
import com.tms.android.general.Permissions;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.DriverParser;
import com.tms.android.parsers.McMessageParser;

import java.net.URLEncoder;
import java.util.List;

public class McPositionViewActivity extends ActionBarActivity {
    /**
     * Progress dialog of the latest lookup; each lookup replaces it, and handler dismisses
     * whichever dialog is current when its message arrives.
     */
    private ProgressDialog pd;
	/**
	 * Set in onCreate; onCreateOptionsMenu reads it and so relies on onCreate having run first.
	 */
	Permissions perms;
	
	// use a handler to dismiss the progress dialog.
    private Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                    pd.dismiss();
            }
    };	
	
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.mc_position);

        perms = new Permissions(this);
        
        Intent i = this.getIntent();
        // The extra must be present: every later use of pos dereferences it, and both menu methods
        // read the same extra again.
        final McPosition pos = (McPosition)i.getSerializableExtra("position");
        
        EditText posDate = (EditText)findViewById(R.id.positionDate);
        posDate.setText(pos.getPositionDate());
        
        EditText unitNo = (EditText)findViewById(R.id.unitNumber);
        unitNo.setText(pos.getMcUnitNo());
        
        // Builds "id - name": driver id "D7" and name "N" give "D7 - N", a null id with name "N"
        // gives " - N", and a null or empty name leaves just the id.
        StringBuilder fullDriverIdAndName = new StringBuilder();
    	if(pos.getDriverId() != null){
    		fullDriverIdAndName.append(pos.getDriverId());
    	}
    	if(pos.getDriverName() != null && !pos.getDriverName().equals("")){
    		fullDriverIdAndName.append(" - ").append(pos.getDriverName());
    	}
        
        TextView driverId = (TextView)findViewById(R.id.driverId);
        driverId.setText(fullDriverIdAndName.toString() );
        
        // The driver text is clickable only with a driver id and the driver permission; without
        // the permission it is drawn black, and with no id it is left as is.
        if(pos.getDriverId() != null){
            if(perms.isAllowed(Permissions.PERMS_DRIVER)){
            	driverId.setFocusable(true);
            	driverId.setOnClickListener(new OnClickListener(){
	        		@Override
	                public void onClick(View arg0) {
	        			launchDriverActivity(pos.getDriverId());
	        		}
	        	}); 
    		}else{
    			driverId.setTextColor(Color.BLACK);
    		}
        }
        
        EditText ignition = (EditText)findViewById(R.id.ignition);
        // Shows the boolean flag as "Yes" or "No".
        ignition.setText(pos.isIgnitionOnFlag() ? "Yes" : "No");
        
        EditText positionType = (EditText)findViewById(R.id.positionType);
        positionType.setText(pos.getPositionType() + " - " + pos.getPositionTypeDescr());
        
        EditText largeCity = (EditText)findViewById(R.id.largeCity);
        largeCity.setText(pos.getNearLargeCity());
        
        EditText landmark = (EditText)findViewById(R.id.landmark);
        landmark.setText(pos.getNearLandmark());
        
        EditText city = (EditText)findViewById(R.id.city);
        city.setText(pos.getNearSmallCity());
        // Non-focusable, so a tap reaches the click listener below instead of first focusing the
        // field.
        city.setFocusable(false);
        
        if(pos.getLatitude() != null){
        	city.setOnClickListener(new OnClickListener(){
	        	@Override
	            public void onClick(View view){
	                // Latitude "41.2" and longitude "-95.9" give "geo:0,0?q=41.2,-95.9", a search
	                // centred on that point.
	                String uriBegin = "geo:0,0?q=";
	                String query = pos.getLatitude() + "," + pos.getLongitude();
	                String uriString = uriBegin + query;
	                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uriString));
	                try{
	                	// getApplicationInfo throws when that package is not installed, which
	                	// jumps to the toast before startActivity; a failing startActivity ends in
	                	// the same toast.
	                	getApplicationContext().getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0 );
	                	startActivity(intent);
	                }catch (Exception e){
	                	Toast.makeText(LoadMaster.getLoadmasterContext(), "Google maps are not available on this device.", Toast.LENGTH_SHORT).show();
	                }
	            }  	        	
	        });
        }else{
        	// With no latitude the city gets no listener and black text.
        	city.setTextColor(Color.BLACK);
        }
        
        EditText outboundZone = (EditText)findViewById(R.id.outboundZone);
        outboundZone.setText(pos.getOutZoneId());
        
        EditText inboundZone = (EditText)findViewById(R.id.inboundZone);
        inboundZone.setText(pos.getInZoneId());
        
        EditText speed = (EditText)findViewById(R.id.speed);
        speed.setText(String.valueOf(pos.getSpeed()));
        
        EditText direction = (EditText)findViewById(R.id.direction);
        direction.setText(pos.getDirection());

        ViewGroup group = (ViewGroup)findViewById(R.id.mcPositionLayout);
        // Runs after every field is filled, walking the whole layout tree.
        disableForm(group);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mc_position, menu);
        McPosition position = (McPosition)this.getIntent().getSerializableExtra("position");
        // The message group is hidden when the message id is null or empty or the message
        // permission is missing, which keeps displayMessageDetails from being reached with such an
        // id.
        if(position.getMcMessageId() == null || position.getMcMessageId().equals("") || !perms.isAllowed(Permissions.PERMS_MC_MESSAGE)){
        	menu.setGroupVisible(R.id.menuGroup_mc_position_4, false);
        }
        
        // Hides the map item when Util.isEmptyString reports the latitude empty; other items keep
        // their visibility.
        for(int x = 0; x < menu.size(); x++){
        	switch(menu.getItem(x).getItemId()){
	            case R.id.menu_mc_position_map:
	            	if(Util.isEmptyString(position.getLatitude())){
	    				menu.getItem(x).setVisible(false);
	    			}
	            	break;
        	}
        }
        
        return true;
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		final McPosition pos = (McPosition)this.getIntent().getSerializableExtra("position");
		Intent intent;
		String uriBegin;
		String query;
        String uriString;
		switch(item.getItemId()){
			// Same geo query and fallback toast as the city click in onCreate.
			case R.id.menu_mc_position_map:
                uriBegin = "geo:0,0?q=";
                query = pos.getLatitude() + "," + pos.getLongitude();
                uriString = uriBegin + query;

                intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uriString));
                try{
                	getApplicationContext().getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0 );
                	startActivity(intent);
                }catch (Exception e){
                	Toast.makeText(LoadMaster.getLoadmasterContext(), "Google maps are not available on this device.", Toast.LENGTH_SHORT).show();
                }
	            break;
			case R.id.menu_mc_message_view:
				// launch the detailed view
				displayMessageDetails(pos.getMcMessageId());
				break;
	        }
	        return true;
	}
	
	
	/**
	 * Shows a dialog, then fetches the driver detail on a worker thread; a non-empty reply is
	 * parsed on the main thread and opens DriverActivity with the first driver found.
	 */
	private void launchDriverActivity(String id) {
    	final String driverId = id;
        this.pd = ProgressDialog.show(this, "", "Searching", true);
        Thread t = new Thread() {
            @Override
            public void run() {
                    // Gives the worker thread its own looper; handler stays tied to the main
                    // looper.
                    Looper.prepare();
                    try {
				    	WebServiceQuery ws = new WebServiceQuery(getApplicationContext(),driverId,WebServiceQuery.DRIVER_DETAIL);
				    	// get the url for driver (edit), load remote data.
				    	final TmsResponse response = ws.callWebService();
				    	
				    	// An empty body launches nothing; only the dismissal below happens.
				    	if(!Util.isEmptyString(response.getBody())){
				    		// Parsing and startActivity run on the main thread once the posted
				    		// runnable comes up in its queue.
				    		handler.post(
				    			new Runnable(){
				    				public void run(){
						    			DriverParser parser = new DriverParser(WebServiceQuery.DRIVER_DETAIL, "");
						    			List<Driver> driver = parser.parseDataSet(response.getBody());
						    			Intent driverActivity = new Intent();       
				    					driverActivity.setClass(getApplicationContext(), DriverActivity.class);
						    			// Dismisses before launching; an empty parse result
						    			// launches nothing.
						    			handler.sendEmptyMessage(0);
						    			if(!driver.isEmpty()){
						    				driverActivity.putExtra("data", driver.get(0));
						    				startActivity(driverActivity);
						    			}
				    				}
				    			}
				    		);	
				    	}
				    	
			    	} catch (Exception e){
			    		// This catch covers only the worker's own steps; the posted runnable runs
			    		// later on the main thread, outside this try.
			    		Log.e("Loadmaster","Unable to parse results");
			    	}
			    	// Sent on success, empty reply and failure alike, so the dialog never stays up
			    	// after the worker finishes.
			    	handler.sendEmptyMessage(0);
			    }
		    };
		    t.start();		
	}
	
    /**
     * Same flow as launchDriverActivity for a message; the id is URL-encoded as UTF-8 before the
     * query, and a non-empty parse result opens McMessageActivity with its first message.
     */
    public void displayMessageDetails(String messageId) {
		this.pd = ProgressDialog.show(this, "", "Searching", true);
        Thread t = new Thread() {
            @Override
	            public void run() {
	                    Looper.prepare();
	                    try {
					    	WebServiceQuery ws = new WebServiceQuery(getApplicationContext(),
					    								URLEncoder.encode(messageId,"UTF-8"),
					    								WebServiceQuery.MCMESSAGE_DETAIL);
					    	// get the url for Message (Detail), load remote data.
					    	final TmsResponse response = ws.callWebService();
					    	if(!Util.isEmptyString(response.getBody())){
					    		handler.post(
				    			new Runnable(){
				    				public void run(){
						    			McMessageParser parser = new McMessageParser(WebServiceQuery.MCMESSAGE_DETAIL);
						    			List<McMessage> message = parser.parseDataSet(response.getBody());					    			

						    			Intent messageViewIntent = new Intent();       
						    			messageViewIntent.setClass(getApplicationContext(), McMessageActivity.class);
						    			if(!message.isEmpty()){
							    			messageViewIntent.putExtra("mcMessage", message.get(0));
							    			startActivity(messageViewIntent);
						    			}
				    				}
					    		});
					    	}
				    	} catch (Exception e){
				    		Log.e("Loadmaster","Unable to show message details");
				    	}
				    	handler.sendEmptyMessage(0);
			    }
		    };
		    t.start();			 	
	}	
	
	
	// disable the form.
	private void disableForm(ViewGroup parent){
		
		// Recursive walk: each EditText at any depth becomes non-focusable, and only groups that
		// have children are descended into.
		int count = parent.getChildCount();
		for(int i = 0; i < count; i++){
			View view = parent.getChildAt(i);
			if(view instanceof EditText){
				((EditText)view).setFocusable(false);
			}
			if(view instanceof ViewGroup && ((ViewGroup)view).getChildCount() > 0){
		        this.disableForm((ViewGroup)view);
			}
		}	
	}
}
