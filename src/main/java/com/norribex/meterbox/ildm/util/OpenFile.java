/*
 * Copies one bundled asset into the app's private files folder under the same name, overwriting
 * any earlier copy; a failure to open, read or write is only logged.
 */
package com.norribex.meterbox.ildm.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class OpenFile {
	/**
	 * Copies the asset name into the app's files folder under the same name.
	 */
	public static void getFileFromAssetFile(Context context, String name) {
		try {
			InputStream in = context.getAssets().open(name);
			FileOutputStream out = new FileOutputStream(new File(
					context.getFilesDir(), name));
			byte[] buffer = new byte[4096];
			int len;
			// read gives -1 at the asset's end, which stops the loop; each write takes only the
			// bytes just read.
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
		} catch (IOException e) {
			Log.e("OpenFile", "copy " + name + " failed", e);
		}
	}
}
