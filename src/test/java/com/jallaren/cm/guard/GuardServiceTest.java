package com.jallaren.cm.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.media.AudioManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telecom.TelecomManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.jallaren.CommonUtil;
import com.jallaren.cm.DialogActivity;
import com.jallaren.cm.SpamSmsDetailList;
import com.jallaren.cm.db.BlackWhiteDb;
import com.jallaren.cm.db.CallLogDb;
import com.jallaren.cm.db.SmsDB;
import com.jallaren.cm.receiver.AlarmReceiver;
import com.jallaren.cm.receiver.NqMessageStatusReceiver;
import com.jallaren.cm.receiver.SmsReceiver;
import com.jallaren.cm.service.ControlService;
import com.jallaren.cm.settings.AppSettings;
import com.jallaren.mm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

import java.util.Collections;

/** The background guard from its starts: SMS and call broadcasts, the service's start intents and its alarms. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GuardServiceTest.EndCallShadow.class)
public class GuardServiceTest {
	/** Records the calls the platform was asked to end. */
	@Implements(TelecomManager.class)
	public static class EndCallShadow extends ShadowTelecomManager {
		static int ended;

		@Implementation
		public boolean endCall() {
			ended++;
			return true;
		}
	}

	Application app;
	GuardHost inbox;
	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		inbox = GuardHost.sms();
		GuardHost.callLog();
		GuardHost.contacts();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Home");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		BlackWhiteDb lists = BlackWhiteDb.getInstance();
		lists.clearAll();
		GuardRulesTest.add(11, "Spammer", "13800000001", 0);
		GuardRulesTest.add(32, "Friend", "13800000004", 0);
		lists.addPrivateContact("Secret", "13800000005", 0);
		EndCallShadow.ended = 0;
		GuardHost.smsService();
		app.startService(new Intent(app, ControlService.class).putExtra("start", true));
		forwardStarts();
	}

	/** To the SmsReceiver NqApplication registers, or, where the test runs without it, to one the host registers alike. */
	void toSmsReceiver(Intent intent) {
		for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			if (w.getBroadcastReceiver() instanceof SmsReceiver) {
				app.sendOrderedBroadcast(intent, null);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		GuardHost.deliver(app, new SmsReceiver(), intent, 0);
	}

	/** SMS_RECEIVED as the platform sends it, then the platform's own copy in the inbox, which the service's observer reports. */
	public void receiveSms(String from, String body) throws Exception {
		GuardHost.receiveSms(app, from, body);
	}

	/** Runs the services started, as the platform does: unlicensed, the guard stops itself after each start. */
	void forwardStarts() throws Exception {
		GuardHost.runServices(app);
	}

	/** PHONE_STATE for an incoming call, as the platform sends it to the manifest's receiver. */
	void ring(String number) throws Exception {
		GuardHost.callState(app, TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, number);
	}

	void hangUp(String number) throws Exception {
		GuardHost.callState(app, TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, number);
	}

	@Test
	public void blackListedSmsGoesToTheSpamBoxNotTheInbox() throws Exception {
		receiveSms("13800000001", "hello from spam");
		SmsDB db = SmsDB.getInstance();
		assertEquals(1, db.getAllSpamCount());
		assertEquals(1, db.getUnreadSpamCount());
		assertEquals(0, inbox.count("sms"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(R.string.filter_spam_sms_count));
	}

	@Test
	public void whiteListedSmsStaysInTheInbox() throws Exception {
		receiveSms("13800000004", "lottery news from a friend");
		assertEquals(0, SmsDB.getInstance().getAllSpamCount());
		assertEquals(1, inbox.count("sms"));
	}

	@Test
	public void privateContactsSmsGoesToThePrivacySpace() throws Exception {
		receiveSms("13800000005", "see you tonight");
		assertEquals(1, SmsDB.getInstance().getAllPrivateCount());
		assertEquals(0, SmsDB.getInstance().getAllSpamCount());
		assertEquals(0, inbox.count("sms"));
	}

	@Test
	public void cheatSmsGetsTheWarningInTheInbox() throws Exception {
		receiveSms("13900000000", "Please transfer the money now");
		android.database.Cursor c = app.getContentResolver().query(Uri.parse("content://sms"), null, null, null, null);
		c.moveToFirst();
		assertEquals("Please transfer the money now" + app.getString(R.string.cheat_sms_remind), c.getString(c.getColumnIndex("body")));
		c.close();
	}

	@Test
	public void blackListedCallIsEndedLoggedAndAnswered() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_intercepte_auto_reply_sms", true).commit();
		new AppSettings().setReplySmsTemplate("Busy now");
		ring("13800000001");
		assertEquals(1, EndCallShadow.ended);
		assertEquals(1, CallLogDb.getInstance().getCallCount(1));
		assertEquals(1, CallLogDb.getInstance().getNewCallCount(1));
		assertEquals("13800000001", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("Busy now", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(R.string.set_hangup_notify));
	}

	@Test
	public void unknownCallRingsOn() throws Exception {
		ring("13900000000");
		assertEquals(0, EndCallShadow.ended);
		assertEquals(0, CallLogDb.getInstance().getCallCount(1));
	}

	@Test
	public void mutedRingerComesBackAfterTheCallWithNoTask() throws Exception {
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
		new AppSettings().setRejectMethod(4);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		ring("13800000001");
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		hangUp("13800000001");
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
	}

	@Test
	public void ringOnceCallerIsOfferedForTheBlackList() throws Exception {
		ring("13900000007");
		hangUp("13900000007");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent offer = shadowOf(shadowOf(nm).getNotification(R.string.set_spam_call_notify).contentIntent).getSavedIntent();
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, offer).setup().get();
		dialog.findViewById(R.id.button_appupdate_yes).performClick();
		assertTrue(BlackWhiteDb.getInstance().getNumbers(11).contains("13900000007"));
	}

	/** No task of the app's own (it was never opened): the number dialled is still looked at. */
	@Test
	public void dialingStarPasswordOpensThePrivacySpace() throws Exception {
		BlackWhiteDb.getInstance().insertPassword("1234");
		toSmsReceiver(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "*1234"));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals("com.jallaren.cm.privacy.PrivacySpace", started.getComponent().getClassName());
	}

	@Test
	public void replyStatusReachesItsRow() throws Exception {
		SpamSmsDetailList screen = Robolectric.buildActivity(SpamSmsDetailList.class, new Intent(app, SpamSmsDetailList.class)
				.putExtra("name", "Spammer").putExtra("phone", "13800000001")).setup().get();
		((EditText) screen.findViewById(R.id.sms_edit_text)).setText("stop it");
		screen.findViewById(R.id.sms_send_butt).performClick();
		Intent sent = shadowOf(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent()).getSavedIntent();
		assertEquals(NqMessageStatusReceiver.class.getName(), sent.getComponent().getClassName());
		long id = sent.getLongExtra("sms_id", -1);
		for (int[] result : new int[][] { { Activity.RESULT_OK, 2 }, { SmsManager.RESULT_ERROR_NO_SERVICE, 6 }, { SmsManager.RESULT_ERROR_GENERIC_FAILURE, 5 } }) {
			GuardHost.deliver(app, new NqMessageStatusReceiver(), sent, result[0]);
			assertEquals(result[1], SmsDB.getInstance().getSmsTpeById(id));
		}
	}

	@Test
	public void backgroundUpdateCheckNotifiesANewVersion() throws Exception {
		com.jallaren.server.AppServer.start();
		com.jallaren.server.AppServer.publishApp(999, "9.9");
		app.startService(new Intent(app, ControlService.class).putExtra("app_update_bakcgroud", "app_update_bakcgroud"));
		forwardStarts();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < 100 && shadowOf(nm).getNotification(R.string.new_system_notification) == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		com.jallaren.server.AppServer.stop();
		assertNotNull(shadowOf(nm).getNotification(R.string.new_system_notification));
		app.startService(new Intent(app, ControlService.class).putExtra("isShowUpd", true));
		forwardStarts();
		assertNotNull(shadowOf(nm).getNotification(20));
	}

	@Test
	public void alarmsStartTheServiceWithTheirExtras() {
		GuardHost.deliver(app, new AlarmReceiver(), new Intent("android.intent.action.REGULAR"), 0);
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals("1", start.getStringExtra("connect_alarm"));
		GuardHost.deliver(app, new AlarmReceiver(), new Intent("android.intent.action.SPAM_NOTIFICATION_ALARM")
				.putExtra("excuteTime", CommonUtil.getNowTime()), 0);
		assertEquals("spam_sms_notification", shadowOf(app).getNextStartedService().getStringExtra("spam_sms_notification"));
	}
}
