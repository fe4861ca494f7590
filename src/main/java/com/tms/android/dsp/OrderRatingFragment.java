/*
 * Shows an order's customer, billing status and rating figures, either read-only from an Order
 * passed in the host activity's Intent or as editable search criteria. onCreateView binds every
 * field, applies search mode to the currency fields and hides the billing-status rows when the
 * host is EdiOrderActivity. It then branches to setupSearch, which leaves the fields editable
 * behind date and decimal input filters, or to setupDisplay, which locks the fields and fills them
 * from the Order under "data". In display mode a tap on the customer id fetches customer detail on
 * a background thread and opens CustomerActivity, and a nonzero other-charge total becomes a link
 * to OrderOtherChargeListActivity. One static instance is shared through getInstance until
 * clearInstance drops it.
 */
package com.tms.android.dsp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;

import com.tms.android.R;
import com.tms.android.ar.Customer;
import com.tms.android.ar.CustomerActivity;
import com.tms.android.edi.EdiOrderActivity;
import com.tms.android.general.Permissions;
import com.tms.android.lib.CurrencyEdit;
import com.tms.android.lib.DateInputFilter;
import com.tms.android.lib.DecimalInputFilter;
import com.tms.android.lib.GeocodedEdit;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.CustomerParser;

import java.math.BigDecimal;
import java.util.List;

/**
 * {@link Fragment} implementation that shows rating data for an order.
 *
 */
public class OrderRatingFragment extends Fragment {
    /**
     * The host activity, captured in onCreateView. The customer click listener later uses it for
     * the progress dialog and as the web query context.
     */
    Activity activity;
    EditText customerId;
    EditText customerName;
    GeocodedEdit customerAddr1;
    GeocodedEdit customerAddr2;
    GeocodedEdit customerCsz;
    Spinner billMethod;
    Spinner bolReceived;
    Spinner readyToBill;
    EditText xferredToBilling;
    EditText billDate;
    EditText invoiceReceivedDate;
    EditText billDistance;
    EditText pieces;
    EditText weight;
    EditText minWeight;
    Spinner rateMethod;
    EditText ratingUnits;
    EditText rate;
    CurrencyEdit freightCharge;
    CurrencyEdit otherChargeTotal;
    CurrencyEdit totalCharges;
    CurrencyEdit payGross;
    Intent i;
    /**
     * True when the host Intent has a "searchMode" extra at all, whatever its value. It decides
     * between setupSearch and setupDisplay.
     */
    boolean searchMode = false;
    Permissions perms;
    /**
     * Set when the host is EdiOrderActivity. In that case the billing-status rows are hidden.
     */
    boolean calledFromEdi = false;
    /**
     * Shown by customerListener on the UI thread and dismissed from runnables posted to uiHandler.
     */
    ProgressDialog pd;
    /**
     * Created when the fragment object is built, so it is tied to the Looper of the thread that
     * builds it. Worker threads post their UI work through it.
     */
    Handler uiHandler = new Handler();
    Customer customer;

    /**
     * The shared object handed out by getInstance. It persists until clearInstance sets it back to
     * null.
     */
    static OrderRatingFragment instance;
    /**
     * These filter arrays are static, so every field and every instance that uses them shares
     * them. setFilters replaces any filters a field already had.
     */
    static InputFilter[] dateFilter = new InputFilter[] {
        new DateInputFilter()
    };
    static InputFilter[] decimalFilter = new InputFilter[] {
        new DecimalInputFilter()
    };

    View rootView;

    Order order;
    TableLayout layout;

    /**
     * Creates the instance on the first call, then returns that same object until clearInstance is
     * called.
     */
    public static OrderRatingFragment getInstance() {
        if (instance == null) {
            instance = new OrderRatingFragment();
        }

        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_order_rating, container, false);

        layout = (TableLayout)rootView.findViewById(R.id.tableLayoutBilling);

