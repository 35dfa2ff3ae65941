/*
 * Exposes two SQLite tables through one content provider whose authority is the app's package
 * name. onCreate initializes the ad environment, builds both tables, registers a row pattern and a
 * whole-table pattern for each, and opens a DatabaseHelper over the two. Every CRUD method turns
 * the matched code into a table name plus, for row URIs, an "_id" filter taken from the last path
 * segment.
 */
package com.library.caller.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.library.ad.AdEnvironment;
import com.library.caller.utils.CallerLogger;

public class CallerContentProvider extends ContentProvider {
    /**
     * Codes: 1 is a first-table row by numeric id, 2 is the whole first table, 3 is a second-table
     * row, and 4 is the whole second table.
     */
    private static UriMatcher uriMatcher;
    public DatabaseHelper dbHelper;
    private FirstTable firstTable;
    private SecondTable secondTable;

    private static String getAuthority(Context context) {
        return context.getPackageName();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Stays -1 when the URI matches none of the four codes.
        int count = -1;
        switch (uriMatcher.match(uri)) {
            case 1:
            case 2:
                String id;
                if (uriMatcher.match(uri) == 1) {
                    id = uri.getPathSegments().get(1);
                    count = db.delete(firstTable.getTableName(), "_id = " + id, null);
                } else {
                    count = db.delete(firstTable.getTableName(), selection, selectionArgs);
                }
                break;
            case 3:
            case 4:
                if (uriMatcher.match(uri) == 3) {
                    id = uri.getPathSegments().get(1);
                    count = db.delete(secondTable.getTableName(), "_id = " + id, null);
                } else {
                    count = db.delete(secondTable.getTableName(), selection, selectionArgs);
                }
                break;
        }

        return count;
    }

    @Override
    public String getType(Uri uri) {
        CallerLogger.logDebug("getType:" + uri.toString());
        // Every URI gets a null MIME type; the call is only logged.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId = -1;
        Uri tableUri = null;
        // Only the whole-table codes 2 and 4 insert. Row URIs and unknown URIs leave tableUri
        // null, so null is returned and nothing is notified.
        switch (uriMatcher.match(uri)) {
            case 2:
                rowId = db.insert(firstTable.getTableName(), null, values);
                // The new row id is appended to the table's content URI. A failed insert returns
                // -1, which becomes the last segment.
                tableUri = ContentUris.withAppendedId(firstTable.getContentUri(getContext()), rowId);
                break;
            case 4:
                rowId = db.insert(secondTable.getTableName(), null, values);
                tableUri = ContentUris.withAppendedId(secondTable.getContentUri(getContext()), rowId);
                break;
        }
        if (getContext() != null && tableUri != null) {
            getContext().getContentResolver().notifyChange(tableUri, null);
        }

        return tableUri;
    }

    @Override
    public boolean onCreate() {
        CallerLogger.logLifecycle("CallerContentProvider onCreate ");
        // Runs when the provider is created, before the tables and matcher are set up.
        AdEnvironment.init(getContext());
        firstTable = new FirstTable();
        secondTable = new SecondTable();
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Each table gets two patterns: the "/#" form maps to the row code and the bare name to
        // the table code.
        uriMatcher.addURI(getAuthority(getContext()), firstTable.getTableName() + "/#", 1);
        uriMatcher.addURI(getAuthority(getContext()), firstTable.getTableName(), 2);
        uriMatcher.addURI(getAuthority(getContext()), secondTable.getTableName() + "/#", 3);
        uriMatcher.addURI(getAuthority(getContext()), secondTable.getTableName(), 4);
        dbHelper = new DatabaseHelper(getContext(), firstTable, secondTable);
        return dbHelper != null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            // Codes 1 and 3 have no break: they add the id filter and then fall into the table
            // selection of codes 2 and 4.
            case 1:
                builder.appendWhere("_id = " + uri.getPathSegments().get(1));
            case 2:
                builder.setTables(firstTable.getTableName());
                break;
            case 3:
                builder.appendWhere("_id = " + uri.getPathSegments().get(1));
            case 4:
                builder.setTables(secondTable.getTableName());
                break;
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = -1;
        switch (uriMatcher.match(uri)) {
            case 1:
            case 2:
                String id;
                // As in delete, a row URI ignores the caller's selection and arguments and filters
                // on its id alone; count stays -1 for unmatched URIs.
                if (uriMatcher.match(uri) == 1) {
                    id = uri.getPathSegments().get(1);
                    count = db.update(firstTable.getTableName(), values, "_id = " + id, null);
                } else {
                    count = db.update(firstTable.getTableName(), values, selection, selectionArgs);
                }
                break;
            case 3:
            case 4:
                if (uriMatcher.match(uri) == 3) {
                    id = uri.getPathSegments().get(1);
                    count = db.update(secondTable.getTableName(), values, "_id = " + id, null);
                } else {
                    count = db.update(secondTable.getTableName(), values, selection, selectionArgs);
                }
                break;
        }

        return count;
    }
}
