/*
 * Shared steps for the meter tests. bluetoothOn enables the shadow adapter and keeps each
 * broadcast frame in the static lastFrame. waitFor alternates idling the main looper with short
 * sleeps so the link's threads can move on. row, flag and tap use the dialog list, whose items are
 * maps keyed "mac" and "flag"; connect chains them into a full connection.
 */
package com.norribex.client.Meterbox.iLDM.CEMMeter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.client.Meterbox.Protocal.iLDMObj;
import com.norribex.client.Meterbox.iLDM.toolcraft.R;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the meter tests: waiting for the link's threads, connecting the camera screen. */
public class MeterTesting {
	/** The newest frame the connection broadcast. */
	public static iLDMObj lastFrame;

	/** Turns the phone's Bluetooth on and records each frame broadcast from now on in lastFrame. */
	public static void bluetoothOn(Context context) {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// Cleared so a frame from an earlier test or step cannot satisfy a later wait.
		lastFrame = null;
		context.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent intent) {
				lastFrame = (iLDMObj) intent.getSerializableExtra(ConnectThread.iLDMDataObject);
			}
		}, new IntentFilter(ConnectThread.iLDMupdataAction));
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			// Idling first applies whatever the threads posted before the check; at most 1000
			// rounds of about 10 ms each.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	/** Index of the dialog row of the address, -1 when none. */
	public static int row(ListView list, String mac) {
		for (int i = 0; i < list.getCount(); i++) {
			if (mac.equals(((Map<?, ?>) list.getItemAtPosition(i)).get("mac"))) {
				return i;
			}
		}
		return -1;
	}

	/** The status text of the row of the address. */
	public static String flag(ListView list, String mac) {
		// The address must already have a row: otherwise row gives -1, no item is found, and the
		// map lookup throws.
		return (String) ((Map<?, ?>) list.getItemAtPosition(row(list, mac))).get("flag");
	}

	/** Taps the row of the address. */
	public static void tap(ListView list, String mac) {
		int i = row(list, mac);
		// The row view is built fresh from the adapter, so the tap works even when the row is off
		// screen; position and id are both i.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	/** Saves the paired meter at mac, taps it in the camera screen's device dialog, waits for its first frame. */
	public static BluetoothView connect(Activity camera, String mac) throws InterruptedException {
		bluetoothOn(camera);
		// Saving a name for the address gives it a row without a search.
		camera.getSharedPreferences("BluetoothDeviceName", Context.MODE_PRIVATE).edit().putString(mac, "Meter").commit();
		camera.findViewById(R.id.bluetoothbutton).performClick();
		BluetoothView dialog = (BluetoothView) ShadowDialog.getLatestDialog();
		tap((ListView) dialog.findViewById(R.id.dialog_listview), mac);
		final TextView line4 = (TextView) camera.findViewById(R.id.bluetooth_data4);
		waitFor(() -> lastFrame != null && line4.getText().toString().equals("0.000m"));
		return dialog;
	}
}
