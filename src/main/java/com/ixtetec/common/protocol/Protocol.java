/*
 * Base class for request protocols handed to the HTTP layer through the IHttpsRequester callbacks.
 * Subclasses build the request body in packageRequestData and read the reply in parseResponseData,
 * while this class answers the other header and setting getters with fixed values. The constructor
 * attaches one observer and keeps the caller's input bundle. onPreProcess and onCompleted pass
 * events on to the observers held by the ProtocolObservable superclass. On completion the input
 * bundle is nested into the response bundle before the observers are told, so they see both the
 * input and the result.
 */
package com.ixtetec.common.protocol;

import android.os.Bundle;

import com.ixtetec.common.http.IHttpRequester;
import com.ixtetec.common.http.IHttpsRequester;
import com.ixtetec.xp.common.util.LogUtil;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * 协议实现类
 */
public abstract class Protocol extends ProtocolObservable implements
		IHttpsRequester {

	/** post请求方式 */
	public final static String POST = "POST";
	/** get请求方式 */
	public final static String GET = "GET";
	/**
	 * Caller-supplied input, read for the priority and handed back inside the response bundle; it
	 * must not be null, since getProcessPriority and onCompleted read it.
	 */
	protected final Bundle mNeedData;
	/**
	 * One bundle per protocol that subclasses fill while parsing; the same instance is delivered
	 * to every observer on completion.
	 */
	protected final Bundle mResponseData;
	protected boolean mCanceled = false;

	/**
	 * 初始化HTTPS协议
	 * 
	 * @param observer
	 * @param needData
	 */
	public Protocol(ProtocolObserver observer, Bundle needData) {
		// Attached before the protocol can be queued, so the first preProcess event already
		// reaches this observer.
		super.attach(observer);
		mNeedData = needData;
		mResponseData = new Bundle();
	}

	/**
	 * 基础Key
	 */
	public interface BaseKey {

		/** 执行优先级 */
		String KEY_PRIORITY = "priority";
	}

	/**
	 * 接口返回状态相关值
	 * 
	 */
	public interface StatusKey {
		/** 需传递的数据放此key的bundle */
		String kNeedData = "needData";
	}

	/**
	 * Empties the observer list, so no later start, completion or progress event reaches anyone;
	 * in the shown code the flag itself is only read back through isCanceled.
	 */
	public void cancel() {
		mCanceled = true;
		detachAll();
	}

	/**
	 * 打包请求数据
	 */
	protected abstract byte[] packageRequestData()
			throws UnsupportedEncodingException, JSONException;

	/**
	 * 解析回包数据，失败返回false
	 */
	protected abstract boolean parseResponseData(byte[] responseData)
			throws UnsupportedEncodingException, JSONException;

	@Override
	public String getHttpAccept() {
		return "*/*";
	}

	@Override
	public String getHttpContentLength() {
		return null;
	}

	@Override
	public String getHttpContentRange() {
		return null;
	}

	@Override
	public String getHttpContentType() {
		return "application/x-www-form-urlencoded";
	}

	@Override
	public String getHttpRange() {
		return null;
	}

	@Override
	public String getHttpRefer() {
		return null;
	}

	@Override
	public String getHttpRequestMethod() {
		return POST;
	}

	@Override
	public IHttpRequester.HttpRequestType getHttpRequestType() {
		return IHttpRequester.HttpRequestType.NORMAL;
	}

	@Override
	public int getProcessPriority() {
		// Falls back to 2 when the input bundle has no "priority" int, e.g. an empty bundle gives
		// 2.
		return mNeedData.getInt(BaseKey.KEY_PRIORITY, 2);
	}

	@Override
	public byte[] getRequestBytes() {
		// Any exception from packaging, runtime ones included, is logged and turned into a null
		// body for the requester.
		byte[] result = null;
		try {
			result = packageRequestData();
		} catch (Exception e) {
			LogUtil.w(e);
		}
		return result;
	}

	@Override
	public String getURL() {
		return "";
	}

	@Override
	public RandomAccessFile getUploadFile() {
		return null;
	}

	@Override
	public boolean isCanceled() {
		return mCanceled;
	}

	@Override
	public void onCompleted(IHttpRequester.ResultCode resultCode) {
		// Stored under "needData" so an observer can tell which input produced this result.
		mResponseData.putBundle(StatusKey.kNeedData, mNeedData);
		LogUtil.v("complete, resultCode: " + resultCode);

		completed(mResponseData, resultCode);
	}

	@Override
	public void onPreProcess() {
		preProcess();
	}

	@Override
	public void onProgressChanged(long max, long current) {
	}

	@Override
	public boolean onResponseBytes(byte[] responseData) {
		// Stays false when a JSON or encoding error is caught; other exceptions from the parser
		// are not caught here.
		boolean success = false;
		try {
			success = parseResponseData(responseData);
		} catch (JSONException e) {
			LogUtil.w("onResponseBytes erro" + e.getMessage());
		} catch (UnsupportedEncodingException e) {
			LogUtil.w("onResponseBytes erro" + e.getMessage());

		}
		return success;
	}

	@Override
	public int onResponseDownloadStream(InputStream iStream, Object... value) {
		// The stream is not read; 1 is returned for every call.
		return 1;
	}

}
