/*
 * Binds a list of Movement objects to the rows of a list view, one row per element, in list order.
 * getView reuses the recycled row when one is given and otherwise inflates movement_listrow, then
 * fills four text views with the id, the status description, a loaded/empty label and a
 * brokerage/asset label.
 */
package com.tms.android.dsp;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tms.android.R;

import java.util.List;

public class MovementAdapter extends BaseAdapter implements View.OnClickListener {
	
    Context context;
    List<Movement> movements;

    public MovementAdapter(Context context, List<Movement> movements) {
        
        this.context = context;
        // The list is stored by reference rather than copied, so the count and rows follow
        // whatever the caller later puts in it.
        this.movements = movements;
    }

    @Override
    public int getCount() {
        return movements.size();
    }

    @Override
    public Object getItem(int i) {

        return movements.get(i);
    }

    @Override
    public long getItemId(int i) {

        // The id is just the position, so it is not stable when items are inserted or removed.
        return i;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        Movement m = movements.get(position);

        // A recycled row already holds the four text views, so inflating happens only for new
        // rows.
        if (v == null) {

            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.movement_listrow, null);

        }
        TextView moveId = (TextView) v.findViewById(R.id.moveId);
        TextView moveStatus = (TextView) v.findViewById(R.id.moveStatus);
        TextView moveIsLoaded = (TextView) v.findViewById(R.id.isLoaded);
        TextView moveIsBrokerage = (TextView) v.findViewById(R.id.isBrokerage);


        moveId.setText(m.getId());
        moveStatus.setText(m.getStatusDescr());
        // Only the exact code "L" shows Loaded; any other value, such as "E" or "l", shows Empty.
        moveIsLoaded.setText(m.getLoaded().equals("L") ? "Loaded" : "Empty");
        moveIsBrokerage.setText(m.isBrokerage() ? "Brokerage" : "Asset");
      
        return v;
    }

    private void setBooleanData(TextView t, Boolean b) {
        try {
            String result = (b == null || !b) ? "No" : "Yes";
            t.setText(result);
        } catch (Exception e) {
            Log.i("Loadmaster", e.getMessage());
        }
    }
}
