/*
 * Walks saved images through the viewer. A grid tap starts ImageSwitcher, whose left and right
 * buttons step between the images and are disabled at either end. Its share button starts
 * SharePicPopupWindow, which hides some network buttons and whose album, Tencent and email buttons
 * save or send the image file. Its delete button starts DeletePicPopupWindow, whose result
 * finishes the viewer and removes the image. Robolectric only records each started intent, so
 * every next screen is built by hand from the intent the one before it started.
 */
package com.norribex.meterbox.ildm.open;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.client.Meterbox.iLDM.MeterboxiLDMMainActivity;
import com.norribex.client.Meterbox.iLDM.toolcraft.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** A tap opens the image in the viewer; moving, sharing and deleting it there. */
@RunWith(RobolectricTestRunner.class)
public class GalleryViewerTest {

	@Test
	public void viewerMovesSharesAndDeletesTest() throws Exception {
		Gallery g = new Gallery();
		// save returns the text the viewer shows as its title, which also comes back as the log's
		// start time. The second image is given an empty remark.
		String first = g.save(null, "kitchen");
		String second = g.save(null, "");
		OpenActivity open = g.openTab();
		GridView grid = (GridView) open.findViewById(R.id.photo_grid);
		// Position 1 opens the second saved image, so the grid lists images in the order they were
		// saved.
		grid.performItemClick(null, 1, 1);
		Intent show = shadowOf(open).getNextStartedActivity();
		ImageSwitcher viewer = Robolectric.buildActivity(ImageSwitcher.class, show).setup().get();
		TextView title = (TextView) viewer.findViewById(R.id.gallery_title_text);
		TextView remark = (TextView) viewer.findViewById(R.id.gallery_bottom_text);
		assertEquals(second, title.getText().toString());
		assertNotNull(((ImageView) viewer.findViewById(R.id.zoomview)).getDrawable());
		// Right is disabled while the last image is shown. One step left reaches the first image,
		// where the left button is disabled in turn.
		assertFalse(viewer.findViewById(R.id.gallery_right_button).isEnabled());
		viewer.findViewById(R.id.gallery_left_button).performClick();
		assertEquals(first, title.getText().toString());
		assertEquals("kitchen", remark.getText().toString());
		assertFalse(viewer.findViewById(R.id.gallery_left_button).isEnabled());

		viewer.findViewById(R.id.gallery_share_button).performClick();
		Intent share = shadowOf(viewer).getNextStartedActivity();
		SharePicPopupWindow popup = Robolectric.buildActivity(SharePicPopupWindow.class, share).setup().get();
		// Facebook, Twitter and Sina are hidden; only Tencent, email and the album are offered.
		for (int id : new int[] { R.id.open_facebook_btn_photo, R.id.open_tweet_btn_photo, R.id.open_sina_btn_photo })
			assertEquals(View.GONE, popup.findViewById(id).getVisibility());
		for (int id : new int[] { R.id.open_tencent_btn_photo, R.id.open_email_btn_photo, R.id.open_albums_btn_photo })
			assertEquals(View.VISIBLE, popup.findViewById(id).getVisibility());
		assertEquals("Share", ((Button) popup.findViewById(R.id.open_tencent_btn_photo)).getText().toString());
		popup.findViewById(R.id.open_albums_btn_photo).performClick();
		// The album button reports its save with a toast.
		assertEquals("Saved to the album", ShadowToast.getTextOfLatestToast());

		// Sharing writes the image, creating its folder on a fresh install.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every share writes to this one file. Its folder doesn't exist yet, so the Tencent share
		// must create it.
		File shared = new File(Environment.getExternalStorageDirectory(), "Meterbox/iLDM/Images/MeterboxiLDM.jpg");
		assertFalse(shared.getParentFile().exists());
		// A new popup is built from the same share intent for each button that is tried.
		popup = Robolectric.buildActivity(SharePicPopupWindow.class, share).setup().get();
		popup.findViewById(R.id.open_tencent_btn_photo).performClick();
		Intent chooser = shadowOf(popup).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.parse("file://" + shared.getPath()), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(shared.length() > 0);
		popup = Robolectric.buildActivity(SharePicPopupWindow.class, share).setup().get();
		popup.findViewById(R.id.open_email_btn_photo).performClick();
		Intent mail = shadowOf(popup).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The email share is typed image/jpeg and carries the same file.
		assertEquals("image/jpeg", mail.getType());
		assertEquals(Uri.parse("file://" + shared.getPath()), mail.getParcelableExtra(Intent.EXTRA_STREAM));

		viewer.findViewById(R.id.gallery_delete_button).performClick();
		Intent delete = shadowOf(viewer).getNextStartedActivity();
		DeletePicPopupWindow ask = Robolectric.buildActivity(DeletePicPopupWindow.class, delete).setup().get();
		ask.findViewById(R.id.open_delete_btn_photo).performClick();
		// Robolectric doesn't route results back by itself, so the popup's result code is handed
		// to the viewer by hand. A confirmed delete makes the viewer finish.
		shadowOf(viewer).receiveResult(delete, shadowOf(ask).getResultCode(), null);
		assertTrue(viewer.isFinishing());
		g.open.pause().resume();
		assertEquals(1, grid.getAdapter().getCount());
		// One image is left, and its start time is second's, so the delete removed the image that
		// was shown, the first.
		assertEquals(second, MeterboxiLDMMainActivity.db.selectLogInfo(OpenActivity.list.get(0).getUuid()).getStartTime());
	}
}
