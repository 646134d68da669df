/*
 * A custom View that draws one grid thumbnail from grid_image. When isSelected is false it draws
 * the bitmap as is. When it is true it draws the bitmap at reduced alpha and then draws the
 * open_ok icon on top. Both setters call invalidate(), so changing the image or the selection
 * redraws the view.
 */
package com.norribex.meterbox.ildm.open;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.norribex.client.Meterbox.iLDM.toolcraft.R;

class ViewHolder extends View {
	private static final String TAG = "ViewHolder";

	/** 缩略图 */
	public Bitmap grid_image;
	/** 缩略图被选中标记 */
	public boolean isSelected;

	public ImageView image;
	public ImageView image_ok;

	public ViewHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewHolder(Context context) {
		super(context);
	}

	public ViewHolder(Context context, Bitmap image, boolean isSelected) {
		super(context);
		this.grid_image = image;
		this.isSelected = isSelected;
	}
	
	
	public Bitmap getGrid_image() {
		return grid_image;
	}

	public void setGrid_image(Bitmap grid_image) {
		this.grid_image = grid_image;
		// invalidate() schedules onDraw, so the new bitmap appears on the next frame.
		invalidate();
	}
	

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
		invalidate();
	}

	/**
	 * The selected branch draws the thumbnail at alpha 120 of 255, then resets the alpha to 255
	 * and draws the icon 50 px in from the top-left corner. It decodes that icon from resources on
	 * every draw.
	 */
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		if (isSelected) {
			paint.setFilterBitmap(true);
			paint.setAlpha(120);
			canvas.drawBitmap(this.grid_image, 0.0F, 0.0F, paint);
			Log.e(TAG, "on draw");
			paint.setAlpha(255);
			Bitmap grid_ok = BitmapFactory.decodeResource(getResources(),
					R.drawable.open_ok);
			canvas.drawBitmap(grid_ok, 50, 50, paint);
		} else {
			if (grid_image != null) {
				canvas.drawBitmap(grid_image, 0.0F, 0.0F, paint);
				Log.e(TAG, "图像：" + grid_image.getWidth() + "," + grid_image.getHeight());
			}
		}
	}

}
