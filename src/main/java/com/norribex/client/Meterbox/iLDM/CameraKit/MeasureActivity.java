/*
 * Entry screen with two routes into CameraViewActivity. The camera button opens it with the mode
 * "Camrea". The photo button launches the system content picker, decodes the chosen image
 * down-sampled toward 800 pixels into CameraPreview.CamreaImage, and then opens it with the mode
 * "Photo". The mode travels as an intent extra keyed by selectType, while the bitmap travels
 * through the static field.
 */
package com.norribex.client.Meterbox.iLDM.CameraKit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.norribex.client.Meterbox.iLDM.toolcraft.R;

import java.io.FileDescriptor;
import java.io.IOException;

public class MeasureActivity extends Activity {

	LinearLayout Camerabutton;// 相机按钮
	LinearLayout Photobutton; // 照片按钮
	private String tag = "=========>";
	/**
	 * Key of the intent extra that tells CameraViewActivity which mode it was opened in.
	 */
	public static String selectType = "ActivitySelectType";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.measurelayout);
		Camerabutton = (LinearLayout) findViewById(R.id.Measure_CamreaButton);
		Camerabutton.setOnClickListener(new buttonchick());
		Photobutton = (LinearLayout) findViewById(R.id.Measure_PhotoButton);
		Photobutton.setOnClickListener(new buttonchick());
	}

	/**
	 * Both buttons share this listener, which tells them apart by comparing view references.
	 */
	class buttonchick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == Camerabutton) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), CameraViewActivity.class);
				intent.putExtra(selectType, "Camrea");
				startActivity(intent);
			} else if (v == Photobutton) {
				openPhotos();
			}
		}
	}

	private void openPhotos() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result from this activity is treated as a picked image, whatever the request
		// code.
		if (resultCode == RESULT_OK) { // 选择返回以后确认被点击过
			Uri originalUri = data.getData();
			CameraPreview.CamreaImage = getBitpMap(originalUri);
			if (CameraPreview.CamreaImage != null) {
				Log.e("==============>", "\u56fe\u50cf\u5927\u5c0f\uff1a" + CameraPreview.CamreaImage.getWidth() + "," + CameraPreview.CamreaImage.getHeight());
			}
			// CameraViewActivity opens only when decoding produced a usable bitmap.
			if (CameraPreview.CamreaImage != null && !CameraPreview.CamreaImage.isRecycled()) {
				Intent intend = new Intent();
				intend.setClass(getApplicationContext(), CameraViewActivity.class);
				intend.putExtra(selectType, "Photo");
				startActivity(intend);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private Bitmap getBitpMap(Uri uri) {
		Bitmap bitmap = null;
		ParcelFileDescriptor pfd;
		try {
			pfd = getContentResolver().openFileDescriptor(uri, "r");
		} catch (IOException e) {
			// A URI that cannot be opened yields null, so no activity is started.
			return bitmap;
		}
		FileDescriptor fd = pfd.getFileDescriptor();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// The first pass decodes nothing and only fills outWidth and outHeight for
		// computeSampleSize.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFileDescriptor(fd, null, options);
		options.inSampleSize = computeSampleSize(options, 800);
		options.inJustDecodeBounds = false;
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
		try {
			pfd.close();
		} catch (IOException e) {
		}
		return bitmap;
	}

	/**
	 * Picks a power-free integer divisor so that each side longer than target stays at least
	 * target. Example with 3000×2000 and target 800: the candidates are 3 and 2, max is 3, and
	 * 2000/3 = 666 < 800 lowers it to 2, giving 1500×1000. A 600×400 image gives candidate 0 and
	 * returns 1.
	 */
	static int computeSampleSize(BitmapFactory.Options options, int target) {
		int w = options.outWidth;
		int h = options.outHeight;
		int candidateW = w / target;
		int candidateH = h / target;
		int candidate = Math.max(candidateW, candidateH);
		if (candidate == 0) {
			return 1;
		}
		if (candidate > 1) {
			if ((w > target) && (w / candidate) < target) {
				candidate -= 1;
			}
		}
		if (candidate > 1) {
			if ((h > target) && (h / candidate) < target) {
				candidate -= 1;
			}
		}
		Log.e("====>", "for w/h " + w + "/" + h + " returning " + candidate + "(" + (w / candidate) + " / "
				+ (h / candidate));

		return candidate;
	}

}
