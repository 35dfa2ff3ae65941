package com.jallaren.cm.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** The later version's settings, in the same preferences file as AppSettings (so uid is one value). */
public class SettingsManager
{
	private static SettingsManager instance;
	public final Store preferences;
	public final Store prefs;

	private SettingsManager(Context context)
	{
		preferences = prefs = new Store(PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()));
	}

	public static synchronized SettingsManager getInstance(Context context)
	{
		if (instance == null) instance = new SettingsManager(context);
		return instance;
	}

	public static class Store
	{
		private final SharedPreferences sp;

		Store(SharedPreferences sp) { this.sp = sp; }

		public String getString(PrefKey key) { return getString(key, ""); }
		public String getString(PrefKey key, String def) { return sp.getString(key.name(), def); }
		public int getInt(PrefKey key, int def) { return sp.getInt(key.name(), def); }
		public void putInt(PrefKey key, int value) { sp.edit().putInt(key.name(), value).commit(); }
	}
}
