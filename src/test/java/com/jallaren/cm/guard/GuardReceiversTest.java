package com.jallaren.cm.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import com.jallaren.cm.receiver.MdotmReceiver;
import com.jallaren.cm.receiver.PackageAddOrRemoveReceiver;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** The guard's small receivers, each given its broadcast. */
@RunWith(RobolectricTestRunner.class)
public class GuardReceiversTest {
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}


	@Test
	public void packageAddedAndRemovedSetTheFlags() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.jallaren.antivirus";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.uid = 10123;
		shadowOf(app.getPackageManager()).installPackage(info);
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + info.packageName))
				.setClass(app, PackageAddOrRemoveReceiver.class).putExtra(Intent.EXTRA_UID, 10123);
		GuardHost.deliver(app, new PackageAddOrRemoveReceiver(), added, 0);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("antivirus_installed", false));
		GuardHost.deliver(app, new PackageAddOrRemoveReceiver(), new Intent(added).setAction(Intent.ACTION_PACKAGE_REMOVED), 0);
		assertEquals(false, PreferenceManager.getDefaultSharedPreferences(app).getBoolean("antivirus_installed", true));
	}

	@Test
	public void mdotmReferrerIsReported() throws Exception {
		final List<String> queries = java.util.Collections.synchronizedList(new ArrayList<String>());
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			queries.add(exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getQuery());
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		System.setProperty("cm.mdotm.url", "http://127.0.0.1:" + server.getAddress().getPort());
		try {
			shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
			shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("350000000000001");
			Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").setClass(app, MdotmReceiver.class)
					.putExtra("referrer", "utm_source=mdotm");
			GuardHost.deliver(app, new MdotmReceiver(), referrer, 0);
			GuardHost.deliver(app, new MdotmReceiver(), new Intent(referrer).putExtra("referrer", "utm_source=other"), 0);
			shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
			GuardHost.deliver(app, new MdotmReceiver(), referrer, 0);
			for (int i = 0; i < 200 && queries.size() < 2; i++) {
				Thread.sleep(20);
			}
		} finally {
			server.stop(0);
			System.clearProperty("cm.mdotm.url");
		}
		assertEquals(2, queries.size());
		java.util.Collections.sort(queries);
		assertTrue(queries.get(0), queries.get(0).endsWith("&deviceid="));
		assertTrue(queries.get(1), queries.get(1).startsWith("/ads/receiver.php?referrer=utm_source=mdotm&package=com.jallaren.cm.receiver&deviceid=350000000000001"));
	}
}
