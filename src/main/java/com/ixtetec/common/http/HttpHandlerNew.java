/*
 * Runs one IHttpRequester request over HttpURLConnection and reports the outcome back to it.
 * process() calls onPreProcess, sends NORMAL requests to processByHttpClient, which writes the
 * captured request bytes and passes the whole response body to onResponseBytes, and sends every
 * other type to processByHttpClientGet, which checks the status and streams DOWNLOAD bodies to
 * onResponseDownloadStream. Both paths record their outcome in mResultCode, and process() always
 * ends by passing it to onCompleted. HTTPS connections use an SSLContext whose trust manager
 * delegates to the platform default.
 */
package com.ixtetec.common.http;

import android.os.Build;

import com.ixtetec.xp.common.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 
 * new http handler based on httpurlconnection
 * 
 */
public class HttpHandlerNew {

	protected IHttpRequester mHttpRequester;
	
	/**
	 * Stays UNKNOWN until a processing path sets it; whatever value it holds at the end is what
	 * onCompleted receives.
	 */
	protected IHttpRequester.ResultCode mResultCode = IHttpRequester.ResultCode.UNKNOWN;
	
	/**
	 * Read once in the constructor, so later changes to the requester's bytes are not sent; only
	 * the NORMAL path writes it.
	 */
	private byte[] mRequestBytes = null;

	// connect timeout : 15 secs
	public static final int HTTP_CONNECT_TIMEOUT = 15 * 1000;

	// read timeout : 15 secs
	public static final int HTTP_READ_TIMEOUT = 15 * 1000;


	/**
	 * The requester must be non-null, because its request bytes are read right away.
	 */
	public HttpHandlerNew(IHttpRequester httpRequester) {
		mHttpRequester = httpRequester;
		mRequestBytes = mHttpRequester.getRequestBytes();
		
	}
	
