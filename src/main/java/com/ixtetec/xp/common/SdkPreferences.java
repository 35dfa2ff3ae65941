/*
 * Wraps one private SharedPreferences file named "sdkconfig" with typed getters and setters keyed
 * by the constants below. getInstance hands out one lazily created shared object. Each setter
 * writes through the single long-lived editor and saves at once through commit(), which picks
 * commit() or apply() by API level. The remaining methods layer fixed keys and defaults over the
 * generic setters for app and device IDs, task timestamps and the apk-first flag.
 */
package com.ixtetec.xp.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.ixtetec.xp.common.util.LogUtil;

public class SdkPreferences {
	
	private static final String DEVICE_ID_KEY = "0000";
	private static final String APP_ID_KEY = "00002";
	private static final String APPINFO_UPLOADED = "00001";
	public static final String CONNECT_FAIL_INTERVALS_TIME= "006";
	public static final String CONNECT_SUCCESS_INTERVALS_TIME= "0050";
	public static final String LAST_GET_CUSTOM_LIST_TIME= "00005";
	public static final String LAST_GET_PROMOTION_TASK_TIME= "00006";
	public static final String LAST_GET_NATIVE_TASK_TIME= "00007";
	public static final String LAST_GET_NATIVE_TASK_TIME_ALL= "00008";
	public static final String LAST_GET_REWARD_LIST_TIME= "LAST_GET_REWARD_LIST_TIME";
	public static final String CONFIG_APK_FIRST= "009";

	public static final String PROTOCOL_VERSION= "007";
	
	public static final String XP_PROMOTION_CAMPAIGN_DISPLAY_PRIORITY= "011";
	
	public static final String XP_PROMOTION_LIST_MD5= "012";
	public static final String XP_PUBLISHER_LANGUAGE= "013";
	public static final String XP_CLICK_PACKAGE_NAMES= "014";
	public static final String XP_CAMPAIGN_LOAD_TIME= "015";
	public static final String XP_CAMPAIGN_RENDER_TIME= "016";
	public static final String XP_AUTO_ACTIVE_REGEX_STRING ="017";
	public static final String ROTATE_INTERVALS_TIME ="018";
	public static final String TRACKER_ID= "SDK_TRACKER_ID";
	
	public static final String XP_PROMOTION_LOAD_TIME= "019";
	public static final String XP_PROMOTION_RENDER_TIME= "020";
	public static final String XP_NATIVE_API_LOAD_TIME= "021";

	public static final String CONNECT_NATIVE_SUCCESS_INTERVAL= "10005";

	public static final String CONNECT_POPUP_SUCCESS_INTERVAL= "10010";

	public static final String CONNECT_SUCCESS_PROMOTION_INTERVALS_TIME = "10001";
	private static final String NULL_DEVICE_ID_ID = "";


	/**
	 * Both are created once in the constructor, and every setter reuses the same editor instead of
	 * calling edit() again.
	 */
	private SharedPreferences mPref;
	private SharedPreferences.Editor mEditor;

	private static SdkPreferences mPreferences;

	public SdkPreferences(Context context) 
	{
		mPref = context.getSharedPreferences("sdkconfig", Context.MODE_PRIVATE);
		mEditor = mPref.edit();
	}

	// apply() is only available from API level 9
	private void commit(SharedPreferences.Editor mEditor) {
		// commit() blocks until the data is written, while apply() updates memory at once and
		// writes in the background.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
			mEditor.commit();
		else
			mEditor.apply();
	}

	public synchronized static SdkPreferences getInstance(Context context) 
	{
		// The first caller's context is kept, and later context arguments are ignored.
		if (mPreferences == null) {
			mPreferences = new SdkPreferences(context);
		}
		return mPreferences;
	}
	public void clearAll() 
	{
		mEditor.clear();
		// Removes every key, including the IDs and timestamps, in one save.
		commit(mEditor);
	}
	public boolean contains(String strKey) 
	{
		if (mPref != null) {
			return mPref.contains(strKey);
		}
		return false;
	}

