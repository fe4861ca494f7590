/*
 * Plots a list of McPosition objects, received as the "positions" extra, as markers on a map and
 * turns a marker tap into a dialog of links to related records. onCreate obtains the map, sets the
 * camera, the click listener and the two marker icons; onStart adds the markers, recording each
 * position in posMap under its marker id. The click listener reads posMap back, shows buttons
 * according to the position's ids and the user's permissions, and runs each remote lookup on a
 * worker thread. Results are parsed and their activities started on the main thread through
 * handler, which also dismisses the shared progress dialog pd.
 */
package com.tms.android.mc;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tms.android.R;
import com.tms.android.dsp.Movement;
import com.tms.android.dsp.MovementActivity;
import com.tms.android.equip.Driver;
import com.tms.android.equip.DriverActivity;
import com.tms.android.equip.Tractor;
import com.tms.android.equip.TractorActivity;
import com.tms.android.general.Permissions;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.DriverParser;
import com.tms.android.parsers.McMessageParser;
import com.tms.android.parsers.MovementParser;
import com.tms.android.parsers.TractorParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class McPositionsMapActivity extends FragmentActivity {
	
	/**
	 * Taken from the layout's SupportMapFragment in onCreate; setMarkers depends on it.
	 */
	private GoogleMap map = null;
	BitmapDescriptor greenMarker;
	BitmapDescriptor redMarker;
	/**
	 * Maps a marker id to the position it shows; filled by setMarkers and read on marker click.
	 */
	HashMap<String,McPosition> posMap = new HashMap<String,McPosition>();
	ProgressDialog pd;
	Permissions perms;
    /**
     * Read from the intent in onCreate and plotted in onStart, which runs after it.
     */
    ArrayList<McPosition> positions;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// Unchecked cast: the extra has to be an ArrayList of McPosition.
    	positions = (ArrayList<McPosition>) getIntent().getSerializableExtra("positions");
    	perms = new Permissions(this);
        setContentView(R.layout.map);
        map = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

        // The camera starts at a fixed coordinate at zoom 3, whatever the positions are.
        LatLng startPosition = new LatLng(40.85,-96.75);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(startPosition, 3));
        // mapListener is a field initializer, so it already exists when onCreate runs.
        map.setOnMarkerClickListener(mapListener);
        // Both icons must exist before onStart calls setMarkers.
        greenMarker = BitmapDescriptorFactory.fromResource(R.drawable.green_marker);
        redMarker = BitmapDescriptorFactory.fromResource(R.drawable.red_marker);
	}
	
	/**
	 * Builds a fresh dialog on each tap; each lookup button repeats one pattern: show pd, query on
	 * a worker thread, post parsing and launch to the main thread, then dismiss through handler.
	 */
	GoogleMap.OnMarkerClickListener mapListener = new GoogleMap.OnMarkerClickListener(){
		@Override
		public boolean onMarkerClick(Marker marker){
			// Every marker comes from setMarkers, which records its id here, so the lookup finds a
			// position.
			final McPosition pos = posMap.get(marker.getId());
			Dialog dialog = new Dialog(McPositionsMapActivity.this);
			dialog.setContentView(R.layout.map_dialog);
			dialog.setTitle("Unit: " + pos.getMcUnitNo());
			dialog.setCancelable(true);
			
			//now that the dialog is set up, it's time to add the button and it's listener
			Button viewTractor = (Button) dialog.findViewById(R.id.btnViewTractor);
			Button viewMovement = (Button) dialog.findViewById(R.id.btnViewMovement);
			Button viewPosition = (Button) dialog.findViewById(R.id.btnViewPosition);
			Button viewDriver = (Button) dialog.findViewById(R.id.btnViewDriver);

			Button viewMessage = (Button) dialog.findViewById(R.id.btnViewMessage);
			TextView txtPosition = (TextView) dialog.findViewById(R.id.textViewPosition);
			txtPosition.setText(pos.getNearSmallCity());
			
			// The driver button appears only with a driver id and the driver permission; otherwise
			// it is removed from the layout.
			if(pos.getDriverId() != null && perms.isAllowed(Permissions.PERMS_DRIVER)){
				viewDriver.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						pd = ProgressDialog.show(McPositionsMapActivity.this, "", "Searching", true);
						Thread t = new Thread() {
					        @Override
			                public void run() {
			                   // Prepares a looper for the worker thread; handler remains bound to
			                   // the main looper.
			                   Looper.prepare();
			                   try {
							    	WebServiceQuery ws = new WebServiceQuery(getApplicationContext(),pos.getDriverId(),WebServiceQuery.DRIVER_DETAIL);
							    	// get the url for driver (edit), load remote data.
							    	final TmsResponse response = ws.callWebService();
							    	
							    	// An empty body skips parsing, leaving only the dismissal
							    	// below.
							    	if(!Util.isEmptyString(response.getBody())){
							    		handler.post(
							    			new Runnable(){
							    					public void run(){
									    			DriverParser parser = new DriverParser(WebServiceQuery.DRIVER_DETAIL);
									    			List<Driver> driver = parser.parseDataSet(response.getBody());
									    			// Only the first parsed driver is opened; an empty
									    			// result opens nothing.
									    			if(driver.size() > 0){
										    			// load page here
							    			 			Intent i = new Intent();       
														i.setClass(getApplicationContext(), DriverActivity.class);
														i.putExtra("data", driver.get(0));
									    				startActivity(i);
									    			}
							    				}
							    			}
							    		);	
						    		}
			                    } catch (Exception e) {
						    		// Catches only worker-side failures; the posted runnable runs
						    		// later on the main thread.
						    		Log.e("Loadmaster","Unable to parse driver details.");
							    }
						    	// Sent whatever the outcome, so the dialog is dismissed once the
						    	// worker ends.
						    	handler.sendEmptyMessage(0);
				    	}
				    };
				    t.start();
					}
				});
			}else{
				viewDriver.setVisibility(View.GONE);
			}
			// Shown only with a movement id and the movement permission.
			if(pos.getMovementId() != null && perms.isAllowed(Permissions.PERMS_MOVEMENT)){
				viewMovement.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						pd = ProgressDialog.show(McPositionsMapActivity.this, "", "Searching", true);
						Thread t = new Thread() {
					        @Override
			                public void run() {
			                   Looper.prepare();
			                   try {
							    	WebServiceQuery ws = new WebServiceQuery(getApplicationContext(),pos.getMovementId(),WebServiceQuery.MOVEMENT_DETAIL);
							    	// get the url for movement, load remote data.
							    	final TmsResponse response = ws.callWebService();
							    	
							    	if(!Util.isEmptyString(response.getBody())){
							    		handler.post(
							    			new Runnable(){
							    					public void run(){
									    			MovementParser mParser = new MovementParser(WebServiceQuery.MOVEMENT_DETAIL);
									    			List<Movement> singleMovement = mParser.parseDataSet(response.getBody());
									    			// An empty parse result returns without launching;
									    			// the worker's own message still dismisses the
									    			// dialog.
									    			if(singleMovement.isEmpty()) return;
								    			 	Intent movementActivity = new Intent();       
								    				movementActivity.setClass(getApplicationContext(), MovementActivity.class);
								    				movementActivity.putExtra("data", singleMovement.get(0));
								    				handler.sendEmptyMessage(0);
								    				startActivity(movementActivity);									    		
									    			}
							    				}
							    			);	
							    		}
			                    } catch (Exception e) {
						    		Log.e("Loadmaster","Unable to parse movement details.");
							    }
						    	handler.sendEmptyMessage(0);
				    	}
				    };
				    t.start();				
					}
				});
			}else{
				viewMovement.setVisibility(View.GONE);
			}
			// Always shown; passes the tapped position straight to McPositionViewActivity without
			// any remote call.
			viewPosition.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					Intent positionActivity = new Intent();       
					positionActivity.setClass(getApplicationContext(), McPositionViewActivity.class);
					positionActivity.putExtra("position", pos);
		            startActivity(positionActivity);				
				}
			});
			// The tractor id and permission only decide visibility; the query below uses the unit
			// number.
			if(pos.getTractorId() != null && perms.isAllowed(Permissions.PERMS_TRACTOR)){
				viewTractor.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						pd = ProgressDialog.show(McPositionsMapActivity.this, "", "Searching", true);
						Thread t = new Thread() {
					        @Override
			                public void run() {
			                   Looper.prepare();
			                   try {
							    	WebServiceQuery ws = new WebServiceQuery(getApplicationContext(),pos.getMcUnitNo(),WebServiceQuery.TRACTOR_DETAIL);
							    	// get the url for tractor, load remote data.
							    	final TmsResponse response = ws.callWebService();
							    	
							    	if(!Util.isEmptyString(response.getBody())){
							    		handler.post(
							    			new Runnable(){
							    					public void run(){
									    			TractorParser tParser = new TractorParser(WebServiceQuery.TRACTOR_DETAIL);
									    			List<Tractor> tractor = tParser.parseDataSet(response.getBody());

									    			if(tractor.size() > 0){

									    				Intent tractorActivity = new Intent();       
									    				tractorActivity.setClass(getApplicationContext(), TractorActivity.class);
									    				tractorActivity.putExtra("data", tractor.get(0));
									    				handler.sendEmptyMessage(0);
									    				startActivity(tractorActivity);
									    			}
							    				}
							    			}
							    		);	
						    		}
			                    } catch (Exception e) {
						    		Log.e("Loadmaster","Unable to parse results");
							    }
						    	handler.sendEmptyMessage(0);
				    	}
				    };
				    t.start();
				}
			});
			}else{
				viewTractor.setVisibility(View.GONE);
			}
			
			// Shown only with a message id and the message permission; the id is URL-encoded as
			// UTF-8 for the query.
			if(pos.getMcMessageId() != null && perms.isAllowed(Permissions.PERMS_MC_MESSAGE)){
				viewMessage.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						pd = ProgressDialog.show(McPositionsMapActivity.this, "", "Searching", true);
						Thread t = new Thread() {
					        @Override
			                public void run() {
			                   Looper.prepare();
			                   try {
							    	WebServiceQuery ws = new WebServiceQuery(getApplicationContext(),
							    								URLEncoder.encode(pos.getMcMessageId(),"UTF-8"),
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
								    			// Opens McMessageActivity with the first parsed
								    			// message; an empty result opens nothing.
								    			if(!message.isEmpty()){
									    			messageViewIntent.putExtra("mcMessage", message.get(0));
									    			startActivity(messageViewIntent);
								    			}
						    				}
							    			}
							    		);
							    	}
						    	} catch (Exception e){
						    		Log.e("Loadmaster","Unable to show message details");
						    	}
						    	handler.sendEmptyMessage(0);
				    	}
				    };
				    t.start();				
					}
			
				});
			}else{
				viewMessage.setVisibility(View.GONE);
			}
			dialog.show();
        	// Returning true consumes the tap, so the map does not run its default marker
        	// behaviour.
        	return true;
		}
	};
	
	/**
	 * Dismisses pd on the main thread; each lookup sends an empty message here when its worker
	 * ends.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
	    @Override
		public void handleMessage(Message msg) {
	            pd.dismiss();
	    }
	};	
	
	@Override
	protected void onStart(){
		super.onStart();
		setMarkers(positions);
	}
	
	private void setMarkers(ArrayList<McPosition> positions){
		//handle any null values
		Date today = new Date();
		// Midnight two days before today; the deprecated Date constructor rolls a day of 0 or less
		// back into the previous month, so on the 1st it gives the second-to-last day of that
		// month.
		Date yesterday = new Date(today.getYear(),today.getMonth(),(today.getDate() - 2));
		for(McPosition pos : positions){
			// Positions lacking either coordinate get no marker.
			if(pos.getLatitude() != null && pos.getLongitude() != null){
				LatLng l = new LatLng(Double.valueOf(pos.getLatitude()),Double.valueOf(pos.getLongitude()));
				Date posdate = pos.getDate();
				Marker m = map.addMarker(new MarkerOptions()
					.position(l)
					.icon(posdate.compareTo(yesterday) > 0 ? greenMarker : redMarker)
					.title(pos.getMcUnitNo()));
				// Links the new marker's id to its position for the click listener.
				posMap.put(m.getId(),pos);
			}
		}
	}
}
