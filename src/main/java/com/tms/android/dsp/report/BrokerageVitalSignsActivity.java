/*
 * Shows a brokerage profile's daily figures on a Data tab of read-only text boxes and its chart
 * images on a Charts tab. onCreate reads the profile from the intent, builds both tabs, binds and
 * locks the text boxes, then posts getData to the main-thread handler and starts one image
 * download per chart. getData shows a progress dialog and queries the web service on a worker
 * thread; the parsed columns go into dataset, and setDataOnSwipe paints column dataIndex on the
 * main thread. Horizontal flings either step dataIndex and repaint or flip the chart flipper,
 * depending on the selected tab.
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
import android.widget.ViewFlipper;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.FileDownloader;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.TouchImageView;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.BrokerageVitalSignsParser;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The class BrokerageVitalSignsActivity.
 */
public class BrokerageVitalSignsActivity extends TabActivity implements
		GestureDetector.OnGestureListener {

	/** The profile. */
	protected DailyBrokProfile profile;

	/**
	 * Text boxes bound in onCreate and filled from the current column by setDataOnSwipe.
	 */
	EditText date;
	EditText dayOfWeek;
	EditText shippedRevenue;
	EditText deliveredRevenue;
	EditText billedRev;
	EditText grossRevenue;
	EditText fuelSurcharge;
	EditText fuelSurchargePercentage;
	EditText totalAccessorials;
	EditText accessorialsPercentage;
	EditText revenue;
	EditText revenueGoal;
	EditText revenueDifference;
	EditText revenueGoalPercentage;
	EditText margin;
	EditText marginGoal;
	EditText marginDifference;
	EditText percentMargin;
	EditText percentMarginGoal;
	EditText percentMarginDifference;
	EditText targetPay;
	EditText targetPayDifference;
	EditText percentTargetMargin;
	EditText percentTargetMarginDifference;
	EditText movementCount;
	EditText movementCountGoal;
	EditText movementCountDifference;
	EditText loadedMiles;
	EditText movementAvgMiles;
	EditText movementsEntered;
	EditText dispatchesMade;
	EditText dispatchesCompleted;
	EditText serviceFailures;
	EditText carriersAdded;
	EditText telemarketingCallsMade;
	EditText customersServiced;
	EditText negativeMarginMoves;
	EditText customersAdded;
	EditText ordersBilled;
	EditText cashReceipts;
	EditText collectionCalls;

	/** The data set that will contain the data columns for each date. */
	protected ArrayList<BrokerageVitalSignsDataColumn> dataset;

	/** The current data column. */
	protected BrokerageVitalSignsDataColumn data;

	/** The index of the current data column. */
	protected int dataIndex = 0;

	/** The gesture scanner. */
	protected GestureDetector gestureScanner;

	/**
	 * Fling thresholds compared in onFling: the horizontal travel in pixels and the horizontal
	 * speed in pixels per second, as GestureDetector reports them.
	 */
	private static final int SWIPE_MIN_DISTANCE = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 150;

	/** The chart view flipper. */
	protected ViewFlipper vf;

	/** initial starting image. */
	protected Bitmap loading;

	/** The data scroller. */
	ScrollView dataScroller;

	/** Pop up progress dialog until data finishes loading. */
	protected ProgressDialog pd;

	/** The tab host that contains all information for the activity. */
	private TabHost tabHost;

	/** The data formatter. */
	protected DataFormatter format = new DataFormatter(
			LoadMaster.getLoadmasterContext());

	/** The handler that dismisses the progress dialog and runs posted tasks. */
	private Handler handler = new Handler(Looper.getMainLooper()) {

		/** {@inheritDoc} */
		@Override
		public void handleMessage(Message msg) {
			// pd is assigned on the main thread before the worker thread starts, so it is already
			// set when any message from that thread arrives here.
			pd.dismiss();
		}
	};

	/** retrieve the data from the server. */
	private Runnable getData = new Runnable() {
		public void run() {
			// Runs on the main looper through handler, which ProgressDialog.show needs because it
			// creates a window.
			pd = ProgressDialog.show(BrokerageVitalSignsActivity.this, "",
					"Loading data", true);
			Thread t = new Thread() {
				public void run() {
					// Gives this worker thread a Looper so that code run on it which requires one
					// can create Handlers.
					Looper.prepare();
					try {
						// The profile id is URL-encoded as UTF-8 before it goes into the query.
						WebServiceQuery ws = new WebServiceQuery(
								getApplicationContext(), URLEncoder.encode(
										profile.getId(), "UTF-8"),
								WebServiceQuery.BROKERAGE_VITAL_SIGNS_DATA);
						TmsResponse response = ws.callWebService();
						if (response.getBody() != null) {
							BrokerageVitalSignsParser parser = new BrokerageVitalSignsParser();
							// dataset is written on this worker thread and read on the main thread
							// only through setDataOnSwipe, which is posted after this assignment.
							dataset = (ArrayList) parser.parseDataSet(response.getBody());
							if (dataset != null && dataset.size() > 0) {
								// Views may only be touched on the UI thread, so the first column
								// is painted through the main-thread handler, and only when at
								// least one column was parsed.
								handler.post(setDataOnSwipe);
							}
							handler.sendEmptyMessage(0);
						}
					} catch (Exception e) {
						Log.e("Loadmaster",
								"Unable to retrieve vital signs data");
					}
					// Sent after the try block, so the progress dialog is dismissed even when the
					// call or the parse throws.
					handler.sendEmptyMessage(0);
				}
			};
			t.start();

		}
	};

	/** Set the data for the text boxes in the activity. */
	private Runnable setDataOnSwipe = new Runnable() {
		public void run() {
			// Guards against a swipe that arrives before the data has loaded or when the server
			// returned no columns.
			if (dataset == null || dataset.isEmpty()) {
				return;
			}
			// Clamps the index so swiping past either end stays on the end column; with 5 columns,
			// a left swipe at index 4 makes dataIndex 5, which becomes 4, and a right swipe at 0
			// gives -1, which becomes 0.
			if (dataIndex < 1) {
				dataIndex = 0;
			} else if (dataIndex >= dataset.size()) {
				dataIndex = dataset.size() - 1;
			}

			data = dataset.get(dataIndex);
			// Summary columns are relabelled: a date containing "days" shows "Total", one
			// containing "Per" shows "Average"; a date containing both shows "Total" because that
			// test comes first.
			if (data.getDate().contains("days")) {
				setTextData(date, "Total");
			} else if (data.getDate().contains("Per")) {
				setTextData(date, "Average");
			} else {
				setTextData(date, data.getDate());
			}

			// Every value goes through setTextData, which blanks missing or -1 values and colours
			// negative ones red.
			setTextData(dayOfWeek, data.getDayOfWeek());
			setTextData(shippedRevenue, data.getShippedRevenue());
			setTextData(deliveredRevenue, data.getDeliveredRevenue());
			setTextData(billedRev, data.getBilledRevenue());
			setTextData(grossRevenue, data.getGrossRevenue());
			setTextData(fuelSurcharge, data.getFuelSurcharge());
			setTextData(fuelSurchargePercentage, data.getPercentFuelSurcharge());
			setTextData(totalAccessorials, data.getTotalAccessorials());
			setTextData(accessorialsPercentage, data.getPercentAccessorial());
			setTextData(revenue, data.getRevenue());
			setTextData(revenueGoal, data.getRevenueGoal());
			setTextData(revenueDifference, data.getRevenueDifference());
			setTextData(revenueGoalPercentage,
					data.getPercentRevenueGoal());
			setTextData(margin, data.getMargin());
			setTextData(marginGoal, data.getMarginGoal());
			setTextData(marginDifference, data.getMarginDifference());
			setTextData(percentMargin, data.getPercentMargin());
			setTextData(percentMarginGoal, data.getPercentMarginGoal());
			setTextData(percentMarginDifference,
					data.getPercentMarginDifference());
			setTextData(targetPay, data.getTargetPay());
			setTextData(targetPayDifference,
					data.getTargetPayDifference());
			setTextData(percentTargetMargin, data.getPercentTargetMargin());
			setTextData(percentTargetMarginDifference,
					data.getPercentTargetMarginDifference());
			setTextData(movementCount, data.getMovementCount());
			setTextData(movementCountGoal, data.getMovementCountGoal());
			setTextData(movementCountDifference,
					data.getMovementCountDifference());
			setTextData(loadedMiles, data.getLoadedMiles());
			setTextData(movementAvgMiles, data.getMovementAvgMileage());
			setTextData(movementsEntered, data.getMovementsEntered());
			setTextData(dispatchesMade, data.getDispatchesMade());
			setTextData(dispatchesCompleted, data.getDispatchesCompleted());
			setTextData(serviceFailures, data.getServiceFailures());
			setTextData(carriersAdded, data.getCarriersAdded());
			setTextData(telemarketingCallsMade,
					data.getTelemarketingCallsMade());
			setTextData(customersServiced, data.getCustomersServiced());
			setTextData(negativeMarginMoves, data.getNegativeMarginMoves());
			setTextData(customersAdded, data.getCustomersAdded());
			setTextData(ordersBilled, data.getOrdersBilled());
			setTextData(cashReceipts, data.getCashReceipts());
			setTextData(collectionCalls, data.getCollectionCalls());
		}
	};

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent i = getIntent();

		loading = BitmapFactory.decodeResource(getResources(),
				R.drawable.loading);
		profile = (DailyBrokProfile) i.getSerializableExtra("profile");

		// The activity itself is the gesture listener, so flings reach onFling below.
		gestureScanner = new GestureDetector(this);
		setContentView(R.layout.activity_brok_vital_signs);
		vf = (ViewFlipper) findViewById(R.id.vitalSignsChartsFlipper);
		Resources res = getResources();

		// Tab 0 is Data and tab 1 is Charts; onFling relies on index 0 meaning the Data tab.
		tabHost = getTabHost();
		tabHost.addTab(tabHost
				.newTabSpec("data")
				.setIndicator("Data", res.getDrawable(R.drawable.book))
				.setContent(R.id.vitalSignsTabData));
		tabHost.addTab(tabHost
				.newTabSpec("charts")
				.setIndicator("Charts",
						res.getDrawable(R.drawable.line_chart))
				.setContent(R.id.vitalSignsTabCharts));
		tabHost.setCurrentTab(0);

		// The Data tab content is this ScrollView, so disableForm can reach every text box by
		// walking it.
		dataScroller = (ScrollView) findViewById(R.id.vitalSignsTabData);

		/* Set the edit texts that will contain the data */
		date = (EditText) findViewById(R.id.date);
		dayOfWeek = (EditText) findViewById(R.id.dayOfWeek);
		shippedRevenue = (EditText) findViewById(R.id.shippedRevenue);
		deliveredRevenue = (EditText) findViewById(R.id.deliveredRevenue);
		billedRev = (EditText) findViewById(R.id.billedRev);
		grossRevenue = (EditText) findViewById(R.id.grossRevenue);
		fuelSurcharge = (EditText) findViewById(R.id.fuelSurcharge);
		fuelSurchargePercentage = (EditText) findViewById(R.id.fuelSurchargePercentage);
		totalAccessorials = (EditText) findViewById(R.id.totalAccessorials);
		accessorialsPercentage = (EditText) findViewById(R.id.accessorialsPercentage);
		revenue = (EditText) findViewById(R.id.revenue);
		revenueGoal = (EditText) findViewById(R.id.revenueGoal);
		revenueDifference = (EditText) findViewById(R.id.revenueDifference);
		revenueGoalPercentage = (EditText) findViewById(R.id.revenueGoalPercentage);
		margin = (EditText) findViewById(R.id.margin);
		marginGoal = (EditText) findViewById(R.id.marginGoal);
		marginDifference = (EditText) findViewById(R.id.marginDifference);
		percentMargin = (EditText) findViewById(R.id.percentMargin);
		percentMarginGoal = (EditText) findViewById(R.id.percentMarginGoal);
		percentMarginDifference = (EditText) findViewById(R.id.percentMarginDifference);
		targetPay = (EditText) findViewById(R.id.targetPay);
		targetPayDifference = (EditText) findViewById(R.id.targetPayDifference);
		percentTargetMargin = (EditText) findViewById(R.id.percentTargetMargin);
		percentTargetMarginDifference = (EditText) findViewById(R.id.percentTargetMarginDifference);
		movementCount = (EditText) findViewById(R.id.movementCount);
		movementCountGoal = (EditText) findViewById(R.id.movementCountGoal);
		movementCountDifference = (EditText) findViewById(R.id.movementCountDifference);
		loadedMiles = (EditText) findViewById(R.id.loadedMiles);
		movementAvgMiles = (EditText) findViewById(R.id.movementAvgMiles);
		movementsEntered = (EditText) findViewById(R.id.movementsEntered);
		dispatchesMade = (EditText) findViewById(R.id.dispatchesMade);
		dispatchesCompleted = (EditText) findViewById(R.id.dispatchesCompleted);
		serviceFailures = (EditText) findViewById(R.id.serviceFailures);
		carriersAdded = (EditText) findViewById(R.id.carriersAdded);
		telemarketingCallsMade = (EditText) findViewById(R.id.telemarketingCallsMade);
		customersServiced = (EditText) findViewById(R.id.customersServiced);
		negativeMarginMoves = (EditText) findViewById(R.id.negativeMarginMoves);
		customersAdded = (EditText) findViewById(R.id.customersAdded);
		ordersBilled = (EditText) findViewById(R.id.ordersBilled);
		cashReceipts = (EditText) findViewById(R.id.cashReceipts);
		collectionCalls = (EditText) findViewById(R.id.collectionCalls);

		// disable the edit texts so the keyboard won't popup when a box is
		// selected
		disableForm(dataScroller);

		// Posting with a 250 ms delay lets onCreate return and the layout appear before the
		// progress dialog and the web request start.
		handler.postDelayed(getData, 250);
		// Chart downloads start at once and run alongside the data request.
		getImages(vf, profile);
	}

	/** {@inheritDoc} */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The event is passed to the child views first so scrolling and image gestures keep
		// working, then the gesture detector sees it even if a child consumed it.
		super.dispatchTouchEvent(ev);
		return gestureScanner.onTouchEvent(ev);
	}

	/** {@inheritDoc} */
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		return gestureScanner.onTouchEvent(me);
	}

	/** {@inheritDoc} */
	@Override
	public boolean onDown(MotionEvent arg0) {
		// Returning true from onDown makes the detector keep tracking the gesture so that later
		// flings are reported.
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		try {
			// A leftward fling needs the start x to exceed the end x by more than 250 pixels at
			// over 150 pixels per second; for example 600 to 300 is 300 pixels and counts. On the
			// Data tab it moves to the next column, and on the Charts tab it shows the previous
			// image.
			if (e1.getX() > e2.getX()
					&& Math.abs(e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				if (tabHost.getCurrentTab() == 0) {
					dataIndex++;
					handler.post(setDataOnSwipe);
				} else {
					vf.showPrevious();
				}
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				if (tabHost.getCurrentTab() == 0) {
					dataIndex--;
					handler.post(setDataOnSwipe);
				} else {
					vf.showNext();
				}
			}
		} catch (Exception e) {

		}
		// Any exception in the fling handling is ignored, and the fling is still reported as
		// consumed.
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public void onLongPress(MotionEvent arg0) {

	}

	/** {@inheritDoc} */
	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		// Scrolls are reported as consumed so the detector does no further handling of them.
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public void onShowPress(MotionEvent arg0) {

	}

	/** {@inheritDoc} */
	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return true;
	}

	/**
	 * Sets the text data.
	 * 
	 * @param t
	 *            the text box that the data is to be inserted
	 * @param v
	 *            the data
	 */
	private void setTextData(EditText t, String v) {
		try {
			// a value of -1 is shown as a blank box
			if (v != null && v.equals("-1")) {
				v = " ";
			}
			// Null or empty values become a single space.
			if (v == null || v.equalsIgnoreCase("")) {
				v = " ";
			}
			t.setText(v);
			// Any value beginning with a minus sign, such as "-12.5", is shown in red; every other
			// value is reset to black because each box is reused for every column shown.
			if (v.startsWith("-")) {
				t.setTextColor(Color.RED);
			} else {
				// the views are reused for each day shown
				t.setTextColor(Color.BLACK);
			}
		} catch (Exception e) {
			// Failures while setting text are only logged, so one bad value does not stop the
			// remaining boxes from being filled.
			Log.i("Loadmaster", e.getMessage().toString());
		}
	}

	/**
	 * Downloads the chart images into the view flipper.
	 * 
	 * @param vf
	 *            the vf
	 * @param profile
	 *            the profile
	 */
	private void getImages(ViewFlipper vf, DailyBrokProfile profile) {
		// One TouchImageView per image name is added to the flipper in list order, so flipper
		// positions follow the profile's image order.
		ArrayList<String> images = profile.getImageFileNames();
		for (String image : images) {
			try {
				// The relative URL carries the encoded profile id and image name; FileDownloader
				// resolves and downloads it.
				String url = "/vitalSigns/brokerage/image"
						+ "?id=" + URLEncoder.encode(profile.getId(), "UTF-8")
						+ "&imageName=" + URLEncoder.encode(image, "UTF-8");
				TouchImageView imageView = new TouchImageView(this);

				// The loading bitmap is shown until the task replaces it with the downloaded
				// chart.
				imageView.setImageBitmap(loading);
				vf.addView(imageView);
				PopulateImageView task = new PopulateImageView(imageView);
				// Each image has its own task, so a failed download leaves only that view on the
				// loading bitmap.
				task.execute(new String[] { url });
			} catch (Exception ex) {
				Log.e("Loadmaster",
						"Unable to load vital signs image. " + ex.getMessage());
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void onDestroy() {
		// Drops any pending getData, setDataOnSwipe or dismiss message so none runs against a
		// destroyed activity, and closes a visible dialog so its window is not left attached.
		handler.removeCallbacksAndMessages(null);
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
		// Detaches drawable callbacks and removes every view under the Charts tab so the image
		// views and their bitmaps can be collected; System.gc then requests a collection.
		unbindDrawables(findViewById(R.id.vitalSignsTabCharts));
		System.gc();
	}

	/**
	 * Unbind the drawables.
	 * 
	 * @param view
	 *            the view whose underlying resources need to be removed
	 */
	private void unbindDrawables(View view) {
		// Clears each view's background callback before descending, then removes a group's
		// children once they have all been visited.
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
	 * Disable form.
	 * 
	 * @param group
	 *            the group which contains all views that should be disabled
	 */
	private void disableForm(ViewGroup group) {
		// Walks the tree recursively and makes every EditText it finds unfocusable, so tapping a
		// box does not open the keyboard; nested groups are entered only when they have children.
		int count = group.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = group.getChildAt(i);
			if (view instanceof EditText) {
				((EditText) view).setFocusable(false);
			}
			if (view instanceof ViewGroup
					&& ((ViewGroup) view).getChildCount() > 0) {
				disableForm((ViewGroup) view);
			}
		}
	}

	/**
	 * The Class PopulateImageView is an async task that populates the view with
	 * each image.
	 * 
	 */
	private class PopulateImageView extends AsyncTask<String, Void, Bitmap> {

		/** The image view reference. */
		private final WeakReference<TouchImageView> imageViewReference;

		/**
		 * Instantiates a new populate image view.
		 * 
		 * @param imageView
		 *            the image view in which the image is to be displayed
		 */
		public PopulateImageView(TouchImageView imageView) {
			// A weak reference lets the image view, and through it the activity, be collected
			// while a download is still running.
			imageViewReference = new WeakReference<TouchImageView>(imageView);
		}

		/** {@inheritDoc} */
		@Override
		protected Bitmap doInBackground(String... params) {
			try {
				if (imageViewReference != null) {
					// params[0] is the single URL passed by getImages; null is returned when the
					// download throws.
					return FileDownloader.downloadBitmap(params[0]);
				}
			} catch (Exception e) {
				Log.d("Loadmaster", "Could not download image.");
			}
			return null;
		}

		/** {@inheritDoc} */
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A cancelled task's result is discarded and the view keeps its loading bitmap.
			if (isCancelled()) {
				bitmap = null;
			}
			if (imageViewReference != null) {
				TouchImageView imageView = imageViewReference.get();
				if (imageView != null && bitmap != null) {
					// The view is cleared before the new bitmap is set; this runs only if the view
					// still exists and a bitmap arrived.
					imageView.setImageBitmap(null);
					imageView.setImageBitmap(bitmap);
				}
			}

		}

	}
}
