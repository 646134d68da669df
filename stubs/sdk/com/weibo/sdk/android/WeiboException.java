// Stand-in for the Sina Weibo Android SDK's com.weibo.sdk.android.WeiboException.
package com.weibo.sdk.android;

/**
 * An error the Weibo API reports.
 */
public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
