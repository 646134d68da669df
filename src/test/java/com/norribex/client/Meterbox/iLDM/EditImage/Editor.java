package com.norribex.client.Meterbox.iLDM.EditImage;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.norribex.client.Meterbox.iLDM.CameraKit.CameraPreview;
import com.norribex.client.Meterbox.iLDM.toolcraft.R;

import org.robolectric.Robolectric;

import java.time.Duration;

/** Drives the editor for the tests: opens it on a picture, draws, touches, waits. */
class Editor {
	final EditBitmapActivity a;
	final DrawImageView view;

	Editor() {
		CameraPreview.CamreaImage = Bitmap.createBitmap(320, 414, Bitmap.Config.ARGB_8888);
		a = Robolectric.buildActivity(EditBitmapActivity.class).setup().get();
		idle();
		view = (DrawImageView) a.findViewById(R.id.drawimageview);
	}

	View find(int id) {
		return a.findViewById(id);
	}

	void click(int id) {
		find(id).performClick();
		idle();
	}

	/** The device draws the screen; the objects' hit areas are set while drawing. */
	void draw() {
		View decor = a.getWindow().getDecorView();
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	void touch(View target, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		if (target == null) {
			a.dispatchTouchEvent(e);
		} else {
			target.dispatchTouchEvent(e);
		}
		idle();
	}

	void drag(int x1, int y1, int x2, int y2) {
		touch(view, MotionEvent.ACTION_DOWN, x1, y1);
		touch(view, MotionEvent.ACTION_MOVE, x2, y2);
		touch(view, MotionEvent.ACTION_UP, x2, y2);
		draw();
		pause();
	}

	void tap(int x, int y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	/** Drags data button i out of its row and drops it at (x, y) of the view. */
	void dropData(int i, int x, int y) {
		View b = ((android.widget.LinearLayout) find(R.id.meterdata_button_ll)).getChildAt(i);
		int[] at = new int[2];
		b.getLocationInWindow(at);
		touch(null, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5);
		touch(null, MotionEvent.ACTION_MOVE, at[0] + 5, at[1] - 30);
		// Let go at the drop point at once: moving across the row first would scroll it.
		touch(null, MotionEvent.ACTION_UP, x, y);
	}

	/** Waits out the view's double-tap time, so the next press is a new one. */
	void pause() {
		try {
			Thread.sleep(250);
		} catch (InterruptedException e) {
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
