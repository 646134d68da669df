/*
 * Shows a dialog that lists Bluetooth audio/video devices, pairs with the one the user taps and
 * starts a ConnectThread to it. The rows come from remembered devices in SharedPreferences and
 * from devices found during discovery. listmap holds the rows, keyed "name", "mac" and "flag", and
 * the SimpleAdapter displays it; lstDevicesMAC keeps the same MACs for duplicate checks. The one
 * broadcast receiver updates each row's status text from bond, link and connect-result events, and
 * it saves the name of a device once it connects. show() registers that receiver the first time it
 * fills the list, dismiss() only hides the dialog, and close() unregisters the receiver and
 * cancels any connection.
 */
package com.norribex.client.Meterbox.iLDM.CEMMeter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.norribex.client.Meterbox.iLDM.toolcraft.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BluetoothView extends Dialog{
	BluetoothAdapter btAdapt;
	Button search;
	/**
	 * Each row map is rebuilt or appended in step with lstDevicesMAC; any change to it must be
	 * followed by notifyDataSetChanged on the adapter for the list to redraw.
	 */
	List<Map<String, Object>> listmap;
	ListView listview;
	TextView title;
	Context context;
	private List<String> lstDevicesMAC;
	private boolean chicksearch=false;
	/**
	 * Guards registerReceiver so the receiver is added at most once, and lets close() unregister
	 * only when it was actually added.
	 */
	private boolean registered=false;
	/**
	 * Preference file whose keys are device MACs and whose values are the display names;
	 * saveDeviceinfo keeps it to at most five entries.
	 */
	private String PREFS_NAME="BluetoothDeviceName";
	private String coninfo="";
	private String coninfo2="";
	private String coninfo3="";
	private String coninfo4="";
	private String parinfo="";
	private String parinfo2="";
	private String parinfo3="";
	private String parinfo4="";
	private String bluttoothMark="";
	private String ReNamebluttooth="";
	private View listviewlongVIew;
	public static BluetoothSocket btSocket;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialoglayout);
		coninfo=RtoString(R.string.Bluetooth_ConnectInfo1);
		coninfo2=RtoString(R.string.Bluetooth_ConnectInfo2);
		coninfo3=RtoString(R.string.Bluetooth_ConnectInfo3);
		coninfo4=RtoString(R.string.Bluetooth_ConnectInfo4);
		parinfo=RtoString(R.string.Bluetooth_Parinfo1);
		parinfo2=RtoString(R.string.Bluetooth_Parinfo2);
		parinfo3=RtoString(R.string.Bluetooth_Parinfo3);
		parinfo4=RtoString(R.string.Bluetooth_Parinfo4);
		bluttoothMark=RtoString(R.string.Bluetooth_Rename1);
		ReNamebluttooth=RtoString(R.string.Bluetooth_Rename2);
		lstDevicesMAC=new ArrayList<String>();
		search=(Button) this.findViewById(R.id.dialog_image_search);
		search.setOnClickListener(new onchick());
		title=(TextView) this.findViewById(R.id.Bluetooth_dialogTitle);
		listview=(ListView) this.findViewById(R.id.dialog_listview);
		listmap=new ArrayList<Map<String,Object>>();
		listview.setOnItemClickListener(new listviewitemchick());
		listview.setOnItemLongClickListener(new listviewlongclick());
		// The from/to arrays pair up by position: "name" goes to the name view, "mac" to the MAC
		// view and "flag" to the status view.
		SimpleAdapter listadapter=new SimpleAdapter(getContext(), listmap, R.layout.dialog_listviewitem, new String[]{"name","mac","flag"}, new int[]{R.id.dialoglistviewName,R.id.dialoglistviewMac,R.id.dialoglistviewconnectFlag});
		listview.setAdapter(listadapter);
		btAdapt=BluetoothAdapter.getDefaultAdapter();//用于获取手机本身的蓝牙设备，如果为空则手机本身不支持蓝牙
	}
	
	public BluetoothView(Context context) {
		super(context);
		this.context=context;
	}

	public BluetoothView(Context context, int theme) {
		super(context, theme);
		this.context=context;
	}
	
	/**
	 * When the adapter is off, this asks the hosting Activity to enable it, so context must be an
	 * Activity; the list is then filled later by the scan-mode-change broadcast. The receiver is
	 * registered in both cases so that broadcast can arrive.
	 */
	private void showBondedDevice(){
        if(btAdapt != null) {
            if(! btAdapt.isEnabled()) {
                Intent TurnOnBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                ((Activity)context).startActivityForResult(TurnOnBtIntent, 1);
            }else{
            	setbluetoothlistview();
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
            intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
            //设备断开
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            intentFilter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
            intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            // Lets the result broadcast of ConnectThread reach the same receiver as the system
            // Bluetooth events.
            intentFilter.addAction(ConnectThread.connectflagAction);
            if(!registered) context.registerReceiver(searchDevices,intentFilter);
            registered=true;
        }
}
	
	/**
	 * Holds at most one connection attempt; every place that starts a new one cancels the previous
	 * one first.
	 */
	private ConnectThread conthread;
	
	private BroadcastReceiver searchDevices=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			Log.d("==============>", "蓝牙信息："+action);
			Bundle b = intent.getExtras();
			if(b!=null){
			Object[] lstName = b.keySet().toArray();
				for (int i = 0; i < lstName.length; i++) {
					String keyName = lstName[i].toString();
					Log.e("===>"+keyName,String.valueOf(b.get(keyName)));
				}
			}

			// Any event that carries a device whose major class is not AUDIO_VIDEO is dropped
			// here, including link and bond events. Adapter-level actions and the connect result
			// carry no device, so they pass through.
			BluetoothDevice device=intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if(device!=null){
				int type=device.getBluetoothClass().getMajorDeviceClass();
				if(type!=BluetoothClass.Device.Major.AUDIO_VIDEO){
					return;
				}
			}
			if (BluetoothDevice.ACTION_FOUND.equals(action))
			{
				// A found device is skipped when its MAC is already saved, since
				// setbluetoothlistview has listed it already. It is also skipped when it is
				// already a row or has a null or empty name.
				SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				Map<String, ?> maps=settings.getAll();
				if (maps.containsKey(device.getAddress()))
				{
				}
				else if (lstDevicesMAC.indexOf(device.getAddress())==-1 && device.getName()!=null && !device.getName().equals(""))
				{
					addlistview(device);
				}
			}
			else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action))
			{
					// Only BOND_BONDING and BOND_BONDED change state. Bonding stops discovery and
					// marks the row; bonded starts the connection that a tap on an unpaired row
					// could not start directly.
					switch(device.getBondState()){ //检查配对状态，并作出相应的操作
					case BluetoothDevice.BOND_NONE:
						Log.d("BlueToothTestActivity", "取消配对");
						break;
					case BluetoothDevice.BOND_BONDING:
						if(btAdapt.isDiscovering()){
							btAdapt.cancelDiscovery();
						}
						Log.d("BlueToothTestActivity", "正在配对......");
						setflagText(device.getAddress(),parinfo);
						return;
					case BluetoothDevice.BOND_BONDED:
						Log.d("BlueToothTestActivity", "完成配对");
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if(conthread!=null) conthread.cancel();
						// The previous attempt is cancelled on the line above, so a new bond never
						// leaves two connect threads running.
						conthread=new ConnectThread(device,btAdapt,context);
						conthread.start();
						return;
					default:
						break; 
					}
					Log.d("BlueToothTestActivity", "蓝牙状态" + device.getBondState()+"");
			}
			else if(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)){
				setbluetoothlistview();
				// chicksearch is set by the search button while the adapter is off; the next
				// scan-mode change consumes it and starts one discovery, so a search requested while
				// the adapter was off starts once it comes on.
				if(chicksearch){
					btAdapt.startDiscovery();
					title.setText(R.string.Bluetooth_Searching);
					chicksearch=false;
				}
			}
			else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){
				title.setText(R.string.Bluetooth_Searched);
			}
			else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)){
				// The row text changes but the connection thread is left alone; show() keeps the
				// existing rows because listmap is not empty.
				setflagText(device.getAddress(),coninfo2);
				show();
				// A dropped link also re-shows the dialog so another device can be chosen.
				Toast.makeText(context, coninfo2, Toast.LENGTH_LONG).show();
			}
			else if(BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)){
				setflagText(device.getAddress(),coninfo);
			}
			else if (ConnectThread.connectflagAction.equals(action)) {
						// On success the name shown in the row is preferred over the name in the
						// broadcast, so a user rename survives. With an empty row name, for
						// example when the MAC has no row, the broadcast name is saved instead.
						String deviceaddress=intent.getExtras().getString(ConnectThread.connectok);
						String devicename=intent.getExtras().getString(ConnectThread.connectokName);
						if(deviceaddress!=null&&deviceaddress.equals("")==false)
						{
							String divicename=setflagText(deviceaddress, coninfo3);
							dismiss();
							if(divicename!=null&&divicename.equals("")==false){
								saveDeviceinfo(deviceaddress, divicename);
							}else{
								saveDeviceinfo(deviceaddress, devicename);
							}
						}
						else
						{
							// On failure the address comes from the connectfail extra; setflagText
							// returns "" and changes nothing when that address has no row.
							deviceaddress=intent.getExtras().getString(ConnectThread.connectfail);
							setflagText(deviceaddress, coninfo4);
						}
					}
		}
	};
	
	/**
	 * Rebuilds the list from saved devices only, and only while the adapter is fully on. Rows
	 * added by discovery are discarded, and every saved row starts with the parinfo4 status.
	 */
	private void setbluetoothlistview(){
		if(btAdapt==null||btAdapt.getState()!=BluetoothAdapter.STATE_ON){
			return;
		}
		listmap.clear();
		lstDevicesMAC.clear();
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Map<String, ?> maps=settings.getAll();
		for (Map.Entry<String, ?> entry:maps.entrySet()) {
			Object key=entry.getKey();
			Object value=entry.getValue();
			// Only keys containing a colon are listed, so a key like 00:11:22:33:44:55 becomes a
			// row while an empty or colon-free key is ignored.
			if(key==null||key.equals("")||key.toString().contains(":")==false) continue;
			Map<String, Object> map=new HashMap<String, Object>();
			map.put("name", value);
			map.put("mac", key);
			map.put("flag", parinfo4);
			lstDevicesMAC.add(key.toString());
			listmap.add(map);
		}
		((SimpleAdapter)listview.getAdapter()).notifyDataSetChanged();
	}
	
	/**
	 * A discovered device gets parinfo3 when unbonded and parinfo2 when bonding or bonded.
	 */
	private void addlistview(BluetoothDevice device){
		if(device!=null){
			Map<String, Object> map=new HashMap<String, Object>();
			map.put("name", device.getName());
			map.put("mac", device.getAddress());
			if(device.getBondState()==BluetoothDevice.BOND_NONE){
				map.put("flag", parinfo3);
			}else{
				map.put("flag", parinfo2);
			}
			listmap.add(map);
			lstDevicesMAC.add(device.getAddress());
			((SimpleAdapter)listview.getAdapter()).notifyDataSetChanged();
		}
	}
	
	@Override
	public void show() {
		// The device list is set up only while the list is empty, and the receiver registered only
		// once; re-showing a filled dialog keeps the rows and their status text.
		super.show();
		if(btAdapt!=null)
		{
			if(listmap.size()==0)
				showBondedDevice();
		}
		else
		{
			// Without an adapter the dialog is closed for real through super.dismiss(), not merely
			// hidden.
			Toast.makeText(getContext(), RtoString(R.string.Bluetooth_OpenFail), Toast.LENGTH_LONG).show();
			super.dismiss();
		}
	}
	
	@Override
	public void dismiss() {
		Log.e("======>", "隐藏");
		this.hide();
	}
	
	/**
	 * Full teardown. Because btAdapt becomes null, a later show() on this instance only shows the
	 * open-failure toast and dismisses.
	 */
	public void close() {
		super.dismiss();
		btAdapt=null;
		listmap.clear();
		if(registered) context.unregisterReceiver(searchDevices);
		lstDevicesMAC.clear();
		cancelConnect();
	}
	public void cancelConnect(){
		if(conthread!=null) conthread.cancel();
	}
	
	private String RtoString(int id){
		return getContext().getResources().getString(id);
	}
	
	/**
	 * Marks the first row whose MAC matches and returns that row's name. It returns "" when no row
	 * matches or the name is null.
	 */
	private String setflagText(String deviceMac,String flag){
		Map<String, Object> map;
		String divicename="";
		for(int i=0;i<listmap.size();i++){
			 map=listmap.get(i);
			 if(map.get("mac").equals(deviceMac)){
				 map.put("flag", flag);
				 ((SimpleAdapter)listview.getAdapter()).notifyDataSetChanged();
				 divicename=map.get("name")!=null?map.get("name").toString():"";
				 break;
			 }
		}
		return divicename;
	}
	
	class listviewitemchick implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			String name=((TextView)arg1.findViewById(R.id.dialoglistviewName)).getText().toString();
			// Only the MAC read from the row is used to look up the remote device; discovery is
			// stopped before pairing or connecting.
			String mac=((TextView)arg1.findViewById(R.id.dialoglistviewMac)).getText().toString();
			String flag=((TextView)arg1.findViewById(R.id.dialoglistviewconnectFlag)).getText().toString();
			BluetoothDevice btDev =btAdapt.getRemoteDevice(mac);
			if(btAdapt.isDiscovering()){
				btAdapt.cancelDiscovery();
			}
			try {
				Boolean ret=false;
				// An unbonded device is paired through createBond called by reflection; its
				// connection starts later from the BOND_BONDED broadcast. A bonded device connects
				// at once, and a device still bonding gets no action.
				if(btDev.getBondState()==BluetoothDevice.BOND_NONE){
					Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
					ret=(Boolean)createBondMethod.invoke(btDev);
					Log.e("============>", "配对返回信息"+ret);
				}else if(btDev.getBondState()==BluetoothDevice.BOND_BONDED){
					if(conthread!=null) conthread.cancel();
					conthread=new ConnectThread(btDev,btAdapt,context);
					conthread.start();
				}
			} catch (Exception e) {
				if(conthread!=null) conthread.cancel();
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Both buttons only cancel the box; neither passes anything back.
	 */
	public void ShowMessBox(String msg){
		new AlertDialog.Builder(context).setTitle("Info").setMessage(msg)
		.setPositiveButton(RtoString(R.string.Camera_ok), new android.content.DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int whichButton) {  
                dialog.cancel();
            }  
        }).setNeutralButton(RtoString(R.string.Camera_retake), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		})
        .show();
	}
	
	class listviewlongclick implements AdapterView.OnItemLongClickListener{

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {
			// Kept in a field because the rename dialog's OK handler runs later and needs this
			// row's views to read the MAC and show the new name.
			listviewlongVIew=arg1;
			String name=((TextView)arg1.findViewById(R.id.dialoglistviewName)).getText().toString();
			inputDeviceName(name);
			return true;
		}
	}
	
	/**
	 * Offers the current name for editing. OK saves it under the row's MAC; the negative button
	 * closes the dialog without saving.
	 */
	private void inputDeviceName(String defaultName){
		final EditText puttxt=new EditText(context);
		puttxt.setText(defaultName);
		puttxt.setHint(bluttoothMark);
		AlertDialog.Builder dialog=new AlertDialog.Builder(context);
		dialog.setTitle(ReNamebluttooth);
		dialog.setView(puttxt);
		dialog.setPositiveButton(RtoString(R.string.Camera_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				String newname=puttxt.getText().toString();
				String mac=((TextView)listviewlongVIew.findViewById(R.id.dialoglistviewMac)).getText().toString();
				saveDeviceinfo(mac, newname);
				((TextView)listviewlongVIew.findViewById(R.id.dialoglistviewName)).setText(newname);
				// The row's map takes the new name too, so a later connection saves it, not the old one.
				for(int i=0;i<listmap.size();i++){
					if(listmap.get(i).get("mac").equals(mac)) listmap.get(i).put("name", newname);
				}
			}
		});
		dialog.setNegativeButton(RtoString(R.string.Camera_retake), null);
		dialog.show();
	}
	
	/**
	 * Saves or overwrites the name for a MAC. A MAC that is already saved is overwritten without
	 * removing anything.
	 */
	private void saveDeviceinfo(String deviceMac,String devicename){
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Map<String, ?> maps=settings.getAll();
		SharedPreferences.Editor editor = settings.edit();
		// A sixth new MAC first evicts one entry, whichever key the map's iterator yields last, so
		// five saved plus one new leaves five.
		if(maps.containsKey(deviceMac)==false&&maps.size()>=5){
			Set<String> keys=maps.keySet();
			Object o=null;
			if(keys!=null){
				for(Iterator<String> iterator=keys.iterator();iterator.hasNext();){
					 o=iterator.next();
				}
				// The cap check guarantees at least five keys, so the loop has assigned o before
				// it is used here.
				editor.remove(o.toString());
			}
		}
		editor.putString(deviceMac, devicename);
		editor.commit();
	}
	
	/**
	 * With the adapter off, a tap only records the request and asks to enable it; the search
	 * starts on the next scan-mode change. With it on, a running discovery is cancelled and a new
	 * one started.
	 */
	class onchick implements View.OnClickListener{
		@Override
		public void onClick(View arg0) {
			if(arg0==search){
				if(btAdapt != null) {
					if (!btAdapt.isEnabled()) {
						chicksearch=true;
						Intent TurnOnBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						((Activity) context).startActivityForResult(TurnOnBtIntent, 1);
					}else{
						if(btAdapt.isDiscovering()){
							btAdapt.cancelDiscovery();
							}
						btAdapt.startDiscovery();
						title.setText(R.string.Bluetooth_Searching);
					}
				}
			}
		}
	}
	
	/**
	 * Nested enum of measurement modes, independent of the dialog's state; other code names it as
	 * BluetoothView.MeterMode.
	 */
	public enum MeterMode{
		/**
		 * 单次模式
		 */
		Single,
		/**
		 * 连续模式
		 */
		Continuous,
		/**
		 * 面积
		 */
		Area,
		/**
		 * 体积；
		 */
		Volume,
		/**
		 * 间接测高/三角高；
		 */
		TwoTriangle,
		/**
		 * 三角高(AC)；
		 */
		ThreeTriangle1,
		/**
		 * 三角高(AD)；
		 */
		ThreeTriangle2,
		/**
		 * 对边距离；
		 */
		DipDistance,
		/**
		 * 值加；
		 */
		Addition,
		/**
		 * 值减
		 */
		subtraction,
		/**
		 * 定时；
		 */
		Timing,
		/**
		 * 间隔；
		 */
		Stakeout,
		/**
		 * 水平方向自动测量模式；
		 */
		AutoHorizontal,
		/**
		 * 垂直方向自动测量模式；
		 */
		AutoVertical,
		/**
		 * 全角高 (ac)；
		 */
		AutoThreeTriangle1,
		/**
		 * 全角高 (ad)；
		 */
		AutoThreeTriangle2;
	}
}
