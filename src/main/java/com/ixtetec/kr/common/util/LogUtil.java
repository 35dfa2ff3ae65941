/*
 * Writes Android log lines only when CommonDefine.PRINT_LOG is set and the requested level is at
 * or above logLevel. Each line is tagged with the calling file's name and its text starts with the
 * caller's method and line. Each public level method captures a stack trace, getMethodNames stores
 * the caller's position in the static fields, and createLog then reads them. The level methods are
 * synchronized on the class, so another logging call cannot overwrite those fields between the two
 * steps.
 */
package com.ixtetec.kr.common.util;

import android.util.Log;

import com.ixtetec.CommonDefine;

public class LogUtil {
    /**
     * Caller position shared between getMethodNames and createLog; it only describes the current
     * call while a synchronized level method is running.
     */
    static int lineNumber;
    static String methodName;
    static String className;
    static String PREFIX = "krsdk";
    /**
     * Minimum Log priority that is printed. Android's constants rise from VERBOSE (2) to ERROR
     * (6), so setting Log.WARN suppresses v, d and i but keeps w and e.
     */
    public static int logLevel = Log.VERBOSE;

    private LogUtil() {
    }

    /**
     * Example: methodName "onCreate", lineNumber 42 and log "hi" give "[onCreate:42]  hi". A null
     * log is appended as "null".
     */
    private static String createLog(Object log) {

        StringBuilder buffer = new StringBuilder();
        buffer.append("[");
        buffer.append(methodName);
        buffer.append(":");
        buffer.append(lineNumber);
        buffer.append("]");
        buffer.append("  ");
        buffer.append(log);

        return buffer.toString();
    }

    public static synchronized void d(Object message) {
        if (isDebuggable() && logLevel <= Log.DEBUG) {
            getMethodNames(new Throwable().getStackTrace());
            Log.d(className, createLog(message));
        }
    }

    public static synchronized void e(Object message) {
        if (isDebuggable() && logLevel <= Log.ERROR) {
            getMethodNames(new Throwable().getStackTrace());
            Log.e(className, createLog(message));
        }
    }

    public static synchronized void e(Throwable t) {
        if (isDebuggable() && logLevel <= Log.ERROR) {
            getMethodNames(new Throwable().getStackTrace());
            // The message text is empty here; Log.e appends the throwable's own stack trace after
            // the prefix.
            Log.e(className, createLog(""), t);
        }
    }

    /**
     * Index 0 is the level method that created the Throwable, so index 1 is its caller. A helper
     * that wraps LogUtil would therefore be reported instead of the real origin.
     */
    private static void getMethodNames(StackTraceElement[] sElements) {
        className = PREFIX + ":: " + sElements[1].getFileName();
        methodName = sElements[1].getMethodName();
        lineNumber = sElements[1].getLineNumber();
    }

    public static synchronized void i(Object message) {
        if (isDebuggable() && logLevel <= Log.INFO) {
            getMethodNames(new Throwable().getStackTrace());
            Log.i(className, createLog(message));
        }
    }

    public static boolean isDebuggable() {
        return CommonDefine.PRINT_LOG;
    }

    public static synchronized void v(Object message) {
        if (isDebuggable() && logLevel <= Log.VERBOSE) {
            getMethodNames(new Throwable().getStackTrace());
            Log.v(className, createLog(message));
        }
    }

    public static synchronized void w(Object message) {
        if (isDebuggable() && logLevel <= Log.WARN) {
            getMethodNames(new Throwable().getStackTrace());
            Log.w(className, createLog(message));
        }
    }

    public static synchronized void w(Throwable t) {
        if (isDebuggable() && logLevel <= Log.WARN) {
            getMethodNames(new Throwable().getStackTrace());
            Log.w(className, createLog(""), t);
        }
    }


}
