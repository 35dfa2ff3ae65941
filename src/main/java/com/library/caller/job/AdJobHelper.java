package com.library.caller.job;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;

import com.library.ad.AdConfig;
import com.library.caller.utils.CallerLogger;
import com.library.remoteconfig.RemoteConfig;

/**
 * The ad update job's work: (re)load the ad configuration and plan the next update.
 */
public final class AdJobHelper {
	static final long DEFAULT_UPDATE_INTERVAL = 6 * 60 * 60 * 1000L;

	private AdJobHelper() {
	}

	public static boolean initAds() {
		boolean loaded = AdConfig.getInstance().load(RemoteConfig.getInstance().getString("AD_CONFIG", null));
		CallerLogger.logDebug("ad config loaded: " + loaded);
		return loaded;
	}

	public static void startAdJob(JobService service) {
		UpdateJobService.scheduleJob(service, RemoteConfig.getInstance().getLong("AD_UPDATE_INTERVAL", DEFAULT_UPDATE_INTERVAL));
	}

	public static void stopAdJob(JobService service) {
		JobScheduler scheduler = (JobScheduler) service.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		if (scheduler == null) {
			return;
		}
		for (JobInfo job : scheduler.getAllPendingJobs()) {
			if (job.getService().getClassName().equals(service.getClass().getName())) {
				scheduler.cancel(job.getId());
			}
		}
	}
}
