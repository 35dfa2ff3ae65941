/*
 * Keeps rows of T in one named table through BaseDBAdapter, reads them back as objects built from
 * the cursor, and deletes rows by id list or by age. queryAll first prunes rows whose time column
 * is more than three days old, then maps every remaining row to a new instance of the given class.
 * Each read opens the database through databaseManager and releases it in a finally block.
 */
package com.ixtetec.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixtetec.kr.common.util.LogUtil;
import com.ixtetec.kr.model.DBAble;

import java.util.ArrayList;
import java.util.List;

/**
 * T must be a DBAble so that queryAll can call convertModel on a new instance to fill it from the
 * current cursor row.
 */
public class SimpleDBAdapter<T extends DBAble> extends BaseDBAdapter {

	String tableName;

	public SimpleDBAdapter(Context ctx, String tableName) {
		super(ctx);
		this.tableName = tableName;
	}

	@Override
	public String getTableName() {
		return tableName;
	}

	public void insert(ContentValues contentValues) {
		super.insert(null, contentValues);
	}

	/**
	 * query all records of the table, after removing the expired ones
	 * 
	 * @return the query result
	 */
	public ArrayList<T> queryAll(Class<T> clazz) {
		Cursor cursor = null;
		ArrayList<T> result = new ArrayList<T>();
		LogUtil.d("query all");
		// Pruning runs before the query, so rows older than three days never reach the result.
		removeExpired();
		try {
			cursor = databaseManager.openDatabase().query(getTableName(), null, null, null, null, null,
					null);
			if (cursor == null) {
				return result;
			}
			if (cursor.moveToFirst()) {
				do {
					// clazz.newInstance needs an accessible no-argument constructor; if it or
					// convertModel throws, the loop stops and the rows gathered so far are
					// returned.
					@SuppressWarnings("unchecked")
					T entity = (T) clazz.newInstance().convertModel(cursor);
					result.add(entity);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LogUtil.w(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// Paired with openDatabase above, and runs even when the query or a conversion fails.
			databaseManager.closeDatabase();
		}
		return result;
	}

	/**
	 * delete the records which id are in the argument
	 */
	public void remove(List<Integer> idList) {

		// A null or empty list deletes nothing.
		if (idList != null && idList.size() > 0) {
			StringBuilder strBuilder = new StringBuilder();
			String[] selectionArgs = new String[idList.size()];

			// For ids [3, 7] this builds "id = ? " + " OR id = ? " with arguments {"3", "7"}.
			for (int i = 0; i < idList.size(); i++) {

				if (i == 0) {
					strBuilder.append("id = ? ");
				} else {
					strBuilder.append(" OR ").append("id = ? ");
				}

				selectionArgs[i] = String.valueOf(idList.get(i));
			}
			LogUtil.d("whereClause: " + strBuilder.toString());
			super.delete(strBuilder.toString(), selectionArgs);
		}

	}

	/**
	 * clear records created before 3 days ago
	 */
	public void removeExpired() {
		// 259200000 ms is 3 × 24 × 60 × 60 × 1000, so rows with a time earlier than now minus
		// three days are deleted; the count returned by delete is logged.
		LogUtil.d("remove expired row in sessionDB: "
				+ super.delete("time < ?",
						new String[] { String.valueOf(System
								.currentTimeMillis()
								- 259200000L) }));
	}

}
