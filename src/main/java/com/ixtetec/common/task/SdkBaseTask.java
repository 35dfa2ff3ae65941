/*
 * Timer task that runs one SDK request. run gets a protocol from getProtocol, queues it through
 * ProtocolManager and keeps the task marked as running until the observer built in the constructor
 * reports completion. That observer sorts the outcome: SUCCESS with no SDK error code goes to
 * onSuccess, STEAMCHANGE goes to onRetry, and every other case goes to onFailure. The default
 * onSuccess stores the device id, the protocol version and the interval settings in preferences,
 * and the default onFailure stores only the intervals. sdkTaskType decides which interval keys are
 * written: type 2 writes none, and type 4 writes the success interval under the promotion key.
 */
package com.ixtetec.common.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.ixtetec.common.http.IHttpRequester;
import com.ixtetec.common.protocol.Protocol;
import com.ixtetec.common.protocol.ProtocolManager;
import com.ixtetec.common.protocol.ProtocolObservable;
import com.ixtetec.common.protocol.ProtocolObserver;
import com.ixtetec.xp.common.SdkPreferences;
import com.ixtetec.xp.common.model.SdkInfo;
import com.ixtetec.xp.common.util.LogUtil;
import com.ixtetec.xp.common.util.TaskMgr;
import com.ixtetec.xp.protocol.SDKBaseProtocol;

import java.util.ArrayList;
import java.util.concurrent.Future;

/**
 * 基础SDKTask,所有具体的task按需实现以下方法 onSuccess(Bundle bundle), onFailure(Bundle
 * bundle),onRetry(Bundle bundle), getProtocol(Bundle bundle)
 * 
 */
public abstract class SdkBaseTask extends Task {

	/**
	 * When set, cancel stops the protocol and this future directly instead of going through
	 * ProtocolManager.
	 */
	protected Future<?> mTaskFuture;
	protected TaskMgr mTaskMgr;
	/**
	 * Assigned in run only after the protocol was queued, so it stays null for a protocol that
	 * failed to queue.
	 */
	public Protocol m_Protocol;
	/**
	 * Read by saveIntervalTime, where 2 and 4 change what is stored.
	 */
	private int sdkTaskType;
	/**
	 * 协议的观察者
	 */
	protected ProtocolObserver mObserver;
	/**
	 * 上下文
	 */
	protected Context mContext;
	/**
	 * 发送handler
	 */
	protected Handler mHandler;

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param callBack
	 *            回调列表
	 * @param sdkTaskType
	 */
	protected SdkBaseTask(Context context, ArrayList<Object> callBack,
			int sdkTaskType) {
		// No handler is kept in this case.
		this(context, callBack, null, sdkTaskType);
	}

	/**
	 * @param context
	 *            上下文
	 * @param callBack
	 *            回调列表
	 * @param handler
	 *            handler外部块的接口
	 * @param sdkTaskType
	 */
	protected SdkBaseTask(Context context, ArrayList<Object> callBack,
			Handler handler, int sdkTaskType) {
		mHandler = handler;
		mContext = context;
		this.sdkTaskType = sdkTaskType;
		mObserver = new ProtocolObserver() {
			@Override
			public void onCompleted(ProtocolObservable sender,
					final Bundle responseData, IHttpRequester.ResultCode resultCode) {
				// Cleared before any hook runs, so a later run is not stopped by the running
				// guard.
				setRunning(false);
				if (resultCode == IHttpRequester.ResultCode.SUCCESS) {
					// For example, a missing or empty error code leads to onSuccess, while any
					// non-empty code such as "E1" leads to onFailure even though the HTTP result
					// was SUCCESS.
					String sdkErro = responseData.getString(SDKBaseProtocol.SDK_ERROR_CODE);
					LogUtil.i("onCompleted errorCode:" + sdkErro);
					if(TextUtils.isEmpty(sdkErro)){
						LogUtil.i("invoke onSuccess");
						onSuccess(responseData);
					}else{
						LogUtil.i("invoke onFailure");
						onFailure(responseData);
					}
				} else if (IHttpRequester.ResultCode.STEAMCHANGE == resultCode) {
					LogUtil.i("retry");
					onRetry(responseData);
				} else {
					LogUtil.i("onCompleted resultCode:" + resultCode);
					onFailure(responseData);
				}
			}

			@Override
			public void onProgressChanged(long current, long max) {
				onCurrentProgressChanged(current, max);
			}
		};
	}
	
	/**
	 * Bundle初始化，判断是否为初始值
	 * 
	 * @param bundle
	 * @return true，若bundle未初始化，反之为false
	 */
	public static boolean isEmptyBundle(Bundle bundle) {
		// True for null or for a bundle with no keys at all.
		return null == bundle || null == bundle.keySet() || bundle.keySet().isEmpty();
	}

	@Override
	public boolean cancel() {
		// Clears the running flag and cancels the timer task before the protocol is touched.
		super.cancel();
		boolean cancel = false;
		if (mTaskFuture != null) {
			if (m_Protocol != null) {
				m_Protocol.cancel();
			}
			// With false, a thread already running the future is not interrupted; the result of
			// Future.cancel is returned.
			cancel = mTaskFuture.cancel(false);
		} else {
			if (m_Protocol != null) {
				// Without a future, the protocol is removed from the queue and cancelled, and true
				// is returned whenever a protocol exists; with neither a future nor a protocol,
				// false is returned.
				ProtocolManager.cancel(m_Protocol);
				cancel = true;
			}
		}
		return cancel;
	}

	abstract protected Protocol getProtocol(Bundle needData);
	
	public int getSdkTaskType() {
		return sdkTaskType;
	}

