/*
 * Holds the raw JPEG bytes of a full image; BitmapUtils.Bytes2Bimap turns them into a bitmap for
 * display.
 */
package com.norribex.meterbox.ildm.sqlite;

/**
 * One row of the LargeImage table: a full image as compressed bytes.
 */
public class LargeImage {
	private byte[] imageData;

	public byte[] getImageData() {
		return imageData;
	}

	public void setImageData(byte[] imageData) {
		this.imageData = imageData;
	}
}
