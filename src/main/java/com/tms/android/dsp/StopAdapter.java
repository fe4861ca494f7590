/*
 * Adapts a list of Stop objects to list rows. Each row shows the stop's type, status, a date,
 * location name and city-state-zip. The adapter keeps the caller's list object rather than a copy.
 */
package com.tms.android.dsp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tms.android.R;

import java.util.List;

public class StopAdapter extends BaseAdapter implements View.OnClickListener{	
	Context context;
	List<Stop> stops;
	
	public StopAdapter(Context context, List<Stop> inStops){
		this.context = context;
		this.stops = inStops;
	}
	
	public int getCount() {
		return stops.size();
	}

	public Object getItem(int position) {
		return stops.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Stop stop = stops.get(position);
		
		// Recycled rows are reused, and a new row is inflated only when none is offered. With a
		// null root, the row's XML layout parameters are ignored.
		if (convertView == null){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.stop_listrow, null);
        }
		
        TextView stopType = (TextView)convertView.findViewById(R.id.stopType);
		TextView stopStatus = (TextView) convertView.findViewById(R.id.stopStatus);
        TextView stopDate = (TextView) convertView.findViewById(R.id.stopDate);
        TextView stopName = (TextView) convertView.findViewById(R.id.stopName);
        TextView stopCSZ = (TextView) convertView.findViewById(R.id.stopCSZ);
        
        stopType.setText(stop.getTypeDescr());
        stopStatus.setText(stop.getStatusDescr());
        // The actual arrival is shown when present; otherwise the scheduled early arrival is
        // shown. An arrival of "" falls back to the scheduled time.
        if (stop.getActualArrival() != null && stop.getActualArrival().length() > 0) {
            stopDate.setText(stop.getActualArrival());
        } else {
            stopDate.setText(stop.getScheduledArrivalEarly());
        }
        stopName.setText(stop.getLocationName());
        stopCSZ.setText(stop.getCityStateZip());
        
		return convertView;
	}

	public void onClick(View view) {		
	}
}
