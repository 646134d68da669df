package com.norribex.client.Meterbox.iLDM.CameraKit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.RelativeLayout;

import com.norribex.client.Meterbox.iLDM.EditImage.EditBitmapActivity;
import com.norribex.client.Meterbox.iLDM.toolcraft.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** Measure tab, Camera: preview, shutter after autofocus, retake, use, cancel. */
@RunWith(RobolectricTestRunner.class)
public class MeasureCameraTest {

	@Test
	public void shutterRetakeUseAndCancel() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		info.orientation = 90;
		ShadowCamera.addCameraInfo(0, info);
		// The shadow camera hands over an empty JPEG; let it decode to a stand-in picture.
		ShadowBitmapFactory.setAllowInvalidImageData(true);

		MeasureActivity measure = Robolectric.buildActivity(MeasureActivity.class).setup().get();
		measure.findViewById(R.id.Measure_CamreaButton).performClick();
		Intent intent = shadowOf(measure).getNextStartedActivity();
		CameraViewActivity a = Robolectric.buildActivity(CameraViewActivity.class, intent).setup().get();

		RelativeLayout main = (RelativeLayout) a.findViewById(R.id.CamerViewMainLayout);
		CameraPreview preview = (CameraPreview) main.getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(preview)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
		}
		Camera camera = ReflectionHelpers.getField(preview, "mCamera");
		assertNotNull(camera);

		a.findViewById(R.id.photograph).performClick();
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(CameraPreview.CamreaImage);
		assertEquals(View.VISIBLE, a.findViewById(R.id.Camera_user).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.photograph).getVisibility());

		a.findViewById(R.id.Camera_cancal).performClick();
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals(View.VISIBLE, a.findViewById(R.id.photograph).getVisibility());

		a.findViewById(R.id.photograph).performClick();
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.Camera_user).performClick();
		assertEquals(EditBitmapActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		a.findViewById(R.id.Camera_cancal).performClick();
		a.findViewById(R.id.Camera_cancal).performClick();
		assertTrue(a.isFinishing());
	}
}
