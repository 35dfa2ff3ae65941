/*
 * Wraps one private SharedPreferences file, "krsdkconfig", with typed getters and setters over
 * short string keys. getInstance shares one lazily built instance, but the public constructor can
 * make others. Each setter writes through the single shared Editor and commits at once. Getters
 * return the caller's default for a missing key, but return fixed fallbacks (false, 0, "") if
 * mPref is null.
 */
package com.ixtetec.kr.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.text.TextUtils;

public class SdkPreferences {
	/**
	 * Unlike the other keys, this one is stored under its own descriptive name.
	 */
	public static final String NEW_USER_SAVED_KEY = "NEW_USER_SAVED_KEY";
	public static final String LAST_AUTHENTICATE_TIME = "00014"; //最后一次鉴权的时间
	public static final String AUTHENTICATE_KEY = "00015"; //鉴权标志
	public static final String UID_KEY = "00012"; //UID
	public static final String SESSION_KEY = "00013";
	public static final String LAST_SESSION_END_TIME = "00005";
	public static final String LAST_SESSION_POST_TIME_KEY = "00007";
	public static final String PARTNER_KEY = "00004";
	public static final String PLATFORMID_KEY = "00002";
	public static final String VERSIONNAME_KEY = "00003";
	public static final String SUB_CHANNEL_KEY = "00006";
	public static final String REFERRER_KEY = "00008";
	public static final String LAST_SET_UPLOAD_ALARM_KEY = "00009";
	public static final String LAST_GET_UPGRADE_TIME = "00017";
	public static final String UPGRADE_CHECK_INTERVAL = "00018";
	public static final String UPGRADE_ACTION_APK_LINK = "00020";
	public static final String UPGRADE_ACTION_MARKET_LINK = "00019";
	public static final String LAST_SHOW_UPGRADE_TIME = "00021";
	
    public static final String FIRST_USE_TIME = "00022"; //第一次使用的时间
	
	
	public static final String LATEST_ALIVE_USER_TIME = "00010";
	public static final String LATEST_RETRY_TIME = "00011";

	public static final String UPGRADE_LATEST_VERSION_CODE = "00016";



	/**
	 * Private, so it is reached only through getAppId and setAppId.
	 */
	private static final String APP_ID_KEY = "00001";

	private SharedPreferences mPref;
	/**
	 * One Editor is created in the constructor and reused by every write, so edits from all
	 * callers go into the same batch.
	 */
	private Editor mEditor;
	private static SdkPreferences mPreferences;
	
	public SdkPreferences(Context context) {
		this.mPref = context.getSharedPreferences("krsdkconfig",
				Context.MODE_PRIVATE);
		this.mEditor = mPref.edit();
	}
	
	/**
	 * apply() exists only from API 9 (Gingerbread). It writes to disk asynchronously, whereas
	 * commit() blocks until the write is done.
	 */
	private void commit(Editor e) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			e.commit();
		} else {
			e.apply();
		}
	}

	/**
	 * Synchronized lazy creation. Only the first caller's Context is kept, and Contexts passed
	 * later are ignored.
	 */
	public static synchronized SdkPreferences getInstance(Context context) {
		if (null == mPreferences) {
			mPreferences = new SdkPreferences(context);
		}

		return mPreferences;
	}

	public boolean contains(String key) {
		if (null == mPref)
			return false;
		return mPref.contains(key);
	}

	public String getAppId() {
		return mPref.getString(APP_ID_KEY, "");
	}
	
	/**
	 * The key is cast to String here, so a non-String key throws ClassCastException. The setters
	 * use key.toString() instead.
	 */
	public <T> boolean getBoolean(T key, boolean defValue) {
		if (null == mPref)
			return false;
		return mPref.getBoolean((String) key, defValue);
	}

	/**
	 * Returns 0 rather than defValue when mPref is null.
	 */
	public <T> int getInt(T key, int defValue) {
		if (null == mPref)
			return 0;
		return mPref.getInt((String) key, defValue);
	}

	/**
	 * Same as getInt: returns 0 rather than defValue when mPref is null.
	 */
	public <T> long getLong(T key, long defValue) {
		if (null == mPref)
			return 0;
		return mPref.getLong((String) key, defValue);
	}

	/**
	 * Returns "" rather than defValue when mPref is null.
	 */
	public String getString(String key, String defValue) {
		if (null == mPref)
			return "";
		return mPref.getString(key, defValue);
	}

	/**
	 * Guards on mPref but writes through mEditor.
	 */
	public void remove(String key) {
		if (null != mPref) {
			mEditor.remove(key);
			commit(mEditor);
		}
	}

	/**
	 * Null or empty appId is stored as "". There is no null check on mEditor, unlike the other
	 * setters.
	 */
	public void setAppId(String appId) {
		mEditor.putString(APP_ID_KEY, (TextUtils.isEmpty(appId) ? "" : appId));
		commit(mEditor);
	}

	public <T> void setBoolean(T key, boolean value) {
		if (null != mEditor) {
			mEditor.putBoolean(key.toString(), value);
			commit(mEditor);
		}
	}

	public <T> void setInt(T key, int value) {
		if (null != mEditor) {
			mEditor.putInt(key.toString(), value);
			commit(mEditor);
		}
	}

	public <T> void setLong(T key, long value) {
		if (null != mEditor) {
			mEditor.putLong(key.toString(), value);
			commit(mEditor);
		}
	}

	public void setString(String key, String value) {
		if (null != mEditor) {
			mEditor.putString(key, value);
			commit(mEditor);
		}
	}
}
