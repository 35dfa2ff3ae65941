package com.jallaren.statistics;

import com.nq.sdk.xp.SdkReceiver;

public class SimpleReceiver extends SdkReceiver {

	/**
	 * The callback does nothing; isAppInstall is ignored.
	 */
	@Override
	public void onInstallRecommendApp(boolean isAppInstall) {
	}

}
