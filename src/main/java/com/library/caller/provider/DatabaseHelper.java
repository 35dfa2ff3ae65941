package com.library.caller.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The caller provider's database with its two tables.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final int VERSION = 1;
	private final FirstTable firstTable;
	private final SecondTable secondTable;

	public DatabaseHelper(Context context, FirstTable firstTable, SecondTable secondTable) {
		super(context, "caller.db", null, VERSION);
		this.firstTable = firstTable;
		this.secondTable = secondTable;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(firstTable.createSql());
		db.execSQL(secondTable.createSql());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + firstTable.getTableName());
		db.execSQL("DROP TABLE IF EXISTS " + secondTable.getTableName());
		onCreate(db);
	}
}
