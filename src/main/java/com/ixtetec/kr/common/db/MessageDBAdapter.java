/*
 * Persists messages in "message_table" through BaseDBAdapter. queryAll first purges rows whose
 * time is older than three days, then turns each remaining row into a Message. remove deletes rows
 * by a list of ids.
 */
package com.ixtetec.kr.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixtetec.common.db.BaseDBAdapter;
import com.ixtetec.kr.common.KrConstant;
import com.ixtetec.kr.common.util.LogUtil;
import com.ixtetec.kr.model.Message;

import java.util.ArrayList;
import java.util.List;

public class MessageDBAdapter extends BaseDBAdapter {

	public MessageDBAdapter(Context context) {
		super(context);
	}

	@Override
	protected String getTableName() {
		return "message_table";
	}

	public void insert(ContentValues values) {
		super.insert(null, values);
	}

	/**
	 * Opens the database once per call and closes it in finally. Returns an empty list on a null
	 * cursor or on any exception, which is only logged.
	 */
	public ArrayList<Message> queryAll() {
		ArrayList<Message> messages = new ArrayList<Message>();
		Cursor cursor = null;
		LogUtil.d("query all");
		removeExpired();
		try {
			cursor = databaseManager.openDatabase().query(getTableName(), null,
					null, null, null, null, null);
			// Returning here still runs the finally block, so the database is closed.
			if (cursor == null)
				return messages;
			
			if (cursor.moveToFirst()) {
				do {
					messages.add(new Message(cursor));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LogUtil.w(e);
		} finally {
			if (null != cursor)
				cursor.close();
			databaseManager.closeDatabase();
		}
		return messages;
	}

	/**
	 * Builds one placeholder per id. For example, ids [4, 7] give "id = ?  OR id = ? " with args
	 * {"4", "7"}. A null or empty list deletes nothing.
	 */
	public void remove(List<Integer> ids) {
		if (null != ids && ids.size() > 0) {
			StringBuilder whereBuider = new StringBuilder();

			String[] args = new String[ids.size()];
			for (int i = 0; i < ids.size(); i++) {
				if (i != 0)
					whereBuider.append(" OR ");
				whereBuider.append("id = ? ");
				args[i] = String.valueOf(ids.get(i));
			}
			LogUtil.d("whereClause: " + whereBuider.toString());
			super.delete(whereBuider.toString(), args);
		}
	}

	/**
	 * 移除超过三天的消息
	 */
	private void removeExpired() {
		// Cutoff is now minus 259,200,000 ms. Only rows with time strictly below it are deleted.
		long delLine = System.currentTimeMillis() - KrConstant.MESSAGE_EXPIRED_INTERVAL;
		LogUtil.d("remove expired row in sessionDB: "
				+ super.delete( "time < ?" ,
						new String[] { String.valueOf(delLine) }));
	}
}
