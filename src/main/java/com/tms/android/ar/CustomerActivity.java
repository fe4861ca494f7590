/*
 * Shows one customer record as swipeable pages (general details, contacts, comments), or a single
 * search form when the starting intent has a "searchMode" extra. The current Customer lives in the
 * intent's "data" extra. That extra is read again whenever it is needed and is replaced after a
 * comment is created or an update succeeds. The general page registers itself with the activity,
 * so the options menu can switch it into edit mode, send the changed fields as a customerPost XML
 * element, or run an advanced search. Network calls run on worker threads and return results
 * through the static uiHandler, which also controls the shared progress bar and progress dialog.
 */
package com.tms.android.ar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.Toast;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.ar.report.ParamAgedARActivity;
import com.tms.android.ar.report.ParamCustomerRevenue;
import com.tms.android.ar.report.ParamUnbilledOrders;
import com.tms.android.dsp.City;
import com.tms.android.dsp.report.ParamServiceFailures;
import com.tms.android.general.Comment;
import com.tms.android.general.CommentAdapter;
import com.tms.android.general.CommentCreateActivity;
import com.tms.android.general.CommentListFragment;
import com.tms.android.general.ContactListFragment;
import com.tms.android.general.Permissions;
import com.tms.android.general.ThumbListActivity;
import com.tms.android.imaging.ImagesListActivity;
import com.tms.android.lib.CurrencyEdit;
import com.tms.android.lib.DateEdit;
import com.tms.android.lib.DateInputFilter;
import com.tms.android.lib.DecimalInputFilter;
import com.tms.android.lib.EmptyListHandler;
import com.tms.android.lib.GeocodedCityEdit;
import com.tms.android.lib.GeocodedEdit;
import com.tms.android.lib.ThumbEdit;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.UrlEdit;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.CustomerParser;
import com.tms.android.parsers.SalespersonParser;

import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

public class CustomerActivity extends ActionBarActivity {

	/**
	 * The {@link android.support.v4.view.PagerAdapter} that will provide
	 * fragments for each of the sections. We use a {@link FragmentPagerAdapter}
	 * derivative, which will keep every loaded fragment in memory. If this
	 * becomes too memory intensive, it may be best to switch to a
	 * {@link android.support.v4.app.FragmentStatePagerAdapter}.
	 */
	SectionsPagerAdapter mSectionsPagerAdapter;

	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	ViewPager mViewPager;
	/**
	 * Read by onCreateOptionsMenu to swap the Edit and Send items, and by the general fragment to
	 * skip the salesperson lookup while editing; only changeEditMode sets it.
	 */
	boolean editMode;
	Permissions perms;
	/**
	 * Same intent that onCreate reads "data" and "searchMode" from.
	 */
	Intent i;
	/**
	 * Set both by the pager adapter and by the fragment's own onCreateView, so the menu handlers
	 * reach the live instance even when the fragment manager restores a fragment without calling
	 * getItem.
	 */
	CustomerGeneralFragment generalFragment;
	/**
	 * Request codes for startActivityForResult: CREATE_COMMENT is handled by the activity, the
	 * other two by CustomerGeneralFragment.onActivityResult.
	 */
	static final int CREATE_COMMENT = 0;
	static final int CITY_REQUEST = 1;
	static final int SALESPERSON_REQUEST = 2;

