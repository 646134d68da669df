/*
 * Checks the main screen's tabs and its exit path, with RealTabs' shadows so that the framework's
 * own tab code runs. The first test checks the four tab indicators and switches tabs by tag. The
 * second answers the exit dialog twice: first Cancel, then OK, with the activity manager reporting
 * both services as running. NoExit turns the System.exit call into an exception, and the earlier
 * security manager is restored in finally so other tests run without NoExit.
 */
package com.norribex.client.Meterbox.iLDM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.norribex.client.Meterbox.iLDM.toolcraft.R;
import com.norribex.meterbox.datasync.service.DbSyncService;
import com.norribex.meterbox.ildm.service.AutoLoginService;
import com.norribex.meterbox.ildm.user.UserActivity;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Tabs.class, RealTabs.Sandbox.class })
public class MeterboxiLDMMainActivityTest {

	@Test
	@Config(qualifiers = "xhdpi")
	public void mainScreenShowsFourTabsWithIconsAndLabels() {
		MeterboxiLDMMainActivity main = Robolectric.buildActivity(MeterboxiLDMMainActivity.class).setup().get();
		TabWidget tabs = main.getTabHost().getTabWidget();
		String[] labels = { "Measure", "Open", "User", "Setup" };
		assertEquals(4, tabs.getTabCount());
		for (int i = 0; i < 4; i++) {
			TextView label = (TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tabtext);
			assertEquals(labels[i], label.getText().toString());
			// 12dp on a 2x screen: 24 pixels, not scaled again.
			assertEquals(24, label.getTextSize(), 0.5f);
			assertNotNull(((ImageView) tabs.getChildTabViewAt(i).findViewById(R.id.tabicon)).getDrawable());
		}
		// Tags are the tab indices as strings; going from 3 down to 0 makes each step a real
		// change of tab.
		for (int i = 3; i >= 0; i--) {
			main.getTabHost().setCurrentTabByTag(String.valueOf(i));
			assertEquals(i, main.getTabHost().getCurrentTab());
		}
		main.getTabHost().setCurrentTabByTag("2");
		// Tag "2" is the User tab, whose activity is UserActivity.
		assertTrue(main.getCurrentActivity() instanceof UserActivity);
	}

	/** Stops System.exit from ending the test JVM (Java 17 allows this, with a warning). */
	static class NoExit extends SecurityManager {
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkExit(int status) {
			// The status goes into the message, so the test can check that the exit code was 0.
			throw new SecurityException("exit " + status);
		}
	}

	@Test
	public void backAsksToExitCancelStaysOkStopsServicesAndEnds() {
		MeterboxiLDMMainActivity main = Robolectric.buildActivity(MeterboxiLDMMainActivity.class).setup().get();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit the application?", shadowOf(dialog).getMessage().toString());
		// Cancel only closes the dialog; the main screen and its current tab stay open.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());
		// The tab in front did not take the back press either (a tab's finish ends the main screen).
		assertFalse(main.getCurrentActivity().isFinishing());

		// Both services reported running, so OK must stop them.
		List<ActivityManager.RunningServiceInfo> running = new ArrayList<ActivityManager.RunningServiceInfo>();
		for (Class<?> c : new Class<?>[] { AutoLoginService.class, DbSyncService.class }) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(main, c);
			running.add(info);
		}
		// The shadowed activity manager now lists both services as running.
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The dialog opened by this second back press is the one answered.
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// OK ends with System.exit(0), which NoExit turns into an exception here.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new NoExit());
		String exit = null;
		try {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		} catch (SecurityException e) {
			exit = e.getMessage();
		} finally {
			System.setSecurityManager(before);
		}
		assertEquals("exit 0", exit);
		// OK is expected to kill the process and stop AutoLoginService and then DbSyncService, in
		// that order.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertEquals(AutoLoginService.class.getName(), shadowOf((Activity) main).getNextStoppedService().getComponent().getClassName());
		assertEquals(DbSyncService.class.getName(), shadowOf((Activity) main).getNextStoppedService().getComponent().getClassName());
	}
}
