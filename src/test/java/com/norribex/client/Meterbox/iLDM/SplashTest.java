/*
 * Checks the splash screen's background work under Robolectric: the help file is copied into the
 * app's files directory and, after about two seconds, the main screen starts and the splash
 * finishes. The helper polls the application's queue of started activities because the splash
 * starts the next screen from a thread of its own, not on the main looper. The second test presses
 * back before the delay ends. It then expects no main screen, and a help file that already existed
 * left as it was.
 */
package com.norribex.client.Meterbox.iLDM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	/** Waits up to ms for the splash thread to start an activity. */
	static Intent waitStarted(long ms) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		long end = System.currentTimeMillis() + ms;
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) == null
				&& System.currentTimeMillis() < end)
			Thread.sleep(100);
		return next;
	}

	@Test
	public void splashCopiesHelpThenOpensMainScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File help = new File(app.getFilesDir(), Splash.helpname);
		// The help file must be absent at the start, so the final check proves the splash wrote
		// it.
		assertFalse(help.exists());
		long start = System.currentTimeMillis();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

		Intent next = waitStarted(5000);
		// The check uses 1900 rather than 2000 to leave room for clock granularity around the 2 s
		// delay.
		assertTrue(System.currentTimeMillis() - start >= 1900);
		assertEquals(MeterboxiLDMMainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// ISO-8859-1 maps every byte to one char, so the PDF header matches as text whatever bytes
		// follow it.
		assertTrue(new String(Files.readAllBytes(help.toPath()), "ISO-8859-1").startsWith("%PDF"));
	}

	@Test
	public void backDuringSplashEndsItAndKeepsExistingHelp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File help = new File(app.getFilesDir(), Splash.helpname);
		// The file gets known content so the last assertion shows it was not replaced.
		FileOutputStream out = new FileOutputStream(help);
		out.write("old".getBytes());
		out.close();
		// Back right after onCreate: the rest of a first setup() can outlast the 2 s splash.
		Splash splash = Robolectric.buildActivity(Splash.class).create().get();
		// Both down and up are sent, as a real key press delivers them.
		splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

		// No main screen, even well past the 2 s.
		assertNull(waitStarted(3000));
		assertEquals("old", new String(Files.readAllBytes(help.toPath())));
	}
}
