package com.library.caller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentProvider;
import android.content.Context;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.provider.CallLog;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.jallaren.mm.R;
import com.library.ad.AdConfig;
import com.library.caller.ad.Admob.CallerAdmobInterstitialRequest;
import com.library.caller.ad.Admob.CallerAdmobNativeAdRequest;
import com.library.caller.ad.Admob.CallerAdmobUnifiedNativeRequest;
import com.library.caller.ad.fb.CallerFacebookBannerRequest;
import com.library.caller.ad.fb.CallerFacebookInterstitialRequest;
import com.library.caller.ad.fb.CallerFacebookNativeRequest;
import com.library.caller.analytics.EventLogger;
import com.library.caller.job.UpdateJobService;
import com.library.caller.provider.CallerContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The after-call screen and the caller library's provider. */
@RunWith(RobolectricTestRunner.class)
public class CallerTest {

	/** The phone's call log: one incoming call from 5551234, kept under the name Alice. */
	public static class CallLogProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			if (args != null && "5551234".equals(args[0])) {
				c.addRow(new Object[]{"5551234", "Alice", CallLog.Calls.INCOMING_TYPE, 1000L});
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void afterCallScreenShowsNumberAndNameFromCallLog() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS);
		Robolectric.buildContentProvider(CallLogProvider.class).create(CallLog.AUTHORITY);
		// Android creates the manifest's providers when the process starts; Robolectric only on first use.
		Robolectric.setupContentProvider(CallerContentProvider.class, app.getPackageName());

		Intent intent = new Intent(app, CallerViewActivity.class).putExtra("call_info", new CallerInfo("5551234"));
		CallerViewActivity activity = Robolectric.buildActivity(CallerViewActivity.class, intent).setup().get();

		assertEquals("Alice", ((TextView) activity.findViewById(R.id.caller_name)).getText().toString());
		assertEquals("5551234", ((TextView) activity.findViewById(R.id.caller_number)).getText().toString());
		assertEquals(app.getString(R.string.caller_incoming), ((TextView) activity.findViewById(R.id.caller_state)).getText().toString());
		JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(110100);
		assertEquals(UpdateJobService.class.getName(), job.getService().getClassName());
		activity.findViewById(R.id.caller_close).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void afterCallScreenShowsTheCallerPlaceAd() {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(CallerContentProvider.class, app.getPackageName());
		Intent intent = new Intent(app, CallerViewActivity.class).putExtra("call_info", new CallerInfo("5550000"));
		for (boolean enabled : new boolean[]{false, true}) {
			assertTrue(AdConfig.getInstance().load("{\"places\":[{\"placeId\":\"" + CallerConfig.AD_POSITION + "\",\"enabled\":"
					+ enabled + ",\"adList\":[{\"source\":\"AM\",\"adType\":2,\"unitId\":\"am_caller\"}]}]}"));
			CallerViewActivity activity = Robolectric.buildActivity(CallerViewActivity.class, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();

			// A place that is switched off shows no ad, though it lists a unit.
			ViewGroup ad = (ViewGroup) activity.findViewById(R.id.caller_ad_container);
			assertEquals(enabled ? "Banner ad am_caller" : null, ad.getChildCount() == 0 ? null : ((TextView) ad.getChildAt(0)).getText().toString());
		}
	}

	@Test
	public void afterCallScreenWithoutCallInfoCloses() {
		CallerViewActivity activity = Robolectric.buildActivity(CallerViewActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CallerViewActivity.class)).setup().get();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void providerInsertsAndQueriesRows() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Uri table = Uri.parse("content://com.jallaren.mm/first_table");
		ContentValues values = new ContentValues();
		values.put("key", "last_call");
		values.put("value", "5551234");
		Uri row = resolver.insert(table, values);
		assertNotNull(row);

		Cursor c = resolver.query(row, new String[]{"key", "value"}, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("last_call", c.getString(0));
		assertEquals("5551234", c.getString(1));
		c.close();

		c = resolver.query(Uri.parse("content://com.jallaren.mm/second_table"), null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
		assertEquals(1, resolver.delete(row, null, null));
	}

	@Test
	public void onlyANetworkSuccessCountsAsAFill() {
		final List<String> fills = new ArrayList<String>();
		EventLogger.addReporter(new EventLogger.Reporter() {
			public void report(String category, String action, String label) {
				if ("Fill Success".equals(label)) {
					fills.add(action);
				}
			}
		});
		for (String event : new String[]{"network_failure", "network_success"}) {
			final String e = event;
			new CallerAdmobInterstitialRequest("u") { { onRequestEvent(e, null); } };
			new CallerAdmobNativeAdRequest("u") { { onRequestEvent(e, null); } };
			new CallerAdmobUnifiedNativeRequest("u") { { onRequestEvent(e, null); } };
			new CallerFacebookBannerRequest("u") { { onRequestEvent(e, null); } };
			new CallerFacebookInterstitialRequest("u") { { onRequestEvent(e, null); } };
			new CallerFacebookNativeRequest("u") { { onRequestEvent(e, null); } };
			assertEquals(event, "network_success".equals(event) ? 6 : 0, fills.size());
		}
	}
}
