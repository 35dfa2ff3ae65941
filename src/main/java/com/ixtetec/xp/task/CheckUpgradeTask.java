/*
 * Runs a single shared task that asks the server for the latest upgrade info and saves it in
 * SdkPreferences. startTask creates the one instance lazily and runs it unless it is already
 * running; the base class then calls onSuccess or onFailure. A static one-shot listener set
 * through setListener hears the outcome and is then cleared. A caller must therefore set it again
 * before each check it wants to hear about.
 */
package com.ixtetec.xp.task;

import android.content.Context;
import android.os.Bundle;

import com.ixtetec.common.protocol.Protocol;
import com.ixtetec.common.task.SdkBaseTask;
import com.ixtetec.kr.common.SdkPreferences;
import com.ixtetec.xp.common.util.LogUtil;
import com.ixtetec.xp.common.util.SdkContext;
import com.ixtetec.xp.protocol.CheckUpgradeProtocol;

import java.util.TimerTask;

public class CheckUpgradeTask extends SdkBaseTask {

    /**
     * Kept for the life of the process, so repeated startTask calls reuse this instance.
     */
    private static CheckUpgradeTask checkUpgradeTask;

    /**
     * Only one listener is held; a later setListener call replaces an earlier one.
     */
    private static onSuccessListener onSuccessListener;

    public interface onSuccessListener {
        void onSuccess();

        void onFailed();
    }

    private CheckUpgradeTask(Context ctx) {
        super(ctx, null, 0);
    }

    public static void setListener(onSuccessListener listener) {
        onSuccessListener = listener;
    }

    /**
     * Synchronized so that concurrent callers cannot create two instances; the instance is
     * returned even when it is already running.
     */
    public static synchronized TimerTask startTask(Context ctx) {
        SdkContext.setContext(ctx);
        if (checkUpgradeTask == null) {
            LogUtil.d("创建 CheckUpgradeTask task对象");
            checkUpgradeTask = new CheckUpgradeTask(ctx);
        }

        if (!checkUpgradeTask.isRunning()) {
            LogUtil.d("run task,getting version code from server");
            checkUpgradeTask.run();
        }

        return checkUpgradeTask;
    }

    @Override
    protected Protocol getProtocol(Bundle data) {
        return new CheckUpgradeProtocol(mContext, mObserver, data);
    }

    @Override
    protected void onFailure(Bundle data) {
        // Nothing is written on failure, so the previously saved upgrade values stay in
        // preferences.
        LogUtil.i("Check upgrade failure, Do nothing");

        // 尝试通知等待者任务失败
        if (onSuccessListener != null) {
            onSuccessListener.onFailed();
            onSuccessListener = null;
        }
    }

    @Override
    protected void onSuccess(Bundle data) {
        super.onSuccess(data);
        LogUtil.i("check upgrade success");

        // 设置更新检查时间为现在
        SdkPreferences.getInstance(mContext).setLong(SdkPreferences.LAST_GET_UPGRADE_TIME,
                System.currentTimeMillis());

        // The server sends the interval in days, converted here to milliseconds: 7 becomes
        // 7*24*60*60*1000 = 604,800,000. The cast to long comes first because int arithmetic would
        // overflow beyond 24 days. A zero or negative value, which is also what getInt returns for
        // a missing key, keeps the stored interval.
        int interval = data.getInt("upgradeInterval");

        // 有效的更新时间拿来保存
        if (interval > 0) {
            SdkPreferences.getInstance(mContext).setLong(SdkPreferences.UPGRADE_CHECK_INTERVAL,
                    (long) interval * 24 * 60 * 60 * 1000);

            LogUtil.i("update interval :" + interval + " days");
        }

        int latestVersionCode = data.getInt("versionCode");
        LogUtil.i("get version code from server :" + latestVersionCode);
        // A missing versionCode key also reads as 0, so the stored version code is kept in that
        // case.
        if (latestVersionCode != 0) {
            LogUtil.i("update latest version code");
            SdkPreferences.getInstance(mContext).setInt(SdkPreferences.UPGRADE_LATEST_VERSION_CODE, latestVersionCode);
        }

        // Unlike the fields above, both URLs are written unconditionally, passing whatever
        // getString returned, which is null for a missing key.
        String marketUrl = data.getString("marketUrl");
        LogUtil.i("update market url:" + marketUrl);
        SdkPreferences.getInstance(mContext).setString(SdkPreferences.UPGRADE_ACTION_MARKET_LINK, marketUrl);

        String apkUrl = data.getString("apkUrl");
        LogUtil.i("update apk url:" + apkUrl);
        SdkPreferences.getInstance(mContext).setString(SdkPreferences.UPGRADE_ACTION_APK_LINK, apkUrl);

        // 尝试通知等待着任务成功
        if (onSuccessListener != null) {
            // The listener is cleared right after it is called, so it fires once per setListener
            // call.
            onSuccessListener.onSuccess();
            onSuccessListener = null;
        }
    }
}
