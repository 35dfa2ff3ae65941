package com.jallaren.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.jallaren.AppConfig;
import com.jallaren.cm.Disclaimer;
import com.jallaren.cm.MyManager;
import com.jallaren.cm.receiver.SmsReceiver;
import com.jallaren.cm.settings.AppSettings;
import com.jallaren.exception.AppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.util.Collections;
import java.util.Locale;

/** The start: splash, agreement, and on to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Before
	public void setUp()
	{
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, NqcmSplash.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** Starts the launcher the way the home screen does and returns the screen it opens. */
	private Intent startApp() throws InterruptedException
	{
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity splash = Robolectric.buildActivity(NqcmSplash.class, launch).setup().get();
		for (int i = 0; i < 100 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	private Disclaimer disclaimer()
	{
		return Robolectric.buildActivity(Disclaimer.class).setup().get();
	}

	@Test
	public void firstRunOpensTheAgreement() throws Exception
	{
		assertEquals(Disclaimer.class.getName(), startApp().getComponent().getClassName());
	}

	@Test
	public void agreeOpensTheMainScreenAndLaterStartsSkipTheAgreement() throws Exception
	{
		Disclaimer d = disclaimer();
		d.findViewById(R.id.button_yes).performClick();
		assertEquals(MyManager.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		assertTrue(d.isFinishing());
		assertEquals(MyManager.class.getName(), startApp().getComponent().getClassName());
	}

	@Test
	public void quitAsksThenEndsTheAppAndCanStopAsking()
	{
		Disclaimer d = disclaimer();
		d.findViewById(R.id.button_quit).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		((CheckBox) dialog.findViewById(R.id.checkbox)).setChecked(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(d.isFinishing());
		assertNull(shadowOf(d).getNextStartedActivity());
		assertFalse(new AppSettings().isDisclaimerAccepted());

		Disclaimer again = disclaimer();
		again.findViewById(R.id.button_quit).performClick();
		assertTrue(again.isFinishing());
		assertTrue(dialog == ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void exitInTheQuitDialogEndsTheApp()
	{
		Disclaimer d = disclaimer();
		d.findViewById(R.id.button_quit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(d.isFinishing());
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	private String agreementFor(Locale locale)
	{
		Locale.setDefault(locale);
		WebView web = (WebView) disclaimer().findViewById(R.id.disclaimer_webview);
		String html = shadowOf(web).getLastLoadData().data;
		assertNotNull(html);
		return html;
	}

	@Test
	public void theAgreementFollowsTheLanguage()
	{
		Locale before = Locale.getDefault();
		try {
			assertTrue(agreementFor(Locale.US).contains("end-user agreement"));
			assertTrue(agreementFor(Locale.SIMPLIFIED_CHINESE).contains("最终用户协议"));
			assertTrue(agreementFor(Locale.TRADITIONAL_CHINESE).contains("最終使用者協議"));
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void theApplicationListensForSmsAndCatchesCrashes()
	{
		Application app = RuntimeEnvironment.getApplication();
		boolean sms = false;
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			sms |= w.broadcastReceiver instanceof SmsReceiver && w.intentFilter.hasAction("android.provider.Telephony.SMS_RECEIVED");
		}
		assertTrue(sms);
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof AppManager);
		assertEquals(app.getPackageName(), AppConfig.pid);
	}
}
