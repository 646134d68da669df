/*
 * Saves a Weibo OAuth token and its expiry time in private preferences and rebuilds it from them:
 * keepAccessToken writes the two keys and readAccessToken reads them back into a new
 * Oauth2AccessToken.
 */
package com.norribex.meterbox.ildm.Share;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * Keeps the Sina token and its expiry time in "Meterbox_share".
 */
public class Sina_WeiboAccessTokenKeeper {

	private static final String PREFERENCES_NAME = "Meterbox_share";

	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// These key names must stay the same as the ones readAccessToken reads.
		editor.putString("sina_token", token.getToken());
		editor.putLong("sina_expiresTime", token.getExpiresTime());
		// commit writes to disk before returning, so the token is kept even if the process ends
		// right after.
		editor.commit();
	}

	/**
	 * Returns the kept token; with none kept it has no token and is not valid.
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		token.setToken(pref.getString("sina_token", ""));
		token.setExpiresTime(pref.getLong("sina_expiresTime", 0));
		return token;
	}
}
