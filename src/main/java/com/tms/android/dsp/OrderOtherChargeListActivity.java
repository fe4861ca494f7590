/*
 * Lists the other charges carried by an order passed in through the launching Intent, and opens a
 * detail screen for the charge that is tapped. onCreate reads the serialized Order under the extra
 * "order" and binds a ListView to an adapter built over the order's charge list. Each row click
 * sends the chosen charge to OrderOtherChargeActivity under the extra "charge". The adapter shows
 * each charge as its toString text in a generic one-text row.
 */
package com.tms.android.dsp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tms.android.R;

import java.util.List;

/**
 * A list screen that shows other charges associated with an order.
 *
 */
public class OrderOtherChargeListActivity extends ActionBarActivity {
    ListView listViewCharges;
    OtherChargeAdapter adapter;

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.generic_list);

        Intent i = getIntent();
        // The launching Intent must carry extras holding a Serializable Order under "order".
        // OrderRatingFragment starts this screen that way only when the other charge total is
        // nonzero.
        Order order = ((Order)(i.getExtras().getSerializable("order")));

        listViewCharges = (ListView) findViewById(R.id.listView);

        try {
            listViewCharges.setAdapter(adapter);
        } catch (Exception e1) {
            Log.e("Loadmaster", "Unable to get array adapter");
            e1.printStackTrace();
        }

        listViewCharges.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // getItemAtPosition returns the adapter's getItem result, which is the
                // OrderOtherCharge at that index of the list.
                OrderOtherCharge c = (OrderOtherCharge) listViewCharges
                        .getItemAtPosition(position);
                Intent chargeActivity = new Intent();
                chargeActivity.setClass(getApplicationContext(),
                        OrderOtherChargeActivity.class);
                // The charge travels as an Intent extra, so OrderOtherCharge must be a type
                // putExtra accepts, such as Serializable or Parcelable.
                chargeActivity.putExtra("charge", c);
                startActivity(chargeActivity);
            }
        });

        List<OrderOtherCharge> charges = order.getOrderOtherCharges();
        // The adapter keeps the list reference it is given rather than copying the entries.
        adapter = new OtherChargeAdapter(this, charges);
        listViewCharges.setAdapter(adapter);
    }

    /**
     * An adapter for the other charges list view.
     *
     */
    static class OtherChargeAdapter extends BaseAdapter implements View.OnClickListener {
        /**
         * Read on every getCount, getItem and getView call, so a null list makes the ListView fail
         * when it first asks for the count.
         */
        List<OrderOtherCharge> charges;
        Context context;

        public OtherChargeAdapter(Context context, List<OrderOtherCharge> charges) {
            this.context = context;
            this.charges = charges;
        }

        @Override
        public int getCount() {
            return charges.size();
        }

        @Override
        public Object getItem(int position) {
            return charges.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids stay stable only while the list order
            // does.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OrderOtherCharge charge = charges.get(position);

            // A recycled row is reused when the ListView supplies one, and generic_listrow is
            // inflated only when convertView is null.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.generic_listrow, null);
            }

            TextView tvText = (TextView) convertView.findViewById(R.id.listText);
            tvText.setText(charge.toString());

            return convertView;
        }

        @Override
        public void onClick(View arg0) {

        }
    }
}
