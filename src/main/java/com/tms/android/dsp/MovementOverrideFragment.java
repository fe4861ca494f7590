/*
 * Shows a movement's pay override, revenue, carrier and lock details, either read-only from the
 * Movement carried under "data" in the host MovementActivity's intent, or as editable search
 * criteria when that intent carries "searchMode". onCreateView binds every view, applies
 * server-version gates and passes search mode to the currency fields. It then calls
 * setOverrideTabDetails to show or hide the brokerage rows, and after that setupSearch or
 * setupDisplay. In read-only brokerage mode, tapping the carrier id or the locked user id fetches
 * that record on a worker thread and opens its detail activity through the activity's uiHandler. A
 * static field holds the most recently constructed fragment.
 */
package com.tms.android.dsp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.tms.android.R;
import com.tms.android.drs.Carrier;
import com.tms.android.drs.CarrierActivity;
import com.tms.android.general.Permissions;
import com.tms.android.general.User;
import com.tms.android.general.UserActivity;
import com.tms.android.lib.CurrencyEdit;
import com.tms.android.lib.DateInputFilter;
import com.tms.android.lib.DecimalInputFilter;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.CarrierParser;
import com.tms.android.parsers.UserParser;

import java.net.URLEncoder;
import java.util.List;

public class MovementOverrideFragment extends Fragment {

	/**
	 * Set by every constructor call, so it always points at the newest fragment until
	 * clearInstance resets it.
	 */
	private static MovementOverrideFragment instance;

	public static MovementOverrideFragment getInstance() {
		// When no fragment exists, a new one is built, and its constructor stores it here, so the
		// next call returns that same object.
		return instance == null ? new MovementOverrideFragment() : instance;
	}

	public static void clearInstance() {
		instance = null;
	}

	public static boolean isInstanceNull() {
		return instance == null;
	}

	public MovementOverrideFragment() {
		instance = this;
	}

	View rootView;
	Intent i;
	MovementActivity activity;
	EditText overridePayeeId;
	Spinner overrideType;
	EditText overrideUnits;
	EditText overridePayRate;
	EditText carrierTractor;
	EditText carrierTrailer;
	EditText carrierDriver;
	EditText carrierDriverCellNumber;
	EditText lockedUserId;
	EditText unlockTime;
	CurrencyEdit overridePayAmount;
	CurrencyEdit overrideOtherPayAmount;
	CurrencyEdit overrideTotalPayAmount;
	CurrencyEdit maxPay;
	CurrencyEdit overrideMaxPay;
	CurrencyEdit targetPay;
	CurrencyEdit overrideTargetPay;
	EditText xfer2SettleDate;
	CurrencyEdit freightCharges;
	CurrencyEdit otherCharges;
	CurrencyEdit totalCharges;
	CurrencyEdit profit;
	EditText profitPercentage;
	TextView profitLabel;
	TextView profitPercentageLabel;
	TextView overridePayeeIdLabel;
	TextView payAmountLabel;
	/**
	 * Loaded only from the intent's "data" extra. Read-only mode dereferences it, so that extra is
	 * a precondition whenever searchMode is absent.
	 */
	Movement movement;
	Resources res;
	/**
	 * True whenever the intent has a "searchMode" key, whatever value that key holds.
	 */
	boolean searchMode;
	ProgressDialog pd;
	Permissions perms;
	TableLayout layout;

