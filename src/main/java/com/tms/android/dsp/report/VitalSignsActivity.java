/*
 * Shows a daily snapshot profile's vital-signs figures on a Data tab and its chart images on a
 * Charts tab, both browsed with horizontal swipes. onCreate reads the profile from the launching
 * Intent, binds the figure TextViews and schedules getData on the main-thread handler. getData
 * shows a progress dialog while a worker thread fetches and parses the data set, then posts
 * setDataOnSwipe to fill the views and sends a message that dismisses the dialog. Touch events go
 * through a GestureDetector: onFling either moves dataIndex and reruns setDataOnSwipe, or flips
 * the ViewFlipper, depending on the current tab.
 */
package com.tms.android.dsp.report;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TabHost;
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

public class VitalSignsActivity extends TabActivity implements GestureDetector.OnGestureListener {

	protected DailySnapshotProfile profile;
	protected ProgressDialog pd;
	/**
	 * Decoded once in onCreate and shared as the placeholder bitmap of every chart image view
	 * until its download finishes.
	 */
	protected Bitmap loading;
	
	/**
	 * Minimum horizontal travel, in pixels, between the down and up events of a fling before
	 * onFling treats it as a swipe.
	 */
	private static final int SWIPE_MIN_DISTANCE = 250;
    /**
     * Minimum horizontal fling speed in pixels per second; the sign is dropped with Math.abs so it
     * applies to both directions.
     */
    private static final int SWIPE_THRESHOLD_VELOCITY = 150;
    
	/**
	 * Position in dataset of the column on screen; onFling moves it by one and setDataOnSwipe
	 * clamps it into range before use.
	 */
	protected int dataIndex = 0;
    
    // swipeable data
    protected VitalSignsDataColumn data;
    /**
     * Filled by the worker thread in getData and read on the main thread by setDataOnSwipe; it
     * stays null until a non-empty response body has been parsed.
     */
    protected ArrayList<VitalSignsDataColumn> dataset;
    
    protected DataFormatter format = new DataFormatter(LoadMaster.getLoadmasterContext());
    protected GestureDetector gestureScanner;
    /**
     * Holds one TouchImageView per image name, in the order getImages added them.
     */
    protected ViewFlipper vf;
	
	/**
	 * Tab 0 is the Data tab and tab 1 the Charts tab; onFling relies on this order to decide what
	 * a swipe moves.
	 */
	private TabHost tabHost;
	
	// Date row
	protected TextView date;
	protected TextView dayOfWeek;
	
	// Revenue
	protected TextView schedShipRev;
	protected TextView schedDelRev;	
	protected TextView billedRevenue;
	protected TextView grossRevenue;
	protected TextView fuelSurcharge;
	protected TextView fuelSurchargePercentage;
	protected TextView totalAccessorials;
	protected TextView accessorialPercentages;
	protected TextView revenue;
	protected TextView revenueGoal;
	protected TextView revenueDifference;
	protected TextView revenueGoalPercentage;
	protected TextView projectedProfit;
	
	// Lane
	protected TextView billedMiles;
	protected TextView loadedMiles;
	protected TextView emptyMiles;
	protected TextView totalMiles;
	protected TextView deadheadPercentage;
	protected TextView deadheadPercentageGoal;
	protected TextView deadheadPercentageDifference;
	protected TextView revenuePerLoadedMile;
	protected TextView revenuePerLoadedMileGoal;
	protected TextView revenuePerLoadedMileDifference;
	protected TextView grossRevenueTotalMiles;
	protected TextView grossRevenuePerMileGoal;
	protected TextView grossRevenuePerMileDifference;
	protected TextView revenuePerWorkingTractor;
	
	// Orders
	protected TextView numberOfOrders;
	protected TextView orderAverageBillMiles;
	protected TextView revenuePerTractor;
	protected TextView revenuePerTractorGoal;
	protected TextView revenuePerTractorDifference;
	
	//Internal Movement
	protected TextView ordersEntered;
	protected TextView dispatchesMade;
	protected TextView dispatchesCompleted;
	protected TextView ordersPerTractorPerWeek;
	