	public String getAppId()
	{
		return mPref.getString(APP_ID_KEY, "");
	}
	public void setAppId(String mAppId)
	{
		mEditor.putString(APP_ID_KEY, TextUtils.isEmpty(mAppId) ? "" : mAppId);
		commit(mEditor);
	}

	public String getDeviceId()
	{
		return mPref.getString(DEVICE_ID_KEY, NULL_DEVICE_ID_ID);
	}
	public void setDeviceId(String mDeviceId) 
	{
		// An empty or null ID is stored as "-1", unlike setAppId, which stores an empty string.
		mEditor.putString(DEVICE_ID_KEY, TextUtils.isEmpty(mDeviceId) ? "-1" : mDeviceId);
		commit(mEditor);
	}

	public void setAppInfoUploadedTime(long mTime) 
	{
		mEditor.putLong(APPINFO_UPLOADED, mTime);
		commit(mEditor);
	}
	public void initializeTaskTime()
	{
		LogUtil.i("initialize task time to 0");
		// Resets only three fetch timestamps; the native task keys built by getNativeTaskTimeKey
		// are not reset.
		setLong(LAST_GET_PROMOTION_TASK_TIME,0);
		setLong(LAST_GET_CUSTOM_LIST_TIME,0);
		setLong(LAST_GET_REWARD_LIST_TIME,0);
	}
	
	public <T> void setBoolean(T strKey, boolean mbool )
	{
		if (mEditor != null) {
			// Keys are written via toString(), so any object works here, but the getters cast to
			// String, so their keys must already be Strings or a ClassCastException follows.
			mEditor.putBoolean(strKey.toString(), mbool);
			commit(mEditor);
		}
	}

	public <T> boolean getBoolean(T strKey, boolean bool)
	{
		// With no preferences loaded, the getters return a fixed fallback (false, 0 or an empty
		// string) rather than the caller's default.
		if (mPref == null) {
			return false;
		} else {
			return mPref.getBoolean((String) strKey, bool);
		}
	}

	public <T> void setInt(T strKey, int mint )
	{
		if (mEditor != null) {
			mEditor.putInt(strKey.toString(), mint);
			commit(mEditor);
		}
	}

	public <T> int getInt(T strKey, int mint)
	{
		if (mPref == null) {
			return 0;
		} else {
			return mPref.getInt((String) strKey, mint);
		}
	}

	public <T> void setLong(T strKey, long mLong)
	{
		if (mEditor != null) {
			mEditor.putLong(strKey.toString(), mLong);
			commit(mEditor);
		}
	}
	
	public <T> long getLong(T strKey, long mlong) 
	{
		if (mPref == null) {
			return 0;
		} else {
			return mPref.getLong((String) strKey, mlong);
		}
	}

	public void setString(String strKey, String strValue) 
	{
		if (mEditor != null) {
			mEditor.putString(strKey, strValue);
			commit(mEditor);
		}
	}

	public String getString(String strKey, String strValue) 
	{
		if (mPref == null) {
			return "";
		} else {
			return mPref.getString(strKey, strValue);
		}
	}
	
	public boolean isApkFirst()
	{
		// Only a stored "1" counts as true; a missing key reads as "0", and any other value is
		// false.
		return "1".equals(getString(CONFIG_APK_FIRST, "0"));
	}
	
	public void setApkFirst(String config)
	{
		setString(CONFIG_APK_FIRST, config);
	}

	public static String getNativeTaskTimeKey(String key)
	{
		// Builds a per-key name from the hash, so key "a" (hashCode 97) gives "00007_97". A null
		// key throws NullPointerException, and distinct keys with equal hashes share one entry.
		return LAST_GET_NATIVE_TASK_TIME+"_"+key.hashCode();
	}
}
