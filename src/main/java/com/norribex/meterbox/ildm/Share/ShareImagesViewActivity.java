/*
 * Shows a preview of a shared bitmap and one share button whose title, label and click action
 * depend on the static shareTypeThis. Callers set shareTypeThis and call SetShareAimage before
 * starting this screen. onCreate wires the buttons first, then initViewSetting checks saved
 * credentials for the chosen network and sets isUserLogin and the button label. The click handler
 * reads that flag to open either a login screen or a send screen. The bitmap reaches the send
 * screens through their static shareImage fields, and a Sina sign-in result is saved by
 * AuthDialogListener.
 */
package com.norribex.meterbox.ildm.Share;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norribex.client.Meterbox.iLDM.toolcraft.R;
import com.facebook.android.Facebook;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShareImagesViewActivity extends Activity {

	
	/**
	 * The chosen network selects the title, the login check and the click action. TENCENT has no
	 * login check.
	 */
	public enum SHARE_CUSTOM_TYPE{
		FACEBOOK,
		TWITTER,
		SINA,
		TENCENT
	};
	
	/**
	 * Assigned only in the SINA branch of initViewSetting, which runs before the share button can
	 * be tapped.
	 */
	private Weibo myweibo;
	/**
	 * Static, so it outlives this screen. initViewSetting rewrites it for FACEBOOK, TWITTER and
	 * SINA, but TENCENT leaves the previous value. Only the FACEBOOK and SINA click branches read
	 * it.
	 */
	public static boolean isUserLogin = false;
	/**
	 * When this is null, onCreate leaves the preview ImageView with whatever the layout gives it.
	 */
	public static Bitmap  shareAImage;
	public static SHARE_CUSTOM_TYPE shareTypeThis = SHARE_CUSTOM_TYPE.FACEBOOK;
	Button shareBtn;
	
	public static void SetShareAimage(Bitmap image)
	{
		shareAImage = image;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.share_proview_layout);

		if(shareAImage != null)
		{
			ImageView imgv = (ImageView) findViewById(R.id.imageView1);
			imgv.setImageBitmap(shareAImage);
		}
		
		
		// This must run before initViewSetting, because initViewSetting sets the text of shareBtn
		// and shareBtn is assigned only here.
		shareButtonInit();
		
		Button btn = (Button) findViewById(R.id.button1);
		
		btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		
		initViewSetting();
	}
	
	private void shareButtonInit()
	{
		shareBtn = (Button) findViewById(R.id.button_gotoShare);
		shareBtn.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Swaps the background on press and release. Returning false lets the click
				// listener below still receive the tap.
				if(event.getAction() == (MotionEvent.ACTION_DOWN))
				{
					v.setBackgroundResource(R.drawable.buttonselsectback);
				}
				else if(event.getAction() == (MotionEvent.ACTION_UP))
				{
					v.setBackgroundResource(R.drawable.buttonselsectback2);
				}
				return false;
			}
		});
		
		shareBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				switch (shareTypeThis) {
				case FACEBOOK:
				{
					Intent share_view = new Intent();
					if(isUserLogin == false)
					{
						share_view.setClass(ShareImagesViewActivity.this, FacebookLoginView.class);
					}
					else
					{
						 // Hands the bitmap over through a static field before the send screen
						 // starts.
						 FacebookImageSendActivity.shareImage = shareAImage;
						 
						 share_view.setClass(ShareImagesViewActivity.this, FacebookImageSendActivity.class);
						 
						
					}
					ShareImagesViewActivity.this.startActivity(share_view);
				}
					break;
				case TWITTER:
				{
					Intent share_view = new Intent();
					// Twitter always opens its login page, whatever isUserLogin holds.
					share_view.setClass(ShareImagesViewActivity.this, TwitterLoginView.class);
					ShareImagesViewActivity.this.startActivity(share_view);
				}
					break;
				case SINA:
				{
					//新浪share
					try {
						
						if(isUserLogin == false)
						{
							// The sign-in result arrives in AuthDialogListener, which saves the
							// token. The flag and label here are set again only when
							// initViewSetting next runs.
							myweibo.authorize(ShareImagesViewActivity.this, new AuthDialogListener());
						}
						else
						{
							SinaImageSendActivity.shareImage = shareAImage;
							startActivity(new Intent(ShareImagesViewActivity.this, SinaImageSendActivity.class));
						}
						
					} catch (Exception e) {
						// Any exception from authorize or startActivity shows its message instead
						// of leaving the screen.
						Toast.makeText(ShareImagesViewActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
					}
					
				}
					break;
				case TENCENT:
				{
					Intent share_view = new Intent();
					share_view.setClass(ShareImagesViewActivity.this, TencentLoginView.class);
					ShareImagesViewActivity.this.startActivity(share_view);
				}
					break;

				default:
					break;
				}
			}
		});
		
		
		Button showInfoBtn = (Button) findViewById(R.id.share_button_showInfo);
		showInfoBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent share_view = new Intent();
				share_view.setClass(ShareImagesViewActivity.this, ShareImageSendActivity.class);
				ShareImagesViewActivity.this.startActivity(share_view);
			}
		});
		
		
	}
	
	
	
	/**
	 * Sets the title and decides isUserLogin from credentials saved by earlier logins.
	 */
	void initViewSetting()
	{
		TextView txtV = (TextView) findViewById(R.id.share_textview_title);
		
		switch (shareTypeThis) {
		case FACEBOOK:
		{
			txtV.setText(R.string.share_facebook_title);	
			
			Facebook fb = new Facebook("YOUR_FACEBOOK_APP_ID");
			// The token and expiry come from ShareConstString. If they are absent or expired,
			// isSessionValid is false and the button offers login.
			fb.setAccessToken(ShareConstString.facebook_access_token);
			fb.setAccessExpiresIn(ShareConstString.facebook_expires_in);
			if (!fb.isSessionValid()) {
				shareBtn.setText(R.string.share_text_login_des);
				isUserLogin = false;
			}
			else {
				FacebookImageSendActivity.myFacebook = fb;
				shareBtn.setText(R.string.share_text_share_des);
				isUserLogin = true;
			}
			
		}
			break;
		case TWITTER:
			
			try {
				
				SharedPreferences sp = getSharedPreferences("Meterbox_share", MODE_PRIVATE);
				
				// Set to false before the reads, so an exception in this block leaves the user
				// treated as logged out.
				isUserLogin = false;
				
				// All three values must be present, as TwitterLoginView saves them: a non-empty
				// token, a non-empty secret and a status of exactly "true". For example, a saved
				// token with status "" still counts as logged out.
				if(!"".equals(sp.getString("twitter_oauth_token", "")) && !"".equals(sp.getString("twitter_oauth_token_secret", "")) && sp.getString("twitter_connection_status", "").equals("true"))
				{
					isUserLogin = true;
					ShareConstString.Twitter_oauth_token = sp.getString("twitter_oauth_token", "");
					ShareConstString.Twitter_oauth_token_secret = sp.getString("twitter_oauth_token_secret", "");
					
					shareBtn.setText(R.string.share_text_share_des);
				}
				else
				{
					isUserLogin = false;
					shareBtn.setText(R.string.share_text_login_des);
				}

				
			} catch (Exception e) {
				System.out.println(e.toString()+"出错");
			}
			
			
			
			txtV.setText(R.string.share_twitter_title);
			break;
		case SINA:

			try {
				myweibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY","http://www.vendor.example/Meterbox_iLDM");

				
				//查看本地存的Token的有效性
				ShareConstString.Sina_accessToken = Sina_WeiboAccessTokenKeeper.readAccessToken(this);
				if (ShareConstString.Sina_accessToken.isSessionValid()) {
					isUserLogin = true;
					shareBtn.setText(R.string.share_text_share_des);
				}
				else {
					isUserLogin = false;
					shareBtn.setText(R.string.share_text_login_des);
				}
			} catch (Exception e) {
				// Appending "" turns a null message into the text "null", so the toast always gets
				// a string.
				Toast.makeText(ShareImagesViewActivity.this, e.getMessage()+"", Toast.LENGTH_SHORT).show();
			}
			
			txtV.setText(R.string.share_sina_title);
			break;
		case TENCENT:
			
			txtV.setText(R.string.share_tencent_title);
			break;

		default:
			break;
		}
	}
	
	
    /**
     * Receives the outcome of the authorize dialog started by the SINA click branch.
     */
    class AuthDialogListener implements WeiboAuthListener {
    	
		@Override
		public void onComplete(Bundle values) {

			String token = values.getString("access_token");
			
			String expires_in= values.getString("expires_in");			
			// Built from the access_token and expires_in values of the dialog result bundle.
			ShareConstString.Sina_accessToken = new Oauth2AccessToken(token, expires_in);
			
			
			// An invalid token stays in ShareConstString but is not saved, and no toast is shown.
			if (ShareConstString.Sina_accessToken.isSessionValid()) {
				String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(ShareConstString.Sina_accessToken.getExpiresTime()));
				try {
					Class.forName("com.weibo.sdk.android.api.WeiboAPI");
				} catch (ClassNotFoundException e) {}
				// Saving the token here lets readAccessToken in initViewSetting find it the next
				// time this screen is created.
				Sina_WeiboAccessTokenKeeper.keepAccessToken(ShareImagesViewActivity.this, ShareConstString.Sina_accessToken);
				Toast.makeText(ShareImagesViewActivity.this, "登录成功" + "\n---------------" , Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onError(WeiboDialogError e) {

			Toast.makeText(ShareImagesViewActivity.this, "登录出错" + "\n---------------", Toast.LENGTH_SHORT).show();			
		}
 

		@Override
		public void onCancel() {
			Toast.makeText(ShareImagesViewActivity.this, "取消登录" + "\n---------------", Toast.LENGTH_SHORT).show();		
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(ShareImagesViewActivity.this, "登录异常" + "\n---------------", Toast.LENGTH_SHORT).show();			
		}
    	
    }
	

}
