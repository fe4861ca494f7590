/*
 * Shows the callins for the type and id passed in the "params" extra, fetched from the web
 * service. populateCallins fetches and parses on a worker thread and posts the new adapter to the
 * UI thread through uiHandler; tapping a row fetches that callin again by id and opens
 * CallinViewActivity with it. When the type is "M" and the movement's checks and permissions pass,
 * the menu offers CallinCreateActivity, and any RESULT_OK coming back reloads the list. Every
 * fetch shows the progress bar, and DismissProgressRunnable hides it when the worker finishes.
 */
package com.tms.android.dsp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.general.Permissions;
import com.tms.android.lib.EmptyListHandler;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.CallinParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Class to display a list of Callins.
 * 
 */
public class CallinListActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

    ListView list;
    ProgressBar pb;

    /**
     * Replaced by the parser's result on each load with a body, not appended to.
     */
    List<Callin> callins = new ArrayList<Callin>();
    /**
     * Still null when onCreate first calls list.setAdapter, because the worker thread builds it
     * later and posts the real one.
     */
    CallinAdapter adapter;

    /**
     * type and id are kept so onActivityResult can repeat the same query.
     */
    String   type;
    String   id;
    EmptyListHandler emptyListHandler;

    /**
     * The Calling Activity needs to know if the user changes anything so it can refresh
     * the callins.
     */
    static final int REQUEST_CODE = 0;
    /**
     * True only for type "M"; the menu offers callin creation only then.
     */
    boolean calledFromMovementActivity = false;
    Permissions perms;

    /**
     * Made while the activity is constructed on the main thread, so runnables posted from worker
     * threads run on the UI thread.
     */
    Handler uiHandler = new Handler();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_list_with_progress);

        emptyListHandler = new EmptyListHandler();
        perms = new Permissions(this);
        
        Intent i = getIntent();
        
        pb = (ProgressBar)findViewById(R.id.progressBar);
        pb.setVisibility(View.GONE);

        // The list contains a type (M for movement) and the ID to query.
        String[] params = i.getExtras().getStringArray("params");
        // The array is expected to hold at least the type and the id.
        type = params[0];
        id   = params[1];
        if("M".equals(params[0])) {
        	calledFromMovementActivity = true;
        }

        list = (ListView)findViewById(R.id.listView);
        list.setClickable(true);

        populateCallins(list, id, type);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    private void populateCallins(final ListView listView, final String id, final String type){
        pb.setVisibility(View.VISIBLE);

        Thread t = new Thread(){
            public void run(){
                Looper.prepare();

                String query;
				try {
					// The id is URL-encoded as a path segment, so "A B" becomes "A+B"; if encoding
					// throws, the raw id is used.
					query = URLEncoder.encode(id, "UTF-8");
				} catch (Exception e) {
					query = id;
				}                
                // The request path is type, slash, encoded id, for example "M/123".
                WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), type + "/" + query, WebServiceQuery.CALLIN);
                TmsResponse response = ws.callWebService();
                // An empty body leaves the current list and adapter in place; only the progress
                // bar is hidden.
                if(!Util.isEmptyString(response.getBody())){
                    CallinParser parser = new CallinParser(true);
                    callins = parser.parseDataSet(response.getBody());

					// Setting the adapter has to run on the UI thread. 
                    adapter = new CallinAdapter(CallinListActivity.this, callins);
					uiHandler.post(new Runnable(){
						public void run() {
	                    	listView.setAdapter(adapter);
	                    	// An empty parsed list is signalled to emptyListHandler after the
	                    	// adapter is set.
	                    	if(callins.size() == 0){
	                    		emptyListHandler.sendEmptyMessage(0);
	                    	}
						}
					});
                }

				// Posted after the list runnable, and the handler runs posts in order, so the bar
				// hides after the adapter is in place.
				uiHandler.post(
						new DismissProgressRunnable()
				);
            }
        };

        t.start();
    }
    
    /**
     * Shared by both fetch threads to hide the progress bar from the UI thread.
     */
    class DismissProgressRunnable implements Runnable {
		public void run() {
			pb.setVisibility(View.GONE);
		}    	
    }

    /**
     * When the List row is selected open the Callin Activity for that row.
     */
    @Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
    	// Used only for its id; the detail shown comes from a fresh fetch.
    	final Callin callin = (Callin)list.getItemAtPosition(position);
    	
        pb.setVisibility(View.VISIBLE);

        Thread t = new Thread(){
            public void run(){
                Looper.prepare();

                try{
                    // Fetches the single callin by its URL-encoded id under the CALLIN query type.
                    WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), URLEncoder.encode(callin.getId(), "UTF-8"), WebServiceQuery.CALLIN);
                    final TmsResponse response = ws.callWebService();                
                    if(!Util.isEmptyString(response.getBody())){
                        uiHandler.post(new Runnable(){
                            @Override
							public void run() {
                                CallinParser parser = new CallinParser(false);
                                // Parsing runs on the UI thread inside the posted runnable, with
                                // CallinParser(false) rather than the list's true.
                                List<Callin> callins = parser.parseDataSet(response.getBody());
                                // With no parsed callin nothing opens; the later dismiss post
                                // still hides the bar.
                                if(callins.isEmpty()){
                                    return;
                                }

                                Intent callinActivity = new Intent();
                                callinActivity.setClass(getApplicationContext(), CallinViewActivity.class);
                                // Only the first parsed callin is passed on, under the "callin"
                                // extra.
                                callinActivity.putExtra("callin", callins.get(0));
                                pb.setVisibility(View.GONE);
                                startActivity(callinActivity);
    						}
    					});
                    }
                }catch(Exception ex){
                    // A failed encode or call is only logged; no screen opens, but the bar is
                    // still hidden below.
                    Log.e("Loadmaster", "Unable to parse results");
                }

                // Hide the progress bar
				uiHandler.post(
						new DismissProgressRunnable()
				);
            }
        };

        t.start();
    }

    /**
     * Lets this list find out when the Callin create activity has completed.
     * We need that so we can refresh the callins.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any RESULT_OK reloads the list, whatever the request code.
        if (resultCode == RESULT_OK) {
        	populateCallins(list, id, type);
        }
    }

    /**
     * The menu needs to reflect the user's permissions for this movement.
     */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        Intent i = getIntent();
        MenuInflater inflater = getMenuInflater();
        boolean isLicensed = false;
        if(calledFromMovementActivity) {
        	//check carrier license for brokered movement
        	Movement move = (Movement)i.getExtras().getSerializable("movement");
            // A brokerage movement needs its carrier set and a non-brokerage one its tractor set;
            // each checks its own permission bit, and status "V" blocks both.
            if (move.isBrokerage && perms.isAllowed(2199023255552L) && move.getCarrier() != null && !"V".equals(move.getStatus())){
                isLicensed = true;
            }else if (!move.isBrokerage && perms.isAllowed(1099511627776L) && move.getTractor() != null && !"V".equals(move.getStatus())){
                isLicensed = true;
            }
        }
        inflater.inflate(R.menu.callin_list, menu);
        // The create group stays visible only with service version 5 or later, a movement caller
        // and a passed license check.
        if ((LoadMaster.SERVICE_VERSION < 5) || !calledFromMovementActivity || !isLicensed) {
            // Hide the callin menu group
            menu.setGroupVisible(R.id.menuGroup_callin_5, false);
        }
        
        return true;
	}
    
    /**
     * Determine what the user has selected from the Menu
     */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        Intent i = getIntent();
        // The movement extra is read before the switch, for any menu item.
        final Movement move = (Movement)i.getExtras().getSerializable("movement");
		
    	switch (item.getItemId()) { 
			case R.id.menu_create_callin:
				Intent callinCreateActivity = new Intent();
				callinCreateActivity.setClass(getApplicationContext(), CallinCreateActivity.class);
				// The new callin's movement is taken from the movement extra; a RESULT_OK from the
				// create screen triggers the reload in onActivityResult.
				callinCreateActivity.putExtra("movementId", move.getId());
				startActivityForResult(callinCreateActivity, REQUEST_CODE); 
				break;

		}
		return true;
	}

    /**
     * Adapter for displaying the callins in a list.
     */
    class CallinAdapter extends BaseAdapter {

        Context context;
        List<Callin> callins;

        /**
         * Keeps the given list itself, so it reflects the list built by the load that created it.
         */
        public CallinAdapter(Context context, List<Callin> callins){
            this.context = context;
            this.callins = callins;
        }

        @Override
        public int getCount() {
            return callins.size();
        }

        @Override
        public Object getItem(int position) {
            return callins.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the item id.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent){
            Callin callin = callins.get(position);

            // A recycled row is reused, which is why every field and visibility is set below.
            if(convertView == null){
                convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.callin_listrow, null);
            }

            TextView enteredDate = (TextView)convertView.findViewById(R.id.enteredDate);
            TextView csz         = (TextView)convertView.findViewById(R.id.csz);
            TextView distance    = (TextView)convertView.findViewById(R.id.distance);
            TextView orderId     = (TextView)convertView.findViewById(R.id.orderId);
            TextView driverId    = (TextView)convertView.findViewById(R.id.driverId);
            TextView tractorId   = (TextView)convertView.findViewById(R.id.tractorId);
            TextView carrierId   = (TextView)convertView.findViewById(R.id.carrierId);
            TextView eta         = (TextView)convertView.findViewById(R.id.eta);

            TextView carrierLabel = (TextView)convertView.findViewById(R.id.carrierLabel);
            TextView tractorLabel = (TextView)convertView.findViewById(R.id.tractorLabel);
            TextView driverLabel  = (TextView)convertView.findViewById(R.id.driverLabel);

            enteredDate.setText(callin.getCallDateTime());

            csz.setText(callin.getCityState());
            // A missing distance shows as blank instead of keeping a recycled row's value.
            if(callin.getMiles2Consignee() != null){
                distance.setText(callin.getMiles2Consignee().toString());
            }else{
                distance.setText("");
            }
            orderId.setText(callin.getOrderId());
            driverId.setText(callin.getDriverId());
            tractorId.setText(callin.getTractorId());
            carrierId.setText(callin.getPayeeId());
            eta.setText(callin.getNewEta());

            // Determine whether to show Brokerage or Company Driver equipment info
            if(callin.getPayeeId() == null || callin.getPayeeId().equals("")){
                carrierLabel.setVisibility(View.GONE);
                carrierId.setVisibility(View.GONE);
                tractorLabel.setVisibility(View.VISIBLE);
                tractorId.setVisibility(View.VISIBLE);
                driverLabel.setVisibility(View.VISIBLE);
                driverId.setVisibility(View.VISIBLE);
            }else{
                tractorLabel.setVisibility(View.GONE);
                tractorId.setVisibility(View.GONE);
                driverLabel.setVisibility(View.GONE);
                driverId.setVisibility(View.GONE);
                carrierLabel.setVisibility(View.VISIBLE);
                carrierId.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

    }
}
