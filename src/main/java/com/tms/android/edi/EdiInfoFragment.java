/*
 * Shows one EDI order's fields in a table, or lets the user type search values into the same
 * fields. onCreateView picks the mode by whether the host activity's intent carries a searchMode
 * extra. It binds every view first, so setupSearch, setupDisplay and setFieldsEnabled depend on
 * running after it. Display mode reads an EdiOrder from the intent's data extra and fills the
 * views. Tapping the order id looks that order up on a worker thread and opens it in
 * OrderActivity, and tapping map errors opens EdiMapErrorListActivity. getInstance keeps one
 * shared fragment in a static field until clearInstance resets it.
 */
package com.tms.android.edi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;

import com.tms.android.R;
import com.tms.android.dsp.Order;
import com.tms.android.dsp.OrderActivity;
import com.tms.android.dsp.OrderGeneralFragment;
import com.tms.android.dsp.OrderRatingFragment;
import com.tms.android.general.Permissions;
import com.tms.android.lib.DateInputFilter;
import com.tms.android.lib.DecimalInputFilter;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.OrderParser;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

/**
 * UI Controller Object that displays EDI order info.
 *
 */
public class EdiInfoFragment extends Fragment {

	transient SharedPreferences prefs;
	/**
	 * Created along with the fragment. launchOrderActivity's worker thread posts all of its UI
	 * work through it.
	 */
	Handler uiHandler = new Handler();
	Intent i;

	View rootView;
	Activity activity;
	TableLayout layout;
	Resources res;
	Permissions perms;

	/** List of codes to d.b values from Spinner position */
	List<String> replyActionDbValues;
	/**
	 * Like the list above, entry i holds the stored value for spinner entry i. setupDisplay uses
	 * indexOf on the order's value to get the spinner position to select.
	 */
	List<String> tenderStatusDbValues;
	List<String> appTypeDbValues;
	/**
	 * Shown while an order lookup runs, and dismissed from the UI thread through uiHandler when
	 * the lookup ends.
	 */
	ProgressDialog pd;
	EdiOrder order;

	/**
	 * Later calls to getInstance return this same fragment until clearInstance sets the field back
	 * to null.
	 */
	static EdiInfoFragment instance;
	/**
	 * True when the intent has a searchMode extra at all; the extra's value is never read.
	 */
	boolean searchMode;

	/**
	 * Creates the fragment on the first call; every later call returns that same object.
	 */
	public static EdiInfoFragment getInstance() {
		if (instance == null) {
			instance = new EdiInfoFragment();
		}
		return instance;
	}

	//TODO: Any way to assure this is called when EdiInfoFragment is no longer used?
	public static void clearInstance() {
		instance = null;
	}

	Spinner direction;
	Spinner appType;
	Spinner tenderStatus;
	Spinner action;

	EditText partnerId;
	EditText altPartnerId;
	EditText version;
	EditText shipmentId;
	EditText carrierId;
	EditText ediOrderId;
	EditText purpose;
	EditText ediId;
	EditText respondByDate;
	EditText createDate;
	EditText gsDate;
	EditText isaControlNo;
	EditText gsControlNo;
	EditText stControlNo;
	EditText manifestId;
	EditText readyToSend;
	EditText error;
	EditText errorDescr;
	EditText replyCreateDate;
	EditText reason;
	EditText remarks;
	EditText replyError;
	EditText replyErrorDescr;
	EditText replyBatchId;
	EditText tvMapErrors;

	/** Set the date fields to only accept valid date string */
	static InputFilter[] dateFilter = new InputFilter[] { new DateInputFilter() };

