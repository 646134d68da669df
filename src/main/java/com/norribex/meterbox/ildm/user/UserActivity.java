/*
 * An Activity that lists up to three saved users from UserList, keeps an auto-login toggle in the
 * "Meterbox_default" preferences, and opens the login and register screens. Tapping a saved user
 * checks the network, opens a spinner dialog fed by a ticker thread, and runs LoginTask in the
 * background. On success the task stores the account fields in preferences, saves the user to
 * UserList, refreshes the rows and starts DbSyncService. onResume refreshes the rows each time, so
 * a user added on the login screen appears on return.
 */
package com.norribex.meterbox.ildm.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norribex.client.Meterbox.iLDM.toolcraft.R;
import com.norribex.meterbox.datasync.service.DbSyncService;
import com.norribex.meterbox.ildm.network.entity.UserInfo;
import com.norribex.meterbox.ildm.network.impl.UserManagerImpl;
import com.norribex.meterbox.ildm.service.ServicesUtil;
import com.norribex.meterbox.ildm.service.UserList;
import com.norribex.meterbox.ildm.util.SharedPreferencesUtil;

import java.util.List;
import java.util.Map;

/**
 * 主界面上的用户管理按钮点击后显示的用户界面<br>
 * 用户可在此选择已登录用户或登录新用户、注册新用户<br>
 * 网络连接已断开时，直接显示断开的提示，不去连接服务器
 */
public class UserActivity extends Activity{
	
	private static final String TAG = "UserActivity";
	
	private LinearLayout firstUserButton;
	/**
	 * 第一用户显示登陆用户图片
	 */
	private ImageView firstuserLoginImage;
	private TextView firstUserNameText;
	private LinearLayout secondUserButton;
	private TextView secondUserNameText;
	private LinearLayout thirdUserButton;
	private TextView thirdUserNameText;
	
	private ToggleButton autoLoginButton;
	
	private LinearLayout userLoginButton;
	
	private LinearLayout userRegisterButton;
	
	private List<Map<String, String>> userList;
	
	private UserInfo userInfo;
	
