/*
 * Tests the database sync service against the cloud server replacement from CloudRule, using a
 * test-owned database helper on the app's database. The helpers save images as the app stores
 * them, log in through the real login screen so that it starts the sync service, and run that
 * service to the end. They also count the refresh broadcasts sent to the open gallery. The first
 * test acts as a second device by deleting the local database after one sync, then checks that a
 * later sync merges server and local images. The second checks that the service stops without
 * change when no user is stored or the server is gone.
 */
package com.norribex.meterbox.datasync.service;

import static com.norribex.meterbox.cloud.CloudRule.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.norribex.client.Meterbox.iLDM.toolcraft.R;
import com.norribex.meterbox.cloud.CloudRule;
import com.norribex.meterbox.ildm.network.impl.UserManagerImpl;
import com.norribex.meterbox.ildm.open.OpenActivity;
import com.norribex.meterbox.ildm.sqlite.DistanceImage;
import com.norribex.meterbox.ildm.sqlite.LogInfo;
import com.norribex.meterbox.ildm.sqlite.MeterboxDBHelper;
import com.norribex.meterbox.ildm.user.UserLoginActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbSyncServiceTest {
	@Rule
	public CloudRule cloud = new CloudRule();

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * One helper per test instance; tearDown closes it so the database file is not held open into
	 * the next test.
	 */
	private final MeterboxDBHelper db = new MeterboxDBHelper(app);

	@After
	public void tearDown() {
		db.close();
	}

	private void save(String user, String project) {
		prefs().put("ImageWidth", "40");
		prefs().put("ImageHeight", "48");
		LogInfo log = new LogInfo();
		log.setProjectName(project);
		log.setUserName(user);
		DistanceImage image = new DistanceImage();
		image.setImage(Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888));
		db.insert(log, image);
	}

	/** Runs the sync the app started; true when it stopped. */
	private boolean sync(Intent intent) {
		// startCommand(0, 1) delivers the intent with start id 1; the rule's executor runs the
		// work at once, and idle delivers the posted results.
		DbSyncService service = Robolectric.buildService(DbSyncService.class, intent)
				.create().startCommand(0, 1).get();
		idle();
		// isStoppedBySelf is true only when the service called stopSelf, so true means the sync
		// ran to its end.
		return shadowOf(service).isStoppedBySelf();
	}

	/** Logs anna in on the login screen and runs the sync it starts. */
	private boolean loginAndSync() {
		UserLoginActivity login = Robolectric.setupActivity(UserLoginActivity.class);
		((EditText) login.findViewById(R.id.user_name_edit)).setText("anna");
		((EditText) login.findViewById(R.id.user_pass_edit)).setText("secret1");
		login.findViewById(R.id.user_login_button).performClick();
		idle();
		// startedService takes the service the login started off the queue; if none was started it
		// returns null, and sync then runs with a null intent.
		return sync(startedService());
	}

	private List<String> uuids() {
		List<String> list = new ArrayList<String>();
		// Only the test account's images are listed, so an image saved without a user never
		// counts.
		for (DistanceImage image : db.selectAllDistanceImage("anna"))
			list.add(image.getUuid());
		return list;
	}

	private int refreshBroadcasts() {
		int count = 0;
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if (OpenActivity.ACTION_NAME.equals(intent.getAction()))
				count++;
		return count;
	}

	@Test
	public void secondDeviceSeesTheFirstOnesImages() {
		// The account must exist on the server before the login screen can sign in.
		cloud.register("anna", "secret1", "anna@example.com");
		save("anna", "kitchen");
		save("anna", "hall");
		// The image with no user checks that sync uploads only the logged-in user's images.
		save(null, "no user");
		List<String> first = uuids();
		assertTrue(loginAndSync());
		// After the first sync, the server's list equals the local images of the test account, in
		// the same order.
		assertEquals(first, new UserManagerImpl().syncList("PLD_SYNC_0200", "anna", "secret1"));
		// Nothing came down from the server, so no refresh was broadcast.
		assertEquals(0, refreshBroadcasts());

		// Closing and then deleting the database leaves the install like a fresh device; the next
		// save recreates it.
		db.close();
		app.deleteDatabase("meterbox.db");
		save("anna", "garden");
		assertTrue(loginAndSync());
		// Two images come down from the server and one is local, giving 3.
		assertEquals(3, uuids().size());
		assertTrue(uuids().containsAll(first));
		// The single broadcast comes from the second sync, which downloaded images.
		assertEquals(1, refreshBroadcasts());
		assertEquals(3, new UserManagerImpl().syncList("PLD_SYNC_0200", "anna", "secret1").size());
	}

	@Test
	public void stopsWithoutChangeWhenLoggedOutOrServerUnreachable() {
		// With no stored user, the service stops at once.
		assertTrue(sync(null));
		save("anna", "kitchen");
		prefs().put("UserName", "anna");
		prefs().put("Password", "secret1");
		cloud.unplug();
		// With credentials stored but nothing listening, the service still stops itself, and the
		// local image stays.
		assertTrue(sync(null));
		assertEquals(1, uuids().size());
		assertEquals(0, refreshBroadcasts());
	}
}
