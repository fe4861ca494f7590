/*
 * Shows the orders of a movement handed to the hosting activity as the "data" extra. Tapping a row
 * fetches that order's detail on a worker thread and opens OrderActivity with it. The click
 * handler shows a blocking progress dialog and queries the ORDER_DETAIL service, then posts
 * parsing and navigation back to the main thread through uiHandler. The dialog is dismissed by
 * posted runnables and again by onDestroy, so pd is shared by the click, the worker and the
 * lifecycle.
 */
package com.tms.android.dsp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.tms.android.R;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.OrderParser;

import java.util.ArrayList;
import java.util.List;

public class OrdersListFragment extends Fragment {

  ListView listViewOrders;
  OrderAdapter orderAdapter;
  ProgressDialog pd;
  /**
   * Created with the fragment, so it posts to the looper of the thread that builds the fragment;
   * runnables from the worker thread run there.
   */
  Handler uiHandler = new Handler();
  Movement movement;
  Activity activity;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.generic_list, container, false);

    activity = this.getActivity();
    Intent i = activity.getIntent();

    if ( i.hasExtra("data") ) {
      movement = (Movement) i.getSerializableExtra("data");
    }

    listViewOrders = (ListView) rootView.findViewById(R.id.listView);
    // The cast requires getOrders to return an ArrayList; the adapter reads this same list.
    ArrayList<Order> orders = (ArrayList<Order>) movement.getOrders();
    orderAdapter = new OrderAdapter(activity, orders);
    listViewOrders.setAdapter(orderAdapter);
    listViewOrders.setOnItemClickListener( new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        final Order order = (Order) listViewOrders.getItemAtPosition(position);

        // Indeterminate, so it shows no progress value; each tap replaces pd with a new dialog.
        pd = ProgressDialog.show(activity, "", "Searching", true);
        Thread t = new Thread(){
          public void run(){

            // Gives the worker a Looper without ever calling loop(), so nothing queued to it is
            // processed.
            Looper.prepare();

            // Covers only the query on this thread; parsing runs later in the posted runnable on
            // the main thread, outside this block.
            try{
              WebServiceQuery ws = new WebServiceQuery(activity, order.getId(), WebServiceQuery.ORDER_DETAIL );
              final TmsResponse response = ws.callWebService();
              // A null body skips navigation, but the dialog is still dismissed by the post below.
              if (response.getBody() != null) {
                uiHandler.post(new Runnable(){
                  @Override
                  public void run() {
                    // The screen may have been left while the order was read
                    if (!isAdded()) {
                      return;
                    }

                    OrderParser parser = new OrderParser( WebServiceQuery.ORDER_DETAIL );
                    List<Order> singleOrder = parser.parseDataSet(response.getBody());


                    Intent orderActivity = new Intent();
                    orderActivity.setClass(
                        getActivity().getApplicationContext(), OrderActivity.class
                    );
                    // Queued behind the runnable now running, so the dialog closes only after
                    // navigation or the toast has been started.
                    uiHandler.post( new Runnable(){
                      @Override
                      public void run() {
                        pd.dismiss();
                      }
                    });

                    // Only the first parsed order is passed on
                    if (singleOrder.size() > 0) {
                      orderActivity.putExtra("data", singleOrder.get( 0 ));
                      startActivity(orderActivity);
                    } else {
                      Toast.makeText(activity, "Could not show order details. Please try again.", Toast.LENGTH_LONG).show();
                    }
                  }
                });
              }

            } catch ( Exception e){
              Log.e("Loadmaster", "Unable to parse results");
            }
            // Dismiss the progress dialog once the query has finished
            uiHandler.post(new Runnable(){
              @Override
              public void run() {
                pd.dismiss();
              }
            });
          }
        };
        t.start();
      }
    });

    return rootView;
  }

  @Override
  public void onDestroy() {
    // An order still being read dismisses this dialog again later, which a dismissed dialog ignores
    if (pd != null) {
      pd.dismiss();
    }
    super.onDestroy();
  }
}
