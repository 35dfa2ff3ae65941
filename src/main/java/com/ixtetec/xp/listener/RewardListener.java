package com.ixtetec.xp.listener;

public interface RewardListener {

	/**
	 * @param isInstalledAll true once every app of the reward list is installed
	 */
	void onReceiveRecommendedAppList(boolean isInstalledAll);
}
