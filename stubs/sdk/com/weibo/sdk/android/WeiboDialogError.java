// Stand-in for the Sina Weibo Android SDK's com.weibo.sdk.android.WeiboDialogError.
package com.weibo.sdk.android;

/**
 * An error of the sign-in dialog.
 */
public class WeiboDialogError extends Throwable {

	private static final long serialVersionUID = 1L;
}
