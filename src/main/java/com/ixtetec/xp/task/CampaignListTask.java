package com.ixtetec.xp.task;

import android.content.Context;
import android.os.Bundle;

import com.ixtetec.common.task.SdkBaseTask;
import com.ixtetec.common.task.Task;
import com.ixtetec.xp.common.util.LogUtil;

import java.util.List;
import java.util.TimerTask;

/**
 * A campaign-list fetch run by one shared task whose listeners hear every run's end.
 */
public abstract class CampaignListTask extends SdkBaseTask {
	private final List<Task.SpecificTaskListener> listeners;
	private final String failureLog;

	protected CampaignListTask(Context ctx, int type, List<Task.SpecificTaskListener> listeners, String failureLog) {
		super(ctx, null, type);
		this.listeners = listeners;
		this.failureLog = failureLog;
	}

	/** Keeps a new listener and runs now when asked. */
	protected TimerTask start(boolean run, Task.SpecificTaskListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
		if (run) {
			run();
		}
		return this;
	}

	protected void notifyListeners(boolean success) {
		notifyListeners4SuccessEventOrFailEvent(success, listeners);
		notifyListeners4FinishEvent(listeners);
	}

	@Override
	protected void onFailure(Bundle data) {
		LogUtil.i(failureLog);
		super.onFailure(data);
		notifyListeners(false);
	}
}
