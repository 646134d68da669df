/*
 * Starts the Facebook authorization flow as soon as the screen is created. When it completes, it
 * stores the returned token and expiry string in ShareConstString for the other share screens,
 * then closes. The close button leaves without signing in, and the stored values stay as they
 * were.
 */
package com.norribex.meterbox.ildm.Share;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.norribex.client.Meterbox.iLDM.toolcraft.R;

/**
 * Facebook login. The token and its lifetime are kept in ShareConstString, and the screen closes
 * once the login is done.
 */
public class FacebookLoginView extends Activity{

	ImageButton closeImageButton;
	TextView titleTextv;
	Facebook facebook;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_login_webview);

		titleTextv = (TextView) findViewById(R.id.share_loginview_title_textView);
		titleTextv.setText(R.string.share_facebook_title);

		closeImageButton = (ImageButton) findViewById(R.id.share_loginview_close_imageButton);
		closeImageButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FacebookLoginView.this.finish();
			}
		});

		facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		facebook.authorize(this, new DialogListener() {

			@Override
			public void onComplete(Bundle values) {
				// Both are stored as the raw strings from the result bundle; expires_in is not
				// turned into a time here.
				ShareConstString.facebook_access_token = values.getString("access_token");
				ShareConstString.facebook_expires_in = values.getString("expires_in");
				FacebookLoginView.this.finish();
			}
		});
	}

}
