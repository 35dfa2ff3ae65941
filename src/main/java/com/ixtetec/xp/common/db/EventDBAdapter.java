package com.ixtetec.xp.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixtetec.common.db.BaseDBAdapter;
import com.ixtetec.xp.common.util.LogUtil;
import com.ixtetec.xp.model.EventItemList;

import org.json.JSONObject;

/**
 * event_table: shows (0), clicks (1), installs (2) and referrers (3) waiting for upload. Status 0
 * is pending, 1 is being uploaded.
 */
public class EventDBAdapter extends BaseDBAdapter {

	public static final int STATUS_PENDING = 0;
	public static final int STATUS_UPLOADING = 1;

	public EventDBAdapter(Context context) {
		super(context);
	}

	@Override
	protected String getTableName() {
		return "event_table";
	}

	public long insertEvent(String campaignId, int campaignType, int eventType, int status, String productName,
			String appId, String impressionUrl, String expandParameter, String placeId) {
		ContentValues values = new ContentValues();
		values.put("campaign_id", campaignId);
		values.put("campaign_type", String.valueOf(campaignType));
		values.put("_type", eventType);
		values.put("status", status);
		values.put("product_name", productName);
		values.put("app_id", appId);
		values.put("impression_url", impressionUrl);
		values.put("expand_parameter", expandParameter);
		values.put("place_id", placeId);
		values.put("action_time", String.valueOf(System.currentTimeMillis()));
		return insert(null, values);
	}

	public boolean needUnloadEvents() {
		Cursor cursor = null;
		try {
			cursor = databaseManager.openDatabase().query(getTableName(), new String[] { "id" }, "status = ?",
					new String[] { String.valueOf(STATUS_PENDING) }, null, null, null, "1");
			return cursor != null && cursor.moveToFirst();
		} catch (Exception e) {
			LogUtil.w(e);
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			databaseManager.closeDatabase();
		}
	}

	/**
	 * Returns the pending events and marks them as being uploaded.
	 */
	public EventItemList getUploadEventItems() throws Exception {
		EventItemList list = new EventItemList();
		Cursor cursor = null;
		StringBuilder ids = new StringBuilder();
		try {
			cursor = databaseManager.openDatabase().query(getTableName(), null, "status = ?",
					new String[] { String.valueOf(STATUS_PENDING) }, null, null, "id");
			while (cursor != null && cursor.moveToNext()) {
				JSONObject action = new JSONObject();
				action.put("campaignId", cursor.getString(cursor.getColumnIndex("campaign_id")));
				action.put("campaignType", cursor.getString(cursor.getColumnIndex("campaign_type")));
				action.put("type", String.valueOf(cursor.getInt(cursor.getColumnIndex("_type"))));
				action.put("actionTime", cursor.getString(cursor.getColumnIndex("action_time")));
				action.put("productName", cursor.getString(cursor.getColumnIndex("product_name")));
				action.put("appId", cursor.getString(cursor.getColumnIndex("app_id")));
				action.put("placeId", cursor.getString(cursor.getColumnIndex("place_id")));
				action.put("impressionUrl", cursor.getString(cursor.getColumnIndex("impression_url")));
				action.put("expandParameter", cursor.getString(cursor.getColumnIndex("expand_parameter")));
				list.add(action);
				ids.append(ids.length() == 0 ? "" : ",").append(cursor.getInt(cursor.getColumnIndex("id")));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			databaseManager.closeDatabase();
		}
		if (ids.length() > 0) {
			ContentValues values = new ContentValues();
			values.put("status", STATUS_UPLOADING);
			update(values, "status = ? and id <= ?", new String[] { String.valueOf(STATUS_PENDING),
					ids.substring(ids.lastIndexOf(",") + 1) });
		}
		return list;
	}

	public int resetEventStatus() {
		ContentValues values = new ContentValues();
		values.put("status", STATUS_PENDING);
		return update(values, "status = ?", new String[] { String.valueOf(STATUS_UPLOADING) });
	}

	public int deleteAllByStatus(int status) {
		return delete("status = ?", new String[] { String.valueOf(status) });
	}
}
