package com.jallaren.cm.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.jallaren.cm.db.BlackWhiteDb;
import com.jallaren.cm.db.ServiceState;
import com.jallaren.cm.db.SmsFilterEngine;
import com.jallaren.cm.db.SmsInfo;
import com.jallaren.cm.settings.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The guard's classification of messages and calls: lists, private contacts, filter rules and scene modes. */
@RunWith(RobolectricTestRunner.class)
public class GuardRulesTest {
	Context context;
	BlackWhiteDb lists;
	AppSettings settings;

	static void add(int group, String name, String number, int rule) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("phonenumber", number);
		cv.put("groupid", group);
		cv.put("rule", rule);
		BlackWhiteDb.getInstance().insert(cv);
	}

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		lists = BlackWhiteDb.getInstance();
		lists.clearAll();
		settings = new AppSettings();
		add(11, "Spammer", "13800000001", 0);
		add(11, "Caller", "13800000002", 1);
		add(11, "Texter", "13800000003", 2);
		add(32, "Friend", "+86 138-0000-0004", 0);
		lists.addPrivateContact("Secret", "13800000005", 0);
		GuardHost.contacts();
		GuardHost.addContact(context, "Colleague", "13800000006");
	}

	int sms(String number, String body, int scene) {
		SmsInfo info = new SmsInfo();
		info.number = number;
		return new ServiceState(context).classifySms(info, body, scene);
	}

	SmsInfo call(String number, int privacy, int expected) {
		SmsInfo info = new SmsInfo();
		info.number = number;
		assertEquals(number, expected, new ServiceState(context).classifyCall(info, privacy));
		return info;
	}

	@Test
	public void messages() {
		settings.setSmsFilterRule(0);
		assertEquals(ServiceState.ACTION_SPAM, sms("13800000001", "hello", 3));
		assertEquals(ServiceState.ACTION_PASS, sms("13800000002", "hello", 3));
		assertEquals(ServiceState.ACTION_SPAM, sms("13800000003", "hello", 3));
		assertEquals(ServiceState.ACTION_PASS, sms("13800000004", "lottery discount", 3));
		assertEquals(ServiceState.ACTION_SPAM, sms("13900000000", "Your lottery prize", 3));
		assertEquals(ServiceState.ACTION_PASS, sms("13800000006", "Your lottery prize", 3));
		assertEquals(ServiceState.ACTION_PASS, sms("13800000001", "hello", 1));
		assertEquals(ServiceState.ACTION_CHEAT, sms("13900000000", "Please transfer the money today", 3));
		assertEquals(ServiceState.ACTION_PRIVATE, sms("13800000005", "hi", 3));
		assertEquals(ServiceState.ACTION_SPAM, sms("13800000005", "lottery", 2));
		assertEquals(ServiceState.ACTION_PRIVATE, sms("13800000005", null, 1));
		assertEquals(ServiceState.ACTION_PASS, sms("13800000001", null, 1));
		settings.setSmsFilterRule(1);
		assertEquals(ServiceState.ACTION_PASS, sms("13900000000", "Your lottery prize", 3));
		assertEquals(ServiceState.ACTION_SPAM, sms("13800000001", "hello", 3));
		settings.setSmsFilterRule(2);
		assertEquals(ServiceState.ACTION_PASS, sms("13800000001", "hello", 3));
	}

	@Test
	public void engineTellsBlockedFromSpam() {
		settings.setSmsFilterRule(0);
		SmsFilterEngine engine = new SmsFilterEngine(context);
		SmsInfo info = new SmsInfo();
		info.number = "13800000001";
		assertEquals(SmsFilterEngine.TYPE_BLOCKED, engine.check(info, "hello", 3));
		info.number = "13900000000";
		assertEquals(SmsFilterEngine.TYPE_SPAM, engine.check(info, "free gift inside", 3));
		assertEquals(ServiceState.ACTION_PASS, engine.check(info, "see you", 3));
	}

	@Test
	public void callsBySceneMode() {
		settings.setSceneMode(0);
		assertEquals("Spammer", call("13800000001", 0, 1).name);
		call("13800000002", 0, 1);
		call("13800000003", 0, 0);
		call("13900000000", 0, 0);
		settings.setSceneMode(1);
		call("13900000000", 0, 1);
		call("13800000006", 0, 1);
		call("13800000004", 0, 0);
		settings.setSceneMode(2);
		assertEquals("Colleague", call("13800000006", 0, 0).name);
		call("13900000000", 0, 1);
		call("13800000003", 0, 1);
		settings.setSceneMode(3);
		call("13800000006", 0, 1);
		call("13800000004", 0, 0);
		settings.setSceneMode(4);
		call("13800000001", 0, 0);
	}

	@Test
	public void privateCallsAndAutoReply() {
		settings.setSceneMode(0);
		assertEquals("Secret", call("13800000005", 1, 3).name);
		call("13800000005", 0, 0);
		assertNull(call("13800000001", 0, 1).replyText);
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("key_intercepte_auto_reply_sms", true).commit();
		settings.setReplySmsTemplate("Busy now");
		SmsInfo info = call("13800000001", 0, 1);
		assertEquals(3, info.callHandle);
		assertEquals("Busy now", info.replyText);
	}
}
