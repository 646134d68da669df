/*
 * Binds the Setup tab's auto login toggle to the "LoginMode" entry of the "Meterbox_default"
 * preferences. It also opens the help PDF in an outside viewer and shows an about dialog with the
 * installed version name. The toggle writes on every change and onResume reads the value back, so
 * the stored value decides what the toggle shows.
 */
package com.norribex.client.Meterbox.iLDM.Setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.norribex.client.Meterbox.iLDM.Splash;
import com.norribex.client.Meterbox.iLDM.toolcraft.R;
import com.norribex.meterbox.ildm.util.SharedPreferencesUtil;

import java.io.File;

/**
 * The Setup tab: the auto login switch, the help document and the about box.
 */
public class SetupActivity extends Activity {

	private ToggleButton autoLoginButton;
	private LinearLayout helpButton;
	private LinearLayout aboutButton;
	private SharedPreferencesUtil defaultSPU = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_layout);

		defaultSPU = new SharedPreferencesUtil(this, "Meterbox_default");
		autoLoginButton = (ToggleButton) findViewById(R.id.user_autologin_button);
		autoLoginButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(
							CompoundButton buttonView, boolean isChecked) {
						// Stored as the strings "YES" and "NO". setChecked in onResume fires this
						// listener when the state changes, so another stored value, such as "1",
						// is rewritten as "YES".
						if (isChecked)
							defaultSPU.put("LoginMode", "YES");
						else
							defaultSPU.put("LoginMode", "NO");
					}
				});

		helpButton = (LinearLayout) findViewById(R.id.setup_help_ll);
		helpButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The PDF the splash copied into the files folder, handed to a viewer.
				File file = new File(getFilesDir(), Splash.helpname);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/pdf");
				startActivity(intent);
			}
		});
		aboutButton = (LinearLayout) findViewById(R.id.setup_about_ll);
		aboutButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showAboutDialog();
			}
		});
	}

	/**
	 * Reads the switch again each time the tab shows, since the User tab writes the same value.
	 */
	protected void onResume() {
		super.onResume();
		String loginMode = defaultSPU.get("LoginMode");
		// As in UserActivity: null, empty or "NO" is off, any other value is on.
		if ((loginMode == null) || (loginMode.equals(""))
				|| (loginMode.equals("NO")))
			autoLoginButton.setChecked(false);
		else
			autoLoginButton.setChecked(true);
	}

	/**
	 * Shows the app's name and version.
	 */
	private void showAboutDialog() {
		// Stays "" if the package lookup fails, so the dialog then shows the version label with
		// nothing after it.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getResources().getString(R.string.Setup_Other_About_Title));
		// The message is the app name, a line break, then the version label, a space and the
		// version name.
		dialog.setMessage(getResources().getString(R.string.app_name) + "\n"
				+ getResources().getString(R.string.Setup_Other_About_Version)
				+ " " + version);
		dialog.setPositiveButton(getResources().getString(
				R.string.user_dialog_sure), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.create().show();
	}
}
