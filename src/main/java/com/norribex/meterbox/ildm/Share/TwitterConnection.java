/*
 * Starts a Twitter OAuth sign-in and keeps its state in static fields so that another screen can
 * finish it. twitterLoginOAuth builds a new client, asks for a request token tied to CALLBACK_URL
 * and returns the page where the user authorizes it. getUserName reads the screen name from
 * accessToken once that is set. getUserImage downloads and decodes an image by URL, blocking the
 * calling thread.
 */
package com.norribex.meterbox.ildm.Share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Twitter OAuth sign-in through twitter4j, which takes its endpoints from its own configuration
 * (twitter4j.properties or the twitter4j.* system properties). TwitterLoginView finishes the
 * sign-in with the static twitter, requestToken and accessToken.
 */
public class TwitterConnection {

	/** Twitter sends the browser here after the user has authorized the app. */
	static final String CALLBACK_URL = "http://www.vendor.example/Meterbox_iLDM";

	public static Twitter twitter;
	public static RequestToken requestToken;
	public static AccessToken accessToken;

	public TwitterConnection(Context context) {
	}

	/**
	 * Starts a new sign-in: gets a request token and returns the page where the user authorizes
	 * it, or "" when Twitter cannot be reached.
	 */
	public String twitterLoginOAuth() {
		String authUrl = "";
		// Each call replaces the static client, so the request token of an earlier sign-in that
		// was never finished is dropped.
		twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
		try {
			requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
			authUrl = requestToken.getAuthorizationURL();
		} catch (TwitterException e) {
			// On failure requestToken keeps its old value, and the empty URL returned tells the
			// caller that nothing started.
			e.printStackTrace();
		}
		return authUrl;
	}

	/** Screen name of the account accessToken was issued for. */
	public String getUserName() {
		// Throws NullPointerException while accessToken is still null.
		return accessToken.getScreenName();
	}

	/** Downloads the image at url; null when it cannot be read. */
	public Bitmap getUserImage(String url) {
		Bitmap image = null;
		try {
			InputStream in = new URL(url).openStream();
			image = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}
}
