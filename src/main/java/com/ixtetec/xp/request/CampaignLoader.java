package com.ixtetec.xp.request;

import android.content.Context;
import android.os.Bundle;

import com.ixtetec.common.protocol.Protocol;
import com.ixtetec.common.task.SdkBaseTask;
import com.ixtetec.common.task.Task;
import com.ixtetec.xp.common.SdkPreferences;
import com.ixtetec.xp.common.db.CampaignDBAdapter;
import com.ixtetec.xp.common.util.LogUtil;
import com.ixtetec.xp.common.util.SdkContext;
import com.ixtetec.xp.model.CampaignList;
import com.ixtetec.xp.protocol.GetRewardListProtocol;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * Fetches the reward list and stores it as campaigns of type 2.
 */
public class CampaignLoader extends SdkBaseTask {

	private static CampaignLoader rewardListTask;
	private static List<Task.SpecificTaskListener> listeners = new ArrayList<Task.SpecificTaskListener>();
	private static boolean isUserActive;

	private CampaignLoader(Context ctx) {
		super(ctx, null, 1);
	}

	public static synchronized TimerTask load(Context ctx, boolean run, Task.SpecificTaskListener listener,
			boolean isUserActive) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
		SdkContext.setContext(ctx);
		if (rewardListTask == null) {
			rewardListTask = new CampaignLoader(ctx);
		}
		CampaignLoader.isUserActive = isUserActive;
		if (run) {
			rewardListTask.run();
		}
		return rewardListTask;
	}

	@Override
	protected Protocol getProtocol(Bundle data) {
		return new GetRewardListProtocol(mContext, mObserver, data, isUserActive);
	}

	@Override
	protected void onFailure(Bundle data) {
		LogUtil.i("get reward list failure");
		super.onFailure(data);
		notifyListeners4SuccessEventOrFailEvent(false, listeners);
		notifyListeners4FinishEvent(listeners);
	}

	@Override
	protected void onSuccess(Bundle data) {
		super.onSuccess(data);
		CampaignList list = (CampaignList) data.getSerializable("campaignListItems");
		try {
			new CampaignDBAdapter(mContext).updateRewardList(list == null ? new CampaignList() : list);
		} catch (Exception e) {
			LogUtil.w(e);
		}
		SdkPreferences.getInstance(mContext).setLong("LAST_GET_REWARD_LIST_TIME", System.currentTimeMillis());
		notifyListeners4SuccessEventOrFailEvent(true, listeners);
		notifyListeners4FinishEvent(listeners);
	}
}
