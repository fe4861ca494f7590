/*
 * Checks a user's comments end to end: the comment list, one comment with its attachment opened
 * from a file, and a new comment with a picked file. The stub stores the new comment's attachment
 * as Base64 text. The create screen's result is then handed back to the user screen, which lists
 * the new comment.
 */
package com.tms.android.general;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.tms.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

/** A record's comments: the list, one comment with its attachment, and a new comment. */
public class GeneralCommentTest extends GeneralTestBase {

	/**
	 * The same CSV is both the stored attachment and the picked file, so one string serves to
	 * check the opened file and the stored bytes.
	 */
	private static final String HOURS = "date,miles,hours\n2024-03-01,512,9.5\n2024-03-02,488,9.0\n";

	@Test
	public void readCommentsAndOpenOneWithItsAttachment() throws Exception {
		UserActivity user = openUser("jsmith", "jsmith : John Smith");
		ListView comments = (ListView) user.findViewById(R.id.comment_list);
		assertEquals(2, comments.getAdapter().getCount());
		// List items read "type code: text", and position 1 is the comment with the attachment.
		assertEquals("BIL: Hours log for March attached.", comments.getAdapter().getItem(1).toString());

		clickRow(comments, 1);
		CommentViewActivity view = next(user, CommentViewActivity.class);
		assertEquals("jsmith", text(view, R.id.enteredBy));
		assertEquals("03/05/2024 02:15PM", text(view, R.id.enteredDate));
		assertEquals("BIL: Billing", text(view, R.id.commentType));
		assertEquals("Hours log for March attached.", text(view, R.id.comments));
		assertEquals("hours.csv", text(view, R.id.attachment));

		click(view, R.id.attachment);
		Intent open = startedIntent(view);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// The attachment is opened by an ACTION_VIEW on a local file path, and that file must hold
		// the CSV byte for byte.
		assertEquals(HOURS, new String(Files.readAllBytes(new File(open.getData().getPath()).toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void addCommentWithFileAttachment() throws Exception {
		UserActivity user = openUser("jsmith", "jsmith : John Smith");
		shadowOf(user).clickMenuItem(R.id.menu_create_comment);
		// peek leaves the intent queued for next(), and the same intent is needed later to hand
		// the create screen's result back.
		Intent createIntent = shadowOf(user).peekNextStartedActivity();
		CommentCreateActivity create = next(user, CommentCreateActivity.class);
		Spinner types = (Spinner) create.findViewById(R.id.commentType);
		// The comment types load asynchronously, so the test waits for all four before choosing
		// one.
		waitUntil(() -> types.getAdapter().getCount() == 4);
		assertEquals("SAF: Safety", types.getAdapter().getItem(2).toString());

		// the type and the text are required
		shadowOf(create).clickMenuItem(R.id.menu_report_send);
		assertEquals("Comment type is required to create this comment.", ShadowToast.getTextOfLatestToast());
		types.setSelection(2);
		// The selection reaches create.type only through the spinner's listener, so the test waits
		// for it before sending again.
		waitUntil(() -> create.type != null && "SAF".equals(create.type.getId()));
		shadowOf(create).clickMenuItem(R.id.menu_report_send);
		assertEquals("Comment text is required to create this comment.", ShadowToast.getTextOfLatestToast());

		((EditText) create.findViewById(R.id.commentsText)).setText("Logged the March hours.");
		click(create, R.id.btnAttachment);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btnSelectFile).performClick();
		Intent chooser = shadowOf(create).getNextStartedActivity();
		File picked = new File(create.getCacheDir(), "march.csv");
		Files.write(picked.toPath(), HOURS.getBytes(StandardCharsets.UTF_8));
		// The chooser is answered with a file URI in the cache directory, delivered against the
		// chooser's own intent.
		shadowOf(create).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		shadowOf(create).clickMenuItem(R.id.menu_report_send);
		waitUntil(() -> create.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
		Element stored = null;
		// Records are scanned for the new text; if several matched, the last one would be kept.
		for (Element c : stub.records("comments")) {
			if (c.getAttribute("comments").equals("Logged the March hours.")) {
				stored = c;
			}
		}
		assertEquals("jsmith", stored.getAttribute("parentRowId"));
		assertEquals("U", stored.getAttribute("parentRowType"));
		// The stored file name is not the picked file's name, and the bytes are read with the MIME
		// decoder, which accepts line breaks.
		assertEquals("attachment.csv", stored.getAttribute("attachFileName"));
		assertEquals(HOURS, new String(Base64.getMimeDecoder().decode(stored.getAttribute("attachmentBytes")), StandardCharsets.UTF_8));

		// back on the user, the new comment is listed
		shadowOf(user).receiveResult(createIntent, Activity.RESULT_OK, null);
		ListView comments = (ListView) user.findViewById(R.id.comment_list);
		// After RESULT_OK the user screen reloads, so the list grows to three with the new comment
		// last.
		waitUntil(() -> comments.getAdapter().getCount() == 3);
		assertEquals("SAF: Logged the March hours.", comments.getAdapter().getItem(2).toString());
	}
}
