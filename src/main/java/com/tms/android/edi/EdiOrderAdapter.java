/*
 * Adapts a list of EdiOrder objects for a list view, one row per order, filled from the
 * order_listrow layout with the order id, purpose description, customer id, and the shipper's and
 * consignee's code-and-name and city/state/zip lines. The list is kept as given and read on every
 * call.
 */
package com.tms.android.edi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tms.android.R;

import java.util.List;

class EdiOrderAdapter extends BaseAdapter {

	public EdiOrderAdapter(Context ctx, List<EdiOrder> o){
		this.context = ctx;
		this.orders = o;
	}

	Context context;
	List<EdiOrder> orders;

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the list position, not the order's own id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		EdiOrder order = orders.get(position);

		// A recycled row is reused as is and only a null convertView is inflated, with no parent
		// attached.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			v = vi.inflate(R.layout.order_listrow, null);
		}
		
		// Child views are looked up on every call and every field is overwritten, so a reused row
		// shows nothing from its previous order.
		TextView orderId = (TextView) v.findViewById(R.id.orderId);
		TextView shipperName = (TextView) v.findViewById(R.id.shipperName);
		TextView shipperAddress = (TextView) v
				.findViewById(R.id.shipperAddress);
		TextView orderStatus = (TextView) v.findViewById(R.id.orderStatus);
		TextView orderCustomerCode = (TextView) v.findViewById(R.id.orderCustomerCode);
		TextView consigneeName = (TextView) v.findViewById(R.id.consigneeName);
		TextView consigneeAddress = (TextView) v
				.findViewById(R.id.consigneeAddress);
		
		orderId.setText(order.getId());
				
		shipperName.setText(order.getShipper().getCodeAndName());
				
		shipperAddress.setText(order.getShipper().getCityStateZip());
		
		orderStatus.setText(order.getPurposeDescr());
		orderCustomerCode.setText(order.getCustomerId());
		consigneeName.setText(order.getConsignee().getCodeAndName());
		consigneeAddress.setText(order.getConsignee().getCityStateZip());

		return v;
	}

}
