package com.norribex.meterbox.ildm.Share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norribex.client.Meterbox.iLDM.toolcraft.R;
import com.norribex.meterbox.ildm.Share.ShareImagesViewActivity.SHARE_CUSTOM_TYPE;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class TwitterLoginViewTest {

	@BeforeClass
	public static void startTwitterStandIn() throws IOException {
		// twitter4j reads its settings once, so one stand-in serves every test of this JVM
		if (System.getProperty("twitter4j.restBaseURL") == null) {
			new TwitterSignInServer(0).useForTwitter4j();
		}
	}

	static WebView webView(TwitterLoginView login) {
		return (WebView) login.findViewById(R.id.share_loginview_webView);
	}

	/** Signs in as name on the page the WebView loaded; returns where Twitter sends it next. */
	static String signIn(WebView web, String name) throws IOException {
		// The name is appended with & because the loaded URL already carries a query.
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl() + "&screen_name=" + name).openConnection();
		// Redirects are not followed, so the Location header that holds the callback URL can be
		// read instead of loaded.
		c.setInstanceFollowRedirects(false);
		return c.getHeaderField("Location");
	}

	@Test
	public void signInStoresTheAccountAndThePreviewOffersShare() throws IOException {
		ShareImagesViewActivity preview = ShareImagesViewActivityTest.open(SHARE_CUSTOM_TYPE.TWITTER);
		Intent next = ShareImagesViewActivityTest.click(preview, R.id.button_gotoShare);
		TwitterLoginView login = Robolectric.buildActivity(TwitterLoginView.class, next).setup().get();
		WebView web = webView(login);
		// onPageFinished is called directly with the callback URL, standing in for the WebView
		// arriving there.
		shadowOf(web).getWebViewClient().onPageFinished(web, signIn(web, "meter_user"));

		assertTrue(login.isFinishing());
		// The login screen returns result code 1 after a successful sign-in.
		assertEquals(1, shadowOf(login).getResultCode());
		Bundle info = shadowOf(login).getResultIntent().getBundleExtra("userInfo");
		assertEquals("meter_user", info.getString("userName"));
		assertNotNull(info.getParcelable("userImage"));
		SharedPreferences sp = login.getSharedPreferences("Meterbox_share", Context.MODE_PRIVATE);
		// The stored token and secret must match the live access token held in TwitterConnection.
		assertEquals(TwitterConnection.accessToken.getToken(), sp.getString("twitter_oauth_token", null));
		assertEquals(TwitterConnection.accessToken.getTokenSecret(), sp.getString("twitter_oauth_token_secret", null));
		assertEquals("true", sp.getString("twitter_connection_status", null));
		assertEquals("meter_user", sp.getString("twitter_username", null));
		// Only the ending of the stored image URL is checked.
		assertTrue(sp.getString("twitter_userimgurl", "").endsWith(".png"));
		// A freshly opened preview now reads the stored status and offers Share.
		assertEquals("Share", ShareImagesViewActivityTest.label(ShareImagesViewActivityTest.open(SHARE_CUSTOM_TYPE.TWITTER)));
	}

	@Test
	public void callbackIsReadInEitherOrderAndOnlyAGoodVerifierSignsIn() throws IOException {
		TwitterLoginView login = Robolectric.buildActivity(TwitterLoginView.class).setup().get();
		WebView web = webView(login);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The finished load of the authorization page itself is not a callback, so the screen
		// stays open.
		client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertFalse(login.isFinishing());

		Uri callback = Uri.parse(signIn(web, "meter_user"));
		String token = callback.getQueryParameter("oauth_token");
		// A denial that carries the right token must not sign in.
		client.onPageFinished(web, TwitterConnection.CALLBACK_URL + "?denied=" + token);
		assertFalse(login.isFinishing());
		// A wrong verifier with the right token is rejected, and no token is stored.
		client.onPageFinished(web, TwitterConnection.CALLBACK_URL + "?oauth_verifier=wrong&oauth_token=" + token);
		assertFalse(login.isFinishing());
		assertNull(login.getSharedPreferences("Meterbox_share", Context.MODE_PRIVATE).getString("twitter_oauth_token", null));

		// The verifier comes before the token in this query, so the screen must read the
		// parameters by name; the earlier failed callbacks do not block this one.
		client.onPageFinished(web, TwitterConnection.CALLBACK_URL + "?oauth_verifier=" + callback.getQueryParameter("oauth_verifier") + "&oauth_token=" + token);
		assertTrue(login.isFinishing());
	}
}
