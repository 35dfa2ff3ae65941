package com.library.remoteconfig;

import android.content.Context;
import android.content.SharedPreferences;

import com.library.ad.AdEnvironment;

/**
 * Values the remote configuration delivered, kept in preferences; a missing value gives the default.
 */
public final class RemoteConfig {
	private static final RemoteConfig instance = new RemoteConfig();

	private RemoteConfig() {
	}

	public static RemoteConfig getInstance() {
		return instance;
	}

	private SharedPreferences prefs() {
		Context c = AdEnvironment.getContext();
		return c == null ? null : c.getSharedPreferences("remote_config", Context.MODE_PRIVATE);
	}

	public long getLong(String key, long def) {
		SharedPreferences p = prefs();
		try {
			return p == null ? def : p.getLong(key, def);
		} catch (ClassCastException e) {
			return def;
		}
	}

	public String getString(String key, String def) {
		SharedPreferences p = prefs();
		try {
			return p == null ? def : p.getString(key, def);
		} catch (ClassCastException e) {
			return def;
		}
	}
}