	/**
	 * Static so the nested static fragment and worker-thread callbacks can show or hide it; it is
	 * looked up again in each onCreate.
	 */
	static ProgressBar pb;
	/**
	 * Shared between sendUpdateRequest, which shows it, and the posted Runnable that dismisses it
	 * after the web call ends.
	 */
	static ProgressDialog pd;
	Customer customer;
	/**
	 * Worker threads in this file post every view change through this handler instead of touching
	 * views directly.
	 */
	static Handler uiHandler = new Handler();
	/**
	 * Written by the update worker thread and read by the Runnable it posts last, which decides
	 * whether to leave edit mode.
	 */
	static boolean updateSucces = false;
	/**
	 * Shared filter arrays that setupSearch attaches to numeric and date fields so search input
	 * keeps the expected format.
	 */
	static InputFilter[] decimalFilter = { new DecimalInputFilter() };
	static InputFilter[] dateFilter = { new DateInputFilter() };
	EmptyListHandler emptyListHandler = new EmptyListHandler();
	TableLayout layout;
	boolean searchMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_generic_view_pager);
		// Later code reads the customer from the intent again, because the "data" extra is
		// rewritten after updates and new comments.
		customer = (Customer) this.getIntent().getSerializableExtra("data");
		i = getIntent();

		pb = (ProgressBar) findViewById(R.id.progressBar);
		pb.setVisibility(View.GONE);
		perms = new Permissions(this);

		// Only whether the extra is present matters; its value is never read.
		searchMode = (i.hasExtra("searchMode"));
		// Create the adapter that will return a fragment for each of the three
		// primary sections
		// of the activity.
		mSectionsPagerAdapter = new SectionsPagerAdapter(
				getSupportFragmentManager(), searchMode);

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);

	}

	/**
	 * Called only from changeEditMode, which then invalidates the menu so onCreateOptionsMenu runs
	 * again with the new value.
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public boolean getEditMode() {
		return this.editMode;
	}

	/**
	 * Builds the menu each time it is invalidated, so visibility follows the current editMode and
	 * permissions; items are hidden rather than removed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.customer, menu);
		MenuItem menuItem;

		// If we're in search mode, only display the Advanced Search button
		if (!searchMode) {
			// Hide the menu groups that the service version does not support.
			if (LoadMaster.SERVICE_VERSION < 4) {
				// Each versioned group is hidden when the service version is below its number; for
				// example, version 5 keeps groups 4 and 5 and hides 6 and 7.
				menu.setGroupVisible(R.id.menuGroup_customer_4, false);
			}
			if (LoadMaster.SERVICE_VERSION < 5) {
				menu.setGroupVisible(R.id.menuGroup_customer_5, false);
			}
			if (LoadMaster.SERVICE_VERSION < 6) {
				menu.setGroupVisible(R.id.menuGroup_customer_6, false);
			}
			if (LoadMaster.SERVICE_VERSION < 7) {
				menu.setGroupVisible(R.id.menuGroup_customer_7, false);
			}

			// Hides single items by permission; the loop variable shadows the field i but is only
			// an index here.
			for (int i = 0; i < menu.size(); i++) {
				switch (menu.getItem(i).getItemId()) {
				case R.id.menu_create_comment:
					if (!perms.isAllowed(Permissions.PERMS_CUSTOMER_COMMENT)) {
						menu.getItem(i).setVisible(false);
					}
					break;
				case R.id.menu_report_service_failures:
					if (!perms.isAllowed(Permissions.PERMS_REPORT_SERVICE_FAILURE))
						menu.getItem(i).setVisible(false);
					break;
				case R.id.menu_images:
					if (!perms.isImagingAllowed(Permissions.PERMS_IMAGING_CUSTOMER)) {
						menu.getItem(i).setVisible(false);
					}
					break;
				// Edit and Send are mutually exclusive: Edit shows only outside edit mode and with
				// update permission, Send only inside edit mode.
				case R.id.menu_edit:
					if (editMode
							|| !perms
									.isAllowed(Permissions.PERMS_UPDATE_CUSTOMER)) {
						menu.getItem(i).setVisible(false);
					}
					break;
				case R.id.menu_send:
					if (!editMode) {
						menu.getItem(i).setVisible(false);
					}
					break;
				case R.id.menu_aged_ar:
					if (!perms.isAllowed(Permissions.PERMS_REPORT_CUSTOMER_AGING)) {
						menu.getItem(i).setVisible(false);
					}

					break;
				case R.id.menu_customer_revenue:
					if (!perms.isAllowed(Permissions.PERMS_REPORT_CUSTOMER_REVENUE)) {
						menu.getItem(i).setVisible(false);
					}
					break;
				case R.id.menu_unbilled_orders:
					if (!perms.isAllowed(Permissions.PERMS_REPORT_UNBILLED_ORDERS)) {
						menu.getItem(i).setVisible(false);
					}
					break;
				case R.id.menu_advanced_search:
					// This menu should never be visible except in search mode.
					menuItem = menu.getItem(i);
					menuItem.setVisible(false);
					break;
				}
			}
		} else {
			// In search mode every versioned group is hidden, and advanced search is not hidden
			// because the loop that hides it is skipped.
			menu.setGroupVisible(R.id.menuGroup_customer_4, false);
			menu.setGroupVisible(R.id.menuGroup_customer_5, false);
			menu.setGroupVisible(R.id.menuGroup_customer_6, false);
			menu.setGroupVisible(R.id.menuGroup_customer_7, false);
		}
		return true;
	}

	/**
	 * Every action works on the customer currently stored in the intent, so it sees any update or
	 * comment reload that has already replaced the extra.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i = getIntent();
		Customer customer = (Customer) i.getExtras().getSerializable("data");
		Intent intent = new Intent();
		switch (item.getItemId()) {
		case R.id.menu_create_comment:
			intent.setClass(getApplicationContext(), CommentCreateActivity.class);
			intent.putExtra("commentable", customer);
			startActivityForResult(intent, CREATE_COMMENT);
			break;
		case R.id.menu_report_service_failures:
			intent.setClass(getApplicationContext(), ParamServiceFailures.class);
			intent.putExtra("id", customer.getId());
			intent.putExtra("rowType", "C");
			startActivity(intent);
			break;
		case R.id.menu_images:
			Intent imagesIntent = new Intent();
			imagesIntent.setClass(getApplicationContext(),
					ImagesListActivity.class);
			imagesIntent.putExtra("type", "C");
			imagesIntent.putExtra("id", customer.getId());
			startActivity(imagesIntent);
			break;
		case R.id.menu_edit:
			// Edit, Send and Advanced Search all go through generalFragment, so they rely on page
			// 0 having been created.
			generalFragment.changeEditMode(true);
			break;
		case R.id.menu_send:
			generalFragment.sendUpdateRequest();
			break;
		case R.id.menu_aged_ar:
			intent.setClass(getApplicationContext(), ParamAgedARActivity.class);
			intent.putExtra("id", customer.getId());
			startActivity(intent);
			break;
		case R.id.menu_customer_revenue:
			intent.setClass(getApplicationContext(), ParamCustomerRevenue.class);
			intent.putExtra("id", customer.getId());
			startActivity(intent);
			break;
		case R.id.menu_unbilled_orders:
			intent.setClass(getApplicationContext(), ParamUnbilledOrders.class);
			intent.putExtra("id", customer.getId());
			startActivity(intent);
			break;
		case R.id.menu_advanced_search:
			generalFragment.performSearch();
			break;
		}

		return true;

	}

	/**
	 * Results for requests started by the fragment are passed to it through
	 * super.onActivityResult; only the comment-creation result is handled here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("Loadmaster", "requestCode=" + requestCode + ", resultCode="
				+ resultCode);
		// if creating new comment
		if (resultCode == RESULT_OK && requestCode == CREATE_COMMENT) {
			/*
			 * If the comment list is not shown, reload the comments into the
			 * customer stored in the intent data instead.
			 */
			customer = (Customer) getIntent().getSerializableExtra("data");
			// The bar is hidden by the final posted Runnable on every path through the worker
			// thread.
			pb.setVisibility(View.VISIBLE);
			Thread t = new Thread() {
				public void run() {
					// Prepares a Looper so code on this worker thread that needs one, such as
					// creating a Handler, does not throw.
					Looper.prepare();
					// The comments page this screen shows is refreshed in place. The comments are
					// also stored on the customer in the intent, so that page shows them when it
					// is created again later.
					if (CommentListFragment.isShownIn(CustomerActivity.this)) {
						CommentListFragment.comments = Comment.getCommentsForRecord(
								CustomerActivity.this,
								"C", customer.getId());
						customer.setComments(CommentListFragment.comments);
						getIntent().putExtra("data", customer);
						// With comments, a new adapter is built off the UI thread but attached to
						// the list view only inside the posted Runnable.
						if (CommentListFragment.comments.size() > 0) {
							CommentListFragment.commentsAdapter = new CommentAdapter(
									CustomerActivity.this, CommentListFragment.comments);
							uiHandler.post(new Runnable() {

								@Override
								public void run() {
									CommentListFragment.listViewComments.setAdapter(CommentListFragment.commentsAdapter);
									CommentListFragment.commentsAdapter.notifyDataSetChanged();
									pb.setVisibility(View.GONE);
								}

							});

						} else {
							emptyListHandler.sendEmptyMessage(0);
						}
					} else {
						customer.setComments(Comment
								.getCommentsForRecord(
										CustomerActivity.this,
										"C",
										customer.getId()));
						getIntent().putExtra("data", customer);
					}
					// Posted on both branches, so the progress bar is cleared whether the comments
					// page was visible or not.
					uiHandler.post(new Runnable() {

						@Override
						public void run() {
							pb.setVisibility(View.GONE);
						}

					});
				}
			};
			t.start();

		}
	}

	public void showMessageToast(String message) {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Mirrors the activity's searchMode; decides how many pages exist.
		 */
		boolean searchMode = false;

		public SectionsPagerAdapter(FragmentManager fm, boolean searchMode) {
			super(fm);
			this.searchMode = searchMode;
		}

		/**
		 * Positions 1 and 2 return null in search mode, but getCount then reports a single page,
		 * so they are never requested.
		 */
		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = new CustomerGeneralFragment();
				generalFragment = (CustomerGeneralFragment) fragment;
				break;
			case 1:
				if (!searchMode)
					fragment = new ContactListFragment();
				break;

			case 2:
				if (!searchMode)
					fragment = new CommentListFragment();
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Search mode shows only the general page; otherwise the pages are general, contacts
			// and comments, in that order.
			return (searchMode) ? 1 : 3;

		}

		/**
		 * Titles come from string resources, upper-cased in the default locale; any other position
		 * gets a null title.
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			Locale l = Locale.getDefault();
			String title = null;
			switch (position) {
			case 0:
				title = getString(R.string.activity_general_general_title)
						.toUpperCase(l);
				break;
			case 1:
				title = getString(R.string.activity_contacts_list_title)
						.toUpperCase(l);
				break;
			case 2:
				title = getString(R.string.activity_comments_list_title)
						.toUpperCase(l);
				break;
			}
			return title;
		}
	}

	/**
	 * General Information child fragment for Customer. Displays a very curt
	 * view of a customer for inspection.
	 * 
	 */
	public static class CustomerGeneralFragment extends Fragment {

		View rootView;
		Activity activity;
		Intent activityIntent;
		TableLayout tableLayout;

		EditText id;
		EditText name;
		GeocodedEdit addr1;
		GeocodedEdit addr2;
		GeocodedCityEdit csz;
		UrlEdit website;
		EditText businessHours;
		ThumbEdit salesperson;
		CurrencyEdit balance;
		CurrencyEdit highBalance;
		CurrencyEdit pastDue;
		DateEdit lastShip;
		DateEdit lastBill;
		DateEdit lastPayment;
		EditText ordersBilled;
		EditText ordersPaid;
		CurrencyEdit avgBill;
		EditText avgPayDays;
		CurrencyEdit creditLimit;
		Spinner creditAppsReceived;
		DateEdit creditCheckDate;
		Spinner creditStatus;
		boolean searchMode;
		Customer customer;

		public CustomerGeneralFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.fragment_customer_general,
					container, false);

			/**
			 * Create the tableLayout and populate with data.
			 */
			tableLayout = (TableLayout) rootView
					.findViewById(R.id.tableLayout);
			// Registering here, not only in getItem, keeps the activity's menu handlers pointing
			// at the fragment that actually has views.
			activity = getActivity();
			((CustomerActivity) activity).generalFragment = this;
			activityIntent = activity.getIntent();
			// Computed from the intent again so the fragment agrees with the activity's
			// searchMode.
			searchMode = activityIntent.hasExtra("searchMode");
			customer = (Customer) activityIntent
					.getSerializableExtra("data");

			id = (EditText) rootView.findViewById(R.id.id);
			name = (EditText) rootView.findViewById(R.id.name);
			addr1 = (GeocodedEdit) rootView.findViewById(R.id.addr1);
			addr2 = (GeocodedEdit) rootView.findViewById(R.id.addr2);
			csz = (GeocodedCityEdit) rootView.findViewById(R.id.csz);
			website = (UrlEdit) rootView.findViewById(R.id.website);
			businessHours = (EditText) rootView.findViewById(R.id.hours);
			salesperson = (ThumbEdit) rootView.findViewById(R.id.salesperson);
			balance = (CurrencyEdit) rootView.findViewById(R.id.balance);
			highBalance = (CurrencyEdit) rootView
					.findViewById(R.id.hi_balance);
			pastDue = (CurrencyEdit) rootView.findViewById(R.id.past_due);
			lastShip = (DateEdit) rootView.findViewById(R.id.last_ship);
			lastBill = (DateEdit) rootView.findViewById(R.id.last_bill);
			lastPayment = (DateEdit) rootView.findViewById(R.id.last_payment);
			ordersBilled = (EditText) rootView
					.findViewById(R.id.orders_billed);
			ordersPaid = (EditText) rootView.findViewById(R.id.orders_paid);
			avgBill = (CurrencyEdit) rootView.findViewById(R.id.avg_bill);
			avgPayDays = (EditText) rootView.findViewById(R.id.avg_pay_days);
			creditLimit = (CurrencyEdit) rootView
					.findViewById(R.id.credit_limit);
			creditAppsReceived = (Spinner) rootView
					.findViewById(R.id.credit_app_rec);
			creditCheckDate = (DateEdit) rootView
					.findViewById(R.id.credit_check_date);
			creditStatus = (Spinner) rootView
					.findViewById(R.id.credit_status);
			// Looked up again before it is configured; the button opens the thumb list only while
			// the text field is focusable, meaning in search or edit mode.
			salesperson = (ThumbEdit) rootView.findViewById(R.id.salesperson);
			salesperson.setThumbKind("SALESPERSON");
			salesperson.getIntent().setClass(
					getActivity().getApplicationContext(),
					ThumbListActivity.class);

			salesperson
					.setButtonOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if (salesperson.getEditText().isFocusable())
								startActivityForResult(
										salesperson.getIntent(),
										SALESPERSON_REQUEST);
						}

					});
			// Older service versions have no credit data, so the credit header and its rows are
			// hidden.
			if (LoadMaster.SERVICE_VERSION < 6) {
				rootView.findViewById(R.id.credit_limit_tablerow)
						.setVisibility(View.GONE);
				rootView.findViewById(R.id.credit_header).setVisibility(
						View.GONE);
				rootView.findViewById(R.id.credit_app_received_tablerow)
						.setVisibility(View.GONE);
				rootView.findViewById(R.id.credit_check_date_tablerow)
						.setVisibility(View.GONE);
				rootView.findViewById(R.id.credit_status_tablerow)
						.setVisibility(View.GONE);
			}
			// Search mode goes to the currency and URL edits before the branch, because both setup
			// paths depend on it.
			balance.setSearchMode(searchMode);
			highBalance.setSearchMode(searchMode);
			pastDue.setSearchMode(searchMode);
			avgBill.setSearchMode(searchMode);
			website.setSearchMode(searchMode);
			creditLimit.setSearchMode(searchMode);
			if (searchMode)
				setupSearch();
			else
				setupDisplay();
			return rootView;
		}

		public TableLayout getLayout() {
			return tableLayout;
		}

		/**
		 * Unlocks every field for query entry and puts the composite edits in search mode; past
		 * due is hidden because it is not offered as a search field.
		 */
		private void setupSearch() {
			setFieldsEnabled(true);
			getActivity().setTitle("Customer Search");
			salesperson.getEditText().setTextColor(Color.BLACK);
			salesperson.setThumbVisible(true);

			addr1.setSearchMode(true);
			addr2.setSearchMode(true);
			csz.setSearchMode();
			creditCheckDate.setSearchMode();
			lastShip.setSearchMode();
			lastBill.setSearchMode();
			lastPayment.setSearchMode();

			// Numeric and date filters limit what can be typed into fields that become search
			// criteria.
			balance.getEdit().setFilters(decimalFilter);
			highBalance.getEdit().setFilters(decimalFilter);
			lastShip.getEditText().setFilters(dateFilter);
			lastBill.getEditText().setFilters(dateFilter);
			lastPayment.getEditText().setFilters(dateFilter);
			ordersBilled.setFilters(decimalFilter);
			ordersPaid.setFilters(decimalFilter);
			avgBill.getEdit().setFilters(decimalFilter);
			avgPayDays.setFilters(decimalFilter);
			creditLimit.getEdit().setFilters(decimalFilter);

			rootView.findViewById(R.id.pastDueTableRow).setVisibility(
					View.GONE);

		}

		/**
		 * Also re-run after a successful update, so it reads the customer from the intent instead
		 * of trusting the field.
		 */
		private void setupDisplay() {
			setFieldsEnabled(false);
			getActivity().setTitle("Customer");
			// getExtras() is used here, so this path expects the intent to carry extras.
			customer = (Customer) getActivity().getIntent()
					.getExtras().getSerializable("data");
			// Prime the geocodable edits
			addr1.setGeocodable(customer);
			addr2.setGeocodable(customer);
			csz.setGeocodable(customer);
			// Prime the city geocodable edit (different method in base class)
			// and date edit controls
			csz.setDisplayMode();
			creditCheckDate.setDisplayMode();
			lastShip.setDisplayMode();
			lastBill.setDisplayMode();
			lastPayment.setDisplayMode();
			// Disable the thumb edit button
			salesperson.setThumbVisible(false);
			// Display the salesperson text in the edit as a URL
			salesperson.getEditText().setTextColor(
					getResources().getColor(R.color.link_blue));

			this.id.setText(customer.getId());
			this.name.setText(customer.getName());
			this.website.setText(customer.getWebsite());
			this.businessHours.setText(customer.getBusinessHours());
			this.salesperson.setText(customer.getSalespersonId());
			this.balance.setCurrency(customer.getBalance());
			this.highBalance.setCurrency(customer.getHighBalance());
			this.pastDue.setCurrency(customer.getPastDue());
			this.lastShip.setText(customer.getLastShipdate());
			this.lastBill.setText(customer.getLastBillDate());
			this.lastPayment.setText(customer.getLastPayment());
			this.ordersBilled.setText(customer.getOrdersBilled());
			this.ordersPaid.setText(customer.getOrdersPaid());
			this.avgBill.setCurrency(customer.getAverageBill());
			this.avgPayDays.setText(customer.getAveragePayDays());
			this.creditLimit.setCurrency(customer.getCreditLimit());
			// Position 1 holds True, position 2 holds False.
			this.creditAppsReceived
					.setSelection(customer.isCreditAppReceived() ? 1 : 2);
			this.creditCheckDate.setDate(customer.getCreditCheckDate());
			// Select the spinner index of the customer's credit status.
			this.creditStatus.setSelection(customer
					.getCreditStatusIndex());
			// If reading the address fails, the error is logged, the other fields keep their
			// values and the address text is set to black.
			try {
				this.addr1.setText(customer.getAddr1());
				this.addr2.setText(customer.getAddr2());
				this.csz.setText(customer.getCSZ());
			} catch (Exception ex) {
				Log.e("Loadmaster", "Unable to get customer address.");
				this.addr1.setTextColor(Color.BLACK);
				this.addr2.setTextColor(Color.BLACK);

			}
			try {
				// The salesperson text is made clickable only when the customer has a salesperson
				// id; otherwise it stays plain text.
				if (!Util.isEmptyString(customer.getSalespersonId())) {
					this.salesperson.setFocusable(true);
					salesperson.getEditText()
							.setOnClickListener(
									new View.OnClickListener() {

										@Override
										public void onClick(View arg0) {
											launchSalespersonActivity();
										}

									});
				}
			} catch (Exception ex) {
				Log.i("Loadmaster", ex.getMessage());
			}
		}

		/**
		 * Fetches the salesperson's details on a worker thread and opens SalespersonActivity with
		 * the first parsed record; nothing happens in edit mode.
		 */
		private void launchSalespersonActivity() {
			// If we're in edit mode, we won't worry about getting salesperson
			// data.
			if (!((CustomerActivity) getActivity()).getEditMode()) {
				CustomerActivity.pb.setVisibility(View.VISIBLE);
				Thread t = new Thread() {
					public void run() {
						Looper.prepare();
						try {
							// URLEncoder turns spaces into "+", which is then changed to "%20";
							// for example "J SMITH" becomes "J+SMITH", then "J%20SMITH".
							WebServiceQuery ws = new WebServiceQuery(
									getActivity(), URLEncoder.encode(
											customer.getSalespersonId(), "UTF-8")
											.replace("+", "%20"),
									WebServiceQuery.SALESPERSON_DETAIL);
							final TmsResponse response = ws.callWebService();
							// A null body skips parsing, and the final posted Runnable still hides
							// the progress bar.
							if (response.getBody() != null) {
								uiHandler.post(new Runnable() {

									@Override
									public void run() {
										/*
										 * Send the webservice response to the
										 * SalespersonParser and parse the data.
										 */
										SalespersonParser sParser = new SalespersonParser(
												WebServiceQuery.SALESPERSON_DETAIL);
										List<Salesperson> salespersons = sParser
												.parseDataSet(response.getBody());
										// An empty result returns without navigating; the progress
										// bar is cleared by the separate Runnable posted after
										// this one.
										if (salespersons.isEmpty())
											return;
										Intent salespersonActivity = new Intent();
										salespersonActivity
												.setClass(getActivity()
														.getApplicationContext(),
														SalespersonActivity.class);
										salespersonActivity.putExtra("data",
												salespersons.get(0));
										CustomerActivity.pb
												.setVisibility(View.GONE);
										startActivity(salespersonActivity);
									}

								});
							}
						} catch (Exception ex) {
							Log.e("Loadmaster", "Unable to parse results");
						}
						// Always posted, including after an exception, so the bar cannot stay
						// visible.
						uiHandler.post(new Runnable() {

							@Override
							public void run() {
								CustomerActivity.pb.setVisibility(View.GONE);
							}

						});
					}
				};
				t.start();
			}
		}

		

		/**
		 * Enables or disables the fragment's field edit controls.
		 * 
		 * @param enabled
		 *            Indicates whether the fields are focusable.
		 */
		private void setFieldsEnabled(boolean enabled) {
			this.id.setFocusable(enabled);
			this.name.setFocusable(enabled);
			this.addr1.setFocusable(enabled);
			this.addr2.setFocusable(enabled);
			this.csz.setFocusable(enabled);
			this.website.setFocusable(enabled);
			this.businessHours.setFocusable(enabled);
			this.salesperson.setFocusable(enabled);
			this.salesperson.setFocusableInTouchMode(enabled);
			this.balance.setEditEnabled(enabled);
			this.highBalance.setEditEnabled(enabled);
			this.pastDue.setEditEnabled(enabled);
			this.lastShip.setFocusable(enabled);
			this.lastBill.setFocusable(enabled);
			this.lastPayment.setFocusable(enabled);
			this.ordersBilled.setFocusable(enabled);
			this.ordersPaid.setFocusable(enabled);
			this.avgBill.setEditEnabled(enabled);
			this.avgPayDays.setFocusable(enabled);
			this.creditLimit.setEditEnabled(enabled);
			this.creditAppsReceived.setEnabled(enabled);
			this.creditStatus.setEnabled(enabled);
		}

		/**
		 * Collects the values typed into the table layout as a map, builds search XML with
		 * Customer.buildSearchXml, and hands it to CustomerSearchActivity as "params".
		 */
		public void performSearch() {
			String xml = Customer.buildSearchXml(Util
					.getSearchValuesAsMap(getLayout()));
			Log.d("Loadmaster", xml);
			Intent searchIntent = new Intent();
			searchIntent.setClass(getActivity().getApplicationContext(),
					CustomerSearchActivity.class);
			searchIntent.putExtra("params", xml);
			startActivity(searchIntent);
		}

		/**
		 * Switches between view and edit mode: stores the flag on the activity, rebuilds the menu
		 * so Edit or Send shows, and toggles each editable field.
		 */
		@SuppressWarnings("deprecation")
		public void changeEditMode(boolean editMode) {
			((CustomerActivity) getActivity()).setEditMode(editMode);
			// Invalidating makes onCreateOptionsMenu run again and read the editMode value just
			// set.
			ActivityCompat.invalidateOptionsMenu(getActivity());

			name.setFocusableInTouchMode(editMode);
			addr1.setFocusableInTouchMode(editMode);
			// The address and website edits reuse their search mode as the editing state, so the
			// flag is passed to both calls.
			addr1.setSearchMode(editMode);
			addr2.setFocusableInTouchMode(editMode);
			addr2.setSearchMode(editMode);
			csz.setFocusableInTouchMode(editMode);
			website.setFocusableInTouchMode(editMode);
			website.setSearchMode(editMode);
			businessHours.setFocusableInTouchMode(editMode);
			salesperson.setFocusableInTouchMode(editMode);
			creditLimit.setEditEnabled(editMode);
			/*
			 * Set the currency edit's button enabled state to the opposite of
			 * the edit mode state.
			 */
			creditLimit.setButtonEnabled(!editMode);
			creditLimit.getEdit().setFocusableInTouchMode(editMode);
			creditAppsReceived.setEnabled(editMode);
			creditCheckDate.setFocusable(editMode);
			creditStatus.setEnabled(editMode);
			this.salesperson.setThumbVisible(editMode);
			// If we're in edit mode,
			if (editMode) {
				// Set the salesperson text to black
				salesperson.getEditText().setTextColor(Color.BLACK);
				// Change the GeocodedCityEdit control's edit mode.
				csz.setUpdateMode();
				creditCheckDate.setEditMode();
				// The city button listener is attached only once, so repeated trips into edit mode
				// do not replace it.
				if (csz.getButtonOnClickListener() == null) {
					csz.setButtonOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							startActivityForResult(csz.getIntent(),
									CITY_REQUEST);
						}

					});
				}
			} else {
				salesperson.getEditText().setTextColor(
						getResources().getColor(R.color.link_blue));
				// Leaving edit mode puts the salesperson and website text back in link colour and
				// the city and date edits back in display mode.
				csz.setDisplayMode();
				website.setTextColor(getResources().getColor(R.color.link_blue));
				creditCheckDate.setDisplayMode();
			}

		}

		/**
		 * Handles the city and salesperson pickers this fragment started; cancelled results leave
		 * the fields unchanged.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
				case CITY_REQUEST:
					csz.setCity((City) data.getSerializableExtra("CITY"));
					break;
				case SALESPERSON_REQUEST:
					salesperson.setText(data.getStringExtra("result"));
					break;
				}
			}
		}

		/**
		 * Compares each editable field with the stored customer and writes only the changed ones
		 * into one customerPost element, which is sent on a worker thread. On success the returned
		 * customer replaces the intent's "data" extra and the display is refreshed.
		 */
		private void sendUpdateRequest() {
			final StringBuilder xml = new StringBuilder("<customerPost ");
			final String NULL = "NULL";
			boolean hasChanged = false;
			// The id attribute is always written; changed fields are added after it by the Util
			// helpers, which are all passed this same builder.
			xml.append("id=\"").append(customer.getId()).append("\" ");
			// Name
			if (Util.hasChanged(customer.getName(), name.getText()
					.toString())) {
				Util.getEditTextXmlForUpdate(xml, name);
				hasChanged = true;
			}
			// Address line 1
			if (Util.hasChanged(customer.getAddr1(), addr1.getText()
					.toString())) {
				Util.getEditTextXmlForUpdate(xml, addr1);
				hasChanged = true;
			}
			// Address line 2
			if (Util.hasChanged(customer.getAddr2(), addr2.getText()
					.toString())) {
				Util.getEditTextXmlForUpdate(xml, addr2);
				hasChanged = true;
			}
			// The city is sent whenever a city was picked in the city picker, even if it matches
			// the stored one.
			if (csz.getCity() != null) {
				Util.getGeocodedCityEditXmlForUpdate(xml, csz);
				hasChanged = true;
			}
			// WWW
			if (Util.hasChanged(customer.getWebsite(),
					website.getText().toString())) {
				Util.getEditTextXmlForUpdate(xml, website);
				hasChanged = true;
			}
			// Business hours
			if (Util.hasChanged(customer.getBusinessHours(), businessHours
					.getText().toString())) {
				Util.getEditTextXmlForUpdate(xml, businessHours);
				hasChanged = true;
			}
			// Salesperson
			if (Util.hasChanged(customer.getSalespersonId(), salesperson
					.getText().toString())) {
				Util.getThumbEditXmlForUpdate(xml, salesperson);
				hasChanged = true;
			}
			/*
			 * Credit limit - we have to check for null values, as the original
			 * credit limit value could have been null. If it is null, we will
			 * not update the value.
			 */
			if (customer.getCreditLimit() != null
					&& Util.hasChanged(customer.getCreditLimit()
							.getDisplayAmount(), creditLimit.getEdit().getText()
							.toString())) {
				Util.getCurrencyEditXmlForUpdate(xml, creditLimit);
				hasChanged = true;
			}
			// Only position 1 counts as "received", so both position 0 and position 2 compare as
			// false.
			if (Util.hasChanged(customer.isCreditAppReceived(),
					(creditAppsReceived.getSelectedItemPosition() == 1))) {
				Util.getBooleanSpinnerXmlForUpdate(xml, creditAppsReceived);
				hasChanged = true;
			}
			if (Util.hasChanged(customer.getCreditCheckDate(),
					creditCheckDate.getDate())) {
				Util.getDateEditXmlForUpdate(xml, creditCheckDate);
				hasChanged = true;
			}
			/*
			 * If the spinner selected index != 0, check if the customer's
			 * current credit status value has changed.
			 */
			if (creditStatus.getSelectedItemPosition() != 0) {
				// A new status is sent as the first character of the spinner item's text; for
				// example an item reading "Xyz" is sent as X.
				if (customer.getCreditStatusIndex() != creditStatus
						.getSelectedItemPosition()) {
					xml.append(creditStatus.getTag().toString()).append("=\"")
							.append(creditStatus.getSelectedItem().toString().charAt(0))
									.append("\" ");
					hasChanged = true;
				}
			} else if (customer.getCreditStatus() != null) {
				// Position 0 means no status is chosen; if the customer had one, the attribute is
				// sent as "NULL" to clear it.
				xml.append(creditStatus.getTag().toString()).append("=\"")
						.append(NULL).append("\" ");
				hasChanged = true;
			}

			// Closes the element; with no changes it holds only the id attribute and is never
			// sent.
			xml.append("/>");
			// With nothing changed, no request is made and the screen simply returns to view mode.
			if (!hasChanged) {
				((CustomerActivity) getActivity())
						.showMessageToast("No values have changed.");
				changeEditMode(false);
			} else {
				// pd is dismissed by the Runnable posted at the end of the worker thread.
				pd = ProgressDialog
						.show(getActivity(), "", "Updating customer...");
				Thread t = new Thread() {
					public void run() {
						Looper.prepare();
						try {
							// No key is passed, so everything the server needs comes from the XML
							// body.
							WebServiceQuery ws = new WebServiceQuery(
									getActivity(), "",
									WebServiceQuery.UPDATE_CUSTOMER);
							final TmsResponse response = ws
									.callWebService(xml.toString());

							// Check for the presence of a response body.
							if (Util.isEmptyString(response.getBody())) {
								// An empty body counts as failure: the exception jumps to the
								// catch block, which shows a message asking for a manual requery.
								updateSucces = false;
								throw new Exception(
										"Customer data could not be received from the server.");
							}
							// Check whether the service resposne code was less
							// than 400.
							if (response.getCode() < 400) {
								// Any code below 400 is treated as success, and the body is parsed
								// as customer detail data.
								CustomerParser parser = new CustomerParser(
										WebServiceQuery.CUSTOMER_DETAIL);
								List<Customer> customers = parser
										.parseDataSet(response.getBody());

								// When parsing yields no customer, the old extra stays in place
								// but the display is still refreshed from it.
								if (customers.size() > 0)
									getActivity()
											.getIntent()
											.putExtra("data", customers.get(0));

								/*
								 * Store the updated customer in the intent and
								 * refresh the display.
								 */
								updateSucces = true;
								// Posted with a 500 ms delay, so it runs after the immediately
								// posted Runnable below that dismisses the dialog and leaves edit
								// mode.
								uiHandler.postDelayed(new Runnable() {

									@Override
									public void run() {
										setupDisplay();
									}

								}, 500);
							} else {
								// For codes 400 and up, the response body is shown as the error
								// text and the fields stay in edit mode.
								updateSucces = false;
								// Show the response body as a message.
								uiHandler.postDelayed(new Runnable() {

									@Override
									public void run() {
										((CustomerActivity) getActivity())
												.showMessageToast(response
														.getBody());
									}

								}, 500);
							}
						} catch (Exception ex) {
							Log.e("Loadmaster",
									"Unable to reload customer data due to "
											+ ex.getMessage());
							// Failures land here, including the empty-body exception; updateSucces
							// keeps whatever value was last written.
							uiHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									((CustomerActivity) getActivity())
											.showMessageToast("Unable to reload customer data. Please requery the customer manually.");
								}

							}, 500);

						}
						// Posted without delay, so it runs before any of the 500 ms delayed
						// messages queued above it.
						uiHandler.post(new Runnable() {

							@Override
							public void run() {
								// Leaves edit mode only on success, so a failed update keeps the
								// user's edits on screen for another try.
								pd.dismiss();
								if (updateSucces) {
									changeEditMode(false);
								}
							};

						});
					}
				};
				t.start();
			}
		}
	}
}
