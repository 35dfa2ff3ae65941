/*
 * Downloads a campaign resource, either a logo image or the dialog HTML, to a local file through
 * DownloadProtocol. getSDKDownloadTask keeps one task per URL in a static map. An existing entry
 * gets its callback replaced and is rerun if idle; a new task is cached only when run is
 * requested. Success and failure both remove the entry. Only logo downloads report to
 * SDKGetLogoCallBack, with the URL read back from the need-data bundle. Retries rerun the same
 * instance.
 */
package com.ixtetec.xp.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixtetec.common.http.HttpQueue;
import com.ixtetec.common.protocol.Protocol;
import com.ixtetec.common.protocol.ProtocolManager;
import com.ixtetec.common.task.SdkBaseTask;
import com.ixtetec.xp.common.util.LogUtil;
import com.ixtetec.xp.common.util.SdkContext;
import com.ixtetec.xp.protocol.DownloadProtocol;
import com.ixtetec.xp.view.util.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class SdkGetCampaignDataTask extends SdkBaseTask {

    public static final int DOWNLOAD_GET_LOGO_TYPE = 0;
    public static final int DOWNLOAD_GET_HTML_TYPE = 1;
    /**
     * Chooses both the saved file name and whether callbacks fire; only DOWNLOAD_GET_LOGO_TYPE
     * notifies mCallBack.
     */
    private int downloadType = DOWNLOAD_GET_LOGO_TYPE;
    private String url;//要下载的地址
    private String mFilePath = null;//保存的本地地址
    private String mFileName;//保存的本地文件名

    public SDKGetLogoCallBack mCallBack;
    /**
     * Plain HashMap keyed by URL string, shared by all instances and read and written without
     * synchronization.
     */
    private static Map<String, SdkGetCampaignDataTask> mDownloadCache = new HashMap<String, SdkGetCampaignDataTask>();

    public static interface SDKGetLogoCallBack {
        void onGetLogoSuccess(String logoUrl);

        void onGetLogoFailed(String logoUrl);
    }

    protected SdkGetCampaignDataTask(Context context, String url, String filePath, SDKGetLogoCallBack callBack, int downloadType) {
        super(context, null, 1);
        this.url = url;
        this.mFilePath = filePath;
        this.mCallBack = callBack;
        this.downloadType = downloadType;

        mFileName = ImageLoader.getPicNameByUrl(url);
        // HTML is always saved under one fixed name, so each HTML download replaces the previous
        // file.
        if (this.downloadType == DOWNLOAD_GET_HTML_TYPE) {
            mFileName = "dialogcontent.html";
        }

        // An empty or null path falls back to the global cache directory joined with "/" and the
        // file name chosen above.
        if (TextUtils.isEmpty(mFilePath)) {
            mFilePath = SdkContext.getGlobalFileCache(mContext)
                    .getDir() + "/" + mFileName;
        }

    }

    public static SdkGetCampaignDataTask getSDKDownloadTask(Context context, String url, String filePath,
                                                                   boolean run, SDKGetLogoCallBack callBack, int downloadType) {

        SdkContext.setContext(context);
        SdkGetCampaignDataTask downloadTask = mDownloadCache.get(url);
        // A cached task keeps running with the newest non-null callback, so only the last caller's
        // callback is notified.
        if (downloadTask != null) {
            if (callBack != null) {
                downloadTask.setMCallBack(callBack);
            }

            if (run && !downloadTask.isRunning()) {
                downloadTask.run();
            }
        } else {
            downloadTask = new SdkGetCampaignDataTask(context, url, filePath, callBack, downloadType);
            // A task created with run false is not cached, so a later call for the same URL builds
            // a new instance.
            if (run) {
                downloadTask.run();
                mDownloadCache.put(url, downloadTask);
            }
        }

        return downloadTask;
    }

    public static SdkGetCampaignDataTask getSDKDownloadTask(Context context, String downloadUrl, boolean run,
                                                             SDKGetLogoCallBack callBack, int downloadType) {
        return getSDKDownloadTask(context, downloadUrl, null, run, callBack, downloadType);
    }

    @Override
    protected Protocol getProtocol(Bundle data) {
        // DownloadProtocol reads where to fetch and save from these keys. FILE_URL is read back
        // from the need-data bundle in onFailure and onSuccess.
        data.putString(DownloadProtocol.FILE_PATH, mFilePath);
        data.putString(DownloadProtocol.FILE_URL, url);
        data.putString(DownloadProtocol.FILE_NAME, mFileName);
        data.putInt(DownloadProtocol.DOWNLOAD_TYPE, DownloadProtocol.DOWNLOAD_TYPE_GETCAMPAIGNDATA);

        return new DownloadProtocol(mContext, mObserver, data);
    }

    @Override
    protected boolean invokeProtocol(Protocol proto) {
        // With a task manager, the protocol is queued as a runnable and true is returned at once;
        // otherwise the result of ProtocolManager.invoke is returned.
        if (mTaskMgr != null) {
            mTaskFuture = mTaskMgr.addTask(HttpQueue.getRunnableTask(proto));

            return true;

        } else {
            return ProtocolManager.invoke(proto);
        }
    }

    @Override
    protected void onFailure(Bundle taskData) {

        LogUtil.i("get logo onFailure");

        if (downloadType == DOWNLOAD_GET_LOGO_TYPE) {

            if (mCallBack != null) {
                // logoUrl stays an empty string when the task data or its need-data bundle is
                // missing.
                String logoUrl = "";
                if (taskData != null) {
                    final Bundle data = taskData.getBundle(Protocol.StatusKey.kNeedData);
                    if (data != null) {
                        logoUrl = data.getString(DownloadProtocol.FILE_URL);
                    }
                }
                LogUtil.i("invoke failed callback, " + logoUrl);
                mCallBack.onGetLogoFailed(logoUrl);
            }
        }

        // Removing the entry lets the next request for this URL create a fresh task.
        mDownloadCache.remove(url);

        super.onFailure(taskData);
    }

    @Override
    protected void onRetry(Bundle taskData) {
        // The running flag is cleared before run() so that the same instance starts again.
        this.setRunning(false);
        this.run();
    }

    @Override
    protected void onSuccess(Bundle taskData) {
        LogUtil.i("get logo onSuccess");
        // The cache entry is dropped before the callback runs, whatever the download type.
        mDownloadCache.remove(url);

        // 若是获取图标成功,需要回调
        if (downloadType == DOWNLOAD_GET_LOGO_TYPE) {
            if (mCallBack != null) {
                String logoUrl = "";
                if (taskData != null) {
                    final Bundle data = taskData.getBundle(Protocol.StatusKey.kNeedData);
                    if (data != null) {
                        logoUrl = data.getString(DownloadProtocol.FILE_URL);
                    }
                }
                LogUtil.d("invoke on success callback, " + logoUrl);
                mCallBack.onGetLogoSuccess(logoUrl);
            }
        }
    }

    public void setMCallBack(SDKGetLogoCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }
}