	private SharedPreferencesUtil defaultSPU = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_layout);
		
		UserListButtonClick userClick = new UserListButtonClick();
		firstUserButton = (LinearLayout)findViewById(R.id.user_first_loginuser_button);
		// All three rows start hidden; refreshUserList shows each one only when the list is long
		// enough to fill it.
		firstUserButton.setVisibility(View.GONE);
		firstUserButton.setOnClickListener(userClick);
		firstUserNameText = (TextView)findViewById(R.id.user_first_loginuser_text);
		firstuserLoginImage = (ImageView) findViewById(R.id.user_selected_image);
		firstuserLoginImage.setVisibility(View.GONE);
		secondUserButton = (LinearLayout)findViewById(R.id.user_second_loginuser_button);
		secondUserButton.setVisibility(View.GONE);
		secondUserButton.setOnClickListener(userClick);
		secondUserNameText = (TextView)findViewById(R.id.user_second_loginuser_text);
		thirdUserButton = (LinearLayout)findViewById(R.id.user_third_loginuser_button);
		thirdUserButton.setVisibility(View.GONE);
		thirdUserButton.setOnClickListener(userClick);
		thirdUserNameText = (TextView)findViewById(R.id.user_third_loginuser_text);
		autoLoginButton =(ToggleButton)findViewById(R.id.user_autologin_button);
		defaultSPU = new SharedPreferencesUtil(this, "Meterbox_default");
		// A null, "", or "NO" value leaves the toggle off; any other stored value turns it on.
		String loginMode = defaultSPU.get("LoginMode");
		if ((loginMode == null) || (loginMode.equals(""))
				|| (loginMode.equals("NO"))) {
			autoLoginButton.setChecked(false);
		} else
			autoLoginButton.setChecked(true);

		autoLoginButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(
							CompoundButton buttonView, boolean isChecked) {
						// Each toggle change writes "YES" or "NO" at once, so the setting survives
						// the Activity.
						if (isChecked)
							defaultSPU.put("LoginMode", "YES");
						else
							defaultSPU.put("LoginMode", "NO");
					}
				});

		userLoginButton = (LinearLayout) findViewById(R.id.user_add_button);
		userLoginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(UserActivity.this,
						UserLoginActivity.class);
				startActivity(intent);
			}
		});
		userRegisterButton = (LinearLayout) findViewById(R.id.user_register_button);
		userRegisterButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(UserActivity.this,
						UserRegisterActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Refreshing in onResume and not only in onCreate picks up users saved while another screen
	 * was on top.
	 */
	protected void onResume() {
		super.onResume();
		refreshUserList();
	}

	/**
	 * 刷新用户列表
	 */
	private void refreshUserList() {
		// A row is shown only when the list has more entries than its index; for example, size 2
		// shows the first and second rows and hides the third. The marker on the first row depends
		// only on a non-empty "UserName" in preferences, not on which name that row shows.
		userList = UserList.getUserList(this);
		if (userList.size() > 0) {
			Map<String, String> firstUserMap = userList.get(0);
			firstUserButton.setVisibility(View.VISIBLE);
			firstUserNameText.setText(firstUserMap.get("User"));
			
			String currUser = defaultSPU.get("UserName");
			if ( (currUser != null) && (!currUser.equals("")) ) {
				firstuserLoginImage.setVisibility(View.VISIBLE);
			}
			else
				firstuserLoginImage.setVisibility(View.GONE);
		} else
			firstUserButton.setVisibility(View.GONE);
		if (userList.size() > 1) {
			Map<String, String> secondUserMap = userList.get(1);
			secondUserButton.setVisibility(View.VISIBLE);
			secondUserNameText.setText(secondUserMap
					.get("User"));
		} else
			secondUserButton.setVisibility(View.GONE);
		if (userList.size() > 2) {
			Map<String, String> thirdUserMap = userList.get(2);
			thirdUserButton.setVisibility(View.VISIBLE);
			thirdUserNameText.setText(thirdUserMap.get("User"));
		} else
			thirdUserButton.setVisibility(View.GONE);
	}

	/**
	 * Shows a one-button alert whose button only dismisses it.
	 */
	private void showDialogMessage(int messageID) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(messageID);
		dialog.setTitle(getResources().getString(R.string.user_dialog_title));
		dialog.setPositiveButton(getResources().getString(
				R.string.user_dialog_sure), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.create().show();
	}

	/**
	 * pDialog and showThread are replaced on each login by showLoginProgress, and the handler's
	 * STOP case uses them, so showLoginProgress must run before LoginTask starts.
	 */
	private ProgressDialog pDialog;
	private Thread showThread;
	private int eventFlag = 0;
	protected static final int STOP = 0x00010002;
	protected static final int NEXT = 0x00010003;

	/**
	 * iCount is written by the ticker thread and read on the main thread when NEXT arrives.
	 */
	private int iCount = 0;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the Activity, so
	 * handleMessage runs on the main thread, where dialog calls are allowed.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case STOP:
				pDialog.cancel();
				// Interrupting the ticker makes its Thread.sleep throw InterruptedException, and
				// its run method then returns.
				showThread.interrupt();
				break;
			case NEXT:
				if (!Thread.currentThread().isInterrupted())
					pDialog.setProgress(iCount);
				break;
			}
		}
	};

	private void showLoginProgress() {
		eventFlag = 0;
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.network_wait));
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setTitle(getResources().getString(R.string.user_dialog_title));
		pDialog.setIndeterminate(false);
		// A back-key cancel closes the dialog without setting eventFlag, so the login result is
		// still shown afterwards.
		pDialog.setCancelable(true);
		pDialog.setButton(getResources().getString(R.string.user_dialog_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Setting eventFlag to 1 makes LoginTask return "returnEvent" instead of a
						// result, though the server call still completes. Only this line sets it,
						// and showLoginProgress resets it to 0 for the next login.
						eventFlag = 1;
						dialog.cancel();
					}
				});

		showThread = new Thread() {
			public void run() {

				// This loop posts NEXT once a second while iCount grows by 20 each pass (20, 40,
				// 60 ...), until STOP interrupts the thread.
				for (int i = 0;; i++) {
					try {
						iCount = (i + 1) * 20;
						Thread.sleep(1000);
						Message msg = new Message();
						msg.what = NEXT;
						mHandler.sendMessage(msg);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		showThread.start();
		pDialog.show();
	}

	/**
	 * The first parameter is the user name and the second the password; the server call runs off
	 * the main thread in doInBackground.
	 */
	private class LoginTask extends AsyncTask<String, Integer, String> {

		protected String doInBackground(String... params) {
			String name = params[0].toString();
			String pass = params[1].toString();
			UserManagerImpl usermanager = new UserManagerImpl();
			String result ;
			// userInfo is a field written here on the background thread and read in onPostExecute
			// on the main thread, after AsyncTask has handed back the result.
			userInfo = usermanager.userLogin("PLD_USER_0100", name, pass);
			int num = userInfo.getReturnParams();
			if (eventFlag != 1) {
				// A return value of 1 counts as success and any other value as failure; on success
				// the name and password are copied into userInfo for storing later.
				if (num == 1) {
					userInfo.setUserName(name);
					userInfo.setUserPassword(pass);
					result = "Success";
				} else {
					result = "Failed";
				}
			} else
				result = "returnEvent";

			return result;
		}

		protected void onPostExecute(String result) {
			Message msg = new Message();
			msg.what = STOP;
			// STOP is sent before the result is checked, so the spinner closes on every outcome;
			// "returnEvent" shows no dialog at all.
			mHandler.sendMessage(msg);
			if (result.equals("Failed")) {
				showDialogMessage(R.string.user_login_fail);
			}
			if (result.equals("Success")) {
				showDialogMessage(R.string.user_login_success);
				// This local defaultSPU hides the field of the same name but opens the same
				// "Meterbox_default" preferences file.
				SharedPreferencesUtil defaultSPU = new SharedPreferencesUtil(UserActivity.this, "Meterbox_default");
				defaultSPU.put("UserSpace", userInfo.getUserSpace());
				defaultSPU.put("SpacePercent", Double.toString(userInfo.getSpacePercent()));
				defaultSPU.put("UserName", userInfo.getUserName());
				defaultSPU.put("Password", userInfo.getUserPassword());
				defaultSPU.put("MeterType", userInfo.getMeterType());
				defaultSPU.put("UserEmail", userInfo.getUserEmail());
				// The user list is saved before refreshUserList, so the rows reflect this login.
				UserList.saveUserList(UserActivity.this, userInfo.getUserName() , userInfo.getUserPassword());
				refreshUserList();
				Log.e(TAG, "user login success");
				Intent intent = new Intent();
				intent.setClass(UserActivity.this, DbSyncService.class);
				startService(intent);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Maps the three row ids to list indexes 0 to 2; any other id is ignored.
	 */
	private class UserListButtonClick implements View.OnClickListener {

		public void onClick(View view) {
			int button_id = view.getId();
			
			int select_id;
			switch(button_id)
			{
			case R.id.user_first_loginuser_button:
				select_id = 0;
				break;
			case R.id.user_second_loginuser_button:
				select_id = 1;
				break;
			case R.id.user_third_loginuser_button:
				select_id = 2;
				break;
			default: return;
			}
			
			String currUser = defaultSPU.get("UserName");
			// Tapping the first row while a non-empty "UserName" is stored does nothing. The
			// second and third rows always try to log in.
			if ( (select_id != 0) || (currUser == null) || (currUser.equals("")) )
			{
				boolean isReachable = ServicesUtil.getNetworkStatus(UserActivity.this);
				if (!isReachable)
					showDialogMessage(R.string.network_not_reachable);
				else
				{
					// The list is read again here; select_id is in range when the list is
					// unchanged, because a row is visible only when the list has more entries than
					// its index.
					List<Map<String, String>> list = UserList.getUserList(UserActivity.this);
					Map<String, String> item = list.get(select_id);
					showLoginProgress();
					// The stored "User" and "Pass" values of the chosen entry become LoginTask's
					// two parameters.
					new LoginTask().execute(item.get("User"), item.get("Pass"));
				}
			}
		}
	}
}
