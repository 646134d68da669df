/*
 * Signs a user in. A click checks the name, the password length and the network, then shows a
 * cancelable spinner with a once-per-second ticker thread and runs a background login call. On
 * success, the returned profile and the credentials are saved to the "Meterbox_default"
 * preferences and to UserList, DbSyncService is started, and the inputs are cleared; the
 * confirmation dialog's button finishes the activity. The "forgot password" text opens
 * UserForgetPassActivity. Ticks and the final STOP reach the dialog through mHandler on the main
 * thread. A cancel sets eventFlag, which makes the task discard the result.
 */
package com.norribex.meterbox.ildm.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norribex.client.Meterbox.iLDM.toolcraft.R;
import com.norribex.meterbox.datasync.service.DbSyncService;
import com.norribex.meterbox.ildm.network.entity.UserInfo;
import com.norribex.meterbox.ildm.network.impl.UserManagerImpl;
import com.norribex.meterbox.ildm.service.ServicesUtil;
import com.norribex.meterbox.ildm.service.UserList;
import com.norribex.meterbox.ildm.util.SharedPreferencesUtil;

public class UserLoginActivity extends Activity {
	private static final String TAG = "UserLoginActivity";

	protected static final int STOP = 0x10002;
	protected static final int NEXT = 0x10003;

	/**
	 * ARGB colour with full alpha, applied to the forgot-password link right after the recovery
	 * screen is started.
	 */
	protected static final int greencolor = 0xff017349;

	private EditText nameEdit, passEdit;
	private TextView forgetButton;
	private int editLandWidth;
	private int editPortWidth;
	private Button loginButton;
	// 用户名
	private String nameValue;
	// 用户口令
	private String passValue;

	private Button clearButton;

	// 进度条
	private ProgressDialog pDialog;
	private Thread progressThread;
	private int iCount = 0;
	private int eventFlag = 0;

	// 用于登录后赋值
	private UserInfo userInfo;

