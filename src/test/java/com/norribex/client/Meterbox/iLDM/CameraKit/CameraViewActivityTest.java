/*
 * Checks the camera screen against a paired MeterDevice. The first test follows display lines,
 * location and laser images, record type and the record line through several measurements and a
 * dropped link. The second presses mode buttons and waits for each record mode. Each test gets a
 * fresh screen and meter, and the meter is switched off afterwards.
 */
package com.norribex.client.Meterbox.iLDM.CameraKit;

import static com.norribex.client.Meterbox.iLDM.CEMMeter.MeterTesting.connect;
import static com.norribex.client.Meterbox.iLDM.CEMMeter.MeterTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.client.Meterbox.Protocal.iLDMObj;
import com.norribex.client.Meterbox.iLDM.CEMMeter.MeterTesting;
import com.norribex.client.Meterbox.iLDM.toolcraft.R;
import com.norribex.stubs.MeterDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraViewActivityTest {
	static final String METER = "00:11:22:33:44:55";
	CameraViewActivity camera;
	MeterDevice meter;

	@Before
	public void openCameraScreen() {
		Intent intent = new Intent().putExtra(MeasureActivity.selectType, "Camrea");
		camera = Robolectric.buildActivity(CameraViewActivity.class, intent).setup().get();
		// true makes the meter paired, so connect can tap its saved row straight away.
		meter = new MeterDevice(camera, METER, "Laser meter", true);
	}

	@After
	public void switchOffTheMeter() throws Exception {
		meter.switchOff();
	}

	String text(int id) {
		return ((TextView) camera.findViewById(id)).getText().toString();
	}

	/**
	 * The shadow remembers which resource a drawable was made from, so images can be compared with
	 * R.drawable ids.
	 */
	static int resId(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	/** Lets the blink threads of CameraViewActivity finish their last step. */
	static void settle() throws InterruptedException {
		// The sleep lets those threads post their last step, and idle then runs that step on the
		// main looper.
		Thread.sleep(600);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lines, location, laser, record type and records show; a dropped link clears them. */
	@Test
	public void framesShowOnTheCameraScreen() throws Exception {
		connect(camera, METER);
		final ImageView status = (ImageView) camera.findViewById(R.id.Devicestatus);
		final ImageView laser = (ImageView) camera.findViewById(R.id.Devicestatus_ON);
		ImageView recType = (ImageView) camera.findViewById(R.id.RecType);
		assertEquals(R.drawable.measuremeterbottom, resId(status.getBackground()));

		meter.setReference(1);
		waitFor(() -> resId(status.getBackground()) == R.drawable.measuremetertop);

		camera.findViewById(R.id.Mode_Measure).performClick();
		waitFor(() -> text(R.id.bluetooth_data4).equals("0.---m"));
		assertTrue(laser.getDrawable() instanceof AnimationDrawable);
		meter.aim(2.5);
		waitFor(() -> text(R.id.bluetooth_data4).equals("2.500m"));
		assertEquals(R.drawable.measurelaser2, resId(laser.getDrawable()));
		assertEquals(View.GONE, recType.getVisibility());

		meter.aim(2, 3);
		camera.findViewById(R.id.Mode_Area).performClick();
		waitFor(() -> text(R.id.bluetooth_data4).equals("6.000m\u00b2"));
		settle();
		assertEquals("2.000m", text(R.id.bluetooth_data1));
		assertEquals("3.000m", text(R.id.bluetooth_data2));
		assertEquals(R.drawable.measurearea, resId(recType.getDrawable()));
		assertEquals("1: 2.500m   2: 3.000m;2.000m;6.000m\u00b2", text(R.id.ildm_CacheDataShow));

		// Past the line's width the newest record is scrolled into view.
		for (int i = 3; i <= 7; i++) {
			meter.aim(i);
			camera.findViewById(R.id.Mode_Measure).performClick();
			final String record = i + ": " + i + ".000m";
			waitFor(() -> text(R.id.ildm_CacheDataShow).endsWith(record));
		}
		settle();
		View line = camera.findViewById(R.id.ildm_CacheDataShow);
		View scroll = camera.findViewById(R.id.ildm_CacheDataShow_ScrollView);
		// Seven records are wider than the scroll view, and the scroll offset equals the overflow,
		// so the newest record sits at the right edge.
		assertTrue(line.getWidth() > scroll.getWidth());
		assertEquals(line.getWidth() - scroll.getWidth(), scroll.getScrollX());

		meter.switchOff();
		waitFor(() -> camera.findViewById(R.id.DataShowFlag).getVisibility() == View.GONE);
		assertEquals("", text(R.id.bluetooth_data1));
		assertEquals("Not connected", text(R.id.bluetooth_data4));
	}

	/** Each mode button sends its command, cycling by its tag; nothing is sent without a link. */
	@Test
	public void modeButtonsSendTheirCommands() throws Exception {
		// Pressed before connecting: the first frame still reports mode 2, so nothing reached the
		// meter.
		camera.findViewById(R.id.Mode_Timing).performClick();
		connect(camera, METER);
		assertEquals(2, MeterTesting.lastFrame.getRecMode());
		// Repeated presses of one button step through its modes: Area gives 3, 4, then 3 again,
		// and Triangle gives 5, 6, 7, then back to 5. A button pressed after a different one
		// starts at its first mode.
		int[] buttons = { R.id.Mode_Area, R.id.Mode_Area, R.id.Mode_Area, R.id.Mode_Triangle, R.id.Mode_Triangle,
				R.id.Mode_Triangle, R.id.Mode_Triangle, R.id.Mode_Angle, R.id.Mode_Angle, R.id.Mode_AddandSub,
				R.id.Mode_AddandSub, R.id.Mode_MaxandMin, R.id.Mode_MaxandMin, R.id.Mode_Timing, R.id.Mode_Measure,
				R.id.Mode_Area, R.id.Mode_Timing, R.id.Mode_Area };
		// Area, Volume, Area again, TwoTriangle, ThreeTriangle1, ThreeTriangle2, TwoTriangle, DipDistance,
		// Stakeout, Addition, subtraction, AutoThreeTriangle1, Continuous, Timing, Single, Area, Timing, Area
		int[] modes = { 3, 4, 3, 5, 6, 7, 5, 8, 12, 9, 10, 6, 1, 11, 2, 3, 11, 3 };
		for (int i = 0; i < buttons.length * 3; i++) {
			// Hands the meter 54 distances, 1, 2 and 3 m repeating, three for each press.
			meter.aim(1 + i % 3);
		}
		for (int i = 0; i < buttons.length; i++) {
			// Cleared so only a frame sent after this press can end the wait.
			MeterTesting.lastFrame = null;
			camera.findViewById(buttons[i]).performClick();
			final int mode = modes[i];
			waitFor(() -> finished(MeterTesting.lastFrame, mode));
		}
	}

	static boolean finished(iLDMObj frame, int mode) {
		return frame != null && frame.getRecMode() == mode && frame.getStrDataline4().lastIndexOf('-') <= 0;
	}
}
