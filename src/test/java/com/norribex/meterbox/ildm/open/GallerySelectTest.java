/*
 * Walks the open tab's selection mode through on three saved images. Entering it hides the tab bar
 * and shows a bottom toolbar, and item clicks toggle selection while the title counts it. The
 * share popup's album button inserts the chosen images into the media store. The delete
 * confirmation's result is handed back to the tab, which removes them and leaves selection mode. A
 * reload broadcast during selection must clear the selection.
 */
package com.norribex.meterbox.ildm.open;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.norribex.client.Meterbox.iLDM.MeterboxiLDMMainActivity;
import com.norribex.client.Meterbox.iLDM.toolcraft.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Select mode, saving the selected images to the album, deleting them. */
@RunWith(RobolectricTestRunner.class)
public class GallerySelectTest {

	@Test
	public void selectShareAndDeleteSeveralTest() throws Exception {
		Gallery g = new Gallery();
		g.save(null, "a");
		g.save(null, "b");
		g.save(null, "c");
		OpenActivity open = g.openTab();
		GridView grid = (GridView) open.findViewById(R.id.photo_grid);
		TextView title = (TextView) open.findViewById(R.id.open_title);
		Button edit = (Button) open.findViewById(R.id.open_edit_button);

		edit.performClick();
		assertEquals("Select items", title.getText().toString());
		assertEquals(View.GONE, MeterboxiLDMMainActivity.mTabHost.getTabWidget().getVisibility());
		assertEquals(View.VISIBLE, open.findViewById(R.id.bottom_toolbar).getVisibility());
		// Positions 0 and 2 are selected and 1 is toggled on then off, leaving two.
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 2, 2);
		grid.performItemClick(null, 1, 1);
		grid.performItemClick(null, 1, 1);
		assertEquals("2 selected", title.getText().toString());
		// Idling lets the grid lay out its child cells so getChildAt can return them.
		shadowOf(Looper.getMainLooper()).idle();
		// Each cell wraps a ViewHolder whose selected flag mirrors the selection.
		assertTrue(((ViewHolder) ((ViewGroup) grid.getChildAt(2)).getChildAt(0)).isSelected());
		assertFalse(((ViewHolder) ((ViewGroup) grid.getChildAt(1)).getChildAt(0)).isSelected());
		assertTrue(open.findViewById(R.id.open_share_button).isClickable());

		open.findViewById(R.id.open_share_button).performClick();
		Intent share = shadowOf(open).getNextStartedActivity();
		// The share intent marks a multi-image share.
		assertEquals(SharePicPopupWindow.SHARE_MULTI, share.getIntExtra(SharePicPopupWindow.SHARE_TYPE, 0));
		SharePicPopupWindow popup = Robolectric.buildActivity(SharePicPopupWindow.class, share).setup().get();
		popup.findViewById(R.id.open_albums_btn_photo).performClick();
		// The album save finishes asynchronously, so this loop sleeps and drains the main looper
		// up to 500 times, about 5 s, until the popup finishes.
		for (int i = 0; i < 500 && !popup.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Saved to the album", ShadowToast.getTextOfLatestToast());
		List<ShadowContentResolver.InsertStatement> saved = shadowOf(open.getContentResolver()).getInsertStatements();
		// One insert per selected image.
		assertEquals(2, saved.size());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.get(1).getUri());

		open.findViewById(R.id.open_delete_button).performClick();
		Intent delete = shadowOf(open).getNextStartedActivity();
		DeletePicPopupWindow ask = Robolectric.buildActivity(DeletePicPopupWindow.class, delete).setup().get();
		ask.findViewById(R.id.open_delete_btn_photo).performClick();
		assertEquals(1, shadowOf(ask).getResultCode());
		// The result is passed back to the open tab by hand so it can apply the deletion.
		shadowOf(open).receiveResult(delete, shadowOf(ask).getResultCode(), null);
		assertEquals(1, grid.getAdapter().getCount());
		// Only the image with remark b is left, so positions 0 and 2 held a and c.
		assertEquals("b", MeterboxiLDMMainActivity.db.selectLogInfo(OpenActivity.list.get(0).getUuid()).getRemarks());
		assertEquals("Open", title.getText().toString());
		assertEquals("Edit", edit.getText().toString());
		assertEquals(View.GONE, open.findViewById(R.id.bottom_toolbar).getVisibility());
		assertEquals(View.VISIBLE, MeterboxiLDMMainActivity.mTabHost.getTabWidget().getVisibility());

		// A reload while selecting starts the selection again.
		edit.performClick();
		grid.performItemClick(null, 0, 0);
		// A fourth image is saved mid-selection, and the broadcast makes the tab reload.
		g.save(null, "d");
		open.sendBroadcast(new Intent(OpenActivity.ACTION_NAME));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Select items", title.getText().toString());
		// The reload dropped the earlier selection, so share is off again.
		assertFalse(open.findViewById(R.id.open_share_button).isClickable());
		grid.performItemClick(null, 1, 1);
		// The count starts from zero after the reload.
		assertEquals("1 selected", title.getText().toString());
	}
}
