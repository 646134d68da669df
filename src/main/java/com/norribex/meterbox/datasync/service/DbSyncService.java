/*
 * Syncs the stored user's images with the server, on an AsyncTask started from onStart. It
 * compares the uuids the server lists with those of the local images, uploads each local image the
 * server lacks and downloads each remote one missing here. Credentials come from the
 * "Meterbox_default" preferences, and without them the service stops at once. onPostExecute
 * broadcasts only when at least one download was stored, and stops the service in every case.
 * Uploads do not count as a change, since they leave the local gallery as it was.
 */
package com.norribex.meterbox.datasync.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.norribex.meterbox.ildm.network.impl.UserManagerImpl;
import com.norribex.meterbox.ildm.open.OpenActivity;
import com.norribex.meterbox.ildm.sqlite.BitmapUtils;
import com.norribex.meterbox.ildm.sqlite.DistanceImage;
import com.norribex.meterbox.ildm.sqlite.LogInfo;
import com.norribex.meterbox.ildm.sqlite.MeterboxDBHelper;
import com.norribex.meterbox.ildm.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Syncs the logged-in user's gallery with the server once: uploads the saved images the server
 * lacks, downloads those this device lacks, broadcasts OpenActivity.ACTION_NAME when the gallery
 * changed, then stops. Records travel as UserManagerImpl's comment says, under their log's uuid,
 * which a downloaded record keeps here.
 */
public class DbSyncService extends Service {
	private static final String TAG = "DbSyncService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		SharedPreferencesUtil defaultSPU = new SharedPreferencesUtil(this,
				"Meterbox_default");
		String name = defaultSPU.get("UserName");
		String pass = defaultSPU.get("Password");
		// An empty password still runs a sync; only a missing password or a missing or empty name
		// stops it.
		if (name == null || name.equals("") || pass == null)
			stopSelf();
		else
			new SyncTask().execute(name, pass);
	}

	private class SyncTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			String name = params[0];
			String pass = params[1];
			UserManagerImpl usermanager = new UserManagerImpl();
			// A null list means the listing failed, so nothing is uploaded or downloaded. An empty
			// list still lets every local image be uploaded.
			List<String> remote = usermanager.syncList("PLD_SYNC_0200", name, pass);
			if (remote == null)
				return false;
			MeterboxDBHelper db = new MeterboxDBHelper(DbSyncService.this);
			// Filled in the same pass as the uploads, so the download loop can skip uuids already
			// here with a hash lookup.
			Set<String> local = new HashSet<String>();
			for (DistanceImage image : db.selectAllDistanceImage(name)) {
				local.add(image.getUuid());
				// The upload result is not checked. An image that did not reach the server is
				// offered again on a later run, as long as the listing still lacks it.
				if (!remote.contains(image.getUuid()))
					usermanager.syncUpload("PLD_SYNC_0201", name, pass,
							toRecord(db, image));
			}
			boolean changed = false;
			for (String uuid : remote) {
				if (local.contains(uuid))
					continue;
				Map<String, String> record = usermanager.syncDownload(
						"PLD_SYNC_0202", name, pass, uuid);
				// A null download or a failed insert leaves changed as it was, so one stored
				// download is enough for the broadcast.
				if (record != null && save(db, name, record))
					changed = true;
			}
			// The early return above comes before the database is opened, so only this path has
			// one to close.
			db.close();
			return changed;
		}

		@Override
		protected void onPostExecute(Boolean changed) {
			Log.e(TAG, "sync done, gallery changed: " + changed);
			if (changed)
				sendBroadcast(new Intent(OpenActivity.ACTION_NAME));
			stopSelf();
		}
	}

	private static Map<String, String> toRecord(MeterboxDBHelper db,
			DistanceImage image) {
		// Expects a log row for the image's uuid. Flag and group number go out as decimal strings
		// and the image bytes as Base64 on one line.
		LogInfo log = db.selectLogInfo(image.getUuid());
		Map<String, String> record = new HashMap<String, String>();
		record.put("uuid", image.getUuid());
		record.put("projectName", log.getProjectName());
		record.put("startTime", log.getStartTime());
		record.put("remarks", log.getRemarks());
		record.put("meterType", log.getMeterType());
		record.put("flag", Integer.toString(log.getFlag()));
		record.put("groupNum", Integer.toString(log.getGroupNum()));
		record.put("dataPoint", image.getDataPoint());
		record.put("dataType", image.getDataType());
		record.put("drawPoints", image.getDrawPoints());
		record.put("image", Base64.encodeToString(db.selectLargeImage(
				image.getLargeImageUUID()).getImageData(), Base64.NO_WRAP));
		return record;
	}

	/**
	 * Stores a downloaded record for user under its uuid; false when nothing was stored.
	 */
	private static boolean save(MeterboxDBHelper db, String user,
			Map<String, String> record) {
		LogInfo log = new LogInfo();
		log.setProjectName(record.get("projectName"));
		log.setStartTime(record.get("startTime"));
		log.setRemarks(record.get("remarks"));
		log.setUserName(user);
		log.setMeterType(record.get("meterType"));
		// flag and groupNum must be decimal strings, as toRecord writes them; parseInt throws
		// NumberFormatException on anything else.
		log.setFlag(Integer.parseInt(record.get("flag")));
		log.setGroupNum(Integer.parseInt(record.get("groupNum")));
		DistanceImage image = new DistanceImage();
		image.setDataPoint(record.get("dataPoint"));
		image.setDataType(record.get("dataType"));
		image.setDrawPoints(record.get("drawPoints"));
		image.setImage(BitmapUtils.Bytes2Bimap(Base64.decode(
				record.get("image"), Base64.DEFAULT)));
		// The remote uuid becomes the local key, so the next sync finds it in local and does not
		// download it again.
		return db.insert(record.get("uuid"), log, image);
	}
}
