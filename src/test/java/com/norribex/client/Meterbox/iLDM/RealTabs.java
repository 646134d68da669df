/*
 * Declares the shadows named in MeterboxiLDMMainActivityTest's @Config: four with no bodies, which
 * only take the place of Robolectric's own, and one that answers the sandbox check with false.
 */
package com.norribex.client.Meterbox.iLDM;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost, TabSpec, ActivityGroup and TabActivity shadows keep tabs in lists and launch no tab
 * activity. These empty shadows replace them (with @Config(shadows = ...)), so the framework's
 * real tab code runs: the tab widget gets its indicators and each tab starts its activity
 * through ActivityThread.startActivityNow, whose SDK sandbox check needs a system context that
 * Robolectric's ActivityThread lacks (Sandbox answers that check: no tab is a sandbox activity).
 */
public class RealTabs {
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class Tabs extends Group {
	}

	/**
	 * The class is named by string because it is not part of the public SDK.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class Sandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Returns false for every context and intent, so every tab activity starts as a normal
			// activity.
			return false;
		}
	}
}
