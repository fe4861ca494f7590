/*
 * Drives the user screens through the app's own activities: a quick search and the row it lists,
 * the advanced form whose criteria open a fresh result list, the call, mail and add-contact menu
 * actions, and the edit and send cycle. Saved values are checked against the record held by stub
 * and then by reopening the user. Within a test each step relies on the state left by the one
 * before it.
 */
package com.tms.android.general;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;

import com.tms.android.LoadMaster;
import com.tms.android.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Users: find, open, advanced search, call / e-mail / contact, edit and save. */
public class GeneralUserTest extends GeneralTestBase {

	@Test
	public void findUsersAndOpenOne() {
		LoadMaster home = startHome();
		click(home, R.id.btnUsers);
		UserSearchActivity list = next(home, UserSearchActivity.class);
		ListView rows = searchFor(list, "jones");
		assertEquals(1, rows.getAdapter().getCount());
		// Each row reads "id : name", the same text openUser matches when it picks a row.
		assertEquals("ajones : Alice Jones", rows.getAdapter().getItem(0).toString());

		UserActivity user = openUser("a", "ajones : Alice Jones");
		assertEquals("ajones", text(user, R.id.id));
		assertEquals("Alice Jones", text(user, R.id.userName));
		assertEquals("555-201-3010", text(user, R.id.phone));
		assertEquals("ajones@tms.example", text(user, R.id.email));
	}

	@Test
	public void advancedUserSearch() {
		LoadMaster home = startHome();
		click(home, R.id.btnUsers);
		UserSearchActivity list = next(home, UserSearchActivity.class);
		// On the list this menu item opens an empty UserActivity as a search form; on that form
		// the same item runs the search and opens a new list.
		shadowOf(list).clickMenuItem(R.id.menu_advanced_search);
		UserActivity search = next(list, UserActivity.class);
		((EditText) search.findViewById(R.id.userName)).setText("Da");
		((EditText) search.findViewById(R.id.phone)).setText("555-301");
		shadowOf(search).clickMenuItem(R.id.menu_advanced_search);
		UserSearchActivity found = next(search, UserSearchActivity.class);
		ListView rows = (ListView) found.findViewById(R.id.searchListView);
		waitUntil(() -> rows.getAdapter() != null);
		// The name and phone criteria apply together, and they leave a single match.
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("cdavis : Carol Davis", rows.getAdapter().getItem(0).toString());
	}

	@Test
	public void callEmailAndAddToContacts() {
		UserActivity user = openUser("jsmith", "jsmith : John Smith");
		shadowOf(user).clickMenuItem(R.id.menu_call_user);
		Intent call = shadowOf(user).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:555-201-3000", call.getDataString());

		shadowOf(user).clickMenuItem(R.id.menu_email_user);
		Intent mail = shadowOf(user).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("jsmith@tms.example", mail.getData().getSchemeSpecificPart());

		// the phone's account the contact goes under
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("me@phone.example", "com.google"));
		// The contact is written as one batch of provider operations, and five of them are
		// expected for this user.
		shadowOf(user).clickMenuItem(R.id.menu_contact);
		assertEquals("Successfully created contact", ShadowToast.getTextOfLatestToast());
		List<ContentProviderOperation> ops = shadowOf(user.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
		assertEquals(5, ops.size());
	}

	@Test
	public void editAndSaveUser() {
		UserActivity user = openUser("jsmith", "jsmith : John Smith");
		// nothing changed: nothing is sent
		shadowOf(user).clickMenuItem(R.id.menu_edit);
		shadowOf(user).clickMenuItem(R.id.menu_send);
		assertEquals("No values have changed.", ShadowToast.getTextOfLatestToast());

		// a user without a name is refused, and the edits stay
		shadowOf(user).clickMenuItem(R.id.menu_edit);
		EditText name = (EditText) user.findViewById(R.id.userName);
		name.setText("");
		shadowOf(user).clickMenuItem(R.id.menu_send);
		// later() moves the clock 100 ms on each check so the screen's delayed posts, the toast
		// among them, get to run; the stored name is then read to show that nothing was saved.
		waitUntil(() -> later("A user must have a name.".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("John Smith", stub.find("users", "id", "jsmith").getAttribute("name"));

		name.setText("Johnny Smith");
		((EditText) user.findViewById(R.id.extension)).setText("99");
		shadowOf(user).clickMenuItem(R.id.menu_send);
		// Waiting on the extension and then reading the name checks that both edits reached the
		// stored record in the same save.
		waitUntil(() -> later("99".equals(stub.find("users", "id", "jsmith").getAttribute("extension"))));
		assertEquals("Johnny Smith", stub.find("users", "id", "jsmith").getAttribute("name"));

		// Reopening through the search shows that both the list row and the screen are rebuilt
		// from the saved values.
		UserActivity again = openUser("smith", "jsmith : Johnny Smith");
		assertEquals("Johnny Smith", text(again, R.id.userName));
		assertEquals("99", text(again, R.id.extension));
	}
}
