/*
 * Converts between bitmaps and the JPEG bytes kept in the database's BLOB columns, for both
 * thumbnails and full images.
 */
package com.norribex.meterbox.ildm.sqlite;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Turns bitmaps into the bytes the tables keep, and back.
 */
public class BitmapUtils {

	/** The bitmap as a quality-100 JPEG. */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	/** The bitmap the bytes hold. */
	public static Bitmap Bytes2Bimap(byte[] b) {
		// decodeByteArray returns null when the bytes are not an image it can read.
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}
}
