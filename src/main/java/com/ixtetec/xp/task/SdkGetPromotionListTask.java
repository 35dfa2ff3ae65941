package com.ixtetec.xp.task;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.ixtetec.common.protocol.Protocol;
import com.ixtetec.common.task.Task;
import com.ixtetec.xp.common.SdkPreferences;
import com.ixtetec.xp.common.db.CampaignDBAdapter;
import com.ixtetec.xp.common.util.LogUtil;
import com.ixtetec.xp.common.util.SdkContext;
import com.ixtetec.xp.model.CampaignList;
import com.ixtetec.xp.protocol.SDKBaseListProtocol;
import com.ixtetec.xp.protocol.GetPromotionListProtocol;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * Fetches the promotion (featured) list and stores it as campaigns of type 4.
 */
public class SdkGetPromotionListTask extends CampaignListTask {

	private static SdkGetPromotionListTask promotionListTask;
	private static List<Task.SpecificTaskListener> listeners = new ArrayList<Task.SpecificTaskListener>();
	private static boolean isUserActive;
	private long loadStartTime;

	private SdkGetPromotionListTask(Context ctx) {
		super(ctx, 4, listeners, "get promotion list failure");
	}

	public static synchronized TimerTask getPromotionListTask(Context ctx, boolean run,
			Task.SpecificTaskListener listener, boolean isUserActive) {
		SdkContext.setContext(ctx);
		if (promotionListTask == null) {
			promotionListTask = new SdkGetPromotionListTask(ctx);
		}
		SdkGetPromotionListTask.isUserActive = isUserActive;
		return promotionListTask.start(run, listener);
	}

	@Override
	protected Protocol getProtocol(Bundle data) {
		loadStartTime = SystemClock.elapsedRealtime();
		return new GetPromotionListProtocol(mContext, mObserver, data, isUserActive);
	}

	@Override
	protected void onSuccess(Bundle data) {
		super.onSuccess(data);
		SdkPreferences.getInstance(mContext).setLong(SdkPreferences.XP_PROMOTION_LOAD_TIME, SystemClock.elapsedRealtime() - loadStartTime);
		CampaignList list = (CampaignList) data.getSerializable(SDKBaseListProtocol.CAMPAIGN_LIST_ITEMS);
		try {
			new CampaignDBAdapter(mContext).updateCampaignListForServer(list == null ? new CampaignList() : list);
		} catch (Exception e) {
			LogUtil.w(e);
		}
		SdkPreferences.getInstance(mContext).setLong(SdkPreferences.LAST_GET_PROMOTION_TASK_TIME, System.currentTimeMillis());
		LogUtil.i("get promotion list success: " + (list == null ? 0 : list.size()));
		notifyListeners(true);
	}
}
