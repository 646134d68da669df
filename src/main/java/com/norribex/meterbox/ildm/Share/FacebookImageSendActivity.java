/*
 * Lets the user type a caption and posts the static shareImage as a photo to the signed-in account
 * through myFacebook. Both statics must be set before the activity starts. On send, the controls
 * are disabled, the image is PNG-encoded, the request is made and the screen closes.
 */
package com.norribex.meterbox.ildm.Share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.android.Facebook;
import com.norribex.client.Meterbox.iLDM.toolcraft.R;

import java.io.ByteArrayOutputStream;

/**
 * Send dialog for shareImage through the session in myFacebook. Both are static handoffs that
 * are set before launch.
 */
public class FacebookImageSendActivity extends Activity{

	public static Bitmap shareImage;
	public static Facebook myFacebook;
	EditText sendText;
	Button closeBtn,sendBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_send_image_dialog);

		sendText = (EditText) findViewById(R.id.share_editText_sendMsg);

		closeBtn = (Button) findViewById(R.id.share_send_close_button);
		closeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FacebookImageSendActivity.this.finish();
			}
		});

		sendBtn = (Button) findViewById(R.id.share_send_button);
		sendBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					// Disabled first so a second tap cannot send again. If an exception is thrown
					// they stay disabled and the screen stays open.
					closeBtn.setEnabled(false);
					sendBtn.setEnabled(false);
					sendText.setEnabled(false);

					// Posted as a photo with the typed text as its caption.
					Bundle parameters = new Bundle();
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					// Without an image, the picture parameter is an empty byte array.
					if(shareImage != null)
					{
						shareImage.compress(Bitmap.CompressFormat.PNG, 100, os);
					}
					parameters.putByteArray("picture", os.toByteArray());
					parameters.putString("caption", sendText.getText().toString());

					// The response is only logged. The screen closes whatever the server answered,
					// as long as nothing was thrown.
					String response = myFacebook.request("me/photos", parameters, "POST");
					Log.e("Meterbox", response);
					FacebookImageSendActivity.this.finish();

				} catch (Exception e) {
					System.out.println(e.toString());
				}
			}
		});
	}

}
