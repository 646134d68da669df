/*
 * Shows the More page from its layout; it keeps no state and sets no handlers.
 */
package com.norribex.client.Meterbox.iLDM.More;

import android.app.Activity;
import android.os.Bundle;

import com.norribex.client.Meterbox.iLDM.toolcraft.R;

/**
 * The More tab's page.
 */
public class MoreActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_layout);
	}
}
