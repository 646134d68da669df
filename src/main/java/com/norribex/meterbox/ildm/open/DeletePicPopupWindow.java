/*
 * Runs the delete confirmation as a small activity. The caller passes uuids in the intent, Delete
 * removes their rows with one call on the shared MeterboxiLDMMainActivity.db, and the caller
 * learns the outcome from the result code; ImageSwitcher closes itself on that code.
 */
package com.norribex.meterbox.ildm.open;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.norribex.client.Meterbox.iLDM.MeterboxiLDMMainActivity;
import com.norribex.client.Meterbox.iLDM.toolcraft.R;

/**
 * Asks before deleting. "DeleteType" 2 passes the log uuids and large-image uuids of many images
 * as String arrays under "DeleteData" and "DeleteLargeData"; any other type passes one image as
 * Strings. Delete removes them and returns result code 1; Cancel or a touch outside closes.
 */
public class DeletePicPopupWindow extends Activity implements View.OnClickListener {
	private static final int DELETE_MULTI = 2;
	private static final int resultOK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_alert_dialog);
		((Button) findViewById(R.id.open_delete_btn_photo)).setOnClickListener(this);
		((Button) findViewById(R.id.open_cancel_btn_photo)).setOnClickListener(this);
	}

	/**
	 * Touches consumed by a button never reach this method; any other touch on the activity does,
	 * and returning true marks it as handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch outside the panel closes it.
		finish();
		return true;
	}

	public void onClick(View v) {
		if (v.getId() == R.id.open_delete_btn_photo) {
			Intent intent = getIntent();
			String[] logRows;
			String[] largeRows;
			// A missing "DeleteType" reads as 1 and takes the single-image path.
			if (intent.getIntExtra("DeleteType", 1) == DELETE_MULTI) {
				logRows = intent.getStringArrayExtra("DeleteData");
				largeRows = intent.getStringArrayExtra("DeleteLargeData");
			} else {
				// Wrapping the single uuids in arrays lets both cases share one delete call.
				logRows = new String[] { intent.getStringExtra("DeleteData") };
				largeRows = new String[] { intent.getStringExtra("DeleteLargeData") };
			}
			MeterboxiLDMMainActivity.db.delete(logRows, largeRows);
			// Cancel never sets a result, so in that case the caller sees RESULT_CANCELED rather
			// than resultOK.
			setResult(resultOK);
		}
		finish();
	}
}
