/*
 * Static helpers with no shared state. The geometry helpers turn a segment into four offset
 * points, build a label strip's outline from two such sets and hit-test a Path through a Region.
 * The file helpers decode an image scaled down to a target size and write a bitmap or the
 * measurement list to files named by the current time.
 */
package com.norribex.client.Meterbox.iLDM.EditImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Geometry, hit-test and file helpers shared by the draw objects, the editor and its export screen.
 */
public class StaticClass {

	/**
	 * Four points beside the segment from (x1,y1) to (x2,y2). Each lies height along the segment
	 * from its end and base off to one side. 0 and 1 belong to the first point, 2 and 3 to the
	 * second; 1 and 2 lie left of the direction of travel (above a left-to-right line) and 0 and
	 * 3 right of it, so 0-1-2-3 go round a band along the segment. Example: (0,0) to (100,0) with
	 * height 20 and base 6 gives (20,6), (20,-6), (80,-6), (80,6).
	 */
	public static Point[] arrowPoint(int x1, int y1, int x2, int y2, double height, double base) {
		// atan2 gives the direction in every quadrant; a zero-length segment points along +x.
		double angle = Math.atan2(y2 - y1, x2 - x1);
		// Offsets use (dx,dy) along the segment and (-dy,dx) across it. With y pointing down, a
		// positive base across is the right of travel, which is why points 0 and 3 lie there.
		double dx = Math.cos(angle);
		double dy = Math.sin(angle);
		Point[] points = new Point[4];
		points[0] = new Point((int) Math.round(x1 + height * dx - base * dy),
				(int) Math.round(y1 + height * dy + base * dx));
		points[1] = new Point((int) Math.round(x1 + height * dx + base * dy),
				(int) Math.round(y1 + height * dy - base * dx));
		// Points 2 and 3 step back from the second end by height. A height over half the length
		// makes the band cross itself: for length 100 and height 60, points 0 and 1 sit at 60 and
		// points 2 and 3 at 40.
		points[2] = new Point((int) Math.round(x2 - height * dx + base * dy),
				(int) Math.round(y2 - height * dy - base * dx));
		points[3] = new Point((int) Math.round(x2 - height * dx - base * dy),
				(int) Math.round(y2 - height * dy + base * dx));
		return points;
	}

	public static Point[] arrowPoint(Point start, Point end, double height, double base) {
		return arrowPoint(start.x, start.y, end.x, end.y, height, base);
	}

	/**
	 * The backing strip of a label drawn along a line, as DrawLineObject draws its own: it spans
	 * the text (lineD - testW in from each end) and runs from 8 to textSize + 8 (zoomed, less 2)
	 * off the line, on the side the text is drawn. The arrow sizes are not used.
	 */
	public static Path getLineTextBack(int x1, int y1, int x2, int y2, double zoombei, String str,
			double lineD, double testW, double arrow_height, double arrow_btomline, int textSize) {
		// Example: lineD 100, testW 30, textSize 20 and zoombei 1.5 give an inset of 70 from each
		// end. The outer offset is 20*1.5 + 8*1.5 - 2 = 40 and the inner offset is 12.
		arrow_height = lineD - testW;
		arrow_btomline = textSize * zoombei + 8 * zoombei - 2;
		Point[] outer = arrowPoint(x1, y1, x2, y2, arrow_height, arrow_btomline);
		arrow_btomline = 8 * zoombei;
		Point[] inner = arrowPoint(x1, y1, x2, y2, arrow_height, arrow_btomline);

		Path path = new Path();
		// Text runs left to right, so for x1 <= x2 it lies on the left of the travel (1 and 2),
		// otherwise on the right (0 and 3).
		if (x1 <= x2) {
			// Goes from inner to outer at the start end, along the outer edge, then back to inner
			// at the far end. The closed path is the strip between the two offsets on one side of
			// the line only.
			path.moveTo(inner[1].x, inner[1].y);
			path.lineTo(outer[1].x, outer[1].y);
			path.lineTo(outer[2].x, outer[2].y);
			path.lineTo(inner[2].x, inner[2].y);
		} else {
			path.moveTo(inner[0].x, inner[0].y);
			path.lineTo(outer[0].x, outer[0].y);
			path.lineTo(outer[3].x, outer[3].y);
			path.lineTo(inner[3].x, inner[3].y);
		}
		path.close();
		return path;
	}

