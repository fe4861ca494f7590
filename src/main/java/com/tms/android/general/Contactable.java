package com.tms.android.general;

import java.util.List;

/**
 * A record that holds contacts, listed by ContactListFragment.
 */
public interface Contactable {
	public List<Contact> getContacts();
}
