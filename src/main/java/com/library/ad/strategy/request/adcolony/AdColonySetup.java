package com.library.ad.strategy.request.adcolony;

import android.content.Context;

import com.library.ad.AdEnvironment;
import com.library.remoteconfig.RemoteConfig;

/**
 * The AdColony set-up: the app context and the AdColony app id from the remote config.
 */
public final class AdColonySetup {
	public static String appId = RemoteConfig.getInstance().getString("ADCOLONY_APP_ID", null);

	private AdColonySetup() {
	}

	public static Context context() {
		return AdEnvironment.getContext();
	}
}
