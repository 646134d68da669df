/*
 * Tests UserLoginActivity against the CloudRule server. A right password stores UserName, Password
 * and UserEmail, puts the user in UserList and starts DbSyncService. Empty or short input is
 * refused by toast before any request. A wrong password or an unreachable server shows the fail
 * dialog and stores nothing. login builds a new screen, submit fills both fields and taps login,
 * and idle() lets the request and its dialog finish.
 */
package com.norribex.meterbox.ildm.user;

import static com.norribex.meterbox.cloud.CloudRule.*;
import static org.junit.Assert.*;

import android.widget.EditText;

import com.norribex.client.Meterbox.iLDM.toolcraft.R;
import com.norribex.meterbox.cloud.CloudRule;
import com.norribex.meterbox.datasync.service.DbSyncService;
import com.norribex.meterbox.ildm.service.UserList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {
	@Rule
	public CloudRule cloud = new CloudRule();

	private UserLoginActivity activity;

	private void login(String name, String pass) {
		activity = Robolectric.setupActivity(UserLoginActivity.class);
		submit(name, pass);
		idle();
	}

	private void submit(String name, String pass) {
		((EditText) activity.findViewById(R.id.user_name_edit)).setText(name);
		((EditText) activity.findViewById(R.id.user_pass_edit)).setText(pass);
		activity.findViewById(R.id.user_login_button).performClick();
	}

	@Test
	public void aCancelledLoginLeavesTheNextOneWorkingAndNoProgressThreadRuns() throws Exception {
		cloud.register("anna", "secret1", "anna@example.com");
		activity = Robolectric.setupActivity(UserLoginActivity.class);
		UserActivityTest.cancelled(() -> submit("anna", "secret1"));
		assertNull(prefs().get("UserName"));
		// The same screen must log in after the cancelled attempt.
		submit("anna", "secret1");
		idle();
		assertEquals(text(R.string.user_login_success), dialog());
		assertEquals("anna", prefs().get("UserName"));
		assertFalse(UserActivityTest.progressRuns(UserLoginActivity.class));
	}

	@Test
	public void rightPasswordLogsInStoresSessionAndStartsSync() {
		cloud.register("anna", "secret1", "anna@example.com");
		login("anna", "secret1");
		assertEquals(text(R.string.user_login_success), dialog());
		assertEquals("anna", prefs().get("UserName"));
		assertEquals("secret1", prefs().get("Password"));
		assertEquals("anna@example.com", prefs().get("UserEmail"));
		// The user who just logged in is at index 0 of UserList.
		assertEquals("anna", UserList.getUserList(RuntimeEnvironment.getApplication()).get(0).get("User"));
		assertEquals(DbSyncService.class.getName(), startedService().getComponent().getClassName());
	}

	@Test
	public void refusesEmptyAndShortInputBeforeAnyRequest() {
		// With the server unplugged, any request that got through would fail, so only the input
		// checks can produce these toasts.
		cloud.unplug();
		login("", "secret1");
		assertEquals(text(R.string.user_account_null), toast());
		login("anna", "");
		assertEquals(text(R.string.user_password_null), toast());
		// Five characters is refused as too short, while the seven-character passwords used
		// elsewhere pass.
		login("anna", "12345");
		assertEquals(text(R.string.user_password_short), toast());
		// No dialog at the end shows that none of the three attempts reached a request.
		assertNull(dialog());
	}

	@Test
	public void wrongPasswordAndUnreachableServerFail() {
		cloud.register("anna", "secret1", "anna@example.com");
		login("anna", "secret2");
		assertEquals(text(R.string.user_login_fail), dialog());
		// Unplugging after registering shows that even the right password fails when the server
		// can't be reached.
		cloud.unplug();
		login("anna", "secret1");
		assertEquals(text(R.string.user_login_fail), dialog());
		assertNull(prefs().get("UserName"));
	}
}
