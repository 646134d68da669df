/*
 * Builds the app's main screen as a tab container. onCreate sets up a database helper and the tab
 * host in static fields, adds four tabs that each launch an activity, then clears the saved login
 * and starts background work. A worker thread loads the image list for OpenActivity and, on first
 * run, works out and stores the thumbnail size from the screen. Back is intercepted to ask for
 * confirmation. On confirm, and again in onDestroy, the auto-login and data-sync services are
 * stopped if they are running.
 */
package com.norribex.client.Meterbox.iLDM;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.norribex.client.Meterbox.iLDM.CameraKit.MeasureActivity;
import com.norribex.client.Meterbox.iLDM.More.MoreActivity;
import com.norribex.client.Meterbox.iLDM.Setup.SetupActivity;
import com.norribex.client.Meterbox.iLDM.toolcraft.R;
import com.norribex.meterbox.datasync.service.DbSyncService;
import com.norribex.meterbox.ildm.open.OpenActivity;
import com.norribex.meterbox.ildm.service.AutoLoginService;
import com.norribex.meterbox.ildm.service.ServicesUtil;
import com.norribex.meterbox.ildm.sqlite.DistanceImage;
import com.norribex.meterbox.ildm.sqlite.LogInfo;
import com.norribex.meterbox.ildm.sqlite.MeterboxDBHelper;
import com.norribex.meterbox.ildm.user.UserActivity;
import com.norribex.meterbox.ildm.util.SharedPreferencesUtil;

public class MeterboxiLDMMainActivity extends TabActivity {
	/**
	 * Null until onCreate runs. InitOpenData reads it from its own thread, so onCreate must assign
	 * it before initSystemVariable starts that thread.
	 */
	public static MeterboxDBHelper db;
	/**
	 * Assigned in onCreate before the create*Tab calls, which all add to it.
	 */
	public static TabHost mTabHost;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		db = new MeterboxDBHelper(this);
		mTabHost = getTabHost();
		// Shrinks only the right and bottom padding, by one pixel each.
		mTabHost.setPadding(mTabHost.getPaddingLeft(),
				mTabHost.getPaddingTop(), mTabHost.getPaddingRight() - 1,
				mTabHost.getPaddingBottom() - 1);

