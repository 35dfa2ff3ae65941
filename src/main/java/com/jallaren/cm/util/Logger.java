package com.jallaren.cm.util;

import android.util.Log;

import com.jallaren.AppConfig;

/** The later version's log: a tag and a message. */
public class Logger
{
	public static void log(String msg) { log("CallGuard", msg); }

	public static void log(String tag, String msg)
	{
		if (AppConfig.loggingEnabled || AppConfig.debugMode) Log.i(tag, String.valueOf(msg));
	}
}
