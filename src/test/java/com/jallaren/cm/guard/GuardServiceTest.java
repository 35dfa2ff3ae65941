package com.jallaren.cm.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telecom.TelecomManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import com.jallaren.CommonUtil;
import com.jallaren.cm.db.BlackWhiteDb;
import com.jallaren.cm.db.CallLogDb;
import com.jallaren.cm.db.SmsDB;
import com.jallaren.cm.receiver.AlarmReceiver;
import com.jallaren.cm.receiver.SmsReceiver;
import com.jallaren.cm.service.ControlService;
import com.jallaren.cm.settings.AppSettings;
import com.jallaren.mm.R;
import com.jallaren.telnumowner.PhoneStateReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

import java.io.ByteArrayOutputStream;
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
	ServiceController<ControlService> service;
	int startId;

	@Before
	public void setUp() {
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
		service = Robolectric.buildService(ControlService.class).create();
	}

	static byte[] deliverPdu(String from, String body) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(0x00);
		o.write(0x04);
		o.write(from.length());
		o.write(0x81);
		for (int i = 0; i < from.length(); i += 2) {
			int hi = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
			o.write((hi << 4) | (from.charAt(i) - '0'));
		}
		o.write(0x00);
		o.write(0x00);
		o.write(new byte[] { 0x62, 0x21, 0x61, 0x21, 0x43, 0x00, 0x00 }, 0, 7);
		o.write(body.length());
		int acc = 0, bits = 0;
		for (char c : body.toCharArray()) {
			acc |= (c & 0x7F) << bits;
			bits += 7;
			while (bits >= 8) {
				o.write(acc & 0xFF);
				acc >>>= 8;
				bits -= 8;
			}
		}
		if (bits > 0) {
			o.write(acc & 0xFF);
		}
		return o.toByteArray();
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
	void receiveSms(String from, String body) {
		Intent received = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { deliverPdu(from, body) })
				.putExtra("format", "3gpp");
		toSmsReceiver(received);
		ContentValues row = new ContentValues();
		row.put("address", from);
		row.put("body", body);
		row.put("date", System.currentTimeMillis());
		app.getContentResolver().insert(Uri.parse("content://sms/inbox"), row);
		shadowOf(Looper.getMainLooper()).idle();
		forwardStarts();
	}

	/** Hands the start intents sent to ControlService to the running service, as the platform does. */
	void forwardStarts() {
		for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(ControlService.class.getName())) {
				service.withIntent(i).startCommand(0, ++startId);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** PHONE_STATE for an incoming call, as the platform sends it to the manifest's receiver. */
	void ring(String number) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		GuardHost.deliver(app, new PhoneStateReceiver(), new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING).putExtra("incoming_number", number), 0);
		forwardStarts();
	}

	@Test
	public void blackListedSmsGoesToTheSpamBoxNotTheInbox() {
		receiveSms("13800000001", "hello from spam");
		SmsDB db = SmsDB.getInstance();
		assertEquals(1, db.getAllSpamCount());
		assertEquals(1, db.getUnreadSpamCount());
		assertEquals(0, inbox.count("sms"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(R.string.filter_spam_sms_count));
	}

	@Test
	public void whiteListedSmsStaysInTheInbox() {
		receiveSms("13800000004", "lottery news from a friend");
		assertEquals(0, SmsDB.getInstance().getAllSpamCount());
		assertEquals(1, inbox.count("sms"));
	}

	@Test
	public void privateContactsSmsGoesToThePrivacySpace() {
		receiveSms("13800000005", "see you tonight");
		assertEquals(1, SmsDB.getInstance().getAllPrivateCount());
		assertEquals(0, SmsDB.getInstance().getAllSpamCount());
		assertEquals(0, inbox.count("sms"));
	}

	@Test
	public void cheatSmsGetsTheWarningInTheInbox() {
		receiveSms("13900000000", "Please transfer the money now");
		android.database.Cursor c = app.getContentResolver().query(Uri.parse("content://sms"), null, null, null, null);
		c.moveToFirst();
		assertEquals("Please transfer the money now" + app.getString(R.string.cheat_sms_remind), c.getString(c.getColumnIndex("body")));
		c.close();
	}

	@Test
	public void blackListedCallIsEndedLoggedAndAnswered() {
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
	public void unknownCallRingsOn() {
		ring("13900000000");
		assertEquals(0, EndCallShadow.ended);
		assertEquals(0, CallLogDb.getInstance().getCallCount(1));
	}

	@Test
	public void dialingStarPasswordOpensThePrivacySpace() {
		BlackWhiteDb.getInstance().insertPassword("1234");
		ActivityManager.RecentTaskInfo dialer = new ActivityManager.RecentTaskInfo();
		dialer.baseIntent = new Intent().setClassName("com.android.dialer", "com.android.dialer.DialtactsActivity");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setRecentTasks(Collections.singletonList(dialer));
		toSmsReceiver(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "*1234"));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals("com.jallaren.cm.privacy.PrivacySpace", started.getComponent().getClassName());
	}

	@Test
	public void backgroundUpdateCheckNotifiesANewVersion() throws InterruptedException {
		com.jallaren.server.AppServer.start();
		com.jallaren.server.AppServer.publishApp(999, "9.9");
		service.withIntent(new Intent(app, ControlService.class).putExtra("app_update_bakcgroud", "app_update_bakcgroud"))
				.startCommand(0, ++startId);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < 100 && shadowOf(nm).getNotification(R.string.new_system_notification) == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		com.jallaren.server.AppServer.stop();
		assertNotNull(shadowOf(nm).getNotification(R.string.new_system_notification));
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
