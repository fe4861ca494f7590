/*
 * Opens a user's image list from the user's menu, checks the rows and their index entries, and
 * opens one image as a PDF whose text is checked. The photo test fakes a camera and walks the
 * create screen's required-field checks, the capture and crop round trip and the result dialog. It
 * then finds the new record in stub by the confirmation number and sees it in the list. openImages
 * waits with later() so that the list's delayed load can finish.
 */
package com.tms.android.imaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.Spinner;

import com.tms.android.R;
import com.tms.android.general.GeneralTestBase;
import com.tms.android.general.UserActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** A record's images: the list, one image as a PDF, and a new photo filed under a document type. */
public class GeneralImageTest extends GeneralTestBase {

	private ImagesListActivity openImages(UserActivity user) {
		shadowOf(user).clickMenuItem(R.id.menu_images);
		ImagesListActivity images = next(user, ImagesListActivity.class);
		ListView rows = (ListView) images.findViewById(R.id.imagesList);
		// later() moves the clock 100 ms per check, so an adapter that is set from a delayed post
		// can appear.
		waitUntil(() -> later(rows.getAdapter() != null));
		return images;
	}

	@Test
	public void listImagesAndOpenOne() throws Exception {
		ImagesListActivity images = openImages(openUser("jsmith", "jsmith : John Smith"));
		ListView rows = (ListView) images.findViewById(R.id.imagesList);
		assertEquals(2, rows.getAdapter().getCount());
		// Row text is the description, a line break, the date and time, two spaces, then the page
		// count, with "page" for one and "pages" for more.
		assertEquals("License\n01/05/2024 10:30AM  (1 page)", rows.getAdapter().getItem(0).toString());
		assertEquals("Miscellaneous\n02/20/2024 03:15PM  (2 pages)", rows.getAdapter().getItem(1).toString());
		// each image carries its own index entries
		assertEquals(2, ((Image) rows.getAdapter().getItem(0)).getIndexes().size());
		assertEquals(3, ((Image) rows.getAdapter().getItem(1)).getIndexes().size());

		// Tapping the second row starts a viewer intent; its PDF carries the description with the
		// page count and each index entry numbered.
		clickRow(rows, 1);
		String text = pdfText(startedIntent(images));
		assertTrue(text, text.contains("Miscellaneous (2 page(s))"));
		assertTrue(text, text.contains("Index 3: Training record"));
	}

	@Test
	public void addPhotoToRecord() throws Exception {
		// a phone with a camera app
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// The camera feature and an activity for ACTION_IMAGE_CAPTURE are both registered, so the
		// capture intent has an activity to resolve to.
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "com.example.camera.Capture";
		shadowOf(pm).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

		UserActivity user = openUser("ajones", "ajones : Alice Jones");
		ImagesListActivity images = openImages(user);
		assertEquals(1, ((ListView) images.findViewById(R.id.imagesList)).getAdapter().getCount());
		shadowOf(images).clickMenuItem(R.id.menu_new_image);
		CreateImageActivity create = next(images, CreateImageActivity.class);
		Spinner types = (Spinner) create.findViewById(R.id.image_type);
		// The spinner fills after a delay; items 1 and 2 are the two document types, and item 0 is
		// not asserted.
		waitUntil(() -> types.getAdapter().getCount() == 3);
		assertEquals("License", types.getAdapter().getItem(1).toString());
		assertEquals("Miscellaneous", types.getAdapter().getItem(2).toString());

		// a document type and an image are required
		shadowOf(create).clickMenuItem(R.id.menu_report_send);
		// Send checks the type before the image, so with neither set the type message comes first.
		assertEquals("Document type is required to create this record.", ShadowToast.getTextOfLatestToast());
		types.setSelection(1);
		// Selecting a row sets the screen's imageType once its listener runs, so the wait checks
		// the id behind "License".
		waitUntil(() -> create.imageType != null && "LIC".equals(create.imageType.getId()));
		shadowOf(create).clickMenuItem(R.id.menu_report_send);
		assertEquals("An image is required to create this record.", ShadowToast.getTextOfLatestToast());

		// take a photo, then crop it
		click(create, R.id.btnImage);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCaptureImage).performClick();
		Intent capture = shadowOf(create).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The capture activity never runs, so the test writes a small 160x120 JPEG to the path the
		// screen asked for before reporting success.
		ImageIO.write(new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		shadowOf(create).receiveResult(capture, Activity.RESULT_OK, null);
		// An OK capture result makes the screen start the crop action; after an OK crop result the
		// image button shows the photo's path.
		Intent crop = shadowOf(create).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(create).receiveResult(crop, Activity.RESULT_OK, null);
		assertEquals(photo.getPath(), ((android.widget.Button) create.findViewById(R.id.btnImage)).getText().toString());

		shadowOf(create).clickMenuItem(R.id.menu_report_send);
		waitUntil(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().equals("Results"));
		AlertDialog results = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(results).getMessage().toString();
		assertTrue(message, message.startsWith("Image added successfully with confirmation number:\n\nGI"));
		results.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> create.isFinishing());
		// The message ends with the confirmation number after its last line break, and that number
		// is the new record's id in stub.
		String id = message.substring(message.lastIndexOf('\n') + 1);
		Element stored = stub.find("images", "id", id);
		// The image is filed under the user's id and takes the chosen type's description.
		assertEquals("ajones", stored.getAttribute("parentRowId"));
		assertEquals("License", stored.getAttribute("descr"));

		// the new image is listed
		ImagesListActivity again = openImages(user);
		assertEquals(2, ((ListView) again.findViewById(R.id.imagesList)).getAdapter().getCount());
	}
}
