package com.jallaren.cm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.robolectric.shadows.ShadowDialog;

import com.jallaren.cm.antiharass.ui.activity.BlockSmsHistoryActivity;
import com.jallaren.cm.db.BlackWhiteDb;
import com.jallaren.cm.db.SmsDB;
import com.jallaren.cm.guard.GuardHost;
import com.jallaren.cm.db.CallLogDb;
import com.jallaren.cm.db.ServiceState;
import com.jallaren.cm.db.SmsInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** The blocked-call list: what the guard caught shows there, and the list's actions change what is stored. */
@RunWith(RobolectricTestRunner.class)
public class ScreensBlockedTest {
	Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		BlackWhiteDb.getInstance().clearAll();
		CallLogDb.getInstance().deleteGroup(1);
		ContentValues black = new ContentValues();
		black.put("name", "Pest");
		black.put("phonenumber", "13800000041");
		black.put("groupid", 11);
		BlackWhiteDb.getInstance().insert(black);
	}

	/** A call the guard rejected, recorded as its service records it (hung-up group 1). */
	int blockedCall() {
		SmsInfo info = new SmsInfo();
		info.number = "13800000041";
		int action = new ServiceState(context).classifyCall(info, 0);
		ContentValues call = new ContentValues();
		call.put("name", info.name);
		call.put("phonenumber", info.number);
		call.put("groupid", 1);
		CallLogDb.getInstance().insert(call);
		return action;
	}

	CallLogList open() {
		return Robolectric.buildActivity(CallLogList.class, new Intent(context, CallLogList.class).putExtra("group", 1)).setup().get();
	}

	@Test
	public void blockedCallShowsAndWhiteListLetsNextCallThrough() {
		assertEquals(ServiceState.CALL_REJECT, blockedCall());
		CallLogList screen = open();
		assertEquals(1, screen.listView.getCount());
		ScreensRulesTest.tap(screen.listView, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ServiceState.CALL_PASS, blockedCall());
		assertEquals(1, BlackWhiteDb.getInstance().getGroupCount(32));
		assertEquals(0, BlackWhiteDb.getInstance().getGroupCount(11));
	}

	@Test
	public void clearAllEmptiesTheList() {
		blockedCall();
		blockedCall();
		CallLogList screen = open();
		assertEquals(2, screen.listView.getCount());
		screen.onOptionsItemSelected(new RoboMenuItem(1));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, screen.listView.getCount());
		assertEquals(0, CallLogDb.getInstance().getCallCount(1));
	}

	/** A message the filter calls spam, kept in the spam box; the inbox host it goes back to. */
	private GuardHost catchSpam() throws Exception {
		GuardHost inbox = GuardHost.sms();
		com.jallaren.cm.antiharass.core.BlackWhiteListManager.getInstance(context).clearAllBlockedSms();
		SmsInfo info = new SmsInfo();
		info.number = "13800000041";
		assertEquals(ServiceState.ACTION_SPAM, new ServiceState(context).classifySms(info, "Cheap loans", 3));
		ContentValues sms = new ContentValues();
		sms.put("body", "Cheap loans");
		sms.put("address", info.number);
		sms.put("name", info.name);
		sms.put("date", 1000L);
		sms.put("read", 0);
		sms.put("type", 1);
		SmsDB.getInstance().createSpamSms(sms);
		return inbox;
	}

	@Test
	public void caughtSpamShowsAndRestoreReturnsItToInbox() throws Exception {
		GuardHost inbox = catchSpam();
		BlockSmsHistoryActivity screen = Robolectric.buildActivity(BlockSmsHistoryActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(com.jallaren.mm.R.id.lv_black_white_list);
		for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, list.getCount());
		screen.showItemMenu(0);
		ShadowDialog.getLatestDialog().findViewById(com.jallaren.mm.R.id.back_box_item).performClick();
		ShadowDialog.getLatestDialog().findViewById(com.jallaren.mm.R.id.dialog_positive).performClick();
		for (int i = 0; i < 100 && SmsDB.getInstance().getAllSpamCount() > 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, SmsDB.getInstance().getAllSpamCount());
		assertEquals(1, inbox.count("sms"));
	}

	@Test
	public void caughtSpamShowsInSpamBoxAndRestorePutsItBack() throws Exception {
		GuardHost inbox = catchSpam();
		SpamSmsList screen = Robolectric.buildActivity(SpamSmsList.class).setup().get();
		assertEquals(1, screen.listView.getCount());
		screen.onContextItemSelected(ScreensListsTest.contextItem(2, 0, screen.listView.getItemIdAtPosition(0)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 100 && (screen.progressShowing || SmsDB.getInstance().getAllSpamCount() > 0); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, SmsDB.getInstance().getAllSpamCount());
		assertEquals(1, inbox.count("sms"));
		assertEquals(0, screen.listView.getCount());
	}
}
