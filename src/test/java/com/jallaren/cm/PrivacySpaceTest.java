package com.jallaren.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallaren.cm.db.BlackWhiteDb;
import com.jallaren.cm.privacy.DelPrivateContacts;
import com.jallaren.cm.privacy.KeyBoard;
import com.jallaren.cm.privacy.NewPrivateContact;
import com.jallaren.cm.privacy.PrivacyConversation;
import com.jallaren.cm.privacy.PrivacySetActivity;
import com.jallaren.cm.privacy.PrivacySpace;
import com.jallaren.cm.privacy.PrivateSetGuide;
import com.jallaren.cm.service.ControlService;
import com.jallaren.mm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PrivacySpaceTest {
	private static final String NUMBER = "13800138000";
	private Context context;

	/** The phone's SMS store (content://sms) as the host would hold it. */
	public static class PhoneSms extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, body TEXT, date INTEGER, read INTEGER, type INTEGER, thread_id INTEGER)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return db.query("sms", projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return Uri.withAppendedPath(uri, String.valueOf(db.insert("sms", null, values)));
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			String id = uri.getPathSegments().isEmpty() ? null : uri.getLastPathSegment();
			return id == null ? db.delete("sms", selection, args) : db.delete("sms", "_id=?", new String[] { id });
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return db.update("sms", values, "_id=?", new String[] { uri.getLastPathSegment() });
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		ControlService.sContext = context;
		Robolectric.setupContentProvider(PhoneSms.class, "sms");
	}

	private int phoneSmsCount() {
		Cursor c = context.getContentResolver().query(Uri.parse("content://sms"), null, "address=?", new String[] { NUMBER }, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private void type(KeyBoard keyboard, String digits) {
		GridView grid = (GridView) keyboard.findViewById(R.id.keyboard);
		Adapter keys = grid.getAdapter();
		for (char d : digits.toCharArray()) {
			for (int i = 0; i < keys.getCount(); i++) {
				if (keys.getItem(i).equals(String.valueOf(d))) {
					keys.getView(i, null, grid).performClick();
				}
			}
		}
		keyboard.findViewById(R.id.set_password_enter).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private KeyBoard keyboard(int step) {
		return Robolectric.buildActivity(KeyBoard.class, new Intent(context, KeyBoard.class).putExtra(KeyBoard.currentStepKey, step)).setup().get();
	}

	@Test
	public void setPasswordThenLogInWithRightAndWrongPassword() {
		KeyBoard check = keyboard(11);
		Intent guide = shadowOf(check).getNextStartedActivity();
		assertEquals(PrivateSetGuide.class.getName(), guide.getComponent().getClassName());
		PrivateSetGuide g = Robolectric.buildActivity(PrivateSetGuide.class, guide).setup().get();
		g.findViewById(R.id.btnPrivate).performClick();
		KeyBoard set = Robolectric.buildActivity(KeyBoard.class, shadowOf(g).getNextStartedActivity()).setup().get();
		type(set, "2468");
		type(set, "2468");
		assertEquals(PrivacySpace.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());

		KeyBoard login = keyboard(10);
		type(login, "1357");
		assertEquals(context.getString(R.string.password_wrong), ((TextView) login.findViewById(R.id.set_psw_tip)).getText().toString());
		assertNull(shadowOf(login).getNextStartedActivity());
		type(login, "2468");
		assertEquals(PrivacySpace.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void aRefusedFirstPasswordKeepsItsDialogOpenWithItsTip() {
		MyManager m = MainScreenTest.open();
		m.findViewById(R.id.privacy_space).performClick();
		Robolectric.buildActivity(KeyBoard.class, shadowOf(m).getNextStartedActivity()).setup();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.passwd_input_et)).setText("12");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(d.isShowing());
		assertEquals(context.getString(R.string.password_too_short), ((TextView) d.findViewById(R.id.input_passwd_tip)).getText().toString());
	}

	private void addContact() {
		Activity form = Robolectric.buildActivity(NewPrivateContact.class,
				new Intent(context, NewPrivateContact.class).putExtra("new_or_edit", 1)).setup().get();
		((EditText) form.findViewById(R.id.input_contact_name)).setText("Ann");
		((EditText) form.findViewById(R.id.input_phone_number)).setText(NUMBER);
		form.findViewById(R.id.save).performClick();
		assertTrue(BlackWhiteDb.getInstance().isPrivateContact(NUMBER));
	}

	private PrivacyConversation conversation() {
		Intent open = new Intent(context, PrivacyConversation.class).putExtra("name", "Ann").putExtra("phone", NUMBER);
		return Robolectric.buildActivity(PrivacyConversation.class, open).setup().get();
	}

	private int rows(PrivacyConversation c) {
		ListView list = (ListView) c.findViewById(R.id.list);
		return list.getVisibility() == View.VISIBLE ? list.getAdapter().getCount() : 0;
	}

	private static void confirmDialog(java.util.concurrent.Callable<Boolean> done) throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 300 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	@Test
	public void privateContactsIncomingSmsGoesToTheSpaceAndCanBeRestored() throws Exception {
		addContact();
		ContentValues sms = new ContentValues();
		sms.put("address", NUMBER);
		sms.put("body", "see you at nine");
		sms.put("date", System.currentTimeMillis());
		sms.put("read", 0);
		sms.put("type", 1);
		Uri in = context.getContentResolver().insert(Uri.parse("content://sms"), sms);
		Intent observed = new Intent(context, ControlService.class).putExtra("start", true).putExtra("SmsHandler", "SmsHandler")
				.putExtra("_id", Long.parseLong(in.getLastPathSegment())).putExtra("type", 1).putExtra("body", "see you at nine")
				.putExtra("address", NUMBER);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(context, PrivacySpace.class);
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		Robolectric.buildService(ControlService.class, observed).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, phoneSmsCount());
		PrivacyConversation c = conversation();
		assertEquals(1, rows(c));

		shadowOf(c).clickMenuItem(5);
		confirmDialog(() -> rows(c) == 0);
		assertEquals(1, phoneSmsCount());
	}

	@Test
	public void deletingAPrivateContactRemovesIt() throws Exception {
		addContact();
		DelPrivateContacts del = Robolectric.buildActivity(DelPrivateContacts.class).setup().get();
		ListView list = (ListView) del.findViewById(R.id.privacy_space_list);
		list.performItemClick(null, 0, 0);
		list.setItemChecked(0, true);
		del.findViewById(R.id.left_button).performClick();
		confirmDialog(() -> list.getAdapter().getCount() == 0);
		assertFalse(BlackWhiteDb.getInstance().isPrivateContact(NUMBER));
	}

	@Test
	public void newPasswordNeedsAMatchingConfirmation() {
		new com.jallaren.cm.settings.AppSettings().setPrivateSpaceId(BlackWhiteDb.getInstance().insertPassword("2468"));
		PrivacySetActivity screen = Robolectric.buildActivity(PrivacySetActivity.class).setup().get();
		screen.showDialog(PrivacySetActivity.MODIFY_PRIVATE_SPACE_PASSWORD);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.first_edit)).setText("2468");
		((EditText) dialog.findViewById(R.id.second_edit)).setText("1357");
		((EditText) dialog.findViewById(R.id.third_edit)).setText("1359");
		dialog.findViewById(R.id.ok_button).performClick();
		assertEquals(context.getString(R.string.password_not_match), ShadowToast.getTextOfLatestToast());
		Cursor c = BlackWhiteDb.getInstance().queryPasswords();
		assertTrue(c.moveToFirst());
		assertEquals("2468", c.getString(c.getColumnIndex("password")));
		c.close();
	}
}