	/**
	 * These filter arrays are static, so one filter instance is shared by every fragment and every
	 * field they are applied to.
	 */
	static InputFilter[] dateFilter = new InputFilter[] { new DateInputFilter() };
	static InputFilter[] decimalFilter = new InputFilter[] { new DecimalInputFilter() };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_movement_override,
				container, false);

		activity = (MovementActivity) getActivity();
		i = activity.getIntent();
		res = this.getResources();

		// Without a "data" extra, movement keeps its previous value, which is null on a fresh
		// fragment.
		if (i.hasExtra("data"))
			movement = (Movement) i.getSerializableExtra("data");

		searchMode = i.hasExtra("searchMode");

		perms = new Permissions(activity);

		overridePayeeId = (EditText) rootView
				.findViewById(R.id.overridePayeeId);
		overrideType = (Spinner) rootView.findViewById(R.id.overrideType);
		overrideUnits = (EditText) rootView.findViewById(R.id.overrideUnits);
		overridePayRate = (EditText) rootView
				.findViewById(R.id.overridePayRate);
		overridePayAmount = (CurrencyEdit) rootView
				.findViewById(R.id.overridePayAmt);
		overrideOtherPayAmount = (CurrencyEdit) rootView
				.findViewById(R.id.overrideOtherPayAmt);
		overrideTotalPayAmount = (CurrencyEdit) rootView
				.findViewById(R.id.overrideTotalPayAmt);
		maxPay = (CurrencyEdit) rootView
				.findViewById(R.id.maxPay);
		overrideMaxPay = (CurrencyEdit) rootView
				.findViewById(R.id.overrideMaxPay);
		targetPay = (CurrencyEdit) rootView
				.findViewById(R.id.targetPay);
		overrideTargetPay = (CurrencyEdit) rootView
				.findViewById(R.id.overrideTargetPay);
		xfer2SettleDate = (EditText) rootView
				.findViewById(R.id.xfer2settleDate);
		freightCharges = (CurrencyEdit) rootView
				.findViewById(R.id.freightCharges);
		otherCharges = (CurrencyEdit) rootView.findViewById(R.id.otherCharges);
		totalCharges = (CurrencyEdit) rootView.findViewById(R.id.totalCharges);
		profit = (CurrencyEdit) rootView.findViewById(R.id.profit);
		profitPercentage = (EditText) rootView
				.findViewById(R.id.profitPercentage);
		carrierTractor = (EditText) rootView.findViewById(R.id.carrierTractor);
		carrierDriver = (EditText) rootView.findViewById(R.id.carrierDriver);
		carrierTrailer = (EditText) rootView.findViewById(R.id.carrierTrailer);
		carrierDriverCellNumber = (EditText) rootView.findViewById(R.id.driverCellNumber);
		profitLabel = (TextView) rootView.findViewById(R.id.profitLabel);
		profitPercentageLabel = (TextView) rootView.findViewById(R.id.profitPercentageLabel);
		overridePayeeIdLabel = (TextView) rootView.findViewById(R.id.lblPayee);
		payAmountLabel = (TextView) rootView.findViewById(R.id.lblPayAmount);
    	lockedUserId=(EditText) rootView.findViewById(R.id.lockedUserId);
    	unlockTime=(EditText) rootView.findViewById(R.id.unlockTime);
		layout = (TableLayout) rootView.findViewById(R.id.tableLayoutOverride);

		// Hides the driver cell row on servers below 10.1. setOverrideTabDetails can make it
		// visible again, so it repeats this check at its end.
		if (Util.versionLessThan(activity, 10, 1)) 
			rootView.findViewById(R.id.tableRowDriverCellNumber).setVisibility(View.GONE);
		
		// From version 10.3 onward, the profit rows are labelled as margin.
		if (!Util.versionLessThan(activity, 10, 3)) {
			profitLabel.setText("Margin");
			profitPercentageLabel.setText("Margin %");
		}

		overridePayAmount.setSearchMode(searchMode);
		overrideOtherPayAmount.setSearchMode(searchMode);
		overrideTotalPayAmount.setSearchMode(searchMode);
		maxPay.setSearchMode(searchMode);
		overrideMaxPay.setSearchMode(searchMode);
		targetPay.setSearchMode(searchMode);
		overrideTargetPay.setSearchMode(searchMode);
		freightCharges.setSearchMode(searchMode);
		otherCharges.setSearchMode(searchMode);
		totalCharges.setSearchMode(searchMode);
		profit.setSearchMode(searchMode);

		// In search mode no movement is loaded, so the brokerage choice comes from the activity's
		// pager adapter instead. This must run before setupSearch, which then hides pay and
		// revenue rows that the brokerage branch had just shown.
		setOverrideTabDetails(searchMode ? activity.getPagerAdapter().isBrokerage() : movement.isBrokerage());

		if (searchMode)
			setupSearch();
		else
			setupDisplay();

		return rootView;
	}

	/**
	 * Turns the form into search input. It enables every field, restricts the numeric fields to
	 * decimals and the settle date to dates, and hides the total, other-pay, revenue and profit
	 * rows whatever the brokerage flag is.
	 */
	private void setupSearch() {

		setFieldsEnabled(true);

		overrideUnits.setFilters(decimalFilter);
		overridePayRate.setFilters(decimalFilter);
		overridePayAmount.getEdit().setFilters(decimalFilter);
		maxPay.getEdit().setFilters(decimalFilter);
		overrideMaxPay.getEdit().setFilters(decimalFilter);
		targetPay.getEdit().setFilters(decimalFilter);
		overrideTargetPay.getEdit().setFilters(decimalFilter);
		xfer2SettleDate.setFilters(dateFilter);
		carrierDriverCellNumber.setTextColor(Color.BLACK);
		lockedUserId.setTextColor(Color.BLACK);

		rootView.findViewById(R.id.tableRowTotalPay).setVisibility(View.GONE);
		rootView.findViewById(R.id.tableRowOtherPay).setVisibility(View.GONE);
		rootView.findViewById(R.id.lblRevenue).setVisibility(View.GONE);
		rootView.findViewById(R.id.tableRowFreightCharges).setVisibility(
				View.GONE);
		rootView.findViewById(R.id.tableRowOtherCharges)
				.setVisibility(View.GONE);
		rootView.findViewById(R.id.tableRowTotalCharges).setVisibility(
				View.GONE);
		rootView.findViewById(R.id.tableRowProfit).setVisibility(View.GONE);
		rootView.findViewById(R.id.tableRowProfitPercentage).setVisibility(
				View.GONE);
	}

	/**
	 * Re-reads the movement from the current intent, so a call after setIntent shows the new
	 * record. It does not re-run setOverrideTabDetails, so row visibility and the tap links still
	 * reflect the earlier movement.
	 */
	public void setupDisplay() {

		setFieldsEnabled(false);

		movement = (Movement) i.getSerializableExtra("data");

		overridePayeeId.setText(movement.getOverridePayeeId());
		overrideType.setSelection(movement.getTypeIndex(getResources()));
		overrideUnits.setText(movement.getOverrideUnits());
		overridePayRate.setText(movement.getOverridePayRate());
		overridePayAmount.setCurrency(movement.getOverridePayAmt());
		overrideOtherPayAmount.setCurrency(movement.getOtherPay());
		overrideTotalPayAmount.setCurrency(movement.getTotalPay());
		maxPay.setCurrency(movement.getMaxBuy());
		overrideMaxPay.setCurrency(movement.getOverrideMaxPay());
		targetPay.setCurrency(movement.getTargetPay());
		overrideTargetPay.setCurrency(movement.getOverrideTargetPay());
		xfer2SettleDate.setText(movement.getXfer2settleDate());
		freightCharges.setCurrency(movement.getFreightRevenue());
		otherCharges.setCurrency(movement.getOtherRevenue());
		totalCharges.setCurrency(movement.getTotalRevenue());
		profit.setCurrency(movement.getProfit());
		profitPercentage.setText(movement.getProfitPercentage());
		carrierTractor.setText(movement.getCarrierTractor());
		carrierDriver.setText(movement.getCarrierDriver());
		carrierTrailer.setText(movement.getCarrierTrailer());
		carrierDriverCellNumber.setText(movement.getDriverCellNumber());
		// The dial link is attached only when a number exists. ACTION_CALL places the call
		// directly and needs the CALL_PHONE permission.
		if (!Util.isEmptyString(movement.getDriverCellNumber())) {
			carrierDriverCellNumber.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + movement.getDriverCellNumber())));
				}
			});
		}
		lockedUserId.setText(movement.getLockedUserId());
		unlockTime.setText(movement.getUnlockTimeAsString());
	}

	/**
	 * Payee id, locked user id and driver cell number also toggle focus in touch mode, so in
	 * search mode they can take focus from a tap and not only from key navigation.
	 */
	private void setFieldsEnabled(boolean enabled) {

		overrideType.setEnabled(enabled);
		overridePayeeId.setFocusable(enabled);
		overridePayeeId.setFocusableInTouchMode(enabled);
		overrideUnits.setFocusable(enabled);
		overridePayRate.setFocusable(enabled);
		overridePayAmount.setEditEnabled(enabled);
		overrideOtherPayAmount.setEditEnabled(enabled);
		overrideTotalPayAmount.setEditEnabled(enabled);
		maxPay.setEditEnabled(enabled);
		overrideMaxPay.setEditEnabled(enabled);
		targetPay.setEditEnabled(enabled);
		overrideTargetPay.setEditEnabled(enabled);
		xfer2SettleDate.setFocusable(enabled);
		freightCharges.setEditEnabled(enabled);
		otherCharges.setEditEnabled(enabled);
		totalCharges.setEditEnabled(enabled);
		profit.setEditEnabled(enabled);
		profitPercentage.setFocusable(enabled);
		carrierTractor.setFocusable(enabled);
		carrierDriver.setFocusable(enabled);
		carrierTrailer.setFocusable(enabled);
		lockedUserId.setFocusable(enabled);
		lockedUserId.setFocusableInTouchMode(enabled);
		unlockTime.setFocusable(enabled);
		carrierDriverCellNumber.setFocusableInTouchMode(enabled);
		carrierDriverCellNumber.setFocusable(enabled);
	}

	public TableLayout getLayout() {
		return layout;
	}

	public TextView getOverridePayeeIdLabel() {
		return overridePayeeIdLabel;
	}

	/**
	 * Public so it can be called again when the brokerage flag changes. Brokerage shows the
	 * carrier, revenue, profit and limit rows; otherwise they are hidden, and in search mode their
	 * text is cleared.
	 */
	public void setOverrideTabDetails(boolean isBrokerage) {

		if (isBrokerage) {

			overridePayeeIdLabel.setText("Carrier");
			payAmountLabel.setText("Carrier pay");
			rootView.findViewById(R.id.lblRevenue).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.tableRowFreightCharges).setVisibility(
					View.VISIBLE);
			rootView.findViewById(R.id.tableRowOtherCharges).setVisibility(
					View.VISIBLE);
			rootView.findViewById(R.id.tableRowTotalCharges).setVisibility(
					View.VISIBLE);
			rootView.findViewById(R.id.tableRowProfit).setVisibility(
					View.VISIBLE);
			rootView.findViewById(R.id.tableRowProfitPercentage)
					.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.tableRowOtherPay).setVisibility(
					View.VISIBLE);
			rootView.findViewById(R.id.tableRowTotalPay).setVisibility(
					View.VISIBLE);
			rootView.findViewById(R.id.tableRowMaxPay).setVisibility(
					View.VISIBLE);
			rootView.findViewById(R.id.tableRowOverrideMaxPay)
					.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.tableRowTargetPay)
			.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.tableRowOverrideTargetPay)
					.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.lblCarrierDetails).setVisibility(
					View.VISIBLE);
			rootView.findViewById(R.id.tableRowCarrierTractor).setVisibility(
					View.VISIBLE);
			rootView.findViewById(R.id.tableRowCarrierTrailer).setVisibility(
					View.VISIBLE);
			rootView.findViewById(R.id.tableRowCarrierDriver).setVisibility(
					View.VISIBLE);
			rootView.findViewById(R.id.tableRowDriverCellNumber).setVisibility(
					View.VISIBLE);
			rootView.findViewById(R.id.tableRowLockedUserId).setVisibility(
					View.VISIBLE);
			rootView.findViewById(R.id.tableRowUnlockTime).setVisibility(
					View.VISIBLE);
			if (!searchMode) {

				// The payee id becomes a blue link only when a carrier id is present and the form
				// is read-only.
				if (!Util.isEmptyString(movement.getOverridePayeeId())) {

					overridePayeeId.setFocusable(true);
					overridePayeeId.setTextColor(res
							.getColor(R.color.link_blue));
					// Captured once here, so a tap looks up the id the movement had when this
					// method ran.
					final String carrierId = movement.getOverridePayeeId();

					// Tapping the carrier id looks up the carrier and opens its details
					overridePayeeId.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							// The progress bar is shown at once on the UI thread and hidden again
							// by a post from the worker.
							activity.pb.setVisibility(View.VISIBLE);

							Thread t = new Thread() {

								@Override
								public void run() {

									// Gives the worker thread a Looper so code that needs one on
									// this thread can run; Looper.loop is never called.
									Looper.prepare();

									try {

										// URLEncoder uses form encoding and turns a space into
										// "+", so each "+" is rewritten. For example, "AB C"
										// becomes "AB%20C". A literal plus in the id is already
										// encoded as "%2B" and is unaffected.
										WebServiceQuery ws = new WebServiceQuery(
												getActivity(),
												URLEncoder
														.encode(carrierId,
																"UTF-8")
														.replace("+", "%20"),
												WebServiceQuery.CARRIER_DETAIL);
										final TmsResponse response = ws
												.callWebService();

										// With a null body nothing is parsed, and only the final
										// post below hides the progress bar.
										if (response.getBody() != null) {

											activity.uiHandler
													.post(new Runnable() {

														@Override
														public void run() {

															// Parsing and starting the activity both run inside
															// this runnable on the UI thread.
															CarrierParser parser = new CarrierParser(
																	WebServiceQuery.CARRIER_DETAIL);
															List<Carrier> carriers = parser
																	.parseDataSet(response
																			.getBody());
															activity.pb
																	.setVisibility(View.GONE);
															// Only the first parsed carrier is opened. An empty
															// result opens nothing.
															if (carriers.size() > 0) {

																Intent carrierActivity = new Intent();
																carrierActivity
																		.setClass(
																				getActivity()
																						.getApplicationContext(),
																				CarrierActivity.class);
																carrierActivity
																		.putExtra(
																				"data",
																				carriers.get(0));
																startActivity(carrierActivity);
															}
														}
													});
										}
									} catch (Exception e) {

										// Any failure in encoding, the call or the post lands
										// here. The progress bar is still hidden by the post that
										// follows.
										Log.e("Loadmaster",
												"Unable to parse results");
									}
									// This is posted on every path. On success it is queued after
									// the parse runnable on the same handler, so it runs after
									// that runnable, which has already hidden the bar.
									activity.uiHandler.post(new Runnable() {

										@Override
										public void run() {

											activity.pb
													.setVisibility(View.GONE);
										}
									});
								}
							};
							t.start();
						}
					});
				}
				// Reads the locked user id again at tap time, unlike the carrier id, so it follows
				// any later change to movement.
				if (!Util.isEmptyString(movement.getLockedUserId())) {
					lockedUserId.setFocusable(true);
					// Tapping the locking user's id looks up the user and opens its details
					lockedUserId.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							activity.pb.setVisibility(View.VISIBLE);

							Thread t = new Thread() {

								@Override
								public void run() {

									Looper.prepare();

									try {

										// Same encoding as the carrier lookup: form-encode as
										// UTF-8, then turn "+" into "%20".
										WebServiceQuery ws = new WebServiceQuery(
												getActivity(),
												URLEncoder
														.encode(movement
																.getLockedUserId(),
																"UTF-8")
														.replace("+", "%20"),
												WebServiceQuery.USER_DETAIL);
										final TmsResponse response = ws
												.callWebService();

										if (response.getBody() != null) {

											activity.uiHandler
													.post(new Runnable() {

														@Override
														public void run() {

															UserParser parser = new UserParser(
																	WebServiceQuery.USER_DETAIL);
															List<User> users = parser
																	.parseDataSet(response
																			.getBody());
															activity.pb
																	.setVisibility(View.GONE);
															// Only the first parsed user is opened; an empty
															// result just leaves the progress bar hidden.
															if (users.size() > 0) {
																Intent userActivity = new Intent();
																userActivity
																		.setClass(
																				getActivity()
																						.getApplicationContext(),
																				UserActivity.class);
																userActivity
																		.putExtra(
																				"data",
																				users.get(0));
																startActivity(userActivity);
															}

														}
													});
										}
									} catch (Exception e) {

										// Any exception is logged with a fixed message, and the
										// post below still hides the progress bar.
										Log.e("Loadmaster",
												"Unable to parse results");
									}
									activity.uiHandler.post(new Runnable() {

										@Override
										public void run() {

											activity.pb
													.setVisibility(View.GONE);
										}
									});
								}
							};
							t.start();
						}
					});
				}
			}
		} else {

			overridePayeeIdLabel.setText("Payee");
			payAmountLabel.setText("Pay amount");
			rootView.findViewById(R.id.lblRevenue).setVisibility(View.GONE);
			rootView.findViewById(R.id.tableRowFreightCharges).setVisibility(
					View.GONE);
			rootView.findViewById(R.id.tableRowOtherCharges).setVisibility(
					View.GONE);
			rootView.findViewById(R.id.tableRowTotalCharges).setVisibility(
					View.GONE);
			rootView.findViewById(R.id.tableRowProfit)
					.setVisibility(View.GONE);
			rootView.findViewById(R.id.tableRowProfitPercentage)
					.setVisibility(View.GONE);
			rootView.findViewById(R.id.tableRowTotalPay)
					.setVisibility(View.GONE);
			rootView.findViewById(R.id.tableRowMaxPay).setVisibility(
					View.GONE);
			rootView.findViewById(R.id.tableRowOverrideMaxPay).setVisibility(
					View.GONE);
			rootView.findViewById(R.id.tableRowTargetPay)
			.setVisibility(View.GONE);
			rootView.findViewById(R.id.tableRowOverrideTargetPay).setVisibility(
					View.GONE);
			rootView.findViewById(R.id.lblCarrierDetails).setVisibility(
					View.GONE);
			rootView.findViewById(R.id.tableRowCarrierTractor).setVisibility(
					View.GONE);
			rootView.findViewById(R.id.tableRowCarrierTrailer).setVisibility(
					View.GONE);
			rootView.findViewById(R.id.tableRowCarrierDriver).setVisibility(
					View.GONE);
			rootView.findViewById(R.id.tableRowDriverCellNumber).setVisibility(
					View.GONE);
			rootView.findViewById(R.id.tableRowLockedUserId).setVisibility(
					View.GONE);
			rootView.findViewById(R.id.tableRowUnlockTime).setVisibility(
					View.GONE);
			// Clearing happens only in search mode. In read-only mode the hidden fields keep their
			// displayed values.
			if (searchMode) {
				freightCharges.setText("");
				otherCharges.setText("");
				totalCharges.setText("");
				profit.setText("");
				profitPercentage.setText("");
				overrideOtherPayAmount.setText("");
				overrideTotalPayAmount.setText("");
				maxPay.getEdit().setText("");
				overrideMaxPay.getEdit().setText("");
				targetPay.getEdit().setText("");
				overrideTargetPay.getEdit().setText("");
				carrierTractor.setText("");
				carrierTrailer.setText("");
				carrierDriver.setText("");
				carrierDriverCellNumber.setText("");
				lockedUserId.setText("");
				unlockTime.setText("");
			}
		}

		// When the activity allows other pay, the other-pay field becomes a blue link to the
		// activity's other-pay screen. Otherwise it is drawn in plain black.
		if (activity.isOkForOtherPay()) {
			overrideOtherPayAmount.getEdit().setTextColor(getResources().getColor(R.color.link_blue));
			overrideOtherPayAmount.getEdit().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					activity.launchOtherPayActivity();
					
				}
			});
		} else {
			overrideOtherPayAmount.getEdit().setTextColor(Color.BLACK);
		}
		
		// These version checks run after the brokerage branch so that they override the VISIBLE it
		// may have set. The override target row needs 12.0 and the driver cell row needs 10.1.
		if (Util.versionLessThan(getActivity(), 12, 0)) {
			rootView.findViewById(R.id.tableRowOverrideTargetPay).setVisibility(View.GONE);
		}
		if (Util.versionLessThan(activity, 10, 1))
			rootView.findViewById(R.id.tableRowDriverCellNumber).setVisibility(View.GONE);
	}

	/**
	 * Replaces the intent read by setupDisplay. onCreateView resets it to the activity's intent
	 * each time the view is created.
	 */
	public void setIntent(Intent i) {
		this.i = i;
	}
}
