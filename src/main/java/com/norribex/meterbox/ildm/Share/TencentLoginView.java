/*
 * Opens the shared sign-in web page layout with the Tencent title. It configures the WebView to
 * run JavaScript and DOM storage and to keep every link it follows inside itself. The loading
 * spinner and the title are hidden once a page finishes loading.
 */
package com.norribex.meterbox.ildm.Share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norribex.client.Meterbox.iLDM.toolcraft.R;

public class TencentLoginView extends Activity{
	
	WebView shareWebView; // 嵌入超链成功后的webview
	String tw_oauthToken; //twitter验证后的oauth_token字符串
	String tw_oauthVerifier; //twitter验证后的oauth_verifier字符串
	ImageButton closeImageButton;
	ProgressBar pbar;
	Bitmap user_header_image;
	TextView titleTextv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_login_webview);
		
		initPublic();
	}
 
	
	/**
	 * Must run from onCreate after setContentView, since every lookup here searches that layout.
	 */
	private void initPublic()
	{
		closeImageButton = (ImageButton) findViewById(R.id.share_loginview_close_imageButton);
		pbar = (ProgressBar) findViewById(R.id.share_loginview_progressBar);
		titleTextv = (TextView) findViewById(R.id.share_loginview_title_textView);
		titleTextv.setText(R.string.share_tencent_title);
		
		closeImageButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TencentLoginView.this.finish();
			}
		});
		
		
		
		shareWebView = (WebView) findViewById(R.id.share_loginview_webView);
		shareWebView.getSettings().setJavaScriptEnabled(true);
		shareWebView.getSettings().setDomStorageEnabled(true);
		shareWebView.setWebViewClient(new WebViewClient(){
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				// Loading the link in this view and returning true keeps navigation inside the
				// WebView instead of handing it to another app.
				view.loadUrl(url);//得到url加载每个页面
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				
				super.onPageFinished(view, url);
					// Hidden after the first page finishes, and nothing here shows them again for
					// later pages.
					pbar.setVisibility(View.GONE);
					titleTextv.setVisibility(View.GONE);
			}
  

		});
	}
	
}
