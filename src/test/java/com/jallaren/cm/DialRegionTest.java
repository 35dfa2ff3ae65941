package com.jallaren.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.jallaren.cm.settings.AppSettings;
import com.jallaren.mm.R;
import com.jallaren.telnumowner.PhoneStateReceiver;
import com.jallaren.telnumowner.QueryCitycodeActivity;
import com.jallaren.telnumowner.QueryOwnerListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialRegionTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private String owner(Activity a, String number) {
		((EditText) a.findViewById(R.id.edit_telnum)).setText(number);
		return ((TextView) a.findViewById(R.id.text_owner)).getText().toString().trim();
	}

	@Test
	public void numberLookupGivesProvinceAndOperatorOrUnknown() {
		Activity a = Robolectric.buildActivity(QueryCitycodeActivity.class).setup().get();
		assertEquals("Beijing China Mobile", owner(a, "13800138000"));
		assertEquals("Jiangsu Nanjing China Unicom", owner(a, "+8613012345678"));
		assertEquals("Guangdong Shenzhen", owner(a, "075512345678"));
		assertEquals(context.getString(R.string.unknown_owner), owner(a, "19999999999"));
		assertEquals("", owner(a, "138"));
		assertEquals("Beijing-China Mobile", PhoneStateReceiver.lookupLocation(context, "13800138000", "-"));
		assertTrue(PhoneStateReceiver.isUnknownOwner(PhoneStateReceiver.lookupLocation(context, "19999999999", "-"), context));
		assertEquals(context.getString(R.string.international_telphone), PhoneStateReceiver.lookupLocation(context, "+44123456789", "-"));
	}

	@Test
	public void ownerListFiltersAreaCodes() {
		QueryOwnerListActivity a = Robolectric.buildActivity(QueryOwnerListActivity.class).setup().get();
		ListView list = a.getListView();
		int all = list.getAdapter().getCount();
		((EditText) a.findViewById(R.id.text_input)).setText("Guangdong");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, list.getAdapter().getCount());
		assertNotEquals(3, all);
	}

	@Test
	public void allCallsModeWithPrefixChangesTheDialledNumber() {
		Robolectric.buildActivity(AutoIPDial.class).setup().get();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("auto_ip_dial", "1").commit();
		ShadowAlertDialog prefixDialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		prefixDialog.clickOnItem(0);
		AppSettings settings = new AppSettings();
		assertEquals(1, settings.getAutoIpDialMode());
		assertEquals("1795113800138000", AutoIPDial.dialNumber(context, "13800138000"));
		assertEquals("10086", AutoIPDial.dialNumber(context, "10086"));
		assertEquals("66001234", AutoIPDial.dialNumber(context, "66001234"));
	}

	@Test
	public void longDistanceModePrefixesOtherAreasOnly() {
		AppSettings settings = new AppSettings();
		settings.setAutoIpDialMode(0);
		settings.setLocalAreaCode("010");
		settings.setIpPrefixIndex(4);
		settings.setIpPrefix("12345");
		assertEquals("010-66001234", AutoIPDial.dialNumber(context, "010-66001234"));
		assertEquals("123450755123456", AutoIPDial.dialNumber(context, "0755123456"));
		settings.setNoIpAreaCode("0755");
		assertEquals("0755123456", AutoIPDial.dialNumber(context, "0755123456"));
		settings.setAutoIpDialMode(2);
		assertEquals("02112345678", AutoIPDial.dialNumber(context, "02112345678"));
	}

	@Test
	public void wizardSetsModeRegionAndPrefix() {
		AutoIpDialSetActivity a = Robolectric.buildActivity(AutoIpDialSetActivity.class).setup().get();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AppSettings settings = new AppSettings();
		assertEquals(0, settings.getAutoIpDialMode());
		assertEquals("010", settings.getLocalAreaCode());
		assertEquals(1, settings.getIpPrefixIndex());
		assertEquals(true, a.isFinishing());
	}

	@Test
	public void regionPopupPositionIsStoredAndRestored() {
		RegionShowSetting a = Robolectric.buildActivity(RegionShowSetting.class).setup().get();
		View marker = ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		marker = ((ViewGroup) marker).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		marker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 30, 200, 0));
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppSettings settings = new AppSettings();
		assertEquals(a.toastY, settings.getToastY());
		assertEquals(a.toastX, settings.getToastX());
		assertNotEquals(-1, settings.getToastX());
		shadowOf(a).clickMenuItem(2);
		assertEquals(-1, settings.getToastX());
	}
}
