// Stand-in for the Sina Weibo Android SDK's com.weibo.sdk.android.api.WeiboAPI.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * Base of the API classes: calls are made with the given token.
 */
public abstract class WeiboAPI {

	protected Oauth2AccessToken mAccessToken;

	public WeiboAPI(Oauth2AccessToken accessToken) {
		mAccessToken = accessToken;
	}
}
