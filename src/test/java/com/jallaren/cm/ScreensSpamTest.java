package com.jallaren.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.TextView;

import com.jallaren.cm.db.GroupDao;
import com.jallaren.cm.db.SmsDB;
import com.jallaren.cm.guard.GuardServiceTest;
import com.jallaren.mm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The SMS rules, the spam box and contact groups: what is chosen or done there changes what the guard does next. */
@RunWith(RobolectricTestRunner.class)
public class ScreensSpamTest {
	Context context;
	GuardServiceTest guard;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		guard = new GuardServiceTest();
		guard.setUp();
	}

	@Test
	public void untickedSpamReminderPostsNoNotice() throws Exception {
		InterceptTab tabs = Robolectric.buildActivity(InterceptTab.class,
				new Intent(context, InterceptTab.class).putExtra("tag", "tabSmsIntercept")).setup().get();
		SmsInterceptRule screen = (SmsInterceptRule) tabs.getLocalActivityManager().getCurrentActivity();
		ScreensRulesTest.tap(screen.getListView(), 1);
		AlertDialog remind = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(remind).clickOnItem(0);
		remind.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ScreensRulesTest.idle();
		guard.receiveSms("13800000001", "hello from spam");
		assertEquals(1, SmsDB.getInstance().getAllSpamCount());
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(nm).getNotification(R.string.filter_spam_sms_count));
	}

	@Test
	public void restoredMessagesStayInTheInboxAfterTheNextSms() throws Exception {
		guard.receiveSms("13800000001", "Cheap loans, call 13800000099");
		guard.receiveSms("13800000001", "Cheap loans today");
		SpamSmsList box = Robolectric.buildActivity(SpamSmsList.class).setup().get();
		ScreensRulesTest.tap(box.listView, 0);
		SpamSmsDetailList conversation = Robolectric.buildActivity(SpamSmsDetailList.class, shadowOf(box).getNextStartedActivity()).setup().get();
		TextView body = (TextView) conversation.spamSmsList.getAdapter().getView(0, null, conversation.spamSmsList).findViewById(R.id.sms_body);
		((Spanned) body.getText()).getSpans(0, body.length(), ClickableSpan.class)[0].onClick(body);
		assertEquals("13800000099", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		conversation.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 100 && SmsDB.getInstance().getAllSpamCount() > 0; i++) {
			Thread.sleep(20);
			ScreensRulesTest.idle();
		}
		guard.receiveSms("13900000002", "See you at noon");
		assertEquals(0, SmsDB.getInstance().getAllSpamCount());
		Cursor inbox = context.getContentResolver().query(Uri.parse("content://sms"), null, null, null, null);
		assertEquals(3, inbox.getCount());
		inbox.close();
	}

	@Test
	public void tapOnAMessageWithANumberOpensItsChoices() throws Exception {
		guard.receiveSms("13800000001", "WIN a prize now, call 13500000001");
		SpamSmsList box = Robolectric.buildActivity(SpamSmsList.class).setup().get();
		ScreensRulesTest.tap(box.listView, 0);
		SpamSmsDetailList conversation = Robolectric.buildActivity(SpamSmsDetailList.class, shadowOf(box).getNextStartedActivity()).setup().visible().get();
		int[] at = new int[2];
		conversation.spamSmsList.getChildAt(0).findViewById(R.id.sms_body).getLocationInWindow(at);
		// a finger on the message's first word, away from its number
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			conversation.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, at[0] + 2, at[1] + 2, 0));
		}
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(context.getResources().getStringArray(R.array.inbox_sms_item_name)[0],
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
	}

	@Test
	public void groupMembersAddedFromContactsGetTheGroupMessage() throws Exception {
		ScreensListsTest.phones(context);
		new GroupDao(context).addGroup("Family");
		GroupListActivity groups = Robolectric.buildActivity(GroupListActivity.class).setup().get();
		ScreensRulesTest.tap(groups.listView, 1);
		GroupContactActivity members = Robolectric.buildActivity(GroupContactActivity.class, shadowOf(groups).getNextStartedActivity()).setup().get();
		ScreensRulesTest.tap(members.listView, 0);
		ImportContactList pick = Robolectric.buildActivity(ImportContactList.class, shadowOf(members).getNextStartedActivity()).setup().get();
		ScreensListsTest.waitFor(pick.listView);
		ScreensRulesTest.tap(pick.listView, 0);
		ScreensRulesTest.tap(pick.listView, 2);
		pick.findViewById(R.id.left_button).performClick();
		pick.addSelectedThread.join();
		ScreensRulesTest.idle();
		assertEquals(context.getString(R.string.import_contact_success), ShadowToast.getTextOfLatestToast());
		groups.onContextItemSelected(ScreensListsTest.contextItem(2, 1, groups.listView.getItemIdAtPosition(1)));
		assertEquals("smsto:138-0000-0011;13800000011;13800000012;", shadowOf(groups).getNextStartedActivity().getDataString());
	}

	@Test
	public void clearingAllEndsWithTheBoxUnwatchedWhileItIsAway() throws Exception {
		guard.receiveSms("13800000001", "Cheap loans today");
		org.robolectric.android.controller.ActivityController<SpamSmsList> screen = Robolectric.buildActivity(SpamSmsList.class).setup();
		SpamSmsList box = screen.get();
		screen.pause();
		SpamSmsList.startTask(box, 100);
		box.pendingTask.join();
		ScreensRulesTest.idle();
		assertEquals(0, SmsDB.getInstance().getAllSpamCount());
		Cursor shown = box.listCursor;
		guard.receiveSms("13800000001", "Cheap loans again");
		ScreensRulesTest.idle();
		assertEquals(shown, box.listCursor);
		screen.resume();
		assertEquals(1, box.listView.getCount());
	}
}
