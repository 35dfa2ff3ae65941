/*
 * Loads native ads for a set of placement ids. getTask reuses one task per placement array, found
 * by content in keyOf because array keys in a ConcurrentHashMap hash by identity. isUserActive is
 * static, so the latest getTask call sets it for the next protocol any instance builds. On success
 * the task saves the load time, merges the list through updateNativeAdList, passes the resulting
 * list (possibly null) to its listener and drops its cache entry. Failure drops the entry and
 * notifies the listener.
 */
package com.ixtetec.xp.task;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.ixtetec.common.protocol.Protocol;
import com.ixtetec.common.task.SdkBaseTask;
import com.ixtetec.xp.common.SdkPreferences;
import com.ixtetec.xp.common.db.CampaignDBAdapter;
import com.ixtetec.xp.common.util.LogUtil;
import com.ixtetec.xp.common.util.SdkContext;
import com.ixtetec.xp.model.CampaignList;
import com.ixtetec.xp.protocol.SDKBaseListProtocol;
import com.ixtetec.xp.protocol.GetNativeAPIAdProtocol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class SdkGetNativeAdListTask extends SdkBaseTask {
    /**
     * 按广告位数组缓存的任务
     */
    private final static Map<String[], TimerTask> currentTasks = new ConcurrentHashMap<String[], TimerTask>();

    public static interface TaskListener {
        void onSuccess(CampaignList campaignList);

        void onFailure();
    }

    /**
     * 任务回调
     */
    private TaskListener taskListener;

    /**
     * 当前用户是否有操作
     */
    private static boolean isUserActive;

    /**
     * 调用广告位
     */
    private String[] placementIds;

    private long loadStartTime;

    private SdkGetNativeAdListTask(Context ctx, ArrayList<Object> argusList, String[] placementIds, TaskListener listener) {
        super(ctx, argusList, 5);

        this.placementIds = placementIds;
        this.taskListener = listener;
    }

    public static TimerTask getTask(Context ctx, boolean run, boolean isUserActive, String[] placementIds, TaskListener listener) {
        // The listener is used only when a task is created; an existing task keeps its original
        // listener and the new one is ignored.
        TimerTask currentTask = currentTasks.get(keyOf(placementIds));

        if (currentTask == null) {
            LogUtil.d("create SdkGetNativeAdListTask instance");
            currentTask = new SdkGetNativeAdListTask(ctx, null, placementIds, listener);
            currentTasks.put(placementIds, currentTask);
        } else {
            LogUtil.d("use exist SdkGetNativeAdListTask instance");
        }

        SdkGetNativeAdListTask.isUserActive = isUserActive;
        LogUtil.i("isUserActive:" + isUserActive);

        SdkContext.setContext(ctx);

        if (run) {
            currentTask.run();
        }

        return currentTask;
    }

    /**
     * Linear scan over the keys. It returns the stored array with equal contents, or else the
     * argument itself, which then misses in get.
     */
    private static String[] keyOf(String[] placementIds) {
        for (String[] key : currentTasks.keySet()) {
            if (Arrays.equals(key, placementIds)) {
                return key;
            }
        }
        return placementIds;
    }

    @Override
    protected Protocol getProtocol(Bundle data) {
        // The start time is taken when the protocol is built and subtracted in onSuccess.
        // elapsedRealtime is not affected by wall-clock changes.
        loadStartTime = SystemClock.elapsedRealtime();
        return new GetNativeAPIAdProtocol(mContext, mObserver, data, isUserActive, placementIds);
    }

    @Override
    protected void onFailure(Bundle data) {
        LogUtil.i("get native add list task failure");
        super.onFailure(data);

        // The instance removes itself by its own array, which is the key it was stored under.
        currentTasks.remove(placementIds);

        if (taskListener != null) {
            taskListener.onFailure();
        }
    }

    @Override
    protected void onSuccess(Bundle data) {
        super.onSuccess(data);

        // For example, a start at 10,000 ms and success at 10,850 ms saves 850.
        long timeCost = SystemClock.elapsedRealtime() - loadStartTime;
        LogUtil.v("native ad task load time: " + timeCost);

        SdkPreferences.getInstance(mContext).setLong(SdkPreferences.XP_NATIVE_API_LOAD_TIME, timeCost);

        LogUtil.i("SdkGetNativeAdListTask success");

        // 获取活动列表
        CampaignList list = (CampaignList) data.getSerializable(SDKBaseListProtocol.CAMPAIGN_LIST_ITEMS);

        CampaignList returnList = null;
        // returnList stays null when the list is empty or the database update throws, and the
        // listener then receives null.
        if (list != null && list.size() != 0) {
            CampaignDBAdapter campaignDBAdapter = new CampaignDBAdapter(mContext);
            try {
                returnList = campaignDBAdapter.updateNativeAdList(placementIds, list);
            } catch (Exception e) {
                LogUtil.w(e);
            }
        } else {
            LogUtil.i("campaign list is null");
        }

        if (taskListener != null) {
            LogUtil.i("invoke listener");
            taskListener.onSuccess(returnList);
        } else {
            LogUtil.w("task listener is null");
        }

        currentTasks.remove(placementIds);

    }

}
