// Stand-in for the Sina Weibo Android SDK's com.weibo.sdk.android.api.StatusesAPI: statuses are
// posted without a server, so the app's code runs.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The statuses API.
 */
public class StatusesAPI extends WeiboAPI {

	public StatusesAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	/**
	 * Posts the status content at lat/long. listener gets the JSON of the new status, or an
	 * "expired_token" error without a valid token.
	 */
	public void update(String content, String lat, String lon, RequestListener listener) {
		if (mAccessToken == null || !mAccessToken.isSessionValid()) {
			listener.onError(new WeiboException("expired_token"));
			return;
		}
		try {
			JSONObject status = new JSONObject();
			status.put("id", Math.abs(UUID.randomUUID().getMostSignificantBits()));
			status.put("text", content);
			status.put("geo", new JSONObject().put("type", "Point").put("coordinates", new JSONArray().put(Double.parseDouble(lat)).put(Double.parseDouble(lon))));
			listener.onComplete(status.toString());
		} catch (JSONException e) {
			listener.onError(new WeiboException(e.getMessage()));
		}
	}
}
