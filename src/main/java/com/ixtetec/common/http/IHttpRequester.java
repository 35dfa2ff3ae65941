package com.ixtetec.common.http;

import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * A request run by HttpQueue/HttpHandlerNew.
 */
public interface IHttpRequester {

	enum ResultCode {
		UNKNOWN, SUCCESS, FAILED, CANCEL, STEAMCHANGE
	}

	enum HttpRequestType {
		NORMAL, DOWNLOAD
	}

	String getURL();

	byte[] getRequestBytes();

	HttpRequestType getHttpRequestType();

	boolean isCanceled();

	void onPreProcess();

	void onCompleted(ResultCode resultCode);

	boolean onResponseBytes(byte[] responseData);

	/**
	 * @return 0 success, 1 failed, 2 canceled, 3 stream changed
	 */
	int onResponseDownloadStream(InputStream iStream, Object... value);

	int getProcessPriority();

	String getHttpAccept();

	String getHttpContentLength();

	String getHttpContentRange();

	String getHttpContentType();

	String getHttpRange();

	String getHttpRefer();

	String getHttpRequestMethod();

	RandomAccessFile getUploadFile();

	void onProgressChanged(long max, long current);
}
