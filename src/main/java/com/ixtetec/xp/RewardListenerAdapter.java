package com.ixtetec.xp;

import com.ixtetec.common.task.Task;
import com.ixtetec.xp.listener.RewardListener;

/**
 * Answers the reward listener from the stored reward list once the list task has finished,
 * whether or not the server answered.
 */
class RewardListenerAdapter implements Task.SpecificTaskListener {

	private final RewardListener listener;
	private boolean answered;

	RewardListenerAdapter(RewardListener listener) {
		this.listener = listener;
	}

	private synchronized void answer() {
		if (!answered && listener != null) {
			answered = true;
			listener.onReceiveRecommendedAppList(RewardSdk.isInstalledAllRecommendApps());
		}
	}

	@Override
	public void onInitializeTaskFail() {
		answer();
	}

	@Override
	public void onInitializeTaskStart() {
	}

	@Override
	public void onInitializeTaskSuccess() {
		answer();
	}

	@Override
	public void onTaskFinish() {
		answer();
	}
}
