/*
 * Starts the get-campaign or upload-event task chosen by the COMMAND extra and passes itself to
 * the task as a listener. Each non-null start intent adds one to taskCount. onTaskFinish and
 * onInitializeTaskFail each take one away, and the service stops itself when the count reaches
 * zero.
 */
package com.nq.sdk.xp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.nq.sdk.common.c.c;
import com.nq.sdk.xp.b.d.d;
import com.nq.sdk.xp.d.f;

/**
 * Background service that runs the get-campaign and upload-event tasks and
 * stops itself when all started tasks are done.
 * 
 */
public class SdkService extends Service implements c {
	public static final String COMMAND = "command";
	public static final int COMMAND_NONE = 2;
	public static final int COMMAND_GETCAMPAIGN_TASK = 0;
	public static final int COMMAND_UPLOADEVENT_TASK = 1;
	public static Context mContext;
	public int taskCount;

	/**
	 * Builds the intent that SdkReceiver uses with startService to select a task.
	 */
	public static Intent getIntent(Context context, int command) {
		Intent it = new Intent(context, SdkService.class);
		it.putExtra(COMMAND, command);
		return it;
	}

	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public void onCreate() {
		// Set in onCreate so that the task calls in onStartCommand get the application context.
		mContext = getApplicationContext();
		taskCount = 0;
		super.onCreate();
	}

	@Override
	public void onInitializeTaskFail() {
		taskCount--;
		d.a("service onInitializeTaskFail taskcount==" + taskCount);
		if (taskCount == 0) {
			stopSelf();
		}
	}

	@Override
	public void onInitializeTaskSuccess() {

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// An intent without the extra reads as COMMAND_NONE and starts no task.
			switch (intent.getIntExtra(COMMAND, COMMAND_NONE)) {
			case COMMAND_GETCAMPAIGN_TASK:
				d.a("service COMMAND_GETCAMPAIGN_TASK");
				com.nq.sdk.xp.d.c.a(mContext, true, this, false);
				break;
			case COMMAND_UPLOADEVENT_TASK:
				f.a(mContext, true, this);
				break;
			case COMMAND_NONE:
			default:
				break;
			}
			taskCount++;
			return super.onStartCommand(intent, flags, startId);
		}
		// The system can pass a null intent when it restarts a sticky service; in that case no
		// task runs and the count is not changed.
		return START_STICKY;
	}

	@Override
	public void onTaskFinish() {
		taskCount--;
		d.a("service onTaskFinish taskcount==" + taskCount);
		if (taskCount == 0) {
			stopSelf();
		}
	}

}
