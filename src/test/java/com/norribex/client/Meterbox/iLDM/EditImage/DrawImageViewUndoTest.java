package com.norribex.client.Meterbox.iLDM.EditImage;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.*;
import android.os.SystemClock;
import android.view.*;
import android.widget.Button;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;

/** The undo entries: a move swaps points, a label toggles its button; labels must fit the kind. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawImageViewUndoTest {
	private Activity activity;
	private DrawImageView v;
	private DrawLineObject line;
	private DrawAreaObject area;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		v = new DrawImageView(activity, null);
		v.setMagnifier(false);
		v.setImage(Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888));
		v.layout(0, 0, 320, 400);
		line = new DrawLineObject();
		line.setStartPoint(new Point(60, 100));
		line.setEndPoint(new Point(260, 100));
		v.AddDrawObj(line);
		area = new DrawAreaObject();
		Point[] p = { new Point(100, 200), new Point(100, 350), new Point(300, 350), new Point(300, 200) };
		area.setPointA(p[0]);
		area.setPointB(p[1]);
		area.setPointC(p[2]);
		area.setPointD(p[3]);
		v.AddDrawObj(area);
		v.draw(new Canvas(Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888)));
	}

	private void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private Button data(String text) {
		Button b = new Button(activity);
		b.setText(text);
		return b;
	}

	@Test
	public void moveIsUndoneAndRedone() {
		touch(MotionEvent.ACTION_DOWN, 160, 100);
		touch(MotionEvent.ACTION_MOVE, 160, 150);
		touch(MotionEvent.ACTION_UP, 160, 150);
		assertEquals(new Point(60, 150), line.getStartPoint());
		v.Undo();
		assertEquals(new Point(60, 100), line.getStartPoint());
		assertEquals(new Point(260, 100), line.getEndPoint());
		v.Redo();
		assertEquals(new Point(260, 150), line.getEndPoint());
	}

	@Test
	public void labelIsUndoneAndRedone() {
		Button b = data("1.500m");
		v.setDrawObjView(160, 100, b);
		assertEquals("1.500m", line.getMarklable());
		assertEquals(View.GONE, b.getVisibility());
		v.Undo();
		assertEquals(View.VISIBLE, b.getVisibility());
		assertFalse(line.isShowLable());
		v.Redo();
		assertEquals(View.GONE, b.getVisibility());
		assertTrue(line.isShowLable());
	}

	@Test
	public void labelMustFitTheKind() {
		Button angle = data("30.0°");
		v.setDrawObjView(160, 100, angle);
		assertEquals(View.VISIBLE, angle.getVisibility());
		Button two = data("2.000m\n3.000m");
		v.setDrawObjView(200, 300, two);
		assertEquals(View.VISIBLE, two.getVisibility());
		v.setDrawObjView(200, 300, data("2.000m\n3.000m\n6.000m²"));
		assertEquals("6.000m²", area.getMarklableArea());
		// The refused labels left no entries: the second undo takes the area itself away.
		v.Undo();
		v.Undo();
		assertEquals(1, v.getDrawObjectLength());
	}
}
