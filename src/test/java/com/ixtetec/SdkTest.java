package com.ixtetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.ixtetec.common.db.BaseDBOpenHelper;
import com.ixtetec.common.db.DatabaseManager;
import com.ixtetec.common.task.Task;
import com.ixtetec.common.util.PackageUtils;
import com.ixtetec.kr.common.db.SessionDBAdapter;
import com.ixtetec.stub.XpKrServer;
import com.ixtetec.xp.CampaignNotifyInterface;
import com.ixtetec.xp.CampaignSdk;
import com.ixtetec.xp.NativeSdk;
import com.ixtetec.xp.RewardSdk;
import com.ixtetec.xp.SdkReceiver;
import com.ixtetec.xp.SdkService;
import com.ixtetec.xp.activity.PopupAdActivity;
import com.ixtetec.xp.common.db.ClickDBAdapter;
import com.ixtetec.xp.common.db.EventDBAdapter;
import com.ixtetec.xp.common.model.SdkInfo;
import com.ixtetec.xp.impl.NativeSdkImpl;
import com.ixtetec.xp.model.ClickInfo;
import com.ixtetec.xp.model.NativeAd;
import com.ixtetec.xp.receiver.XpReferrerReceiver;
import com.ixtetec.xp.task.CheckUpgradeTask;
import com.ixtetec.xp.task.SdkGetPromotionListTask;
import com.ixtetec.xp.task.SdkUploadEventTask;
import com.nq.sdk.kr.AnalyticsAgent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The XP/KR SDK's jobs against the local stand-in server (stubs/com/ixtetec/stub/XpKrServer).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SdkTest {

	private Application app;
	private XpKrServer server;

	@Before
	public void setUp() throws Exception {
		for (Class<?> c : new Class<?>[] { BaseDBOpenHelper.class, DatabaseManager.class, SdkInfo.class,
				com.ixtetec.xp.common.SdkPreferences.class, com.ixtetec.kr.common.SdkPreferences.class,
				com.ixtetec.xp.common.util.SdkContext.class, CampaignSdk.class, NativeSdkImpl.class, RewardSdk.class,
				SdkUploadEventTask.class, SdkGetPromotionListTask.class, CheckUpgradeTask.class, PackageUtils.class,
				com.ixtetec.xp.request.CampaignLoader.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive() && f.getType() != String.class && f.getType() != List.class) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		app = RuntimeEnvironment.getApplication();
		server = XpKrServer.start(0);
		CommonDefine.setUrlValue(server.getBaseUrl() + "/xp", server.getBaseUrl() + "/kr");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertTrue("condition not reached", condition.call());
	}

	private JSONObject nativeCampaign(String id, String placement) throws Exception {
		InputStream in = getClass().getResourceAsStream("/com/ixtetec/xp/assets/icon_robot.png");
		byte[] png = new byte[4096];
		int len = in.read(png);
		in.close();
		return new JSONObject().put("campaignId", id).put("placementId", placement).put("campaignType", 5)
				.put("pkgName", "com.example." + id).put("title", "Title " + id).put("appDescription", "About " + id)
				.put("downloadURL", "market://details?id=com.example." + id)
				.put("logoURL", server.putFile(id + ".png", java.util.Arrays.copyOf(png, len)))
				.put("screenPic", server.getBaseUrl() + "/files/" + id + ".png")
				.put("expiredAt", System.currentTimeMillis() + 86400000L).put("promotionTime", -1);
	}

	private int eventsOfType(String type) {
		int n = 0;
		for (JSONObject action : server.uploadedActions) {
			n += type.equals(action.optString("type")) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void initFetchesPromotionListAndNotifiesNewCampaigns() throws Exception {
		server.addCampaign("promotion", new JSONObject().put("campaignId", "pr1").put("pkgName", "com.example.pr1")
				.put("title", "Promoted").put("promotion", 1));
		final int[] notified = { 0 };
		CampaignSdk.initSDK(app, new CampaignNotifyInterface() {
			@Override
			public void notifyListCampaignNumber(int count) {
				notified[0] = count;
			}
		});
		await(new Callable<Boolean>() {
			public Boolean call() {
				return notified[0] == 1;
			}
		});
		assertEquals("4", server.xpRequests.get(0).getString("type"));
		assertEquals("1", server.xpRequests.get(0).getString("promotion"));
		assertEquals(1, CampaignSdk.getNewListCampaignNumber());
		assertEquals("XPDEV1", SdkInfo.getInstance(app).getDeviceId());
	}

	@Test
	public void nativeAdIsRequestedCachedAndItsIconDownloaded() throws Exception {
		server.addCampaign("native", nativeCampaign("n1", "p1")).addCampaign("native", nativeCampaign("n2", "other"));
		final AtomicReference<Map<String, List<NativeAd>>> result = new AtomicReference<Map<String, List<NativeAd>>>();
		NativeSdk.requestNativeAd(app, new String[] { "p1" }, new NativeSdk.AdsCallback() {
			public void onSuccess(Map<String, List<NativeAd>> ads) {
				result.set(ads);
			}

			public void onFailure() {
			}
		}, false);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return result.get() != null;
			}
		});
		assertEquals("Title n1", result.get().get("p1").get(0).getTitle());
		assertEquals("p1", server.xpRequests.get(0).getJSONArray("placementId").getString(0));
		NativeAd cached = NativeSdk.getOneNativeAdInCache(app, "p1");
		assertEquals("n1", cached.campaign().getCampaignId());

		final android.widget.ImageView icon = new android.widget.ImageView(app);
		NativeSdk.downloadAndDisplayImage(cached.getLogoImage(), icon);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return icon.getDrawable() != null;
			}
		});
	}

	@Test
	public void nativeAdShowAndClickAreRecordedAndClickOpensDownload() throws Exception {
		server.addCampaign("native", nativeCampaign("n1", "p1"));
		NativeSdk.syncNativeAds(app, new String[] { "p1" });
		await(new Callable<Boolean>() {
			public Boolean call() {
				return NativeSdk.getOneNativeAdInCache(app, "p1") != null;
			}
		});
		final NativeAd ad = NativeSdk.getOneNativeAdInCache(app, "p1");
		final boolean[] clicked = { false };
		ad.setAdListener(new com.ixtetec.xp.model.AdListener() {
			public void onAdClicked(NativeAd nativeAd) {
				clicked[0] = true;
			}
		});
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(new View(activity), new LinearLayout.LayoutParams(100, 50));
		final TextView adView = new TextView(activity);
		adView.setText(ad.getTitle());
		adView.setClickable(true);
		root.addView(adView, new LinearLayout.LayoutParams(300, 100));
		activity.setContentView(root);
		NativeSdk.registerViewForInteraction(adView, ad);
		await(new Callable<Boolean>() {
			public Boolean call() {
				ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
				return eventsOfType("0") == 1;
			}
		});
		assertTrue(ad.displayed);

		adView.performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return eventsOfType("1") == 1;
			}
		});
		assertTrue(clicked[0]);
		Intent download = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("market://details?id=com.example.n1", download.getDataString());
		assertEquals("n1", new ClickDBAdapter(app).get("com.example.n1").get(0).getCampaignId());
	}

	@Test
	public void popupAdIsPreloadedDisplayedAndItsDownloadButtonRecordsTheClick() throws Exception {
		Bundle meta = new Bundle();
		meta.putString("popupPlacementId", "popup");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
		server.addCampaign("native", nativeCampaign("pop1", "popup"));
		NativeSdk.requestPopupAds(app);
		final java.io.File screen = new java.io.File(com.ixtetec.xp.view.util.NativeImageLoader.getPicturePathNameByUrl(app,
				server.getBaseUrl() + "/files/pop1.png"));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return screen.exists();
			}
		});
		final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		NativeSdk.displayPopupAds(host);
		final AtomicReference<Intent> started = new AtomicReference<Intent>();
		await(new Callable<Boolean>() {
			public Boolean call() {
				started.compareAndSet(null, shadowOf(host).getNextStartedActivity());
				return started.get() != null;
			}
		});
		PopupAdActivity popup = Robolectric.buildActivity(PopupAdActivity.class, started.get()).setup().get();
		View content = popup.findViewById(android.R.id.content);
		assertTrue(findText(content, "Title pop1"));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return eventsOfType("0") == 1;
			}
		});
		clickText(content, "Free download");
		assertEquals("market://details?id=com.example.pop1", shadowOf(app).getNextStartedActivity().getDataString());
		await(new Callable<Boolean>() {
			public Boolean call() {
				return eventsOfType("1") == 1;
			}
		});
	}

	private static boolean findText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return true;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (findText(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static void clickText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			view.performClick();
		} else if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				clickText(((android.view.ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	@Test
	public void rewardListIsFetchedAndListenerAnswered() throws Exception {
		server.addCampaign("reward", new JSONObject().put("campaignId", "r1").put("pkgName", "com.example.r1"))
				.addCampaign("reward", new JSONObject().put("campaignId", "r2").put("pkgName", "com.example.r2"));
		final Boolean[] allInstalled = { null };
		RewardSdk.registerListener(app, new com.ixtetec.xp.listener.RewardListener() {
			public void onReceiveRecommendedAppList(boolean isInstalledAll) {
				allInstalled[0] = isInstalledAll;
			}
		});
		await(new Callable<Boolean>() {
			public Boolean call() {
				return allInstalled[0] != null;
			}
		});
		assertFalse(allInstalled[0]);
		assertEquals(2, RewardSdk.getAvailableApps().size());
		assertTrue(server.xpPaths.get(0).endsWith("/product/reward"));
	}

	static class HostReceiver extends SdkReceiver {
		Boolean allInstalled;

		@Override
		public void onInstallRecommendApp(boolean result) {
			allInstalled = result;
		}
	}

	@Test
	public void installOfAClickedAppIsRecordedAndUploadStarted() throws Exception {
		ClickInfo click = new ClickInfo();
		click.setPackageName("com.example.game");
		click.setCampaignId("c7");
		click.setCampaignType(5);
		click.setRealCampaignType(5);
		click.setPlacementId("p1");
		new ClickDBAdapter(app).insert(click);
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.game";
		shadowOf(app.getPackageManager()).installPackage(installed);

		new HostReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));

		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(SdkService.class.getName(), service.getComponent().getClassName());
		assertEquals(SdkService.COMMAND_UPLOADEVENT_TASK, service.getIntExtra(SdkService.COMMAND, -1));
		assertTrue(new ClickDBAdapter(app).get("com.example.game").isEmpty());
		JSONObject event = new EventDBAdapter(app).getUploadEventItems().getJsonArray().getJSONObject(0);
		assertEquals("c7", event.getString("campaignId"));
		assertEquals("2", event.getString("type"));
	}

	@Test
	public void referrerBroadcastRecordsReferrerEvent() throws Exception {
		Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
		intent.putExtra("referrer", "utm_campaign%3Dc9%26place_id%3Dp2%26utm_source%3Dapp1");
		new XpReferrerReceiver().onReceive(app, intent);
		JSONObject event = new EventDBAdapter(app).getUploadEventItems().getJsonArray().getJSONObject(0);
		assertEquals("c9", event.getString("campaignId"));
		assertEquals("3", event.getString("type"));
		assertEquals("p2", event.getString("placeId"));
		assertEquals(SdkService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void sdkServiceUploadsPendingEventsAndDeletesThem() throws Exception {
		EventDBAdapter events = new EventDBAdapter(app);
		events.insertEvent("c1", 5, 0, 0, "App", "", "", "", "p1");
		events.insertEvent("c1", 5, 1, 0, "App", "", "", "", "p1");
		Robolectric.buildService(SdkService.class, SdkService.getIntent(app, SdkService.COMMAND_UPLOADEVENT_TASK))
				.create().startCommand(0, 1);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return server.uploadedActions.size() == 2 && !new EventDBAdapter(app).needUnloadEvents()
						&& new EventDBAdapter(app).deleteAllByStatus(1) == 0;
			}
		});
		assertEquals("2", server.xpRequests.get(0).getString("type"));
	}

	@Test
	public void sdkServiceStopsItselfWhenNothingIsPending() {
		SdkService service = Robolectric.buildService(SdkService.class,
				SdkService.getIntent(app, SdkService.COMMAND_UPLOADEVENT_TASK)).create().startCommand(0, 1).get();
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertTrue(server.xpRequests.isEmpty());
	}

	@Test
	public void upgradeCheckStoresServerVersionAndLinks() throws Exception {
		server.setUpgrade(99, "http://127.0.0.1/app.apk", "market://details?id=com.jallaren.mm", 3);
		final boolean[] done = { false };
		CheckUpgradeTask.setListener(new CheckUpgradeTask.onSuccessListener() {
			public void onSuccess() {
				done[0] = true;
			}

			public void onFailed() {
			}
		});
		CheckUpgradeTask.startTask(app);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
		com.ixtetec.kr.common.SdkPreferences prefs = com.ixtetec.kr.common.SdkPreferences.getInstance(app);
		assertEquals(99, prefs.getInt("00016", 0));
		assertEquals(3L * 24 * 3600 * 1000, prefs.getLong("00018", 0));
		assertEquals("market://details?id=com.jallaren.mm", prefs.getString("00019", ""));
		assertEquals("http://127.0.0.1/app.apk", prefs.getString("00020", ""));
		assertEquals(app.getPackageName(), server.xpRequests.get(0).getJSONObject("appInfo").getString("packageName"));
	}

	@Test
	public void krSessionIsRecordedAndSent() throws Exception {
		AnalyticsAgent.setPartner(app, "partner1");
		AnalyticsAgent.onStartSession(app);
		AnalyticsAgent.onEndSession(app);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return server.krRequests.size() == 1 && new SessionDBAdapter(app).queryAll().isEmpty();
			}
		});
		String xml = server.krRequests.get(0);
		assertTrue(xml, xml.contains("<Command>2</Command>") && xml.contains("<BeginTimestamp>")
				&& xml.contains("<![CDATA[partner1]]>"));
	}

	@Test
	public void krNewUserIsSentOnceWhenASessionStarts() throws Exception {
		AnalyticsAgent.onNewUser(app);
		AnalyticsAgent.onStartSession(app);
		com.ixtetec.xp.common.SdkExecutorService.submit(new Runnable() {
			public void run() {
			}
		}).get();
		assertTrue(new SessionDBAdapter(app).queryAll().isEmpty());
		assertEquals(1, server.krRequests.size());
		assertTrue(server.krRequests.get(0).contains("<Command>1</Command>"));
	}
}
