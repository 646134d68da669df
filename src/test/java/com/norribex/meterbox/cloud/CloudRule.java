/*
 * A JUnit rule that gives each test its own cloud server replacement and tears it down afterwards.
 * Tests call the rule's instance methods to act on that server, registering accounts through the
 * real client or cutting the server off mid-test. Its static helpers read back what the app
 * showed, stored or started under Robolectric. idle must run after a client call so that AsyncTask
 * results posted to the main looper reach the screens.
 */
package com.norribex.meterbox.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.norribex.meterbox.ildm.network.entity.UserRegister;
import com.norribex.meterbox.ildm.network.impl.UserManagerImpl;
import com.norribex.meterbox.ildm.util.SharedPreferencesUtil;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * For tests: starts the cloud server replacement on a free port, points "meterbox.server" at it
 * and runs AsyncTask work at once on the calling thread; stops the server afterwards.
 */
public class CloudRule extends ExternalResource {
	public CloudServer server;

	@Override
	protected void before() throws Throwable {
		// Port 0 lets the system pick a free port, so repeated runs do not collide, and getAddress
		// then reports the chosen one.
		server = CloudServer.start(0);
		System.setProperty("meterbox.server", server.getAddress());
		// With Runnable::run as executor, background work completes before execute returns; its
		// results are still posted to the main looper and wait for idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Override
	protected void after() {
		// server is null after unplug, which already stopped it.
		if (server != null)
			server.stop();
		// Clearing the property keeps this server's address from leaking into later tests in the
		// same JVM.
		System.clearProperty("meterbox.server");
	}

	/** Registers an account through the client. */
	public void register(String name, String pass, String email) {
		UserRegister user = new UserRegister();
		user.setUserName(name);
		user.setPassword(pass);
		user.setEmail(email);
		// The client reaches the server through the property set in before, so this works only
		// while the rule is active.
		new UserManagerImpl().userRegister("PLD_USER_0130", user);
	}

	/** Makes the server unreachable: nothing listens on its port any more. */
	public void unplug() {
		// Setting server to null stops after from stopping it a second time.
		server.stop();
		server = null;
	}

	/**
	 * Runs what the main thread has queued (task results), then clears the interrupt flag of the
	 * main thread, which is the test's thread here.
	 */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		// A cleared flag keeps later sleeps or blocking calls in the test from throwing
		// InterruptedException; the returned value is ignored.
		Thread.interrupted();
	}

	/** The message of the latest dialog, null when none showed. */
	public static String dialog() {
		// Both calls return the same dialog because nothing runs between them.
		return ShadowAlertDialog.getLatestAlertDialog() == null ? null
				: shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static String text(int resId) {
		return RuntimeEnvironment.getApplication().getString(resId);
	}

	public static SharedPreferencesUtil prefs() {
		// A fresh wrapper is built on each call over the same file the app uses, so values the app
		// wrote are visible.
		return new SharedPreferencesUtil(RuntimeEnvironment.getApplication(), "Meterbox_default");
	}

	/** The next service the app started, null when none. */
	public static Intent startedService() {
		// Each call takes the next service off the queue, so a second call returns the one after
		// it.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}
}
