package com.jallaren.cm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jallaren.cm.db.BlackWhiteDb;
import com.jallaren.cm.db.ServiceState;
import com.jallaren.cm.db.SmsDB;
import com.jallaren.cm.db.SmsInfo;
import com.jallaren.cm.settings.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rule screens, opened as the main screen opens them: each choice made there changes what the guard does with the next call or SMS. */
@RunWith(RobolectricTestRunner.class)
public class ScreensRulesTest {
	Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		BlackWhiteDb.getInstance().clearAll();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps row i of a preference or list screen. */
	static void tap(ListView list, int i) {
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
		idle();
	}

	/** The rule tab the main screen opens (InterceptTab with extra "tag"). */
	Activity ruleTab(String tag) {
		InterceptTab tabs = Robolectric.buildActivity(InterceptTab.class, new Intent(context, InterceptTab.class).putExtra("tag", tag)).setup().get();
		return tabs.getLocalActivityManager().getCurrentActivity();
	}

	static SmsInfo call(Context context, String number, int expected) {
		SmsInfo info = new SmsInfo();
		info.number = number;
		assertEquals(expected, new ServiceState(context).classifyCall(info, 0));
		return info;
	}

	@Test
	public void sceneModeChoiceReachesGuard() {
		call(context, "13912345678", ServiceState.CALL_PASS);
		CallInterceptRule screen = (CallInterceptRule) ruleTab("tabCallIntercept");
		tap(screen.getListView(), 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		idle();
		call(context, "13912345678", ServiceState.CALL_REJECT);
		assertEquals(context.getResources().getStringArray(com.jallaren.mm.R.array.default_scene_mode)[3],
				screen.getPreferenceScreen().getPreference(0).getSummary());
	}

	@Test
	public void smsFilterRuleChoiceReachesGuard() {
		SmsInfo info = new SmsInfo();
		info.number = "13912345678";
		assertEquals(ServiceState.ACTION_SPAM, new ServiceState(context).classifySms(info, "Your lottery prize", 3));
		SmsInterceptRule screen = (SmsInterceptRule) ruleTab("tabSmsIntercept");
		tap(screen.getListView(), 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		assertEquals(1, new AppSettings().getSmsFilterRule());
		assertEquals(ServiceState.ACTION_PASS, new ServiceState(context).classifySms(info, "Your lottery prize", 3));
	}

	@Test
	public void replyTemplateChoiceReachesGuard() {
		ContentValues black = new ContentValues();
		black.put("name", "Pest");
		black.put("phonenumber", "13800000001");
		black.put("groupid", 11);
		BlackWhiteDb.getInstance().insert(black);
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("key_intercepte_auto_reply_sms", true).commit();
		PrivateSmsReplyList screen = Robolectric.buildActivity(PrivateSmsReplyList.class).setup().get();
		tap(screen.listView, 2);
		Cursor row = (Cursor) screen.listView.getItemAtPosition(2);
		String chosen = row.getString(row.getColumnIndex("body"));
		SmsInfo info = call(context, "13800000001", ServiceState.CALL_REJECT);
		assertEquals(3, info.callHandle);
		assertEquals(chosen, info.replyText);
	}

	@Test
	public void longPressOnTheNewTemplateRowIsIgnored() {
		PrivateSmsReplyList screen = Robolectric.buildActivity(PrivateSmsReplyList.class).setup().visible().get();
		idle();
		screen.listView.getChildAt(0).performLongClick();
		idle();
		assertEquals(false, screen.isFinishing());
	}

	@Test
	public void deletingOneTemplateDeletesThatOne() {
		SmsDB.getInstance().deleteAllAddReplySms();
		SmsDB.getInstance().addAddReplySms("Call me later");
		SmsDB.getInstance().addAddReplySms("In a meeting");
		final PrivateSmsReplyList screen = Robolectric.buildActivity(PrivateSmsReplyList.class).setup().get();
		int position = -1;
		for (int i = 1; i < screen.listView.getCount(); i++) {
			Cursor c = (Cursor) screen.listView.getItemAtPosition(i);
			if ("Call me later".equals(c.getString(c.getColumnIndex("body")))) {
				position = i;
			}
		}
		final int target = position;
		screen.onContextItemSelected(new RoboMenuItem(2) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, target, screen.listView.getItemIdAtPosition(target));
			}
		});
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Cursor left = SmsDB.getInstance().getAllAddReplySms();
		assertEquals(1, left.getCount());
		left.moveToFirst();
		assertEquals("In a meeting", left.getString(left.getColumnIndex("body")));
		left.close();
	}
}
