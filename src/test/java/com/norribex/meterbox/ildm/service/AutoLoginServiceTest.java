/*
 * Checks that launching MeterboxiLDMMainActivity starts AutoLoginService. When LoginMode is YES
 * and the cloud accepts the saved password, the service logs in the user saved in UserList, stores
 * UserName and Password, and starts DbSyncService. The launch helper builds and runs the started
 * service by hand and reports whether it stopped itself, which it must do on success and on every
 * refusal.
 */
package com.norribex.meterbox.ildm.service;

import static com.norribex.meterbox.cloud.CloudRule.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norribex.client.Meterbox.iLDM.MeterboxiLDMMainActivity;
import com.norribex.meterbox.cloud.CloudRule;
import com.norribex.meterbox.datasync.service.DbSyncService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoLoginServiceTest {
	@Rule
	public CloudRule cloud = new CloudRule();

	/** Launches the main screen and runs the service it starts; true when the service stopped. */
	private boolean launch(String loginMode, String pass) {
		// A null pass saves no user at all, which covers the empty user list.
		if (pass != null)
			UserList.saveUserList(RuntimeEnvironment.getApplication(), "anna", pass);
		prefs().put("LoginMode", loginMode);
		Robolectric.setupActivity(MeterboxiLDMMainActivity.class);
		Intent intent = startedService();
		assertEquals(AutoLoginService.class.getName(), intent.getComponent().getClassName());
		// Robolectric only records the start, so the service is created and given one start
		// command here, and idle() lets its work finish.
		AutoLoginService service = Robolectric.buildService(AutoLoginService.class, intent)
				.create().startCommand(0, 1).get();
		idle();
		return shadowOf(service).isStoppedBySelf();
	}

	@Test
	public void launchLogsTheSavedUserInAndStartsSync() {
		cloud.register("anna", "secret1", "anna@example.com");
		assertTrue(launch("YES", "secret1"));
		assertEquals("anna", prefs().get("UserName"));
		assertEquals("secret1", prefs().get("Password"));
		assertEquals(DbSyncService.class.getName(), startedService().getComponent().getClassName());
	}

	@Test
	public void doesNothingWhenNoUserSavedOrOffOrLoginFails() {
		cloud.register("anna", "secret1", "anna@example.com");
		assertTrue(launch("YES", null));
		assertTrue(launch("NO", "secret1"));
		// The cloud holds secret1, so the saved password "changed" is refused. After all three
		// refusals UserName is still "", and no service follows the AutoLoginService intent that
		// launch already took.
		assertTrue(launch("YES", "changed"));
		assertEquals("", prefs().get("UserName"));
		assertNull(startedService());
	}
}
