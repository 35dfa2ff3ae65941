package com.jallaren.cm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import java.util.Vector;

/**
 * User contact groups: group_id is the groupid their members hold in BlackWhiteDb.
 */
public class GroupDao {
	private static final Vector observers = new Vector();

	public GroupDao(Context context) {
		DatabaseHelper.get();
	}

	private SQLiteDatabase db() {
		return DatabaseHelper.get().getWritableDatabase();
	}

	public Cursor getAll() {
		return db().query("groups", null, null, null, null, null, "_id");
	}

	public int addGroup(String name) {
		Cursor c = db().rawQuery("SELECT MAX(group_id) FROM groups", null);
		int groupId = c.moveToFirst() && !c.isNull(0) ? c.getInt(0) + 1 : 100;
		c.close();
		ContentValues cv = new ContentValues();
		cv.put("group_id", groupId);
		cv.put("name", name);
		db().insert("groups", null, cv);
		DatabaseHelper.notifyObservers(observers, "groups");
		return groupId;
	}

	public int renameGroup(int groupId, String name) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		int n = db().update("groups", cv, "group_id=?", new String[] { String.valueOf(groupId) });
		DatabaseHelper.notifyObservers(observers, "groups");
		return n;
	}

	public int deleteGroup(int groupId) {
		db().delete("numbers", "groupid=?", new String[] { String.valueOf(groupId) });
		int n = db().delete("groups", "group_id=?", new String[] { String.valueOf(groupId) });
		DatabaseHelper.notifyObservers(observers, "groups");
		return n;
	}

	public void registerObserver(Handler handler) {
		if (!observers.contains(handler)) {
			observers.add(handler);
		}
	}

	public void unRegisterObserver(Handler handler) {
		observers.remove(handler);
	}
}