	/**
	 * STOP cancels the dialog and interrupts the ticker; both are assigned in showLoginProgress
	 * before LoginTask can send STOP.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STOP:
				pDialog.cancel();
				progressThread.interrupt();
				break;
			case NEXT:
				if (!Thread.currentThread().isInterrupted()) {
					pDialog.setProgress(iCount);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login_layout);

		nameEdit = (EditText) findViewById(R.id.user_name_edit);

		passEdit = (EditText) findViewById(R.id.user_pass_edit);

		forgetButton = (TextView) findViewById(R.id.user_forget_button);
		forgetButton.setLinkTextColor(Color.BLUE);

		// ACTION_DOWN opens the recovery screen at once, rather than waiting for a release.
		// Returning true consumes every event, so no click handling runs on this view.
		forgetButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					forgetButton.setLinkTextColor(Color.BLUE);
					Intent intent = new Intent();
					intent.setClass(UserLoginActivity.this,
							UserForgetPassActivity.class);
					startActivity(intent);
					forgetButton.setLinkTextColor(greencolor);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					forgetButton.setLinkTextColor(Color.BLUE);
				}
				forgetButton.invalidate();
				return true;
			}
		});

		loginButton = (Button) findViewById(R.id.user_login_button);

		loginButton.setOnClickListener(new LoginButtonClick());
	}

	private void showToastMessage(int resId) {
		Toast.makeText(getApplicationContext(), getResources().getString(resId),
				Toast.LENGTH_SHORT).show();
	}

	private void showDialogMessage(int resId) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(UserLoginActivity.this);
		dialog.setMessage(resId);
		dialog.setTitle(getResources().getString(R.string.user_dialog_title));
		dialog.setPositiveButton(
				getResources().getString(R.string.user_dialog_sure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.create().show();
	}

	/**
	 * Must run before LoginTask executes, because the task's STOP message uses pDialog and
	 * progressThread; eventFlag is reset here for each attempt.
	 */
	private void showLoginProgress() {
		eventFlag = 0;
		pDialog = new ProgressDialog(UserLoginActivity.this);
		pDialog.setMessage(getResources().getString(R.string.network_wait));
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setTitle(getResources().getString(R.string.user_dialog_title));
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);
		pDialog.setButton(getResources().getString(R.string.user_dialog_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only records the cancel; the login call continues, and its result is
						// discarded in doInBackground.
						eventFlag = 1;
						dialog.cancel();
					}
				});

		progressThread = new Thread() {
			@Override
			public void run() {
				int timeCount = 0;
				do {
					try {
						// Set before the sleep, so the nth NEXT message carries 20n, for example
						// 60 after three seconds.
						iCount = (timeCount + 1) * 20;
						Thread.sleep(1000);
						Message msg = new Message();
						msg.what = NEXT;
						mHandler.sendMessage(msg);
					} catch (InterruptedException e) {
						return;
					}
					timeCount++;
				} while (true);
			}
		};
		progressThread.start();

		pDialog.show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private class LoginButtonClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			nameValue = nameEdit.getText().toString();
			if (nameValue == null || nameValue.equals("")) {
				showToastMessage(R.string.user_account_null);
			} else {
				passValue = passEdit.getText().toString();
				if (passValue == null || passValue.equals("")) {
					showToastMessage(R.string.user_password_null);
				} else if (passValue.length() < 6) {
					showToastMessage(R.string.user_password_short);
				} else {
					boolean connectStatus = ServicesUtil
							.getNetworkStatus(UserLoginActivity.this);
					if (!connectStatus) {
						showDialogMessage(R.string.network_not_reachable);
					} else {
						// 加载指针
						showLoginProgress();

						// The name and password travel as task parameters and are read back as
						// params[0] and params[1].
						new LoginTask().execute(nameValue, passValue);
					}
				}
			}
		}
	}

	/**
	 * 用户登录线程
	 * 
	 * 
	 */
	private class LoginTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String name = params[0].toString();
			String pass = params[1].toString();
			String outcome = "Failed";

			UserManagerImpl usermanager = new UserManagerImpl();
			userInfo = usermanager.userLogin("PLD_USER_0100", name, pass);

			// A return parameter of 1 means the server accepted the login; any other value leaves
			// the outcome at "Failed".
			int returnValue = userInfo.getReturnParams();

			// Checked only after the call returns: a cancel during the call yields "returnEvent",
			// which shows no dialog and saves nothing.
			if (eventFlag != 1) {
				if (returnValue == 1) {
					// The typed credentials are copied onto userInfo so that the saving in
					// onPostExecute stores exactly what was entered.
					userInfo.setUserName(name);
					userInfo.setUserPassword(pass);
					outcome = "Success";
				}
			} else {
				outcome = "returnEvent";
			}
			return outcome;
		}

		@Override
		protected void onPostExecute(String result) {
			Message msg = new Message();
			msg.what = STOP;
			// Queued for every outcome, so the spinner and ticker always stop.
			mHandler.sendMessage(msg);
			if (result.equals("Failed")) {
				showDialogMessage(R.string.user_login_fail);
			}
			if (result.equals("Success")) {

				AlertDialog.Builder dialog = new AlertDialog.Builder(UserLoginActivity.this);
				dialog.setMessage(R.string.user_login_success);
				dialog.setTitle(getResources().getString(
						R.string.user_dialog_title));

				dialog.setPositiveButton(
						getResources().getString(R.string.user_dialog_sure),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
							}
						});
				// show() does not wait for the user, so the saving, the UserList entry and the
				// service start below run immediately; the button only dismisses the dialog and
				// finishes the activity.
				dialog.create().show();

				// 登录成功后存储用户名密码
				SharedPreferencesUtil defaultSPU = new SharedPreferencesUtil(
						UserLoginActivity.this, "Meterbox_default");

				defaultSPU.put("UserSpace", userInfo.getUserSpace());
				// Stored as its Double.toString text, for example 0.5 becomes "0.5".
				defaultSPU.put("SpacePercent",
						Double.toString(userInfo.getSpacePercent()));
				defaultSPU.put("UserName", userInfo.getUserName());
				defaultSPU.put("Password", userInfo.getUserPassword());
				defaultSPU.put("MeterType", userInfo.getMeterType());
				defaultSPU.put("UserEmail", userInfo.getUserEmail());

				UserList.saveUserList(UserLoginActivity.this,
						userInfo.getUserName(), userInfo.getUserPassword());
				Intent intent = new Intent();
				intent.setClass(UserLoginActivity.this, DbSyncService.class);
				startService(intent);

				// Clears both fields after success, so the password is not left in the form.
				nameEdit.setText("");
				passEdit.setText("");
			}
			super.onPostExecute(result);
		}
	}
}
