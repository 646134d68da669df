// Stand-in for the Sina Weibo Android SDK's com.weibo.sdk.android.Weibo (the OAuth 2 sign-in):
// it signs in without a server, so the app's code runs.
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

/**
 * Entry point of the SDK for one app key.
 */
public class Weibo {

	/** Seconds a token from authorize stays valid (one day). */
	static final String EXPIRES_IN = "86400";

	private static Weibo mWeiboInstance;
	private String appKey;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (mWeiboInstance == null) {
			mWeiboInstance = new Weibo();
		}
		mWeiboInstance.appKey = appKey;
		return mWeiboInstance;
	}

	/**
	 * Signs the user in to the app: listener gets the values the redirect carries,
	 * "access_token" and "expires_in" (seconds, as a string).
	 */
	public void authorize(Context context, WeiboAuthListener listener) {
		// The SDK opens a web sign-in dialog; this stub ignores context and calls onComplete at
		// once.
		Bundle values = new Bundle();
		values.putString("access_token", appKey + "." + UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", EXPIRES_IN);
		listener.onComplete(values);
	}
}
