/*
 * Schedules and runs a one-off background job that starts the ad work once the ad environment is
 * ready. scheduleJob replaces any pending job with one delayed by the given milliseconds that
 * needs a network. When the job fires, onStartJob either starts the ad job through AdJobHelper or
 * asks the scheduler to retry.
 */
package com.library.caller.job;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.library.ad.AdEnvironment;
import com.library.caller.utils.CallerLogger;

public class UpdateJobService extends JobService {
    /**
     * The same id is used for cancel and schedule, so each call replaces the pending job instead
     * of adding a second one.
     */
    private static int jobId = 110100;
    private int retryCount = 0;
    private JobParameters jobParameters;

    public static boolean scheduleJob(Context context, long delayMillis) {
        boolean flag = false;
        CallerLogger.logDebug("addAlarm: " + delayMillis);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (jobScheduler == null) {
                    return false;
                }
                jobScheduler.cancel(jobId);
                JobInfo.Builder builder = new JobInfo.Builder(jobId,
                        new ComponentName(context.getPackageName(), UpdateJobService.class.getName()));
                JobInfo info = builder
                        .setMinimumLatency(delayMillis)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .build();
                int result = jobScheduler.schedule(info);
                CallerLogger.logDebug("JobSchedulerResultCode " + result);

            } catch (Exception e) {
                CallerLogger.logError(Log.getStackTraceString(e));
            }
            // Set after the try block, so on API 21 and above the result is true even if
            // scheduling threw; false comes only from older versions or a null scheduler service.
            flag = true;
        }
        return flag;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        jobParameters = params;
        CallerLogger.logDebug("开始Job,请求 jobId:", params.getJobId());
        if (AdEnvironment.isInitialized()) {
            AdJobHelper.initAds();
            AdJobHelper.startAdJob(this);
            jobFinished(params, false);
        } else {
            // Passing true to jobFinished asks the system to reschedule under its backoff policy.
            // With the counter at 0 and 1 the job retries; on the third uninitialized start it
            // resets to 0 and stops the ad job.
            if (retryCount < 2) {
                retryCount++;
                jobFinished(params, true);
            } else {
                retryCount = 0;
                jobFinished(params, false);
                AdJobHelper.stopAdJob(this);
            }
        }

        // Returning true means the job counts as running until jobFinished, which every branch
        // above has already called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        CallerLogger.logDebug("停止Job", params.getJobId());
        // False tells the system not to reschedule a job it stopped itself.
        return false;
    }
}
