/*
 * Logs in the most recently saved user when auto login is on. onStart checks the mode and the
 * saved list and runs the login call on an AsyncTask. onPostExecute, back on the main thread,
 * stores the session keys, moves the user to the front of the list and starts DbSyncService. The
 * service stops itself on every path.
 */
package com.norribex.meterbox.ildm.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.norribex.meterbox.datasync.service.DbSyncService;
import com.norribex.meterbox.ildm.network.entity.UserInfo;
import com.norribex.meterbox.ildm.network.impl.UserManagerImpl;
import com.norribex.meterbox.ildm.util.SharedPreferencesUtil;

import java.util.List;
import java.util.Map;

/**
 * Started at launch. With "LoginMode" "YES" and a saved user, logs the latest saved user in as
 * the login screens do (session keys in "Meterbox_default", the user list, the sync); then stops.
 */
public class AutoLoginService extends Service {
	private static final String TAG = "AutoLoginService";

	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable; it runs only when started.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		String loginMode = new SharedPreferencesUtil(this, "Meterbox_default")
				.get("LoginMode");
		List<Map<String, String>> userList = UserList.getUserList(this);
		if ("YES".equals(loginMode) && userList.size() > 0) {
			// Index 0 is the latest user, because UserList.saveUserList puts each login first.
			Map<String, String> item = userList.get(0);
			new LoginTask().execute(item.get("User"), item.get("Pass"));
		} else
			stopSelf();
	}

	private class LoginTask extends AsyncTask<String, Integer, UserInfo> {
		@Override
		protected UserInfo doInBackground(String... params) {
			UserInfo userInfo = new UserManagerImpl().userLogin("PLD_USER_0100",
					params[0], params[1]);
			// The reply carries no name or password, so they are copied in from the task's
			// arguments.
			userInfo.setUserName(params[0]);
			userInfo.setUserPassword(params[1]);
			return userInfo;
		}

		@Override
		protected void onPostExecute(UserInfo userInfo) {
			// Only 1 counts as success; a wrong password, an unknown name or a failed request
			// leaves the saved session unchanged.
			if (userInfo.getReturnParams() == 1) {
				Log.e(TAG, "auto login success");
				SharedPreferencesUtil defaultSPU = new SharedPreferencesUtil(
						AutoLoginService.this, "Meterbox_default");
				defaultSPU.put("UserSpace", userInfo.getUserSpace());
				// Stored as text; for example 12.5 becomes "12.5".
				defaultSPU.put("SpacePercent",
						Double.toString(userInfo.getSpacePercent()));
				defaultSPU.put("UserName", userInfo.getUserName());
				defaultSPU.put("Password", userInfo.getUserPassword());
				defaultSPU.put("MeterType", userInfo.getMeterType());
				defaultSPU.put("UserEmail", userInfo.getUserEmail());
				UserList.saveUserList(AutoLoginService.this,
						userInfo.getUserName(), userInfo.getUserPassword());
				startService(new Intent(AutoLoginService.this,
						DbSyncService.class));
			}
			stopSelf();
		}
	}
}
