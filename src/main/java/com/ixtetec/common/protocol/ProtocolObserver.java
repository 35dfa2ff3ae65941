package com.ixtetec.common.protocol;

import android.os.Bundle;

import com.ixtetec.common.http.IHttpRequester;

/**
 * Receives the events of a Protocol it is attached to.
 */
public abstract class ProtocolObserver {

	public void onPreProcess() {
	}

	public abstract void onCompleted(ProtocolObservable sender, Bundle responseData,
			IHttpRequester.ResultCode resultCode);

	public void onProgressChanged(long current, long max) {
	}
}
