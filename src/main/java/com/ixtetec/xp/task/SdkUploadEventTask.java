/*
 * Uploads stored events using one static task, created lazily with type 2. getProtocol reads
 * pending events from EventDBAdapter. When there are none, or the read fails, it ends the run
 * itself, notifies listeners and returns null. Otherwise the events go under "eventData" for
 * UploadEventProtocol. Success deletes the events marked as uploading and records the upload time;
 * failure resets event status so they stay stored. In both outcomes, listeners hear finish before
 * success or fail.
 */
package com.ixtetec.xp.task;

import android.content.Context;
import android.os.Bundle;

import com.ixtetec.common.protocol.Protocol;
import com.ixtetec.common.task.SdkBaseTask;
import com.ixtetec.common.task.Task;
import com.ixtetec.xp.common.SdkPreferences;
import com.ixtetec.xp.common.db.EventDBAdapter;
import com.ixtetec.xp.common.util.LogUtil;
import com.ixtetec.xp.common.util.SdkContext;
import com.ixtetec.xp.model.EventItemList;
import com.ixtetec.xp.protocol.UploadEventProtocol;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

public class SdkUploadEventTask extends SdkBaseTask {

    private static TimerTask uploadEventTask;

    private static List<Task.SpecificTaskListener> listeners = new ArrayList<Task.SpecificTaskListener>();

    private SdkUploadEventTask(Context ctx, ArrayList<Object> argusList, int type) {
        super(ctx, argusList, type);
    }

    /**
     * 获取上报用户行为任务
     * 
     * @param run
     * @param listener
     * @return
     */
    private static synchronized TimerTask getSpecificTask(Context ctx,
            int taskType, boolean run, Task.SpecificTaskListener listener) {
        // indexOf compares with equals, so the same listener is registered only once.
        if (null != listener && -1 == listeners.indexOf(listener)) {
            listeners.add(listener);
        }
        SdkContext.setContext(ctx);

        // taskType matters only on first creation; later calls get the existing instance whatever
        // type they pass.
        if (uploadEventTask == null) {
            LogUtil.d("创建upload task对象");
            uploadEventTask = new SdkUploadEventTask(ctx, null, taskType);

        }

        if (run) {
            LogUtil.d("run task");
            uploadEventTask.run();
        }

        return uploadEventTask;
    }

    public static TimerTask getUploadEventTask(Context ctx, boolean run,
                                               Task.SpecificTaskListener listener) {
        return getSpecificTask(ctx, 2, run, listener);
    }

    @Override
    protected Protocol getProtocol(Bundle data) {
        // 读取本地保存的事件
        EventDBAdapter eventDB = new EventDBAdapter(mContext);
        try {
            EventItemList eventList;

            // 获取需要上报的事件
            eventList = eventDB.getUploadEventItems();

            // 若没有需要上报的事件
            if (null == eventList || 0 == eventList.size()) {
                // With nothing to upload, the run is ended here, reported as success and finish,
                // and null is returned instead of a protocol.
                this.setRunning(false);
                LogUtil.i("no events need to upload, finish");
                notifyListeners4SuccessEventOrFailEvent(true, listeners);
                notifyListeners4FinishEvent(listeners);

                return null;
            }

            data.putSerializable("eventData", eventList);

        } catch (Exception e) {
            // A database read error ends the run and is reported as fail and then finish.
            LogUtil.w(e);
            this.setRunning(false);
            notifyListeners4SuccessEventOrFailEvent(false, listeners);
            notifyListeners4FinishEvent(listeners);

            return null;
        }

        return new UploadEventProtocol(mContext, mObserver, data);
    }

    @Override
    protected void onFailure(Bundle data) {
        LogUtil.i("Upload Event failure");
        super.onFailure(data);

        // Finish is announced before the status reset and before the fail notification.
        notifyListeners4FinishEvent(listeners);

        EventDBAdapter eventDB = new EventDBAdapter(mContext);
        try {
            // Resets the stored event status instead of deleting, so the events remain in the
            // database.
            eventDB.resetEventStatus();
        } catch (Exception e) {
            LogUtil.w(e);
        }

        notifyListeners4SuccessEventOrFailEvent(false, listeners);
    }

    @Override
    protected void onSuccess(Bundle data) {
        super.onSuccess(data);
        LogUtil.i("Upload event success");

        notifyListeners4FinishEvent(listeners);

        // 上报成功,清理已经上报成功的指定状态的事件
        EventDBAdapter eventDB = new EventDBAdapter(mContext);
        try {
            // Only events with status STATUS_UPLOADING are deleted, so events stored under another
            // status are kept.
            eventDB.deleteAllByStatus(EventDBAdapter.STATUS_UPLOADING);
        } catch (Exception e) {
            LogUtil.w(e);
        }

        // 记录事件上报时间
        SdkPreferences.getInstance(mContext).setAppInfoUploadedTime(new Date().getTime());

        // Success is announced only after the delete attempt and the upload time are recorded,
        // even if the delete threw.
        notifyListeners4SuccessEventOrFailEvent(true, listeners);
    }

}
