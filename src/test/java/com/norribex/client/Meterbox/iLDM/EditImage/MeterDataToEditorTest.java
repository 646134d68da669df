/*
 * Follows measurements from a connected meter to an open editor. A camera screen in photo mode
 * gets a stub MeterDevice connected, and its edit button starts EditBitmapActivity. Each
 * measurement the stub then sends becomes a new button in the editor's data row. The row starts
 * with four sample buttons, and the first real value replaces them, so the count goes 4, 1, 2.
 */
package com.norribex.client.Meterbox.iLDM.EditImage;

import static com.norribex.client.Meterbox.iLDM.CEMMeter.MeterTesting.connect;
import static com.norribex.client.Meterbox.iLDM.CEMMeter.MeterTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norribex.client.Meterbox.iLDM.CameraKit.CameraPreview;
import com.norribex.client.Meterbox.iLDM.CameraKit.CameraViewActivity;
import com.norribex.client.Meterbox.iLDM.CameraKit.MeasureActivity;
import com.norribex.client.Meterbox.iLDM.toolcraft.R;
import com.norribex.stubs.MeterDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeterDataToEditorTest {

	/** The editor's data buttons grow with each finished measurement while it is open. */
	@Test
	public void finishedMeasurementsReachTheOpenEditor() throws Exception {
		CameraPreview.CamreaImage = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		Intent intent = new Intent().putExtra(MeasureActivity.selectType, "Photo");
		CameraViewActivity camera = Robolectric.buildActivity(CameraViewActivity.class, intent).setup().get();
		MeterDevice meter = new MeterDevice(camera, "00:11:22:33:44:55", "Laser meter", true);
		connect(camera, "00:11:22:33:44:55");

		camera.findViewById(R.id.SelectImageEdit).performClick();
		Intent edit = shadowOf(camera).getNextStartedActivity();
		EditBitmapActivity editor = Robolectric.buildActivity(EditBitmapActivity.class, edit).setup().get();
		final LinearLayout data = (LinearLayout) editor.findViewById(R.id.meterdata_button_ll);
		assertEquals(4, data.getChildCount());

		// The stub is set to measure 1.25 before the editor's meter button asks it to measure.
		meter.aim(1.25);
		editor.findViewById(R.id.btn_meter).performClick();
		// Delivery is asynchronous, so the test waits until the row changes.
		waitFor(() -> data.getChildCount() == 1);
		assertEquals("1.250m", ((Button) data.getChildAt(0)).getText().toString());

		// An area measurement of 2 by 3 gives the product 6.000m²; the button lists the parts in
		// the order the code asserts, 3 then 2 then the area.
		meter.aim(2, 3);
		camera.findViewById(R.id.Mode_Area).performClick();
		waitFor(() -> data.getChildCount() == 2);
		assertEquals("3.000m\n2.000m\n6.000m\u00b2", ((Button) data.getChildAt(1)).getText().toString());
		// Stops the stub so nothing keeps running after the test.
		meter.switchOff();
	}
}
