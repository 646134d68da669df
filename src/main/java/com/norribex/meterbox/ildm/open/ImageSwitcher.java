/*
 * Shows one image at a time from the shared OpenActivity.list. Each time index changes, it loads
 * that image's full JPEG and its log from MeterboxiLDMMainActivity.db. onClick moves index, or
 * starts the share or delete popup for the image on screen, and the delete popup's result code
 * closes this screen. The list is only read here, so it must still hold index when the screen
 * starts.
 */
package com.norribex.meterbox.ildm.open;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.client.Meterbox.iLDM.MeterboxiLDMMainActivity;
import com.norribex.client.Meterbox.iLDM.toolcraft.R;
import com.norribex.meterbox.ildm.sqlite.BitmapUtils;
import com.norribex.meterbox.ildm.sqlite.DistanceImage;
import com.norribex.meterbox.ildm.sqlite.LogInfo;

/**
 * Shows the full image of OpenActivity.list at the "index" extra, with the start time and remark
 * of its log. Left and right move through the list, share opens SharePicPopupWindow for this
 * image, and delete asks DeletePicPopupWindow and then returns to the wall.
 */
public class ImageSwitcher extends Activity implements View.OnClickListener {
	/**
	 * Used both as the delete request code and as the result code the popup sends back; only the
	 * result code is checked.
	 */
	private static final int resultOK = 1;
	private int index;
	private ImageView image;
	private TextView title;
	private TextView remark;
	private ImageButton leftButton;
	private ImageButton rightButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myhorizontalview);
		image = (ImageView) findViewById(R.id.zoomview);
		title = (TextView) findViewById(R.id.gallery_title_text);
		remark = (TextView) findViewById(R.id.gallery_bottom_text);
		leftButton = (ImageButton) findViewById(R.id.gallery_left_button);
		rightButton = (ImageButton) findViewById(R.id.gallery_right_button);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		findViewById(R.id.gallery_return_button).setOnClickListener(this);
		findViewById(R.id.gallery_share_button).setOnClickListener(this);
		findViewById(R.id.gallery_delete_button).setOnClickListener(this);
		// With no "index" extra, the first image is shown.
		index = getIntent().getIntExtra("index", 0);
		showImage();
	}

	/** Shows the image at index; the arrow at an end of the list is dark and does nothing. */
	private void showImage() {
		DistanceImage current = OpenActivity.list.get(index);
		// Only the image on screen is kept decoded; moving to another image decodes it from the
		// database.
		image.setImageBitmap(BitmapUtils.Bytes2Bimap(MeterboxiLDMMainActivity.db
				.selectLargeImage(current.getLargeImageUUID()).getImageData()));
		LogInfo log = MeterboxiLDMMainActivity.db.selectLogInfo(current.getUuid());
		title.setText(log.getStartTime());
		remark.setText(log.getRemarks());
		// Example: with three images, index 0 darkens only the left arrow, 1 enables both and 2
		// darkens only the right; a list of one darkens both.
		boolean hasLeft = index > 0;
		boolean hasRight = index < OpenActivity.list.size() - 1;
		leftButton.setEnabled(hasLeft);
		leftButton.setImageResource(hasLeft ? R.drawable.leftimage : R.drawable.leftimage_dark);
		rightButton.setEnabled(hasRight);
		rightButton.setImageResource(hasRight ? R.drawable.rightimage : R.drawable.rightimage_dark);
	}

	public void onClick(View v) {
		// Read before the switch, so share and delete act on the image on screen, not one the
		// arrows move to.
		DistanceImage current = OpenActivity.list.get(index);
		switch (v.getId()) {
		case R.id.gallery_left_button:
			// The left button is disabled at 0, so this step cannot take index below 0.
			index--;
			showImage();
			break;
		case R.id.gallery_right_button:
			// In the same way, the right button is disabled at the last position.
			index++;
			showImage();
			break;
		case R.id.gallery_share_button:
			Intent share = new Intent(this, SharePicPopupWindow.class);
			share.putExtra(SharePicPopupWindow.SHARE_TYPE, SharePicPopupWindow.SHARE_SINGLE);
			share.putExtra(SharePicPopupWindow.SHARE_DATA, current.getUuid());
			share.putExtra(SharePicPopupWindow.SHARE_LARGE_DATA, current.getLargeImageUUID());
			startActivity(share);
			break;
		case R.id.gallery_delete_button:
			Intent delete = new Intent(this, DeletePicPopupWindow.class);
			// Type 1 is the single-image form, with the uuids passed as plain Strings.
			delete.putExtra("DeleteType", 1);
			delete.putExtra("DeleteData", current.getUuid());
			delete.putExtra("DeleteLargeData", current.getLargeImageUUID());
			// The popup's answer arrives in onActivityResult.
			startActivityForResult(delete, resultOK);
			break;
		case R.id.gallery_return_button:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The image is gone; the wall reloads when it resumes.
		if (resultCode == resultOK)
			finish();
	}
}
