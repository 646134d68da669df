/*
 * Checks that the Open tab's grid lists only the saved images whose user matches the stored
 * UserName. It starts from an empty wall, with the no_photo background and the share and delete
 * buttons not clickable. It then saves images through Gallery and makes the tab reload in one of
 * two ways: sending OpenActivity.ACTION_NAME and idling the main looper, or pausing and resuming
 * the tab after the UserName preference changes.
 */
package com.norribex.meterbox.ildm.open;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;

import com.norribex.client.Meterbox.iLDM.MeterboxiLDMMainActivity;
import com.norribex.client.Meterbox.iLDM.toolcraft.R;
import com.norribex.meterbox.ildm.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Open tab shows the current user's saved images, and an empty wall. */
@RunWith(RobolectricTestRunner.class)
public class GalleryShowTest {

	@Test
	public void openTabShowsTheCurrentUsersImagesTest() throws Exception {
		Gallery g = new Gallery();
		OpenActivity open = g.openTab();
		assertEquals(R.drawable.no_photo, shadowOf(open.findViewById(R.id.open_background).getBackground()).getCreatedFromResId());
		assertFalse(open.findViewById(R.id.open_share_button).isClickable());
		assertFalse(open.findViewById(R.id.open_delete_button).isClickable());

		g.save(null, "first");
		g.save("", "second");
		g.save("bob", "bob's");
		// The broadcast is only delivered once the main looper is idled, so the count can be
		// checked only after idle().
		open.sendBroadcast(new Intent(OpenActivity.ACTION_NAME));
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) open.findViewById(R.id.photo_grid);
		// The count is 2, not 3, because only the null-user and empty-user images show while no
		// UserName has been put; bob's image is left out.
		assertEquals(2, grid.getAdapter().getCount());
		ViewHolder cell = (ViewHolder) ((ViewGroup) grid.getAdapter().getView(0, null, grid)).getChildAt(0);
		assertNotNull(cell.getGrid_image());
		// Once the wall has images, the background switches from no_photo to background.
		assertEquals(R.drawable.background, shadowOf(open.findViewById(R.id.open_background).getBackground()).getCreatedFromResId());

		new SharedPreferencesUtil(open, "Meterbox_default").put("UserName", "bob");
		// Pausing and resuming reloads the list for the new UserName, so 1 is bob's image alone.
		g.open.pause().resume();
		assertEquals(1, grid.getAdapter().getCount());

		// Another user with as many images gets their own.
		g.save("carl", "carl's");
		// Carl also has one image, so the count alone can't tell whose it is. The remark read back
		// through the first list entry's uuid shows that carl's image is the one listed.
		new SharedPreferencesUtil(open, "Meterbox_default").put("UserName", "carl");
		g.open.pause().resume();
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("carl's", MeterboxiLDMMainActivity.db.selectLogInfo(OpenActivity.list.get(0).getUuid()).getRemarks());
	}
}
