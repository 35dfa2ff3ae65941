/*
 * Persists sessions in "session_table" through BaseDBAdapter, storing begin, end and cmd. queryAll
 * purges old rows whose cmd is "2", then rebuilds a Session from each remaining row. remove
 * deletes rows by a list of ids.
 */
package com.ixtetec.kr.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixtetec.common.db.BaseDBAdapter;
import com.ixtetec.kr.common.KrConstant;
import com.ixtetec.kr.common.util.LogUtil;
import com.ixtetec.kr.model.Session;

import java.util.ArrayList;
import java.util.List;

public class SessionDBAdapter extends BaseDBAdapter {

	public SessionDBAdapter(Context context) {
		super(context);
	}

	@Override
	protected String getTableName() {
		return "session_table";
	}

	/**
	 * A null session is ignored. id is not written, so its value comes from the table.
	 */
	public void insert(Session session) {
		if (null != session) {
			ContentValues values = new ContentValues();
			values.put("begin", session.begin);
			values.put("end", session.end);
			values.put("cmd", session.cmd);
			
			super.insert(null, values);
		}
	}

	public void insert(ContentValues values) {
		super.insert(null, values);
	}

	/**
	 * Returns an empty list on a null cursor or on any exception. The database is closed in
	 * finally either way.
	 */
	public ArrayList<Session> queryAll() {
		ArrayList<Session> sessions = new ArrayList<Session>();
		Cursor cursor = null;
		LogUtil.d("query all");
		removeExpired();
		try {
			cursor = databaseManager.openDatabase().query(getTableName(), null,
					null, null, null, null, null);
			if (cursor == null)
				return sessions;
			
			if (cursor.moveToFirst()) {
				do {
					// Each Session is built from cmd first; id, begin and end are then set from
					// columns looked up by name on every row.
					String cmd = cursor.getString(cursor.getColumnIndex("cmd"));
					Session session = new Session(cmd);
					
					session.id = cursor.getInt(cursor.getColumnIndex("id"));
					session.begin = cursor.getLong(cursor.getColumnIndex("begin"));
					session.end = cursor.getLong(cursor.getColumnIndex("end"));
					
					sessions.add(session);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LogUtil.w(e);
		} finally {
			if (null != cursor)
				cursor.close();
			databaseManager.closeDatabase();
		}
		return sessions;
	}

	/**
	 * Same OR-joined id clause as MessageDBAdapter.remove. A null or empty list does nothing.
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
	 * 移除超过三天且cmd为"2"的session
	 */
	private void removeExpired() {
		// Uses the three-day message interval as the cutoff, and deletes only rows with begin
		// below it and cmd equal to "2". For example, a row with begin four days ago and cmd "1"
		// is kept however old it is.
		long delLine = System.currentTimeMillis()
				- KrConstant.MESSAGE_EXPIRED_INTERVAL;
		LogUtil.d("remove expired row in sessionDB: "
				+ super.delete(
						"begin < ? AND cmd = ?",
						new String[] { String.valueOf(delLine),
								"2" }));
	}
}
