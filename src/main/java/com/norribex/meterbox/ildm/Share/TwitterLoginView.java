/*
 * Runs the Twitter sign-in inside a WebView. TwitterConnection supplies the login URL, and when
 * the callback page loads, the oauth token and verifier are taken from its query. The verifier is
 * exchanged for an access token. WebGetDataTask then fetches the user name and profile image,
 * saves the credentials under the "Meterbox_share" preferences that ShareImagesViewActivity reads,
 * returns result code 1 with a userInfo bundle and closes. State passes through the static fields
 * of TwitterConnection and through this activity's fields.
 */
package com.norribex.meterbox.ildm.Share;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norribex.client.Meterbox.iLDM.toolcraft.R;

import twitter4j.TwitterException;

public class TwitterLoginView extends Activity{
	
	WebView shareWebView; // 嵌入超链成功后的webview
	String tw_oauthToken; //twitter验证后的oauth_token字符串
	String tw_oauthVerifier; //twitter验证后的oauth_verifier字符串
	ImageButton closeImageButton;
	ProgressBar pbar;
	TwitterConnection twitterConne;
	Bitmap user_header_image;
	TextView titleTextv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.share_login_webview);
		
		
		// Must come before loadUrl below, because shareWebView is assigned inside initPublic.
		initPublic();
		
		// Kept in a field because WebGetDataTask uses it later to get the user name and image.
		twitterConne = new TwitterConnection(this);
		String urlStr = twitterConne.twitterLoginOAuth();
		
		
		shareWebView.loadUrl(urlStr);	
	}
	
	private void initPublic()
	{
		closeImageButton = (ImageButton) findViewById(R.id.share_loginview_close_imageButton);
		pbar = (ProgressBar) findViewById(R.id.share_loginview_progressBar);
		titleTextv = (TextView) findViewById(R.id.share_loginview_title_textView);
		titleTextv.setText(R.string.share_twitter_title);
		
		closeImageButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TwitterLoginView.this.finish();
			}
		});
		
		
		
		shareWebView = (WebView) findViewById(R.id.share_loginview_webView);
		shareWebView.getSettings().setJavaScriptEnabled(true);
		shareWebView.getSettings().setDomStorageEnabled(true);
		shareWebView.setWebViewClient(new WebViewClient(){
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				// Every link, including the redirect to the callback address, loads here, so
				// onPageFinished sees the callback URL.
				view.loadUrl(url);//得到url加载每个页面
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				
				super.onPageFinished(view, url);
					pbar.setVisibility(View.GONE);
					titleTextv.setVisibility(View.GONE);
					
					
					System.out.println(url.toString());
					System.out.println("完成" + url.toString());
					
					if(url != null)
					{
						// callback page: pull oauth_token and oauth_verifier out of the query string
						if(url.startsWith("http://www.vendor.example/Meterbox") && url.contains("oauth_verifier="))
						{						

							// The callback query must hold at least two parameters, in either
							// order. For example, "?oauth_token=a&oauth_verifier=b" gives token a
							// and verifier b. A refused sign-in ("?denied=a") has no verifier and
							// leaves the page open.
							String[] getParams = url.split("\\?")[1].split("&");
							if(getParams[0].startsWith("oauth_token"))
							{
								tw_oauthToken = getParams[0].split("=")[1];
							}
							else if(getParams[1].startsWith("oauth_token"))
							{
								tw_oauthToken = getParams[1].split("=")[1];
							}
							
							if(getParams[0].startsWith("oauth_verifier"))
							{
								tw_oauthVerifier = getParams[0].split("=")[1];
							}
							else if(getParams[1].startsWith("oauth_verifier"))
							{
								tw_oauthVerifier = getParams[1].split("=")[1];	
							}
							
							  try {								 
								  // Only TwitterException is caught. On that path no token is
								  // stored, a failure toast shows and the page stays open.
								  TwitterConnection.accessToken = TwitterConnection.twitter.getOAuthAccessToken(TwitterConnection.requestToken, tw_oauthVerifier);
								  // Both steps are called directly here, so the String from
								  // doInBackground goes straight into onPostExecute, which closes
								  // the screen on "ok".
								  WebGetDataTask wt = new WebGetDataTask();
								  wt.onPostExecute(wt.doInBackground(""));
							  } 
							  catch (TwitterException te) { te.printStackTrace(); 
							  System.out.println("发生错误了");
							  Toast.makeText(TwitterLoginView.this, "登陆失败", Toast.LENGTH_LONG).show();
							  }

						}

					}
					
			}
  

		});
	}
	

	/**
	 * onPageFinished calls the String overloads below by name. The Object override at the end
	 * returns null.
	 */
	class WebGetDataTask extends AsyncTask
	{

		protected String doInBackground(String... params) {
			String result = "";
			
			// Both values must have been parsed from the callback URL. Otherwise the result stays
			// "" and onPostExecute shows the failure toast.
			if(tw_oauthToken != null && tw_oauthVerifier != null)
			{
				System.out.println("开始获取用户名和头像");
				
				
				//获取要更新的twitter数据
				String userImageUrl = "";
				try {
					// If this lookup throws, userImageUrl stays "", and that empty value is still
					// passed to getUserImage and saved.
					userImageUrl = TwitterConnection.twitter.showUser(TwitterConnection.accessToken.getUserId()).getProfileImageURL().toString();
				} catch (TwitterException e2) {
					e2.printStackTrace();
				}    //把下载图片的地址拿到
				
				String userName = twitterConne.getUserName();						
				
				
				// Recycles the bitmap from any earlier run before the field is replaced.
				if(user_header_image!=null)
				{
					user_header_image.recycle();
				}

				
				//图片获取
				user_header_image = twitterConne.getUserImage(userImageUrl);
				
				//返回intent的参数设置
				Intent intent = new Intent();
				Bundle bundle = new Bundle();				
				bundle.putParcelable("userImage", user_header_image);
				bundle.putString("userName", userName);
				// The extra is a copy of the bundle, so clearing bundle below does not empty what
				// the caller receives.
				intent.putExtra("userInfo", new Bundle(bundle));
				
				
				//存储认证信息
				SharedPreferences spf = getSharedPreferences("Meterbox_share", MODE_PRIVATE);
				SharedPreferences.Editor editor = spf.edit();
				editor.putString("twitter_oauth_token", TwitterConnection.accessToken.getToken());
				editor.putString("twitter_oauth_token_secret", TwitterConnection.accessToken.getTokenSecret());
				editor.putString("twitter_connection_status", "true");
				editor.putString("twitter_username", userName);
				editor.putString("twitter_userimgurl", userImageUrl);
				editor.commit();

				
				//回传传递的值
				TwitterLoginView.this.setResult(1, intent);	
				bundle.clear();
				result = "ok";
			}
			
			return result;
		}
		
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// "ok" comes only from the branch above that has both the token and the verifier. Any
			// other result, including "", shows the failure toast.
			if(result.equals("ok"))
			{
				TwitterLoginView.this.finish();
				Toast.makeText(TwitterLoginView.this, "登陆成功", Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(TwitterLoginView.this, "登陆失败", Toast.LENGTH_LONG).show();
			}

		}

		@Override
		protected Object doInBackground(Object... params) {
			return null;
		}
	}
	
	
}
