package com.jallaren.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.jallaren.cm.main.ui.ErrorReportActivity;
import com.jallaren.mm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;

/** An uncaught exception: the crash goes to a file and the error report screen opens with it. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest
{
	@Test
	public void anUncaughtExceptionIsWrittenAndReported() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		AppManager.getInstance().init(app);
		try {
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}

		Intent report = shadowOf(app).getNextStartedActivity();
		assertEquals("com.jallaren.cm.main.ui.ErrorReportActivity", report.getComponent().getClassName());
		String text = new String(Files.readAllBytes(new File(report.getStringExtra("file_name")).toPath()), "UTF-8");
		assertTrue(text.contains("IllegalStateException: boom"));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void theReportScreenMailsTheCrashFile() throws Exception
	{
		File crash = File.createTempFile("crash", ".txt");
		ErrorReportActivity screen = Robolectric.buildActivity(ErrorReportActivity.class,
				new Intent().putExtra("file_name", crash.getPath())).setup().get();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.dialog_positive).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent mail = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(crash.getPath(), ((android.net.Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(screen.isFinishing());
	}
}
