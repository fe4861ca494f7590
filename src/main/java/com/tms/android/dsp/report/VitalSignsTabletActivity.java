/*
 * Shows one profile's vital signs in two tabs: a table built from a web-service response, and a
 * set of chart images the user flips through with a swipe. onCreate reads the DailySnapshotProfile
 * from the intent and builds the tabs. It then queues getData on the main-thread handler for 250
 * ms later and starts one PopulateImageView download per image name. getData shows a progress
 * dialog and fetches and parses the data on a worker thread. It then posts setData back to the
 * main thread to fill the table and messages the handler to dismiss the dialog. Table rows
 * alternate shading through the shared cellShaded flag, which getTableRow flips and the cell
 * factories read. onDestroy clears queued handler work, the dialog and the chart views.
 */
package com.tms.android.dsp.report;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.FileDownloader;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.TouchImageView;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.VitalSignsParser;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The activity is its own gesture listener; only onFling acts, moving the chart flipper, while the
 * other callbacks just claim or ignore the event.
 */
public class VitalSignsTabletActivity extends TabActivity implements GestureDetector.OnGestureListener {
	/**
	 * Placeholder bitmap decoded once in onCreate and set on every chart view until that view's
	 * download delivers a real image.
	 */
	protected Bitmap loading;
	/**
	 * Fed every touch event by dispatchTouchEvent, and calls back into this activity's
	 * OnGestureListener methods.
	 */
	protected GestureDetector gestureScanner;
	protected ViewFlipper vf;
	/**
	 * Fling thresholds used by onFling: distance in pixels along x, and speed in pixels per
	 * second.
	 */
	private static final int SWIPE_MIN_DISTANCE = 100;
	private static final int SWIPE_THRESHOLD_VELOCITY = 150;
    /**
     * Read from the "profile" intent extra; its id keys both the data query and every image URL,
     * and its image file names decide how many chart pages exist.
     */
    protected DailySnapshotProfile profile;    
    /**
     * Assigned on the worker thread in getData and read on the main thread by setData, which is
     * posted only after the assignment; each element becomes one column of the table.
     */
    protected ArrayList<VitalSignsDataColumn> dataset;
    protected VitalSignsDataColumn data;
    /**
     * Created in getData and set to null in onDestroy, so the handler ignores any dismiss message
     * that arrives later.
     */
    protected ProgressDialog pd;
    protected DataFormatter format = new DataFormatter(LoadMaster.getLoadmasterContext());
    protected ScrollView dataScroller;
    /**
     * Shading flag shared by getTableRow, createDataView and createRowLabel. It keeps its value
     * from row to row, so shading alternates down the table starting from true.
     */
    protected boolean cellShaded = true;
    Resources res;
    /**
     * One params instance reused for every table row: full width, with the height wrapping the
     * row's cells.
     */
    TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
    private TabHost tabHost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = this.getIntent();
        // Decoded before getImages runs, because each new chart view is given this bitmap at once.
        loading = BitmapFactory.decodeResource(getResources(), R.drawable.loading);
		profile = (DailySnapshotProfile) i.getSerializableExtra("profile");
        res = getResources();
        gestureScanner = new GestureDetector(this);
        // The layout must be set before findViewById and before the tabs are added, since both tab
        // contents are views inside it, found by id.
        setContentView(R.layout.activity_vital_signs);
        vf = (ViewFlipper) findViewById(R.id.vitalSignsChartsFlipper);
        Resources res = this.getResources(); // Resource object to get Drawables
        tabHost = this.getTabHost();
        // Tab 0 holds the data scroller and tab 1 the chart flipper; the content ids are existing
        // views in the layout, not new activities.
        tabHost.addTab(tabHost.newTabSpec("data").setIndicator("Data", res.getDrawable(R.drawable.book)).setContent(R.id.vitalSignsTabData));
        tabHost.addTab(tabHost.newTabSpec("charts").setIndicator("Charts", res.getDrawable(R.drawable.line_chart)).setContent(R.id.vitalSignsTabCharts));

