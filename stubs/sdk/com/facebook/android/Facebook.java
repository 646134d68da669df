// Stand-in for the Facebook Android SDK's com.facebook.android.Facebook (sign-in and Graph API
// requests): it signs in without a server and answers requests locally, so the app's code runs.
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * A Facebook session: an access token and the time it expires (0 = never).
 */
public class Facebook {

	/** Seconds a token from authorize stays valid (60 days). */
	static final String EXPIRES_IN = "5184000";

	private String appId;
	private String accessToken;
	private long accessExpires = 0;

	/** Called back once the sign-in is done. */
	public interface DialogListener {
		/** values holds "access_token" and "expires_in" (seconds, as a string). */
		void onComplete(Bundle values);
	}

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	/**
	 * Sets the expiry to expiresIn seconds from now; "0" means it never expires, null changes
	 * nothing.
	 */
	public void setAccessExpiresIn(String expiresIn) {
		if (expiresIn != null) {
			accessExpires = expiresIn.equals("0") ? 0 : System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
		}
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/**
	 * Signs the user in to the app: a new token is issued for appId, taken into this session and
	 * handed to listener.
	 */
	public void authorize(Activity activity, DialogListener listener) {
		// The SDK signs in through Facebook's dialog or single sign-on and gets the token from
		// Facebook. This stub ignores activity and makes the token locally.
		Bundle values = new Bundle();
		values.putString("access_token", appId + "|" + UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", EXPIRES_IN);
		setAccessToken(values.getString("access_token"));
		setAccessExpiresIn(EXPIRES_IN);
		listener.onComplete(values);
	}

	/**
	 * Posts params to graphPath. Returns the JSON of the new object: its "id" and the posted
	 * fields (byte arrays by their length), or an OAuthException error without a valid session.
	 */
	public String request(String graphPath, Bundle params, String httpMethod) {
		// The SDK sends this request over HTTP to the Graph API and returns the server's reply.
		// This stub ignores graphPath and httpMethod and builds the reply itself.
		JSONObject json = new JSONObject();
		try {
			if (!isSessionValid()) {
				json.put("error", new JSONObject().put("type", "OAuthException").put("message", "Invalid OAuth access token."));
				return json.toString();
			}
			json.put("id", String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits())));
			for (String key : params.keySet()) {
				Object value = params.get(key);
				if (value instanceof byte[]) {
					value = ((byte[]) value).length;
				}
				json.put(key, value);
			}
		} catch (JSONException e) {
		}
		return json.toString();
	}
}
