/*
 * Base TimerTask that carries a plain running flag and static helpers for notifying
 * SpecificTaskListener lists. run does nothing here. Subclasses use setRunning and isRunning to
 * skip overlapping runs, and cancel clears the flag before cancelling the timer task. Both notify
 * helpers are synchronized on the Task class, so only one list is notified at a time across all
 * tasks. The finish helper empties the list after notifying it, while the success or fail helper
 * leaves the list unchanged.
 */
package com.ixtetec.common.task;

import com.ixtetec.xp.common.util.LogUtil;

import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

/**
 * 定义基础TIMETASK及TIMETASK接口和回调接口
 * 
 */
public abstract class Task extends TimerTask {
	/**
	 * 当监听不存在时返回值
	 */
	public final static int LISTENER_WAS_NOT_FOUND = -1;
	/**
	 * 当前task是否在运行
	 */
	private boolean isRunning;

	/**
	 * 通知监听器任务结束，并清空监听器列表
	 * 
	 * @param listeners
	 */
	public static synchronized void notifyListeners4FinishEvent(
			List<SpecificTaskListener> listeners) {
		// A null or empty list only logs and returns.
		if(listeners == null || listeners.size() == 0){
			LogUtil.v("Listeners is empty");
			return;
		}
		Iterator<SpecificTaskListener> iterator = listeners.iterator();
		while (iterator.hasNext()) {
			SpecificTaskListener specificTaskListener = iterator.next();
			specificTaskListener.onTaskFinish();
		}
		// Cleared so that listeners notified once do not get another finish event from the same
		// list.
		listeners.clear();
	}

	/**
	 * 通知监听器根据成功或者失败，做出相应的处理
	 * 
	 * @param isSuccess
	 * @param listeners
	 */
	public static synchronized void notifyListeners4SuccessEventOrFailEvent(
			boolean isSuccess, List<SpecificTaskListener> listeners) {
		if(listeners == null || listeners.size() == 0){
			LogUtil.v("Listeners is empty");
			return;
		}
		Iterator<SpecificTaskListener> iterator = listeners.iterator();
		while (iterator.hasNext()) {
			SpecificTaskListener specificTaskListener = iterator.next();
			// One flag chooses one callback for every listener; onInitializeTaskStart is not
			// called here.
			if (isSuccess) {
				specificTaskListener.onInitializeTaskSuccess();
			} else {
				specificTaskListener.onInitializeTaskFail();
			}
		}
	}

	@Override
	public boolean cancel() {
		// The flag is cleared whatever TimerTask.cancel returns, including when the task has
		// already run.
		this.isRunning = false;
		return super.cancel();
	}

	/**
	 *
	 * 返回当前Task是否在运行中
	 * 
	 * @return boolean
	 */
	public boolean isRunning() {
		return isRunning;
	}

	@Override
	public void run() {
	}

	/**
	 * 设置isRunning的状态值
	 * 
	 * @param isRunning
	 */
	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

	/**
	 * 对应回调接口
	 */
	public interface SpecificTaskListener {

		/**
		 * 执行初始化失败函数
		 */
		void onInitializeTaskFail();

		/**
		 * 执行初始化协议开始
		 */
		void onInitializeTaskStart();

		/**
		 * 执行初始化协议成功
		 */
		void onInitializeTaskSuccess();

		/**
		 * 本次任务结束
		 */
		void onTaskFinish();
	}

}
