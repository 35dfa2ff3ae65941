package com.jallaren.telnumowner;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;

import com.jallaren.mm.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * Number owner lookup over the region database (databases/regins.db, copied from R.raw.regins):
 * table area(_id, code, province, district) and table mobile(prefix, code, operator) keyed by the
 * first seven digits of a mobile number.
 */
public class NumberOwnerLookup {
	private static NumberOwnerLookup instance;
	private final Context context;
	private SQLiteDatabase db;
	private String regionCode;

	private NumberOwnerLookup(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized NumberOwnerLookup getInstance(Context context) {
		if (instance == null) {
			instance = new NumberOwnerLookup(context);
		}
		return instance;
	}

	private synchronized SQLiteDatabase open() {
		if (db != null && db.isOpen()) {
			return db;
		}
		File file = context.getDatabasePath("regins.db");
		for (int attempt = 0; attempt < 2 && db == null; attempt++) {
			try {
				if (attempt > 0 || !file.exists()) {
					copyRaw(file);
				}
				db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
				db.rawQuery("SELECT count(*) FROM area", null).close();
			} catch (Exception e) {
				if (db != null) {
					db.close();
				}
				db = null;
			}
		}
		return db;
	}

	private void copyRaw(File file) throws Exception {
		file.getParentFile().mkdirs();
		InputStream is = context.getResources().openRawResource(R.raw.regins);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = is.read(buffer)) > 0) {
					fos.write(buffer, 0, n);
				}
			} finally {
				fos.close();
			}
		} finally {
			is.close();
		}
	}

	private static String digits(String number) {
		if (number == null) {
			return "";
		}
		String s = number.replaceAll("[^0-9+]", "");
		if (s.startsWith("+86")) {
			s = s.substring(3);
		} else if (s.startsWith("0086")) {
			s = s.substring(4);
		}
		return s.replace("+", "");
	}

	public boolean isInternational(String number) {
		String s = number == null ? "" : number.replaceAll("[^0-9+]", "");
		return (s.startsWith("+") && !s.startsWith("+86")) || (s.startsWith("00") && !s.startsWith("0086"));
	}

	/** province, district and operator of a number; empty while too short to tell, the unknown text when not found. */
	public ContentValues lookup(String number) {
		ContentValues cv = new ContentValues();
		String s = digits(number);
		SQLiteDatabase d = open();
		if (d == null || s.length() < 3 || (s.startsWith("1") && s.length() < 7)) {
			return cv;
		}
		if (s.startsWith("1")) {
			Cursor c = d.rawQuery("SELECT a.province, a.district, m.operator FROM mobile m JOIN area a ON a.code = m.code WHERE m.prefix = ?",
					new String[] { s.substring(0, 7) });
			fill(cv, c, true);
		} else if (s.startsWith("0")) {
			for (int len = 3; len <= 4 && cv.size() == 0 && s.length() >= len; len++) {
				fill(cv, d.rawQuery("SELECT province, district FROM area WHERE code = ?", new String[] { s.substring(0, len) }), false);
			}
		}
		if (cv.size() == 0) {
			String unknown = context.getString(R.string.unknown_owner);
			cv.put("province", unknown);
			cv.put("district", unknown);
			cv.put("operator", "");
		}
		return cv;
	}

	private static void fill(ContentValues cv, Cursor c, boolean withOperator) {
		if (c.moveToFirst()) {
			cv.put("province", c.getString(0));
			cv.put("district", c.getString(1));
			cv.put("operator", withOperator ? c.getString(2) : "");
		}
		c.close();
	}

	/** Home area code of a mobile number, null when its prefix is not known. */
	public String getMobileAreaCode(String number) {
		String s = digits(number);
		SQLiteDatabase d = open();
		if (d == null || s.length() < 7) {
			return null;
		}
		Cursor c = d.rawQuery("SELECT code FROM mobile WHERE prefix = ?", new String[] { s.substring(0, 7) });
		String code = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return code;
	}

	public ContentValues queryAreaCode(String code) {
		ContentValues cv = new ContentValues();
		SQLiteDatabase d = open();
		if (d != null && code != null) {
			fill(cv, d.rawQuery("SELECT province, district FROM area WHERE code = ?", new String[] { code }), false);
		}
		return cv;
	}

	/** Distinct province names, a new list on each call. */
	public Vector<String> getAreaNames() {
		Vector<String> names = new Vector<String>();
		SQLiteDatabase d = open();
		if (d != null) {
			Cursor c = d.rawQuery("SELECT province FROM area GROUP BY province ORDER BY min(_id)", null);
			while (c.moveToNext()) {
				names.add(c.getString(0));
			}
			c.close();
		}
		return names;
	}

	/** Fills the districts and area codes of one province. */
	public void findAreasByName(String name, Vector<String> outNames, Vector<String> outCodes) {
		SQLiteDatabase d = open();
		if (d == null || name == null) {
			return;
		}
		Cursor c = d.rawQuery("SELECT district, code FROM area WHERE province = ? ORDER BY _id", new String[] { name });
		while (c.moveToNext()) {
			outNames.add(c.getString(0));
			outCodes.add(c.getString(1));
		}
		c.close();
	}

	/** Area rows (_id, code, province, district) whose names or code contain the filter; all rows for null. */
	public Cursor queryOwners(String filter) {
		SQLiteDatabase d = open();
		if (d == null) {
			return new MatrixCursor(new String[] { "_id", "code", "province", "district" });
		}
		if (filter == null || filter.length() == 0) {
			return d.rawQuery("SELECT _id, code, province, district FROM area ORDER BY _id", null);
		}
		String like = "%" + filter + "%";
		return d.rawQuery("SELECT _id, code, province, district FROM area WHERE code LIKE ? OR province LIKE ? OR district LIKE ? ORDER BY _id",
				new String[] { like, like, like });
	}

	public void setRegionCode(String code) {
		regionCode = code;
	}

	/** Province names, the one holding the set region code first. */
	public Vector<String> getRegionNames() {
		Vector<String> names = getAreaNames();
		String own = queryAreaCode(regionCode).getAsString("province");
		if (own != null && names.remove(own)) {
			names.add(0, own);
		}
		return names;
	}
}
