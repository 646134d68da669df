/*
 * Stores saved images on the device in SQLite. Each save writes one log row, one thumbnail row
 * keyed by the same uuid and one full-image row under its own uuid, all in one transaction. The
 * per-user queries join DistanceImage to LogInfo on that uuid and filter on UserName through
 * userWhere and userArgs, which must always be used together. selectLargeImage and selectLogInfo
 * fetch single rows by uuid, and delete removes rows by the uuids its caller passes.
 */
package com.norribex.meterbox.ildm.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;

import com.norribex.meterbox.ildm.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The local gallery database, meterbox.db, with three tables:
 * <ul>
 * <li>LogInfo (Uuid primary key, ProjectName, StartTime, Remarks, UserName, MeterType, Flag,
 * GroupNum): one saved measurement log. UserName is null or empty when no user was logged in.</li>
 * <li>DistanceImage (Uuid of its log, LargeImageUUID, DataPoint, DataType, DrawPoints, Image):
 * the thumbnail, a JPEG the size of a grid cell, and the drawing data of the log's image.</li>
 * <li>LargeImage (Uuid primary key, ImageData): the full image as a JPEG.</li>
 * </ul>
 * A null or empty user in the queries below means the rows saved with no user name.
 */
public class MeterboxDBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "meterbox.db";
	/**
	 * Raising it calls onUpgrade on existing databases, and onUpgrade does nothing.
	 */
	private static final int DB_VERSION = 1;
	/**
	 * Needed to read the grid cell size from preferences in insert.
	 */
	private Context context;

	public MeterboxDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	/**
	 * Runs once, when meterbox.db does not exist yet.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE LogInfo (Uuid TEXT PRIMARY KEY, ProjectName TEXT, StartTime TEXT, "
				+ "Remarks TEXT, UserName TEXT, MeterType TEXT, Flag INTEGER, GroupNum INTEGER)");
		// Uuid is the log's uuid and the primary key, so each log has at most one image.
		db.execSQL("CREATE TABLE DistanceImage (Uuid TEXT PRIMARY KEY, LargeImageUUID TEXT, "
				+ "DataPoint TEXT, DataType TEXT, DrawPoints TEXT, Image BLOB)");
		db.execSQL("CREATE TABLE LargeImage (Uuid TEXT PRIMARY KEY, ImageData BLOB)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 1 is the only version.
	}

	/** The condition on LogInfo.UserName that selects the rows of user; its args follow. */
	private static String userWhere(String user) {
		// Example: null and "" both give the IS NULL OR = '' condition with no args, while "ann"
		// gives UserName = ? with args {"ann"}. The two must match, because a ? without an arg, or
		// an arg without a ?, makes the query fail.
		if (user == null || user.equals(""))
			return "(l.UserName IS NULL OR l.UserName = '')";
		return "l.UserName = ?";
	}

	private static String[] userArgs(String user) {
		if (user == null || user.equals(""))
			return null;
		return new String[] { user };
	}

	/** The thumbnails of the user's images, in the order they were saved. */
	public List<DistanceImage> selectAllDistanceImage(String user) {
		List<DistanceImage> list = new ArrayList<DistanceImage>();
		// The join keeps only images whose log row exists, and applies the user filter to that
		// log.
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT d.Uuid, d.LargeImageUUID, d.DataPoint, d.DataType, d.DrawPoints, d.Image "
						+ "FROM DistanceImage d JOIN LogInfo l ON d.Uuid = l.Uuid WHERE "
						+ userWhere(user) + " ORDER BY d.rowid", userArgs(user));
		while (c.moveToNext()) {
			DistanceImage image = new DistanceImage();
			image.setUuid(c.getString(0));
			image.setLargeImageUUID(c.getString(1));
			image.setDataPoint(c.getString(2));
			image.setDataType(c.getString(3));
			image.setDrawPoints(c.getString(4));
			// Every thumbnail is decoded into memory at once, one bitmap per row.
			image.setImage(BitmapUtils.Bytes2Bimap(c.getBlob(5)));
			list.add(image);
		}
		c.close();
		return list;
	}

	/** The number of the user's images. */
	public int getImageCount(String user) {
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT COUNT(*) FROM DistanceImage d JOIN LogInfo l ON d.Uuid = l.Uuid WHERE "
						+ userWhere(user), userArgs(user));
		// COUNT(*) always returns one row, so moveToFirst needs no check.
		c.moveToFirst();
		int count = c.getInt(0);
		c.close();
		return count;
	}

	/** The user's highest log group number, 0 when the user has no log. */
	public int getMaxLogGroup(String user) {
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT MAX(l.GroupNum) FROM LogInfo l WHERE " + userWhere(user), userArgs(user));
		c.moveToFirst();
		// With no rows MAX gives NULL, which getInt reads as 0. Example: groups 2 and 5 give 5, so
		// the next log takes 6.
		int max = c.getInt(0);
		c.close();
		return max;
	}

	/**
	 * Stores the log, the image's full bitmap as its large image and a thumbnail of it the size
	 * of a grid cell ("ImageWidth" x "ImageHeight" in "Meterbox_default"), all or nothing.
	 * Returns false when nothing was stored.
	 */
	public boolean insert(LogInfo log, DistanceImage image) {
		// A fresh random uuid for the log, also used as the key of its thumbnail row.
		return insert(UUID.randomUUID().toString(), log, image);
	}

	/** As insert(log, image), with the log stored under the given uuid. */
	public boolean insert(String uuid, LogInfo log, DistanceImage image) {
		Bitmap bmp = image.getImage();
		if (bmp == null)
			return false;
		SharedPreferencesUtil spu = new SharedPreferencesUtil(context, "Meterbox_default");
		// Scales to the exact cell size, ignoring the aspect ratio; both preferences must hold
		// integer text.
		Bitmap thumb = Bitmap.createScaledBitmap(bmp, Integer.parseInt(spu.get("ImageWidth")),
				Integer.parseInt(spu.get("ImageHeight")), true);
		// The full image gets its own uuid, which the thumbnail row records in LargeImageUUID.
		String largeUuid = UUID.randomUUID().toString();

		ContentValues logValues = new ContentValues();
		logValues.put("Uuid", uuid);
		logValues.put("ProjectName", log.getProjectName());
		logValues.put("StartTime", log.getStartTime());
		logValues.put("Remarks", log.getRemarks());
		logValues.put("UserName", log.getUserName());
		logValues.put("MeterType", log.getMeterType());
		logValues.put("Flag", log.getFlag());
		logValues.put("GroupNum", log.getGroupNum());
		ContentValues imageValues = new ContentValues();
		imageValues.put("Uuid", uuid);
		imageValues.put("LargeImageUUID", largeUuid);
		imageValues.put("DataPoint", image.getDataPoint());
		imageValues.put("DataType", image.getDataType());
		imageValues.put("DrawPoints", image.getDrawPoints());
		imageValues.put("Image", BitmapUtils.Bitmap2Bytes(thumb));
		ContentValues largeValues = new ContentValues();
		largeValues.put("Uuid", largeUuid);
		largeValues.put("ImageData", BitmapUtils.Bitmap2Bytes(bmp));

		// Both bitmaps are compressed before the transaction opens, so the transaction holds only
		// the three inserts.
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// insertOrThrow raises SQLException on a constraint failure, such as a uuid already
			// stored. Ending without setTransactionSuccessful then rolls back any row already
			// inserted.
			db.insertOrThrow("LogInfo", null, logValues);
			db.insertOrThrow("DistanceImage", null, imageValues);
			db.insertOrThrow("LargeImage", null, largeValues);
			db.setTransactionSuccessful();
			// The finally block still runs and commits the three rows.
			return true;
		} catch (SQLException e) {
			return false;
		} finally {
			db.endTransaction();
		}
	}

	/** The large image of that uuid, or null. */
	public LargeImage selectLargeImage(String uuid) {
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT ImageData FROM LargeImage WHERE Uuid = ?", new String[] { uuid });
		LargeImage image = null;
		if (c.moveToFirst()) {
			image = new LargeImage();
			image.setImageData(c.getBlob(0));
		}
		c.close();
		return image;
	}

	/** The large images of the uuids, in the same order. */
	public List<LargeImage> selectLargeImage(String[] uuids) {
		List<LargeImage> list = new ArrayList<LargeImage>();
		// A uuid with no row gives a null entry at its position.
		for (String uuid : uuids)
			list.add(selectLargeImage(uuid));
		return list;
	}

	/** The log of that uuid, or null. */
	public LogInfo selectLogInfo(String uuid) {
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT ProjectName, StartTime, Remarks, UserName, MeterType, Flag, GroupNum "
						+ "FROM LogInfo WHERE Uuid = ?", new String[] { uuid });
		LogInfo log = null;
		if (c.moveToFirst()) {
			log = new LogInfo();
			log.setProjectName(c.getString(0));
			log.setStartTime(c.getString(1));
			log.setRemarks(c.getString(2));
			log.setUserName(c.getString(3));
			log.setMeterType(c.getString(4));
			log.setFlag(c.getInt(5));
			log.setGroupNum(c.getInt(6));
		}
		c.close();
		return log;
	}

	/**
	 * Deletes the logs of logUuids with their thumbnails, and the large images of largeUuids.
	 */
	public void delete(String[] logUuids, String[] largeUuids) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// Each log uuid removes its thumbnail and its log. The large images are not looked up
			// from the thumbnails, so the caller must pass their uuids in largeUuids.
			for (String uuid : logUuids) {
				db.delete("DistanceImage", "Uuid = ?", new String[] { uuid });
				db.delete("LogInfo", "Uuid = ?", new String[] { uuid });
			}
			for (String uuid : largeUuids)
				db.delete("LargeImage", "Uuid = ?", new String[] { uuid });
			db.setTransactionSuccessful();
		} finally {
			// Without setTransactionSuccessful, for example after a delete throws, every delete in
			// this call is undone.
			db.endTransaction();
		}
	}
}
