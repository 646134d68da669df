package com.norribex.meterbox.ildm.network.impl;

import static org.junit.Assert.*;

import com.norribex.meterbox.cloud.CloudRule;
import com.norribex.meterbox.cloud.CloudServer;
import com.norribex.meterbox.ildm.network.entity.UserInfo;
import com.norribex.meterbox.ildm.network.entity.UserRegister;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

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
	public void loginFiguresComeFromWhatTheServerStores() {
		register("anna", "anna@example.com");
		UserInfo info = manager.userLogin("PLD_USER_0100", "anna", "secret1");
		assertEquals("0", info.getUserSpace());
		assertEquals("", info.getMeterType());
		assertEquals("anna@example.com", info.getUserEmail());
		Map<String, String> record = new HashMap<String, String>();
		record.put("uuid", "u1");
		record.put("meterType", "LDM-100");
		record.put("image", "QUJD");
		assertEquals(1, manager.syncUpload("PLD_SYNC_0201", "anna", "secret1", record));
		info = manager.userLogin("PLD_USER_0100", "anna", "secret1");
		assertEquals("13", info.getUserSpace());
		assertEquals(13 * 100.0 / CloudServer.QUOTA, info.getSpacePercent(), 1e-12);
		assertEquals("LDM-100", info.getMeterType());
		assertEquals(record, manager.syncDownload("PLD_SYNC_0202", "anna", "secret1", "u1"));
	}

	@Test
	public void eachServerAnswerReachesTheCaller() {
		assertEquals(1, register("anna", "anna@example.com"));
		assertEquals(3, register("anna", "other@example.com"));
		assertEquals(2, register("bob", ""));
		assertEquals(0, manager.userCheckedByName("PLD_USER_0102", "bob"));
		assertEquals(0, manager.userLogin("PLD_USER_0100", "bob", "secret1").getReturnParams());
		assertEquals(2, manager.syncUpload("PLD_SYNC_0201", "anna", "secret2", new HashMap<String, String>()));
		assertNull(manager.syncList("PLD_SYNC_0200", "anna", "secret2"));
		assertNull(manager.syncDownload("PLD_SYNC_0202", "anna", "secret1", "missing"));
		assertEquals(0, manager.userCheckedByName("PLD_USER_9999", "anna"));
	}

	@Test
	public void unreachableServerCountsAsFailure() {
		register("anna", "anna@example.com");
		cloud.unplug();
		assertEquals(0, manager.userLogin("PLD_USER_0100", "anna", "secret1").getReturnParams());
		assertEquals(0, manager.userCheckedByName("PLD_USER_0102", "anna"));
		assertEquals(0, register("bob", "bob@example.com"));
		assertNull(manager.syncList("PLD_SYNC_0200", "anna", "secret1"));
		assertNull(manager.syncDownload("PLD_SYNC_0202", "anna", "secret1", "u1"));
	}
}
