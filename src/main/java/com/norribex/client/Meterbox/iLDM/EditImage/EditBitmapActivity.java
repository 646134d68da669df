/*
 * Shows the camera image in a DrawImageView canvas and lets the user annotate it with lines,
 * angles, areas and volumes, save it with a log record, or share it. Measurement strings from a
 * shared Bluetooth data list become buttons in a strip. A broadcast receiver appends buttons as
 * that list grows. Dragging a strip button is split between addmakchListener, which starts the
 * drag, and dispatchTouchEvent, which moves the floating meter_btn0 and, on release, passes the
 * drop point and source button to the canvas; the two share lastX, lastY, buttonchick and
 * lastButton. Saving runs on a worker thread and reports back through UpdataviewHandler on the
 * main thread.
 */
package com.norribex.client.Meterbox.iLDM.EditImage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norribex.client.Meterbox.iLDM.CEMMeter.BluetoothView;
import com.norribex.client.Meterbox.iLDM.CEMMeter.ConnectThread;
import com.norribex.client.Meterbox.iLDM.CameraKit.CameraPreview;
import com.norribex.client.Meterbox.iLDM.CameraKit.GetCorrectRecData;
import com.norribex.client.Meterbox.iLDM.MeterboxiLDMMainActivity;
import com.norribex.client.Meterbox.iLDM.toolcraft.R;
import com.norribex.meterbox.ildm.open.SharePicPopupWindowForEdit;
import com.norribex.meterbox.ildm.sqlite.DistanceImage;
import com.norribex.meterbox.ildm.sqlite.LogInfo;
import com.norribex.meterbox.ildm.util.SharedPreferencesUtil;

import java.io.File;
import java.util.Collection;
import java.util.List;

public class EditBitmapActivity extends Activity {
	private final static String TAG = "EditBitmapActivity";//log tag
		
	/**
	 * Canvas that holds the image and every draw object; each toolbar action, drag drop, save and
	 * export calls into it.
	 */
	private DrawImageView mDrawImageView = null;//得到Image View
	
	/**
	 * True while the toolbars, strip and text panel are hidden; it is only toggled by the
	 * btnHidden listener.
	 */
	private boolean bHidden = false;
	/**
	 * Refreshed in onResume and onConfigurationChanged; used to clamp the dragged button and to
	 * place auto rulers.
	 */
	int screenWidth;//屏幕宽度
	int screenHeight;//屏幕高度
	int statusBarHeight;
	/**
	 * Raw screen coordinates of the last touch: set on ACTION_DOWN in addmakchListener, then
	 * advanced on each drag move so dispatchTouchEvent can move by the delta.
	 */
	int lastX;//移动最后X轴
	int lastY;//移动最后Y轴
	
	//Editbitmap UI 控件
	private ImageView backIV;
	private ImageView calcIV;
	private ImageView dimIV;
	private ImageView autodimIV;
	private ImageView memoIV;
	private ImageView undoIV;
	private ImageView redoIV;
	private ImageView rubberIV;
	private ImageView saveIV;
	private ImageView exportIV;
	
	private RelativeLayout editmain_layout;
	private Button btnMeterMeasuring;
	private Button btnHidden;
	
	private LinearLayout meterdata_button_ll;
	private LinearLayout meterdata_scroller_ll;
	private LinearLayout top_toolbar_ll;
	private LinearLayout bottom_toolbar_ll;
	/**
	 * Floating copy of a strip button, shown only while a drag is in progress.
	 */
	Button meter_btn0;//拖拽测量数据时显示的Button
	/**
	 * Incremented before each button is made, so tags start at 1 and rise by one per button;
	 * clearing the strip does not reset it.
	 */
	int databuttonID = 0;//生成Button的ID
	private List<String> iLDM_BluetoothData;
	/**
	 * True from the moment a strip button moves more than 10 px until the next ACTION_UP.
	 */
	boolean buttonchick = false;//判断是否正在拖拽ScrollView中的Button
	/**
	 * Count of list entries already turned into buttons; the receiver appends from this index, and
	 * a value of zero makes it clear the visible buttons first.
	 */
	int ildm150lastDatacount = 0;//存放ILDM150 蓝牙传来的数据集合ID长度
	ProgressBar Save_progressBar;//保存提示
/**
 * 提示信息
 */
	String savaeimage = "";
	String RemoveAllstr = "";
	String saveinfo1 = "";
	String saveinfo2 = "";
	String saveinfo3 = "";
	/**
	 * Result codes carried in msg.arg1 of the save-finished message.
	 */
	private int SaveSuccess = 1;
	private int SaveFailed = 0;
	private boolean IdentificationObject = true;

	Button btnCamera ;
	Button imgbutton;
	
	/**
	 * Built in onCreate on the main thread, so messages sent from the save thread are handled on
	 * the UI thread.
	 */
	Handler handler ;
	
