package com.ixtetec.xp.request;

import android.content.Context;
import android.os.Bundle;

import com.ixtetec.common.protocol.Protocol;
import com.ixtetec.common.task.Task;
import com.ixtetec.xp.common.SdkPreferences;
import com.ixtetec.xp.common.db.CampaignDBAdapter;
import com.ixtetec.xp.common.util.LogUtil;
import com.ixtetec.xp.common.util.SdkContext;
import com.ixtetec.xp.model.CampaignList;
import com.ixtetec.xp.task.CampaignListTask;
import com.ixtetec.xp.protocol.SDKBaseListProtocol;
import com.ixtetec.xp.protocol.GetRewardListProtocol;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * Fetches the reward list and stores it as campaigns of type 2.
 */
public class CampaignLoader extends CampaignListTask {

	private static CampaignLoader rewardListTask;
	private static List<Task.SpecificTaskListener> listeners = new ArrayList<Task.SpecificTaskListener>();
	private static boolean isUserActive;

	private CampaignLoader(Context ctx) {
		super(ctx, 1, listeners, "get reward list failure");
	}

	public static synchronized TimerTask load(Context ctx, boolean run, Task.SpecificTaskListener listener,
			boolean isUserActive) {
		SdkContext.setContext(ctx);
		if (rewardListTask == null) {
			rewardListTask = new CampaignLoader(ctx);
		}
		CampaignLoader.isUserActive = isUserActive;
		return rewardListTask.start(run, listener);
	}

	@Override
	protected Protocol getProtocol(Bundle data) {
		return new GetRewardListProtocol(mContext, mObserver, data, isUserActive);
	}

	@Override
	protected void onSuccess(Bundle data) {
		super.onSuccess(data);
		CampaignList list = (CampaignList) data.getSerializable(SDKBaseListProtocol.CAMPAIGN_LIST_ITEMS);
		try {
			new CampaignDBAdapter(mContext).updateRewardList(list == null ? new CampaignList() : list);
		} catch (Exception e) {
			LogUtil.w(e);
		}
		SdkPreferences.getInstance(mContext).setLong(SdkPreferences.LAST_GET_REWARD_LIST_TIME, System.currentTimeMillis());
		notifyListeners(true);
	}
}
