/*
 * Shows brokerage vital signs for the profile passed in the launching intent, on two tabs: a Data
 * table built from a web service response and a Charts flipper of downloaded images that
 * horizontal swipes page through. onCreate sets up the tabs, posts getData to run about 250 ms
 * later and starts one image download per file name. getData shows a progress dialog and queries
 * and parses on a worker thread, then posts setData to the main thread and messages the handler to
 * dismiss the dialog. setData builds each row through getTableRow, createRowLabel and
 * createDataView, which share the cellShaded flag to alternate row shading.
 */
package com.tms.android.dsp.report;

import android.annotation.SuppressLint;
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
import android.view.ViewGroup.LayoutParams;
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
import com.tms.android.parsers.BrokerageVitalSignsParser;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;

public class BrokerageVitalSignsTabletActivity extends TabActivity implements GestureDetector.OnGestureListener {

	/**
	 * Written by the worker thread in getData and read by setData on the main thread; each element
	 * becomes one table column, so column order follows list order.
	 */
	protected ArrayList<BrokerageVitalSignsDataColumn> dataset;
	protected ProgressDialog pd;
	protected DailyBrokProfile profile;
	protected ViewFlipper vf;
	protected GestureDetector gestureScanner;
	protected DataFormatter format = new DataFormatter(LoadMaster.getLoadmasterContext());
	protected Bitmap loading;
	protected ScrollView dataScroller;
	protected VitalSignsDataColumn data;
	/**
	 * Flipped by every getTableRow call and read by createRowLabel (before the flip) and
	 * createDataView (after it), so a row's label and its cells share one colour and rows
	 * alternate. Trace from true: row 1 label sees true and gets white, the flag becomes false,
	 * and its cells get white; row 2 label sees false and gets gray, the flag becomes true, and
	 * its cells get gray.
	 */
	protected boolean cellShaded = true;
	Resources res;


	
	private TabHost tabHost;
	 /**
	  * Bound to the main looper, so setData posted here from the worker thread touches views on
	  * the UI thread. Any message dismisses the dialog, and the isShowing check makes a repeated
	  * dismissal message harmless.
	  */
	 private Handler handler = new Handler(Looper.getMainLooper()) {
	        @Override
	        public void handleMessage(Message msg) {
	        	if (pd != null && pd.isShowing()) {
	        		pd.dismiss();
	        	}
	        }
	    };
	/**
	 * Posted to the main-thread handler, so the dialog is created on the UI thread; the network
	 * call and parsing run on a separate thread to keep them off it.
	 */
	private Runnable getData = new Runnable() {
		public void run() {
			pd = ProgressDialog.show(BrokerageVitalSignsTabletActivity.this,
					"", "Loading data", true);
			Thread t = new Thread() {
				public void run() {
					Looper.prepare();

					try {

						WebServiceQuery ws = new WebServiceQuery(
								getApplicationContext(), profile.getId(),
								WebServiceQuery.BROKERAGE_VITAL_SIGNS_DATA);
						TmsResponse response = ws.callWebService();
						// A null body skips parsing and building the table entirely, but the
						// message sent after the try block still closes the dialog.
						if (response.getBody() != null) {
							BrokerageVitalSignsParser parser = new BrokerageVitalSignsParser();
							dataset = (ArrayList<BrokerageVitalSignsDataColumn>) parser
									.parseDataSet(response.getBody());

							// A null or empty parse result leaves the table unbuilt, since setData
							// indexes dataset without checking it.
							if (dataset != null && dataset.size() > 0) {
								handler.post(setData);
							}
							handler.sendEmptyMessage(0);

						}

					} catch (Exception e) {
						Log.e("Loadmaster",
								"Unable to retrieve brokerage vital signs data");
					}

					handler.sendEmptyMessage(0);
				}
			};
			t.start();
		}

	};

