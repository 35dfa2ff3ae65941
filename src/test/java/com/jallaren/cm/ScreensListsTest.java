package com.jallaren.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.jallaren.cm.db.BlackWhiteDb;
import com.jallaren.cm.db.GroupDao;
import com.jallaren.cm.db.ServiceState;
import com.jallaren.cm.db.SmsInfo;
import com.jallaren.cm.guard.GuardHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** Black and white lists, imports and contact groups: what the screens store and what the guard then does. */
@RunWith(RobolectricTestRunner.class)
public class ScreensListsTest {
	Context context;
	BlackWhiteDb lists;

	/** The phone's contacts: Alice with one number written two ways (the first primary), Bob with one. */
	static void phones(Context context) {
		GuardHost.contacts();
		GuardHost.addContact(context, "Alice", "138-0000-0011", "13800000011");
		GuardHost.addContact(context, "Bob", "13800000012");
	}

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		lists = BlackWhiteDb.getInstance();
		lists.clearAll();
	}

	static void waitFor(ListView list) throws InterruptedException {
		for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static RoboMenuItem contextItem(int id, final int position, final long rowId) {
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, rowId);
			}
		};
	}

	static Intent group(Context context, Class<?> screen, int group) {
		return new Intent(context, screen).putExtra("group", group);
	}

	@Test
	public void blackListNumberAddedOnContactListIsBlocked() {
		ContactList list = (ContactList) Robolectric.buildActivity(BlackWhiteTab.class).setup().get().getLocalActivityManager().getCurrentActivity();
		ScreensRulesTest.tap(list.listView, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent add = shadowOf(list).getNextStartedActivity();
		assertEquals(AddContactActivity.class.getName(), add.getComponent().getClassName());
		AddContactActivity form = Robolectric.buildActivity(AddContactActivity.class, add).setup().get();
		((EditText) form.findViewById(com.jallaren.mm.R.id.add_phone_edit)).setText("13812345678");
		form.findViewById(com.jallaren.mm.R.id.ok_button).performClick();
		assertTrue(form.isFinishing());
		SmsInfo info = new SmsInfo();
		info.number = "+86 138 1234 5678";
		assertEquals(ServiceState.CALL_REJECT, new ServiceState(context).classifyCall(info, 0));
		list.refreshList();
		assertEquals(2, list.listView.getCount());
	}

	@Test
	public void importFromContactsAddsEachNumberOnce() throws Exception {
		phones(context);
		ImportContactList screen = Robolectric.buildActivity(ImportContactList.class, group(context, ImportContactList.class, 11)).setup().get();
		waitFor(screen.listView);
		screen.onOptionsItemSelected(new RoboMenuItem(2));
		screen.findViewById(com.jallaren.mm.R.id.left_button).performClick();
		screen.addSelectedThread.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		assertEquals(2, lists.getGroupCount(11));
	}

	@Test
	public void importFromCallLogAddsEachNumberOnce() throws Exception {
		GuardHost.callLog();
		for (String number : new String[] { "13800000021", "13800000022", "13800000021" }) {
			ContentValues cv = new ContentValues();
			cv.put("number", number);
			cv.put("date", System.currentTimeMillis());
			cv.put("type", 1);
			context.getContentResolver().insert(android.provider.CallLog.Calls.CONTENT_URI, cv);
		}
		ImportCallLogList screen = Robolectric.buildActivity(ImportCallLogList.class, group(context, ImportCallLogList.class, 32)).setup().get();
		waitFor(screen.listView);
		assertEquals(3, screen.listView.getCount());
		screen.onOptionsItemSelected(new RoboMenuItem(2));
		screen.findViewById(com.jallaren.mm.R.id.left_button).performClick();
		screen.addSelectedThread.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, lists.getGroupCount(32));
	}

	@Test
	public void groupAddRenameAndDelete() {
		GroupListActivity screen = Robolectric.buildActivity(GroupListActivity.class).setup().get();
		ScreensRulesTest.tap(screen.listView, 0);
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(add).getView()).setText("Family");
		add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, screen.listView.getCount());

		screen.onContextItemSelected(contextItem(3, 1, screen.listView.getItemIdAtPosition(1)));
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(rename).getView()).setText("Work");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Cursor groups = new GroupDao(context).getAll();
		groups.moveToFirst();
		assertEquals("Work", groups.getString(groups.getColumnIndex("name")));
		int groupId = groups.getInt(groups.getColumnIndex("group_id"));
		groups.close();

		ContentValues member = new ContentValues();
		member.put("name", "Carol");
		member.put("phonenumber", "13800000031");
		member.put("groupid", groupId);
		lists.insert(member);
		Cursor shown = screen.listCursor;
		screen.refreshList();
		assertTrue(shown.isClosed());
		screen.onContextItemSelected(contextItem(1, 1, screen.listView.getItemIdAtPosition(1)));
		ContactList members = Robolectric.buildActivity(ContactList.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		shown = members.listCursor;
		members.onContextItemSelected(contextItem(4, 0, members.listView.getItemIdAtPosition(0)));
		assertEquals(context.getString(com.jallaren.mm.R.string.remove_group_contact_remind),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown.isClosed());
		assertEquals(0, lists.getGroupCount(groupId));
		lists.insert(member);
		GroupContactActivity inGroup = Robolectric.buildActivity(GroupContactActivity.class, group(context, GroupContactActivity.class, groupId)).setup().get();
		shown = inGroup.listCursor;
		inGroup.refreshList();
		assertTrue(shown.isClosed());
		screen.onContextItemSelected(contextItem(4, 1, screen.listView.getItemIdAtPosition(1)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Cursor none = new GroupDao(context).getAll();
		assertEquals(0, none.getCount());
		none.close();
		assertEquals(0, lists.getGroupCount(groupId));
		assertEquals(1, screen.listView.getCount());
	}
}
