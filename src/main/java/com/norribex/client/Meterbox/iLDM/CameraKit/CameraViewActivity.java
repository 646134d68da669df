/*
 * Shows either a live camera preview or a previously chosen picture, with readings from a
 * Bluetooth meter laid over it. A broadcast receiver is registered in onCreate and unregistered in
 * onDestroy. It handles connect, disconnect and data-update intents. Data updates fill four text
 * lines, the scrolling cache text, the device position image and the laser animation, and they
 * feed Recmode. To make an icon blink, Recmode starts an ImageThread, which posts alternating
 * messages every 500 ms to the static UpdataviewHandler; the shared volatile LastThreadID decides
 * which thread may keep posting. Mode buttons step through per-button tag cycles and send the
 * chosen meter mode through ConnectThread.SendMsg.
 */
package com.norribex.client.Meterbox.iLDM.CameraKit;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.client.Meterbox.Protocal.iLDMObj;
import com.norribex.client.Meterbox.iLDM.CEMMeter.BluetoothView;
import com.norribex.client.Meterbox.iLDM.CEMMeter.ConnectThread;
import com.norribex.client.Meterbox.iLDM.EditImage.EditBitmapActivity;
import com.norribex.client.Meterbox.iLDM.toolcraft.R;

import java.util.ArrayList;

public class CameraViewActivity extends Activity {

	Button SelectImageEdit;

	Button SelectImageCancel;

	/**
	 * Each Mode_ button keeps an Integer tag that marks its place in a cycle of meter modes;
	 * onCreate sets every tag to 1, the first step of each cycle.
	 */
	Button Mode_Area;

	Button Mode_AddandSub;

	Button Mode_Timing;

	Button Mode_Measure;

	Button Mode_MaxandMin;

	Button Mode_Triangle;

	Button Mode_Angle;

	/**
	 * Record-mode icon; Recmode hides it for codes 2, 9, 10 and 11 and shows it for the others it
	 * handles.
	 */
	ImageView RecType;

	/**
	 * The two frames of the blink: UpdataviewHandler shows defaultRecTypeImage on message 0 and
	 * updataRecTypeImage on message 1; both are written by Recmode and read by the handler on the
	 * UI thread.
	 */
	int defaultRecTypeImage;
	int updataRecTypeImage;

	/**
	 * Visible only when the activity was opened with a chosen picture; CameraLayout is its
	 * counterpart for camera mode.
	 */
	RelativeLayout SelectImageLinearLayout;

	ImageView selectimage;

	RelativeLayout CameraLayout;

	LinearLayout ShowDataLayout;
	HorizontalScrollView mScrollView;

	RelativeLayout CamerViewMainLayout;

	LinearLayout toolLayout;

	Button bluetoothbutton;

	Button photograph;

	Button Camera_cancal;

	Button Camera_user;

	/**
	 * Toggles ShowDataLayout; the receiver shows it on a successful connect and hides it on
	 * disconnect.
	 */
	Button DataShowFlag;

	/**
	 * Stays null when the activity was opened with a chosen picture, so camera calls are guarded
	 * or reachable only in camera mode.
	 */
	CameraPreview cameraview;

	IntentFilter intentFilter;

	/**
	 * Created on the first Bluetooth button press, reused after that, and closed in onDestroy.
	 */
	BluetoothView dialog;

	ArrayList<String> iLDM_BluetoothData;

	TextView iLDMdata1;

	TextView iLDMdata2;

	TextView iLDMdata3;

	TextView iLDMdata4;

	TextView bluetooth_data3Mode;

	TextView iLDMCacheShow;

	ImageView Devicestatus;

	ImageView Devicestatus_ON;
	/**
	 * Built in onCreate from two laser frames of 1000 ms each, looping until stopped.
	 */
	private AnimationDrawable Devicestatus_ONAnimation = null;

	/**
	 * Most recently started blink thread; Recmode hands newer meter objects to it instead of
	 * starting a second one.
	 */
	ImageThread updataimage;

	/**
	 * Id of the one ImageThread allowed to keep posting, or -1 when none should run; volatile
	 * because the UI thread writes it and the background loop reads it.
	 */
	volatile long LastThreadID = -1;

	/**
	 * Static and replaced on each onCreate; ImageThread posts to whichever instance is current.
	 */
	public static Handler handler;

	public static String IntentListdataKey = "CameraViewActivity_iLDM_BluetoothData";

