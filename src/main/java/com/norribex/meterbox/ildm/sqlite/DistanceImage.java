/*
 * Carries one image row between the screens and MeterboxDBHelper. insert scales image down to the
 * stored thumbnail and stores the full bitmap separately, and selectAllDistanceImage fills image
 * with the decoded thumbnail.
 */
package com.norribex.meterbox.ildm.sqlite;

import android.graphics.Bitmap;

/**
 * One row of the DistanceImage table: the thumbnail of a saved image and the drawing data that
 * goes with it. Before insert the image is the full bitmap; read back it is the thumbnail.
 */
public class DistanceImage {
	/** The uuid of the log this image belongs to. */
	private String uuid;
	/** The uuid of the full image in the LargeImage table. */
	private String largeImageUUID;
	/**
	 * dataPoint, dataType and drawPoints are stored and read back as the text given; nothing here
	 * parses them.
	 */
	private String dataPoint;
	private String dataType;
	private String drawPoints;
	/**
	 * After a read, this is null if the stored thumbnail cannot be decoded.
	 */
	private Bitmap image;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getLargeImageUUID() {
		return largeImageUUID;
	}

	public void setLargeImageUUID(String largeImageUUID) {
		this.largeImageUUID = largeImageUUID;
	}

	public String getDataPoint() {
		return dataPoint;
	}

	public void setDataPoint(String dataPoint) {
		this.dataPoint = dataPoint;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getDrawPoints() {
		return drawPoints;
	}

	public void setDrawPoints(String drawPoints) {
		this.drawPoints = drawPoints;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}
}
