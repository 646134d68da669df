/*
 * Tests the Measure tab's two ways to get a picture. A camera shot passes the preview's autofocus
 * callback into the static CameraPreview.CamreaImage, and the camera screen then offers use,
 * retake or close. A gallery pick is decoded with subsampling into the same static image and
 * shown. Either way leads to EditBitmapActivity.
 */
package com.norribex.client.Meterbox.iLDM.CameraKit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.norribex.client.Meterbox.iLDM.EditImage.EditBitmapActivity;
import com.norribex.client.Meterbox.iLDM.toolcraft.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;

/** The Measure tab: a picture from the camera or from the gallery, on to the editor. */
@RunWith(RobolectricTestRunner.class)
public class MeasureActivityTest {

	/** The gallery's side of a pick: serves the files in its cache folder. */
	public static class Gallery extends ContentProvider {
		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()),
					ParcelFileDescriptor.MODE_READ_ONLY);
		}
		/**
		 * The remaining methods are bare: creation succeeds, every file is typed image/png, and
		 * queries and writes do nothing.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri uri) { return "image/png"; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	private CameraViewActivity next(Activity from) {
		// Builds the camera screen from the intent the given activity started last, taking that
		// intent off the shadow's queue.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(CameraViewActivity.class, intent).setup().get();
	}

	private void opensEditor(Activity a, int button) {
		a.findViewById(button).performClick();
		assertEquals(EditBitmapActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	private void shoot(CameraViewActivity a, Camera camera) {
		a.findViewById(R.id.photograph).performClick();
		// The shot waits for focus; calling the callback with success lets it go on, and idle runs
		// what it posts.
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void cameraShootsRetakesUsesAndCancels() {
		// The camera feature and a camera 0 with orientation 90 are registered before the tab is
		// built.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.orientation = 90;
		ShadowCamera.addCameraInfo(0, info);
		// The shadow camera hands over an empty JPEG; let it decode to a stand-in picture.
		ShadowBitmapFactory.setAllowInvalidImageData(true);
		MeasureActivity measure = Robolectric.buildActivity(MeasureActivity.class).setup().get();
		measure.findViewById(R.id.Measure_CamreaButton).performClick();
		CameraViewActivity a = next(measure);

		CameraPreview preview = (CameraPreview) ((ViewGroup) a.findViewById(R.id.CamerViewMainLayout)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// Each registered callback is told the surface now exists, and the preview's camera is
		// read only after that.
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
		}
		// mCamera is private, so it is read by reflection.
		Camera camera = ReflectionHelpers.getField(preview, "mCamera");
		shoot(a, camera);
		assertNotNull(CameraPreview.CamreaImage);
		assertEquals(View.VISIBLE, a.findViewById(R.id.Camera_user).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.photograph).getVisibility());

		// Cancel after a shot means retake: the preview runs again and the shutter button returns.
		a.findViewById(R.id.Camera_cancal).performClick();
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals(View.VISIBLE, a.findViewById(R.id.photograph).getVisibility());
		shoot(a, camera);
		opensEditor(a, R.id.Camera_user);
		// The first cancel drops the second shot; the second cancel, with the preview running,
		// closes the screen.
		a.findViewById(R.id.Camera_cancal).performClick();
		a.findViewById(R.id.Camera_cancal).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void photoIsPickedSampledShownAndEdited() throws Exception {
		MeasureActivity measure = Robolectric.buildActivity(MeasureActivity.class).setup().get();
		// Registered under the authority "gallery", which the picked Uri below names.
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		OutputStream out = new FileOutputStream(new File(measure.getCacheDir(), "pick.png"));
		// Encoding a real PNG, and later decoding it at its true size, needs this test's NATIVE
		// graphics mode.
		Bitmap.createBitmap(2400, 1800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		measure.findViewById(R.id.Measure_PhotoButton).performClick();
		Intent pick = shadowOf(measure).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Hands back the picked Uri as the gallery would; the tab decodes it at once, before the
		// next activity is built.
		shadowOf(measure).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/pick.png")));
		// 2400x1800 for 800: a sample of 3 leaves 600 rows, so 2 is taken.
		assertEquals(1200, CameraPreview.CamreaImage.getWidth());
		assertEquals(900, CameraPreview.CamreaImage.getHeight());

		CameraViewActivity a = next(measure);
		ImageView photo = (ImageView) ((ViewGroup) a.findViewById(R.id.CamerViewMainLayout)).getChildAt(0);
		// The camera screen shows the very bitmap that was decoded, not another one.
		assertSame(CameraPreview.CamreaImage, ((BitmapDrawable) photo.getDrawable()).getBitmap());
		opensEditor(a, R.id.SelectImageEdit);
		a.findViewById(R.id.SelectImageCancel).performClick();
		assertTrue(a.isFinishing());
	}
}
