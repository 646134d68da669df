/*
 * Unit tests for StaticClass's static helpers. They cover arrow points placed along a line, the
 * backing strip behind a line's label, point-in-path hit tests, and writing a bitmap or a CSV file
 * named by a 14-digit time stamp. Native graphics mode is used so that Path bounds and bitmap
 * encoding are computed for real.
 */
package com.norribex.client.Meterbox.iLDM.EditImage;

import static org.junit.Assert.*;

import android.graphics.*;
import android.graphics.Bitmap.CompressFormat;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.*;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StaticClassTest {

	@Test
	public void arrowPointsSitInFromEachEndBesideTheLine() {
		// For the line (0,0)-(100,0) with inset 20 and offset 6, the points lie at x 20 and x 80,
		// 6 px to either side, starting on the +6 side.
		Point[] across = { new Point(20, 6), new Point(20, -6), new Point(80, -6), new Point(80, 6) };
		assertArrayEquals(across, StaticClass.arrowPoint(0, 0, 100, 0, 20, 6));
		Point[] down = { new Point(-6, 20), new Point(6, 20), new Point(6, 80), new Point(-6, 80) };
		// The Point overload gives the same layout for a vertical line, with the offset now along
		// x.
		assertArrayEquals(down, StaticClass.arrowPoint(new Point(0, 0), new Point(0, 100), 20, 6));
	}

	@Test
	public void labelBackingLiesAboveTheLineEitherWay() {
		// 18 px text, 60 px wide, on a 200 px line: the strip spans the text, 8 to 24 px up.
		for (int[] l : new int[][] { { 0, 100, 200, 100 }, { 200, 100, 0, 100 } }) {
			RectF r = new RectF();
			StaticClass.getLineTextBack(l[0], l[1], l[2], l[3], 1, "2.50m", 100, 30, 20, 6, 18)
					.computeBounds(r, true);
			assertEquals(new RectF(70, 76, 130, 92), r);
		}
	}

	@Test
	public void hitTestTakesAnOpenPathAsClosed() {
		Path p = new Path();
		p.moveTo(0, 0);
		p.lineTo(100, 0);
		p.lineTo(0, 100);
		// The triangle closes back to (0,0): (10,10) is inside it, while (90,90) lies beyond the
		// side where x+y=100.
		assertTrue(StaticClass.isContainsPoint(p, 10, 10));
		assertFalse(StaticClass.isContainsPoint(p, 90, 90));
	}

	@Test
	public void filesAreNamedByTimeAndFailuresSaySo() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "out");
		Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// External storage is not mounted yet, so nothing is written and the marker string comes
		// back.
		assertEquals("NoSDCard", StaticClass.ToImageSDcard(bmp, CompressFormat.JPEG, dir.getPath()));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The folder path works with or without a trailing separator; the PNG call below passes
		// none.
		String jpg = StaticClass.ToImageSDcard(bmp, CompressFormat.JPEG, dir.getPath() + File.separator);
		assertTrue(jpg, jpg.matches(".*/out/\\d{14}\\.jpg"));
		// Reading the file back proves a real image was written at the 40 px width.
		assertEquals(40, BitmapFactory.decodeStream(new FileInputStream(jpg)).getWidth());
		assertTrue(StaticClass.ToImageSDcard(bmp, CompressFormat.PNG, dir.getPath()).endsWith(".png"));
		String csv = StaticClass.MultimeterToCSV(Arrays.asList("1.234m"), dir.getPath());
		assertTrue(csv, csv.matches(".*/out/\\d{14}\\.csv"));

		// A file where the folder should be.
		assertEquals("", StaticClass.ToImageSDcard(bmp, CompressFormat.JPEG, jpg));
		assertEquals("", StaticClass.MultimeterToCSV(Arrays.asList("1.234m"), jpg));
	}

}
