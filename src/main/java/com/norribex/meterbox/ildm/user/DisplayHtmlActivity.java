/*
 * An Activity that shows a page from the app's assets. The Intent's int extra "Title" is a string
 * resource id used for the heading, and the "FileName" extra names the HTML file that the WebView
 * loads, with zoom controls enabled.
 */
package com.norribex.meterbox.ildm.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.TextView;

import com.norribex.client.Meterbox.iLDM.toolcraft.R;

public class DisplayHtmlActivity extends Activity{
	
	/**
	 * 日志打印TAG
	 */
	private static final String TAG = "DisplayHtmlActivity";
	
	private TextView displayTitle;
	
	private WebView displayHtml;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.user_agreement_policy_layout);
		Intent intent = this.getIntent();
		displayTitle = (TextView)this.findViewById(R.id.user_display_title);
		displayTitle.setText(intent.getIntExtra("Title", 0));
		displayHtml = (WebView)this.findViewById(R.id.user_display_html);
		Log.e(TAG, "display html");
		String filename = intent.getStringExtra("FileName");
		displayHtml.getSettings().setBuiltInZoomControls(true);
		displayHtml.loadUrl("file:///android_asset/"+filename);
	}
}
