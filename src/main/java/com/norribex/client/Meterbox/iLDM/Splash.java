/*
 * Shows a splash layout while a background thread copies the help PDF from assets into the app's
 * files directory if it is not there yet. The thread then waits about two seconds, finishes this
 * activity and opens the main tab activity. Pressing Back clears a flag shared with the thread,
 * which ends the wait and skips opening the main screen.
 */
package com.norribex.client.Meterbox.iLDM;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.norribex.client.Meterbox.iLDM.toolcraft.R;
import com.norribex.meterbox.ildm.util.OpenFile;

import java.io.File;
import java.util.Locale;

public class Splash extends Activity {
	private final int ISPLASHTIME = 2000;
	/**
	 * Written on the UI thread and read by the splash thread, so it is volatile.
	 */
	volatile boolean flag_active = true;
	public static String helpname = "LDB-70BT_en.pdf";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash);

		// 模拟欢迎页面耗时线程
		Thread splashTread = new Thread() {
			@Override
			public void run() {
				try {

					// 判断系统语言、拷贝 pdf 文件到应用目录中
					// zh-CN zh-HK zh-MO zh-TW zh-SG
					String str = (Locale.getDefault()).getLanguage();
					if (str.toUpperCase().equals("ZH"))
						helpname = "LDB-70BT_en.pdf";
					else
						helpname = "LDB-70BT_en.pdf";

					File dir = getFilesDir();
					// The copy is skipped when the file already exists, so it happens only once
					// per install.
					File file = new File(dir.getPath() + "/" + helpname);
					if (!file.exists()) {
						OpenFile.getFileFromAssetFile(Splash.this, helpname);
					}

					// The wait counts only while active and is added to the copy time, so about 20
					// sleeps of 100 ms follow the copy.
					int waited = 0;
					while (flag_active && waited < ISPLASHTIME) {
						sleep(100);
						if (flag_active) {
							waited += 100;
						}
					}
				} catch (InterruptedException e) {
					// do nothing
				} finally {
					// Runs even after an interrupt. The main screen opens only if Back did not
					// clear the flag.
					if (flag_active) {
						Splash.this.finish();
						Intent userintent = new Intent(Splash.this, MeterboxiLDMMainActivity.class);
						startActivity(userintent);
					}
				}
			}
		};

		splashTread.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press counts, not auto-repeats. The superclass still handles the key.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			flag_active = false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