	/**
	 * 执行协议
	 */
	protected boolean invokeProtocol(Protocol protocol) {
		return ProtocolManager.invoke(protocol);
	}

	/**
	 * 当前协议进度条改变时触发
	 * 
	 * @param current
	 *            进度大小
	 * @param max
	 *            总大小
	 */
	protected void onCurrentProgressChanged(long current, long max) {

	}

	/**
	 * 初始化失败
	 * 
	 * @param responseData
	 *            返回Bundle
	 */
	protected void onFailure(Bundle responseData) {
		// A failed reply can still carry interval settings, and those are stored.
		saveIntervalTime(responseData);
	}

	/**
	 * 需要重试时触发
	 * 
	 * @param responseData
	 */
	protected void onRetry(Bundle responseData) {
		
	}

	/**
	 * 初始化成功
	 * 
	 * @param responseData
	 *            返回Bundle
	 */
	protected void onSuccess(Bundle responseData) {
		saveOnSuccess(responseData);
	}

	/**
	 * 若任务未在运行，则获取并执行协议
	 */
	@Override
	public void run() {
		super.run();
		// Guards against a second request while the previous one has not completed.
		if (isRunning()) {
			LogUtil.d("task already running, return");
			return;
		}
		setRunning(true);
		// Each run starts from a fresh empty bundle, so the priority is 2 unless getProtocol adds
		// one.
		Protocol protocol = getProtocol(new Bundle());
		// False when the protocol is null or the queue refuses it; the running flag is then reset
		// so a later run can try again.
		if (invokeProtocol(protocol)) {
			m_Protocol = protocol;
			LogUtil.d("task is running");
		} else {
			LogUtil.d("protocol is null");
			setRunning(false);
		}
	}
	
	protected void saveIntervalTime(Bundle bundle){
		// Type 2 and a null bundle store no interval at all.
		if(null == bundle|| getSdkTaskType() == 2){
			return;
		}
		String xpTimeInterval = bundle
				.getString("successInterval");
		// Only null is skipped here; an empty or non-numeric value is caught and not stored. A
		// value of "30" is stored as 30L.
		if(null != xpTimeInterval){
			try {
			// Type 4 writes the promotion interval key, and every other type writes the
			// connect-success key; "45" is stored as 45 in either case.
			if(getSdkTaskType() == 4){
				LogUtil.i("\u6210\u529f\u8054\u7f51\u4e4b\u540e\u7684\u65f6\u95f4\u95f4\u9694\u4e3a(\u7f16\u8f91\u63a8\u8350)\uff1a" +xpTimeInterval + "minutes");
				SdkPreferences
				.getInstance(mContext)
				.setLong(
						SdkPreferences.CONNECT_SUCCESS_PROMOTION_INTERVALS_TIME,
						Integer.parseInt(xpTimeInterval));
			}else{
				LogUtil.i("\u6210\u529f\u8054\u7f51\u4e4b\u540e\u7684\u65f6\u95f4\u95f4\u9694\u4e3a\uff1a" +xpTimeInterval + "h");
				SdkPreferences
				.getInstance(mContext)
				.setLong(
						SdkPreferences.CONNECT_SUCCESS_INTERVALS_TIME,
						Integer.parseInt(xpTimeInterval));
			}
			} catch (NumberFormatException e) {
				LogUtil.i("successInterval is not a number: " + xpTimeInterval);
			}
		}
		// Same null-only check as successInterval; non-numeric text is caught and not stored.
		String xpTimeShort = bundle.getString("failBgRetryInterval");
		if (null != xpTimeShort) {
			try {
			LogUtil.i("\u5931\u8d25\u91cd\u8bd5\u7684\u65f6\u95f4\u95f4\u9694\u4e3a\uff1a" +xpTimeShort + "h");
			SdkPreferences
					.getInstance(mContext)
					.setLong(
							SdkPreferences.CONNECT_FAIL_INTERVALS_TIME,
							Integer.parseInt(xpTimeShort));
			} catch (NumberFormatException e) {
				LogUtil.i("failBgRetryInterval is not a number: " + xpTimeShort);
			}
		}
		String rotationTimeInterval = bundle.getString("rotationInterval");
		// An empty value is skipped here before parsing; a non-numeric one is caught and not stored.
		if(!TextUtils.isEmpty(rotationTimeInterval)){
			try {
			LogUtil.i("\u4fc3\u9500\u5e7f\u544a\u8f6e\u6362\u65f6\u95f4\u4e3a\uff1a" +rotationTimeInterval + "ms");
			SdkPreferences.getInstance(mContext)
			.setLong(
					SdkPreferences.ROTATE_INTERVALS_TIME,
					Integer.parseInt(rotationTimeInterval));
			} catch (NumberFormatException e) {
				LogUtil.i("rotationInterval is not a number: " + rotationTimeInterval);
			}
		}
	}
	
	protected void saveOnSuccess(Bundle responseData){
		// An empty reply stores nothing, including the intervals.
		if (isEmptyBundle(responseData)) {
			return;
		}
		String deviceId = responseData.getString("deviceId");
		// Each value is written only when its key is present, so earlier stored values stay in
		// place otherwise.
		if (deviceId != null) {
			SdkInfo.getInstance(mContext).setDeviceId(deviceId);
		}

		String protocol = responseData.getString("protocol");
		if (null != protocol) {
			SdkPreferences
					.getInstance(mContext)
					.setString(SdkPreferences.PROTOCOL_VERSION,
							protocol);
		}
		saveIntervalTime(responseData);
	}
	
	/**
	 * Changes which keys later calls to saveIntervalTime write.
	 */
	public void setSdkTaskType(int sdkTaskType) {
		this.sdkTaskType = sdkTaskType;
	}

}
