/*
 * Shows the saved distance images of the current user as a grid and lets the user browse them or
 * select several to share or delete. updateView loads rows from the shared database helper into
 * the public static list whenever the stored count or the user differs. It runs on resume, on the
 * refresh broadcast and after a delete result. In browse mode a tap opens ImageSwitcher at that
 * position. In select mode taps toggle flags in the adapter, keep selectItemCount in step and
 * enable the bottom toolbar, whose buttons pass the selected UUIDs to the share or delete popup.
 */
package com.norribex.meterbox.ildm.open;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.client.Meterbox.iLDM.MeterboxiLDMMainActivity;
import com.norribex.client.Meterbox.iLDM.toolcraft.R;
import com.norribex.meterbox.ildm.sqlite.DistanceImage;
import com.norribex.meterbox.ildm.sqlite.MeterboxDBHelper;
import com.norribex.meterbox.ildm.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class OpenActivity extends Activity{
	private static final String TAG = "OpenActivity";
	/**
	 * Any broadcast with this action makes the registered receiver call updateView, so other
	 * screens can force a reload after changing the database.
	 */
	public static final String ACTION_NAME = "com.norribex.broadcast.ReflashDatabaseData";
	private static final int COLUMNS = 4;
	private static final int SPACE = 10;
	/**
	 * This is the result code the delete popup must return for onActivityResult to go back to
	 * browse mode. It is also the request code used when that popup is started.
	 */
	private static final int resultOK=1;
	private LinearLayout  back_image;
	private TextView title;	
	private Button  edit;
	private GridView gridview;
	/**
	 * True while taps open the viewer, false while taps toggle selection; EditClick and
	 * onActivityResult switch it together with the title, edit button and toolbar.
	 */
	private boolean isBrowseMode=true;
	
	/**
	 * These are public and static, so they outlive any one activity instance; onCreate builds a
	 * new adapter over whatever list is held at that moment.
	 */
	public static GridImageAdapter adapter = null;
	public static List<DistanceImage> list = null;
	/** The user name the list was loaded for, "" for no user. */
	public static String listUser = null;
	
	private LinearLayout toolbar;
	private ImageButton shareButton;
	private ImageButton deleteButton;
	private SharedPreferencesUtil defaultSPU = null;
	/**
	 * Number of selected grid cells. It must match the adapter's selected flags, because the share
	 * and delete arrays are sized from it.
	 */
	private int selectItemCount = 0;
	private MeterboxDBHelper db = null;
	private int requestCode = resultOK;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_layout);
		back_image =(LinearLayout)findViewById(R.id.open_background);
		title =(TextView)findViewById(R.id.open_title);
		edit =(Button)findViewById(R.id.open_edit_button);
		edit.setText(R.string.open_edit_normal);
		edit.setOnClickListener(new EditClick());
		
		gridview = (GridView) findViewById(R.id.photo_grid);//图片墙
		// Column width comes from the ImageWidth preference. Integer.parseInt throws
		// NumberFormatException if that value is missing or not a number, so it must be stored
		// before this screen opens.
		String imageWidth = new SharedPreferencesUtil(this,"Meterbox_default").get("ImageWidth");
		gridview.setColumnWidth(Integer.parseInt(imageWidth));
        gridview.setHorizontalSpacing(SPACE);
        gridview.setVerticalSpacing(SPACE);
        
        //根据横竖屏设置
        if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)gridview.setNumColumns(COLUMNS);
    	else gridview.setNumColumns(6);
        
        // The database helper is read from the main activity's static field, so that activity must
        // have opened it first.
        db = MeterboxiLDMMainActivity.db ;//数据库操作代理类
		adapter = new GridImageAdapter(this,list);
		gridview.setAdapter(adapter);//显示GridView
		gridview.setOnItemClickListener(new ImageClick());//图片点击响应事件
		
		//get toolbar
		toolbar = (LinearLayout)findViewById(R.id.bottom_toolbar);
		shareButton = (ImageButton)findViewById(R.id.open_share_button);
		deleteButton = (ImageButton)findViewById(R.id.open_delete_button);

		ToolbarButtonClick buttonClick = new ToolbarButtonClick();
		shareButton.setOnClickListener(buttonClick);
		deleteButton.setOnClickListener(buttonClick);
		
		// Share and delete start unclickable with dark icons; only a selection made in select mode
		// enables them.
		setBottomButtonState(false);
		
		//广播过滤器
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_NAME);
		//注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
		Log.e(TAG,"open");
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up images saved while this screen was hidden and any
		// change of the stored user name.
		updateView();
		
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		//注销广播
		unregisterReceiver(mBroadcastReceiver);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This switches on the result code, not the request code, and only 1 (resultOK) resets the
		// screen. Activity.RESULT_OK (-1) and RESULT_CANCELED fall to default and leave select
		// mode as it is.
		switch(resultCode){
		    case resultOK:
		    	// If the count changed, updateView drops the deleted rows and clears the selection
		    	// flags before the screen returns to browse mode and shows the tab bar again.
		    	updateView();
		    	edit.setText(R.string.open_edit_normal);
		    	edit.setBackgroundResource(R.drawable.btn_style_alert_toolbar_button_normal);
		    	isBrowseMode = true;
		    	title.setText(R.string.Main_Open);
		    	selectItemCount = 0;
		    	setBottomButtonState(false);
				MeterboxiLDMMainActivity.mTabHost.getTabWidget().setVisibility(View.VISIBLE);
				toolbar.setVisibility(View.GONE);
				shareButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
		    	break;
		    default:
		    	break;
		}
    }	

	/**
	 * Reloads when the stored image count differs from the list size, or when the list was loaded
	 * for another user. A null or empty user name counts and loads images with a null user.
	 */
	private void updateView(){
		//检查图片数据是否变化
		defaultSPU = new SharedPreferencesUtil(this,"Meterbox_default");
		String currUser = defaultSPU.get("UserName");
		int imageCount;
		if(currUser!=null && !currUser.equals("")){ 
			imageCount = db.getImageCount(currUser);
		}else{
			imageCount = db.getImageCount(null);
		}
		// Before the first load listUser is null, which never equals the compared string, so the
		// first call always reloads. Example: the list was loaded with no user, so listUser is "".
		// If the stored name then becomes non-empty, the names differ and the list reloads even
		// when both counts are 5. A null name compares as "", so a switch between null and ""
		// alone never reloads.
		if(imageCount!=list.size() || !(currUser==null?"":currUser).equals(listUser)){
			Log.e(TAG,"data change  ("+imageCount+","+list.size()+")");
			// Selection flags are indexed by position. They are cleared before the rows change so
			// they do not mark different images, and select mode starts again from none selected.
			adapter.clearSelected();
			selectItemCount = 0;
			setBottomButtonState(false);
			// In select mode the title falls back to the prompt, because the selection was just
			// cleared.
			if(!isBrowseMode) title.setText(R.string.open_select_items);
			List<DistanceImage> newList;
			//搜索用户
			if(currUser!=null && !currUser.equals("")){
				 newList = db.selectAllDistanceImage(currUser);
				 Log.e(TAG,currUser);
			}else{
				 newList = db.selectAllDistanceImage(null);
				 Log.e(TAG,"all data");
			}
		
			// Refills the existing list object in place, so every reference to the public static
			// list sees the new rows.
			resetDataList(newList);	
			listUser = currUser==null?"":currUser;
			// Called after the refill so the adapter is given the new row count.
			adapter.adjustSelected(list.size());
			adapter.notifyDataSetChanged();
		}
		// With no rows both toolbar buttons become unclickable, even in select mode. This path
		// always uses no_photo, while onConfigurationChanged picks no_photo_2 in landscape.
		if(list.size()==0){
			back_image.setBackgroundResource(R.drawable.no_photo);
			shareButton.setClickable(false);
			deleteButton.setClickable(false);
		}
		else back_image.setBackgroundResource(R.drawable.background);

	}
	private void resetDataList(List<DistanceImage> newList){
		// A list is created only when none exists yet; after that the same object is reused.
		if(list==null) list = new ArrayList<DistanceImage>();
		list.clear();
		for(int i=0;i<newList.size();i++){
			list.add(newList.get(i));
		}
	}
	
	
	//编辑响应
	private class EditClick implements View.OnClickListener {
		public void onClick(View v) {
			String edit_context = getResources().getString(R.string.open_edit_normal);
			// The mode is read from the button's label, not from isBrowseMode. A press while the
			// normal label shows enters select mode, hides the tab bar and shows the toolbar.
			if(edit.getText().equals(edit_context)){
				edit.setText(R.string.open_edit_select);
				edit.setBackgroundResource(R.drawable.btn_style_alert_toolbar_button_blue);
				isBrowseMode = false;
				title.setText(R.string.open_select_items);
				MeterboxiLDMMainActivity.mTabHost.getTabWidget().setVisibility(View.GONE);
				toolbar.setVisibility(View.VISIBLE);
				shareButton.setVisibility(View.VISIBLE);
		    	deleteButton.setVisibility(View.VISIBLE);
			}
			else{
		    	edit.setText(R.string.open_edit_normal);
		    	edit.setBackgroundResource(R.drawable.btn_style_alert_toolbar_button_normal);
		    	isBrowseMode = true;
		    	title.setText(R.string.Main_Open);
		    	selectItemCount = 0;
		    	setBottomButtonState(false);
				// Leaving select mode drops all flags, so the next selection starts from zero to
				// match the reset count.
				if(adapter!=null){
					adapter.clearSelected();
					adapter.notifyDataSetChanged();
				}
				MeterboxiLDMMainActivity.mTabHost.getTabWidget().setVisibility(View.VISIBLE);
				toolbar.setVisibility(View.GONE);
				shareButton.setVisibility(View.GONE);
		    	deleteButton.setVisibility(View.GONE);
			}
			edit.invalidate();
		}	
		
	};
	
	
	//图片点击响应
	private class ImageClick implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent,
				View view, int position, long id) {
			if(isBrowseMode){
				OpenActivity.this.startActivity(new Intent(OpenActivity.this, ImageSwitcher.class).putExtra("index",position));	
			}else{
				// The count follows the flag as it stands after this call. Tapping position 2
				// twice gives 1, then 0; at 0 the title returns to the prompt and the toolbar
				// buttons are disabled again.
				adapter.setItemSelected(position);
				if(adapter.getItemSelected(position)) selectItemCount ++;
				else selectItemCount --;
				if(selectItemCount>0){
					String select = getResources().getString(R.string.open_selected);
					title.setText(selectItemCount + " " + select);
					setBottomButtonState(true);
				}else{
					title.setText(R.string.open_select_items);
					setBottomButtonState(false);
				}
				adapter.notifyDataSetChanged();
			}			
		}	
	};
	
	//设置底部按钮可点击状态
	private void setBottomButtonState(boolean state){
		shareButton.setClickable(state);
		deleteButton.setClickable(state);
		if(state){
			shareButton.setImageResource(R.drawable.shareimage);
			deleteButton.setImageResource(R.drawable.trashcan);
		}else{
			shareButton.setImageResource(R.drawable.shareimage_dark);
			deleteButton.setImageResource(R.drawable.trashcan_dark);
		}
	}
	
	//底部按钮功能
	private class ToolbarButtonClick implements View.OnClickListener {
			public void onClick(View v){
                switch(v.getId()){
	                case R.id.open_share_button:
	                	Intent share_intent = new Intent();
	                	share_intent.putExtra(SharePicPopupWindow.SHARE_TYPE, SharePicPopupWindow.SHARE_MULTI);
	                	// Both arrays are sized by selectItemCount and filled in grid order, and
	                	// the loop stops once that many selected rows are found or the list ends.
	                	// Example: flags on positions 1 and 3 of 5 give count 2 and arrays holding
	                	// the UUIDs of rows 1 and 3. Each row's UUID and large-image UUID share
	                	// the same index.
	                	String[] share_logRows = new String[selectItemCount];
	                	String[] share_largeRows = new String[selectItemCount];
	                	int i = 0;
	                	for(int j=0;i<selectItemCount && j<list.size();j++){						
	    					if(adapter.getItemSelected(j)){
	    						share_logRows[i] = list.get(j).getUuid();
	    						share_largeRows[i] = list.get(j).getLargeImageUUID();
	    						i ++ ;
	    					}
	    				}
	                	share_intent.putExtra(SharePicPopupWindow.SHARE_DATA, share_logRows);
	                	share_intent.putExtra(SharePicPopupWindow.SHARE_LARGE_DATA, share_largeRows);
	                	share_intent.setClass(OpenActivity.this, SharePicPopupWindow.class);
	    				OpenActivity.this.startActivity(share_intent);
	    				break;
	                case R.id.open_delete_button:
	                	Intent intent = new Intent();
	                	// The popup gets DeleteType 2 and is started for a result, so a resultCode
	                	// of 1 can return this screen to browse mode.
	                	intent.putExtra("DeleteType", 2);
	                	String[] logRows = new String[selectItemCount];
	                	String[] largeRows = new String[selectItemCount];
	                	int k=0;
	                	for(int j=0;k<selectItemCount && j<list.size();j++){						
	    					if(adapter.getItemSelected(j)){
	    						logRows[k] = list.get(j).getUuid();
	    						largeRows[k] = list.get(j).getLargeImageUUID();
	    						k++;
	    					}
    					}
	                	intent.putExtra("DeleteData", logRows);
	                	intent.putExtra("DeleteLargeData", largeRows);
	                	intent.setClass(OpenActivity.this, DeletePicPopupWindow.class);
	    				OpenActivity.this.startActivityForResult(intent,requestCode);
	    				break;
	                default:
	                	break;
                }
			}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.e(TAG,"onConfigurationChanged");
		//横竖屏变换设置
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
			if(list.size()==0){
				back_image.setBackgroundResource(R.drawable.no_photo);
			}
			// Portrait uses 4 columns and landscape 6, as in onCreate; the empty-list background
			// also has its own landscape image.
			gridview.setNumColumns(COLUMNS);
			
		}else{
			if(list.size()==0){
				back_image.setBackgroundResource(R.drawable.no_photo_2);
			}
			gridview.setNumColumns(6);
		}
		back_image.invalidate();
		super.onConfigurationChanged(newConfig);
	}
	//功能: 接收数据刷新广播，并更新页面
		private BroadcastReceiver mBroadcastReceiver=new BroadcastReceiver(){  
		    @Override 
		    public void onReceive(Context context, Intent intent) { 
		    	// The receiver is registered in onCreate and unregistered in onDestroy, so refresh
		    	// broadcasts reach this screen for its whole lifetime, including while it is
		    	// paused.
		    	if(intent.getAction().equals(ACTION_NAME) ){
		    		Log.e(TAG,"处理com.cem.broadcast.ReflashDatabaseData名字相对应的广播");
		    		updateView();
		    	}
		    }
		};  
}
