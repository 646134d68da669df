/*
 * Saves and reads the recent logins on this device. AutoLoginService takes the first entry and
 * saves again after each successful login, which keeps the latest user at the front. saveUserList
 * reads the whole list through getUserList and writes it back rebuilt.
 */
package com.norribex.meterbox.ildm.service;

import android.content.Context;
import android.util.Log;

import com.norribex.meterbox.ildm.util.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The users who logged in on this device, the latest first, kept as a JSON array of
 * [name, password] pairs under "UserList" in the "Meterbox_userlist" preferences.
 */
public class UserList {
	private static final String TAG = "UserList";
	private static final String FILE = "Meterbox_userlist";
	private static final String KEY = "UserList";

	/**
	 * Each entry holds the name under "User" and the password under "Pass".
	 */
	public static List<Map<String, String>> getUserList(Context context) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		String saved = new SharedPreferencesUtil(context, FILE).get(KEY);
		// If nothing has been saved yet, the result is an empty list.
		if (saved == null)
			return list;
		try {
			JSONArray array = new JSONArray(saved);
			for (int i = 0; i < array.length(); i++) {
				JSONArray pair = array.getJSONArray(i);
				Map<String, String> item = new HashMap<String, String>();
				item.put("User", pair.getString(0));
				item.put("Pass", pair.getString(1));
				list.add(item);
			}
		} catch (JSONException e) {
			// A malformed entry ends parsing; the entries read before it are still returned.
			Log.e(TAG, "bad user list: " + e);
		}
		return list;
	}

	/**
	 * Puts the user first with this password; an older entry of the same name is dropped.
	 */
	public static void saveUserList(Context context, String user, String pass) {
		JSONArray array = new JSONArray();
		// Example: with [["b","p2"],["a","p1"]] saved, saving a with p3 writes
		// [["a","p3"],["b","p2"]].
		array.put(new JSONArray().put(user).put(pass));
		for (Map<String, String> item : getUserList(context)) {
			// Names are compared exactly, so names that differ only in case are kept as two
			// entries.
			if (!item.get("User").equals(user))
				array.put(new JSONArray().put(item.get("User")).put(item.get("Pass")));
		}
		// Replaces the whole saved array.
		new SharedPreferencesUtil(context, FILE).put(KEY, array.toString());
	}
}
