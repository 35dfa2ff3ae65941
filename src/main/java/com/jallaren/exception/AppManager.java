package com.jallaren.exception;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;

import com.jallaren.DeviceInfo;
import com.jallaren.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Catches what no one else catches: writes the crash to a file and opens the error report screen with it. */
public class AppManager implements Thread.UncaughtExceptionHandler
{
	private static AppManager instance;
	private Context context;
	private Thread.UncaughtExceptionHandler previous;

	public static synchronized AppManager getInstance()
	{
		if (instance == null) instance = new AppManager();
		return instance;
	}

	public void init(Context ctx)
	{
		context = ctx.getApplicationContext();
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		File report = writeReport(thread, ex);
		if (report == null) {
			if (previous != null) previous.uncaughtException(thread, ex);
			return;
		}
		Intent intent = new Intent().setClassName(context, "com.jallaren.cm.main.ui.ErrorReportActivity");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("file_name", report.getAbsolutePath());
		context.startActivity(intent);
		Process.killProcess(Process.myPid());
	}

	/** The crash report file (version, device, thread, stack trace), null when it can't be written. */
	File writeReport(Thread thread, Throwable ex)
	{
		File dir = new File(context.getFilesDir(), "crash");
		File file = new File(dir, "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".txt");
		try {
			dir.mkdirs();
			PrintWriter out = new PrintWriter(new FileWriter(file));
			out.println("version: " + DeviceInfo.getVersionName() + " (" + DeviceInfo.getVersionId() + ")");
			out.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
			out.println("thread: " + thread.getName());
			ex.printStackTrace(out);
			out.close();
			return file;
		} catch (Exception e) {
			Logger.logWarning(e, "crash report not written");
			return null;
		}
	}
}
