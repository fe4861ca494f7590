/*
 * Lists the map errors of the EdiOrder passed under the order extra, one text row per error.
 * onCreate takes the error list from the order and hands it to the nested adapter. The adapter
 * reports the list's size and positions and writes each error's toString into a reused row view.
 */
package com.tms.android.edi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tms.android.R;

import java.util.List;

/**
 * 
 * List activity that displays map errors of selected EDI.
 * 
 *
 */
public class EdiMapErrorListActivity extends ActionBarActivity {
	
	ListView listViewErrors;
	EdiMapErrorAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_list);
		
		/**
		 * Parse intent
		 */
		Intent i = getIntent();
		// EdiInfoFragment starts this screen with the order under this key after it finds a
		// non-empty map error list.
		EdiOrder order = (EdiOrder) i.getExtras().getSerializable("order");
		
		listViewErrors = (ListView) findViewById(R.id.listView);
		try {
			listViewErrors.setAdapter(adapter);
		} catch (Exception e) {
			Log.e("Loadmaster", "Unable to set array adapter");
		}

		List<EdiMapError> errors = order.getEdiMapErrors();
		// The adapter keeps the list it is given and reads that list on every count and row
		// request.
		adapter = new EdiMapErrorAdapter(this, errors);
		listViewErrors.setAdapter(adapter);

	}//end onCreate

	
	/**
	 * List adapter that handles displaying list of map errors
	 * for an EDI.
	 * 
	 *
	 */
	static class EdiMapErrorAdapter extends BaseAdapter implements View.OnClickListener {

		Context context;
		List<EdiMapError> errors;

		public EdiMapErrorAdapter(Context context, List<EdiMapError> errors) {
			this.context = context;
			this.errors = errors;
		}//end constructor

		@Override
		public int getCount() {
			return errors.size();
		}//end getCount()

		@Override
		public Object getItem(int position) {
			return errors.get(position);
		}//end getItem

		@Override
		public long getItemId(int position) {
			// A row's id is its position, so ids shift if the list changes.
			return position;
		}// end getItemId()

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EdiMapError error = errors.get(position);

			// A recycled row is reused as it is and only its text is replaced, so the text must be
			// set for each row here.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.generic_listrow, null);
			}

			final TextView tvText = (TextView) convertView
					.findViewById(R.id.listText);
			tvText.setText(error.toString());
			return convertView;
		}//end getView

		@Override
		public void onClick(View view) {
		}//end onClick
		
	}//end EdiMapErrorAdapter

}//end class
