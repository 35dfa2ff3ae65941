/*
 * Writes Android log messages tagged with the calling file's name and prefixed with the calling
 * method and line, which are read from a fresh stack trace. Output happens only when
 * CommonDefine.PRINT_LOG is set and the message level is at or above logLevel. The caller's
 * location passes through static fields from getMethodNames to createLog, which is why every
 * logging method is synchronized.
 */
package com.ixtetec.xp.common.util;

import android.util.Log;

import com.ixtetec.CommonDefine;

public class LogUtil {
    static String PREFIX = "xpsdk";

    /**
     * Minimum level printed, using android.util.Log constants. Raising it to Log.WARN, for
     * example, suppresses d, i and v.
     */
    public static int logLevel = Log.VERBOSE;

    static String className;
    static String methodName;
    static int lineNumber;

    private LogUtil() {
    }

    private static String createLog(Object log) {
        // Produces text such as "run(Foo.java:42)  message", where the file name also serves as
        // the tag. A null message appears as "null".
        return methodName + "(" + className + ":" + lineNumber + ")  " + log;
    }

    /**
     * The Log Level:Debug
     */
    public static synchronized void d(Object message) {
        if (isDebuggable() && logLevel <= Log.DEBUG) {
            Throwable throwable = new Throwable();
            StackTraceElement[] elements = throwable.getStackTrace();
            getMethodNames(elements);
            Log.d(className, createLog(message));
        }
    }

    /**
     * The Log Level:Error
     */
    public static synchronized void e(Object message) {
        if (isDebuggable() && logLevel <= Log.ERROR) {
            Throwable throwable = new Throwable();
            StackTraceElement[] elements = throwable.getStackTrace();
            getMethodNames(elements);
            Log.e(className, createLog(message));
        }
    }

    /**
     * Logs the throwable with its stack trace and an empty message after the location.
     */
    public static synchronized void e(Throwable e) {
        if (isDebuggable() && logLevel <= Log.ERROR) {
            Throwable throwable = new Throwable();
            StackTraceElement[] elements = throwable.getStackTrace();
            getMethodNames(elements);
            Log.e(className, createLog(""), e);
        }
    }

    /**
     * Element 0 is the logging method itself, where the Throwable was created, so element 1 is its
     * caller.
     */
    private static void getMethodNames(StackTraceElement[] elements) {
        className = elements[1].getFileName();
        methodName = elements[1].getMethodName();
        lineNumber = elements[1].getLineNumber();
    }

    /**
     * The Log Level:Info
     */
    public static synchronized void i(Object message) {
        if (isDebuggable() && logLevel <= Log.INFO) {
            Throwable throwable = new Throwable();
            StackTraceElement[] elements = throwable.getStackTrace();
            getMethodNames(elements);
            Log.i(className, createLog(message));
        }
    }

    public static boolean isDebuggable() {
        return CommonDefine.PRINT_LOG;
    }

    /**
     * The Log Level:VERBOSE
     */
    public static synchronized void v(Object message) {
        if (isDebuggable() && logLevel <= Log.VERBOSE) {
            Throwable throwable = new Throwable();
            StackTraceElement[] elements = throwable.getStackTrace();
            getMethodNames(elements);
            Log.v(className, createLog(message));
        }
    }

    /**
     * The Log Level:Warning
     */
    public static synchronized void w(Object message) {
        if (isDebuggable() && logLevel <= Log.WARN) {
            Throwable throwable = new Throwable();
            StackTraceElement[] elements = throwable.getStackTrace();
            getMethodNames(elements);
            Log.w(className, createLog(message));
        }
    }

    public static synchronized void w(Throwable e) {
        if (isDebuggable() && logLevel <= Log.WARN) {
            Throwable throwable = new Throwable();
            StackTraceElement[] elements = throwable.getStackTrace();
            getMethodNames(elements);
            Log.w(className, createLog(""), e);
        }
    }
}
