/*
 * Fetches custom campaigns by id, stores them through CampaignDBAdapter and records the fetch
 * time. getCustomListTask keeps one static task and overwrites its campaignIds on each call.
 * Listeners go into a static list, and after each run every listener is told success or failure
 * and then finish.
 */
package com.ixtetec.xp.task;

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
import com.ixtetec.xp.protocol.SDKBaseListProtocol;
import com.ixtetec.xp.protocol.GetCustomListProtocol;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * 请求自定义活动列表任务
 */
public class SdkGetCustomListTask extends SdkBaseTask {

    private static Task getCustomTask;

    private List<String> campaignIds;

    /**
     * Listeners are added without a duplicate check, so one passed twice sits in the list twice.
     */
    private static List<Task.SpecificTaskListener> listeners = new ArrayList<Task.SpecificTaskListener>();

    protected SdkGetCustomListTask(Context ctx, ArrayList<Object> argusList, int type) {
        super(ctx, argusList, type);
    }

    /**
     * 获取自定义活动列表任务
     * 
     * @param run
     * @param listener
     * @return
     */
    public static synchronized TimerTask getCustomListTask(Context ctx, boolean run, List<String> campaignIds,
            Task.SpecificTaskListener listener) {

        TimerTask returnTask = null;
        // The listener is registered before the empty-id check, so it is kept even when this call
        // runs nothing.
        if (listener != null) {
            listeners.add(listener);
        }

        // 若要取的活动列表为空
        if (null == campaignIds || 0 == campaignIds.size()) {
            return returnTask;
        }

        SdkContext.setContext(ctx);

        if (getCustomTask == null) {
            LogUtil.d("create GetCustomList task");
            getCustomTask = new SdkGetCustomListTask(ctx, null, 3);

        }
        ((SdkGetCustomListTask) getCustomTask).campaignIds = campaignIds;
        // Runs whenever run is true, without checking isRunning first.
        if (run) {
            LogUtil.d("run task");
            getCustomTask.run();
        }
        returnTask = getCustomTask;

        return returnTask;
    }

    @Override
    protected Protocol getProtocol(Bundle data) {
        // The ids are read when the protocol is built, so the list set by the most recent
        // getCustomListTask call is used.
        return new GetCustomListProtocol(mContext, mObserver, data, campaignIds);
    }

    @Override
    protected void onFailure(Bundle data) {
        LogUtil.i("Get custom campaign failure");
        super.onFailure(data);

        // On failure, listeners hear fail and then finish.
        notifyListeners4SuccessEventOrFailEvent(false, listeners);
        notifyListeners4FinishEvent(listeners);

    }

    @Override
    protected void onSuccess(Bundle data) {
        super.onSuccess(data);
        LogUtil.i("Get custom campaign success");

        // 获取活动列表
        CampaignList list = (CampaignList) data.getSerializable(SDKBaseListProtocol.CAMPAIGN_LIST_ITEMS);

        // An empty or missing list leaves the database untouched, but the fetch time is still
        // saved and listeners still hear success.
        if (list != null && list.size() != 0) {
            try {
                // Database errors are only logged; the run is still reported as a success.
                new CampaignDBAdapter(mContext).updateCustomList(list);
            } catch (Exception e) {
                LogUtil.w(e);
            }
        } else {
            LogUtil.i("campaign list is null");
        }

        // 记录最后取活动列表时间
        SdkPreferences.getInstance(mContext).setLong(SdkPreferences.LAST_GET_CUSTOM_LIST_TIME,
                System.currentTimeMillis());

        notifyListeners4SuccessEventOrFailEvent(true, listeners);
        notifyListeners4FinishEvent(listeners);
    }

}
