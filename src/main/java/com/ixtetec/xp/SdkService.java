/*
 * A started service that runs event upload tasks and stops itself when they are done. Callers
 * build the start intent with getIntent. taskCounter goes up for every non-null start intent and
 * for every onInitializeTaskStart callback, and down in onTaskFinish; at zero or below, the
 * service stops.
 */
package com.ixtetec.xp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ixtetec.common.task.Task;
import com.ixtetec.xp.common.util.LogUtil;
import com.ixtetec.xp.task.SdkUploadEventTask;

import java.util.concurrent.atomic.AtomicInteger;

public class SdkService extends Service implements Task.SpecificTaskListener {

    public static final String COMMAND = "command";
    public static final int COMMAND_DOWNLOADAPK_TASK = 0;
    public static final int COMMAND_UPLOADEVENT_TASK = 1;
    public static final int COMMAND_NONE = 2;

    /**
     * Set in onCreate to the application context and handed to the tasks the service starts.
     */
    public static Context mContext;

    private AtomicInteger taskCounter;

    public static Intent getIntent(Context context, int taskCode) {
        Intent intent = new Intent(context, SdkService.class);
        intent.putExtra(COMMAND, taskCode);
        return intent;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        mContext = this.getApplicationContext();
        taskCounter = new AtomicInteger();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // This is counted for any non-null intent, whatever its command; only
            // COMMAND_UPLOADEVENT_TASK starts a task.
            taskCounter.incrementAndGet();
            // A missing extra gives COMMAND_NONE, which matches no case.
            int command = intent.getIntExtra(COMMAND, COMMAND_NONE);
            switch (command) {
                case COMMAND_UPLOADEVENT_TASK:
                    LogUtil.i("service COMMAND_UPLOADEVENT_TASK, taskCount: " + taskCounter.get());
                    // The service passes itself as the listener, so the task's callbacks drive the
                    // counter.
                    SdkUploadEventTask.getUploadEventTask(mContext, true, this);
                    break;
            }
            return super.onStartCommand(intent, flags, startId);

        } else {
            return START_STICKY;
        }
    }

    @Override
    public synchronized void onTaskFinish() {
        // Example: two starts raise the counter to 2. The first finish leaves 1 and the service
        // keeps running; the second finish leaves 0 and calls stopSelf.
        if (taskCounter.decrementAndGet() <= 0) {
            stopSelf();
        }
        LogUtil.i("SdkService onTaskFinish taskcount==" + taskCounter.get());
    }

    @Override
    public void onInitializeTaskFail() {

    }

    @Override
    public synchronized void onInitializeTaskStart() {
        taskCounter.incrementAndGet();
    }

    @Override
    public void onInitializeTaskSuccess() {

    }
}
