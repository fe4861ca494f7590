/*
 * Binds a list of orders to list rows, inflating order_listrow once per new row and refilling
 * reused rows. Each row shows the order id, the shipper and consignee code-name and
 * city-state-zip, a status label and the customer id. The list object passed to the constructor is
 * kept as given, so count, item lookup and binding all follow its current contents.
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

class OrderAdapter extends BaseAdapter{
	Context context;
	List<Order> orders;
	
	public OrderAdapter(Context context, List<Order> orders){
		this.context = context;
		this.orders = orders;
	}
	
	public int getCount() {
		return orders.size();
	}

	public Object getItem(int position) {
		return orders.get(position);
	}

	public long getItemId(int position) {
		// The id is simply the position, so the same id points to a different order after the list
		// changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Order order = orders.get(position);
		
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so the row's root layout parameters are not applied from
			// the list.
			convertView = inflater.inflate(R.layout.order_listrow, null);
		}
		
		TextView orderId          = (TextView) convertView.findViewById(R.id.orderId);
		TextView shipperName      = (TextView) convertView.findViewById(R.id.shipperName);
		TextView shipperAddress   = (TextView) convertView.findViewById(R.id.shipperAddress);
		TextView orderStatus      = (TextView) convertView.findViewById(R.id.orderStatus);
        TextView orderCustomerCode= (TextView) convertView.findViewById(R.id.orderCustomerCode);
		TextView consigneeName    = (TextView) convertView.findViewById(R.id.consigneeName);
		TextView consigneeAddress = (TextView) convertView.findViewById(R.id.consigneeAddress);
		
		orderId.setText( order.getId());
		shipperName.setText( order.getShipper().getCodeAndName());
		shipperAddress.setText( order.getShipper().getCityStateZip());
		String[] statusArray = convertView.getResources().getStringArray( R.array.order_status);
		// getStatusIndex must fall within the order_status string array, or the lookup throws.
		orderStatus.setText( statusArray[order.getStatusIndex()]);
		// Any exception while reading or setting the customer id, such as a missing customer,
		// leaves a single space in that field.
		try {
			orderCustomerCode.setText(order.getCustomer().getId());
		}catch( Exception e){
			orderCustomerCode.setText( " "); // In case there is space for it
		}
		consigneeName.setText( order.getConsignee().getCodeAndName());
		consigneeAddress.setText( order.getConsignee().getCityStateZip());
		
		return convertView;
	}
}
