/*
 * Posts the user's typed text as a Sina Weibo status with the token held in
 * ShareConstString.Sina_accessToken. ShareImagesViewActivity sets the static shareImage before it
 * starts this screen. onCreate finds the text field before wiring the buttons, because the send
 * handler reads sendText.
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

import com.norribex.client.Meterbox.iLDM.toolcraft.R;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class SinaImageSendActivity extends Activity{
	
	/**
	 * Assigned from outside before launch. It is compressed only when it is not null.
	 */
	public static Bitmap shareImage;
	EditText sendText;
	Button closeBtn,sendBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_send_image_dialog);
		
		initUIControls();
		iniButton();
	}
	
	private void initUIControls()
	{
		sendText = (EditText) findViewById(R.id.share_editText_sendMsg);	
	}
	
	private void iniButton()
	{
		closeBtn = (Button) findViewById(R.id.share_send_close_button);
		closeBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SinaImageSendActivity.this.finish();
			}
		});
		
		sendBtn = (Button) findViewById(R.id.share_send_button);
		sendBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				try {
					
					// Disabled before any work starts so a second tap cannot begin another send.
					// They stay disabled until the screen closes after posting.
					closeBtn.setEnabled(false);
					sendBtn.setEnabled(false);
					sendText.setEnabled(false);
					
					Bundle parameters = new Bundle();
					ByteArrayOutputStream os = new ByteArrayOutputStream();  
					if(shareImage != null)
					{
						shareImage.compress(Bitmap.CompressFormat.PNG, 100, os);
					}
					
					// Uses the token set by the Sina sign-in flow in ShareImagesViewActivity.
					StatusesAPI statsend = new StatusesAPI(ShareConstString.Sina_accessToken);
					// The text and two fixed coordinate strings go to the status update. Every
					// listener callback only logs, so the user sees no result of the post.
					statsend.update(sendText.getText().toString(), "23.00", "44.00", new RequestListener() {
						
						@Override
						public void onIOException(IOException e) {
							Log.e("Meterbox", e.getMessage());
						}
						
						@Override
						public void onError(WeiboException e) {
							Log.e("Meterbox", e.getMessage());									
						}

						
						@Override
						public void onComplete(String response) {
							Log.e("Meterbox", response);									
						}
					});
					// The screen closes right after the request is issued, without waiting for any
					// of the listener callbacks above.
					SinaImageSendActivity.this.finish();
				} catch (Exception e) {
					System.out.println(e.toString());
				}
			}
		});
	}

}
