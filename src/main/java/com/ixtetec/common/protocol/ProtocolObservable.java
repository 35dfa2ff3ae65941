/*
 * Keeps an ordered list of observers and sends start, completion and progress events to them in
 * the order they were attached. Each notify method stores its live iterator in mIterator while its
 * loop runs and clears it in finally. This lets detachAll, when called from inside an observer
 * callback, remove the current entry through that iterator before clearing the list. No locking is
 * used.
 */
package com.ixtetec.common.protocol;

import android.os.Bundle;

import com.ixtetec.common.http.IHttpRequester;
import com.ixtetec.xp.common.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Protocol被观察者，用于管理各观察者的注册、移除和通知；
 * 
 */
public abstract class ProtocolObservable {
	/**
	 * Non-null only while one of the notify loops is running.
	 */
	private Iterator<ProtocolObserver> mIterator;
	private final ArrayList<ProtocolObserver> mObservers = new ArrayList<ProtocolObserver>();

	/**
	 * 注册观察者
	 * 
	 * @param observer
	 */
	public void attach(ProtocolObserver observer) {
		// No duplicate check, so an observer attached twice is notified twice.
		mObservers.add(observer);
	}

	/**
	 * 移除所有注册过的观察者
	 */
	protected void detachAll() {
		if (mIterator != null)
			mIterator.remove();
		mObservers.clear();
	}

	/**
	 * 任务开始事件触发
	 */
	protected void preProcess() {
		try {
			mIterator = mObservers.iterator();
			while (mIterator.hasNext()) {
				mIterator.next().onPreProcess();
			}
		} finally {
			mIterator = null;
		}
	}

	/**
	 * 当任务执行完成，触发定义好接口
	 * 
	 * @param responseData
	 *            回包参数
	 * @param resultCode
	 *            返回码
	 */
	protected void completed(Bundle responseData, IHttpRequester.ResultCode resultCode) {
		try {
			mIterator = mObservers.iterator();
			while (mIterator.hasNext()) {
				LogUtil.v("completed, invoke onCompleted");
				mIterator.next().onCompleted(this, responseData, resultCode);
			}
		} finally {
			mIterator = null;
		}
	}

	/**
	 * 当进度改变，触发定义好接口
	 * 
	 * @param current
	 * @param max
	 */
	protected void progressChanged(long current, long max) {
		// Arguments are passed through in the same current, max order.
		try {
			mIterator = mObservers.iterator();
			while (mIterator.hasNext()) {
				mIterator.next().onProgressChanged(current, max);
			}
		} finally {
			mIterator = null;
		}
	}

}
