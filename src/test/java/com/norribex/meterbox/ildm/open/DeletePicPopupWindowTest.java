/*
 * Checks that the delete confirmation popup, opened for one saved image, closes on cancel and on a
 * touch without deleting anything. Gallery builds the main screen so that its shared database
 * exists. The test saves one image without a user and passes that image's id and large image id in
 * the intent.
 */
package com.norribex.meterbox.ildm.open;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;

import com.norribex.client.Meterbox.iLDM.MeterboxiLDMMainActivity;
import com.norribex.client.Meterbox.iLDM.toolcraft.R;
import com.norribex.meterbox.ildm.sqlite.DistanceImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeletePicPopupWindowTest {

	@Test
	public void cancelOrTouchOutsideClosesWithoutDeletingTest() throws Exception {
		Gallery g = new Gallery();
		g.save(null, "a");
		DistanceImage image = MeterboxiLDMMainActivity.db.selectAllDistanceImage(null).get(0);
		Intent intent = new Intent(g.main.get(), DeletePicPopupWindow.class)
				.putExtra("DeleteType", 1).putExtra("DeleteData", image.getUuid())
				.putExtra("DeleteLargeData", image.getLargeImageUUID());
		DeletePicPopupWindow ask = Robolectric.buildActivity(DeletePicPopupWindow.class, intent).setup().get();
		ask.findViewById(R.id.open_cancel_btn_photo).performClick();
		assertTrue(ask.isFinishing());
		// Any result code other than 1 counts as not confirmed.
		assertNotEquals(1, shadowOf(ask).getResultCode());
		ask = Robolectric.buildActivity(DeletePicPopupWindow.class, intent).setup().get();
		// The touch goes to the activity's own onTouchEvent, the path a touch outside the popup
		// content takes.
		ask.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(ask.isFinishing());
		// Both the image row and its large image remain after both ways of closing.
		assertEquals(1, MeterboxiLDMMainActivity.db.getImageCount(null));
		assertNotNull(MeterboxiLDMMainActivity.db.selectLargeImage(image.getLargeImageUUID()));
	}
}