	public static String IntentBitmapKey = "CameraView_Bitmap";

	/**
	 * Runs on the main thread, so it can touch views directly; registered in onCreate for the
	 * three actions below.
	 */
	private BroadcastReceiver ildm_150Receiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String deviceaddress;
			// A null or empty address in the connect broadcast means the connection failed, so the
			// UI drops back to the disconnected state.
			if (ConnectThread.connectflagAction.equals(action)) {
				deviceaddress = intent.getExtras().getString(
						ConnectThread.connectok);
				if (deviceaddress == null || deviceaddress.equals("")) {
					iLDMdata4.setText(getResources().getString(
							R.string.Measure_ConnectFiag));
					// Resetting the token makes any running ImageThread leave its loop and post a
					// final message 0.
					LastThreadID = -1;
					Devicestatus_ONAnimation.stop();
					RecType.setVisibility(View.GONE);
					Devicestatus_ON.setImageResource(R.drawable.measurelaser2);
					Devicestatus.setImageResource(R.drawable.measuremeterbottom_down);
				} else {
					iLDMdata4.setText(getResources().getString(
							R.string.Measure_Connected));
					Devicestatus.setImageResource(R.drawable.measuremeterbottom);
					if (DataShowFlag.getVisibility() == View.GONE) {
						DataShowFlag.setVisibility(View.VISIBLE);
					}
				}
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
				iLDMdata1.setText("");
				iLDMdata2.setText("");
				iLDMdata3.setText("");
				iLDMdata4.setText(getResources().getString(
						R.string.Measure_ConnectFiag));
				LastThreadID = -1;
				Devicestatus_ONAnimation.stop();
				Devicestatus_ON.setImageResource(R.drawable.measurelaser2);
				Devicestatus.setImageResource(R.drawable.measuremeterbottom_down);
				if (DataShowFlag.getVisibility() == View.VISIBLE) {
					DataShowFlag.setVisibility(View.GONE);
				}
			} else if (ConnectThread.iLDMupdataAction.equals(action)) {
				if (intent != null) {
					Bundle bundle = intent.getExtras();
					if (bundle != null) {
						iLDMObj ildmobj = (iLDMObj) bundle
								.getSerializable(ConnectThread.iLDMDataObject);
						if (ildmobj != null) {
							iLDMdata1.setText(ildmobj.getStrDataline1());
							iLDMdata2.setText(ildmobj.getStrDataline2());
							iLDMdata3.setText(ildmobj.getStrDataline3());
							iLDMdata4.setText(ildmobj.getStrDataline4());
							// The cached records are redrawn and, once laid out, scrolled fully
							// right, so the newest entry stays visible.
							iLDMCacheShow.setText(GetCorrectRecData
									.GetRecDataStr(true));
							mScrollView.post(new Runnable() {
								public void run() {
									mScrollView.fullScroll(View.FOCUS_RIGHT);
								}
							});
							mScrollView.invalidate();
							DevicestatusMode(ildmobj.getMeasureLocation());
							if (ildmobj.getStrDataline4().lastIndexOf("-") > 1) {
								Devicestatus_ONMode(true);
							} else {
								Devicestatus_ONMode(false);
							}
							Recmode(ildmobj);
						}
					}
				}
			}
		}
	};

	/**
	 * Puts the capture bar back into its before-capture state; tag 0 means the cancel button
	 * closes the activity instead of retaking.
	 */
	@Override
	protected void onPause() {
		photograph.setVisibility(View.VISIBLE);
		Camera_user.setVisibility(View.GONE);
		Camera_cancal.setTag(0);
		Camera_cancal.setBackgroundResource(R.drawable.camera_cancel);
		iLDM_BluetoothData.clear();
		iLDMCacheShow.setText("");
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler is created before any view work, so that whichever ImageThread starts next
		// has a handler to post to.
		handler = new UpdataviewHandler();
		setContentView(R.layout.cameraviewlayout);
		CameraLayout = (RelativeLayout) this.findViewById(R.id.CameraLayout);
		SelectImageLinearLayout = (RelativeLayout) this
				.findViewById(R.id.SelectImageLinearLayout);
		CamerViewMainLayout = (RelativeLayout) this
				.findViewById(R.id.CamerViewMainLayout);
		toolLayout = (LinearLayout) this.findViewById(R.id.toolLayout);
		String selectType = this.getIntent().getStringExtra(
				MeasureActivity.selectType);
		// Any value other than "Camrea" is treated as the chosen-picture path, which shows
		// CameraPreview.CamreaImage.
		if (selectType.equals("Camrea")) {
			// 如果是快拍进入此页面
			SelectImageLinearLayout.setVisibility(View.GONE);
			cameraview = new CameraPreview(this);
			// The preview's existing layout params are reused and gain an ABOVE rule, so the
			// preview ends at the top of toolLayout.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cameraview
					.getLayoutParams();
			params.addRule(RelativeLayout.ABOVE, R.id.toolLayout);
			cameraview.setLayoutParams(params);
			// Index 0 makes the preview the first child, so every other child of the main layout
			// is drawn on top of it.
			CamerViewMainLayout.addView(cameraview, 0);
		} else {
			// 如果是选择图片后进入此页面
			CameraLayout.setVisibility(View.GONE);
			selectimage = new ImageView(this);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			selectimage.setLayoutParams(params);
			selectimage.setImageBitmap(CameraPreview.CamreaImage);
			selectimage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			CamerViewMainLayout.addView(selectimage, 0);
		}
		// GetCorrectRecData is cleared before the receiver is registered, so no data update can
		// reach GetRecDataStr ahead of the clear.
		GetCorrectRecData.clear();
		// 注册广播接收器
		intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectThread.connectflagAction);
		intentFilter.addAction(ConnectThread.iLDMupdataAction);
		intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		registerReceiver(ildm_150Receiver, intentFilter);
		bluetoothbutton = (Button) this.findViewById(R.id.bluetoothbutton);
		bluetoothbutton.setOnClickListener(new onchicked());
		photograph = (Button) this.findViewById(R.id.photograph);
		photograph.setOnClickListener(new onchicked());
		Camera_cancal = (Button) this.findViewById(R.id.Camera_cancal);
		// Tag 0 means "close the activity" and tag 1 means "discard the taken picture";
		// UpdataviewHandler message 3 switches it to 1.
		Camera_cancal.setTag(0);
		Camera_cancal.setOnClickListener(new onchicked());
		Camera_user = (Button) this.findViewById(R.id.Camera_user);
		Camera_user.setOnClickListener(new onchicked());
		DataShowFlag = (Button) this.findViewById(R.id.DataShowFlag);
		DataShowFlag.setOnClickListener(new onchicked());
		ShowDataLayout = (LinearLayout) this
				.findViewById(R.id.ShowDataLayout);
		iLDMdata1 = (TextView) this.findViewById(R.id.bluetooth_data1);
		iLDMdata2 = (TextView) this.findViewById(R.id.bluetooth_data2);
		iLDMdata3 = (TextView) this.findViewById(R.id.bluetooth_data3);
		iLDMdata4 = (TextView) this.findViewById(R.id.bluetooth_data4);
		bluetooth_data3Mode = (TextView) this
				.findViewById(R.id.bluetooth_data3Mode);
		iLDMCacheShow = (TextView) this.findViewById(R.id.ildm_CacheDataShow);
		mScrollView = (HorizontalScrollView) this
				.findViewById(R.id.ildm_CacheDataShow_ScrollView);
		// Only ever cleared, in onPause, within this class.
		iLDM_BluetoothData = new ArrayList<String>();
		Devicestatus = (ImageView) this.findViewById(R.id.Devicestatus);
		Devicestatus_ON = (ImageView) this.findViewById(R.id.Devicestatus_ON);
		// The same drawable object is both set on Devicestatus_ON and started, so stop() freezes
		// it; callers swap in the still image afterwards.
		Devicestatus_ONAnimation = new AnimationDrawable();
		Devicestatus_ONAnimation.addFrame(IDtoDrawable(R.drawable.measurelaser),
				1000);
		Devicestatus_ONAnimation.addFrame(
				IDtoDrawable(R.drawable.measurelaser2), 1000);
		Devicestatus_ONAnimation.setOneShot(false);
		RecType = (ImageView) this.findViewById(R.id.RecType);
		Mode_Area = (Button) this.findViewById(R.id.Mode_Area);
		Mode_AddandSub = (Button) this.findViewById(R.id.Mode_AddandSub);
		Mode_Timing = (Button) this.findViewById(R.id.Mode_Timing);
		Mode_Measure = (Button) this.findViewById(R.id.Mode_Measure);
		Mode_MaxandMin = (Button) this.findViewById(R.id.Mode_MaxandMin);
		Mode_Triangle = (Button) this.findViewById(R.id.Mode_Triangle);
		Mode_Angle = (Button) this.findViewById(R.id.Mode_Angle);
		Mode_Area.setOnClickListener(new modeButtonClick());
		Mode_AddandSub.setOnClickListener(new modeButtonClick());
		Mode_Timing.setOnClickListener(new modeButtonClick());
		Mode_Measure.setOnClickListener(new modeButtonClick());
		Mode_MaxandMin.setOnClickListener(new modeButtonClick());
		Mode_Triangle.setOnClickListener(new modeButtonClick());
		Mode_Angle.setOnClickListener(new modeButtonClick());
		Mode_Area.setTag(1);
		Mode_AddandSub.setTag(1);
		Mode_Timing.setTag(1);
		Mode_Measure.setTag(1);
		Mode_MaxandMin.setTag(1);
		Mode_Triangle.setTag(1);
		Mode_Angle.setTag(1);
		SelectImageEdit = (Button) this.findViewById(R.id.SelectImageEdit);
		SelectImageCancel = (Button) this.findViewById(R.id.SelectImageCancel);
		SelectImageEdit.setOnClickListener(new onchicked());
		// Both select-image buttons are wired in every mode, although their layout is hidden in
		// camera mode.
		SelectImageCancel.setOnClickListener(new onchicked());
	}

	/** 把资源文件转换为drawable */
	private Drawable IDtoDrawable(int redid) {
		return getResources().getDrawable(redid);
	}

	/**
	 * Releases the camera, closes the dialog, unregisters the receiver registered in onCreate, and
	 * sets the token to -1 so that no blink thread keeps posting to the handler.
	 */
	@Override
	public void onDestroy() {
		if (cameraview != null) {
			cameraview.releaseCamera();
		}
		if (dialog != null) {
			dialog.close();
		}
		dialog = null;
		this.unregisterReceiver(ildm_150Receiver);
		LastThreadID = -1;
		super.onDestroy();
	}

	/** 未在预览已拍照片时拍照 */
	private void cameraviewchick() {
		// Called both by the photograph button and by the ENTER key.
		if (cameraview != null && cameraview.isPreview() == false) {
			cameraview.takePicture();
		}
	}

	/** 设置没体位置 */
	private void DevicestatusMode(int location) {
		int imageid = 0;
		switch (location) {
		case 1:
			imageid = R.drawable.measuremetertop;
			break;
		case 2:
			imageid = R.drawable.measuremeterbottom;
			break;
		case 3:
			imageid = R.drawable.measuremeterend;
			break;
		case 4:
			imageid = R.drawable.measuremetertripod;
			break;
		}
		Devicestatus.setBackgroundResource(imageid);
	}

	/** 设置激光灯的显示和停止 */
	private void Devicestatus_ONMode(boolean flag) {
		if (flag) {
			Devicestatus_ON.setImageDrawable(Devicestatus_ONAnimation);
			Devicestatus_ONAnimation.start();
		} else {
			Devicestatus_ON.setImageResource(R.drawable.measurelaser2);
			Devicestatus_ONAnimation.stop();
		}
	}

	private void Recmode(iLDMObj ildmobj) {
		switch (ildmobj.getRecMode()) {
		case 1:
			LastThreadID = -1;
			if (RecType.getVisibility() == View.GONE)
				RecType.setVisibility(View.VISIBLE);
			RecType.setImageResource(R.drawable.measuremaxmin);
			defaultRecTypeImage = R.drawable.measuremaxmin;
			break;
		case 2:
			LastThreadID = -1;
			RecType.setVisibility(View.GONE);
			break;
		// For example, line1 "1.234m", line2 "--.---" and line4 "--.---" give default measurearea
		// and highlight measureareaw; with the token at -1, a new thread blinks between them.
		case 3:
			if (RecType.getVisibility() == View.GONE)
				RecType.setVisibility(View.VISIBLE);
			defaultRecTypeImage = R.drawable.measurearea;
			if ((ildmobj.getStrDataline1() != null)
					&& ildmobj.getStrDataline1().contains("-")) {
				updataRecTypeImage = R.drawable.measureareal;
			} else if ((ildmobj.getStrDataline2() != null)
					&& ildmobj.getStrDataline2().contains("-")) {
				updataRecTypeImage = R.drawable.measureareaw;
			} else {
				RecType.setImageResource(R.drawable.measurearea);
			}

			if ((ildmobj.getStrDataline4() != null)
					&& !ildmobj.getStrDataline4().contains("-")) {
				LastThreadID = -1;
				RecType.setImageResource(R.drawable.measurearea);
			} else {
				if (LastThreadID == -1) {
					updataimage = new ImageThread(ildmobj);
					updataimage.start();
				} else {
					if (updataimage != null) {
						updataimage.setiLDMObj(ildmobj);
					}
				}
			}
			break;
		case 4:
			if (RecType.getVisibility() == View.GONE)
				RecType.setVisibility(View.VISIBLE);
			defaultRecTypeImage = R.drawable.measurevol;
			if ((ildmobj.getStrDataline1() != null)
					&& ildmobj.getStrDataline1().contains("-")) {
				updataRecTypeImage = R.drawable.measurevoll;
			} else if ((ildmobj.getStrDataline2() != null)
					&& ildmobj.getStrDataline2().contains("-")) {
				updataRecTypeImage = R.drawable.measurevolw;
			} else if ((ildmobj.getStrDataline3() != null)
					&& ildmobj.getStrDataline3().contains("-")) {
				updataRecTypeImage = R.drawable.measurevolh;
			} else {
				RecType.setImageResource(R.drawable.measurevol);
			}

			if ((ildmobj.getStrDataline4() != null)
					&& !ildmobj.getStrDataline4().contains("-")) {
				LastThreadID = -1;
				RecType.setImageResource(R.drawable.measurevol);
			} else {
				if (LastThreadID == -1) {
					updataimage = new ImageThread(ildmobj);
					updataimage.start();
				} else {
					if (updataimage != null) {
						updataimage.setiLDMObj(ildmobj);
					}
				}
			}
			break;
		case 5:
			if (RecType.getVisibility() == View.GONE)
				RecType.setVisibility(View.VISIBLE);
			defaultRecTypeImage = R.drawable.measureangleright;
			if ((ildmobj.getStrDataline1() != null) && ildmobj.getStrDataline1().contains("-")) {
				updataRecTypeImage = R.drawable.measureanglerightc;
			} else if ((ildmobj.getStrDataline2() != null) && ildmobj.getStrDataline2().contains("-")) {
				updataRecTypeImage = R.drawable.measureanglerightb;
			} else {
				RecType.setImageResource(R.drawable.measureangleright);
			}
			
			if ((ildmobj.getStrDataline4() != null) && !ildmobj.getStrDataline4().contains("-")){
				LastThreadID = -1;
				RecType.setImageResource(R.drawable.measureangleright);
			}else{
				if (LastThreadID == -1) {
					updataimage = new ImageThread(ildmobj);
					updataimage.start();
				}else {
					if (updataimage != null){
						updataimage.setiLDMObj(ildmobj);
					}
				}
			}
			break;
		case 6:
			if (RecType.getVisibility() == View.GONE)
				RecType.setVisibility(View.VISIBLE);
			defaultRecTypeImage = R.drawable.measureangle;
			if ((ildmobj.getStrDataline1() != null) && ildmobj.getStrDataline1().contains("-")){
				updataRecTypeImage = R.drawable.measureanglec1;
			}else if ((ildmobj.getStrDataline2() != null) && ildmobj.getStrDataline2().contains("-")){
				updataRecTypeImage = R.drawable.measureangleb;
			}else if ((ildmobj.getStrDataline3() != null) && ildmobj.getStrDataline3().contains("-")){
				updataRecTypeImage = R.drawable.measureanglec2;
			}else{
				RecType.setImageResource(R.drawable.measureangle);
			}

			if ((ildmobj.getStrDataline4() != null) && !ildmobj.getStrDataline4().contains("-")){
				LastThreadID = -1;
				RecType.setImageResource(R.drawable.measureangle);
			}else{
				if (LastThreadID == -1) {
					updataimage = new ImageThread(ildmobj);
					updataimage.start();
				}else {
					if (updataimage != null){
						updataimage.setiLDMObj(ildmobj);
					}
				}
			}
			break;
		case 7:
			if (RecType.getVisibility() == View.GONE)
				RecType.setVisibility(View.VISIBLE);
			defaultRecTypeImage = R.drawable.measuretriangle;
			
			if ((ildmobj.getStrDataline1() != null) && ildmobj.getStrDataline1().contains("-")){
				updataRecTypeImage = R.drawable.measuretrianglea;
			}else if ((ildmobj.getStrDataline2() != null) && ildmobj.getStrDataline2().contains("-")){
				updataRecTypeImage = R.drawable.measuretriangleb;
			}else if ((ildmobj.getStrDataline3() != null) && ildmobj.getStrDataline3().contains("-")){
				updataRecTypeImage = R.drawable.measuretrianglec;
			}else{
				RecType.setImageResource(R.drawable.measuretriangle);
			}
			
			if ((ildmobj.getStrDataline4() != null) && !ildmobj.getStrDataline4().contains("-")){
				LastThreadID = -1;
				RecType.setImageResource(R.drawable.measuretriangle);
			}else{
				if (LastThreadID == -1) {
					updataimage = new ImageThread(ildmobj);
					updataimage.start();
				}else {
					if (updataimage != null){
						updataimage.setiLDMObj(ildmobj);
					}
				}
			}
			break;
		case 8:
			if (RecType.getVisibility() == View.GONE)
				RecType.setVisibility(View.VISIBLE);
			defaultRecTypeImage = R.drawable.measureangledu;
			updataRecTypeImage = R.drawable.measureangleduc;
			
			if ((ildmobj.getStrDataline4() != null) && !ildmobj.getStrDataline4().contains("-")){
				LastThreadID = -1;
				RecType.setImageResource(R.drawable.measureangledu);
			}else{
				if (LastThreadID == -1) {
					updataimage = new ImageThread(ildmobj);
					updataimage.start();
				}else {
					if (updataimage != null){
						updataimage.setiLDMObj(ildmobj);
					}
				}
			}
			break;
		case 9:
			// The token is reset just before it is tested, so every update with code 9 or 10
			// starts a new thread. The previous thread sees a different id and exits. The handler
			// then alternates "+" (or "-" for 10) with an empty string in bluetooth_data3Mode, and
			// leaves RecType alone.
			LastThreadID = -1;
			RecType.setVisibility(View.GONE);
			if (LastThreadID == -1) {
				updataimage = new ImageThread(ildmobj);
				updataimage.start();
			} else {
				if (updataimage != null) {
					updataimage.setiLDMObj(ildmobj);
				}
			}
			break;
		case 10:
			LastThreadID = -1;
			RecType.setVisibility(View.GONE);
			if (LastThreadID == -1) {
				updataimage = new ImageThread(ildmobj);
				updataimage.start();
			} else {
				if (updataimage != null) {
					updataimage.setiLDMObj(ildmobj);
				}
			}
			break;
		case 11:
			LastThreadID = -1;
			RecType.setVisibility(View.GONE);
			break;
		// Shows a fixed icon and stops any blink.
		case 12:
			LastThreadID = -1;
			if (RecType.getVisibility() == View.GONE)
				RecType.setVisibility(View.VISIBLE);
			defaultRecTypeImage = R.drawable.fangyang;
			RecType.setImageResource(R.drawable.fangyang);
			break;
		// Unknown codes leave the icon, the frames and any running thread unchanged.
		default:
			break;
		}
	}

	private String RtoString(int resid) {
		return getResources().getString(resid);
	}

	/**
	 * BACK and ENTER are consumed (true); all other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_ENTER) {
			cameraviewchick();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Background blinker that owns the display while LastThreadID equals its id.
	 */
	class ImageThread extends Thread {

		iLDMObj ildmobj;

		public ImageThread(iLDMObj ildmobj) {
			this.ildmobj = ildmobj;
			// The constructor runs on the calling thread, so the token already holds this thread's
			// id before start(), and the loop's first check passes.
			LastThreadID = getId();
		}

		public void setiLDMObj(iLDMObj ildmobj) {
			this.ildmobj = ildmobj;
		}

		public void run() {
			super.run();
			// LastThreadID works as an ownership token. The newest thread wrote its own id when it
			// was made, and every older ImageThread leaves its loop on its next check. Setting it to
			// -1 stops them all and also marks that no blink thread is running.
			int flag = 0;
			while (LastThreadID == Thread.currentThread().getId()) {
				Log.e("===========>", "更新线程");
				flag++;
				try {
					Message msg = new Message();
					// flag starts at 1, so the first message is 1 (highlight) and the messages
					// then alternate 1, 0, 1… every 500 ms: one full blink per second.
					if (flag % 2 != 0) {
						msg.what = 1;
					} else {
						msg.what = 0;
					}
					msg.obj = ildmobj;
					handler.sendMessage(msg);
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// After the loop ends, a final message 0 restores the default icon and clears the +/-
			// text.
			Message msg = new Message();
			msg.what = 0;
			msg.obj = ildmobj;
			handler.sendMessage(msg);

		}

	}

	/**
	 * Created in onCreate on the main thread, so its messages are handled there, where views may
	 * be touched.
	 */
	class UpdataviewHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Messages 0 and 1 must carry an iLDMObj, because its record mode is read.
			iLDMObj ildmobj = (iLDMObj) msg.obj;
			switch (msg.what) {
			case 0:
				// For codes 9 and 10 the blink lives in the text only; RecType is hidden for them,
				// so its image is not touched.
				if ((ildmobj.getRecMode() == 9)
						|| (ildmobj.getRecMode() == 10)) {
					bluetooth_data3Mode.setText("");
				} else {
					RecType.setImageResource(defaultRecTypeImage);
					bluetooth_data3Mode.setText("");
				}
				break;
			case 1:
				if (ildmobj.getRecMode() == 9) {
					bluetooth_data3Mode.setText("+");
				} else if (ildmobj.getRecMode() == 10) {
					bluetooth_data3Mode.setText("-");
				} else {
					RecType.setImageResource(updataRecTypeImage);
					bluetooth_data3Mode.setText("");
				}
				break;
			// Switches the capture bar to the after-capture state: "use" is shown, "take" is
			// hidden, and cancel becomes retake (tag 1). The case then falls through to default.
			case 3:
				Camera_user.setVisibility(View.VISIBLE);
				photograph.setVisibility(View.GONE);
				Camera_cancal.setTag(1);
				Camera_cancal.setBackgroundResource(R.drawable.camera_retake);
			default:
				break;
			}
		}
	}

	/**
	 * Each press resets the other buttons' tags to 1, so returning to a button starts its cycle
	 * again, and advances the pressed button's own tag. For example, Mode_Triangle goes
	 * TwoTriangle (tag 2), ThreeTriangle1 (tag 3), ThreeTriangle2 (tag 1).
	 */
	class modeButtonClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Single stays in effect if no branch assigns another mode.
			BluetoothView.MeterMode mode = BluetoothView.MeterMode.Single;
			if (v == Mode_Area) {
				Mode_AddandSub.setTag(1);
				Mode_Timing.setTag(1);
				Mode_Measure.setTag(1);
				Mode_MaxandMin.setTag(1);
				Mode_Triangle.setTag(1);
				Mode_Angle.setTag(1);
				if ((Integer) v.getTag() == 1) {
					mode = BluetoothView.MeterMode.Area;
					v.setTag(2);
				} else if ((Integer) v.getTag() == 2) {
					mode = BluetoothView.MeterMode.Volume;
					v.setTag(1);
				}
			} else if (v == Mode_AddandSub) {
				Mode_Area.setTag(1);
				Mode_Timing.setTag(1);
				Mode_Measure.setTag(1);
				Mode_MaxandMin.setTag(1);
				Mode_Triangle.setTag(1);
				Mode_Angle.setTag(1);
				if ((Integer) v.getTag() == 1) {
					mode = BluetoothView.MeterMode.Addition;
					v.setTag(2);
				} else if ((Integer) v.getTag() == 2) {
					mode = BluetoothView.MeterMode.subtraction;
					v.setTag(1);
				}
			} else if (v == Mode_Timing) {
				Mode_Area.setTag(1);
				Mode_AddandSub.setTag(1);
				Mode_MaxandMin.setTag(1);
				Mode_Triangle.setTag(1);
				Mode_Angle.setTag(1);
				mode = BluetoothView.MeterMode.Timing;
			} else if (v == Mode_Measure) {
				Mode_Area.setTag(1);
				Mode_AddandSub.setTag(1);
				Mode_MaxandMin.setTag(1);
				Mode_Triangle.setTag(1);
				Mode_Angle.setTag(1);
				mode = BluetoothView.MeterMode.Single;
			} else if (v == Mode_MaxandMin) {
				Mode_Area.setTag(1);
				Mode_AddandSub.setTag(1);
				Mode_Timing.setTag(1);
				Mode_Measure.setTag(1);
				Mode_Triangle.setTag(1);
				Mode_Angle.setTag(1);
				if ((Integer) v.getTag() == 1) {
					// The blink is stopped first, and the UI thread then waits one blink period so
					// the thread leaves its loop before the readings are blanked. That final
					// message is handled only after this click returns.
					LastThreadID = -1;
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mode = BluetoothView.MeterMode.AutoThreeTriangle1;
					iLDMdata1.setText("");
					iLDMdata2.setText("");
					iLDMdata3.setText("");
					iLDMdata4.setText("0.000m");
					v.setTag(2);
				} else if ((Integer) v.getTag() == 2) {
					mode = BluetoothView.MeterMode.Continuous;
					v.setTag(1);
				}
			} else if (v == Mode_Triangle) {
				Mode_Area.setTag(1);
				Mode_AddandSub.setTag(1);
				Mode_Timing.setTag(1);
				Mode_Measure.setTag(1);
				Mode_MaxandMin.setTag(1);
				Mode_Angle.setTag(1);
				if ((Integer) v.getTag() == 1) {
					mode = BluetoothView.MeterMode.TwoTriangle;
					v.setTag(2);
				} else if ((Integer) v.getTag() == 2) {
					mode = BluetoothView.MeterMode.ThreeTriangle1;
					v.setTag(3);
				} else if ((Integer) v.getTag() == 3) {
					mode = BluetoothView.MeterMode.ThreeTriangle2;
					v.setTag(1);
				}
			} else if (v == Mode_Angle) {
				Mode_Area.setTag(1);
				Mode_AddandSub.setTag(1);
				Mode_Timing.setTag(1);
				Mode_Measure.setTag(1);
				Mode_MaxandMin.setTag(1);
				Mode_Triangle.setTag(1);
				if ((Integer) v.getTag() == 1) {
					mode = BluetoothView.MeterMode.DipDistance;
					v.setTag(2);
				} else if ((Integer) v.getTag() == 2) {
					mode = BluetoothView.MeterMode.Stakeout;
					v.setTag(1);
				}
			}
			// The mode is sent on every press, even when it matches the one sent before.
			ConnectThread.SendMsg(mode);
		}

	}

	/**
	 * One listener for all the non-mode buttons; it tells them apart by identity.
	 */
	class onchicked implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == bluetoothbutton) {
				if (dialog == null) {
					dialog = new BluetoothView(CameraViewActivity.this,
							R.style.Dialog_style);
				}
				dialog.show();
			} else if (v == photograph) {
				cameraviewchick();
			} else if (v == Camera_cancal) {
				// With tag 1 the picture is discarded only while a taken picture is being shown;
				// with tag 0 the activity closes.
				if ((Integer) Camera_cancal.getTag() == 1) {
					if (cameraview.isPreview()) {
						cameraview.CancelPicture();
						photograph.setVisibility(View.VISIBLE);
						Camera_user.setVisibility(View.GONE);
						Camera_cancal
								.setBackgroundResource(R.drawable.camera_cancel);
						Camera_cancal.setTag(0);
					}
				} else {
					finish();
				}
			} else if (v == Camera_user) {
				// The editor opens only when the static camera bitmap exists and has not been
				// recycled.
				if (CameraPreview.CamreaImage != null
						&& !CameraPreview.CamreaImage.isRecycled()) {
					Intent intend = new Intent();
					intend.setClass(getApplicationContext(),
							EditBitmapActivity.class);
					startActivity(intend);
				}
			} else if (v == DataShowFlag) {
				// INVISIBLE hides the readings but keeps their space in the layout.
				if (ShowDataLayout.getVisibility() == View.VISIBLE) {
					v.setBackgroundResource(R.drawable.showdata2);
					ShowDataLayout.setVisibility(View.INVISIBLE);
				} else {
					ShowDataLayout.setVisibility(View.VISIBLE);
					v.setBackgroundResource(R.drawable.showdata1);
				}
			} else if (v == SelectImageEdit) {
				// Unlike Camera_user, this path opens the editor without checking the bitmap.
				Intent intend = new Intent();
				intend.setClass(getApplicationContext(),
						EditBitmapActivity.class);
				startActivity(intend);
			} else if (v == SelectImageCancel) {
				finish();
			}
		}

	}
}