	/**
	 * Appends one header row of day names and then one row per metric, each holding a label
	 * followed by one cell per dataset entry in list order. Rows are only added and never cleared,
	 * so running this again would append a second copy. A new metric needs its own block placed
	 * where its row should appear.
	 */
	private Runnable setData = new Runnable() {
		@SuppressLint("ResourceAsColor")
		public void run() {
			int i;
			TableLayout t1 = (TableLayout) findViewById(R.id.tableLayout);
			// The header row gets a blank label, so the day names line up above the value columns.
			TableRow tr = getTableRow(" ");

			for (i = 0; i < dataset.size(); i++) {
				TextView view = createDataView(dataset.get(i).getDayOfWeek());
				view.setTypeface(null, Typeface.BOLD);
				tr.addView(view);
			}
			t1.addView(tr, params);

			tr = getTableRow("Date");
			for (i = 0; i < dataset.size(); i++) {
				tr.addView(createDataView(dataset.get(i).getDate()));
			}
			t1.addView(tr, params);

			tr = getTableRow("Shipped Revenue");
			for (i = 0; i < dataset.size(); i++) {
				tr.addView(createDataView(dataset.get(i).getShippedRevenue()));
			}
			t1.addView(tr, params);

			tr = getTableRow("Delivered Revenue");
			for (i = 0; i < dataset.size(); i++) {
				tr.addView(createDataView(dataset.get(i).getDeliveredRevenue()));
			}
			t1.addView(tr, params);

			tr = getTableRow("Billed Revenue");
			for (i = 0; i < dataset.size(); i++) {
				tr.addView(createDataView(dataset.get(i).getBilledRevenue()));
			}
			t1.addView(tr, params);

			tr = getTableRow("Gross Revenue");
			for (i = 0; i < dataset.size(); i++) {
				tr.addView(createDataView(dataset.get(i).getGrossRevenue()));
			}
			t1.addView(tr, params);

			tr = getTableRow("Fuel Surcharge");
			for (i = 0; i < dataset.size(); i++) {
				tr.addView(createDataView(dataset.get(i).getFuelSurcharge()));
			}
			t1.addView(tr, params);

			tr = getTableRow("% Fuel Surcharge");
			for (i = 0; i < dataset.size(); i++) {
				tr.addView(createDataView(dataset.get(i)
						.getPercentFuelSurcharge()));
			}
			t1.addView(tr, params);

			tr = getTableRow("Total Accessorials");
			for (i = 0; i < dataset.size(); i++) {
				tr.addView(createDataView(dataset.get(i).getTotalAccessorials()));
			}
			t1.addView(tr, params);

			tr = getTableRow("% Accessorials");
			for (i = 0; i < dataset.size(); i++) {
				tr.addView(createDataView(dataset.get(i).getPercentAccessorial()));
			}
			t1.addView(tr, params);
			
			tr = getTableRow("Revenue");
			for (i = 0; i < dataset.size(); i++) {
				tr.addView(createDataView(dataset.get(i).getRevenue()));
			}
			t1.addView(tr, params);

			tr = getTableRow("Revenue Goal");
			for (i = 0; i < dataset.size(); i++) {
				tr.addView(createDataView(dataset.get(i).getRevenueGoal()));
			}
			t1.addView(tr, params);

			tr = getTableRow("% Revenue Goal");
			for (i = 0; i < dataset.size(); i++) {
				tr.addView(createDataView(dataset.get(i).getPercentRevenueGoal()));
			}
			t1.addView(tr, params);

			tr = getTableRow("Margin");
			for (i = 0; i < dataset.size(); i++) {
				tr.addView(createDataView(dataset.get(i).getMargin()));
			}
			t1.addView(tr, params);

			tr = getTableRow("Margin Goal");
			for (i = 0; i < dataset.size(); i++) {
				tr.addView(createDataView(dataset.get(i).getMarginGoal()));
			}
			t1.addView(tr, params);

			tr = getTableRow("Margin Difference");
			for (i = 0; i < dataset.size(); i++) {
				tr.addView(createDataView(dataset.get(i).getMarginDifference()));
			}
			t1.addView(tr, params);
			
			tr = getTableRow("% Margin");
			for (i = 0; i < dataset.size(); i++) {
				tr.addView(createDataView(dataset.get(i).getPercentMargin()));
			}
			t1.addView(tr, params);

			tr = getTableRow("% Margin Goal");
			for (i = 0; i < dataset.size(); i++) {
				tr.addView(createDataView(dataset.get(i).getPercentMarginGoal()));
			}
			t1.addView(tr, params);

			tr = getTableRow("% Margin Difference");
			for (i = 0; i < dataset.size(); i++) {
				tr.addView(createDataView(dataset.get(i)
						.getPercentMarginDifference()));
			}
			t1.addView(tr, params);

			tr = getTableRow("Target Pay");
			for (i = 0; i < dataset.size(); i++) {
				tr.addView(createDataView(dataset.get(i).getTargetPay()));
			}
			t1.addView(tr, params);

			tr = getTableRow("Target Pay Difference");
			for (i = 0; i < dataset.size(); i++) {
				tr.addView(createDataView(dataset.get(i).getTargetPayDifference()));
			}
			t1.addView(tr, params);
			
			tr = getTableRow("% Target Margin");
			for (i = 0; i < dataset.size(); i++) {
				tr.addView(createDataView(dataset.get(i)
						.getPercentTargetMargin()));
			}
			t1.addView(tr, params);
			
			tr = getTableRow("% Target Margin Diff");
			for (i = 0; i < dataset.size(); i++) {
				tr.addView(createDataView(dataset.get(i)
						.getPercentTargetMarginDifference()));
			}
			t1.addView(tr, params);


			tr = getTableRow("Movement Count");
			for (i = 0; i < dataset.size(); i++) {
				tr.addView(createDataView(dataset.get(i).getMovementCount()));
			}
			t1.addView(tr, params);

			tr = getTableRow("Movement Count Goal");
			for (i = 0; i < dataset.size(); i++) {
				tr.addView(createDataView(dataset.get(i).getMovementCountGoal()));
			}
			t1.addView(tr, params);

			tr = getTableRow("Movement Count Diff");
			for (i = 0; i < dataset.size(); i++) {
				tr.addView(createDataView(dataset.get(i)
						.getMovementCountDifference()));
			}
			t1.addView(tr, params);

			tr = getTableRow("Loaded Miles");
			for (i = 0; i < dataset.size(); i++) {
				tr.addView(createDataView(dataset.get(i).getLoadedMiles()));
			}
			t1.addView(tr, params);

			tr = getTableRow("Movement Avg Miles");
			for (i = 0; i < dataset.size(); i++) {
				tr.addView(createDataView(dataset.get(i).getMovementAvgMileage()));
			}
			t1.addView(tr, params);

			tr = getTableRow("Movements Entered");
			for (i = 0; i < dataset.size(); i++) {
				tr.addView(createDataView(dataset.get(i).getMovementsEntered()));
			}
			t1.addView(tr, params);

			tr = getTableRow("Dispatches Made");
			for (i = 0; i < dataset.size(); i++) {
				tr.addView(createDataView(dataset.get(i).getDispatchesMade()));
			}
			t1.addView(tr, params);

			tr = getTableRow("Dispatches Completed");
			for (i = 0; i < dataset.size(); i++) {
				tr.addView(createDataView(dataset.get(i).getDispatchesCompleted()));
			}
			t1.addView(tr, params);

			tr = getTableRow("Service Failures");
			for (i = 0; i < dataset.size(); i++) {
				tr.addView(createDataView(dataset.get(i).getServiceFailures()));
			}
			t1.addView(tr, params);

			tr = getTableRow("Carriers Added");
			for (i = 0; i < dataset.size(); i++) {
				tr.addView(createDataView(dataset.get(i).getCarriersAdded()));
			}
			t1.addView(tr, params);

			
			tr = getTableRow("Telemarketing calls");
			for (i = 0; i < dataset.size(); i++) {
				tr.addView(createDataView(dataset.get(i).getTelemarketingCallsMade()));
			}
			t1.addView(tr, params);

			tr = getTableRow("Customers serviced");
			for (i = 0; i < dataset.size(); i++) {
				tr.addView(createDataView(dataset.get(i).getCustomersServiced()));
			}
			t1.addView(tr, params);
			
			tr = getTableRow("Negative Margin Moves");
			for (i = 0; i < dataset.size(); i++) {
				tr.addView(createDataView(dataset.get(i).getNegativeMarginMoves()));
			}
			t1.addView(tr, params);

			tr = getTableRow("Customers Added");
			for (i = 0; i < dataset.size(); i++) {
				tr.addView(createDataView(dataset.get(i).getCustomersAdded()));
			}
			t1.addView(tr, params);

			
			tr = getTableRow("Orders Billed");
			for (i = 0; i < dataset.size(); i++) {
				tr.addView(createDataView(dataset.get(i).getOrdersBilled()));
			}
			t1.addView(tr, params);

			tr = getTableRow("Cash Receipts");
			for (i = 0; i < dataset.size(); i++) {
				tr.addView(createDataView(dataset.get(i).getCashReceipts()));
			}
			t1.addView(tr, params);
			
			tr = getTableRow("Collection calls");
			for (i = 0; i < dataset.size(); i++) {
				tr.addView(createDataView(dataset.get(i).getCollectionCalls()));
			}
			t1.addView(tr, params);
		}
	};
	/**
	 * Shared by every row that is built: full width and content height.
	 */
	TableRow.LayoutParams params =
		    new TableRow.LayoutParams(LayoutParams.FILL_PARENT,
		                              LayoutParams.WRAP_CONTENT);
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "profile" extra supplies the id used by both the data query and the image URLs, and
        // the list of image names.
        Intent i = getIntent();
        loading = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.loading);
        profile = (DailyBrokProfile) i.getSerializableExtra("profile");
        res = getResources();
		// Passing this activity as the listener routes detected flings to onFling.
		gestureScanner = new GestureDetector(this);
		setContentView(R.layout.activity_vital_signs);
		vf = (ViewFlipper) findViewById(R.id.vitalSignsChartsFlipper);
		Resources res = getResources();

		tabHost = getTabHost();

		// The two tab contents are views already in the inflated layout, so setContentView must
		// run before these calls.
		tabHost.addTab(tabHost
				.newTabSpec("data")
				.setIndicator("Data",
						res.getDrawable(R.drawable.book))
				.setContent(R.id.vitalSignsTabData));

		tabHost.addTab(tabHost
				.newTabSpec("charts")
				.setIndicator("Charts",
						res.getDrawable(R.drawable.line_chart))
				.setContent(R.id.vitalSignsTabCharts));

		tabHost.setCurrentTab(0);

		dataScroller = (ScrollView) findViewById(R.id.vitalSignsTabData);
		
		// getData runs on the main thread about 250 ms after onCreate returns, while the image
		// downloads below start at once and proceed independently.
		handler.postDelayed(getData, 250);
		getImages(vf, profile);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	// Children receive the event first, but the value returned is the gesture detector's, not
    	// the children's result.
    	super.dispatchTouchEvent(ev);
        return gestureScanner.onTouchEvent(ev);
    }
    public boolean onTouchEvent(MotionEvent me) { 
        return gestureScanner.onTouchEvent(me); 
    }
    public boolean onDown(MotionEvent arg0) {
        return true;
    }

    private static final int SWIPE_MIN_DISTANCE = 100;
    private static final int SWIPE_THRESHOLD_VELOCITY = 150;

    /**
     * A leftward drag (start x greater than end x) longer than 100 px and faster than 150 px/s
     * shows the previous image; the mirror case shows the next. Example: start x=400, end x=250,
     * velocityX=-300 gives distance 150 > 100 and speed 300 > 150, so showPrevious runs. A null
     * event throws a NullPointerException that the empty catch swallows, and the method reports
     * the fling as handled in every case.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        try {
            if (e1.getX() > e2.getX()
                    && (Math.abs(e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE)
                    && (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)) {
                vf.showPrevious();

                return true;
            } else if (e2.getX() > e1.getX()
                    && (Math.abs(e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE)
                    && (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)) {
                vf.showNext();
            }
        } catch (Exception e) {
        }

        return true;
    }

    public void onLongPress(MotionEvent arg0) {
    }

    /**
     * Reports scrolls as handled.
     */
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
            float arg3) {
        return true;

    }

    public void onShowPress(MotionEvent arg0) {
    }

    public boolean onSingleTapUp(MotionEvent arg0) {
        return true;
    }
 
    /**
     * For each image name, in list order, this builds a relative URL with the profile id and the
     * name UTF-8 URL-encoded, adds a TouchImageView showing the loading bitmap to the flipper, and
     * starts a download that later replaces that bitmap. Flipper order therefore matches the list.
     * If one image fails here, it is logged and skipped, and the loop continues with the rest.
     */
    private void getImages(ViewFlipper vf, DailyBrokProfile profile){

    	ArrayList<String> images = profile.getImageFileNames();
    	TouchImageView i;
    	String url;
    	
    	for (String image: images){

        	try{
        		
        		url = "/vitalSigns/brokerage/image?id=" + URLEncoder.encode(profile.getId(), "UTF-8") + "&imageName=" + URLEncoder.encode(image, "UTF-8");
        		
        		i = new TouchImageView(this);
        		
        		i.setImageBitmap(loading);
        		
        		vf.addView(i);
        		
        		PopulateImageView task = new PopulateImageView(i);
        		task.execute(url);
        		
        	}
        	catch(Exception ex){
        		Log.e("Loadmaster", "Unable to load vital signs image. " + ex.getMessage());
        	}
    	}
    }
    
    @Override
    protected void onDestroy() {
    	// Drops any pending getData, setData or dismissal so none of them runs against the
    	// destroyed activity; the dialog is then dismissed directly.
    	handler.removeCallbacksAndMessages(null);
    	if (pd != null) {
    		pd.dismiss();
    		pd = null;
    	}
        super.onDestroy();
        // Walks the chart views, clearing drawable callbacks and removing the children, including
        // the image views.
        unbindDrawables(findViewById(R.id.vitalSignsTabCharts));
        System.gc();
    }
    
    /**
     * Depth-first: each child is visited before its parent's removeAllViews, so getChildAt indexes
     * stay valid during the loop. A null view would throw on getBackground.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
        view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }
    
    /**
     * Downloads one bitmap off the UI thread and sets it on the main thread. The view is held
     * weakly so a pending download does not keep it reachable.
     */
    private class PopulateImageView extends AsyncTask<String, Void, Bitmap> {
        private final WeakReference<TouchImageView> imageViewReference;

        public PopulateImageView(TouchImageView imageView) {
            imageViewReference = new WeakReference<TouchImageView>(imageView);
        }

        /**
         * params[0] is the relative URL built in getImages; any download failure is logged and
         * yields null.
         */
        protected Bitmap doInBackground(String... params) {
        	
        	Bitmap bmp = null;
            try {
				if (imageViewReference != null) {
					bmp = FileDownloader.downloadBitmap(params[0]);
				}
			} catch (Exception e) {
				Log.d("Loadmaster", "Could not download image.");
			}
        	return bmp;
        }

        /**
         * A cancelled task discards its result, and a null bitmap leaves the loading placeholder
         * in place. The view is set only if it has not been collected.
         */
        protected void onPostExecute(Bitmap bitmap) {
            if (isCancelled()) {
            	bitmap = null;
            }

            if (imageViewReference != null) {
            	TouchImageView imageView = imageViewReference.get();
                if (imageView != null && bitmap != null) {
                	imageView.setImageBitmap(null);
                	imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

	/**
	 * The label is created before cellShaded is flipped, and the cells added by the caller are
	 * created after; this order is what makes label and cells match in createRowLabel's inverted
	 * test.
	 */
	private TableRow getTableRow(String label){
		TableRow tr = new TableRow(this);

		tr.setLayoutParams(params);
		tr.addView(createRowLabel(label));
		
		if (cellShaded){
			cellShaded = false;
		}
		else{
			cellShaded = true;
		}
		
		return tr;
	}
	
	@SuppressLint("ResourceAsColor") 
	private TextView createDataView(String value){
		TextView col = new TextView(this);
		
		col.setTextColor(Color.BLACK);
		
		if (cellShaded){
			col.setBackgroundColor(res.getColor(R.color.vital_signs_gray));
		}
		else{
			col.setBackgroundColor(Color.WHITE);
		}

		if (!Util.isEmptyString(value)){
			col.setText(value);
			if (value.startsWith("-")){
				col.setTextColor(Color.RED);
			}
		} else {
			col.setText(" ");
		}
		
		col.setGravity(Gravity.RIGHT);
		
		col.setPadding(2, 0, 8, 1);
		
		return col;
	}
	
	@SuppressLint("ResourceAsColor") 
	private TextView createRowLabel(String text){
		TextView tv = new TextView(this);
		
		if (!cellShaded){
			tv.setBackgroundColor(res.getColor(R.color.vital_signs_gray));
		}
		else{
			tv.setBackgroundColor(Color.WHITE);
		}
		
		tv.setTextColor(Color.BLACK);
		tv.setTypeface(null, Typeface.BOLD);
		tv.setText(text);
		
		if (Util.isEmptyString(text) || text.equalsIgnoreCase(" ")){
			tv.setPadding(2, 0, 8, 1);
		}
		else{
			tv.setPadding(2, 0, 8, 0);
		}
		
		return tv;
	}
    
}
