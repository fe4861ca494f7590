/*
 * Drives the trailer screens: searching and opening a trailer, the advanced search form, and
 * saving an edit that is read back from the stub and from a reopened trailer. It also covers a
 * save with no changes, the menu items that start other screens, and the toast shown when a
 * trailer has no current movement.
 */
package com.tms.android.equip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.tms.android.R;
import com.tms.android.dsp.Movement;
import com.tms.android.dsp.MovementActivity;
import com.tms.android.general.CommentCreateActivity;
import com.tms.android.imaging.ImagesListActivity;
import com.tms.android.lib.ThumbEdit;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class EquipmentTrailerTest extends EquipmentScreens {

	/**
	 * Trailer rows show only the id, so the id is both the search text and the row to tap; waiting
	 * on the make view covers the load.
	 */
	private TrailerActivity open(String id) {
		TrailerSearchActivity search = search(R.id.btnTrailers, TrailerSearchActivity.class, id);
		TrailerActivity trailer = tap(search, R.id.searchListView, id, TrailerActivity.class);
		waitUntil(() -> trailer.findViewById(R.id.make) != null);
		return trailer;
	}

	@Test
	public void findsAndOpensATrailer() {
		TrailerSearchActivity search = search(R.id.btnTrailers, TrailerSearchActivity.class, "TRL*");
		assertEquals(Arrays.asList("TRL-1", "TRL-2", "TRL-3"), rows(search, R.id.searchListView));

		TrailerActivity trailer = tap(search, R.id.searchListView, "TRL-2", TrailerActivity.class);
		waitUntil(() -> trailer.findViewById(R.id.make) != null);
		assertEquals("Utility", text(trailer, R.id.make));
		// In view mode the type ThumbEdit shows "code : description"; in edit mode it shows only
		// the code.
		assertEquals("R : Reefer", ((ThumbEdit) trailer.findViewById(R.id.type)).getText());
		assertEquals("-20", text(trailer, R.id.minTemp));
		assertEquals("Yes", ((Spinner) trailer.findViewById(R.id.isEmpty)).getSelectedItem());
	}

	@Test
	public void advancedSearchPostsTheForm() {
		TrailerSearchActivity search = search(R.id.btnTrailers, TrailerSearchActivity.class, "");
		shadowOf(search).clickMenuItem(R.id.menu_advanced_search);
		TrailerActivity form = next(search, TrailerActivity.class);
		waitUntil(() -> form.findViewById(R.id.group) != null);
		((EditText) form.findViewById(R.id.group)).setText("EAST");
		((Spinner) form.findViewById(R.id.isEmpty)).setSelection(1);
		shadowOf(form).clickMenuItem(R.id.menu_advanced_search);

		TrailerSearchActivity results = next(form, TrailerSearchActivity.class);
		assertEquals(Arrays.asList("TRL-3"), rows(results, R.id.searchListView));
	}

	@Test
	public void savesAnEditedTrailer() {
		TrailerActivity trailer = open("TRL-1");
		shadowOf(trailer).clickMenuItem(R.id.menu_edit);
		((EditText) trailer.findViewById(R.id.make)).setText("Great Dane");
		((EditText) trailer.findViewById(R.id.length)).setText("48");
		shadowOf(trailer).clickMenuItem(R.id.menu_send);
		// The save is awaited twice, first until the stub holds the new make and then until edit
		// mode ends, since both come from delayed work.
		waitUntilLater(() -> "Great Dane".equals(stub.find("trailers", "id", "TRL-1").getAttribute("make")));
		waitUntilLater(() -> !trailer.getEditMode());
		assertEquals("48", stub.find("trailers", "id", "TRL-1").getAttribute("length"));

		TrailerActivity reopened = open("TRL-1");
		assertEquals("Great Dane", text(reopened, R.id.make));
		assertEquals("48", text(reopened, R.id.length));
	}

	@Test
	public void unchangedSaveSendsNothing() {
		TrailerActivity trailer = open("TRL-2");
		shadowOf(trailer).clickMenuItem(R.id.menu_edit);
		assertEquals("R", ((ThumbEdit) trailer.findViewById(R.id.type)).getText());
		shadowOf(trailer).clickMenuItem(R.id.menu_send);
		// Sending with nothing touched ends edit mode with a toast at once.
		assertEquals("No values have changed.", ShadowToast.getTextOfLatestToast());
		assertFalse(trailer.getEditMode());
	}

	@Test
	public void menuOpensTheTrailersRecordsElsewhere() {
		TrailerActivity trailer = open("TRL-1");
		shadowOf(trailer).clickMenuItem(R.id.menu_movement);
		Intent movement = startedIntent(trailer);
		assertEquals(MovementActivity.class.getName(), movement.getComponent().getClassName());
		assertEquals("MOV-1", ((Movement) movement.getSerializableExtra("data")).getId());

		shadowOf(trailer).clickMenuItem(R.id.menu_images);
		Intent images = shadowOf(trailer).getNextStartedActivity();
		assertEquals(ImagesListActivity.class.getName(), images.getComponent().getClassName());
		// Trailers use "E" as the images type, where tractors use "T".
		assertEquals("E", images.getStringExtra("type"));

		shadowOf(trailer).clickMenuItem(R.id.menu_create_comment);
		Intent comment = shadowOf(trailer).getNextStartedActivity();
		assertEquals(CommentCreateActivity.class.getName(), comment.getComponent().getClassName());
		assertEquals("TRL-1", ((Trailer) comment.getSerializableExtra("commentable")).getId());
	}

	@Test
	public void saysWhenThereIsNoCurrentMovement() {
		TrailerActivity trailer = open("TRL-3");
		shadowOf(trailer).clickMenuItem(R.id.menu_movement);
		// The movement lookup finishes through delayed work; when it finds none, a toast says so
		// and the progress bar is hidden again.
		waitUntilLater(() -> "No current movement found.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, trailer.findViewById(R.id.progressBar).getVisibility());
	}
}
