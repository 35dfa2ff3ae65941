package com.library.caller.job;

import android.content.Context;

import com.library.ad.AdConfig;
import com.library.ad.AdEnvironment;
import com.library.ad.strategy.StrategyManager;
import com.library.caller.CallerConfig;
import com.library.caller.ad.CallerAdPlace;
import com.library.remoteconfig.RemoteConfig;

/**
 * Starts the caller library's background work.
 */
public final class CallerJobs {
	private static final long FIRST_UPDATE_DELAY = 60 * 1000L;

	private CallerJobs() {
	}

	/** Registers the caller screen's ad place and loads the ad configuration once. */
	public static void init() {
		if (StrategyManager.get().getPlace(CallerConfig.AD_POSITION) == null) {
			StrategyManager.get().register(new CallerAdPlace());
		}
		if (AdEnvironment.isInitialized() && AdConfig.getInstance().getPlaceIds().isEmpty()) {
			AdJobHelper.initAds();
		}
	}

	/** Plans the ad update job. */
	public static boolean schedule(Context context) {
		AdEnvironment.init(context);
		return UpdateJobService.scheduleJob(context, RemoteConfig.getInstance().getLong("AD_UPDATE_DELAY", FIRST_UPDATE_DELAY));
	}
}
