package com.jallaren.mm;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.HashMap;

public class MyContent extends ContentProvider
{
	private NotesDbHelper dbHelper;
	
	@Override
	public int delete( Uri uri, String selection, String[] selectionArgs )
	{
		return 0;
	}

	@Override
	public String getType( Uri uri )
	{
		return null;
	}

	@Override
	public Uri insert( Uri uri, ContentValues values )
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.insert( "notes", null, values );
		return uri;
	}

	@Override
	public boolean onCreate()
	{
		dbHelper = new NotesDbHelper( this.getContext() );
		return true;
	}


	private static HashMap projectionMap;
	
	static
	{
		projectionMap = new HashMap();
		projectionMap.put( "_id", "_id" );
		projectionMap.put( "last", "last" );
		projectionMap.put( "link", "link" );
		projectionMap.put( "db", "db" );
		projectionMap.put( "app", "app" );
		projectionMap.put( "useruid", "useruid" );	
		projectionMap.put( "balance", "balance" );	
		projectionMap.put( "partnered", "partnered" );
		projectionMap.put( "register", "register" );
		projectionMap.put( "usertype", "usertype" );
		projectionMap.put( "username", "username" );
		projectionMap.put( "newversionexist", "newversionexist" );
		projectionMap.put( "necessary", "necessary" );
		projectionMap.put( "count", "count" );
		projectionMap.put( "command", "command" );
	}
	
	@Override
	public Cursor query( Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder )
	{
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables( "notes" );
		qb.setProjectionMap( projectionMap );
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		return qb.query(db, projection, selection, selectionArgs, null, null, null);
	}

	@Override
	public int update( Uri uri, ContentValues values, String selection, String[] selectionArgs )
	{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			int count = db.update( "notes", values, selection, selectionArgs );
			this.getContext().getContentResolver().notifyChange( uri, null );
			return count;
	}


	/** The "notes" table: one row per stored value set, with the columns the projection names. */
	static final class NotesDbHelper extends android.database.sqlite.SQLiteOpenHelper
	{
		NotesDbHelper( android.content.Context context )
		{
			super( context, "notes.db", null, 1 );
		}

		@Override
		public void onCreate( SQLiteDatabase db )
		{
			db.execSQL( "CREATE TABLE notes (_id INTEGER PRIMARY KEY AUTOINCREMENT, last TEXT, link TEXT, db TEXT, app TEXT, "
					+ "useruid TEXT, balance TEXT, partnered TEXT, register TEXT, usertype TEXT, username TEXT, "
					+ "newversionexist TEXT, necessary TEXT, count TEXT, command TEXT)" );
		}

		@Override
		public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
		{
			db.execSQL( "DROP TABLE IF EXISTS notes" );
			onCreate( db );
		}
	}
}
