/*
 * Exercises MeterboxDBHelper directly. insert stores a log, a thumbnail scaled to the ImageWidth
 * and ImageHeight preferences, and the full image. Queries filter by user name, and getMaxLogGroup
 * works per user. delete removes the listed logs, thumbnails and large images together. Each test
 * gets a new helper over the Robolectric application, with the size set before the helper is
 * built, and closes it afterwards.
 */
package com.norribex.meterbox.ildm.sqlite;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;

import com.norribex.meterbox.ildm.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the gallery rests on: what insert stores, the user filter, group numbers, deleting. */
@RunWith(RobolectricTestRunner.class)
public class MeterboxDBHelperTest {
	private MeterboxDBHelper db;

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferencesUtil spu = new SharedPreferencesUtil(context, "Meterbox_default");
		// 60 by 72 is the thumbnail size the first test expects insert to scale to.
		spu.put("ImageWidth", "60");
		spu.put("ImageHeight", "72");
		db = new MeterboxDBHelper(context);
	}

	@After
	public void tearDown() {
		db.close();
	}

	private boolean save(String user, int group, Bitmap bmp) {
		LogInfo log = new LogInfo();
		log.setUserName(user);
		log.setGroupNum(group);
		// The start time is "t" plus the group, so a log can be recognised by its group; group 1
		// gives "t1".
		log.setStartTime("t" + group);
		DistanceImage image = new DistanceImage();
		image.setImage(bmp);
		return db.insert(log, image);
	}

	private boolean save(String user, int group) {
		// The image is 400 by 300, so the stored large image's width of 400 differs from the
		// thumbnail's 60.
		return save(user, group, Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
	}

	@Test
	public void insertKeepsFullImageAndCellSizedThumbnailTest() {
		assertTrue(save("bob", 1));
		DistanceImage image = db.selectAllDistanceImage("bob").get(0);
		assertEquals(60, image.getImage().getWidth());
		assertEquals(72, image.getImage().getHeight());
		Bitmap large = BitmapUtils.Bytes2Bimap(db.selectLargeImage(image.getLargeImageUUID()).getImageData());
		assertEquals(400, large.getWidth());
		assertEquals("t1", db.selectLogInfo(image.getUuid()).getStartTime());

		// With a null bitmap, insert returns false and stores nothing, so bob still has one image.
		assertFalse(save("bob", 2, null));
		assertEquals(1, db.getImageCount("bob"));
	}

	@Test
	public void maxLogGroupIsPerUserAndZeroWithoutLogsTest() {
		assertEquals(0, db.getMaxLogGroup("bob"));
		save("bob", 3);
		save("bob", 5);
		save("ann", 9);
		save(null, 2);
		assertEquals(5, db.getMaxLogGroup("bob"));
		// The null-user log (group 2) counts under "", so null and empty users share one group
		// sequence. eve, who has no logs, gets 0.
		assertEquals(2, db.getMaxLogGroup(""));
		assertEquals(0, db.getMaxLogGroup("eve"));
	}

	@Test
	public void deleteRemovesLogsThumbnailsAndLargeImagesOfEachTest() {
		save(null, 1);
		save(null, 2);
		save(null, 3);
		DistanceImage a = db.selectAllDistanceImage(null).get(0);
		DistanceImage b = db.selectAllDistanceImage(null).get(2);
		DistanceImage kept = db.selectAllDistanceImage(null).get(1);
		// Removing the first and third images checks that the middle one survives with its log and
		// large image.
		db.delete(new String[] { a.getUuid(), b.getUuid() }, new String[] { a.getLargeImageUUID(), b.getLargeImageUUID() });
		assertEquals(1, db.getImageCount(null));
		assertNull(db.selectLogInfo(b.getUuid()));
		assertNull(db.selectLargeImage(a.getLargeImageUUID()));
		assertEquals(kept.getUuid(), db.selectAllDistanceImage(null).get(0).getUuid());
		// selectLargeImage also takes an array of uuids and answers with a list.
		assertNotNull(db.selectLargeImage(new String[] { kept.getLargeImageUUID() }).get(0));
	}
}
