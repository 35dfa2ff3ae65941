/*
 * Base for table adapters that run insert, update and delete on the shared BaseDBOpenHelper
 * database through DatabaseManager, with the table chosen by getTableName. Each operation opens
 * the database, runs under one static lock shared by all adapters, logs the result and calls
 * closeDatabase in finally, even when the call throws.
 */
package com.ixtetec.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixtetec.xp.common.util.LogUtil;

/**
 * 数据库adapter
 * 
 */
public abstract class BaseDBAdapter {

	/**
	 * 数据库操作对象
	 */
	protected DatabaseManager databaseManager;

	/**
	 * 保证数据库操作时是同步执行的
	 */
	private static final Object dbLockObject = new Object();

	/**
	 * context对象。
	 */
	protected Context mContext;

	/**
	 * 构造方法。初始化DbManager,记录mContext
	 */
	public BaseDBAdapter(Context context) {

		// Every adapter gets the same helper instance, so all of them work on one database file.
		databaseManager = DatabaseManager.getInstance(getOpenHelper(context));
		this.mContext = context;
		LogUtil.v("create instance");
	}

	/**
	 * 删除满足条件表中记录。
	 */
	public int delete(String whereClause, String[] whereArgs) {
		// Stays -1 when the call throws, which sets a failure apart from a delete that matched 0
		// rows.
		int result = -1;
		try {
			synchronized (dbLockObject) {
				result = databaseManager.openDatabase().delete(this.getTableName(), whereClause, whereArgs);
				LogUtil.v("result: " + result + ", whereClause: " + whereClause);
			}
		} catch (Exception e) {
			LogUtil.w(e);
		} finally {
			databaseManager.closeDatabase();
		}
		return result;
	}

	/**
	 * 返回表名字
	 */
	protected abstract String getTableName();

	/**
	 * 向表中插入一条数据
	 */
	public long insert(String nullColumnHack, ContentValues values) {
		long result = -1;
		try {
			synchronized (dbLockObject) {
				// SQLiteDatabase.insert itself returns -1 on a failed insert, so -1 here covers
				// both that and an exception.
				result = databaseManager.openDatabase().insert(this.getTableName(), nullColumnHack, values);
				LogUtil.v("result: " + result + ", values: " + values);
			}
		} catch (Exception e) {
			LogUtil.w(e);
		} finally {
			databaseManager.closeDatabase();
		}
		return result;
	}

	/**
	 * 更新数据
	 */
	public int update(ContentValues values, String whereClause, String[] whereArgs) {
		int result = -1;
		try {
			synchronized (dbLockObject) {
				result = databaseManager.openDatabase().update(this.getTableName(), values, whereClause, whereArgs);
				LogUtil.v("result: " + result + ", values: " + values);
			}
		} catch (Exception e) {
			LogUtil.w(e);
		} finally {
			databaseManager.closeDatabase();
		}
		return result;
	}

	/**
	 * 获取数据库helper
	 */
	private SQLiteOpenHelper getOpenHelper(Context context) {
		return BaseDBOpenHelper.getInstance(context);
	}
}
