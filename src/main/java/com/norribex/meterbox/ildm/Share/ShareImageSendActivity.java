/*
 * Shows the user info layout without a title bar; closing on the close button is its only
 * behaviour.
 */
package com.norribex.meterbox.ildm.Share;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;

import com.norribex.client.Meterbox.iLDM.toolcraft.R;

/**
 * User info screen. Its close button closes it.
 */
public class ShareImageSendActivity extends Activity{

	ImageButton closeBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to come before setContentView, since Android throws once the
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_user_info_dialog);

		closeBtn = (ImageButton) findViewById(R.id.share_userinfo_close_imageButton);
		closeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareImageSendActivity.this.finish();
			}
		});
	}

}