	/** Set the decimal fields to only accept valid numbers */
	static InputFilter[] decimalFilter = new InputFilter[] { new DecimalInputFilter() };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_edi_info, container, false);
		layout = (TableLayout) rootView.findViewById(R.id.tableLayoutLoadTender);

		activity = getActivity();
		// The host activity's intent decides the mode and, in display mode, supplies the order
		// shown.
		i = activity.getIntent();
		searchMode = i.hasExtra("searchMode");
		perms = new Permissions(activity);

		res = getResources();
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);

		/** Get label to d.b values mapping */
		appTypeDbValues = Arrays.asList(res.getStringArray(R.array.edi_purpose_db_values));
		replyActionDbValues = Arrays.asList(res.getStringArray(R.array.edi_reply_action_db_values));
		tenderStatusDbValues = Arrays.asList(res.getStringArray(R.array.edi_tender_status_db_values));

		// Every view is looked up here before either setup path runs, because the setup methods
		// use these fields without null checks.
		partnerId = (EditText) rootView.findViewById(R.id.partnerId);
		altPartnerId = (EditText) rootView.findViewById(R.id.altPartnerId);
		version = (EditText) rootView.findViewById(R.id.version);
		direction = (Spinner) rootView.findViewById(R.id.direction);
		shipmentId = (EditText) rootView.findViewById(R.id.shipmentId);
		ediOrderId = (EditText) rootView.findViewById(R.id.orderId);
		purpose = (EditText) rootView.findViewById(R.id.purpose);
		appType = (Spinner) rootView.findViewById(R.id.appType);
		ediId = (EditText) rootView.findViewById(R.id.id);
		respondByDate = (EditText) rootView.findViewById(R.id.respondByDate);
		createDate = (EditText) rootView.findViewById(R.id.createDate);
		gsDate = (EditText) rootView.findViewById(R.id.gsDate);
		isaControlNo = (EditText) rootView.findViewById(R.id.isaControlNo);
		gsControlNo = (EditText) rootView.findViewById(R.id.gsControlNo);
		stControlNo = (EditText) rootView.findViewById(R.id.stControlNo);
		carrierId = (EditText)rootView.findViewById(R.id.carrierId);
		manifestId = (EditText) rootView.findViewById(R.id.manifestId);
		tenderStatus = (Spinner) rootView.findViewById(R.id.tenderStatus);
		readyToSend = (EditText) rootView.findViewById(R.id.readyToSend);
		error = (EditText) rootView.findViewById(R.id.error);
		errorDescr = (EditText) rootView.findViewById(R.id.errorDescr);
		action = (Spinner) rootView.findViewById(R.id.action);
		replyCreateDate = (EditText) rootView.findViewById(R.id.replyCreateDate);
		reason = (EditText) rootView.findViewById(R.id.reason);
		remarks = (EditText) rootView.findViewById(R.id.remarks);
		replyError = (EditText) rootView.findViewById(R.id.replyError);
		replyErrorDescr = (EditText) rootView.findViewById(R.id.replyErrorDescr);
		replyBatchId = (EditText) rootView.findViewById(R.id.replybatchId);
		tvMapErrors = (EditText) rootView.findViewById(R.id.mapErrors);

		//Hide fields based on privileges
		if(!perms.isAllowed(Permissions.PERMS_EDI_LOGISTICS)) {
			// Without logistics permission these rows stay hidden in both modes. setupDisplay may
			// set some of the same rows to GONE again, which changes nothing further.
			rootView.findViewById(R.id.tableRowCarrierId).setVisibility(View.GONE);
			rootView.findViewById(R.id.logisticsLabel).setVisibility(View.GONE);//Ok if logistics privs only //for now
			rootView.findViewById(R.id.tableRowManifestId).setVisibility(View.GONE);
			rootView.findViewById(R.id.tableRowTenderStatus).setVisibility(View.GONE);
			rootView.findViewById(R.id.tableRowReadyToSend).setVisibility(View.GONE);
			rootView.findViewById(R.id.tableRowLogisticsError).setVisibility(View.GONE);
			rootView.findViewById(R.id.tableRowLogisticsErrorDescr).setVisibility(View.GONE);
		}

		// Exactly one of the two setup paths runs each time the view is created.
		if(searchMode) {
			setupSearch();
		}
		else {
			setupDisplay();
		}

		return rootView;
	}//end onCreateView

	/**
	 * Set editable state of UI views for search mode
	 *
	 * @param enabled
	 */
	public void setFieldsEnabled(boolean enabled) {

		// Spinners are switched with setEnabled, while text fields use setFocusable instead.
		direction.setEnabled(enabled);
		appType.setEnabled(enabled);
		tenderStatus.setEnabled(enabled);
		action.setEnabled(enabled);

		// Turning focus off stops typing but not clicks. This lets the order-id and map-errors
		// fields still fire the listeners that setupDisplay attaches in read-only mode.
		partnerId.setFocusable(enabled);
		altPartnerId.setFocusable(enabled);
		version.setFocusable(enabled);
		shipmentId.setFocusable(enabled);
		ediOrderId.setFocusable(enabled);
		purpose.setFocusable(enabled);
		ediId.setFocusable(enabled);
		respondByDate.setFocusable(enabled);
		createDate.setFocusable(enabled);
		gsDate.setFocusable(enabled);
		isaControlNo.setFocusable(enabled);
		gsControlNo.setFocusable(enabled);
		stControlNo.setFocusable(enabled);
		carrierId.setFocusable(enabled);
		manifestId.setFocusable(enabled);
		readyToSend.setFocusable(enabled);
		error.setFocusable(enabled);
		errorDescr.setFocusable(enabled);
		replyCreateDate.setFocusable(enabled);
		reason.setFocusable(enabled);
		remarks.setFocusable(enabled);
		replyError.setFocusable(enabled);
		replyErrorDescr.setFocusable(enabled);
		replyBatchId.setFocusable(enabled);
		tvMapErrors.setFocusable(enabled);
	}//end setFieldsEnabled
	
	/**
	 * Get the shared layout container.
	 *
	 * @return
	 */
	public TableLayout getLayout() {
		return layout;
	}//end getLayout

	/**
	 * Setup the UI for searching EDI orders.
	 */
	public void setupSearch() {
		// The fields become editable first. Then the four date fields share one DateInputFilter
		// array, so typed text is checked as it is entered.
		setFieldsEnabled(true);
		/*
		 * Add some input filters
		 */
		respondByDate.setFilters(dateFilter);
		createDate.setFilters(dateFilter);
		gsDate.setFilters(dateFilter);
		replyCreateDate.setFilters(dateFilter);

		//Hide irrelevant fields
		rootView.findViewById(R.id.tableRowMapErrors).setVisibility(View.GONE);
		rootView.findViewById(R.id.tableRowLogisticsErrorDescr).setVisibility(View.GONE);

	}

	/**
	 * Setup the UI for displaying EDI orders.
	 */
	private void setupDisplay() {
		// Display mode is read-only, so the views are locked before they are filled.
		setFieldsEnabled(false);

		// The intent must carry an EdiOrder under data, because it is read here with no null
		// check.
		order = (EdiOrder) i.getExtras().getSerializable("data");
		List<EdiMapError>mapErrors = order.getEdiMapErrors();

		/*
		 * Fill the field with this object's data.
		 */
		partnerId.setText(order.getPartnerId());
		altPartnerId.setText(order.getAltPartnerId());
		version.setText(order.getVersion());
		direction.setSelection(order.getDirection().equals("I") ? 1 : 2);
		shipmentId.setText(order.getShipmentID());
		ediOrderId.setText(order.getOrderId());

		// The order id becomes tappable only when it is non-empty and the user may open orders;
		// otherwise tapping it does nothing.
		if (!Util.isEmptyString(order.getOrderId())	&& perms.isAllowed(Permissions.PERMS_ORDER)) {
			ediOrderId.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					launchOrderActivity(order.getOrderId());
				}
			});
		}

		purpose.setText(order.getPurpose());

		/** Populate spinner */
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item);
		// Fill adapter with display options
		adapter.add(order.getAppTypeDescr());
		// The adapter holds only this order's one description, so the spinner shows a single fixed
		// entry.
		appType.setAdapter(adapter);

        //For machine versions prior to supporting LME file version
        if ((prefs.getInt("lmeVersion", 10) < 10) && (prefs.getInt("lmeRevision", 2) <= 3) ) {
            // With neither preference saved, the defaults 10 and 2 make the first test false, so
            // the row stays. A saved version 9 with revision 3 hides the row, while version 9 with
            // revision 4 keeps it.
            rootView.findViewById(R.id.rowAppType).setVisibility(View.GONE);
        }

		ediId.setText(order.getId());
		respondByDate.setText(order.getMustRespondByDate());
		createDate.setText(order.getCreateDate());
		gsDate.setText(order.getGsDate());
		isaControlNo.setText(order.getIsaControlNo());
		gsControlNo.setText(order.getGsControlNo());
		stControlNo.setText(order.getStControlNo());
		carrierId.setText(order.getCarrierID());
		manifestId.setText(order.getManifestID());
		// The stored tender status is turned into a spinner position through tenderStatusDbValues.
		// For example, a status that is the third array entry selects position 2.
		tenderStatus.setSelection(tenderStatusDbValues.indexOf(order.getTenderStatus()));
		readyToSend.setText(order.getReadyToSendDescr());
		error.setText(String.valueOf(order.getError()));
		errorDescr.setText(order.getErrorDescr());
		// The reply action is matched to its spinner position the same way, through
		// replyActionDbValues.
		action.setSelection(replyActionDbValues.indexOf(order.getReplyAction()));
		replyCreateDate.setText(order.getReplyDate());
		reason.setText(order.getReplyReason());
		remarks.setText(order.getReplyRemarks());
		replyError.setText(String.valueOf(order.getReplyError()));
		replyErrorDescr.setText(order.getReplyErrorDescr());
		replyBatchId.setText(order.getReplyBatchId());

		// The map-errors field gets the text Yes and a tap listener only when the list is non-null
		// and non-empty; otherwise it is left as inflated.
		if(mapErrors!=null && mapErrors.size()>0) {
			tvMapErrors.setText("Yes");
			tvMapErrors.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					Intent i = new Intent();
					i.setClass(getActivity().getApplicationContext(), EdiMapErrorListActivity.class);
					// The whole order is passed under the key order, which EdiMapErrorListActivity
					// reads its error list from.
					i.putExtra("order", order);
					startActivity(i);

				}
			});
		}

		//Hide logistics (error) data if user has logistics privs and it is being displayed for a non-outbound EDI order.
		if(perms.isAllowed(Permissions.PERMS_EDI_LOGISTICS) && !order.getDirection().equalsIgnoreCase("O")) {
			// Combined with the check in onCreateView, the logistics rows end up visible only for
			// a user with logistics permission who is viewing an order whose direction is O, in
			// either case.
			rootView.findViewById(R.id.tableRowCarrierId).setVisibility(View.GONE);
			rootView.findViewById(R.id.logisticsLabel).setVisibility(View.GONE);//Ok if logistics privs only //for now
			rootView.findViewById(R.id.tableRowManifestId).setVisibility(View.GONE);
			rootView.findViewById(R.id.tableRowTenderStatus).setVisibility(View.GONE);
			rootView.findViewById(R.id.tableRowReadyToSend).setVisibility(View.GONE);
			rootView.findViewById(R.id.tableRowLogisticsError).setVisibility(View.GONE);
			rootView.findViewById(R.id.tableRowLogisticsErrorDescr).setVisibility(View.GONE);
		}

	}//end setupDisplay


	/**
	 * Look up the order and open it in the order screen.
	 *
	 * @param orderId
	 */
	private void launchOrderActivity(final String orderId) {
		// The dialog is indeterminate. The worker thread below dismisses it, always by posting to
		// uiHandler.
		pd = ProgressDialog.show(activity, "", "Searching", true);

		Thread t = new Thread() {
			public void run() {
				// Prepares a Looper for this worker thread before the web service call runs on it.
				Looper.prepare();
				try {

					// The order id is URL-encoded as UTF-8 because it is passed as the query's
					// resource text.
					WebServiceQuery ws = new WebServiceQuery(activity,
							URLEncoder.encode(orderId, "UTF-8"),
							WebServiceQuery.ORDER_DETAIL);
					final TmsResponse response = ws.callWebService();

					if (response.getBody() != null) {
						// parse response
						uiHandler.post(new Runnable() {
							@Override
							public void run() {

								OrderParser parser = new OrderParser(WebServiceQuery.ORDER_DETAIL);
								List<Order> orders = parser.parseDataSet(response.getBody());
								// When no order is parsed, this runnable returns without
								// dismissing the dialog. The dismiss posted after the try block
								// still closes it.
								if (orders == null || orders.isEmpty()) return;

								Intent orderActivity = new Intent();
								orderActivity.setClass(getActivity().getApplicationContext(),
										OrderActivity.class);
								// Only the first parsed order is opened.
								orderActivity.putExtra("data", orders.get(0));
								// The order screen builds its own pages, not this screen's shared ones.
								OrderGeneralFragment.clearInstance();
								OrderRatingFragment.clearInstance();
								pd.dismiss();
								startActivity(orderActivity);
							}
						});
					}
				}// try
				catch (Exception e) {
					// Exceptions thrown in the worker's try block are only logged. The dialog is
					// still dismissed below.
					Log.e("Loadmaster", "Unable to parse results");
				}

				// dismiss waiting dialog
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
					}
				});
			}// run()
		};

		t.start();
	}//end launchOrderActivity


}//end class EdiInfoFragment
