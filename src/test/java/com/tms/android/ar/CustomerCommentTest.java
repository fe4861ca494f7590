/*
 * Checks the round trip of a new customer comment. The test counts the comments page through the
 * static list view of CommentListFragment, then creates a comment on the screen started from the
 * customer menu. It hands that screen's result back and counts again. Before reading the page a
 * second time it waits until the customer's data extra holds three comments.
 */
package com.tms.android.ar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;

import com.tms.android.R;
import com.tms.android.general.Comment;
import com.tms.android.general.CommentCreateActivity;
import com.tms.android.general.CommentListFragment;

import org.junit.Test;

/** Adding a comment to a customer from its General page: the comment screen, then the customer's comments page shows it. */
public class CustomerCommentTest extends CustomerScreens {

	@Test
	public void addedCommentShowsOnTheCommentsPage() {
		CustomerActivity customer = openCustomer("Acme Plastics");
		((ViewPager) customer.findViewById(R.id.pager)).setCurrentItem(2);
		// Paging runs through the main looper, so it is idled before the fragment's list is read;
		// two comments exist at the start.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, CommentListFragment.listViewComments.getAdapter().getCount());
		// back to General: the pager lets the comments page go
		((ViewPager) customer.findViewById(R.id.pager)).setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();

		shadowOf(customer).clickMenuItem(R.id.menu_create_comment);
		Intent request = shadowOf(customer).getNextStartedActivity();
		// Robolectric records a started activity without launching it, so the requested screen is
		// started by hand with that intent.
		CommentCreateActivity create = start(CommentCreateActivity.class, request);
		Spinner type = (Spinner) create.findViewById(R.id.commentType);
		// Comment types load asynchronously; the test waits for more than one entry before picking
		// the second.
		waitUntil(() -> type.getCount() > 1);
		type.setSelection(1);
		later(100);
		((EditText) create.findViewById(R.id.commentsText)).setText("Gate code is 4471.");
		shadowOf(create).clickMenuItem(R.id.menu_report_send);
		waitUntil(create::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());

		// receiveResult matches the result to its request through this intent, so it must be the
		// one the customer screen started.
		shadowOf(customer).receiveResult(request, Activity.RESULT_OK, null);
		waitUntil(() -> ((Customer) customer.getIntent().getSerializableExtra("data")).getComments().size() == 3);
		((ViewPager) customer.findViewById(R.id.pager)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, CommentListFragment.listViewComments.getAdapter().getCount());
		ListAdapter comments = CommentListFragment.listViewComments.getAdapter();
		// The new comment comes last, at position 2 after the two existing ones.
		assertEquals("Gate code is 4471.", ((Comment) comments.getItem(2)).getComments());
	}
}
