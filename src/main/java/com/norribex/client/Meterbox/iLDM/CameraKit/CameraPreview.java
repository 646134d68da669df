/*
 * Shows a live camera preview in a SurfaceView sized to a 4:3 box, then autofocuses, captures a
 * JPEG and keeps the decoded, rotated bitmap in the static CamreaImage so another activity can
 * read it. The surface callbacks drive the lifecycle: surfaceCreated opens and configures the
 * camera through initCamera, sets the display rotation and starts the preview, and
 * surfaceDestroyed releases the camera and disables the orientation listener. The listener keeps
 * mOrientation rounded to a multiple of 90. Below Honeycomb, takePicture adds that value to the
 * display rotation; from Honeycomb on, the picture callback adds it to the camera's mounting
 * angle. The hosting context must be a CameraViewActivity, because it is cast to one for display
 * metrics, the error dialog and the capture message.
 */
package com.norribex.client.Meterbox.iLDM.CameraKit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.norribex.client.Meterbox.iLDM.toolcraft.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/** A basic Camera preview class */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	public static final int MEDIA_TYPE_IMAGE = 1;
	private final static String TAG = "CameraPreview";
	private SurfaceHolder mHolder;
	private Camera mCamera;
	/**
	 * MeasureActivity also writes this field with a gallery pick, and mPicture recycles the old
	 * bitmap before replacing it.
	 */
	public static Bitmap CamreaImage = null; // 因为Bitmap无法直接在Activity之间传递，所以定义一个静态变量来使用
	/**
	 * True while a captured picture is shown instead of the live preview. takePicture sets it, and
	 * CancelPicture and surfaceCreated clear it.
	 */
	private boolean ispreview = false;
	private Camera.Parameters params;
	private MyOrientationEventListener mOrientationListener;
	/**
	 * Device rotation rounded to 0, 90, 180 or 270. It stays 0 until the listener reports a known
	 * orientation.
	 */
	int mOrientation;
	/**
	 * initCamera overwrites this with the running API level, which decides whether rotation is
	 * applied before capture or after decoding.
	 */
	int systemSDKcode = 7;// SDK versions
	/**
	 * Display rotation last applied by setCameraDisplayOrientation: 90 in portrait, 0 in
	 * landscape.
	 */
	int Cameraorientation = 0;
	/**
	 * This 4:3 ratio sizes the view and filters the preview and picture sizes.
	 */
	double showWith = 4;// Ratio of width to height
	double showHeight = 3;// Ratio of width to height

	public CameraPreview(Context context) { // 在代码中实例化时调用
		super(context);
		this.context = context;
		mHolder = getHolder();
		mHolder.addCallback(this);
		// Push-buffer surfaces are what the camera preview needs on platforms before Honeycomb;
		// later platforms ignore the type.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		DisplayMetrics dm = new DisplayMetrics();
		((CameraViewActivity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// For a 1080-pixel-wide screen, bi is 360 and the height is 4 × 360 = 1440, so the view is
		// a 1080×1440 portrait box.
		double bi = screenWidth * 1.0 / showHeight;
		android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth,
				(int) (showWith * bi));
		setLayoutParams(params);
	}

	/**
	 * Used from XML, so the layout params come from the layout file rather than being computed
	 * here.
	 */
	public CameraPreview(Context context, AttributeSet set) {// 在布局XML文件中使用时调用
		super(context, set);
		this.context = context;
		mHolder = getHolder();
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mHolder.addCallback(this);
	}

	/**
	 * 初始化相机，并对相机参数进行设置
	 * 
	 * @return 是否成功打开相机
	 */
	private boolean initCamera() {
		systemSDKcode = Integer.parseInt(Build.VERSION.SDK);
		if (checkCameraHardware(getContext())) {
			try {
				// Failures are only logged; mCamera then stays null and the method returns false.
				mCamera = Camera.open(); // 打开摄像头。注意使用前要检测硬件是否支持摄像头功能
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mCamera != null) {
				// The listener is created once and reused each time the surface is recreated.
				if (mOrientationListener == null)
					mOrientationListener = new MyOrientationEventListener(context); // 方向识别对象
				mOrientationListener.enable();

				params = mCamera.getParameters();
				params.setPictureFormat(ImageFormat.JPEG);
				params.setJpegQuality(100);
				List<Size> pictureSizes = params.getSupportedPictureSizes();
				List<Size> PreviewSizes = params.getSupportedPreviewSizes();
				// After sorting, the list runs from the widest size to the narrowest, so the first
				// exact 4:3 match is the largest. With no match, the camera keeps its default
				// preview size.
				Collections.sort(PreviewSizes, new ListComparator());
				for (int i = 0; i < PreviewSizes.size(); i++) { // 找到最合适的屏幕找到一个相同比例的预览视图
					Size size = PreviewSizes.get(i);
					// Exact double comparison works for true 4:3 sizes: 640/480.0 and 4.0/3.0
					// round to the same double, while 1280×720 fails.
					if ((size.width / (size.height * 1.0)) == (showWith / showHeight)) {
						params.setPreviewSize(size.width, size.height);
						Log.e(TAG, "\u9009\u62e9\u9884\u89c8\u89c6\u56fe\uff1a" + size.width + "," + size.height);
						break;
					}
				}
				DisplayMetrics dm = new DisplayMetrics();
				((CameraViewActivity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
				int screenWidth = dm.widthPixels;
				int screenHeight = dm.heightPixels;
				Collections.sort(pictureSizes, new ListComparator());
				// Walking the descending list from its end tries the smallest sizes first. The
				// sizes are landscape, so height is compared with screen width. On a 1080×1920
				// screen, 1920×1440 passes: 1440 ≥ 1080, 1920 ≥ 1920, and it is 4:3.
				for (int i = pictureSizes.size() - 1; i >= 0; i--) { // 找到最合适的输出图片
					Size size = pictureSizes.get(i);
					if (size.height >= screenWidth && size.width >= screenHeight) {
						if ((size.width / (size.height * 1.0)) == (showWith / showHeight)) { // 选择一个与显示比例一样的比例输出
							Log.e(TAG, "\u8f93\u51fa\u56fe\u7247\u6700\u4f73\u5206\u8fa8\u7387\uff1a" + size.width + "," + size.height);
							params.setPictureSize(size.width, size.height);
							break;
						}
					}
				}
				List<String> flashModes = params.getSupportedFlashModes(); // null when the camera has no flash
				if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO))
					params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
				// params stays in a field so that takePicture can add a rotation later and apply
				// it again.
				mCamera.setParameters(params); // 将参数应用到相机
				return true;
			}
		}
		return false;
	}

	/**
	 * 检查相机硬件
	 * 
	 * @param context
	 *            上下文
	 * @return 是否存在相机硬件
	 */
	private boolean checkCameraHardware(Context context) {
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			// 这个设备有相机
			return true;
		} else {
			// 设备没有相机
			return false;
		}
	}

	// 释放Camera
	public void releaseCamera() {
		// The null check makes repeated calls harmless.
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release(); // 释放相机
			mCamera = null;
		}
	}

	// 聚焦后拍照
	public void takePicture() {
		if (mCamera != null) {
			if (mCamera != null) {
				// The capture runs inside the focus callback whether or not focusing succeeded.
				mCamera.autoFocus(new AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						if (systemSDKcode < Build.VERSION_CODES.HONEYCOMB) { // SDK 11 以前的版本在拍照前设置旋转角度
							// Example: display rotation 90 with the device at 270 gives (90 + 270)
							// % 360 = 0.
							int rotation = (Cameraorientation + mOrientation) % 360;
							Log.e(TAG, "\u5f53\u524d\u65b9\u5411\uff1a" + rotation);
							params.setRotation(rotation);
							mCamera.setParameters(params);
						}
						ispreview = true;
						// The shutter and raw callbacks do nothing, so the JPEG bytes are handled
						// only in mPicture.
						mCamera.takePicture(mShutter, rawCallback, mPicture);
						Message msg = new Message();
						// Posts what = 3 to CameraViewActivity's static handler right after the
						// capture request, before the JPEG arrives.
						msg.what = 3;
						CameraViewActivity.handler.sendMessage(msg);
					}
				});
			}
		}
	}

	/**
	 * Drops the photo background and restarts the preview; this needs a camera that is still open.
	 */
	public void CancelPicture() { // 取消保存 实际上就是继续预览
		ispreview = false;
		setBackgroundDrawable(null);
		mCamera.startPreview(); // 开始预览
	}

	public boolean isPreview() { // 是否开始预览
		return ispreview;
	}

	private PictureCallback mPicture = new PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) { // 旋转，让图片方向正确

			if (data != null) {
				// Recycling here invalidates any bitmap reference still held elsewhere, such as a
				// view background.
				if (CamreaImage != null && !CamreaImage.isRecycled()) {
					CamreaImage.recycle();
					Log.e(TAG, "\u56de\u6536\u56fe\u7247\u8d44\u6e90");
				}
				if (systemSDKcode >= Build.VERSION_CODES.HONEYCOMB) {
					int rota = 0;
					if (mOrientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
						CameraInfo info = new CameraInfo();
						// Uses camera 0's mounting angle. Back camera at 90 with the device at 90
						// gives 180; a front camera at 270 with the device at 90 gives (270 − 90 +
						// 360) % 360 = 180.
						Camera.getCameraInfo(0, info);
						if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
							rota = (info.orientation - mOrientation + 360) % 360;
						} else {
							rota = (info.orientation + mOrientation) % 360;
						}
					}
					// Only a rotated image becomes the view background; an unrotated decode is
					// just stored.
					if (rota != 0) {
						Bitmap tempbitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
						Matrix matrix = new Matrix();
						matrix.postRotate(rota);
						// The matrix produces a new rotated bitmap, so the unrotated temporary is
						// recycled afterwards.
						CamreaImage = Bitmap.createBitmap(tempbitmap, 0, 0, tempbitmap.getWidth(), tempbitmap.getHeight(),
								matrix, true);
						if (tempbitmap != null && !tempbitmap.isRecycled()) {
							tempbitmap.recycle();
						}
						setBackgroundDrawable(new BitmapDrawable(CamreaImage)); // 设置背景
					} else {
						CamreaImage = BitmapFactory.decodeByteArray(data, 0, data.length);
					}
				} else {
					// Below Honeycomb the rotation was already set in the camera parameters in
					// takePicture, so the bytes are decoded as they are.
					CamreaImage = BitmapFactory.decodeByteArray(data, 0, data.length);
				}
				Log.e(TAG, "\u76f8\u7247\u5c3a\u5bf8\uff1a" + CamreaImage.getWidth() + "," + CamreaImage.getHeight() + "\u5927\u5c0f\uff1a"
						+ data.length);
			}
			data = null;

		}
	};
	private ShutterCallback mShutter = new ShutterCallback() {
		public void onShutter() {
		}
	};

	/** * 方向变化时的监听 */
	private class MyOrientationEventListener extends OrientationEventListener {
		public MyOrientationEventListener(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// We keep the last known orientation. So if the user first orient
			// the camera then point the camera to floor or sky, we still have
			// the correct orientation.
			if (ORIENTATION_UNKNOWN == orientation)
				return;
			// Unknown readings return early, so the last real angle is kept.
			mOrientation = roundOrientation(orientation);
		}
	}

	/**
	 * android的原始图像回调，不做处理
	 */
	private PictureCallback rawCallback = new PictureCallback() {

		@Override
		public void onPictureTaken(byte[] arg0, Camera arg1) {

		}
	};

	/**
	 * 四舍五入方向角度
	 * 
	 * @param orientation
	 * @return
	 */
	public static int roundOrientation(int orientation) {
		// Adding 45 before the integer division rounds to the nearest quarter: 44 gives 0, 46
		// gives 90, and 350 gives 360 % 360 = 0.
		return ((orientation + 45) / 90 * 90) % 360;
	}

	/**
	 * Set false on finger up and true when focusing finishes. A new touch-down starts focusing
	 * only after the previous focus has completed.
	 */
	boolean autoFocus = true;
	Context context;

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN && mCamera != null) {
			try {
				if (autoFocus) {
					mCamera.autoFocus(new AutoFocusCallback() {
						@Override
						public void onAutoFocus(boolean success, Camera camera) {
							// 聚焦完成，设置autoFocus为true
							autoFocus = true;
						}
					});
				}
			} catch (Exception e) {
				Log.e(TAG, "\u805a\u7126\u5931\u8d25" + e.getMessage());
			}
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			autoFocus = false;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Rebuilds the same 4:3 width and height from the screen width, as the constructor does,
		// in the existing layout params object.
		if (mCamera != null) {
			Camera.Parameters parameters = mCamera.getParameters();
			Camera.Size s = parameters.getPreviewSize();
			int width1 = s.width;
			int height1 = s.height;
			DisplayMetrics dm = new DisplayMetrics();
			((CameraViewActivity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenWidth = dm.widthPixels;
			int heightPixels = dm.heightPixels;
			double bi = screenWidth * 1.0 / showHeight;
			android.widget.RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
			params.width = screenWidth;
			params.height = (int) (showWith * bi);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.e(TAG, "\u52a0\u8f7d");
		boolean flage = false;

		if (mOrientationListener != null) {
			mOrientationListener.enable();
		}
		if (mCamera == null) {
			flage = initCamera();
		}
		if (flage) { // The Surface has been created, now tell the camera where to draw
			// the preview.
			if (holder.getSurface() != null) { 
				// Portrait needs the preview turned by 90 degrees to appear upright; landscape
				// uses 0.
				if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
					setCameraDisplayOrientation(90);
				}
				if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					setCameraDisplayOrientation(0);
					Log.e(TAG, "\u6a2a\u5c4f");
				}
				try {
					if (mCamera != null) {
						mCamera.setPreviewDisplay(holder);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (mCamera != null) {
					mCamera.startPreview(); // 开始预览
					// False means the live preview is showing, not a captured picture.
					ispreview = false;
				}
			}
		} else {
			// Error dialog; its OK button finishes the hosting activity.
			ShowMessBox(RtoString(R.string.Camera_errmsg)); // 调用错误对话框;
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) { // 释放相机
		// Releases only when a surface exists, and also disables orientation tracking and clears
		// any captured-photo background.
		if (mHolder.getSurface() != null) { // 表示系统正确的创建了显示组件
			if (mCamera != null) {
				releaseCamera();
			}
			if (mOrientationListener != null) {
				mOrientationListener.disable();
			}
			setBackgroundDrawable(null);
		}

	}

	private void setCameraDisplayOrientation(int orientation) {
		if (mCamera != null) {
			try {
				// Reflection means a platform lacking setDisplayOrientation throws into the catch,
				// which leaves Cameraorientation unchanged.
				Method method = mCamera.getClass().getMethod("setDisplayOrientation", new Class[] { int.class });
				if (method != null)
					method.invoke(mCamera, new Object[] { orientation });
				Cameraorientation = orientation;
			} catch (Exception e) {
				Log.e(TAG, "\u66f4\u6539\u56fe\u50cf\u8f93\u51fa\u65b9\u5411\u9519\u8bef" + e.getMessage());
				e.printStackTrace();
			}
		}

	}

	/**
	 * Orders sizes widest first and, on equal width, tallest first.
	 */
	private class ListComparator implements Comparator<Object> {
		@Override
		public int compare(Object lhs, Object rhs) {
			boolean flage;
			Camera.Size size1 = (Size) lhs;// 强制转换
			Camera.Size size2 = (Size) rhs;
			if (size2.width <= size1.width) {
				if (size2.width == size1.width) {// 如果宽度相等则比较高度
					if (size2.height <= size1.height) {
						flage = false;
					} else {
						flage = true;
					}
				} else {
					flage = false;
				}
			} else {
				flage = true;
			}
			return flage ? 1 : -1;// 三元运算简化代码吧
		}
	}

	/**
	 * Builds a path under the external-storage folder CameraUseApp, named IMG_ plus a
	 * yyyyMMdd_HHmmss timestamp. It returns null if the folder cannot be made or the type is not
	 * MEDIA_TYPE_IMAGE, and it does not create the file.
	 */
	public static File getOutputMediaFile(int type) {
		// To be safe, you should check that the SDCard is mounted
		// using Environment.getExternalStorageState() before doing this.

		File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "CameraUseApp");
		// This location works best if you want the created images to be shared
		// between applications and persist after your app has been uninstalled.

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d(TAG, "failed to create directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File mediaFile;
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
		} else {
			return null;
		}

		return mediaFile;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measured size comes only from the parent's measure specs, with no content size of
		// its own.
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);

	}

	/**
	 * 显示消息对话框
	 * 
	 * @param msg
	 */
	public void ShowMessBox(String msg) {
		// The dialog cannot be cancelled, so OK, which finishes the activity, is the only way out.
		new AlertDialog.Builder(getContext())
				.setTitle(RtoString(R.string.Camera_err))
				.setMessage(msg)
				.setPositiveButton(RtoString(R.string.Camera_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								((CameraViewActivity) context).finish();
								dialog.cancel();
							}
						}).setCancelable(false).show();
	}

	private String RtoString(int id) {
		return getResources().getString(id);
	}
}
