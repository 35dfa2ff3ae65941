/*
 * Subclasses SdkReceiver, leaving the install-recommend-app callback empty.
 */
package com.jallaren.statistics;

import com.ixtetec.xp.SdkReceiver;

public class SimpleReceiver extends SdkReceiver {

	@Override
	public void onInstallRecommendApp(boolean isAppInstall) {
	}

}
