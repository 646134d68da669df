/*
 * Drives the camera screen's device dialog from start to end. Saved names fill the list, a search
 * adds the meter, and a long press renames it. A tap pairs and connects it, switching the meter
 * off reopens the dialog, and a second tap fails. A second test covers a phone without Bluetooth.
 */
package com.norribex.client.Meterbox.iLDM.CEMMeter;

import static com.norribex.client.Meterbox.iLDM.CEMMeter.MeterTesting.flag;
import static com.norribex.client.Meterbox.iLDM.CEMMeter.MeterTesting.row;
import static com.norribex.client.Meterbox.iLDM.CEMMeter.MeterTesting.tap;
import static com.norribex.client.Meterbox.iLDM.CEMMeter.MeterTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.norribex.client.Meterbox.iLDM.CameraKit.CameraViewActivity;
import com.norribex.client.Meterbox.iLDM.CameraKit.MeasureActivity;
import com.norribex.client.Meterbox.iLDM.toolcraft.R;
import com.norribex.stubs.MeterDevice;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BluetoothViewTest {
	/**
	 * None of the five saved addresses below is this one, so the meter's row appears only after a
	 * search.
	 */
	static final String METER = "00:11:22:33:44:55";

	/** Saved devices listed, search, pair and connect, rename, failed and dropped links. */
	@Test
	public void deviceDialogFindsPairsConnectsAndRenamesTheMeter() throws Exception {
		Intent intent = new Intent().putExtra(MeasureActivity.selectType, "Camrea");
		CameraViewActivity camera = Robolectric.buildActivity(CameraViewActivity.class, intent).setup().get();
		MeterTesting.bluetoothOn(camera);
		// The dialog lists the devices saved in this file, address to name, so these five give
		// five rows before any search.
		SharedPreferences saved = camera.getSharedPreferences("BluetoothDeviceName", Context.MODE_PRIVATE);
		for (int i = 1; i <= 5; i++) {
			saved.edit().putString("00:11:22:33:44:0" + i, "Saved " + i).commit();
		}
		// false leaves the meter unpaired, which the "Not paired" flag after the search confirms.
		MeterDevice meter = new MeterDevice(camera, METER, "Laser meter", false);

		camera.findViewById(R.id.bluetoothbutton).performClick();
		BluetoothView dialog = (BluetoothView) ShadowDialog.getLatestDialog();
		final ListView list = (ListView) dialog.findViewById(R.id.dialog_listview);
		assertEquals(5, list.getCount());

		dialog.findViewById(R.id.dialog_image_search).performClick();
		waitFor(() -> row(list, METER) >= 0);
		assertEquals("Not paired", flag(list, METER));

		// A long press opens the rename dialog only; the touch it ends with pairs nothing.
		list.setSelection(row(list, METER));
		shadowOf(Looper.getMainLooper()).idle();
		// ListView has children only for shown rows, so the child index is the row minus the first
		// visible position; setSelection and the idle above bring the row on screen.
		View item = list.getChildAt(row(list, METER) - list.getFirstVisiblePosition());
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, item.getTop() + 5, 0));
		// Holding the press for a second passes the long-press timeout, so the list fires a long
		// click before the up event comes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 5, item.getTop() + 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// Still unbonded: the up event that ends the long press did not count as a tap.
		assertEquals(BluetoothDevice.BOND_NONE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(METER).getBondState());
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(rename).getView()).setText("Site meter");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		tap(list, METER);
		// A tap on the unpaired meter pairs and connects it, and the dialog then closes by itself.
		waitFor(() -> !dialog.isShowing());
		assertEquals("Connected", flag(list, METER));
		assertEquals("Site meter", saved.getString(METER, null));
		// The file is expected to still hold five entries after the meter's name was added to the
		// five saved at the start.
		assertEquals(5, saved.getAll().size());
		assertEquals(View.VISIBLE, camera.findViewById(R.id.DataShowFlag).getVisibility());
		// The meter has taken up the link once its first frame arrives.
		waitFor(() -> MeterTesting.lastFrame != null);

		// Dropping the link reopens the dialog, with the row marked Disconnected.
		meter.switchOff();
		waitFor(() -> dialog.isShowing());
		assertEquals("Disconnected", flag(list, METER));

		tap(list, METER);
		// With the meter off the connect attempt fails; the dialog stays open and the static
		// socket stays null.
		waitFor(() -> "Connection failed".equals(flag(list, METER)));
		assertTrue(dialog.isShowing());
		assertTrue(BluetoothView.btSocket == null);
	}

	/** A phone without Bluetooth: the dialog says so, and the camera screen still closes. */
	@Test
	public void withoutBluetoothTheDialogSaysSoAndTheScreenCloses() {
		// Set before the screen is built, so the whole run sees a phone without Bluetooth.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		Intent intent = new Intent().putExtra(MeasureActivity.selectType, "Camrea");
		ActivityController<CameraViewActivity> screen = Robolectric.buildActivity(CameraViewActivity.class, intent).setup();
		screen.get().findViewById(R.id.bluetoothbutton).performClick();
		assertEquals("Bluetooth could not be turned on", ShadowToast.getTextOfLatestToast());
		// The test passes only if pausing, stopping and destroying the screen throw nothing.
		screen.pause().stop().destroy();
	}
}
