package com.ixtetec.xp.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The SDK's background thread for database and file work.
 */
public class SdkExecutorService {

	private static ExecutorService sExecutor;

	private static synchronized ExecutorService executor() {
		if (sExecutor == null || sExecutor.isShutdown()) {
			sExecutor = Executors.newSingleThreadExecutor();
		}
		return sExecutor;
	}

	public static Future<?> submit(Runnable runnable) {
		return executor().submit(runnable);
	}
}
