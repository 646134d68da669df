/*
 * Runs one Bluetooth SPP connection on its own thread. It connects, broadcasts the result, then
 * reads UTF-8 lines and broadcasts each valid frame, storing any finished measurement first. The
 * socket is published in BluetoothView.btSocket only after connect succeeds, and SendMsg writes
 * mode commands through that shared field from any thread. cancel clears the field only while it
 * still holds this thread's socket, so an old connection cannot unpublish a newer one.
 */
package com.norribex.client.Meterbox.iLDM.CEMMeter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norribex.client.Meterbox.Protocal.iLDMObj;
import com.norribex.client.Meterbox.iLDM.CameraKit.GetCorrectRecData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Opens the SPP link to a meter and reads its frames (see iLDMObj) until cancelled or the link
 * drops. While the link is open BluetoothView.btSocket holds its socket.
 */
public class ConnectThread extends Thread {
	/** Result of a connection: connectok holds the address ("" on failure), connectokName the name, connectfail the address that failed. */
	public static String connectflagAction = "com.norribex.client.Meterbox.iLDM.CEMMeter.CONNECT_FLAG";
	public static String connectok = "connectok";
	public static String connectokName = "connectokName";
	public static String connectfail = "connectfail";
	/** One frame of the meter, an iLDMObj under iLDMDataObject. */
	public static String iLDMupdataAction = "com.norribex.client.Meterbox.iLDM.CEMMeter.ILDM_UPDATA";
	public static String iLDMDataObject = "iLDMDataObject";
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private BluetoothDevice device;
	private BluetoothAdapter adapter;
	private Context context;
	private BluetoothSocket socket;

	public ConnectThread(BluetoothDevice device, BluetoothAdapter adapter, Context context) {
		this.device = device;
		this.adapter = adapter;
		this.context = context;
	}

	@Override
	public void run() {
		// One intent carries either the success or the failure extras. connectok is present in
		// both cases, so receivers can test it for "".
		Intent result = new Intent(connectflagAction);
		try {
			// A running discovery slows the connection down.
			adapter.cancelDiscovery();
			socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
			socket.connect();
		} catch (IOException e) {
			Log.e("ConnectThread", "connect failed: " + e.getMessage());
			// Closes a socket that was created but did not connect. socket is still null if
			// creation itself threw, and cancel allows that.
			cancel();
			result.putExtra(connectok, "");
			result.putExtra(connectfail, device.getAddress());
			context.sendBroadcast(result);
			return;
		}
		// Published only after connect returns, so SendMsg never writes to a socket that is still
		// connecting.
		BluetoothView.btSocket = socket;
		result.putExtra(connectok, device.getAddress());
		result.putExtra(connectokName, device.getName());
		context.sendBroadcast(result);
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			// Lines that parse rejects do not reset this. A garbled line between two frames
			// therefore does not lose a record.
			iLDMObj last = null;
			String frame;
			// readLine blocks until a whole line arrives. It returns null when the meter ends the
			// stream and throws when cancel closes the socket; either way the loop ends.
			while ((frame = reader.readLine()) != null) {
				iLDMObj ildmobj = iLDMObj.parse(frame);
				if (ildmobj == null) {
					continue;
				}
				// The record is stored before the frame is broadcast, so the screens show it.
				String recdata = ildmobj.getRecData(last);
				if (recdata != null) {
					GetCorrectRecData.AddRecData(recdata);
				}
				last = ildmobj;
				Intent intent = new Intent(iLDMupdataAction);
				intent.putExtra(iLDMDataObject, ildmobj);
				context.sendBroadcast(intent);
			}
		} catch (IOException e) {
			Log.e("ConnectThread", "link lost: " + e.getMessage());
		}
		// Reached after both end of stream and a read error, so the shared field is cleared and
		// the socket closed whenever reading stops.
		cancel();
	}

	/** Closes the link; the reading loop ends with it. */
	public void cancel() {
		if (BluetoothView.btSocket == socket) {
			BluetoothView.btSocket = null;
		}
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Sends the command of mode over the open link; without one it does nothing. */
	public static void SendMsg(BluetoothView.MeterMode mode) {
		// Read into a local once, so a cancel that sets the field to null after the check cannot
		// cause a null dereference.
		BluetoothSocket btSocket = BluetoothView.btSocket;
		if (btSocket == null) {
			return;
		}
		try {
			OutputStream out = btSocket.getOutputStream();
			// For example, MeterMode Area becomes "$MODE,Area\n". The newline ends the line the
			// same way the meter ends its frames.
			out.write(("$MODE," + mode.name() + "\n").getBytes("UTF-8"));
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
