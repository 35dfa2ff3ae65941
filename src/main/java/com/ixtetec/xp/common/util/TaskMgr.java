package com.ixtetec.xp.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs tasks on its own pool, so a task can be cancelled through its Future.
 */
public class TaskMgr {

	private final ExecutorService mExecutor;

	public TaskMgr(int threads) {
		mExecutor = Executors.newFixedThreadPool(threads);
	}

	public Future<?> addTask(Runnable task) {
		return mExecutor.submit(task);
	}
}
