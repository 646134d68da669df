package com.norribex.client.Meterbox.iLDM.CEMMeter;

import static com.norribex.client.Meterbox.iLDM.CEMMeter.MeterTesting.flag;
import static com.norribex.client.Meterbox.iLDM.CEMMeter.MeterTesting.row;
import static com.norribex.client.Meterbox.iLDM.CEMMeter.MeterTesting.tap;
import static com.norribex.client.Meterbox.iLDM.CEMMeter.MeterTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.norribex.client.Meterbox.iLDM.CameraKit.CameraViewActivity;
import com.norribex.client.Meterbox.iLDM.CameraKit.MeasureActivity;
import com.norribex.client.Meterbox.iLDM.toolcraft.R;
import com.norribex.stubs.MeterDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BluetoothViewTest {
	static final String METER = "00:11:22:33:44:55";

	/** Job 1: saved devices listed, search, pair and connect, rename, failed and dropped links. */
	@Test
	public void deviceDialogFindsPairsConnectsAndRenamesTheMeter() throws Exception {
		Intent intent = new Intent().putExtra(MeasureActivity.selectType, "Camrea");
		CameraViewActivity camera = Robolectric.buildActivity(CameraViewActivity.class, intent).setup().get();
		MeterTesting.bluetoothOn(camera);
		SharedPreferences saved = camera.getSharedPreferences("BluetoothDeviceName", 0);
		for (int i = 1; i <= 5; i++) {
			saved.edit().putString("00:11:22:33:44:0" + i, "Saved " + i).commit();
		}
		MeterDevice meter = new MeterDevice(camera, METER, "Laser meter", false);

		camera.findViewById(R.id.bluetoothbutton).performClick();
		BluetoothView dialog = (BluetoothView) ShadowDialog.getLatestDialog();
		final ListView list = (ListView) dialog.findViewById(R.id.dialog_listview);
		assertEquals(5, list.getCount());

		dialog.findViewById(R.id.dialog_image_search).performClick();
		waitFor(() -> row(list, METER) >= 0);
		assertEquals("Not paired", flag(list, METER));

		int i = row(list, METER);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(i, null, list), i, i);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(rename).getView()).setText("Site meter");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		tap(list, METER);
		waitFor(() -> !dialog.isShowing());
		assertEquals("Connected", flag(list, METER));
		assertEquals("Site meter", saved.getString(METER, null));
		assertEquals(5, saved.getAll().size());
		assertEquals(View.VISIBLE, camera.findViewById(R.id.DataShowFlag).getVisibility());
		// The meter has taken up the link once its first frame arrives.
		waitFor(() -> MeterTesting.lastFrame != null);

		meter.switchOff();
		waitFor(() -> dialog.isShowing());
		assertEquals("Disconnected", flag(list, METER));

		tap(list, METER);
		waitFor(() -> "Connection failed".equals(flag(list, METER)));
		assertTrue(dialog.isShowing());
		assertTrue(BluetoothView.btSocket == null);
	}
}
