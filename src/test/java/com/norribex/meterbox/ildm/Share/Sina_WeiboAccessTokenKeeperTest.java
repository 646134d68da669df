package com.norribex.meterbox.ildm.Share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.weibo.sdk.android.Oauth2AccessToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Sina_WeiboAccessTokenKeeperTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void withNothingKeptThereIsNoSession() {
		Oauth2AccessToken token = Sina_WeiboAccessTokenKeeper.readAccessToken(context);
		assertEquals("", token.getToken());
		assertFalse(token.isSessionValid());
	}

	@Test
	public void theLastKeptTokenReadsBackWithItsExpiry() {
		Oauth2AccessToken token = new Oauth2AccessToken("abc", "3600");
		Sina_WeiboAccessTokenKeeper.keepAccessToken(context, token);
		Oauth2AccessToken read = Sina_WeiboAccessTokenKeeper.readAccessToken(context);
		assertEquals("abc", read.getToken());
		assertEquals(token.getExpiresTime(), read.getExpiresTime());
		assertTrue(read.isSessionValid());

		Oauth2AccessToken expired = new Oauth2AccessToken();
		expired.setToken("old");
		expired.setExpiresTime(System.currentTimeMillis() - 1000);
		Sina_WeiboAccessTokenKeeper.keepAccessToken(context, expired);
		read = Sina_WeiboAccessTokenKeeper.readAccessToken(context);
		assertEquals("old", read.getToken());
		assertFalse(read.isSessionValid());
	}
}