	/**
	 * 更新View
	 *
	 */
	class UpdataviewHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Save_progressBar.setVisibility(View.GONE);
				saveIV.setEnabled(true);				
				if(msg.arg1==SaveFailed)
				{
					Toast.makeText(getApplicationContext(), saveinfo3, Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
			
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.editbitmaplayout);

		// Must exist before any save can start, since the save thread posts to it.
		handler = new UpdataviewHandler();
		
		savaeimage = RtoString(R.string.EditBitmap_saveimage);
		RemoveAllstr= RtoString(R.string.EditBitmap_RemoveAllstr);
		saveinfo1 = RtoString(R.string.EditBitmap_NoSDCard);
		saveinfo2 = RtoString(R.string.EditBitmap_Savesuccessfully);
		saveinfo3 = RtoString(R.string.EditBitmap_Savefailed);
		
		// Must run first, because the handler setup below and the image calls use the views it
		// finds.
		bindEditToolsUI();		
		createToolsButtonHandler();
		createToolbarHandler();
		// CameraPreview.CamreaImage ==> 获取相机中的Bitmap图片
		mDrawImageView.setImage(CameraPreview.CamreaImage);
		mDrawImageView.setOnChickOBJCallback(new ClickOBJCallback());
		mDrawImageView.setOnDoubleChickOBJCallback(new DoubleClickOBJCallback());
		
		// Keeps the list reference itself, not a copy, so the receiver can later see entries
		// appended to the same list.
		iLDM_BluetoothData = GetCorrectRecData.Gettotaldatalist();
		if(iLDM_BluetoothData!=null)
		{
			// Recorded before the buttons are added; when the list is empty this stays 0, so the
			// first broadcast removes the four sample buttons.
			ildm150lastDatacount = iLDM_BluetoothData.size();			
			if(iLDM_BluetoothData.size()==0)
			{
				// With no data yet, four sample values are shown so the strip and the drag feature
				// can be tried.
				String meterdata = "-0.01m";//无数据时显示示例数据
				addMarkButton(meterdata);
				
				 meterdata = "-0.02m";
				addMarkButton(meterdata);
				
				 meterdata = "-0.03m";
				addMarkButton(meterdata);
				
				meterdata = "-0.01°";
				addMarkButton(meterdata);
			}else {
				for(int i=0;i<iLDM_BluetoothData.size();i++)
				{
					String meterdata  = iLDM_BluetoothData.get(i);
					addMarkButton(meterdata);
				}
			}
		}				
		/**
		 * 注册接收蓝牙数据更新的广播
		 */
		intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectThread.iLDMupdataAction);	
        this.registerReceiver(ildm_150Receiver, intentFilter);
	}

	IntentFilter intentFilter ;
	/**
	 * Sizes are re-read on every resume, since the display may have changed while away.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		Log.e("=========>","分辨率："+screenWidth+","+screenHeight);
		//状态栏目的高度
		Rect frame = new Rect();  
        // The top of the visible frame is the height taken by the status bar.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
        statusBarHeight = frame.top;//状态栏的高度-像素
	}
	
	/**
	 * Adds one draggable strip button per measurement string. Semicolon-separated values go on
	 * separate lines with the text shrunk to fit: "1.20m;0.80m" has 2 parts, so the text size is
	 * halved and the text becomes "1.20m" over "0.80m".
	 */
	private void addMarkButton(String meterdata)
	{
		databuttonID++;
		Button databutton = new Button(EditBitmapActivity.this);
		int sizelength = 1;
		if(meterdata.contains(";"))
		{
			String[] arr = meterdata.split(";");
			// A string of only ";" splits into an empty array, so the divisor stays 1 instead of
			// becoming 0.
			if(arr.length>0)
			{
				sizelength = arr.length;
			}
			databutton.setTextSize(TypedValue.COMPLEX_UNIT_PX, databutton.getTextSize()/sizelength);
			meterdata = meterdata.replace(";", "\n");
		}
		
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		params.setMargins(0, 0, 5, 0);
		databutton.setPadding(0, 0, 0, 0);
		databutton.setLayoutParams(params);
		databutton.setGravity(Gravity.CENTER);
		// The tag holds this button's sequence number.
		databutton.setTag(databuttonID);
		databutton.setText(meterdata);
		databutton.setTextColor(0xFF808080);
		databutton.setBackgroundResource(R.drawable.editimage_databutton);
		
		meterdata_button_ll.addView(databutton);
		// Each button gets its own touch listener, which consumes all touches so the button acts
		// only as a drag source.
		databutton.setOnTouchListener(new addmakchListener());
	}
	
	/*
	 * 蓝牙通信的Receiver，接收来自最新一个数据
	 * 1，判断ID标记
	 * 2，生成Button添加到ScrollView
	 * */
	private BroadcastReceiver ildm_150Receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(ildm150lastDatacount==0)
			{
				Log.e("===============>", "移除所有控件");
				int viewcount = meterdata_button_ll.getChildCount();
				for(int i=0;i<viewcount;i++)
				{
					// Walks from the back, so a removal shifts none of the children still to be
					// checked; hidden buttons (placed on the image) stay.
					View view = meterdata_button_ll.getChildAt(viewcount - 1 - i);
					if(view.getVisibility()==View.VISIBLE)
					{
						meterdata_button_ll.removeView(view);
						
					}
				}
			}		
			// Only appends when the list grew. Example: count 3, list size 5, so buttons are made
			// for indices 3 and 4, and the count becomes 5.
			if(ConnectThread.iLDMupdataAction.equals(action)&&iLDM_BluetoothData.size()>ildm150lastDatacount)
			{
				for(int i=ildm150lastDatacount;i<iLDM_BluetoothData.size();i++)
				{
					String meterdata  = iLDM_BluetoothData.get(i);
					addMarkButton(meterdata);
				}
				ildm150lastDatacount = iLDM_BluetoothData.size();
			}		
		}
	};
	
	//是否拦截Home键
	private boolean catchHomeKey = false;
	
	@Override
	public void onAttachedToWindow(){
		if (catchHomeKey == true){
			this.getWindow().setType(2004);//窗口类型 2004
		}
		super.onAttachedToWindow();
	}
	
	/**
	 * 触发事件之Back
	 */	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first, non-repeated back press acts; the Bluetooth data is cleared before
		// deciding whether to ask about saving.
		if ((keyCode == KeyEvent.KEYCODE_BACK ) && (0 == event.getRepeatCount())) {
				GetCorrectRecData.clear();
							
				// Unsaved work gets a confirm dialog whose buttons do the finishing; otherwise the
				// activity closes at once.
				if(!mDrawImageView.IsSave()){
					SaveMessBox(savaeimage);
				}else{
					finish();			
				}					
				// Handled here: the base class would finish the activity on the key's release.
				return true;
			}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * UI绑定
	 */
	private void bindEditToolsUI() {
		// Finds every view. It also builds the memo and annotate dialogs once, so they are reused
		// by show and hide, and it wires the tool picker buttons.
		mDrawImageView = (DrawImageView) findViewById(R.id.drawimageview);
		meterdata_scroller_ll = (LinearLayout) findViewById(R.id.meterdata_scroll_ll);
		btnMeterMeasuring = (Button)findViewById(R.id.btn_meter);
		btnHidden = (Button)findViewById(R.id.btn_hidden);
		
		top_toolbar_ll = (LinearLayout)findViewById(R.id.top_toolbar_ll);
		backIV = (ImageView)findViewById(R.id.top_tb_back);
		calcIV = (ImageView)findViewById(R.id.top_tb_calculate);
		dimIV = (ImageView)findViewById(R.id.top_tb_dimension);
		autodimIV = (ImageView)findViewById(R.id.top_tb_autodimension);
		memoIV = (ImageView)findViewById(R.id.top_tb_memo);
		
		bottom_toolbar_ll = (LinearLayout)findViewById(R.id.bottom_toolbar_ll);
		undoIV = (ImageView)findViewById(R.id.bottom_tb_undo);
		redoIV = (ImageView)findViewById(R.id.bottom_tb_redo);
		rubberIV = (ImageView)findViewById(R.id.bottom_tb_rubber);
		saveIV = (ImageView)findViewById(R.id.bottom_tb_save);
		exportIV = (ImageView)findViewById(R.id.bottom_tb_export);
			
		meterdata_button_ll = (LinearLayout)findViewById(R.id.meterdata_button_ll);
		editmain_layout = (RelativeLayout)findViewById(R.id.editmain_layout);
		meter_btn0 = (Button)findViewById(R.id.meter_btn0);		
		// The floating button shares the drag listener, but onTouch never starts a drag from it.
		meter_btn0.setOnTouchListener(new addmakchListener());
		Save_progressBar = (ProgressBar)findViewById(R.id.Save_progressBar);
		
		// The memo text typed here is later saved as the log record's remarks.
		Memodialog = new Dialog(EditBitmapActivity.this,R.style.Dialog_style);
		Memodialog.setContentView(R.layout.editbitmap_monolayout);
		diglog_close = (Button)Memodialog.findViewById(R.id.editbitmap_dialog_close);
		diglog_edittext = (EditText)Memodialog.findViewById(R.id.editbitmap_dialog_textview);
		diglog_textview = (TextView)Memodialog.findViewById(R.id.editbitmap_dialog_textviewLength);
		
		// Filled in by ClickOBJCallback for a tapped object and written back by
		// AnnotateDalog_closeHandler.
		AnnotateDalog = new Dialog(EditBitmapActivity.this,R.style.Dialog_style);
		AnnotateDalog.setContentView(R.layout.draw_annotate_edit);		
		annotate_title_name = (TextView)AnnotateDalog.findViewById(R.id.annotate_title_name);
		annotate_edit1 = (EditText)AnnotateDalog.findViewById(R.id.annotate_edit1);
		annotate_edit2 = (EditText)AnnotateDalog.findViewById(R.id.annotate_edit2);
		annotate_edit3 = (EditText)AnnotateDalog.findViewById(R.id.annotate_edit3);
		annotate_edit4 = (EditText)AnnotateDalog.findViewById(R.id.annotate_edit4);
		AnnotateDalog_close =  (Button)AnnotateDalog.findViewById(R.id.annotate_close);
		
		showtextLinearLayout = (LinearLayout)findViewById(R.id.showtextLinearLayout);
		editBitmap_showtextview = (TextView)findViewById(R.id.editBitmap_showtextview);
		editBitmap_Memo = (ImageView)findViewById(R.id.editBitmap_Memo);
		editBitmap_MemoOk = (ImageView)findViewById(R.id.editBitmap_MemoOk);
		DrawToolsLayout = (LinearLayout)findViewById(R.id.DrawToolsLayout);
		top_tb_Line = (ImageView)findViewById(R.id.top_tb_Line);
		top_tb_Line.setOnClickListener(new DrawObjecButListener());
		top_tb_Angle = (ImageView)findViewById(R.id.top_tb_Angle);		
		top_tb_Angle.setOnClickListener(new DrawObjecButListener());
		// The angle tool is hidden, so the picker offers line mode, line, area and volume.
		top_tb_Angle.setVisibility(View.GONE);
		mDrawImageView.setMagnifier(false);
		top_tb_Linemode = (ImageView)findViewById(R.id.top_tb_Linemode);
		top_tb_Linemode.setOnClickListener(new DrawObjecButListener());	
		top_tb_Area = (ImageView)findViewById(R.id.top_tb_Area);
		top_tb_Area.setOnClickListener(new DrawObjecButListener());	
		top_tb_Volume = (ImageView)findViewById(R.id.top_tb_Volume);
		top_tb_Volume.setOnClickListener(new DrawObjecButListener());	
		
		// A tap on the canvas closes the tool picker if it is open.
		mDrawImageView.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(DrawToolsLayout.getVisibility()==View.VISIBLE)
				{
					DrawToolsLayout.setVisibility(View.GONE);
				}				
			}
		});
	}
	
	/**
	 * 创建工具按钮触发事件
	 */
	private void createToolsButtonHandler() {
				
		hiddenBtnHandler();
		meterMeasuringBtnHandler();
	}
	
	/**
	 * Toggles all editing chrome at once; the strip uses INVISIBLE, so it keeps its space, while
	 * the top toolbar and text panel use GONE.
	 */
	private void hiddenBtnHandler() {
		btnHidden.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bHidden) {
					top_toolbar_ll.setVisibility(View.VISIBLE);					
					bottom_toolbar_ll.setVisibility(View.VISIBLE);
					meterdata_scroller_ll.setVisibility(View.VISIBLE);
					showtextLinearLayout.setVisibility(View.VISIBLE);
					bHidden = false;
				} else {
					meterdata_scroller_ll.setVisibility(View.INVISIBLE);
					top_toolbar_ll.setVisibility(View.GONE);
					bottom_toolbar_ll.setVisibility(View.INVISIBLE);
					meterdata_scroller_ll.setVisibility(View.INVISIBLE);
					bHidden = true;
					showtextLinearLayout.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * Asks the meter for one single-mode measurement; the result arrives later via the broadcast
	 * receiver.
	 */
	private void meterMeasuringBtnHandler() {
		btnMeterMeasuring.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// send message
				ConnectThread.SendMsg(BluetoothView.MeterMode.Single);
				
			}
		});
	}
	
	EditText annotate_edit1;
	EditText annotate_edit2;
	EditText annotate_edit3;
	EditText annotate_edit4;
	TextView annotate_title_name ;
	Button AnnotateDalog_close;
	Dialog AnnotateDalog;
	/**
	 * 创建Memo
	 */
	Dialog Memodialog ;
	EditText diglog_edittext ;
	Button diglog_close;
	TextView diglog_textview;
	ImageView editBitmap_Memo;
	ImageView editBitmap_MemoOk;
	LinearLayout showtextLinearLayout;
	TextView editBitmap_showtextview;
	LinearLayout DrawToolsLayout;
	ImageView top_tb_Line;
	ImageView top_tb_Angle;
	ImageView top_tb_Linemode;
	ImageView top_tb_Area;
	ImageView top_tb_Volume;
	
	/**
	 * 创建工具栏
	 */
	private void createToolbarHandler() {
		backBtnHandler();
		calculateBtnHandler();
		dimensionBtnHandler();
		autodimensionBtnHandler();
		memoBtnHandler();
		undoBtnHandler();
		redoBtnHandler();
		rubberBtnHandler();
		saveBtnHandler();
		exportBtnHandler();
		diglog_closeHandler();
		diglog_edittextHandler();
		editBitmap_MemoHandler();
		AnnotateDalog_closeHandler();
	}
	
	/**
	 * Hides rather than dismisses, so the memo text survives for the save; the OK mark shows only
	 * when the memo is not empty.
	 */
	private void diglog_closeHandler()
	{
		diglog_close.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Memodialog.hide();
				if(diglog_edittext.getText().length()>0)
				{
					editBitmap_MemoOk.setVisibility(View.VISIBLE);
				}else {
					editBitmap_MemoOk.setVisibility(View.INVISIBLE);
				}
							
			}
		});	
	}
	
	/**
	 * The object being edited comes from the close button's tag, set in ClickOBJCallback; name and
	 * remark apply to any DrawObject type.
	 */
	private void AnnotateDalog_closeHandler()
	{
		AnnotateDalog_close.setOnClickListener(new OnClickListener() {		
			
			@Override
			public void onClick(View v) {
				AnnotateDalog.hide();
				
				Object obj = v.getTag();
				if(obj!=null&&obj instanceof DrawObject)
				{
					DrawObject drawobj = (DrawObject)obj;
					drawobj.setName(annotate_edit1.getText().toString());					
					drawobj.setRemark(annotate_edit4.getText().toString());
					if(obj instanceof DrawLineObject)
					{
						// For a line, an empty edit2 means the label is in edit3. Example: a label
						// "12°" with empty reserved text is loaded into edit3 with edit2 empty, so
						// on close edit3 becomes the label again and the empty edit2 goes to
						// reserved.
						if(annotate_edit2.getText()==null||annotate_edit2.getText().toString().equals(""))
						{
							((DrawLineObject)obj).setMarklable(annotate_edit3.getText().toString());
							drawobj.setReserved(annotate_edit2.getText().toString());
						}else {
							((DrawLineObject)obj).setMarklable(annotate_edit2.getText().toString());
							drawobj.setReserved(annotate_edit3.getText().toString());
						}
					}else if(obj instanceof DrawAngleObject)
					{
						((DrawAngleObject)obj).setMarklableAngle(annotate_edit3.getText().toString());
					}
					
					
					// Redraw so the new label text shows.
					mDrawImageView.invalidate();//刷新View
					
					// Fields are cleared only after a successful write-back, so the next object
					// opens without stale text.
					annotate_edit1.setText("");
					annotate_edit2.setText("");
					annotate_edit3.setText("");
					annotate_edit4.setText("");					
				}								
			}
		});	
	}
	
	private void diglog_edittextHandler()
	{
		diglog_edittext.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// Shows the current memo length as a live counter.
				diglog_textview.setText(String.valueOf(s.length()));
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	private void editBitmap_MemoHandler()
	{
		editBitmap_Memo.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Memodialog.show();				
			}
		});
	}
	
	
	
	/**
	 * Builds a fresh ACTION_DOWN back event with repeat count 0, so the icon goes through the same
	 * save prompt as the hardware key.
	 */
	private void backBtnHandler() {
		backIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyEvent events = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
				EditBitmapActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, events);				
			}
		});
	}
	
	/**
	 * Toggles the text panel. When showing it, it sets margins from the toolbar icons' current
	 * layout positions. Example: dimIV right 300 and width 80 gives a right margin of 300+40+10 =
	 * 350.
	 */
	private void calculateBtnHandler() {
		calcIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(showtextLinearLayout.getVisibility()==View.VISIBLE)
				{
					showtextLinearLayout.setVisibility(View.GONE);
				}else {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) showtextLinearLayout.getLayoutParams();
					params.setMargins(backIV.getLeft(), backIV.getBottom(),(dimIV.getRight()+dimIV.getWidth()/2+10), 0);
					
					showtextLinearLayout.setLayoutParams(params);
					
					showtextLinearLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/**
	 * 长按选择标注类型，单击添加所选类型的标注对象
	 */
	private void dimensionBtnHandler() {
		
		dimIV.setOnLongClickListener(new OnLongClickListener() {		
			@Override
			public boolean onLongClick(View v) {
				// Defaults to the line tool (1) until DrawObjecButListener stores an index; a tag
				// that fails the cast also leaves 1.
				int selectindex = 1;
				if(DrawToolsLayout.getTag()!=null)
				{
					try {
						selectindex = (Integer)DrawToolsLayout.getTag(); 
					} catch (Exception e) { }			
				}
						
				if(DrawToolsLayout.getVisibility()==View.GONE)
				{
					// Highlights the current tool with its "_rec" icon and gives the others their
					// normal icons; index 1 falls into default.
					switch (selectindex) {
					default:
						top_tb_Linemode.setImageResource(R.drawable.editimage_linemode);
						top_tb_Angle.setImageResource(R.drawable.editimage_drawangle);
						top_tb_Line.setImageResource(R.drawable.top_tb_line_rec);
						top_tb_Area.setImageResource(R.drawable.editimage_drawarea);
						top_tb_Volume.setImageResource(R.drawable.editimage_drawvolume);
						break;
					case 0:
						top_tb_Linemode.setImageResource(R.drawable.top_tb_linemode_rec);
						top_tb_Line.setImageResource(R.drawable.editimage_drawline);
						top_tb_Angle.setImageResource(R.drawable.editimage_drawangle);
						top_tb_Area.setImageResource(R.drawable.editimage_drawarea);
						top_tb_Volume.setImageResource(R.drawable.editimage_drawvolume);
						break;
					case 2:
						top_tb_Linemode.setImageResource(R.drawable.editimage_linemode);
						top_tb_Line.setImageResource(R.drawable.editimage_drawline);
						top_tb_Angle.setImageResource(R.drawable.top_tb_angle_rec);
						top_tb_Area.setImageResource(R.drawable.editimage_drawarea);
						top_tb_Volume.setImageResource(R.drawable.editimage_drawvolume);
						break;
					case 3:
						top_tb_Linemode.setImageResource(R.drawable.editimage_linemode);
						top_tb_Line.setImageResource(R.drawable.editimage_drawline);
						top_tb_Angle.setImageResource(R.drawable.editimage_drawangle);
						top_tb_Area.setImageResource(R.drawable.top_tb_area_rec);
						top_tb_Volume.setImageResource(R.drawable.editimage_drawvolume);
						break;
					case 4:
						top_tb_Linemode.setImageResource(R.drawable.editimage_linemode);
						top_tb_Line.setImageResource(R.drawable.editimage_drawline);
						top_tb_Angle.setImageResource(R.drawable.editimage_drawangle);
						top_tb_Area.setImageResource(R.drawable.editimage_drawarea);
						top_tb_Volume.setImageResource(R.drawable.top_tb_volume_rec);
						break;
					}					
					DrawToolsLayout.setVisibility(View.VISIBLE);
				}else {
					DrawToolsLayout.setVisibility(View.GONE);
				}
				return true;
			}
		});
		
		
		// Adds a new object of the tool stored in dimIV's tag by DrawObjecButListener, or a line
		// if none was chosen.
		dimIV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(DrawToolsLayout.getVisibility()==View.VISIBLE)
				{
					DrawToolsLayout.setVisibility(View.GONE);
				}
				View view;
				if(v.getTag()!=null)
				{
					view = (View)v.getTag();
				}else {
					view = top_tb_Line;
				}
				
				if(view == top_tb_Line)
				{
					// A 200 px horizontal segment centred in the canvas. Example: an 800x600 view
					// gives (300,300) to (500,300).
					DrawLineObject lineobj = new DrawLineObject();
					lineobj.setStartPoint(new Point(mDrawImageView.getWidth()/2-100, mDrawImageView.getHeight()/2));
					lineobj.setEndPoint(new Point(mDrawImageView.getWidth()/2+100, mDrawImageView.getHeight()/2));
					mDrawImageView.AddDrawObj(lineobj);
				}else if(view == top_tb_Angle)
				{
					DrawAngleObject angleobgect = new DrawAngleObject();
					int leng3 = (int)(100*Math.atan(30));	//高
					angleobgect.setTriangleA(new Point(mDrawImageView.getWidth()/2+100,mDrawImageView.getHeight()/2-leng3));
					angleobgect.setTriangleB(new Point(mDrawImageView.getWidth()/2-100,mDrawImageView.getHeight()/2));
					angleobgect.setTriangleC(new Point(mDrawImageView.getWidth()/2+100,mDrawImageView.getHeight()/2));
					mDrawImageView.AddDrawObj(angleobgect);
				}else if(view == top_tb_Area)
				{
					// The rectangle uses fixed corners from x 100..300 and y 400..600, not scaled
					// to the view, with labels W, L and S.
					DrawAreaObject areaobj = new DrawAreaObject();
					Point pointA = new Point(100, 400);
					Point pointB = new Point(100, 600);
					Point pointC = new Point(300, 600);
					Point pointD = new Point(300, 400);
					areaobj.setPointA(pointA);
					areaobj.setPointB(pointB);
					areaobj.setPointC(pointC);
					areaobj.setPointD(pointD);
					areaobj.setAreaWidth("W");
					areaobj.setAreaHight("L");
					areaobj.setMarklableArea("S");
					mDrawImageView.AddDrawObj(areaobj);
				}else if(view == top_tb_Volume)
				{
					// Fixed starting points, like the area, with placeholder labels for the three
					// sides and the volume.
					DrawVolumeObject volumeobj = new DrawVolumeObject();
					Point pointA = new Point(100, 400);
					Point pointB = new Point(300, 400);
					Point pointC = new Point(300, 300);
					Point pointD = new Point(400, 350);
					volumeobj.setPointA(pointA);
					volumeobj.setPointB(pointB);
					volumeobj.setPointC(pointC);
					volumeobj.setPointD(pointD);
					volumeobj.setMarklableVolume(" V ");
					volumeobj.setVolumeWidth(" W ");
					volumeobj.setVolumeLength(" L ");
					volumeobj.setVolumeHight(" H ");
					mDrawImageView.AddDrawObj(volumeobj);
				}
						
			}
		});
		
	}
	
	/**
	 * Records the chosen tool: dimIV takes its background, the view as its tag and a matching
	 * icon. Line mode gets drawing mode 0 and every other tool gets 1. The index is stored for the
	 * long-press highlight.
	 */
	class DrawObjecButListener implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			dimIV.setBackgroundDrawable(v.getBackground());	
			dimIV.setTag(v);
			int selectindex = 1;
			if(v == top_tb_Linemode)
			{
				selectindex = 0;
				mDrawImageView.setdrawlinemode(0);
				dimIV.setImageResource(R.drawable.editimage_linemode);
			}else if(v == top_tb_Line)
			{
				selectindex = 1;
				dimIV.setImageResource(R.drawable.top_tb_markmode_eff);
				mDrawImageView.setdrawlinemode(1);
			}else if(v == top_tb_Angle)
			{
				selectindex = 2;
				dimIV.setImageResource(R.drawable.editimage_drawangle);
				mDrawImageView.setdrawlinemode(1);
			}else if(v == top_tb_Area)
			{
				selectindex = 3;
				dimIV.setImageResource(R.drawable.editimage_drawarea);
				mDrawImageView.setdrawlinemode(1);
			}else if(v == top_tb_Volume)
			{
				selectindex = 4;
				dimIV.setImageResource(R.drawable.editimage_drawvolume);
				mDrawImageView.setdrawlinemode(1);
			}
			DrawToolsLayout.setTag(selectindex);
			DrawToolsLayout.setVisibility(View.GONE);
		}
	};
	
	/**
	 * 屏幕配置改变时更新屏幕尺寸，并隐藏文本框
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		if(showtextLinearLayout.getVisibility()==View.VISIBLE)
		{
			showtextLinearLayout.setVisibility(View.GONE);
		}		
	}
	/**
	 * 显示/隐藏测量数据按钮
	 */
	private void autodimensionBtnHandler() {
		// INVISIBLE rather than GONE keeps the strip's space, so the layout does not shift.
		autodimIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(meterdata_button_ll.getVisibility()==View.VISIBLE)
				{
					meterdata_button_ll.setVisibility(View.INVISIBLE);
				}else {
					meterdata_button_ll.setVisibility(View.VISIBLE);
				}
				
			}
		});
	}
	
	/**
	 * 自动生成标尺：
	 * 无标尺时，按测量数据生成标尺；否则删除所有标尺并重新显示测量数据按钮
	 */
	private void memoBtnHandler() {
		// Auto rulers, only with at most 4 strip buttons. With no objects on the canvas, each
		// non-angle button becomes a labelled line and is hidden. Otherwise all objects are
		// removed and every button is shown again. With more than 4 buttons nothing happens.
		memoIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(meterdata_button_ll.getChildCount()<=4&&mDrawImageView.getDrawObjectLength()==0)
				{
					for(int i=0;i<meterdata_button_ll.getChildCount();i++)
					{
						DrawLineObject lineobj = new DrawLineObject();	
						Button button = (Button)meterdata_button_ll.getChildAt(i);
						// Angle values are skipped and stay in the strip; positions still follow
						// the child index, so a skipped button leaves its slot empty.
						if(button.getText().toString()==null||button.getText().toString().contains("°"))continue;
						// Example: canvas 800 wide, so left = (400-150)/2 = 125, and the first
						// ruler runs from x 125 to 275; with screenWidth 800 the second runs from
						// 525 to 675.
						int left = (mDrawImageView.getWidth()/2 - 150)/2;
						int top = mDrawImageView.getHeight()/4;
						switch (i) {
						case 0://第1个Button显示地位置
							lineobj.setStartPoint(new Point(left , top));
							lineobj.setEndPoint(new Point((left+150), top));
							break;
						case 1://第2个Button显示地位置
							lineobj.setStartPoint(new Point((screenWidth/2+left) , top));
							lineobj.setEndPoint(new Point(((screenWidth/2+left)+150), top));
							break;
						case 2://第3个Button显示地位置
							lineobj.setStartPoint(new Point(left , screenHeight/4+top));
							lineobj.setEndPoint(new Point((left+150), screenHeight/4+top));
							break;
						case 3://第4个Button显示地位置
							lineobj.setStartPoint(new Point((screenWidth/2+left) , screenHeight/4+top));
							lineobj.setEndPoint(new Point(((screenWidth/2+left)+150), screenHeight/4+top));
							break;
						default:
							break;
						}						
						lineobj.setMarklable(button.getText().toString());						
						
						lineobj.setShowLable(true);
						// Linking the button lets ClickOBJCallback show its text and lets the data
						// be traced back to it.
						lineobj.setView(button);
						mDrawImageView.AddDrawObj(lineobj);
						button.setVisibility(View.GONE);
					}
				}else if(meterdata_button_ll.getChildCount()<=4)
				{
					mDrawImageView.RemoveAllObj();
					for(int i=0;i<meterdata_button_ll.getChildCount();i++)
					{
						Button button = (Button)meterdata_button_ll.getChildAt(i);
						button.setVisibility(View.VISIBLE);
					}
				}			
			}
		});
	}
	
	/**
	 * 撤销
	 */
	private void undoBtnHandler() {
		undoIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				mDrawImageView.Undo();
			}
		});
	}
	
	/**
	 * 重做
	 */
	private void redoBtnHandler() {
		redoIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawImageView.Redo();
			}
		});
	}
		
	/**
	 * 橡皮擦
	 * 1，如果有最后操作的对象，就删除该对象
	 * 2，否则如果画布上有对象，弹出提示：RemoveAllstr
	 */
	private void rubberBtnHandler() {
		rubberIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes only the last object when one is known; otherwise, if the canvas still
				// has objects, it asks before clearing them all.
				if (mDrawImageView.getLastObject() != null) {
					mDrawImageView.RemoveLastObj();					
				} else {//弹出警告
					if(mDrawImageView.getDrawObjectLength()>0)
					ShowMessBox(RemoveAllstr);
				}			
			}
		});
	}
	
	/**
	 * 保存
	 */
	private void saveBtnHandler() {
		saveIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					SaveImageData();
			}
		});
	};
	
	/**
	 * 弹出分享列表
	 */
	private void exportBtnHandler() {
		exportIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				Intent share_intent=new Intent();
				// Both renders are handed over through static fields, set before the share
				// activity starts so they are there when it reads them.
				SharePicPopupWindowForEdit.big_Img=mDrawImageView.toBigBitmap();
				SharePicPopupWindowForEdit.small_Img=mDrawImageView.toBitmap();
				share_intent.setClass(EditBitmapActivity.this, SharePicPopupWindowForEdit.class);
				EditBitmapActivity.this.startActivity(share_intent);					
			}
		});
	}
	
	/**
	 * Shows progress and disables save first, so a second save cannot start until the handler
	 * message re-enables it; the worker builds a log record and an image record and inserts both.
	 */
	private void SaveImageData(){
		Save_progressBar.setVisibility(View.VISIBLE);
		saveIV.setEnabled(false);
		Thread ImageSaveTread = new Thread(){
			@Override
			public void run() {
					String currUser = new SharedPreferencesUtil(EditBitmapActivity.this,
							"Meterbox_default").get("UserName");//获取当前用户
					// Each save opens a new group one above the user's current highest.
					int groupNum = MeterboxiLDMMainActivity.db.getMaxLogGroup(currUser) + 1;	
					// The timestamp, with kk as hour 1-24, serves as both project name and start
					// time.
					String currTime = DateFormat.format("yyyy-MM-dd kk:mm:ss",
							System.currentTimeMillis()).toString();//获取当前时间
					/*
					 * 保存log信息
					 * */
					LogInfo log = new LogInfo();
					log.setProjectName(currTime);//设置当前时间为项目名字
					log.setStartTime(currTime);
					log.setUserName(currUser);
					log.setMeterType("LDM-100,image");
					log.setFlag(1);
					log.setGroupNum(groupNum);
					log.setRemarks(diglog_edittext.getText().toString());
					/*
					 * 保存image
					 * */
					DistanceImage image = new DistanceImage();
					image.setDataType("1");
					image.setImage(mDrawImageView.toBitmap());					
					String points ="";
					String DataPoint = "";
					// Only line objects are serialized. Example: one line from (10,20) to (30,20)
					// labelled "1.2m" gives points "Point(10, 20)/Point(30, 20)/" and data
					// "1.2m/".
					Collection<DrawObject> DrawLineAlldata = mDrawImageView.getAllData();					
					if(DrawLineAlldata!=null)
					{
						for(DrawObject object : DrawLineAlldata)
						{
							if(object instanceof DrawLineObject)
							{						
								DrawLineObject obj = (DrawLineObject)object;
								points = points+obj.getStartPoint()+"/"+obj.getEndPoint()+"/";
								DataPoint = DataPoint+obj.getMarklable()+"/";
							}							
						}
					}			
					image.setDataPoint(DataPoint);		
					image.setDrawPoints(points);
					boolean flag = MeterboxiLDMMainActivity.db.insert(log, image);
				
					Message msg = new Message();
					if(flag){
						msg.arg1=SaveSuccess;
					}else{
						msg.arg1=SaveFailed;
					}					
					msg.what =1;
					// Posted to the main-thread handler, which updates the views; the worker never
					// touches them directly.
					handler.sendMessage(msg);
				}
			};
			ImageSaveTread.start();			
	}
	
	/**
	 * 保存图片
	 */
	private void SaveBigImage()
	{
		Bitmap bmp = mDrawImageView.toBigBitmap();
		if(bmp!=null)
		{
			SaveImageData();
			String dir = Environment.getExternalStorageDirectory()+File.separator+"Meterbox"+File.separator+"iLDM"+File.separator+"Images"+File.separator;
			String str = StaticClass.ToImageSDcard(bmp,CompressFormat.JPEG,dir);
			if(str.equals("NoSDCard"))//无SD卡，提示不保存
			{			
				Toast.makeText(getApplicationContext(), saveinfo1, Toast.LENGTH_SHORT).show();
			}else if(!str.equals(""))//有SD卡并保存成功 
			{			
				Toast.makeText(getApplicationContext(), saveinfo2+"\n"+str, Toast.LENGTH_SHORT).show();
				
			}else {//保存失败
				Toast.makeText(getApplicationContext(), saveinfo3, Toast.LENGTH_SHORT).show();
				
			}
		}
	}
	
	/**
	 * 删除所有线，标尺之前的提示
	 * @param msg 提示信息
	 */
	public void ShowMessBox(String msg){	
		// Confirm removes every object and shows every strip button again; the neutral button only
		// closes the dialog.
		new AlertDialog.Builder(this)
		.setTitle("Info")
		.setMessage(msg)
		.setPositiveButton(RtoString(R.string.Camera_ok), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			mDrawImageView.RemoveAllObj();	
			for(int i=0;i<meterdata_button_ll.getChildCount();i++)
			{
				View view = meterdata_button_ll.getChildAt(i);
				view.setVisibility(View.VISIBLE);
			}
			dialog.cancel();
			}
		})
		.setNeutralButton(RtoString(R.string.Camera_retake), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		})			
		.show();	
	}
	
	/**
	 * 是否保存之前的提示
	 * @param msg 提示信息
	 */
	public void SaveMessBox(String msg){	
		// Confirm starts the background save and finishes at once, without waiting for the result;
		// the neutral button finishes without saving.
		new AlertDialog.Builder(this)
		.setTitle("Info")
		.setMessage(msg)
		.setPositiveButton(RtoString(R.string.Camera_ok), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			SaveImageData();
			finish();
			dialog.cancel();
			}
		})
		.setNeutralButton(RtoString(R.string.Camera_retake), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})					
		.show();	
	}
	
	/**
	 * 获取strings下的需要显示的数据
	 * @param id 数据的ID
	 * @return String 需要输出的数据
	 */
	private String RtoString(int id){
		// Resolves a string resource in the current locale.
		return getResources().getString(id);
	}
	
	/**
	 * 拖拽时移动meter_btn0，松开时在该位置生成标注对象
	 */
	Button lastButton;
	/**
	 * Sees every touch before any child does, so a drag continues after the finger leaves the
	 * strip button that started it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
				if(buttonchick)
				{
					int dx = (int)ev.getRawX() - lastX;
				int dy = (int)ev.getRawY() - lastY; 
				int left = meter_btn0.getLeft() + dx;
				int top = meter_btn0.getTop() + dy;
				int right = meter_btn0.getRight() + dx;
				int bottom = meter_btn0.getBottom() + dy;
				// Each edge is clamped and the opposite edge recomputed to keep the size. Example:
				// left -15 with width 100 becomes left 0 and right 100.
				if(left < 0){
					left = 0;
					right = left + meter_btn0.getWidth();
				}
				if(right > screenWidth){
					right = screenWidth;
					left = right - meter_btn0.getWidth();
				}
				if(top < 0){
					top = 0;
					bottom = top + meter_btn0.getHeight();
				}
				if(bottom > screenHeight){
					bottom = screenHeight;
					top = bottom - meter_btn0.getHeight();
				}
				meter_btn0.layout(left, top, right, bottom);
				
				// Advancing the reference point each move makes the next delta relative to this
				// move, not to the drag start.
				lastX = (int) ev.getRawX();
				lastY = (int) ev.getRawY();
			}
			break;
		// On any release the drag flag is reset; only an active drag hides the floating button and
		// asks the canvas to place an object tied to the dragged button.
		case MotionEvent.ACTION_UP:
			if(buttonchick){
				meter_btn0.setVisibility(View.GONE);
				// Raw screen coordinates minus the view's offset inside its parent give the drop
				// point passed to mDrawImageView.
				int pointleft = (int)(ev.getRawX()-mDrawImageView.getLeft());
				int pointtop = (int)(ev.getRawY()-mDrawImageView.getTop());
				mDrawImageView.setDrawObjView(pointleft, pointtop, lastButton);														
			}
			buttonchick = false;
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void onDestroy() {		
		// Pairs with the registration in onCreate; the dialogs are dismissed so they do not
		// outlive the activity.
		this.unregisterReceiver(ildm_150Receiver);	
		Memodialog.dismiss();
		AnnotateDalog.dismiss();
		super.onDestroy();
	};	
	

/**
 * addmakchListener获取点击ScrollView中对象事件
 *
 */
 class addmakchListener implements OnTouchListener{

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:		
			lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:					
			if(v != meter_btn0&&!buttonchick&&(Math.abs(lastY - event.getRawY())>10||Math.abs(lastX- event.getRawX())>10))
			{
				buttonchick = true;
				lastButton = (Button)v;
				meter_btn0.setText(lastButton.getText());
				int buttonwidth = v.getWidth()/2;
				int buttonheight = v.getHeight()/2;
				int v_left = (int)(event.getRawX()-buttonwidth);
				int v_top = (int)(event.getRawY()-buttonheight);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) meter_btn0.getLayoutParams();
				params.setMargins(v_left, v_top, 0, 0);
				
				v.setVisibility(View.INVISIBLE);
				meter_btn0.setVisibility(View.VISIBLE);
			}
			
			break;
		default:
			break;
		}				
		// Consumes every event, so the strip buttons never produce clicks.
		return true;
	}		
}

