/*
 * An Activity shown as a share panel for an edited picture; it reads the pictures from its public
 * static Bitmap fields, not from the launching Intent. The system-share and email buttons write
 * small_Img to one fixed JPEG file and hand that file to an ACTION_SEND chooser. The album button
 * saves big_Img under the camera folder with a time-stamped name. The export button writes the
 * recorded data as CSV. After any button the panel finishes and recycles both static bitmaps:
 * saveToPhotoBox does this itself, and onClick does it for every other path.
 */
package com.norribex.meterbox.ildm.open;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norribex.client.Meterbox.iLDM.CameraKit.GetCorrectRecData;
import com.norribex.client.Meterbox.iLDM.EditImage.StaticClass;
import com.norribex.client.Meterbox.iLDM.toolcraft.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 编辑过后的 图片分享时弹出来的分享窗口。
 * 
 */
public class SharePicPopupWindowForEdit extends Activity implements
		View.OnClickListener {

	/**
	 * 被分享的大图
	 */
	private byte[] bigImg;
	/**
	 * 被分享的大图
	 */
	public static Bitmap big_Img = null;

	/**
	 * 被分享的小图
	 */
	public static Bitmap small_Img = null;

	/**
	 * 被分享的大图地址
	 */
	public static String SHARE_BIG_IMG = "";

	/**
	 * 被分享的小图地址
	 */
	public static String SHARE_SMALL_IMG = "";

	/**
	 * The facebook, tweet and sina buttons are hidden in onCreate but still get this listener;
	 * onClick has no case for them.
	 */
	private Button facebookButton;
	private Button tweetButton;
	private Button sinaButton;
	private Button tencentButton;
	private Button emailButton;
	private Button albumsButton;
	private Button cancelButton;
	private Button exprotButton;
	private LinearLayout shareLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_alert_dialog);

		// 注册各个按钮
		facebookButton = (Button) findViewById(R.id.open_facebook_btn_photo);
		tweetButton = (Button) findViewById(R.id.open_tweet_btn_photo);
		sinaButton = (Button) findViewById(R.id.open_sina_btn_photo);
		tencentButton = (Button) findViewById(R.id.open_tencent_btn_photo);
		emailButton = (Button) findViewById(R.id.open_email_btn_photo);
		albumsButton = (Button) findViewById(R.id.open_albums_btn_photo);
		cancelButton = (Button) findViewById(R.id.open_cancel_share_btn_photo);
		exprotButton = (Button) findViewById(R.id.open_albums_btn_exprot);
		shareLayout = (LinearLayout) findViewById(R.id.pop_share_layout);
		// An alpha of 180 out of 255 leaves the panel background about 70% opaque, so the edited
		// picture behind it stays partly visible.
		shareLayout.getBackground().setAlpha(180);
		// 设置各个按钮事件的监听器
		cancelButton.setOnClickListener(this);
		facebookButton.setOnClickListener(this);
		tweetButton.setOnClickListener(this);
		sinaButton.setOnClickListener(this);
		tencentButton.setOnClickListener(this);
		emailButton.setOnClickListener(this);
		albumsButton.setOnClickListener(this);
		exprotButton.setOnClickListener(this);
		// 隐藏facebook,tweet跟sina分享按钮
		facebookButton.setVisibility(View.GONE);
		tweetButton.setVisibility(View.GONE);
		sinaButton.setVisibility(View.GONE);
		// 设置腾讯分享为系统分享。
		tencentButton.setText(R.string.share_text_share_des);
	}

	// 分享功能的点击事件
	@Override
	public void onClick(View view) {
		// isSave is true only for the album path, because saveToPhotoBox finishes and recycles on
		// its own; every other id, including cancel and ids with no case, falls through to the
		// cleanup block below.
		boolean isSave = false;
		switch (view.getId()) {
		case R.id.open_tencent_btn_photo:
			shareFormSystem(view);
			break;
		case R.id.open_email_btn_photo:
			sendPhotoToEmail(view);
			break;
		case R.id.open_albums_btn_photo:
			isSave = true;
			saveToPhotoBox(view);
			break;
		case R.id.open_albums_btn_exprot:
			// 取得数据内容，并按照CSV格式导出。
			if (GetCorrectRecData.Gettotaldatalist().size() > 0) {
				//取得导出的文件目录
				String dir=Environment.getExternalStorageDirectory()
	                    + File.separator
	                    + "Meterbox"
	                    + File.separator
	                    + "iLDM"
	                    + File.separator
	                    + "Images"
	                    + File.separator;
				// MultimeterToCSV is read as successful whenever it returns a non-empty string.
				if (!StaticClass.MultimeterToCSV(GetCorrectRecData
						.Gettotaldatalist(), dir).equals(""))
					Toast.makeText(getBaseContext(), R.string.share_info_save_sucessed, Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(getBaseContext(), R.string.share_info_save_failed, Toast.LENGTH_SHORT).show();
			}
			break;
		// 取消按钮
		case R.id.open_cancel_share_btn_photo:
			break;
		}
		if (!isSave) {
			finish();
			
			// The bitmaps live in static fields, so recycling here frees their pixel memory after
			// the panel closes. The share paths have already written small_Img to a file, so the
			// chooser reads the file and not the bitmap. The isRecycled checks keep a second
			// recycle from running on a bitmap that was already freed.
			if (big_Img != null && !big_Img.isRecycled()) {
				big_Img.recycle();
				System.gc();
			}

			if (small_Img != null && !small_Img.isRecycled()) {
				small_Img.recycle();
				System.gc();
			}
		}
	}

	/**
	 * 使用系统自身的分享工具进行分享
	 * 
	 * @param view
	 */
	private void shareFormSystem(View view) {
		File savefile = saveShareImages(view);
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		Uri screenshotUri = Uri.parse("file://" + savefile.getPath());

		sharingIntent.setType("image/jpeg");
		sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
		startActivity(Intent.createChooser(
				sharingIntent,
				"Meterbox iLDM " + getResources().getString(
						R.string.share_info_select_your_share)));
	}

	/**
	 * 保存到手机相册
	 * 
	 * @param view
	 */
	private void saveToPhotoBox(View view) {

		// big_Img is passed in, and ToImageSDcard recycles it after compressing, so the check at
		// 188 then finds it already recycled and skips it.
		if (savePhotoProcess(view, big_Img, "abcd"))
			Toast.makeText(getBaseContext(),
					R.string.share_info_save_sucessed, Toast.LENGTH_SHORT)
					.show();
		else
			Toast.makeText(getBaseContext(), R.string.share_info_save_failed,
					Toast.LENGTH_SHORT).show();

		// finish() only schedules the close, so the recycling below still runs in this call.
		finish();
		if (big_Img != null && !big_Img.isRecycled()) {
			big_Img.recycle();
			System.gc();
		}

		if (small_Img != null && !small_Img.isRecycled()) {
			small_Img.recycle();
			System.gc();
		}
	}

	/**
	 * 保存的具体实现
	 * 
	 * @param view
	 * @param bitmap
	 * @param remark
	 */
	private boolean savePhotoProcess(View view, Bitmap bitmap,
			String remark) {
		// The result is false for a null bitmap, and when ToImageSDcard reports a failure ("") or
		// no storage card ("NoSDCard") instead of the saved file's path.
		boolean saved = false;

		// A null bitmap or any thrown exception leaves saved at false, which shows the failure
		// toast.
		if (bitmap != null) {
			try {
				String namestr = ToImageSDcard(bitmap, Bitmap.CompressFormat.JPEG);

				saved = !namestr.equals("") && !namestr.equals("NoSDCard");
			} catch (Exception e) {
			}
		}
		return saved;
	}

	// 保存到系统相册中
	public String ToImageSDcard(Bitmap bmp, Bitmap.CompressFormat format) {
		// Returns the full path of the saved file, "NoSDCard" when StaticClass.insSdcard() reports
		// no card, or "" when anything throws.
		try {

			String namestr = "";

			if (StaticClass.insSdcard()) {
				String str = "/sdcard/DCIM/Camera" + File.separator;
				File file = new File(str);
				if (!file.exists()) {
					file.mkdirs();// 创建目录
				}

				Date date = new Date(System.currentTimeMillis());
				// The pattern gives 14 digits: month, day, four-digit year, hour, minute and
				// second. Two saves within the same second therefore get the same name, and the
				// second overwrites the first.
				SimpleDateFormat dateFormat = new SimpleDateFormat("MMddyyyyHHmmss");
				String Daytime = dateFormat.format(date);

				namestr = str + Daytime;

				// Only JPEG gets ".jpg"; every other CompressFormat gets ".png".
				if (format == Bitmap.CompressFormat.JPEG) {
					namestr += ".jpg";
				} else {
					namestr += ".png";
				}

				File file2 = new File(namestr);
				FileOutputStream os = new FileOutputStream(file2);
				// Quality 100 is the highest JPEG setting; PNG is lossless and ignores this value.
				bmp.compress(format, 100, os);
				os.close();

				// The caller's bitmap is recycled here. After a successful save the caller must
				// not draw it again.
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
					System.gc();
				}
			} else {
				namestr = "NoSDCard";
			}

			return namestr;
		} catch (Exception e) {
			// Any failure, such as mkdirs not creating the folder or the stream failing to open,
			// ends up here and yields "".
			e.printStackTrace();
			Log.e("==============>", "保存图像出错" + e.getMessage());
		}
		return "";
	}

	/**
	 * 邮件发送图片
	 * 
	 * @param view
	 */
	private void sendPhotoToEmail(View view) {
		// The email path writes the same fixed file as the system share, then filters nothing: any
		// ACTION_SEND handler can appear in the chooser.
		File savefile = saveShareImages(view);

		try {
			Intent i = new Intent(Intent.ACTION_SEND);
			i.putExtra(Intent.EXTRA_SUBJECT, "Meterbox iLDM");
			i.putExtra(Intent.EXTRA_STREAM,
					Uri.parse("file://" + savefile.getPath()));
			i.setType("image/jpeg");
			startActivity(Intent.createChooser(i, "Choose Email Client"));
		} catch (Exception e) {
			Toast.makeText(view.getContext(), "system email error!",
					Toast.LENGTH_SHORT).show();
		}

		// deleteOnExit only asks for deletion when the VM terminates, so the file is still there
		// for the chosen app to read.
		if (savefile.exists())
			savefile.deleteOnExit();
	}

	/**
	 * 保存被分享的图片到指定位置
	 * @param view
	 */
	private File saveShareImages(View view) {
		// The name is fixed, so each share overwrites the previous MeterboxiLDM.jpg under
		// Meterbox/iLDM/Images.
		String filepath = Environment.getExternalStorageDirectory()
				+ File.separator + "Meterbox" + File.separator + "iLDM"
				+ File.separator + "Images";
		File savefile = new File(filepath, "MeterboxiLDM.jpg");
		try {
			// Nothing is written unless external storage is mounted; the File is returned in every
			// case.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				savefile.getParentFile().mkdirs();
				BufferedOutputStream bufferStream = new BufferedOutputStream(
						new FileOutputStream(savefile));
				try {
					// The small picture is the one shared, not big_Img.
					small_Img.compress(Bitmap.CompressFormat.JPEG, 100, bufferStream);
					bufferStream.flush();
				} finally {
					// The finally block closes the stream even when compress or flush throws.
					bufferStream.close();
				}
			}
		} catch (IOException e) {
			// Only an IOException shows this toast; the File object is still returned to the
			// caller.
			Toast.makeText(view.getContext(), "image save error!",
					Toast.LENGTH_SHORT).show();
		}
		return savefile;
	}
}
