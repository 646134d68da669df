package com.norribex.client.Meterbox.iLDM.CameraKit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norribex.client.Meterbox.iLDM.EditImage.EditBitmapActivity;
import com.norribex.client.Meterbox.iLDM.toolcraft.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/** Measure tab, Photo: a picked image is decoded sampled, shown, edited or cancelled. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeasurePhotoTest {

	/** The gallery's side of a pick: serves the files under its cache folder. */
	public static class Gallery extends ContentProvider {
		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()),
					ParcelFileDescriptor.MODE_READ_ONLY);
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri uri) { return "image/png"; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void pickedPhotoShowsAndOpensTheEditor() throws Exception {
		MeasureActivity measure = Robolectric.buildActivity(MeasureActivity.class).setup().get();
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		FileOutputStream out = new FileOutputStream(new File(measure.getCacheDir(), "pick.png"));
		Bitmap.createBitmap(2400, 1800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		measure.findViewById(R.id.Measure_PhotoButton).performClick();
		Intent pick = shadowOf(measure).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(measure).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery/pick.png")));
		// 2400x1800 for 800: sample 3 leaves 600 rows, so 2 is taken.
		assertEquals(1200, CameraPreview.CamreaImage.getWidth());
		assertEquals(900, CameraPreview.CamreaImage.getHeight());

		Intent show = shadowOf(measure).getNextStartedActivity();
		assertEquals("Photo", show.getStringExtra(MeasureActivity.selectType));
		CameraViewActivity a = Robolectric.buildActivity(CameraViewActivity.class, show).setup().get();
		ImageView photo = (ImageView) ((RelativeLayout) a.findViewById(R.id.CamerViewMainLayout)).getChildAt(0);
		assertEquals(CameraPreview.CamreaImage, ((BitmapDrawable) photo.getDrawable()).getBitmap());

		a.findViewById(R.id.SelectImageEdit).performClick();
		assertEquals(EditBitmapActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.SelectImageCancel).performClick();
		assertTrue(a.isFinishing());
	}
}
