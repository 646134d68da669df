/*
 * Sends each user and sync call to the server as one form POST and turns the JSON reply into what
 * the caller needs. Every public method builds a field map, passes it with the call code to
 * request, and reads returnParams and any payload from the object that comes back. request never
 * throws: any failure gives an empty object, so returnParams reads 0 and the list and map calls
 * return null. No state is kept between calls.
 */
package com.norribex.meterbox.ildm.network.impl;

import android.util.Log;

import com.norribex.meterbox.ildm.network.entity.UserInfo;
import com.norribex.meterbox.ildm.network.entity.UserRegister;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Calls the cloud server, one HTTP request per call. The server is the system property
 * "meterbox.server" (default http://localhost:8080).
 * <p>
 * Format: POST {server}/api, body application/x-www-form-urlencoded (UTF-8) with "code", the
 * call's code, and the call's fields. The reply is one JSON object (UTF-8) whose "returnParams"
 * gives the outcome:
 * <ul>
 * <li>PLD_USER_0100 login: name, pass. 1 logged in, 2 wrong password, 0 unknown name. With 1 also
 * userSpace (bytes the user's records take on the server, as text), spacePercent (their share of
 * the user's quota, in percent), meterType (of the latest record stored, "" before any) and
 * userEmail.</li>
 * <li>PLD_USER_0102 name check: name. 1 the name is registered, 0 it is free.</li>
 * <li>PLD_USER_0103 password recovery: name. 1 the password was mailed to the stored address,
 * 0 unknown name.</li>
 * <li>PLD_USER_0130 register: name, pass, email. 1 registered, 3 the name exists, 2 a field is
 * empty.</li>
 * <li>PLD_SYNC_0200 record list: name, pass. 1 with "records", a JSON array of the uuids the server
 * keeps for the user; 2 the name and password don't match.</li>
 * <li>PLD_SYNC_0201 upload: name, pass, uuid and the record's fields. 1 stored, 2 as above.</li>
 * <li>PLD_SYNC_0202 download: name, pass, uuid. 1 with "record", a JSON object of the record's
 * fields (all strings); 0 no such record; 2 as above.</li>
 * </ul>
 * A record (DbSyncService) is uuid, its log's uuid, and projectName, startTime, remarks, meterType,
 * flag, groupNum, dataPoint, dataType, drawPoints, image (the large image's JPEG in Base64); the
 * server keeps them as given. An unreachable server, an HTTP error or an unreadable reply counts
 * as returnParams 0.
 */
public class UserManagerImpl {
	private static final String TAG = "UserManagerImpl";

	/**
	 * Builds a UserInfo even on failure: missing text fields come back as "" and spacePercent as
	 * 0. The name and password are never set here, so the caller must add them.
	 */
	public UserInfo userLogin(String code, String name, String pass) {
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("name", name);
		fields.put("pass", pass);
		JSONObject reply = request(code, fields);
		UserInfo userInfo = new UserInfo();
		userInfo.setReturnParams(reply.optInt("returnParams"));
		userInfo.setUserSpace(reply.optString("userSpace"));
		userInfo.setSpacePercent(reply.optDouble("spacePercent", 0));
		userInfo.setMeterType(reply.optString("meterType"));
		userInfo.setUserEmail(reply.optString("userEmail"));
		return userInfo;
	}

	/**
	 * Returns 1 for a taken name, and 0 both for a free name and for a failed request.
	 */
	public int userCheckedByName(String code, String name) {
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("name", name);
		return request(code, fields).optInt("returnParams");
	}

	/**
	 * A null field of user is left out of the body entirely, not sent as an empty value.
	 */
	public int userRegister(String code, UserRegister user) {
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("name", user.getUserName());
		fields.put("pass", user.getPassword());
		fields.put("email", user.getEmail());
		return request(code, fields).optInt("returnParams");
	}

	/**
	 * The uuids of the user's records on the server, or null when the call failed.
	 */
	public List<String> syncList(String code, String name, String pass) {
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("name", name);
		fields.put("pass", pass);
		JSONObject reply = request(code, fields);
		JSONArray records = reply.optJSONArray("records");
		// Both checks are needed: a success reply without "records" also yields null, while an
		// empty array yields an empty list.
		if (reply.optInt("returnParams") != 1 || records == null)
			return null;
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < records.length(); i++)
			list.add(records.optString(i));
		return list;
	}

	public int syncUpload(String code, String name, String pass,
			Map<String, String> record) {
		// Copies record so the caller's map is left untouched. name and pass are put after the
		// copy, so they replace any record keys with the same names.
		Map<String, String> fields = new HashMap<String, String>(record);
		fields.put("name", name);
		fields.put("pass", pass);
		return request(code, fields).optInt("returnParams");
	}

	/**
	 * The record's fields, or null when the call failed.
	 */
	public Map<String, String> syncDownload(String code, String name,
			String pass, String uuid) {
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("name", name);
		fields.put("pass", pass);
		fields.put("uuid", uuid);
		JSONObject reply = request(code, fields);
		JSONObject record = reply.optJSONObject("record");
		if (reply.optInt("returnParams") != 1 || record == null)
			return null;
		// Keeps the keys in the order the JSON object hands them out; optString gives any
		// non-string value as its text.
		Map<String, String> map = new LinkedHashMap<String, String>();
		Iterator<?> keys = record.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			map.put(key, record.optString(key));
		}
		return map;
	}

	/**
	 * Posts code and fields (null values left out) and returns the reply, or an empty object when
	 * the request failed.
	 */
	private JSONObject request(String code, Map<String, String> fields) {
		HttpURLConnection conn = null;
		try {
			// Example: code PLD_USER_0102 and name "a b&c" give the body
			// code=PLD_USER_0102&name=a+b%26c. Other fields follow in the map's iteration order.
			StringBuilder body = new StringBuilder("code=");
			body.append(URLEncoder.encode(code, "UTF-8"));
			for (Map.Entry<String, String> field : fields.entrySet()) {
				// URLEncoder.encode throws on null, so null values are dropped here rather than
				// failing the whole request.
				if (field.getValue() == null)
					continue;
				body.append('&').append(URLEncoder.encode(field.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
			}
			// Read on every call, so a change to the property takes effect on the next request.
			String server = System.getProperty("meterbox.server",
					"http://localhost:8080");
			conn = (HttpURLConnection) new URL(server + "/api").openConnection();
			// Timeouts are in milliseconds: 10 s to connect and 30 s per read. When one runs out
			// it raises a SocketTimeoutException, which is an IOException, so the call ends with
			// an empty reply.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// getInputStream throws an IOException for an HTTP error status, which is how those
			// replies end up as failures.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// read returns -1 at the end of the stream; the buffer is never zero-length, so a
			// return of 0 does not occur.
			while ((len = in.read(buffer)) > 0)
				reply.write(buffer, 0, len);
			in.close();
			// A reply that is not a single JSON object raises JSONException here.
			return new JSONObject(reply.toString("UTF-8"));
		} catch (IOException e) {
			Log.e(TAG, code + " failed: " + e);
		} catch (JSONException e) {
			Log.e(TAG, code + " bad reply: " + e);
		} finally {
			// Also runs on success, after the reply has been fully read, so the connection is
			// released in every case.
			if (conn != null)
				conn.disconnect();
		}
		// With an empty object, optInt("returnParams") reads 0 and the optional array and object
		// read null, and every caller treats that as failure.
		return new JSONObject();
	}
}