        tabHost.setCurrentTab(0);
        dataScroller = (ScrollView) findViewById(R.id.vitalSignsTabData);
    	// Runs getData on the main thread 250 ms from now, after onCreate has returned; onDestroy
    	// removes it if the activity ends first.
    	handler.postDelayed(getData, 250);
        // Chart downloads start at once, independent of the data query; each page shows the
        // loading placeholder until its bitmap arrives.
        getImages(vf, profile);
        
    }
	
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) { 
        // Every event still goes through normal view dispatch first. The activity then reports
        // whatever the detector returns, so a fling is seen even when a child such as a chart view
        // or the scroller handles the touch.
        super.dispatchTouchEvent(ev); 
        return gestureScanner.onTouchEvent(ev);
    } 

    // Pass touch events to the gesture detector.
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        return gestureScanner.onTouchEvent(me);
    }
    
    @Override
	public boolean onDown(MotionEvent arg0) {
		// Returning true reports the down event as handled, and dispatchTouchEvent passes that on
		// as its own result.
		return true;
	}
	
    @Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, 
			float velocityX, float velocityY) {

    	// Any exception while flipping is dropped, and the fling is still reported as consumed.
    	try { 
            // A leftward fling must travel more than 100 px at over 150 px/s. For example, x going
            // from 400 to 250 at -600 px/s shows the previous chart. A rightward fling that
            // travels more than 100 px at over 150 px/s shows the next one.
            if (e1.getX() > e2.getX() 
            		&& (Math.abs(e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE)
            		&& (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)) {
                //left swipe
            	vf.showPrevious();
            } else  if (e2.getX() > e1.getX()
            		&& (Math.abs(e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE)
            		&& (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)) {
                //right swipe
   				vf.showNext();
            }
        } catch (Exception e) {
            // nothing
        }
        return true;
	}
	
    @Override
	public void onLongPress(MotionEvent arg0) {
	}
    
    @Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		// Scrolls are claimed but do nothing; the charts change only on a fling.
		return true;
	}
	
    @Override
	public void onShowPress(MotionEvent arg0) {
	}
	
    @Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		// Single taps are claimed with no action.
		return true;
	}
	
    /**
     * Query the Web service for any image screenshots and populate the view
     * flipper.
     * @param vf	ViewFlipper for the charts.
     */
    private void getImages(ViewFlipper vf, DailySnapshotProfile profile) {
    	// One chart page per name, added to the flipper in list order, so the first name becomes
    	// the first page shown.
    	ArrayList<String> images = profile.getImageFileNames();
    	for(String image : images) {
			try {
				// A relative path with both query values UTF-8 URL-encoded, so an id or name
				// holding spaces or "&" stays one parameter. If encoding throws, no view is added
				// for that image, and the catch lets the loop go on to the next name.
				String url = "/vitalSigns/image?id=" + URLEncoder.encode(profile.getId(), "UTF-8") + "&imageName=" + URLEncoder.encode(image, "UTF-8");
        		TouchImageView imageView = new TouchImageView(this);
    			imageView.setImageBitmap(loading);
	    		// The view joins the flipper before its download starts, so the page count is
	    		// fixed here; a failed download leaves that page on the placeholder.
	    		vf.addView(imageView);
	    		// One task per view, executed with a one-element array whose first item
	    		// doInBackground downloads.
	    		PopulateImageView task = new PopulateImageView(imageView);
	    		task.execute(new String[]{url});
			} catch (Exception ex) {
				Log.e("Loadmaster", "Unable to load vital signs image. " + ex.getMessage());
			}
        }
    }
    
    /**
     * AsyncTask to download charts and set them on the image view
     */
	private class PopulateImageView extends AsyncTask<String, Void, Bitmap> {
		/**
		 * A weak reference, so a pending download does not keep the view, and through it the
		 * activity, reachable; onPostExecute checks whether the view survived.
		 */
		private final WeakReference<TouchImageView> imageViewReference;

		public PopulateImageView(TouchImageView imageView) {
			imageViewReference = new WeakReference<TouchImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			try {
				if (imageViewReference != null) {
					// Runs off the main thread; params[0] is the relative URL built in getImages.
					return FileDownloader.downloadBitmap(params[0]);
				}
			} catch (Exception e) {
				Log.d("Loadmaster", "Could not download image.");
			}
			// Null on any failure; onPostExecute then leaves the view as it is.
			return null;
		}
		
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A cancelled task is treated as having no result, whatever was downloaded.
			if (isCancelled()) {
				bitmap = null;
			}

			if (imageViewReference != null) {
				// The view is left alone, keeping its placeholder, when it has been collected or
				// no bitmap arrived.
				TouchImageView imageView = imageViewReference.get();
				if (imageView != null && bitmap != null) {
					imageView.setImageBitmap(null);
					imageView.setImageBitmap(bitmap);
				}
			}
		}
    }

	/**
	 * Make sure we clean up after ourselves and avoid memory leaks
	 */
	@Override
	protected void onDestroy() {
	    // A null token removes every queued callback and message, so a pending getData, setData or
	    // dismiss message now in the queue will not run against a destroyed activity.
	    handler.removeCallbacksAndMessages(null);
	    if (pd != null) {
	        // Dismissed and cleared, so a message the worker sends later finds pd null in
	        // handleMessage and does nothing.
	        pd.dismiss();
	        pd = null;
	    }
	    super.onDestroy();
	    // Only the charts tab's subtree is unbound, which releases the chart views and their
	    // bitmaps from the flipper.
	    unbindDrawables(findViewById(R.id.vitalSignsTabCharts));
	    System.gc();
	}
	
	/**
	 * Removes all of the image references from memory to
	 * avoid a memory leak.
	 * 
	 * @param view
	 */
	private void unbindDrawables(View view) {
	    // Works depth first: a view's background drawable loses its callback, and a ViewGroup's
	    // children are handled before removeAllViews detaches them. A plain view only has its
	    // background cleared.
	    if (view.getBackground() != null) {
	    	view.getBackground().setCallback(null);
	    }
	    if (view instanceof ViewGroup) {
	        // The child count does not change during the loop, because removal happens only after
	        // every child has been visited.
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            unbindDrawables(((ViewGroup) view).getChildAt(i));
	        }
	        ((ViewGroup) view).removeAllViews();
	    }
	}
	
    private Runnable getData = new Runnable() {
    	@Override
        public void run(){
	          // Runs on the main thread because it is posted through handler. The dialog is shown
	          // before the worker starts, so pd is set before any dismiss message can arrive.
	          pd = ProgressDialog.show(VitalSignsTabletActivity.this, "", "Loading data", true);

        	Thread t = new Thread() {
        		public void run() {
        			//Web Service Query
        			Looper.prepare();
    				try {
    					// The query is keyed by the profile id and the VITAL_SIGNS_DATA request
    					// type.
    					WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), profile.getId(), WebServiceQuery.VITAL_SIGNS_DATA);
    					TmsResponse response = ws.callWebService();
    					// An empty body skips parsing, leaving dataset and the table untouched.
    					if (!Util.isEmptyString(response.getBody())) {
    						VitalSignsParser parser = new VitalSignsParser();
    						dataset = (ArrayList<VitalSignsDataColumn>) parser.parseDataSet(response.getBody());
    						// setData is posted only for a non-null, non-empty result, and dataset
    						// is assigned before the post; otherwise the table stays empty.
    						if(dataset != null && dataset.size() > 0){
        						handler.post(setData);
    						}
			              // On this path two dismiss messages are sent, here and after the try.
			              // handleMessage checks isShowing, so the second finds the dialog already
			              // gone.
			              handler.sendEmptyMessage(0);
    					}
    				} catch (Exception e) {
    					Log.e("Loadmaster", "Unable to retrieve vital signs data");
    				}
		        	// Reached after success, an empty body or a caught exception, so the dialog is
		        	// dismissed whichever way the query ends.
		        	handler.sendEmptyMessage(0);
        		}
              };
              t.start();
	    }
    };

    /**
     * Bound to the main looper, so messages and runnables sent from the worker thread run on the
     * UI thread.
     */
    private Handler handler=new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        	// Any message, whatever its what value, dismisses the dialog. Nothing is done once
        	// the dialog has been released in onDestroy.
        	if (pd != null && pd.isShowing()) {
        		pd.dismiss();
        	}
        }
    };
    
    private Runnable setData = new Runnable() {
    	@Override
        public void run(){
    		
    		//add the day of week header row
    		TableLayout t1 = (TableLayout) findViewById(R.id.tableLayout);
    		// The header row has a blank label and one bold day-of-week cell per dataset element.
    		// Every later row is a label followed by one cell per element in the same order, so
    		// each element forms a column.
    		TableRow tr = getTableRow(" ");
    		TextView view;
    		for(int i = 0; i < dataset.size(); i++){
    			view = createDataView(dataset.get(i).getDayOfWeek());
    			view.setTypeface(null, Typeface.BOLD);
    			tr.addView(view);
    		}
    		// Rows are appended in the order they are built, so the order of these blocks is the
    		// order on screen. Each run of setData appends rows; it does not clear the table
    		// first.
    		t1.addView(tr, params);
    		//add the date row
    		tr = getTableRow("Date");
    		for(int i = 0; i < dataset.size(); i++){
    			// Each getter's text goes to createDataView unchanged; nothing here formats the
    			// values, so they show exactly as the parser produced them.
    			tr.addView(createDataView(dataset.get(i).getDateOrValue()));
    		}
    		t1.addView(tr, params);
    		//add scheduled revenue
    		tr = getTableRow("Scheduled Shipped Revenue");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getSchedShipRev()));
    		}
    		t1.addView(tr, params);
    		//add scheduled delivered revenue
    		tr = getTableRow("Scheduled Delivered Revenue");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getSchedDelRev()));
    		}
    		t1.addView(tr, params);
    		//add billed revenue
    		tr = getTableRow("Billed Revenue");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getBilledRevenue()));
    		}
    		t1.addView(tr, params);
    		//add gross revenue
    		tr = getTableRow("Gross Revenue");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getGrossRevenue()));
    		}
    		t1.addView(tr, params);
    		//add fuel surcharge
    		tr = getTableRow("Fuel Surcharge");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getFuelSurcharge()));
    		}
    		t1.addView(tr, params);
    		//add fuel surcharge percentage
    		tr = getTableRow("% Fuel Surcharge");
    		for(int i = 0; i < dataset.size(); i++){
    			// Percentage rows take the same path, so a negative percentage turns red just like
    			// a negative amount.
    			tr.addView(createDataView(dataset.get(i).getFuelSurchargePercentage()));
    		}
    		t1.addView(tr, params);
     		//add total accessorials
    		tr = getTableRow("Total Accessorials");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getTotalAccessorials()));
    		}
    		t1.addView(tr, params);
     		//add accessorials percentage
    		tr = getTableRow("% Accessorials");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getAccessorialsPercentage()));
    		}
    		t1.addView(tr, params);
    		//add revenue
    		tr = getTableRow("Revenue");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getRevenue()));
    		}
    		t1.addView(tr, params);
    		//add revenue goal
    		tr = getTableRow("Revenue Goal");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getRevenueGoal()));
    		}
    		t1.addView(tr, params);
    		//add revenue difference
    		tr = getTableRow("Difference");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getRevenueDifference()));
    		}
    		t1.addView(tr, params);
    		//add revenue goal percentage
    		tr = getTableRow("% Revenue Goal");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getRevenueGoalPercentage()));
    		}
    		t1.addView(tr, params);
    		//add projected profit
    		tr = getTableRow("Projected Profit");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getProjectedProfit()));
    		}
    		t1.addView(tr, params);
    		//add billed miles
    		tr = getTableRow("Billed Miles");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getBilledMiles()));
    		}
    		t1.addView(tr, params);
    		//add loaded miles
    		tr = getTableRow("Loaded Miles");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getLoadedMiles()));
    		}
    		t1.addView(tr, params);
    		//add deadhead miles
    		tr = getTableRow("Empty Miles");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getEmptyMiles()));
    		}
    		t1.addView(tr, params);
    		//add total miles
    		tr = getTableRow("Total Miles");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getTotalMiles()));
    		}
    		t1.addView(tr, params);
    		//add deadhead % for row
    		tr = getTableRow("Deadhead %");
    		for(int i = 0; i < dataset.size(); i++){
    			// Each shaded row is judged from the flag at the moment its getTableRow runs, so
    			// adding or removing a row block swaps the shading of every row after it.
    			tr.addView(createDataView(dataset.get(i).getDeadheadPercentage()));
    		}
    		t1.addView(tr, params);
    		//add deadhead % goal
    		tr = getTableRow("Deadhead % Goal");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getDeadheadPercentageGoal()));
    		}
    		t1.addView(tr, params);
    		//add deadhead % difference
    		tr = getTableRow("Deadhead Difference");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getDeadheadPercentageDifference()));
    		}
    		t1.addView(tr, params);
    		//add revenue/loaded mile
    		tr = getTableRow("Revenue/Loaded Mile");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getRevenuePerLoadedMile()));
    		}
    		t1.addView(tr, params);
    		//add revenue/loaded mile goal
    		tr = getTableRow("Revenue/Ld Mile Goal");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getRevenuePerLoadedMileGoal()));
    		}
    		t1.addView(tr, params);
    		//add revenue/loaded mile difference
    		tr = getTableRow("Revenue/Ld Mile Difference");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getRevenuePerLoadedMileDifference()));
    		}
    		t1.addView(tr, params);
    		//add gross revenue/total miles
    		tr = getTableRow("Gross Revenue/Total Miles");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getGrossRevenueTotalMiles()));
    		}
    		t1.addView(tr, params);
    		//add gross revenue/mile goal
    		tr = getTableRow("Gross Revenue/Mile Goal");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getGrossRevenuePerMileGoal()));
    		}
    		t1.addView(tr, params);
    		//add gross revenue/mile difference
    		tr = getTableRow("Gross Revenue/Mile Difference");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getGrossRevenuePerMileDifference()));
    		}
    		t1.addView(tr, params);
    		//add number of orders
    		tr = getTableRow("# Orders");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getNumberOfOrders()));
    		}
    		t1.addView(tr, params);
    		//add order average bill miles
    		tr = getTableRow("Order Avg bill Mileage");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getOrderAverageBillMiles()));
    		}
    		t1.addView(tr, params);
    		//add revenue per tractor
    		tr = getTableRow("Revenue/Tractor");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getRevenuePerTractor()));
    		}
    		t1.addView(tr, params);
    		//add revenue per tractor goal
    		tr = getTableRow("Revenue/Tractor Goal");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getRevenuePerTractorGoal()));
    		}
    		t1.addView(tr, params);
    		//add revenue per tractor difference
    		tr = getTableRow("Revenue/Tractor Difference");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getRevenuePerTractorDifference()));
    		}
    		t1.addView(tr, params);
    		//add revenue per working tractor
    		tr = getTableRow("Revenue/Working Tractor");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getRevenuePerWorkingTractor()));
    		}
    		t1.addView(tr, params);
    		//add orders entered
    		tr = getTableRow("Orders Entered");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getOrdersEntered()));
    		}
    		t1.addView(tr, params);
    		//add dispatches made
    		tr = getTableRow("Dispatches Made");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getDispatchesMade()));
    		}
    		t1.addView(tr, params);
    		//add dispatches completed
    		tr = getTableRow("Dispatches Completed");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getDispatchesCompleted()));
    		}
    		t1.addView(tr, params);
    		//add orders per tractor per week
    		tr = getTableRow("Orders/Tractor/Week");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getOrdersPerTractorPerWeek()));
    		}
    		t1.addView(tr, params);
    		//add driver exits
    		tr = getTableRow("Driver Exits");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getDriverExits()));
    		}
    		t1.addView(tr, params);
    		//add accidents
    		tr = getTableRow("Accidents");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getAccidents()));
    		}
    		t1.addView(tr, params);
    		//add accident cost
    		tr = getTableRow("Accident Cost");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getAccidentCost()));
    		}
    		t1.addView(tr, params);
    		//add OSD
    		tr = getTableRow("OSD");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getOsd()));
    		}
    		t1.addView(tr, params);
    		//add service failures
    		tr = getTableRow("Service Failures");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getServiceFailures()));
    		}
    		t1.addView(tr, params);
    		//add total tractors
    		tr = getTableRow("Total Tractors");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getTotalTractors()));
    		}
    		t1.addView(tr, params);
    		//add open tractors
    		tr = getTableRow("Open Tractors");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getOpenTractors()));
    		}
    		t1.addView(tr, params);
    		//add working tractors
    		tr = getTableRow("Working Tractors");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getWorkingTractors()));
    		}
    		t1.addView(tr, params);
    		//add in service percentage
    		tr = getTableRow("In Service %");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getInServicePercentage()));
    		}
    		t1.addView(tr, params);
    		//add in service percentage goal
    		tr = getTableRow("In Service % Goal");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getInServicePercentageGoal()));
    		}
    		t1.addView(tr, params);
    		//add in service percentage difference
    		tr = getTableRow("In Service Difference");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getInServicePercentageDifference()));
    		}
    		t1.addView(tr, params);
    		//add total trailers
    		tr = getTableRow("Total Trailers");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getTotalTrailers()));
    		}
    		t1.addView(tr, params);
    		//add idle trailers
    		tr = getTableRow("Idle Trailers");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getIdleTrailers()));
    		}
    		t1.addView(tr, params);
    		//add in service trailers
    		tr = getTableRow("In Service Trailers");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getInServiceTrailers()));
    		}
    		t1.addView(tr, params);   
    		//add trailer utilization
    		tr = getTableRow("Trailer Utilization");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getTrailerUtilization()));
    		}
    		t1.addView(tr, params);  
    		//add trailer utilization goal
    		tr = getTableRow("Trailer Utilization Goal");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getTrailerUtilizationGoal()));
    		}
    		t1.addView(tr, params);    
    		//add trailer utilization difference
    		tr = getTableRow("Trailer Utilization Difference");
    		for(int i = 0; i < dataset.size(); i++){
    			tr.addView(createDataView(dataset.get(i).getTrailerUtilizationDifference()));
    		}
    		// The last row; no further getTableRow call follows, so cellShaded is left at whatever
    		// the final flip produced.
    		t1.addView(tr, params);
    	}	
    };
    
    /**
     * Builds a row holding only its label and flips the shading flag; callers then add the data
     * cells. The label is made before the flip and createRowLabel shades on the inverse, so label
     * and cells share one color. Example: flag true, label sees !true and is white, flag becomes
     * false, cells are white. Next row: label sees !false and is gray, flag becomes true, cells
     * are gray. So the day row is white, the date row gray, and so on.
     */
    private TableRow getTableRow(String label){
		TableRow tr = new TableRow(this);
		tr.setLayoutParams(params);
		tr.addView(createRowLabel(label));
    	// Flipping here, after the label and before any data cell, is what keeps a row's label and
    	// cells the same color.
    	if(cellShaded){
    		cellShaded = false;
    	}else{
    		cellShaded = true;
    	}
    	return tr;
    }
    
    /**
     * Reads the flag as left by the latest getTableRow, so it must be called after that row's
     * getTableRow and before the next one.
     */
    private TextView createDataView(String value){
		TextView col = new TextView(this);
		col.setTextColor(Color.BLACK);
		if(cellShaded){
			col.setBackgroundColor(res.getColor(R.color.vital_signs_gray));
		}
		else{
			col.setBackgroundColor(Color.WHITE);
		}
		// Only a leading minus turns the text red: "-12.5" is red and "12.5" black, and a null or
		// empty value shows as a space in black.
		if(value == null || value.equals("")){ 
			col.setText(" ");
		}else{
			col.setText(value);
			if(value.startsWith("-")){
				col.setTextColor(Color.RED);
			}
		}
		// Right-aligned with the same padding as the blank header label, so values in one column
		// line up at their right edge.
		col.setGravity(Gravity.RIGHT);
		col.setPadding(2, 0, 8, 1);
		return col;
    	
    }
    
    /**
     * The test is inverted because getTableRow calls this before flipping the flag. Called
     * anywhere else, it would give the opposite shade from the row's cells.
     */
    private TextView createRowLabel(String text){
		TextView tv = new TextView(this);
    	if(!cellShaded){
    		tv.setBackgroundColor(res.getColor(R.color.vital_signs_gray));
		}
		else{
			tv.setBackgroundColor(Color.WHITE);
		}
		tv.setTextColor(Color.BLACK);
		tv.setTypeface(null, Typeface.BOLD);
		tv.setText(text);
		// The header row's " " label gets the 1 px bottom padding the data cells use; named labels
		// get none.
		if(Util.isEmptyString(text) || text.equalsIgnoreCase(" ")){
			tv.setPadding(2, 0, 8, 1);
		}else{
			tv.setPadding(2, 0, 8, 0);
		}
		return tv;
    }

}
