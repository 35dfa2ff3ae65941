package com.ixtetec.xp.view.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixtetec.common.task.Task;
import com.ixtetec.common.util.MobileInfoUtils;
import com.ixtetec.xp.common.SdkPreferences;
import com.ixtetec.xp.common.db.CampaignDBAdapter;
import com.ixtetec.xp.common.util.Utils;
import com.ixtetec.xp.model.CampaignItem;
import com.ixtetec.xp.model.CampaignList;
import com.ixtetec.xp.task.SdkGetPromotionListTask;

/**
 * The promotion list behind a ListCampaignView.
 */
public class CampaignListManager {

	private final Context mContext;
	private final Runnable mOnChanged;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private CampaignList featuredApps = new CampaignList();
	private boolean loading;
	public long loadSuccessTime;

	public CampaignListManager(Context context, Runnable onChanged) {
		mContext = context.getApplicationContext();
		mOnChanged = onChanged;
	}

	public boolean isLoading() {
		return loading;
	}

	public CampaignList getFeaturedApps() {
		return featuredApps;
	}

	private void readList() {
		CampaignList list = new CampaignDBAdapter(mContext).queryPromotionsOrderByPriority();
		for (CampaignItem item : list) {
			item.setInstall(Utils.isApkAvailable(mContext, item.getPkgName()));
		}
		featuredApps = list;
	}

	/**
	 * Shows the stored list, and asks the server for a new one once the poll interval ("10001",
	 * minutes) has passed since the last fetch.
	 */
	public void load() {
		readList();
		SdkPreferences prefs = SdkPreferences.getInstance(mContext);
		long interval = prefs.getLong(SdkPreferences.CONNECT_SUCCESS_PROMOTION_INTERVALS_TIME, 120L) * 60 * 1000;
		boolean due = System.currentTimeMillis() - prefs.getLong(SdkPreferences.LAST_GET_PROMOTION_TASK_TIME, 0L) >= interval;
		if (due && MobileInfoUtils.hasActiveNetwork(mContext)) {
			loading = true;
			SdkGetPromotionListTask.getPromotionListTask(mContext, true, new Task.SpecificTaskListener() {
				@Override
				public void onInitializeTaskFail() {
				}

				@Override
				public void onInitializeTaskStart() {
				}

				@Override
				public void onInitializeTaskSuccess() {
				}

				@Override
				public void onTaskFinish() {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							readList();
							loading = false;
							loadSuccessTime = System.currentTimeMillis();
							mOnChanged.run();
						}
					});
				}
			}, true);
		} else {
			loadSuccessTime = System.currentTimeMillis();
		}
		mOnChanged.run();
	}

	public void recordClick(CampaignItem item) {
		item.setClick(1);
		item.setClickTime(System.currentTimeMillis());
		new CampaignDBAdapter(mContext).updateCampaign(item);
	}
}
