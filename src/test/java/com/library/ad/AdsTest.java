package com.library.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jallaren.cm.ad.facebook.FacebookNativeAdTriggerView;
import com.jallaren.mm.R;
import com.library.ad.core.AbstractAdRequest;
import com.library.ad.core.AdEventListener;
import com.library.ad.core.AdInfo;
import com.library.ad.core.AdLoadListener;
import com.library.ad.data.bean.AdBean;
import com.library.ad.strategy.AdPlace;
import com.library.ad.strategy.StrategyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Ad mediation: a place's units load in priority order and the loaded ad's view binds and reports. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	private Activity activity;
	private FrameLayout container;
	private final List<String> events = new ArrayList<String>();

	private final AdEventListener eventListener = new AdEventListener() {
		public void onClick(AdInfo info, int position) {
			events.add("click " + info.getAdSource());
		}

		public void onShow(AdInfo info, int position) {
			events.add("show " + info.getAdSource());
		}

		public void onClose(AdInfo info, int position) {
			events.add("close " + info.getAdSource());
		}
	};

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdEnvironment.init(activity);
		container = new FrameLayout(activity);
		activity.setContentView(container);
	}

	private AdManager show(String place, String adList) {
		assertTrue(AdConfig.getInstance().load("{\"places\":[{\"placeId\":\"" + place + "\",\"adList\":[" + adList + "]}]}"));
		AdManager manager = new AdManager(place);
		manager.setEventListener(eventListener);
		manager.showAds(container);
		shadowOf(Looper.getMainLooper()).idle();
		return manager;
	}

	@Test
	public void facebookNativeViewBindsTheAdAndReportsItsClick() {
		StrategyManager.get().register(new AdPlace() {
			public String getPlaceId() {
				return "trigger";
			}

			public AbstractAdRequest<?> createRequest(AdBean bean) {
				return null;
			}

			public View createAdView(Context context, AdInfo info) {
				return new FacebookNativeAdTriggerView(context);
			}
		});
		show("trigger", "{\"source\":\"FB\",\"adType\":1,\"unitId\":\"fb_trigger\"}");

		View adView = container.getChildAt(0);
		assertTrue(adView instanceof FacebookNativeAdTriggerView);
		assertEquals("Sponsored: fb_trigger", ((TextView) adView.findViewById(R.id.nativeAdTitle)).getText().toString());
		adView.performClick();
		assertTrue(events.toString(), events.contains("click FB"));
	}

	@Test
	public void unfilledUnitFallsThroughToTheNextByPriority() {
		final List<String> loaded = new ArrayList<String>();
		assertTrue(AdConfig.getInstance().load("{\"places\":[{\"placeId\":\"list\",\"adList\":["
				+ "{\"source\":\"AM\",\"adType\":2,\"unitId\":\"am_banner\",\"priority\":2},"
				+ "{\"source\":\"FB\",\"adType\":2,\"unitId\":\"nofill_fb\",\"priority\":1}]}]}"));
		AdManager manager = new AdManager("list");
		manager.setEventListener(eventListener);
		manager.setLoadListener(new AdLoadListener() {
			public void onStart() {
				loaded.add("start");
			}

			public void onLoaded(AdInfo info) {
				loaded.add("loaded " + info.getUnitId());
			}

			public void onFailed(AdInfo info) {
				loaded.add("failed");
			}
		});
		manager.showAds(container);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("[start, loaded am_banner]", loaded.toString());
		View banner = container.getChildAt(0);
		assertNotNull(banner);
		assertEquals("Banner ad am_banner", ((TextView) banner).getText().toString());
		banner.performClick();
		assertEquals("[show AM, click AM]", events.toString());
	}

	@Test
	public void placeWithoutFillReportsFailure() {
		final List<String> loaded = new ArrayList<String>();
		assertTrue(AdConfig.getInstance().load("{\"places\":[{\"placeId\":\"none\",\"adList\":[{\"source\":\"AM\",\"adType\":2,\"unitId\":\"nofill_am\"}]}]}"));
		AdManager manager = new AdManager("none");
		manager.setLoadListener(new AdLoadListener() {
			public void onStart() {
			}

			public void onLoaded(AdInfo info) {
				loaded.add("loaded");
			}

			public void onFailed(AdInfo info) {
				loaded.add("failed " + info.getUnitId());
			}
		});
		manager.showAds(container);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[failed nofill_am]", loaded.toString());
		assertEquals(0, container.getChildCount());
	}
}
