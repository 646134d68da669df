/*
 * Drives DrawImageView on its own, with no activity layout around it. setUp builds a 320x400 view
 * over a same-size image, adds a horizontal line and a rectangular area, and draws once so that
 * presses can find the objects. Each test then works the view through touch and touch2 (one- and
 * two-pointer events sent straight to the view), setDrawObjView label drops using Buttons made by
 * data, Undo and Redo, and shot, which renders the current state. Every later assertion depends on
 * the view's coordinates matching the image's, which layout and the equal bitmap size ensure.
 */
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

/**
 * The undo entries: a move swaps points, a label toggles its button; labels must fit the kind.
 * Which object a press takes, the magnifier's guide lines and the labels of the full-size export.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawImageViewTest {
	private Activity activity;
	private DrawImageView v;
	private DrawLineObject line;
	private DrawAreaObject area;

	@Before
	public void setUp() {
		// The Robolectric activity is only the Context for the view and for the label Buttons.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		v = new DrawImageView(activity, null);
		// Only the magnifier test turns it on, so drags in the other tests draw no magnifier over
		// the objects.
		v.setMagnifier(false);
		v.setImage(Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888));
		// The bounds equal the image size, so touch coordinates land on object coordinates
		// unchanged: a press at (160,100) is on the line.
		v.layout(0, 0, 320, 400);
		line = new DrawLineObject();
		line.setStartPoint(new Point(60, 100));
		line.setEndPoint(new Point(260, 100));
		v.AddDrawObj(line);
		area = new DrawAreaObject();
		// Corners go A top left, B bottom left, C bottom right, D top right, so side BC is the
		// bottom edge at y=350.
		Point[] p = { new Point(100, 200), new Point(100, 350), new Point(300, 350), new Point(300, 200) };
		area.setPointA(p[0]);
		area.setPointB(p[1]);
		area.setPointC(p[2]);
		area.setPointD(p[3]);
		v.AddDrawObj(area);
		// This first draw sets the objects' hit areas; a press before any draw would find nothing
		// to take.
		v.draw(new Canvas(Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888)));
	}

	private void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// The down time equals the event time and the meta state is 0, so each call is a fresh
		// single-finger event at (x, y).
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private void touch2(int action, int x0, int y0, int x1, int y1) {
		MotionEvent.PointerProperties[] pp = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] pc = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		// The first pointer keeps the default id 0; the callers shift index 1 into the action, so
		// the second finger is the one going down or up.
		pp[1].id = 1;
		pc[0].x = x0;
		pc[0].y = y0;
		pc[1].x = x1;
		pc[1].y = y1;
		long now = SystemClock.uptimeMillis();
		// Two pointers, no meta or button state, precision 1 on both axes, and device, edge,
		// source and flags all 0.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private Bitmap shot() {
		Bitmap b = Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	private Button data(String text) {
		Button b = new Button(activity);
		b.setText(text);
		return b;
	}

	@Test
	public void moveIsUndoneAndRedone() {
		// The middle of the line is not a handle, so the press takes the whole line: a 50 px move
		// shifts both ends, (60,100) to (60,150).
		touch(MotionEvent.ACTION_DOWN, 160, 100);
		touch(MotionEvent.ACTION_MOVE, 160, 150);
		touch(MotionEvent.ACTION_UP, 160, 150);
		assertEquals(new Point(60, 150), line.getStartPoint());
		// A single entry covers the whole drag, so one undo puts back both ends.
		v.Undo();
		assertEquals(new Point(60, 100), line.getStartPoint());
		assertEquals(new Point(260, 100), line.getEndPoint());
		v.Redo();
		assertEquals(new Point(260, 150), line.getEndPoint());
		// A tap in gesture mode draws no line and leaves no entry: undo takes back the move.
		v.setdrawlinemode(0);
		// (20,380) lies outside both the line and the area.
		touch(MotionEvent.ACTION_DOWN, 20, 380);
		touch(MotionEvent.ACTION_UP, 20, 380);
		v.Undo();
		assertEquals(2, v.getDrawObjectLength());
		assertEquals(new Point(60, 100), line.getStartPoint());
	}

	@Test
	public void labelIsUndoneAndRedone() {
		Button b = data("1.500m");
		// (160,100) lies on the line, so the line takes the label and the used button is hidden.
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
		// A value with "°" does not fit a line, so the button stays visible and the line is
		// unchanged.
		v.setDrawObjView(160, 100, angle);
		assertEquals(View.VISIBLE, angle.getVisibility());
		Button two = data("2.000m\n3.000m");
		// (200,300) is inside the area, which needs three parts; two are refused.
		v.setDrawObjView(200, 300, two);
		assertEquals(View.VISIBLE, two.getVisibility());
		v.setDrawObjView(200, 300, data("2.000m\n3.000m\n6.000m²"));
		// The third part of a three-part label becomes the area label.
		assertEquals("6.000m²", area.getMarklableArea());
		// The refused labels left no entries: the second undo takes the area itself away.
		v.Undo();
		v.Undo();
		assertEquals(1, v.getDrawObjectLength());
	}

	@Test
	public void pressesPickTheUnlockedObjectAndLiftsLetGo() {
		// Over a locked line, a crossing unlocked one is the one dragged.
		line.setLock(true);
		// The vertical line crosses the locked one at (160,100), the point about to be pressed.
		DrawLineObject cross = new DrawLineObject();
		cross.setStartPoint(new Point(160, 40));
		cross.setEndPoint(new Point(160, 160));
		v.AddDrawObj(cross);
		// Drawing gives the newly added line its hit area.
		shot();
		touch(MotionEvent.ACTION_DOWN, 160, 100);
		touch(MotionEvent.ACTION_MOVE, 200, 100);
		touch(MotionEvent.ACTION_UP, 200, 100);
		// The 40 px move shifts both ends of the crossing line, for example the start (160,40) to
		// (200,40).
		assertEquals(new Point(200, 40), cross.getStartPoint());
		// Both handles pressed, then the second finger lifted first: the line is let go.
		touch(MotionEvent.ACTION_DOWN, 60, 100);
		touch2(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 100, 260, 100);
		touch2(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 100, 260, 100);
		assertNull(v.getLastObject());
	}

	/** A dragged vertex shows in the magnifier with guide lines toward its neighbours. */
	@Test
	public void magnifierGuidesPointAtTheNeighbours() {
		v.setMagnifier(true);
		// Area vertex B: the magnifier is at the top left, centred on (60,60); C lies to the right.
		touch(MotionEvent.ACTION_DOWN, 100, 350);
		touch(MotionEvent.ACTION_MOVE, 100, 350);
		// (90,60) is 30 px right of the magnifier's centre, toward C, where a guide line is
		// expected.
		assertEquals(0xFF086DD7, shot().getPixel(90, 60));
		touch(MotionEvent.ACTION_UP, 100, 350);
		// The line's start is near the top left corner: the magnifier moves to the top right,
		// centred on (260,60), and the line's end lies to the right.
		touch(MotionEvent.ACTION_DOWN, 60, 100);
		touch(MotionEvent.ACTION_MOVE, 60, 100);
		Bitmap s = shot();
		// The centre and a point 30 px to its right are expected to hold different colours.
		assertEquals(0xFFFFFF00, s.getPixel(260, 60));
		assertEquals(0xFF086DD7, s.getPixel(290, 60));
	}

	/** In the full-size export (here twice the view) the labels lie along their sides. */
	@Test
	public void exportedLabelsLieAlongTheirSides() {
		// The area gets its width, length and area labels from the three parts.
		v.setDrawObjView(200, 300, data("2.000m\n3.000m\n6.000m²"));
		DrawVolumeObject box = new DrawVolumeObject();
		// The points A (20,60) and B (300,60) make side AB a horizontal run at y=60.
		box.setPointA(new Point(20, 60));
		box.setPointB(new Point(300, 60));
		box.setPointC(new Point(300, 30));
		box.setPointD(new Point(310, 50));
		box.setVolumeWidth("1.000m");
		box.setShowLable(true);
		v.AddDrawObj(box);
		// The export is twice the view, so view points double: BC at y=350 becomes y=700 with
		// midpoint x 400, and AB at y=60 becomes y=120 with midpoint x 320; both sampled pixels
		// sit 18 px above those lines.
		Bitmap white = Bitmap.createBitmap(640, 800, Bitmap.Config.ARGB_8888);
		// A white background keeps the backing colour distinct from the image underneath.
		white.eraseColor(Color.WHITE);
		v.setImage(white);
		Bitmap big = v.toBigBitmap();
		// The backing strips just below the width labels' text, over side BC and side AB.
		assertEquals(0xFF636563, big.getPixel(400, 682));
		assertEquals(0xFF636563, big.getPixel(320, 102));
	}
}
