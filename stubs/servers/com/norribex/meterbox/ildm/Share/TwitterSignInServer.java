// Stands in for Twitter's OAuth 1.0a sign-in (request token, authorize page, access token), the
// users/show call of its REST API and the profile images, so that twitter4j, pointed here through
// its own twitter4j.* settings, can sign a user in on localhost. Signatures are not checked.
package com.norribex.meterbox.ildm.Share;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Sign-in server on localhost. A request token is issued to an app with its callback; the
 * authorize page asks for a screen name and sends the browser to the callback with a verifier;
 * the verifier buys an access token for that user, who can then be looked up.
 */
public class TwitterSignInServer {

	private final HttpServer server;
	/** request token -> {secret, callback, verifier, screen name} */
	private final Map<String, String[]> requestTokens = new HashMap<String, String[]>();
	/** access token -> user id */
	private final Map<String, Long> accessTokens = new HashMap<String, Long>();
	/** user id -> screen name */
	private final Map<Long, String> users = new HashMap<Long, String>();

	/** Starts the server on port (0 picks a free one). */
	public TwitterSignInServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/oauth/request_token", ex -> handle(ex, this::requestToken));
		server.createContext("/oauth/authorize", ex -> handle(ex, this::authorize));
		server.createContext("/oauth/access_token", ex -> handle(ex, this::accessToken));
		server.createContext("/1.1/users/show.json", ex -> handle(ex, this::showUser));
		server.createContext("/profile_images/", ex -> handle(ex, this::profileImage));
		server.start();
	}

	public String getBaseUrl() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	/**
	 * Points twitter4j at this server through its twitter4j.* system properties. twitter4j reads
	 * them once, when it is first used.
	 */
	public void useForTwitter4j() {
		System.setProperty("twitter4j.oauth.requestTokenURL", getBaseUrl() + "/oauth/request_token");
		System.setProperty("twitter4j.oauth.authorizationURL", getBaseUrl() + "/oauth/authorize");
		System.setProperty("twitter4j.oauth.accessTokenURL", getBaseUrl() + "/oauth/access_token");
		System.setProperty("twitter4j.restBaseURL", getBaseUrl() + "/1.1/");
	}

	public void stop() {
		server.stop(0);
	}

	/** An answer: HTTP status, content type, body and an optional Location. */
	private static class Reply {
		int status;
		String type;
		byte[] body;
		String location;

		Reply(int status, String type, String body) {
			this(status, type, body.getBytes(StandardCharsets.UTF_8));
		}

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private interface Handler {
		Reply answer(Map<String, String> params, String path) throws IOException;
	}

	/** Gathers the query, form body and OAuth header parameters and sends the handler's reply. */
	private void handle(HttpExchange ex, Handler handler) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		parseForm(ex.getRequestURI().getRawQuery(), params);
		parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.startsWith("OAuth ")) {
			Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(auth);
			while (m.find()) {
				params.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
			}
		}
		Reply reply;
		synchronized (this) {
			reply = handler.answer(params, ex.getRequestURI().getPath());
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		if (reply.location != null) {
			ex.getResponseHeaders().set("Location", reply.location);
		}
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream out = ex.getResponseBody();
		out.write(reply.body);
		out.close();
	}

	private static void parseForm(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static Reply error(int status, int code, String message) {
		return new Reply(status, "application/json", "{\"errors\":[{\"code\":" + code + ",\"message\":\"" + message + "\"}]}");
	}

	/** POST /oauth/request_token: needs the app's oauth_callback. */
	private Reply requestToken(Map<String, String> params, String path) {
		String callback = params.get("oauth_callback");
		if (params.get("oauth_consumer_key") == null || callback == null) {
			return error(401, 32, "Could not authenticate you.");
		}
		String token = newToken();
		String secret = newToken();
		requestTokens.put(token, new String[] { secret, callback, null, null });
		return new Reply(200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
	}

	/**
	 * GET /oauth/authorize?oauth_token=...: the page asking for a screen name; with screen_name
	 * the user authorizes the app and is sent to its callback with the verifier.
	 */
	private Reply authorize(Map<String, String> params, String path) {
		String token = params.get("oauth_token");
		String[] pending = token == null ? null : requestTokens.get(token);
		if (pending == null) {
			return new Reply(403, "text/html", "<html><body><p>This page is no longer valid.</p></body></html>");
		}
		String name = params.get("screen_name");
		if (name == null || name.isEmpty()) {
			return new Reply(200, "text/html", "<html><body><form action=\"/oauth/authorize\" method=\"get\">"
					+ "<input type=\"hidden\" name=\"oauth_token\" value=\"" + token + "\"/>"
					+ "<p>Screen name <input type=\"text\" name=\"screen_name\"/></p>"
					+ "<input type=\"submit\" value=\"Authorize app\"/></form></body></html>");
		}
		pending[2] = newToken();
		pending[3] = name;
		String callback = pending[1] + (pending[1].contains("?") ? "&" : "?") + "oauth_token=" + token + "&oauth_verifier=" + pending[2];
		Reply reply = new Reply(302, "text/html", "");
		reply.location = callback;
		return reply;
	}

	/** POST /oauth/access_token: trades an authorized request token and its verifier. */
	private Reply accessToken(Map<String, String> params, String path) {
		String token = params.get("oauth_token");
		String[] pending = token == null ? null : requestTokens.get(token);
		if (pending == null || pending[2] == null || !pending[2].equals(params.get("oauth_verifier"))) {
			return error(401, 32, "Invalid request token or verifier.");
		}
		requestTokens.remove(token);
		long userId = 0;
		for (Map.Entry<Long, String> user : users.entrySet()) {
			if (user.getValue().equals(pending[3])) {
				userId = user.getKey();
			}
		}
		if (userId == 0) {
			userId = 1000 + users.size();
			users.put(userId, pending[3]);
		}
		String access = userId + "-" + newToken();
		String secret = newToken();
		accessTokens.put(access, userId);
		return new Reply(200, "text/plain", "oauth_token=" + access + "&oauth_token_secret=" + secret
				+ "&user_id=" + userId + "&screen_name=" + enc(pending[3]));
	}

	/** GET /1.1/users/show.json?user_id=...: for a signed-in app. */
	private Reply showUser(Map<String, String> params, String path) {
		if (!accessTokens.containsKey(params.get("oauth_token"))) {
			return error(401, 89, "Invalid or expired token.");
		}
		String name = null;
		long userId = 0;
		try {
			userId = Long.parseLong(params.get("user_id"));
			name = users.get(userId);
		} catch (NumberFormatException e) {
		}
		if (name == null) {
			return error(404, 50, "User not found.");
		}
		return new Reply(200, "application/json", "{\"id\":" + userId + ",\"id_str\":\"" + userId + "\",\"name\":\"" + name
				+ "\",\"screen_name\":\"" + name + "\",\"profile_image_url\":\"" + getBaseUrl() + "/profile_images/" + userId + "/normal.png\"}");
	}

	/** GET /profile_images/ID/normal.png: a 48x48 picture in a colour of its own for each user. */
	private Reply profileImage(Map<String, String> params, String path) throws IOException {
		String[] parts = path.split("/");
		String name = null;
		try {
			name = users.get(Long.parseLong(parts[2]));
		} catch (RuntimeException e) {
		}
		if (name == null) {
			return new Reply(404, "text/plain", "");
		}
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
		for (int y = 0; y < 48; y++) {
			for (int x = 0; x < 48; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return new Reply(200, "image/png", png.toByteArray());
	}

	/** Runs the server on the given port (default 8091) until it is stopped. */
	public static void main(String[] args) throws IOException {
		TwitterSignInServer server = new TwitterSignInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
		String base = server.getBaseUrl();
		System.out.println("Twitter sign-in stand-in at " + base + "; point twitter4j here with");
		System.out.println("  -Dtwitter4j.oauth.requestTokenURL=" + base + "/oauth/request_token -Dtwitter4j.oauth.authorizationURL=" + base
				+ "/oauth/authorize -Dtwitter4j.oauth.accessTokenURL=" + base + "/oauth/access_token -Dtwitter4j.restBaseURL=" + base + "/1.1/");
	}
}