	/**
	 * The property is process-wide, so on SDK levels below Gingerbread it turns off keep-alive for
	 * every later connection, not just this one.
	 */
	private void ifNeedSetPropertyKeepAlive() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			System.setProperty("http.keepAlive", "false"); 
			LogUtil.v("Sys-SDK:" + Build.VERSION.SDK_INT);
		}
	}
	
	private void processByHttpClient() {
	
		IHttpRequester.HttpRequestType httpType = mHttpRequester.getHttpRequestType();
		
		// process() only calls this method for NORMAL requests, so this check guards direct calls.
		if (IHttpRequester.HttpRequestType.NORMAL != httpType) {
			throw new IllegalAccessError();
		}
		
		HttpsURLConnection httpsuc = null;
		HttpURLConnection httpuc = null;
		try {
			try {
				ifNeedSetPropertyKeepAlive();
			} catch (Exception e) {
				LogUtil.w(e);
			}
			
			// Loading with a null stream creates an empty key store, so the key managers carry no
			// client keys.
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);
			KeyManagerFactory keyMff= KeyManagerFactory.getInstance("X509");
			keyMff.init(trustStore, null);
			KeyManager[] keyManagers = keyMff.getKeyManagers();
			SSLContext sslContext = SSLContext.getInstance("SSL");
			sslContext.init(keyManagers, new TrustManager[] { new EasyX509TrustManager(null) },
					new SecureRandom());
			
			LogUtil.i("HttpClient-> url:" + mHttpRequester.getURL());
			
			// Cancellation is checked after the SSL setup but before any connection is opened;
			// nothing is left to disconnect in finally.
			if (mHttpRequester.isCanceled()) {

				mResultCode = IHttpRequester.ResultCode.CANCEL;
				LogUtil.v("cancel task, return");
				return;
			}
			
			URL url = new URL(mHttpRequester.getURL());
			// check if it is a https url
			if (!"https".equals(url.getProtocol())) {
				httpuc = (HttpURLConnection) url.openConnection();
				LogUtil.v("not https task");
			} else {	
				httpsuc = (HttpsURLConnection) url.openConnection();
				httpsuc.setRequestMethod("POST");
				httpsuc.setSSLSocketFactory(sslContext.getSocketFactory());
				httpsuc.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
				
				httpuc = httpsuc;
				LogUtil.v("https task");
				
			}
			httpuc.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
			httpuc.setReadTimeout(HTTP_READ_TIMEOUT);
			httpuc.setDoInput(true);
			httpuc.setDoOutput(true);
			// The body is written before getInputStream; for a 4xx or 5xx reply getInputStream
			// throws an IOException, which the catch below turns into FAILED.
			httpuc.connect();
			OutputStream os = httpuc.getOutputStream();
			os.write(mRequestBytes);
			
			InputStream is = httpuc.getInputStream();
			byte data[] = readAllBytes(is);
			LogUtil.i("HttpClient-> responseCode:" + httpuc.getResponseCode() + " responseMessage:" + httpuc.getResponseMessage());
			// The requester alone decides from the body bytes whether the request succeeded.
			boolean bSuccess =  mHttpRequester.onResponseBytes(data);
			mResultCode = bSuccess ? IHttpRequester.ResultCode.SUCCESS : IHttpRequester.ResultCode.FAILED;
			
			LogUtil.i("process result:" + bSuccess);
			
		} catch (Exception e) {
			LogUtil.w(e);
			mResultCode = IHttpRequester.ResultCode.FAILED;
		} finally {
			
			if (httpuc != null) {
				httpuc.disconnect();
			}
		}
	}
	
	/**
	 * No body is written here, so the request goes out with the default method; the status is read
	 * before any body.
	 */
	private void processByHttpClientGet() {
		
		HttpURLConnection httpuc = null;
		HttpsURLConnection httpsuc = null;
		IHttpRequester.HttpRequestType httpType = mHttpRequester.getHttpRequestType();
		
		try {
			try {
				ifNeedSetPropertyKeepAlive();
			} catch (Exception e) {
				LogUtil.w(e);
			}
			
			KeyStore trustStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			trustStore.load(null, null);
			KeyManagerFactory keyMff = KeyManagerFactory
					.getInstance("X509");
			keyMff.init(trustStore, null);
			KeyManager[] keyManagers = keyMff.getKeyManagers();
			SSLContext sslContext = SSLContext.getInstance("SSL");
			sslContext.init(keyManagers,
					new TrustManager[] { new EasyX509TrustManager(null) },
					new SecureRandom());
			
			LogUtil.i("HttpClient-> url:" + mHttpRequester.getURL());

			URL url = new URL(mHttpRequester.getURL());
			// check if it is a https url
			if (!"https".equals(url.getProtocol())) {
				httpuc = (HttpURLConnection) url.openConnection();
				LogUtil.v("not https task");
			} else {	
				httpsuc = (HttpsURLConnection) url.openConnection();
				httpsuc.setSSLSocketFactory(sslContext.getSocketFactory());
				httpsuc.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());

				httpuc = httpsuc;
				LogUtil.v("https task");
				
			}
			httpuc.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
			httpuc.setReadTimeout(HTTP_READ_TIMEOUT);
			// getResponseCode connects and sends the request implicitly.
			int status = httpuc.getResponseCode();
			LogUtil.i("HttpClient-> responseCode:" + status + " responseMessage:" + httpuc.getResponseMessage());
			
			// Integer division groups the status by class: 404 / 100 = 4 and 503 / 100 = 5 both
			// fail, while 302 / 100 = 3 goes on.
			if ((status / 100 == 4) || (status / 100 == 5)) {
				mResultCode = IHttpRequester.ResultCode.FAILED;
				LogUtil.v("responseCode: " + status + ", return");
				return;
			}
			// Only DOWNLOAD hands over the stream; for any other type a 2xx or 3xx reply leaves
			// mResultCode as it was.
			if (IHttpRequester.HttpRequestType.DOWNLOAD == httpType) {
				int httpDownloadStatus = mHttpRequester.onResponseDownloadStream(
						httpuc.getInputStream(), httpuc.getContentLength());
				// The requester's return value maps 0 to SUCCESS and 3 to STEAMCHANGE; any other
				// value gives FAILED.
				switch (httpDownloadStatus) {
				case 0:
					mResultCode = IHttpRequester.ResultCode.SUCCESS;
					break;
				case 3:
					mResultCode = IHttpRequester.ResultCode.STEAMCHANGE;
					break;
				default:
					mResultCode = IHttpRequester.ResultCode.FAILED;
				}
				LogUtil.v("mResultCode: " + mResultCode);
			}
		} catch (Exception e) {
			LogUtil.w(e);
			mResultCode = IHttpRequester.ResultCode.FAILED;
		} finally {

			if (httpuc != null) {
				httpuc.disconnect();
			}
		}
	}

	public void process() {
		try {
			// A failure in onPreProcess is logged and does not stop the request.
			mHttpRequester.onPreProcess();
		} catch (Exception e) {
			LogUtil.w(e);
		}
		
		try {
			LogUtil.v("request type: " + mHttpRequester.getHttpRequestType());
			if (mHttpRequester.getHttpRequestType() == IHttpRequester.HttpRequestType.NORMAL) {
				processByHttpClient();
				LogUtil.v("processByHttpClient");
			} else {
				processByHttpClientGet();
				LogUtil.v("processByHttpClientGet");
			}
			
		} finally {
			// Runs even if a processing path throws, so the requester always gets exactly one
			// onCompleted call.
			mHttpRequester.onCompleted(mResultCode);
		}
	}

	/**
	 * read the byte[] from InputStream
	 * 
	 * @param in
	 * @return the bytes read, or an empty byte[] on error
	 */
	public byte[] readBytes(InputStream in) {

		// Unlike readAllBytes, an IOException here discards any partial data and returns an empty
		// array.
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			byte buffer[] = new byte[1024];
			for (int len; (len = in.read(buffer)) != -1;) {
				baos.write(buffer, 0, len);
			}
			return baos.toByteArray();

		} catch (IOException e) {
			LogUtil.w(e);
		}

		return new byte[] {};

	}

	/**
	 * Throws instead of swallowing errors, so a read failure in processByHttpClient reaches its
	 * catch and sets FAILED.
	 */
	private byte[] readAllBytes(InputStream in) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte buffer[] = new byte[1024];
		for (int len; (len = in.read(buffer)) != -1;) {
			baos.write(buffer, 0, len);
		}
		return baos.toByteArray();
	}



    /**
     * X509TrustManager that delegates to the platform's default trust manager
     */
    public class EasyX509TrustManager implements X509TrustManager {

        private X509TrustManager standardTrustManager = null;

        /**
         * Constructs a new EasyX509TrustManager.
         */
        public EasyX509TrustManager(KeyStore keystore)
            throws NoSuchAlgorithmException, KeyStoreException  {
            super();
            // Initialising with a null key store, as HttpHandlerNew does, makes the factory use
            // the platform's default trust store.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keystore);
            TrustManager[] trustmanagers = factory.getTrustManagers();
            // The exception passes out of the SSL setup, so the request ends in the caller's catch
            // as FAILED.
            if (trustmanagers.length == 0) {
            	LogUtil.w("NoSuchAlgorithmException");
                throw new NoSuchAlgorithmException("no trust manager found");
            }
            // Only the first trust manager is used, and it must be an X509TrustManager or the cast
            // throws.
            this.standardTrustManager = (X509TrustManager)trustmanagers[0];
        }
        /**
         * @see javax.net.ssl.X509TrustManager#checkClientTrusted(X509Certificate[],String authType)
         */
        @Override
        public void checkClientTrusted(X509Certificate[] certificates,String authType) throws CertificateException {
            standardTrustManager.checkClientTrusted(certificates,authType);
        }

        /**
         * @see javax.net.ssl.X509TrustManager#checkServerTrusted(X509Certificate[],String authType)
         */
        @Override
        public void checkServerTrusted(X509Certificate[] certificates,String authType) throws CertificateException {
            // A null chain is rejected here before it reaches the delegate.
            if (certificates == null) {
            	LogUtil.w("CertificateException(\"certificates null\")");
            	throw new CertificateException("certificates null");
            }
            this.standardTrustManager.checkServerTrusted(certificates,authType);
        }
        /**
         * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
         */
        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return this.standardTrustManager.getAcceptedIssuers();
        }
    }
}
