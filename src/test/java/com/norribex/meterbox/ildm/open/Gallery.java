/*
 * Shared setup for the open-tab tests. The constructor builds the main screen and waits until its
 * background thread has filled OpenActivity.list and stored the image height, since tests read
 * both later. save writes through MeterboxiLDMMainActivity.db, a static the main screen sets up,
 * so it must be called after construction. openTab builds the tab's activity by hand.
 */
package com.norribex.meterbox.ildm.open;

import android.graphics.Bitmap;

import com.norribex.client.Meterbox.iLDM.MeterboxiLDMMainActivity;
import com.norribex.meterbox.ildm.sqlite.DistanceImage;
import com.norribex.meterbox.ildm.sqlite.LogInfo;
import com.norribex.meterbox.ildm.util.SharedPreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The main screen started as at launch, its Open tab, and images saved as the editor saves them. */
class Gallery {
	ActivityController<MeterboxiLDMMainActivity> main;
	ActivityController<OpenActivity> open;

	Gallery() throws InterruptedException {
		// Clearing the static list first makes the wait below see this run's load rather than an
		// earlier test's.
		OpenActivity.list = null;
		main = Robolectric.buildActivity(MeterboxiLDMMainActivity.class).setup();
		SharedPreferencesUtil spu = new SharedPreferencesUtil(main.get(), "Meterbox_default");
		// The main screen loads the list and the cell size on a thread of its own.
		for (int i = 0; i < 3000 && (OpenActivity.list == null || spu.get("ImageHeight") == null); i++)
			Thread.sleep(10);
	}

	/** The Open tab's activity, started by itself (Robolectric's TabHost launches no tab activity). */
	OpenActivity openTab() {
		open = Robolectric.buildActivity(OpenActivity.class).setup();
		return open.get();
	}

	/** Saves an image for user with remark, as EditBitmapActivity does. */
	String save(String user, String remark) {
		// Each save takes the next group number after the user's highest; for example, with groups
		// 1 and 2 saved, the next is 3.
		int group = MeterboxiLDMMainActivity.db.getMaxLogGroup(user) + 1;
		LogInfo log = new LogInfo();
		log.setProjectName("2024-05-0" + group + " 10:00:00");
		log.setStartTime("2024-05-0" + group + " 10:00:00");
		log.setUserName(user);
		log.setMeterType("LDM-100,image");
		log.setFlag(1);
		log.setGroupNum(group);
		log.setRemarks(remark);
		DistanceImage image = new DistanceImage();
		image.setDataType("1");
		image.setImage(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
		image.setDataPoint("");
		image.setDrawPoints("");
		MeterboxiLDMMainActivity.db.insert(log, image);
		return log.getStartTime();
	}
}
