/*
 * Checks that UserManagerImpl passes each answer of the cloud server replacement through to its
 * caller, and that an unreachable server maps to failure values. CloudRule starts a server for
 * each test, and register fills in the fixed password that the later calls use or deliberately get
 * wrong.
 */
package com.norribex.meterbox.ildm.network.impl;

import static org.junit.Assert.*;

import com.norribex.meterbox.cloud.CloudRule;
import com.norribex.meterbox.ildm.network.entity.UserRegister;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class UserManagerImplTest {
	@Rule
	public CloudRule cloud = new CloudRule();

	private final UserManagerImpl manager = new UserManagerImpl();

	private int register(String name, String email) {
		UserRegister user = new UserRegister();
		user.setUserName(name);
		user.setPassword("secret1");
		user.setEmail(email);
		return manager.userRegister("PLD_USER_0130", user);
	}

	@Test
	public void eachServerAnswerReachesTheCaller() {
		assertEquals(1, register("anna", "anna@example.com"));
		// Registering the same name again returns a different code from the first registration.
		assertEquals(3, register("anna", "other@example.com"));
		// An empty email yields yet another code.
		assertEquals(2, register("bob", ""));
		assertEquals(0, manager.userCheckedByName("PLD_USER_0102", "bob"));
		assertEquals(0, manager.userLogin("PLD_USER_0100", "bob", "secret1").getReturnParams());
		// These sync calls use a password that differs from the registered one: upload returns 2,
		// and the list is null.
		assertEquals(2, manager.syncUpload("PLD_SYNC_0201", "anna", "secret2", new HashMap<String, String>()));
		assertNull(manager.syncList("PLD_SYNC_0200", "anna", "secret2"));
		// Downloading a uuid that was never uploaded returns null.
		assertNull(manager.syncDownload("PLD_SYNC_0202", "anna", "secret1", "missing"));
		assertEquals(0, manager.userCheckedByName("PLD_USER_9999", "anna"));
	}

	@Test
	public void unreachableServerCountsAsFailure() {
		register("anna", "anna@example.com");
		// After unplug nothing listens, so each call below must return its failure value rather
		// than throw.
		cloud.unplug();
		assertEquals(0, manager.userLogin("PLD_USER_0100", "anna", "secret1").getReturnParams());
		assertEquals(0, manager.userCheckedByName("PLD_USER_0102", "anna"));
		// Registration returns 0 with no server, distinct from the codes 1 to 3 seen while it ran.
		assertEquals(0, register("bob", "bob@example.com"));
		assertNull(manager.syncList("PLD_SYNC_0200", "anna", "secret1"));
		assertNull(manager.syncDownload("PLD_SYNC_0202", "anna", "secret1", "u1"));
	}
}