/**
 * ClickOBJCallback 对象点击事件回调
 */
 class ClickOBJCallback implements DrawImageView.OnClickOBJCallback
{
	/**
	 * Locked objects only get a toast. Unlocked ones load their fields into the annotate dialog,
	 * tag the close button with the object, set a type prefix on the text panel, and open the
	 * dialog.
	 */
	@Override
	public void ClickObj(DrawObject drawobj) {
		if(drawobj!=null)
		{
			if(!drawobj.getLock())
			{
				String dataType = "";
				AnnotateDalog_close.setTag(drawobj);
				annotate_title_name.setText(drawobj.getName());
				annotate_edit1.setText(drawobj.getName());
				annotate_edit4.setText(drawobj.getRemark());
				if(drawobj instanceof DrawLineObject)
				{
					dataType = "Length:"; 
					String str = ((DrawLineObject)drawobj).getMarklable();
					if(str!=null)
					{
						// Labels containing "°" go to edit3 and the reserved text to edit2, the
						// layout the close handler reads back.
						if(str.contains("°"))
						{
							annotate_edit3.setText(str);
							annotate_edit2.setText(drawobj.getReserved());
						}else {
							annotate_edit2.setText(str);
							annotate_edit3.setText(drawobj.getReserved());
						}
					}
				}else if(drawobj instanceof DrawAngleObject)
				{
					dataType = "Angle:"; 
					String str = ((DrawAngleObject)drawobj).getMarklableAngle();
					if(str!=null)
					{
						annotate_edit3.setText(str);
						annotate_edit2.setText(drawobj.getReserved());
					}
				}else if(drawobj instanceof DrawAreaObject)
				{
					dataType = "Area:"; 
				}
				else if(drawobj instanceof DrawVolumeObject)
				{
					dataType = "Volume:"; 
				}
				
				// The linked button's text is appended only when the object shows a label; getView
				// is set for auto rulers created in memoBtnHandler.
				if(drawobj.isShowLable())
				{
					editBitmap_showtextview.setText(dataType+drawobj.getView().getText());
				}else {
					editBitmap_showtextview.setText(dataType);
				}								
				AnnotateDalog.show();
			}else {
				Toast.makeText(getApplicationContext(), R.string.DrawImageView_LockLine, Toast.LENGTH_SHORT).show();
			}
		}	
		Log.e("===========>","对象点击事件");
	}	
}

/**
 * DoubleClickOBJCallback 对象双击事件回调
 */
class DoubleClickOBJCallback implements DrawImageView.OnDoubleClickOBJCallback{
	@Override
	public void OnDoubleClickObj(DrawObject obj) {
		
		// Reports the lock state only while the canvas's double-tap lock is enabled.
		if(obj != null &&mDrawImageView.getdoubleLock())
		{
			if (obj.getLock()) {
				Toast.makeText(getApplicationContext(), R.string.DrawImageView_LockLine, Toast.LENGTH_SHORT).show();				
			} else if (!obj.getLock()) {
				Toast.makeText(getApplicationContext(), R.string.DrawImageView_UnLockLine, Toast.LENGTH_SHORT).show();	
			}
		}
		
		
	}
}
}