	/** Whether the point lies in the area the path encloses (an open path counts as closed). */
	public static boolean isContainsPoint(Path path, int x, int y) {
		RectF bounds = new RectF();
		// true asks for bounds of the exact curve, and the clip rounds them outward so no pixel of
		// the shape is cut off. An empty path gives an empty region, so the result is false.
		path.computeBounds(bounds, true);
		Region clip = new Region((int) Math.floor(bounds.left), (int) Math.floor(bounds.top),
				(int) Math.ceil(bounds.right), (int) Math.ceil(bounds.bottom));
		Region region = new Region();
		region.setPath(path, clip);
		return region.contains(x, y);
	}

	/**
	 * Decodes an image file sampled down so that its longer side comes near size: 3264x2448 at
	 * 800 decodes at a quarter. Returns null when the file is not an image.
	 */
	public static Bitmap getBitpMap(Context context, String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Integer division floors the ratio, so 3264 / 800 = 4. A size larger than the image gives
		// 0, which is clamped to 1 (full size). For a file that is not an image the sizes stay -1,
		// the sample becomes 1 and the second decode returns null.
		int sample = Math.max(options.outWidth, options.outHeight) / size;
		options.inSampleSize = sample < 1 ? 1 : sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Writes the bitmap into dir, named by the time (MMddyyyyHHmmss) with .jpg for JPEG and .png
	 * otherwise. Returns the file's path, "NoSDCard" when no storage is mounted, "" on failure.
	 */
	public static String ToImageSDcard(Bitmap bmp, CompressFormat format, String dir) {
		try {
			// Checked first, so no storage gives the marker string instead of an I/O failure.
			// Callers must tell the path, "NoSDCard" and "" apart by value.
			if (!insSdcard()) {
				return "NoSDCard";
			}
			File folder = new File(dir);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			// Names have one-second resolution. A second save to the same dir within that second
			// gets the same name, and the FileOutputStream replaces the earlier file.
			String namestr = new SimpleDateFormat("MMddyyyyHHmmss").format(new Date(System
					.currentTimeMillis()));
			if (format == CompressFormat.JPEG) {
				namestr += ".jpg";
			} else {
				namestr += ".png";
			}
			File file = new File(folder, namestr);
			FileOutputStream os = new FileOutputStream(file);
			bmp.compress(format, 100, os);
			os.close();
			return file.getPath();
		} catch (Exception e) {
			Log.e("==============>", "Saving the image failed: " + e.getMessage());
		}
		return "";
	}

	/** Whether external storage is mounted. */
	public static boolean insSdcard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Writes the measurements as CSV into dir, named by the time (MMddyyyyHHmmss.csv): one row
	 * each, its number and then its parts (area and volume records join theirs with ';').
	 * Returns the file's path, or "" on failure.
	 */
	public static String MultimeterToCSV(List<String> datalist, String dir) {
		// There is no storage check here. A dir that cannot be made or written shows up as an
		// IOException and the "" result.
		try {
			File folder = new File(dir);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			File file = new File(folder, new SimpleDateFormat("MMddyyyyHHmmss").format(new Date(
					System.currentTimeMillis())) + ".csv");
			Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			for (int i = 0; i < datalist.size(); i++) {
				// Each record's ';' parts become columns after its row number. For example, a
				// third record "2.0m;3.0m;6.0m" becomes "3,2.0m,3.0m,6.0m", and every row ends in
				// CRLF.
				out.write((i + 1) + "," + datalist.get(i).replace(";", ",") + "\r\n");
			}
			out.close();
			return file.getPath();
		} catch (IOException e) {
			Log.e("==============>", "Exporting the CSV failed: " + e.getMessage());
		}
		return "";
	}
}
