package com.tms.android.general;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.ArrayAdapter;

/**
 * Lists the contacts of the record passed in the "data" extra, one row per contact.
 */
public class ContactListFragment extends ListFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Intent i = getActivity().getIntent();
		// Without a "data" extra the list stays empty.
		if (i.hasExtra("data")) {
			Contactable data = (Contactable)i.getSerializableExtra("data");
			setListAdapter(new ArrayAdapter<Contact>(getActivity(),
					android.R.layout.simple_list_item_1, data.getContacts()));
		}
	}
}
