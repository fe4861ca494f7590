package com.tms.android.general;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tms.android.lib.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the contacts of the record passed in the "data" extra, one row per contact. Tapping a
 * contact offers to call it or e-mail it, for whichever of the two it has.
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

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Contact contact = (Contact) l.getItemAtPosition(position);
		final List<Intent> actions = new ArrayList<Intent>();
		List<String> labels = new ArrayList<String>();
		if (!Util.isEmptyString(contact.getPhone())) {
			actions.add(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contact.getPhone())));
			labels.add("Call " + contact.getPhone());
		}
		if (!Util.isEmptyString(contact.getEmail())) {
			actions.add(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", contact.getEmail(), null)));
			labels.add("E-mail " + contact.getEmail());
		}
		if (actions.size() > 0) {
			new AlertDialog.Builder(getActivity()).setTitle(contact.getName())
					.setItems(labels.toArray(new String[labels.size()]), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							startActivity(actions.get(which));
						}
					}).show();
		}
	}
}
