package com.jallaren.cm.pm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.widget.ListView;

import com.jallaren.cm.guard.GuardHost;
import com.jallaren.cm.pm.data.RecordItem;
import com.jallaren.mm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Clearing traces: a checked number's SMS and calls are erased from the phone. */
@RunWith(RobolectricTestRunner.class)
public class MainEraseTest {

	private static void sms(String number, long date) {
		ContentValues v = new ContentValues();
		v.put("address", number);
		v.put("body", "hello");
		v.put("date", date);
		org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
	}

	private static void idleUntil(HideAndSeekActivity a, int rows) throws InterruptedException {
		for (int i = 0; i < 500 && ((ListView) a.findViewById(R.id.my_manager_listview)).getCount() != rows; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void erasingACheckedNumberRemovesItsSmsAndCalls() throws Exception {
		GuardHost smsHost = GuardHost.sms();
		GuardHost callHost = GuardHost.callLog();
		GuardHost.contacts();
		sms("13800000001", 100);
		sms("13800000001", 200);
		sms("13900000002", 300);
		ContentValues call = new ContentValues();
		call.put("number", "13800000001");
		call.put("date", 150L);
		call.put("type", 3);
		org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);

		HideAndSeekActivity a = Robolectric.buildActivity(HideAndSeekActivity.class).setup().get();
		idleUntil(a, 2);
		ListView list = (ListView) a.findViewById(R.id.my_manager_listview);
		assertEquals(2, list.getCount());
		int first = "13800000001".equals(((RecordItem) list.getItemAtPosition(0)).number) ? 0 : 1;
		RecordItem item = (RecordItem) list.getItemAtPosition(first);
		assertEquals(2, item.smsCount);
		assertEquals(1, item.callLogCount);

		list.setItemChecked(first, true);
		a.findViewById(R.id.erase_button).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(a, 1);

		assertEquals(1, list.getCount());
		assertEquals(1, smsHost.count("sms"));
		assertEquals(0, callHost.count("calls"));
	}
}
