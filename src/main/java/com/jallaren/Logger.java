package com.jallaren;

import android.util.Log;

/** The app's log. A Throwable argument marks the place the call comes from. */
public class Logger
{
	private static final String TAG = "CallGuard";

	private static void write(int level, Throwable where, String msg)
	{
		if (!AppConfig.loggingEnabled && !AppConfig.debugMode) return;
		if (where != null && where.getStackTrace().length > 0) {
			StackTraceElement e = where.getStackTrace()[0];
			msg = e.getClassName() + "." + e.getMethodName() + ":" + e.getLineNumber() + " " + msg;
		}
		Log.println(level, TAG, String.valueOf(msg));
	}

	public static void log(String msg) { write(Log.INFO, null, msg); }
	public static void log(Throwable where, String msg) { write(Log.INFO, where, msg); }
	public static void log(String tag, String msg) { write(Log.INFO, null, tag + ": " + msg); }
	public static void logAt(Throwable where, String msg) { write(Log.INFO, where, msg); }
	public static void info(String msg) { write(Log.INFO, null, msg); }
	public static void info(Throwable where, String msg) { write(Log.INFO, where, msg); }
	public static void infoAt(Throwable where, String msg) { write(Log.INFO, where, msg); }
	public static void infoLog(String msg) { write(Log.INFO, null, msg); }
	public static void infoLog(Throwable where, String msg) { write(Log.INFO, where, msg); }
	public static void logInfo(String msg) { write(Log.INFO, null, msg); }
	public static void logInfo(Throwable where, String msg) { write(Log.INFO, where, msg); }
	public static void debug(String msg) { write(Log.DEBUG, null, msg); }
	public static void debug(Throwable where, String msg) { write(Log.DEBUG, where, msg); }
	public static void debugAt(Throwable where, String msg) { write(Log.DEBUG, where, msg); }
	public static void logDebug(String msg) { write(Log.DEBUG, null, msg); }
	public static void logDebug(Throwable where, String msg) { write(Log.DEBUG, where, msg); }
	public static void traceAt(Throwable where, String msg) { write(Log.VERBOSE, where, msg); }
	public static void traceLog(Throwable where, String msg) { write(Log.VERBOSE, where, msg); }
	public static void traceInfo(Throwable where, String msg) { write(Log.VERBOSE, where, msg); }
	public static void logWarning(Throwable where, String msg) { write(Log.WARN, where, msg); }
	public static void warn(String msg) { write(Log.WARN, null, msg); }
	public static void warn(Throwable where, String msg) { write(Log.WARN, where, msg); }
	public static void error(String msg) { write(Log.ERROR, null, msg); }
	public static void error(Throwable where, String msg) { write(Log.ERROR, where, msg); }
}
