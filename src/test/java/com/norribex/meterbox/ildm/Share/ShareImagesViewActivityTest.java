/*
 * Exercises the share preview screen for each supported service and the login and send screens it
 * leads to. The chosen service and the image pass between activities through static fields.
 * forgetSignIns resets those fields before every test so that sign-ins and images do not leak
 * between tests in one JVM. The preview's button reads Login or Share depending on stored
 * credentials. Clicking it starts a login screen, or a send screen once signed in. The send screen
 * posts the typed text, and the tests read that post back as JSON from the last log entry under
 * the "Meterbox" tag. open, click and label are also used by the Twitter login test.
 */
package com.norribex.meterbox.ildm.Share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.client.Meterbox.iLDM.toolcraft.R;
import com.norribex.meterbox.ildm.Share.ShareImagesViewActivity.SHARE_CUSTOM_TYPE;
import com.weibo.sdk.android.Oauth2AccessToken;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareImagesViewActivityTest {

	@Before
	public void forgetSignIns() {
		ShareConstString.Sina_accessToken = null;
		ShareConstString.facebook_access_token = null;
		ShareConstString.facebook_expires_in = null;
		ShareImagesViewActivity.shareAImage = null;
		FacebookImageSendActivity.shareImage = null;
		FacebookImageSendActivity.myFacebook = null;
		SinaImageSendActivity.shareImage = null;
	}

	/**
	 * The activity reads the service type from a static during setup, so the type must be set
	 * before the activity is built.
	 */
	static ShareImagesViewActivity open(SHARE_CUSTOM_TYPE type) {
		ShareImagesViewActivity.shareTypeThis = type;
		return Robolectric.buildActivity(ShareImagesViewActivity.class).setup().get();
	}

	static String label(Activity a) {
		return ((Button) a.findViewById(R.id.button_gotoShare)).getText().toString();
	}

	/** Clicks the view and returns the intent of the activity that a started. */
	static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		// getNextStartedActivity takes the intent off the queue and returns null when the click
		// started nothing.
		return shadowOf(a).getNextStartedActivity();
	}

	static String lastLog() {
		// If nothing was logged under the tag, the get below fails on an empty list.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Meterbox");
		return logs.get(logs.size() - 1).msg;
	}

	@Test
	public void eachServiceShowsTitleImageAndLabelFromStoredCredentials() {
		Bitmap image = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		ShareImagesViewActivity.SetShareAimage(image);
		// The titles are indexed by ordinal, so this array's order must match the enum's
		// declaration order.
		int[] titles = { R.string.share_facebook_title, R.string.share_twitter_title, R.string.share_sina_title, R.string.share_tencent_title };
		for (SHARE_CUSTOM_TYPE type : SHARE_CUSTOM_TYPE.values()) {
			ShareImagesViewActivity a = open(type);
			assertEquals(a.getString(titles[type.ordinal()]), ((TextView) a.findViewById(R.id.share_textview_title)).getText().toString());
			// assertSame checks that the preview shows the very bitmap it was given.
			assertSame(image, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imageView1)).getDrawable()).getBitmap());
			// A fresh test has no stored credentials, so every service starts at Login.
			assertEquals("Login", label(a));
		}

		ShareImagesViewActivity a = open(SHARE_CUSTOM_TYPE.TWITTER);
		// Writing these three keys stands in for a finished Twitter sign-in, and commit makes them
		// visible before the next open.
		a.getSharedPreferences("Meterbox_share", Context.MODE_PRIVATE).edit().putString("twitter_oauth_token", "t")
				.putString("twitter_oauth_token_secret", "s").putString("twitter_connection_status", "true").commit();
		// Only a newly built preview reads stored credentials, so a new one is opened here.
		assertEquals("Share", label(open(SHARE_CUSTOM_TYPE.TWITTER)));
		// Opening also copies the stored secret into the shared static field.
		assertEquals("s", ShareConstString.Twitter_oauth_token_secret);
	}

	@Test
	public void sinaAuthorizesKeepsTheTokenThenPostsTheTypedText() throws Exception {
		ShareImagesViewActivity a = open(SHARE_CUSTOM_TYPE.SINA);
		// Sina sign-in starts no screen from this click, yet leaves a valid token stored.
		assertEquals(null, click(a, R.id.button_gotoShare));
		Oauth2AccessToken kept = Sina_WeiboAccessTokenKeeper.readAccessToken(a);
		assertTrue(kept.isSessionValid());

		ShareImagesViewActivity.SetShareAimage(Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
		// The second open loads the stored token into the static field that the next assertion
		// reads.
		ShareImagesViewActivity again = open(SHARE_CUSTOM_TYPE.SINA);
		assertEquals(kept.getToken(), ShareConstString.Sina_accessToken.getToken());
		assertEquals("Share", label(again));
		// Two messages in a row check that one preview can send more than once.
		for (String typed : new String[] { "Kitchen wall", "Hall 2.40m" }) {
			Intent sendIntent = click(again, R.id.button_gotoShare);
			assertEquals(SinaImageSendActivity.class.getName(), sendIntent.getComponent().getClassName());
			// The image reaches the send screen through a static field, not through the intent.
			assertSame(ShareImagesViewActivity.shareAImage, SinaImageSendActivity.shareImage);
			SinaImageSendActivity send = Robolectric.buildActivity(SinaImageSendActivity.class, sendIntent).setup().get();
			((EditText) send.findViewById(R.id.share_editText_sendMsg)).setText(typed);
			send.findViewById(R.id.share_send_button).performClick();
			assertFalse(send.findViewById(R.id.share_send_button).isEnabled());
			assertTrue(send.isFinishing());
			// The text field of the logged request must equal what was typed.
			assertEquals(typed, new JSONObject(lastLog()).getString("text"));
		}
	}

	@Test
	public void facebookSignsInThenSendsTheImageWithTheTypedText() throws Exception {
		ShareImagesViewActivity.SetShareAimage(Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
		ShareImagesViewActivity a = open(SHARE_CUSTOM_TYPE.FACEBOOK);
		// The preview's login intent drives the login screen, which must finish during setup once
		// signed in.
		FacebookLoginView login = Robolectric.buildActivity(FacebookLoginView.class, click(a, R.id.button_gotoShare)).setup().get();
		assertTrue(login.isFinishing());

		ShareImagesViewActivity again = open(SHARE_CUSTOM_TYPE.FACEBOOK);
		assertEquals("Share", label(again));
		Intent sendIntent = click(again, R.id.button_gotoShare);
		// As with Sina, the image is handed over through a static field.
		assertSame(ShareImagesViewActivity.shareAImage, FacebookImageSendActivity.shareImage);
		FacebookImageSendActivity send = Robolectric.buildActivity(FacebookImageSendActivity.class, sendIntent).setup().get();
		((EditText) send.findViewById(R.id.share_editText_sendMsg)).setText("Kitchen wall");
		send.findViewById(R.id.share_send_button).performClick();

		assertTrue(send.isFinishing());
		JSONObject posted = new JSONObject(lastLog());
		// The typed text travels as the caption of the post.
		assertEquals("Kitchen wall", posted.getString("caption"));
		assertTrue(posted.getInt("picture") > 0);
	}

	@Test
	public void tencentOpensItsLoginAndInfoScreensThatClose() {
		ShareImagesViewActivity a = open(SHARE_CUSTOM_TYPE.TENCENT);
		// The close button on the login screen only finishes it.
		TencentLoginView tencent = Robolectric.buildActivity(TencentLoginView.class, click(a, R.id.button_gotoShare)).setup().get();
		tencent.findViewById(R.id.share_loginview_close_imageButton).performClick();
		assertTrue(tencent.isFinishing());

		// The info button on the same preview starts the user info screen.
		ShareImageSendActivity info = Robolectric.buildActivity(ShareImageSendActivity.class, click(a, R.id.share_button_showInfo)).setup().get();
		info.findViewById(R.id.share_userinfo_close_imageButton).performClick();
		assertTrue(info.isFinishing());
	}
}
