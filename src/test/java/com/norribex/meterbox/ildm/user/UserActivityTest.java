/*
 * Tests UserActivity's list of saved users and its login flow. The list shows at most three
 * entries, newest first, and tapping one logs that user in, moves them to the top and starts
 * DbSyncService. It also holds two helpers that the other user screens' tests reuse. cancelled
 * holds an AsyncTask back so Cancel can be pressed on its progress dialog first, and progressRuns
 * looks for a thread still running code of a screen's inner classes.
 */
package com.norribex.meterbox.ildm.user;

import static com.norribex.meterbox.cloud.CloudRule.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {
	@Rule
	public CloudRule cloud = new CloudRule();

	/**
	 * Entry i's button and text view share index i in these two arrays.
	 */
	private static final int[] BUTTONS = { R.id.user_first_loginuser_button,
			R.id.user_second_loginuser_button, R.id.user_third_loginuser_button };
	private static final int[] TEXTS = { R.id.user_first_loginuser_text,
			R.id.user_second_loginuser_text, R.id.user_third_loginuser_text };

	/** The names the three entries show, "" for a hidden one. */
	private static String shown(UserActivity activity) {
		String names = "";
		// Hidden entries add nothing, so the result is the shown names joined by single spaces,
		// such as "dave carl bob".
		for (int i = 0; i < 3; i++)
			if (activity.findViewById(BUTTONS[i]).getVisibility() == View.VISIBLE)
				names += ((TextView) activity.findViewById(TEXTS[i])).getText() + " ";
		return names.trim();
	}

	/** Runs tap with its task held back, presses Cancel on the progress dialog, then ends the task. */
	static void cancelled(Runnable tap) {
		List<Runnable> tasks = new ArrayList<Runnable>();
		// Queued tasks don't run, so the tap only brings up the progress dialog. Its Cancel is the
		// positive button, and idle() lets the cancel take effect.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		tap.run();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// With direct execution restored, the held tasks run only after their dialog was
		// cancelled, and the next request must still work after that.
		tasks.forEach(Runnable::run);
		idle();
	}

	/** Whether a progress thread of screen still runs a second after its task ended. */
	static boolean progressRuns(Class<?> screen) throws InterruptedException {
		// Searches every live thread's stack for a frame of an inner or anonymous class of screen,
		// whose names start with screen's name and "$".
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement f : t.getValue())
				if (f.getClassName().startsWith(screen.getName() + "$")) {
					// A matching thread gets up to a second to end; only one still alive after
					// that counts.
					t.getKey().join(1000);
					if (t.getKey().isAlive())
						return true;
				}
		return false;
	}

	@Test
	public void aCancelledLoginLeavesTheNextOneWorkingAndNoProgressThreadRuns() throws Exception {
		cloud.register("anna", "anna-pass", "anna@example.com");
		UserList.saveUserList(RuntimeEnvironment.getApplication(), "anna", "anna-pass");
		View entry = Robolectric.setupActivity(UserActivity.class).findViewById(BUTTONS[0]);
		cancelled(entry::performClick);
		// A cancelled login stores no UserName.
		assertNull(prefs().get("UserName"));
		entry.performClick();
		idle();
		assertEquals("anna", prefs().get("UserName"));
		assertFalse(progressRuns(UserActivity.class));
	}

	@Test
	public void listsSavedUsersAndTappingAnotherLogsIn() {
		for (String name : new String[] { "anna", "bob", "carl", "dave" }) {
			cloud.register(name, name + "-pass", name + "@example.com");
			UserList.saveUserList(RuntimeEnvironment.getApplication(), name, name + "-pass");
		}
		prefs().put("UserName", "dave");
		UserActivity activity = Robolectric.setupActivity(UserActivity.class);
		// Four users are saved but only three are shown: anna, the oldest, is left out, and the
		// logged-in dave is marked.
		assertEquals("dave carl bob", shown(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.user_selected_image).getVisibility());

		activity.findViewById(R.id.user_third_loginuser_button).performClick();
		idle();
		assertEquals("bob", prefs().get("UserName"));
		assertEquals("bob-pass", prefs().get("Password"));
		// Tapping bob's third entry moves bob to the front, ahead of dave and carl.
		assertEquals("bob dave carl", shown(activity));
		assertEquals(DbSyncService.class.getName(), startedService().getComponent().getClassName());
	}

	@Test
	public void noMarkWithoutLoginAndToggleStoresLoginMode() {
		UserList.saveUserList(RuntimeEnvironment.getApplication(), "anna", "anna-pass");
		UserActivity activity = Robolectric.setupActivity(UserActivity.class);
		assertEquals("anna", shown(activity));
		// With no UserName stored, the selected mark is hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.user_selected_image).getVisibility());
		View toggle = activity.findViewById(R.id.user_autologin_button);
		// Each tap flips LoginMode, first to YES and then back to NO.
		toggle.performClick();
		assertEquals("YES", prefs().get("LoginMode"));
		toggle.performClick();
		assertEquals("NO", prefs().get("LoginMode"));
	}
}
