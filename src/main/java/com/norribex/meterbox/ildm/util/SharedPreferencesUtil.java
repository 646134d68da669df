/*
 * Keeps string values in one private SharedPreferences file, chosen by name at construction; get
 * and put then read and write single keys in it.
 */
package com.norribex.meterbox.ildm.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in one named SharedPreferences file.
 */
public class SharedPreferencesUtil {
	private SharedPreferences sp;

	public SharedPreferencesUtil(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** The stored value, or null when none is stored under key. */
	public String get(String key) {
		return sp.getString(key, null);
	}

	public void put(String key, String value) {
		// commit writes the change to storage before put returns.
		sp.edit().putString(key, value).commit();
	}
}
