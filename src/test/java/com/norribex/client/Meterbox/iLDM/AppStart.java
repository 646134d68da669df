/*
 * Runs the app's start under Robolectric. A local cloud server's address goes out through the
 * meterbox.server property, the launcher activity is built, and then the activity it starts is
 * built. The screen's tabs and texts are printed and drawn to a PNG; nothing is asserted.
 */
package com.norribex.client.Meterbox.iLDM;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.norribex.client.Meterbox.iLDM.toolcraft.R;
import com.norribex.meterbox.cloud.CloudServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric as the launcher does: the splash, then the main screen, which
 * it prints and draws into target/main-screen.png. Not part of the test suite (its name matches
 * no surefire include); run it with
 * mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Tabs.class, RealTabs.Sandbox.class })
public class AppStart {

	@Test
	public void start() throws Exception {
		// The cloud server replacement, for the auto-login the main screen starts.
		CloudServer server = CloudServer.start(0);
		// Set before any activity is built, so the address is already in place when the main
		// screen starts.
		System.setProperty("meterbox.server", server.getAddress());

		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		System.out.println("Launcher: " + launch.getComponent().getClassName());
		// setup runs create, start and resume, so the splash is showing before its texts are
		// collected.
		Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
		System.out.println("Splash shows:" + texts(splash.getWindow().getDecorView()));

		Intent next = null;
		// Polls for the splash's next activity up to 100 times, 100 ms apart, which is about 10 s;
		// if none comes, next stays null and the print below ends the run.
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(100);
			next = shadowOf(app).getNextStartedActivity();
		}
		System.out.println("Splash started: " + next.getComponent().getClassName());
		System.out.println("Help copied: " + new File(app.getFilesDir(), Splash.helpname).exists());

		MeterboxiLDMMainActivity main = Robolectric.buildActivity(MeterboxiLDMMainActivity.class, next).setup().get();
		// Runs the work posted to the main looper during setup, so the tabs and their content
		// exist before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		TabHost host = main.getTabHost();
		TabWidget tabs = host.getTabWidget();
		System.out.println("Main screen title: " + main.getTitle());
		for (int i = 0; i < tabs.getTabCount(); i++)
			System.out.println("Tab " + i + ": " + ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tabtext)).getText());
		System.out.println("Current tab " + host.getCurrentTabTag() + " ("
				+ main.getCurrentActivity().getClass().getSimpleName() + ") shows:"
				+ texts(host.getTabContentView()));

		View decor = main.getWindow().getDecorView();
		// NATIVE graphics mode makes this bitmap hold real pixels drawn from the view tree, at the
		// window's laid-out size.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// A relative path, resolved against the working directory of the test run.
		File png = new File("target/main-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen picture: " + png.getAbsolutePath() + " (" + decor.getWidth() + "x" + decor.getHeight() + ")");
		server.stop();
	}

	/** The texts and descriptions of the shown views under v, each as " [text]". */
	private static String texts(View v) {
		// An invisible or gone view adds nothing, and neither do its children.
		if (v.getVisibility() != View.VISIBLE)
			return "";
		String s = "";
		// Non-empty text comes first; otherwise a non-null content description is used. Example: a
		// layout holding a TextView "OK" and an image described "Logo" gives " [OK] [Logo]".
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			s += " [" + ((TextView) v).getText() + "]";
		else if (v.getContentDescription() != null)
			s += " [" + v.getContentDescription() + "]";
		// Children are visited depth first, in order, so the result follows the layout.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}
}