        ScrollView view = (ScrollView) rootView.findViewById(R.id.scrollViewOrderRating);
        // With FOCUS_BEFORE_DESCENDANTS and a focusable ScrollView, the scroll view itself can
        // take focus ahead of its child fields.
        view.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        view.setFocusable(true);

        view.setFocusableInTouchMode(true);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Moving focus to the scroll view on any touch pulls focus off a field being
                // edited. Returning false leaves the event to normal scrolling.
                v.requestFocusFromTouch();
                return false;
            }
        });

        activity = getActivity();
        i = activity.getIntent();
        searchMode = (i.hasExtra("searchMode"));

        perms = new Permissions(activity);

        if (activity instanceof EdiOrderActivity) {
            calledFromEdi = true;
        }

        customerId = (EditText) rootView.findViewById(R.id.customerId);
        customerName = (EditText) rootView.findViewById(R.id.customerName);

        customerAddr1 = (GeocodedEdit) rootView.findViewById(R.id.customerAddr1);
        customerAddr2 = (GeocodedEdit) rootView.findViewById(R.id.customerAddr2);
        customerCsz = (GeocodedEdit) rootView.findViewById(R.id.customerCsz);

        billMethod = (Spinner) rootView.findViewById(R.id.billMethod);
        bolReceived = (Spinner) rootView.findViewById(R.id.bolReceived);
        readyToBill = (Spinner) rootView.findViewById(R.id.rdyToBill);
        xferredToBilling = (EditText) rootView.findViewById(R.id.xferredToBilling);
        billDate = (EditText) rootView.findViewById(R.id.billed);
        invoiceReceivedDate = (EditText) rootView.findViewById(R.id.invReceived);

        billDistance = (EditText) rootView.findViewById(R.id.billDistance);
        pieces = (EditText) rootView.findViewById(R.id.pieces);
        weight = (EditText) rootView.findViewById(R.id.weight);
        minWeight = (EditText) rootView.findViewById(R.id.minWeight);
        rateMethod = (Spinner) rootView.findViewById(R.id.rateMethod);
        ratingUnits = (EditText) rootView.findViewById(R.id.rateUnits);
        rate = (EditText) rootView.findViewById(R.id.rate);

        freightCharge = (CurrencyEdit) rootView.findViewById(R.id.freightCharge);
        otherChargeTotal = (CurrencyEdit) rootView.findViewById(R.id.otherChargeTotal);
        totalCharges = (CurrencyEdit) rootView.findViewById(R.id.totalCharge);
        payGross = (CurrencyEdit) rootView.findViewById(R.id.payGross);

        // The currency edits learn the mode here, before setupSearch or setupDisplay configures
        // them further.
        freightCharge.setSearchMode(searchMode);
        otherChargeTotal.setSearchMode(searchMode);
        totalCharges.setSearchMode(searchMode);
        payGross.setSearchMode(searchMode);

        payGross.setSearchMode(searchMode);

        // These five billing-status rows are removed from the layout, not just made invisible,
        // when the host is an EDI screen.
        if (calledFromEdi) {
            rootView.findViewById(R.id.rowBolReceived).setVisibility(View.GONE);
            rootView.findViewById(R.id.rowRdyToBill).setVisibility(View.GONE);
            rootView.findViewById(R.id.rowXferredToBilling).setVisibility(View.GONE);
            rootView.findViewById(R.id.rowBilled).setVisibility(View.GONE);
            rootView.findViewById(R.id.rowInvReceived).setVisibility(View.GONE);
        }

        // The two paths never both run. Only setupDisplay reads order and customer, so in search
        // mode those fields stay null.
        if (searchMode) {
            setupSearch();
        } else {
            setupDisplay();
        }

        return rootView;
    }

    /**
     * Each kind of field is locked its own way: spinners with setEnabled, plain text fields with
     * setFocusable, and currency fields through their own setEditEnabled.
     */
    private void setFieldsEnabled(boolean enabled) {
        billMethod.setEnabled(enabled);

        bolReceived.setEnabled(enabled);
        readyToBill.setEnabled(enabled);
        rateMethod.setEnabled(enabled);

        customerId.setFocusable(enabled);
        customerId.setFocusableInTouchMode(enabled);
        customerName.setFocusable(enabled);
        customerAddr1.setFocusable(enabled);
        customerAddr2.setFocusable(enabled);
        customerCsz.setFocusable(enabled);
        xferredToBilling.setFocusable(enabled);
        billDate.setFocusable(enabled);
        invoiceReceivedDate.setFocusable(enabled);
        billDistance.setFocusable(enabled);
        pieces.setFocusable(enabled);
        weight.setFocusable(enabled);
        minWeight.setFocusable(enabled);
        ratingUnits.setFocusable(enabled);
        rate.setFocusable(enabled);

        freightCharge.setEditEnabled(enabled);
        otherChargeTotal.setEditEnabled(enabled);
        totalCharges.setEditEnabled(enabled);
        payGross.setEditEnabled(enabled);
    }

    /**
     * Every criterion stays editable. The three date fields accept only what DateInputFilter lets
     * through, and the numeric and currency fields only what DecimalInputFilter lets through.
     * Currency fields are filtered on their inner EditText.
     */
    private void setupSearch() {
        setFieldsEnabled(true);
        customerId.setTextColor(Color.BLACK);
        customerAddr1.setSearchMode(true);
        customerAddr2.setSearchMode(true);
        customerCsz.setSearchMode(true);
        otherChargeTotal.getEdit().setTextColor(Color.BLACK);

        xferredToBilling.setFilters(dateFilter);
        billDate.setFilters(dateFilter);
        invoiceReceivedDate.setFilters(dateFilter);

        billDistance.setFilters(decimalFilter);
        pieces.setFilters(decimalFilter);
        weight.setFilters(decimalFilter);
        minWeight.setFilters(decimalFilter);
        ratingUnits.setFilters(decimalFilter);
        rate.setFilters(decimalFilter);

        freightCharge.getEdit().setFilters(decimalFilter);
        otherChargeTotal.getEdit().setFilters(decimalFilter);
        totalCharges.getEdit().setFilters(decimalFilter);
        payGross.getEdit().setFilters(decimalFilter);
    }

    private void setupDisplay() {
        setFieldsEnabled(false);

        // Display mode requires a Serializable Order under "data" in the host activity's Intent.
        order = (Order)i.getExtras().getSerializable("data");
        customer = order.getCustomer();

        if (customer != null) {
            customerName.setText(customer.getName());
            customerId.setText(customer.getId());

            customerAddr1.setText(customer.getAddr1());
            customerAddr1.setGeocodable(customer);

            customerAddr2.setText(customer.getAddr2());
            customerAddr2.setGeocodable(customer);

            customerCsz.setText(customer.getCSZ());
            customerCsz.setGeocodable(customer);

            // The address fields are turned black only when the customer has no latitude;
            // otherwise their text colour is left unchanged.
            if (Util.isEmptyString(customer.getLatitude())) {
                customerAddr1.setTextColor(Color.BLACK);
                customerAddr2.setTextColor(Color.BLACK);
                customerCsz.setTextColor(Color.BLACK);
            }
        }

        // Only users with the customer permission get a focusable, clickable customer id that
        // starts the detail lookup. Everyone else sees it as plain black text.
        if (perms.isAllowed(Permissions.PERMS_CUSTOMER)) {
            customerId.setFocusable(true);
            customerId.setOnClickListener(customerListener);
        } else {
            customerId.setTextColor(Color.BLACK);
        }

        billDistance.setText(order.getBillDistance());
        freightCharge.setCurrency(order.getFreightCharge());
        otherChargeTotal.setCurrency(order.getOtherChargeTotal());

        // A missing currency, a missing base amount or an amount equal to zero all count as
        // nothing to link. compareTo is used so that 0 and 0.00 both count as zero, which
        // BigDecimal.equals would not treat as equal.
        if (otherChargeTotal.getCurrency() == null
                || otherChargeTotal.getCurrency().getBaseAmount() == null
                || otherChargeTotal.getCurrency().getBaseAmount()
                    .compareTo(BigDecimal.ZERO) == 0) {
            otherChargeTotal.getEdit().setTextColor(Color.BLACK);
        } else {
            // A nonzero total is shown in the link colour and opens the charge list when tapped.
            otherChargeTotal.getEdit().setTextColor(getResources().getColor(R.color.link_blue));
            otherChargeTotal.getEdit().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent otherChargeListActivity = new Intent();
                    otherChargeListActivity.setClass(getActivity().getApplicationContext(),
                            OrderOtherChargeListActivity.class);
                    // The whole order is passed under "order", the key
                    // OrderOtherChargeListActivity reads.
                    otherChargeListActivity.putExtra("order", order);
                    startActivity(otherChargeListActivity);
                }
            });
        }

        payGross.setCurrency(order.getPayGross());
        pieces.setText(order.getPieces());
        rate.setText(order.getRate());
        ratingUnits.setText(order.getRateUnits());
        totalCharges.setCurrency(order.getTotalCharge());
        weight.setText(order.getWeightDescriptionString());
        rateMethod.setSelection(order.getRateTypeIndex());

        // A true flag selects spinner index 1 and a false flag index 2, so index 0 is never
        // selected here.
        bolReceived.setSelection((order.getIsBolReceived()) ? 1 : 2);
        readyToBill.setSelection((order.getIsReadyToBill()) ? 1 : 2);

        xferredToBilling.setText(order.getXferToBillingDate());
        billDate.setText(order.getBillDate());
        invoiceReceivedDate.setText(order.getInvoiceRecvDate());
        billMethod.setSelection(order.getCollectionMethodIndex());
        minWeight.setText(order.getMinWeightDescriptionString());
    }

    /**
     * Shows a blocking progress dialog, then runs the CUSTOMER_DETAIL query for the current
     * customer's id on a new thread. Parsing and navigation are posted back to uiHandler.
     */
    View.OnClickListener customerListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            pd = ProgressDialog.show(activity, "", "Searching", true);
            Thread t = new Thread() {
                @Override
                public void run() {
                    // Gives the worker thread a Looper, so creating a Handler on it during the
                    // call does not fail.
                    Looper.prepare();
                    try {
                        final WebServiceQuery ws = new WebServiceQuery(activity,
                                customer.getId(), WebServiceQuery.CUSTOMER_DETAIL);
                        final TmsResponse response = ws.callWebService();

                        if (response.getBody() != null) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    final CustomerParser cParser = new CustomerParser(WebServiceQuery.CUSTOMER_DETAIL);
                                    final List<Customer> singleCustomer = cParser.parseDataSet(response.getBody());
                                    // getActivity returns null once the fragment is detached,
                                    // which can happen while the request runs. Navigation is then
                                    // skipped, as it is when parsing yields no customer.
                                    Activity current = getActivity();
                                    if (current == null || singleCustomer == null
                                            || singleCustomer.isEmpty()) {
                                        return;
                                    }
                                    Intent customerActivity = new Intent();
                                    customerActivity.setClass(current.getApplicationContext(),
                                            CustomerActivity.class);
                                    // Only the first parsed customer is passed on, under "data".
                                    customerActivity.putExtra("data", singleCustomer.get(0));

                                    pd.dismiss();

                                    startActivity(customerActivity);
                                }
                            });
                        }
                    } catch (Exception e) {
                        Log.e("Loadmaster", "Unable to parse results");
                    }

                    // Queued after any success runnable on the same handler, so the dialog is
                    // dismissed whether the body is null, the query throws or navigation was
                    // skipped.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();
                        }
                    });
                }
            };

            t.start();
        }
    };

    /**
     * Exposes the billing table layout. It is null until onCreateView has run.
     */
    public TableLayout getLayout() {
        return layout;
    }
}
