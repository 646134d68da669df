/*
 * Presents a translucent share menu for images chosen elsewhere: either one image named by single
 * UUID extras, or several named by UUID arrays. onCreate reads the extras according to SHARE_TYPE
 * and hides the buttons that mode does not offer. Each visible action first calls getData, which
 * loads the large images and builds their remark text from the shared database. In single mode,
 * email and the relabelled share button write one JPEG to external storage and hand it to an
 * ACTION_SEND chooser, while album saving inserts into MediaStore. In multi mode only album saving
 * and cancel remain, and saving runs on a worker thread behind a progress dialog.
 */
package com.norribex.meterbox.ildm.open;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norribex.client.Meterbox.iLDM.MeterboxiLDMMainActivity;
import com.norribex.client.Meterbox.iLDM.toolcraft.R;
import com.norribex.meterbox.ildm.Share.ShareImagesViewActivity;
import com.norribex.meterbox.ildm.sqlite.BitmapUtils;
import com.norribex.meterbox.ildm.sqlite.LargeImage;
import com.norribex.meterbox.ildm.sqlite.LogInfo;
import com.norribex.meterbox.ildm.sqlite.MeterboxDBHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SharePicPopupWindow extends Activity implements View.OnClickListener {

	private Button cancelButton, albumsButton, facebookButton, tweetButton, sinaButton,tencentButton,emailButton,exprotButton;
	
	private LinearLayout shareLayout;
	
	/**
	 * SHARE_TYPE carries one of these values. A missing extra defaults to SHARE_SINGLE, so a
	 * caller passing arrays must set SHARE_MULTI.
	 */
	public final static int SHARE_SINGLE = 1;
	public final static int SHARE_MULTI = 2;
	public final static String SHARE_TYPE = "ShareType";
	public final static String SHARE_DATA = "ShareData";
	public final static String SHARE_LARGE_DATA = "ShareLargeData";
	
	private MeterboxDBHelper db;
	private LargeImage image;
	private List<LargeImage> imageList;
	private String remark;
	private List<String> remarkList;
	
	private String shareSingleUuid;
	private String shareSingleLargeUuid;
	private String[] shareList;
	private String[] shareLargeList;
	private int type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.share_alert_dialog);
		
		facebookButton = (Button) findViewById(R.id.open_facebook_btn_photo);
		tweetButton = (Button) findViewById(R.id.open_tweet_btn_photo);
		sinaButton = (Button) findViewById(R.id.open_sina_btn_photo);
		tencentButton = (Button) findViewById(R.id.open_tencent_btn_photo);
		emailButton = (Button) findViewById(R.id.open_email_btn_photo);
		albumsButton = (Button) findViewById(R.id.open_albums_btn_photo);
		cancelButton = (Button) findViewById(R.id.open_cancel_share_btn_photo);
		exprotButton = (Button) findViewById(R.id.open_albums_btn_exprot);
		shareLayout = (LinearLayout) findViewById(R.id.pop_share_layout);
		
		// Alpha 180 of 255 makes the menu background partly see-through.
		shareLayout.getBackground().setAlpha(180);
		// Every button except exprotButton gets this listener; exprotButton is hidden in both
		// modes.
		cancelButton.setOnClickListener(this);	
		facebookButton.setOnClickListener(this);
		tweetButton.setOnClickListener(this);
		sinaButton.setOnClickListener(this);
		tencentButton.setOnClickListener(this);
		emailButton.setOnClickListener(this);
		albumsButton.setOnClickListener(this);
		
		Intent intent = getIntent();
		type = intent.getIntExtra(SHARE_TYPE, SHARE_SINGLE);
		// Facebook, tweet and sina are hidden in both modes. Single mode keeps email, the
		// relabelled tencent button, albums and cancel; multi mode keeps only albums and cancel.
		if(type == SHARE_SINGLE ){
			shareSingleUuid = intent.getStringExtra(SHARE_DATA);
			shareSingleLargeUuid = intent.getStringExtra(SHARE_LARGE_DATA);
			facebookButton.setVisibility(View.GONE);
			tweetButton.setVisibility(View.GONE);
			sinaButton.setVisibility(View.GONE);
			tencentButton.setText(R.string.share_text_share_des);
			exprotButton.setVisibility(View.GONE);
		}else{
			shareList = intent.getStringArrayExtra(SHARE_DATA);
			shareLargeList = intent.getStringArrayExtra(SHARE_LARGE_DATA);
			facebookButton.setVisibility(View.GONE);
			tweetButton.setVisibility(View.GONE);
			sinaButton.setVisibility(View.GONE);
			tencentButton.setVisibility(View.GONE);
			emailButton.setVisibility(View.GONE);
			exprotButton.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//点击窗口之外销毁
		finish();
		// Touches that reach the activity itself rather than a button close the popup.
		return true;
	}
	

	public void onClick(View v) {
		// isSave keeps the popup open after album saving, because saveToPhotoBox finishes it
		// itself: at once in single mode, or after the last progress update in multi mode. Every
		// other case finishes here, after any chooser has been started.
		boolean isSave = false;
		switch(v.getId()){
			case R.id.open_facebook_btn_photo: 
				getData();
				gotoShareImagesView(ShareImagesViewActivity.SHARE_CUSTOM_TYPE.FACEBOOK,v);
				break;
			case R.id.open_tweet_btn_photo: 
				getData();
				gotoShareImagesView(ShareImagesViewActivity.SHARE_CUSTOM_TYPE.TWITTER,v);
				break;
			case R.id.open_sina_btn_photo: 
				getData();
				gotoShareImagesView(ShareImagesViewActivity.SHARE_CUSTOM_TYPE.SINA,v);
				break;
			case R.id.open_tencent_btn_photo: 
				getData();
				gotoShareImagesView(ShareImagesViewActivity.SHARE_CUSTOM_TYPE.TENCENT,v);
				break;
			case R.id.open_email_btn_photo:
				getData();
				sendPhotoToEmail(v);
				break;
			case R.id.open_albums_btn_photo: 
				getData();
				isSave = true;
				saveToPhotoBox(v);
				break;
			//取消
			case R.id.open_cancel_share_btn_photo: 
			default: 	 
				break;
		}
		if(!isSave) finish();
	}
	
	private void getData(){
		db = MeterboxiLDMMainActivity.db;
		if(type == SHARE_SINGLE){
			// An empty single UUID skips loading, so image and remark keep their previous values.
			if(!shareSingleUuid.equals("")){
				image = db.selectLargeImage(shareSingleLargeUuid);//直接从largeimage获取图片
				remark = getImageInfoFromSqlite(shareSingleUuid);
			}
		}else{
			if(shareList != null){
				// The large images are fetched with one call for the whole array. Remarks are
				// built in shareList order and paired with imageList by index when saving.
				imageList = db.selectLargeImage(shareLargeList);
				remarkList = new ArrayList<String>();
				for(int i=0;i<shareList.length;i++){
					remarkList.add(getImageInfoFromSqlite(shareList[i]));
				}
			}
		}
	}
	
	private String getImageInfoFromSqlite(String uuid){
		LogInfo info = db.selectLogInfo(uuid);
		String remarks = info.getRemarks();		
		// Example: start time T and remark "wall" give "T,wall", while a null or empty remark
		// gives just T. The result becomes the MediaStore description of a saved image.
		if(remarks != null && !remarks.equals("")) {
			remarks = info.getStartTime() + "," + remarks;
		}
		else {
			remarks = info.getStartTime();
		}
		return remarks;
	}
	private void sendPhotoToEmail(View v){
		// Only single mode sends email; in multi mode the email button is hidden, so this does
		// nothing.
		if(type == SHARE_SINGLE){
			File file = saveShareImages(v);
			try
        	{
        		Intent intent = new Intent(Intent.ACTION_SEND);  
        		intent.putExtra(Intent.EXTRA_SUBJECT, "Meterbox iLDM");  
        		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+file.getPath())); 
        		intent.setType("image/jpeg");
        		startActivity(Intent.createChooser(intent, "Choose Email Client"));  
        	}catch(Exception e)
        	{
        		Toast.makeText(v.getContext(),"system email error!",Toast.LENGTH_SHORT).show();
        	}
			if(file.exists()){
				// deleteOnExit only schedules removal for when the VM exits, so the file stays in
				// place while the chosen client reads it.
				file.deleteOnExit();
            }
		}
	}
	/**
	 * Always writes the same file, MeterboxiLDM.jpg, as a quality-100 JPEG, so each share
	 * overwrites the previous one, creating its folder first. When storage is not mounted nothing
	 * is written, but the File is still returned.
	 */
	private File saveShareImages(View v){
		Bitmap bitImg = BitmapUtils.Bytes2Bimap(image.getImageData());
		String filepath = Environment.getExternalStorageDirectory() + File.separator
				+ "Meterbox" + File.separator + "iLDM" + File.separator + "Images";
		final String pathName = "MeterboxiLDM.jpg";
		File file = new File(filepath,pathName);
		try 
		{					
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED))
			{
				// Without the folder, FileOutputStream would throw FileNotFoundException, an
				// IOException that the toast below reports.
				file.getParentFile().mkdirs();
				BufferedOutputStream bufferStream = 
					new BufferedOutputStream(new FileOutputStream(file));
				try {
					bitImg.compress(Bitmap.CompressFormat.JPEG, 100, bufferStream);
					bufferStream.flush();
				} finally {
					// Closing in finally runs even if compress or flush throws, so the stream is
					// released on failure too.
					bufferStream.close();
				}
			}
		} catch (IOException e) {
			Toast.makeText(v.getContext(),"image save error!",Toast.LENGTH_SHORT).show();
		}
		return file;
	}
	
	private void saveToPhotoBox(View v){
		if(type == SHARE_SINGLE){
			Bitmap bitmap = BitmapUtils.Bytes2Bimap(image.getImageData());
			if(savePhotoProcess(v,bitmap,remark)) Toast.makeText(getBaseContext(), R.string.share_info_save_sucessed,Toast.LENGTH_SHORT).show();
			else Toast.makeText(getBaseContext(), R.string.share_info_save_failed, Toast.LENGTH_SHORT).show();
			finish();
		}else{//多选
			try {
				// The dialog cannot be cancelled, and its maximum is the image count; progress is
				// set from the UI thread as each image is saved.
				processDialog = new ProgressDialog(this);
			    processDialog.setCancelable(false);
			    processDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				processDialog.show();
				final int listSize = imageList.size();
				
				processDialog.setMax(listSize);
				
				final View anchor = v;
				
				// Bitmaps are decoded and inserted on this worker thread. saveFailed is written
				// here and read in the posted runnables once the last image is done.
				new Thread(new Runnable(){
					@Override
					public void run() {
						for(int i=0;i<listSize;i++){
							Bitmap bitmap = BitmapUtils.Bytes2Bimap(imageList.get(i).getImageData());
							// A failed save only sets saveFailed, and the loop goes on with the
							// remaining images.
							if(!savePhotoProcess(anchor,bitmap,remarkList.get(i))) saveFailed = true;
							// Each posted runnable keeps its own index. The popup finishes once, at
							// the last index; with 3 images that is ii == 2.
							final int ii=i;
							runOnUiThread(new Runnable() {
							    @Override
							    public void run() {
							    	processDialog.setProgress(ii);
							    	if (ii+1 == listSize) {  
							    		processDialog.dismiss();
							    		Toast.makeText(getBaseContext(), saveFailed ? R.string.share_info_save_failed : R.string.share_info_save_sucessed,Toast.LENGTH_SHORT).show();
							    		finish();
							        }
							    }
							});
						}
					}
				}).start();
			}catch(Exception ex){
				// If setting up the dialog or thread throws, the popup closes and shows the
				// exception message.
				finish();
				Log.e("",ex.toString());
				Toast.makeText(SharePicPopupWindow.this.getBaseContext(),ex.getMessage(), Toast.LENGTH_SHORT).show();
			}
		
		}
	}
	/**
	 * Shared by the worker thread and the UI runnables of one multi-image save; it starts false
	 * and is only ever set to true.
	 */
	boolean saveFailed = false;
	ProgressDialog processDialog;
	/**
	 * Returns true only when insertImage completes without throwing; a null bitmap or any
	 * exception gives false. The title is the current time in milliseconds and the description is
	 * the remark.
	 */
	private boolean savePhotoProcess(View v,Bitmap bitmap,String remark){
		boolean saved = false;
		if (bitmap != null)
		{
			try {  
				MediaStore.Images.Media.insertImage(
						getContentResolver(), bitmap,
						String.valueOf(System.currentTimeMillis()),
						remark);
				saved = true;
	        } catch (Exception e) {  
	        }   
		}
		return saved;
	}
	
	private void gotoShareImagesView(ShareImagesViewActivity.SHARE_CUSTOM_TYPE mType,View v){
		// The JPEG written by saveShareImages is offered through a generic ACTION_SEND chooser. In
		// multi mode nothing is started and onClick just finishes the popup.
		if(type == SHARE_SINGLE){//单选分享
			File file = saveShareImages(v);
			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        	Uri screenshotUri = Uri.parse("file://"+file.getPath());
        	sharingIntent.setType("image/jpeg");
        	sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, screenshotUri);
        	startActivity(Intent.createChooser(sharingIntent, "Meterbox iLDM "+getResources().getString(R.string.share_info_select_your_share)));
		}
	}
}
