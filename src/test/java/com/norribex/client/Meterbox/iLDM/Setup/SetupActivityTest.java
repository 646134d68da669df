/*
 * Drives the setup tab inside the tabbed main screen under Robolectric, so that switching tabs
 * yields a real child activity. The first test stores a login mode in the same preferences file
 * the app reads, then reaches the setup activity through the tab host. It checks that the
 * auto-login toggle writes back to that file, that the help row starts a PDF viewer on the copied
 * help file, and that the about row shows a dialog. The second test checks that a toggle flipped
 * on the user tab shows on the setup tab's toggle.
 */
package com.norribex.client.Meterbox.iLDM.Setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ToggleButton;

import com.norribex.client.Meterbox.iLDM.MeterboxiLDMMainActivity;
import com.norribex.client.Meterbox.iLDM.RealTabs;
import com.norribex.client.Meterbox.iLDM.Splash;
import com.norribex.client.Meterbox.iLDM.toolcraft.R;
import com.norribex.meterbox.ildm.util.SharedPreferencesUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The RealTabs shadows replace the tab host classes; without them the tab host starts no child
 * activity, and getCurrentActivity has nothing to return.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Tabs.class, RealTabs.Sandbox.class })
public class SetupActivityTest {

	@Test
	public void setupTabTogglesAutoLoginOpensHelpAndShowsAbout() {
		MeterboxiLDMMainActivity main = Robolectric.buildActivity(MeterboxiLDMMainActivity.class).setup().get();
		SharedPreferencesUtil spu = new SharedPreferencesUtil(main, "Meterbox_default");
		spu.put("LoginMode", "YES");
		// Tag "3" selects the setup tab, and the cast below relies on that.
		main.getTabHost().setCurrentTabByTag("3");
		SetupActivity setup = (SetupActivity) main.getCurrentActivity();

		ToggleButton auto = (ToggleButton) setup.findViewById(R.id.user_autologin_button);
		// The toggle is checked because LoginMode was YES before the tab was first shown.
		assertTrue(auto.isChecked());
		auto.performClick();
		// One click turns auto-login off and writes it straight to the preferences, which a fresh
		// get reads back.
		assertEquals("NO", spu.get("LoginMode"));

		setup.findViewById(R.id.setup_help_ll).performClick();
		Intent view = shadowOf(setup).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		// Only the path of the data URI is compared, so the URI scheme the activity uses does not
		// matter.
		assertEquals(new File(setup.getFilesDir(), Splash.helpname).getPath(), view.getData().getPath());

		setup.findViewById(R.id.setup_about_ll).performClick();
		// The message is read from the latest dialog, so the about dialog must be the last one
		// shown.
		assertEquals("Meterbox iLDM\nVersion 1.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void userTabSwitchShowsInSetupTab() {
		MeterboxiLDMMainActivity main = Robolectric.buildActivity(MeterboxiLDMMainActivity.class).setup().get();
		main.getTabHost().setCurrentTabByTag("3");
		ToggleButton setupAuto = (ToggleButton) main.getCurrentActivity().findViewById(R.id.user_autologin_button);
		// With no LoginMode stored, the toggle starts unchecked.
		assertFalse(setupAuto.isChecked());
		// Tag "2" is the user tab, whose toggle has the same view id.
		main.getTabHost().setCurrentTabByTag("2");
		main.getCurrentActivity().findViewById(R.id.user_autologin_button).performClick();
		main.getTabHost().setCurrentTabByTag("3");
		// The view fetched before the switch is checked again, so the setup activity must update
		// its existing toggle when its tab returns.
		assertTrue(setupAuto.isChecked());
	}
}
