package com.ixtetec.xp.common.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ResourceUtils {

	/**
	 * Reads the stream to its end as UTF-8 and closes it.
	 */
	public static String convertStreamToString(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		try {
			for (int len; (len = in.read(buffer)) != -1;) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		return out.toString("UTF-8");
	}
}
