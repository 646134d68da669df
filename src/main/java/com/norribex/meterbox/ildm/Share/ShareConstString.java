/*
 * Static fields that carry sign-in values between the share screens within one process. Nothing
 * here is saved to storage, so every field is null when the process starts.
 */
package com.norribex.meterbox.ildm.Share;

import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * Sign-in values the share screens hand to each other while the app runs.
 */
public class ShareConstString {

	/** Sina token, read back from Sina_WeiboAccessTokenKeeper. */
	public static Oauth2AccessToken Sina_accessToken;
	/** Facebook token and its lifetime in seconds, as FacebookLoginView got them. */
	public static String facebook_access_token;
	public static String facebook_expires_in;
	/** Twitter access token pair, copied from "Meterbox_share". */
	public static String Twitter_oauth_token;
	public static String Twitter_oauth_token_secret;
}