	// Driver
	protected TextView driverExits;
	protected TextView accidents;
	protected TextView accidentCost;
	protected TextView osd;
	protected TextView serviceFailures;
	
	// Tractor / Trailer
	protected TextView totalTractors;
	protected TextView openTractors;
	protected TextView workingTractors;
	protected TextView inServicePercentage;
	protected TextView inServicePercentageGoal;
	protected TextView inServicePercentageDifference;
	protected TextView totalTrailers;
	protected TextView idleTrailers;
	protected TextView inServiceTrailers;
	protected TextView trailerUtilization;
	protected TextView trailerUtilizationGoal;
	protected TextView trailerUtilizationDifference;
	
	/**
	 * Setup order matters: setContentView must run before the findViewById lookups and getTabHost,
	 * and the placeholder bitmap must be decoded before getImages uses it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent i = getIntent();
		
		this.loading = BitmapFactory.decodeResource(getResources(), R.drawable.loading); 
		this.profile = (DailySnapshotProfile)i.getSerializableExtra("profile");
		this.gestureScanner = new GestureDetector(this);
		
		setContentView(R.layout.activity_vital_signs);
				
		vf = (ViewFlipper) findViewById(R.id.vitalSignsChartsFlipper);
		
		Resources res = getResources();
		
		tabHost = this.getTabHost();
		// Each tab's content is an existing layout view found by id, so no separate activity is
		// launched per tab.
		tabHost.addTab(tabHost.newTabSpec("data")
				.setIndicator("Data", res.getDrawable(R.drawable.book))
				.setContent(R.id.vitalSignsTabData));
		
		tabHost.addTab(tabHost.newTabSpec("charts")
				.setIndicator("Charts", res.getDrawable(R.drawable.line_chart))
				.setContent(R.id.vitalSignsTabCharts));
			
		// Starting on the Data tab means the first swipes page through the data columns rather
		// than the images.
		tabHost.setCurrentTab(0);
		
		date = (TextView)findViewById(R.id.date);
		dayOfWeek= (TextView)findViewById(R.id.dayOfWeek);
    	
    	// Revenue
    	schedShipRev = (TextView)findViewById(R.id.schedShipRev);
    	schedDelRev = (TextView)findViewById(R.id.schedDelRev);
    	billedRevenue = (TextView)findViewById(R.id.billedRev);
    	grossRevenue = (TextView)findViewById(R.id.grossRev);
    	fuelSurcharge = (TextView)findViewById(R.id.fuelSurcharge);
    	fuelSurchargePercentage = (TextView)findViewById(R.id.fuelSurchargePercentage);
    	totalAccessorials = (TextView)findViewById(R.id.totalAccessorials);
    	accessorialPercentages = (TextView)findViewById(R.id.accessorialsPercentage);
    	
    	revenue = (TextView)findViewById(R.id.revenue);
    	revenueGoal = (TextView)findViewById(R.id.revenueGoal);
    	revenueDifference = (TextView)findViewById(R.id.revenueDifference);
    	revenueGoalPercentage = (TextView)findViewById(R.id.revenueGoalPercentage);
    	projectedProfit = (TextView)findViewById(R.id.projectedProfit);
    	
    	// Lane
    	billedMiles = (TextView)findViewById(R.id.billedMiles);
    	loadedMiles = (TextView)findViewById(R.id.loadedMiles);
    	emptyMiles = (TextView)findViewById(R.id.emptyMiles);
    	totalMiles = (TextView)findViewById(R.id.totalMiles);
    	deadheadPercentage = (TextView)findViewById(R.id.deadheadPercentage);
    	deadheadPercentageGoal = (TextView)findViewById(R.id.deadheadPercentageGoal);
    	deadheadPercentageDifference = (TextView)findViewById(R.id.deadheadPercentageDifference);
    	revenuePerLoadedMile = (TextView)findViewById(R.id.revenuePerLoadedMile);
    	revenuePerLoadedMileGoal = (TextView)findViewById(R.id.revenuePerLoadedMileGoal);
    	revenuePerLoadedMileDifference = (TextView)findViewById(R.id.revenuePerLoadedMileDifference);
    	grossRevenueTotalMiles = (TextView)findViewById(R.id.grossRevenueTotalMiles);
    	grossRevenuePerMileGoal = (TextView)findViewById(R.id.grossRevenuePerMileGoal);
    	grossRevenuePerMileDifference = (TextView)findViewById(R.id.grossRevenuePerMileDifference);
    	
    	// Orders
    	numberOfOrders = (TextView)findViewById(R.id.numberOfOrders);
    	orderAverageBillMiles = (TextView)findViewById(R.id.orderAverageBillMiles);
    	revenuePerTractor = (TextView)findViewById(R.id.revenuePerTractor);
    	revenuePerTractorGoal = (TextView)findViewById(R.id.revenuePerTractorGoal);
    	revenuePerTractorDifference = (TextView)findViewById(R.id.revenuePerTractorDifference);
    	revenuePerWorkingTractor = (TextView)findViewById(R.id.revenuePerWorkingTractor);
    	
    	//Internal Movement
    	ordersEntered = (TextView)findViewById(R.id.ordersEntered);
    	dispatchesMade = (TextView)findViewById(R.id.dispatchesMade);
    	dispatchesCompleted = (TextView)findViewById(R.id.dispatchesCompleted);
    	ordersPerTractorPerWeek = (TextView)findViewById(R.id.ordersPerTractorPerWeek);
    	
    	// Driver
    	driverExits = (TextView)findViewById(R.id.driverExits);
    	accidents = (TextView)findViewById(R.id.accidents);
    	accidentCost = (TextView)findViewById(R.id.accidentCost);
    	osd = (TextView)findViewById(R.id.osd);
    	serviceFailures = (TextView)findViewById(R.id.serviceFailures);
    	
    	// Tractor / Trailer
    	totalTractors = (TextView)findViewById(R.id.totalTractors);
    	openTractors = (TextView)findViewById(R.id.openTractors);
    	workingTractors = (TextView)findViewById(R.id.workingTractors);
    	inServicePercentage = (TextView)findViewById(R.id.inServicePercentage);
    	inServicePercentageGoal = (TextView)findViewById(R.id.inServicePercentageGoal);
    	inServicePercentageDifference = (TextView)findViewById(R.id.inServicePercentageDifference);
    	totalTrailers = (TextView)findViewById(R.id.totalTrailers);
    	idleTrailers = (TextView)findViewById(R.id.idleTrailers);
    	inServiceTrailers = (TextView)findViewById(R.id.inServiceTrailers);
    	trailerUtilization = (TextView)findViewById(R.id.trailerUtilization);
    	trailerUtilizationGoal = (TextView)findViewById(R.id.trailerUtilizationGoal);
    	trailerUtilizationDifference = (TextView)findViewById(R.id.trailerUtilizationDifference);
        
    	dataScroller = (ScrollView)findViewById(R.id.vitalSignsTabData);
    	// Makes the EditTexts inside the data tab unfocusable, so the figures are shown but cannot
    	// take focus.
    	disableForm(dataScroller);
    	// load data
		handler.postDelayed(getData, 250);
		// Image downloads start right away, in parallel with the data request.
		getImages(vf, profile);
	}

	/**
	 * The views get the event first, then the detector sees it too and its result is returned, so
	 * a swipe is still recognised over the ScrollView, which would otherwise consume it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		return gestureScanner.onTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		return gestureScanner.onTouchEvent(me);
	}
	
	/**
	 * Returning true claims the gesture at its down event; GestureDetector needs that to go on to
	 * report a fling.
	 */
	public boolean onDown(MotionEvent e) {
		return true;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		try {
            if ((e1.getX() > e2.getX()) && (Math.abs(e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE) && (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)) {
                // Left Swipe
            	if (tabHost.getCurrentTab() == 0) {
            		dataIndex++;
            		// Only the index changes here; setDataOnSwipe clamps it and redraws the views
            		// on the main thread.
            		handler.post(setDataOnSwipe);
            	} else {
            		// Image
            		vf.showPrevious();
            	}
            } else if ((e2.getX() > e1.getX()) && (Math.abs(e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE) && (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)) {
                // Right Swipe
            	if (tabHost.getCurrentTab() == 0) {
            		dataIndex--;
					handler.post(setDataOnSwipe);
            	} else {
            		vf.showNext();
            	}
            }
		} catch (Exception e) {
			
		}
		return true;
	}
	
	/**
	 * Bound to the main looper, so messages sent from the worker thread are handled on the UI
	 * thread, where the dialog may be dismissed. Any message dismisses pd, which getData has
	 * created before the worker starts.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			pd.dismiss();
		}
	};
	
	/**
	 * Redraws every figure view from dataset at dataIndex. It is posted both after loading, with
	 * the index at 0, and after each swipe.
	 */
	private Runnable setDataOnSwipe = new Runnable() {
		public void run() {
			// nothing to show until data has been loaded
			if (dataset == null || dataset.isEmpty()) {
				return;
			}
			
			// Clamping writes back to the field. With 5 columns, a swipe from index 4 gives 5,
			// which clamps back to 4, so further swipes keep the last column and the next opposite
			// swipe goes straight to 3.
			if (dataIndex < 1) {
				dataIndex = 0;
			} else if (dataIndex >= dataset.size()) {
				dataIndex = dataset.size() - 1;
			}
			
			data = dataset.get(dataIndex);
			
			// The "days" test runs first, so a value containing both "days" and "Per" is labelled
			// "Total".
			if (data.getDateOrValue().contains("days")) {
				setTextData(date, "Total");
			} else if (data.getDateOrValue().contains("Per")) {
				setTextData(date, "Average");
			} else {
				setTextData(date, data.getDateOrValue());
			}
			
			setTextData(dayOfWeek, data.getDayOfWeek());
			
			setTextData(schedShipRev, data.getSchedShipRev());
			setTextData(schedDelRev, data.getSchedDelRev());
			setTextData(billedRevenue, data.getBilledRevenue());
			setTextData(grossRevenue, data.getGrossRevenue());
			setTextData(fuelSurcharge, data.getFuelSurcharge());
			setTextData(fuelSurchargePercentage, data.getFuelSurchargePercentage());
			setTextData(totalAccessorials, data.getTotalAccessorials());
			setTextData(accessorialPercentages, data.getAccessorialsPercentage());
			setTextData(revenue, data.getRevenue());
			setTextData(revenueGoal, data.getRevenueGoal());
			setTextData(revenueDifference, data.getRevenueDifference());
			setTextData(revenueGoalPercentage, data.getRevenueGoalPercentage());
			setTextData(projectedProfit, data.getProjectedProfit());
			setTextData(billedMiles, data.getBilledMiles());
			setTextData(loadedMiles, data.getLoadedMiles());
			setTextData(emptyMiles, data.getEmptyMiles());
			setTextData(totalMiles, data.getTotalMiles());
			setTextData(deadheadPercentage, data.getDeadheadPercentage());
			setTextData(deadheadPercentageGoal, data.getDeadheadPercentageGoal());
			setTextData(deadheadPercentageDifference, data.getDeadheadPercentageDifference());
			setTextData(revenuePerLoadedMile, data.getRevenuePerLoadedMile());
			setTextData(revenuePerLoadedMileGoal, data.getRevenuePerLoadedMileGoal());
			setTextData(revenuePerLoadedMileDifference, data.getRevenuePerLoadedMileDifference());
			setTextData(grossRevenueTotalMiles, data.getGrossRevenueTotalMiles());
			setTextData(grossRevenuePerMileGoal, data.getGrossRevenuePerMileGoal());
			setTextData(grossRevenuePerMileDifference, data.getGrossRevenuePerMileDifference());
			setTextData(revenuePerWorkingTractor, data.getRevenuePerWorkingTractor());
			
			// Orders
			setTextData(numberOfOrders, String.valueOf(data.getNumberOfOrders()));
			setTextData(orderAverageBillMiles, data.getOrderAverageBillMiles());
			
			// Revenue Per Tractor
			setTextData(revenuePerTractor, data.getRevenuePerTractor());
			setTextData(revenuePerTractorGoal, data.getRevenuePerTractorGoal());
			setTextData(revenuePerTractorDifference, data.getRevenuePerTractorDifference());
			
			// Internal Movement
			setTextData(ordersEntered, String.valueOf(data.getOrdersEntered()));
			setTextData(dispatchesMade, String.valueOf(data.getDispatchesMade()));
			setTextData(dispatchesCompleted, String.valueOf(data.getDispatchesCompleted()));
			setTextData(ordersPerTractorPerWeek, String.valueOf(data.getOrdersPerTractorPerWeek()));
			
			// Driver
			setTextData(driverExits, String.valueOf(data.getDriverExits()));
			setTextData(accidents, String.valueOf(data.getAccidents()));
			setTextData(accidentCost, data.getAccidentCost());
			setTextData(osd, String.valueOf(data.getOsd()));
			setTextData(serviceFailures, String.valueOf(data.getServiceFailures()));
			
			// Tractor-Trailer
			setTextData(totalTractors, String.valueOf(data.getTotalTractors()));
			setTextData(openTractors, String.valueOf(data.getOpenTractors()));
			setTextData(workingTractors, String.valueOf(data.getWorkingTractors()));
			setTextData(inServicePercentage, data.getInServicePercentage());
			setTextData(inServicePercentageGoal, data.getInServicePercentageGoal());
			setTextData(inServicePercentageDifference, data.getInServicePercentageDifference());
			setTextData(totalTrailers, String.valueOf(data.getTotalTrailers()));
			setTextData(idleTrailers, String.valueOf(data.getIdleTrailers()));
			setTextData(inServiceTrailers, String.valueOf(data.getInServiceTrailers()));
			setTextData(trailerUtilization, data.getTrailerUtilization());
			setTextData(trailerUtilizationGoal, data.getTrailerUtilizationGoal());
			setTextData(trailerUtilizationDifference, data.getTrailerUtilizationDifference());
		}
	};
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {}
	
	/**
	 * Runs on the main thread so that the ProgressDialog is created there; only the network call
	 * and parsing move to the worker thread.
	 */
	private Runnable getData = new Runnable() {
		public void run() {
			pd = ProgressDialog.show(VitalSignsActivity.this, "", "Loading data", true);
			Thread t = new Thread() {
		           public void run() {
		              // Gives the new worker thread a message queue of its own. prepare may be
		              // called only once per thread, which holds because each run starts a fresh
		              // Thread.
		              Looper.prepare();
		              try {                                        
		                 // Get data from API
		            	  WebServiceQuery ws = new WebServiceQuery(getApplicationContext(), URLEncoder.encode(profile.getId(), "UTF-8"), WebServiceQuery.VITAL_SIGNS_DATA);
		            	  TmsResponse response = ws.callWebService();
		            	  
		            	  if (!Util.isEmptyString(response.getBody())) {
		            		  VitalSignsParser parser = new VitalSignsParser();
		            		  
		            		  // Written from the worker thread; the views are only touched later,
		            		  // inside setDataOnSwipe on the main thread.
		            		  dataset = (ArrayList<VitalSignsDataColumn>)parser.parseDataSet(response.getBody());
		            		  
		            		  if (dataset != null && dataset.size() > 0) {
		            			  // An empty or null result leaves the previous views untouched,
		            			  // but the dialog is still dismissed.
		            			  handler.post(setDataOnSwipe);
		            		  }
		            		  
		            		  handler.sendEmptyMessage(0);	
		            	  }
		              }
		              catch(Exception e) {
		            	  Log.e("Loadmaster", "Unable to retrieve vital signs data");
		              }

		              // Sent on every path, including an empty body or an exception, so the
		              // loading dialog never stays up after the attempt ends.
		              handler.sendEmptyMessage(0);
		           }
		       };
		       t.start();
		}
	};
	
	/**
	 * Normalises a value before showing it: null, empty and the "-1" marker all become a single
	 * space, so the view keeps its height.
	 */
	private void setTextData(TextView t, String v) {
		try {
			
			if (v != null && v.equals("-1")) {
				v = " ";
			}
			
			if (v == null || v.equalsIgnoreCase("")) {
				v = " ";
			}
			
			t.setText(v);
			
			// Text starting with "-" gets the ARGB value 0xFFFF0000 (opaque red), so negative
			// figures such as a shortfall against a goal stand out; the blanked "-1" no longer
			// starts with "-" and stays black.
			if (v.startsWith("-")) {
				t.setTextColor(-0x10000);
			} else {
				// the views are reused for each day shown
				t.setTextColor(Color.BLACK);
			}
				
		} catch (Exception e) {
			// A failure affects only this one view; the caller goes on with the remaining fields.
			Log.i("Loadmaster", e.getMessage());
		}
		
	}
	
	/**
	 * Each image gets its placeholder view added to the flipper at once, so the flipper order
	 * follows the name list no matter which download finishes first.
	 */
	private void getImages(ViewFlipper vf, DailySnapshotProfile profile) {
		ArrayList<String> images = profile.getImageFileNames();
		
		for (String image : images) {
			try {
				// A server-relative path with both the profile id and the image name URL-encoded
				// as query parameters; FileDownloader receives it as is.
				String url = "/vitalSigns/image?id=" + URLEncoder.encode(profile.getId(), "UTF-8") + "&imageName=" + URLEncoder.encode(image, "UTF-8");
							
				TouchImageView imageView = new TouchImageView(this);
				
				imageView.setImageBitmap(loading);
				vf.addView(imageView);
				
				PopulateImageView task = new PopulateImageView(imageView);
				task.execute(new String[] { url });
			} catch (Exception ex) {
				Log.e("Loadmaster", "Unable to load vital signs image. "+ex.getMessage());
			}
		}
	}
	
	private class PopulateImageView extends AsyncTask<String, Void, Bitmap> {
		/**
		 * A weak reference, so a download still running does not keep the image view, and through
		 * it the activity, from being collected.
		 */
		private final WeakReference<TouchImageView> imageViewReference;
		
		public PopulateImageView(TouchImageView imageView) {
			imageViewReference = new WeakReference<TouchImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			
			try {
				if (imageViewReference != null) {
					return FileDownloader.downloadBitmap(params[0]);
				}
			} catch (Exception e) {
				Log.d("Loadmaster", "Could not download image.");
			}
	         
	         return null;
		}
		
		@Override
	    protected void onPostExecute(Bitmap bitmap) {
	      // A cancelled task must not touch the view, so its result is dropped here.
	      if (isCancelled()) {
	         bitmap = null;
	      }

	      if (imageViewReference != null) {
	    	 TouchImageView imageView = imageViewReference.get();
	         
	    	 // The bitmap is set only if the view still exists and the download succeeded;
	    	 // otherwise the loading placeholder stays.
	    	 if (imageView != null && bitmap != null) {
	            imageView.setImageBitmap(null);
	            imageView.setImageBitmap(bitmap);
	         } 
	      }
	    }
	}
	
	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
		
		// free up memory for the images
		unbindDrawables(findViewById(R.id.vitalSignsTabCharts));
		
		// Only a request to the VM; after the chart views are detached, their bitmaps can be
		// reclaimed sooner.
		System.gc();
	}
	
	/**
	 * Walks the tree depth-first: it clears each view's background callback so the drawable stops
	 * referring to the view, then removes the children of each group after they have been handled.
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
	 * Recursive walk that only enters groups with children. Any EditText found at any depth is
	 * made unfocusable, while other views are left as they are.
	 */
	private void disableForm(ViewGroup group) {
		int count = group.getChildCount();
		View view;
		
		for (int i = 0; i < count; i++) {
			view = group.getChildAt(i);
										
			if (view instanceof EditText) {
				((EditText)view).setFocusable(false);
			}
			
			if (view instanceof ViewGroup && ((ViewGroup)view).getChildCount() > 0) {
				disableForm((ViewGroup)view);
			}
		}
	}
	
	/**
	 * Assigned in onCreate from the Data tab's content view and used only as the root passed to
	 * disableForm.
	 */
	protected ScrollView dataScroller;
}
