package com.jallaren.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jallaren.cm.db.CallLogDb;
import com.jallaren.cm.db.SmsDB;
import com.jallaren.cm.service.ControlService;
import com.jallaren.mm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The main screen: its counts, header, tiles, menu, first start and exit. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	static void prefs(String key, Object value) {
		android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		if (value instanceof Boolean) {
			e.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			e.putInt(key, (Integer) value);
		} else {
			e.putString(key, (String) value);
		}
		e.commit();
	}

	static MyManager open() {
		prefs("first_start", false);
		return Robolectric.buildActivity(MyManager.class, new Intent()).setup().get();
	}

	private static String text(MyManager m, int id) {
		TextView v = (TextView) m.findViewById(id);
		return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
	}

	@Test
	public void countsFollowTheTablesAndRefreshOnChange() {
		MyManager m = open();
		assertEquals("", text(m, R.id.filter_sms_count));
		assertEquals("", text(m, R.id.filter_call_count));

		for (int i = 0; i < 3; i++) {
			ContentValues sms = new ContentValues();
			sms.put("address", "1390000000" + i);
			sms.put("body", "spam " + i);
			sms.put("read", i == 2 ? 1 : 0);
			SmsDB.getInstance().createSpamSms(sms);
		}
		ContentValues call = new ContentValues();
		call.put("phonenumber", "13911112222");
		call.put("groupid", 1);
		call.put("new", 1);
		CallLogDb.getInstance().insert(call);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("2", text(m, R.id.filter_sms_count));
		assertEquals("1", text(m, R.id.filter_call_count));
	}

	@Test
	public void headerShowsPrivateSpaceNameAndMemberButton() {
		prefs("private_space_name", "ABCDEFGHIJ");
		prefs("user_type", 70);
		MyManager m = open();
		assertEquals("ABCDEFG...", text(m, R.id.private_space_name));
		assertEquals(m.getString(R.string.tobe_member_three), text(m, R.id.to_be_member_text));
	}

	@Test
	public void firstStartShowsTheGuideAndStartsTheService() {
		MyManager m = Robolectric.buildActivity(MyManager.class, new Intent()).setup().get();
		assertEquals(FirstStartGuideActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		Intent service = shadowOf(m).getNextStartedService();
		assertEquals(ControlService.class.getName(), service.getComponent().getClassName());
		assertTrue(service.getBooleanExtra("start", false));
	}

	@Test
	public void tilesOpenTheirScreens() {
		MyManager m = open();
		Object[][] tiles = {
				{ R.id.filter_sms, SpamSmsList.class },
				{ R.id.filter_call, CallLogList.class },
				{ R.id.intercept_rule, InterceptTab.class },
				{ R.id.contact_backup, com.jallaren.cm.contact.ContactFirstGuide.class },
				{ R.id.clear_call_sms, com.jallaren.cm.pm.HideAndSeekActivity.class },
				{ R.id.privacy_space, com.jallaren.cm.privacy.KeyBoard.class },
				{ R.id.manager_report, MyGuanjiaReport.class },
				{ R.id.is_privacy_space_open, SettingActivity.class },
				{ R.id.to_be_member, MemberAreaActivity.class } };
		for (Object[] tile : tiles) {
			m.findViewById((Integer) tile[0]).performClick();
			Intent next = shadowOf(m).getNextStartedActivity();
			assertEquals(((Class) tile[1]).getName(), next.getComponent().getClassName());
		}
	}

	@Test
	public void menuHelpOpensTheHelpPage() {
		MyManager m = open();
		shadowOf(m).clickMenuItem(7);
		Intent next = shadowOf(m).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("flag", -1));
	}

	@Test
	public void backTwiceExits() {
		MyManager m = open();
		for (int i = 0; i < 2; i++) {
			m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			if (i == 0) {
				assertEquals(m.getString(R.string.exit_manager), ShadowToast.getTextOfLatestToast());
				assertFalse(m.isFinishing());
			}
		}
		assertTrue(m.isFinishing());
	}
}
