package com.jallaren.cm.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.Handler;

/**
 * HTTP transport of the app server requests. Transfer sizes go to the static handler as
 * what 12 with arg1 = 1 (total bytes in arg2) and 9 (bytes done in arg2).
 */
public class NetworkClient {
	public static Handler handler;
	private volatile HttpURLConnection connection;
	private volatile boolean cancelled;

	public NetworkClient(Handler h) {
		handler = h;
	}

	NetworkClient() {
	}

	static void report(int step, int value) {
		Handler h = handler;
		if (h != null) {
			h.sendMessage(h.obtainMessage(12, step, value));
		}
	}

	void cancel() {
		cancelled = true;
		HttpURLConnection c = connection;
		if (c != null) {
			c.disconnect();
		}
	}

	/** Posts body and returns the answer; the connection's content type is left in type[0]. */
	byte[] post(String url, String contentType, byte[] body, boolean progress, String[] type) throws IOException {
		cancelled = false;
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		connection = c;
		try {
			c.setConnectTimeout(15000);
			c.setReadTimeout(30000);
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", contentType);
			c.setFixedLengthStreamingMode(body.length);
			if (progress && body.length > 0) {
				report(1, body.length);
			}
			OutputStream out = c.getOutputStream();
			for (int off = 0; off < body.length; off += 4096) {
				checkCancel();
				out.write(body, off, Math.min(4096, body.length - off));
				if (progress) {
					report(9, Math.min(off + 4096, body.length));
				}
			}
			out.close();
			int code = c.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new ServerException(code);
			}
			type[0] = c.getContentType();
			int total = c.getContentLength();
			if (progress && total > 0 && body.length == 0) {
				report(1, total);
			}
			InputStream in = c.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;) {
				checkCancel();
				buf.write(b, 0, n);
				if (progress && body.length == 0) {
					report(9, buf.size());
				}
			}
			in.close();
			return buf.toByteArray();
		} finally {
			connection = null;
			c.disconnect();
		}
	}

	private void checkCancel() throws IOException {
		if (cancelled) {
			throw new IOException("cancelled");
		}
	}

	static class ServerException extends IOException {
		ServerException(int code) {
			super("HTTP " + code);
		}
	}
}
