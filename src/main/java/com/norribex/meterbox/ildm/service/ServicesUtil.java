/*
 * Two static checks on system state: whether a named service is running, and whether the device
 * has a connected network.
 */
package com.norribex.meterbox.ildm.service;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

public class ServicesUtil {
	/**
	 * Whether a service of the fully qualified className is running.
	 */
	public static boolean isWorked(Context context, String className) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = manager
				.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo info : services) {
			if (info.service.getClassName().equals(className))
				return true;
		}
		return false;
	}

	/**
	 * Whether a network connection is up.
	 */
	public static boolean getNetworkStatus(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, and that counts as
		// not connected.
		return info != null && info.isConnected();
	}
}