		// Tabs appear in the order they are added, so these calls fix the tab order and the tags
		// "0" to "3".
		createMeasureTab();
		createOpenTab();
		createUserTab();
		createSetupTab();
		// Runs after the tabs exist and starts the loader thread and the login service.
		initSystemVariable();

	}

	// 初始化程序全局变量的值
	private void initSystemVariable() {
		SharedPreferencesUtil defaultSPU = new SharedPreferencesUtil(this,
				"Meterbox_default");
		// Both values are blanked on every creation of this activity, before the loader thread
		// below reads UserName.
		defaultSPU.put("UserName", "");
		defaultSPU.put("Password", "");
		new InitOpenData().start();

		// Stopped again in onDestroy or from the exit dialog.
		Intent i = new Intent(this, AutoLoginService.class);
		startService(i);
	}

	/**
	 * Runs off the UI thread and fills OpenActivity's static fields from the database and
	 * preferences.
	 */
	private class InitOpenData extends Thread {
		@Override
		public void run() {
			Log.e("load image", "---start----");
			SharedPreferencesUtil defaultSPU = new SharedPreferencesUtil(
					MeterboxiLDMMainActivity.this, "Meterbox_default");
			String currUser = defaultSPU.get("UserName");
			// A missing user is kept as "", so listUser is never null.
			OpenActivity.listUser = currUser == null ? "" : currUser;
			// A null or empty user loads images with a null filter; any other name is passed on as
			// the filter.
			if (currUser != null && !currUser.equals(""))
				OpenActivity.list = db.selectAllDistanceImage(currUser);
			else
				OpenActivity.list = db.selectAllDistanceImage(null);
			Log.e("load image", "---end----");

			String imageWidth = defaultSPU.get("ImageWidth");
			// Runs only while no width is stored. Once saved, the size is not recomputed even if
			// the screen changes.
			if (imageWidth == null || imageWidth.equals("")) {
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int width;
				// Display rotation values 1 and 3 take heightPixels in place of widthPixels.
				if (getWindowManager().getDefaultDisplay().getOrientation() % 2 == 0)
					width = dm.widthPixels;
				else
					width = dm.heightPixels;
				// Example: a width of 720 px gives (720 - 50) / 4 = 167 by integer division, and a
				// height of 167 * 12 / 10 = 200.
				int columns = 4;
				int image_width = (width - 50) / columns;
				int image_height = image_width * 12 / 10;
				Log.e("image width and height", image_width + ":"
						+ image_height);
				// Both values are stored as decimal strings.
				defaultSPU.put("ImageWidth", image_width + "");
				defaultSPU.put("ImageHeight", image_height + "");
			}
		}
	}

	private class InitData extends Thread {
		@Override
		public void run() {
			Bitmap bmp = BitmapFactory.decodeResource(MeterboxiLDMMainActivity.this.getResources(), R.drawable.img_0389);
			for (int i = 0; i < 30; i++) {
				try {
					Thread.sleep(1000l);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				int group = db.getMaxLogGroup("aaaaaa") + 1;
				String currTime = DateFormat.format("yyyy-MM-dd kk:mm:ss",
						System.currentTimeMillis()).toString();
				LogInfo log = new LogInfo();
				log.setProjectName(currTime);
				log.setStartTime(currTime);
				log.setRemarks("ldm-150");
				log.setUserName("aaaaaa");
				log.setMeterType("LDM-100,image");
				log.setFlag(1);
				log.setGroupNum(group);
				DistanceImage image = new DistanceImage();
				image.setDataPoint("");
				image.setDataType("");
				image.setDrawPoints("");
				image.setImage(bmp);
				db.insert(log, image);
			}
		}
	}

	/**
	 * Each create*Tab method follows the same steps: it inflates tab_indicator, sets an icon and a
	 * label, and uses an Intent as the content so the tab hosts that activity.
	 */
	private void createMeasureTab() {
		Intent layoutintent = new Intent();
		layoutintent.setClass(this, MeasureActivity.class);
		TabHost.TabSpec layoutspec = mTabHost.newTabSpec("0");

		View localView = getLayoutInflater().inflate(R.layout.tab_indicator,
				null);
		ImageView iv = (ImageView) localView.findViewById(R.id.tabicon);
		iv.setImageResource(R.drawable.tab_measure);
		TextView textview = (TextView) localView.findViewById(R.id.tabtext);
		// getDimensionPixelSize already gives pixels, so the size is applied as COMPLEX_UNIT_PX to
		// avoid scaling it a second time.
		textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimensionPixelSize(R.dimen.TabPageTextSize));
		textview.setText(getResources().getString(R.string.Main_Measure));
		layoutspec.setIndicator(localView);
		layoutspec.setContent(layoutintent);

		mTabHost.addTab(layoutspec);
	}

	/**
	 * Second tab, tag "1", shows OpenActivity, whose list InitOpenData fills.
	 */
	private void createOpenTab() {
		Intent layoutintent = new Intent();
		layoutintent.setClass(this, OpenActivity.class);
		TabHost.TabSpec layoutspec = mTabHost.newTabSpec("1");

		View localView = getLayoutInflater().inflate(R.layout.tab_indicator,
				null);
		ImageView iv = (ImageView) localView.findViewById(R.id.tabicon);
		iv.setImageResource(R.drawable.tab_open);
		TextView textview = (TextView) localView.findViewById(R.id.tabtext);
		textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimensionPixelSize(R.dimen.TabPageTextSize));
		textview.setText(getResources().getString(R.string.Main_Open));
		layoutspec.setIndicator(localView);
		layoutspec.setContent(layoutintent);

		mTabHost.addTab(layoutspec);
	}

	private void createUserTab() {
		Intent layoutintent = new Intent();
		layoutintent.setClass(this, UserActivity.class);
		TabHost.TabSpec layoutspec = mTabHost.newTabSpec("2");

		View localView = getLayoutInflater().inflate(R.layout.tab_indicator,
				null);
		ImageView iv = (ImageView) localView.findViewById(R.id.tabicon);
		iv.setImageResource(R.drawable.tab_user);
		TextView textview = (TextView) localView.findViewById(R.id.tabtext);
		textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimensionPixelSize(R.dimen.TabPageTextSize));
		textview.setText(getResources().getString(R.string.Main_User));
		layoutspec.setIndicator(localView);
		layoutspec.setContent(layoutintent);

		mTabHost.addTab(layoutspec);
	}

	private void createSetupTab() {
		Intent layoutintent = new Intent();
		layoutintent.setClass(this, SetupActivity.class);
		TabHost.TabSpec layoutspec = mTabHost.newTabSpec("3");

		View localView = getLayoutInflater().inflate(R.layout.tab_indicator,
				null);
		ImageView iv = (ImageView) localView.findViewById(R.id.tabicon);
		iv.setImageResource(R.drawable.tab_setup);
		TextView textview = (TextView) localView.findViewById(R.id.tabtext);
		textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimensionPixelSize(R.dimen.TabPageTextSize));
		textview.setText(getResources().getString(R.string.Main_Setup));
		layoutspec.setIndicator(localView);
		layoutspec.setContent(layoutintent);

		mTabHost.addTab(layoutspec);
	}

	private void createMoreTab() {
		Intent layoutintent = new Intent();
		layoutintent.setClass(this, MoreActivity.class);
		TabHost.TabSpec layoutspec = mTabHost.newTabSpec("4");

		View localView = getLayoutInflater().inflate(R.layout.tab_indicator,
				null);
		ImageView iv = (ImageView) localView.findViewById(R.id.tabicon);
		iv.setImageResource(R.drawable.tab_more);
		TextView textview = (TextView) localView.findViewById(R.id.tabtext);
		textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimensionPixelSize(R.dimen.TabPageTextSize));
		textview.setText(getResources().getString(R.string.Main_More));
		layoutspec.setIndicator(localView);
		layoutspec.setContent(layoutintent);

		mTabHost.addTab(layoutspec);
	}

	class tabchick implements TabHost.OnTabChangeListener {
		public void onTabChanged(String tabId) {
		}
	}

	/**
	 * Each service is found by its full class name string, so the string must match the service
	 * class or that service is left running.
	 */
	protected void onDestroy() {

		if (ServicesUtil.isWorked(this,
				"com.norribex.meterbox.ildm.service.AutoLoginService")) {
			Log.e("---->", "stop autologin service");
			Intent i = new Intent(this, AutoLoginService.class);
			stopService(i);
		}
		if (ServicesUtil.isWorked(this,
				"com.norribex.meterbox.datasync.service.DbSyncService")) {
			Log.e("---->", "stop dbsync service");
			Intent i = new Intent(this, DbSyncService.class);
			stopService(i);
		}

		Log.e("---->", "stop application");
		// The superclass call comes last, after both services have been stopped.
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The dialog opens once per press, on ACTION_DOWN; the press is consumed, so the default
		// handling does not finish the activity.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Builds a two-button confirm dialog and returns at once. The exit work runs only from the
	 * positive button.
	 */
	public void showExitDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(R.string.user_exit);
		dialog.setPositiveButton(
				getResources().getString(R.string.user_dialog_sure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						// Repeats onDestroy's checks, because the process is ended below before
						// onDestroy would run.
						if (ServicesUtil
								.isWorked(MeterboxiLDMMainActivity.this,
										"com.norribex.meterbox.ildm.service.AutoLoginService")) {
							Log.e("---->", "stop autologin service");
							Intent i = new Intent(MeterboxiLDMMainActivity.this,
									AutoLoginService.class);
							stopService(i);
						}
						if (ServicesUtil
								.isWorked(MeterboxiLDMMainActivity.this,
										"com.norribex.meterbox.datasync.service.DbSyncService")) {
							Log.e("---->", "stop dbsync service");
							Intent i = new Intent(MeterboxiLDMMainActivity.this,
									DbSyncService.class);
							stopService(i);
						}
						int version = Build.VERSION.SDK_INT;
						ActivityManager activityMgr = (ActivityManager) MeterboxiLDMMainActivity.this
								.getSystemService(ACTIVITY_SERVICE);
						activityMgr.restartPackage(MeterboxiLDMMainActivity.this.getPackageName());
						// On API level 7 or lower, the app relies on the package restart. On later
						// levels it kills its own process and calls System.exit(0).
						if (version <= Build.VERSION_CODES.ECLAIR_MR1) {
							activityMgr.restartPackage(MeterboxiLDMMainActivity.this.getPackageName());
						} else {
							android.os.Process.killProcess(android.os.Process
									.myPid());
							System.exit(0);
						}
					}
				});
		dialog.setNegativeButton(
				getResources().getString(R.string.user_dialog_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel only closes the dialog, and the activity stays open.
						dialog.dismiss();
					}
				});
		dialog.create().show();
	}

}
