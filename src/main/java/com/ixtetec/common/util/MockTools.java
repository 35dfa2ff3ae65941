/*
 * Locates a per-device marker file on external storage, named by the MD5 of the advertising ID,
 * and reports whether it exists.
 */
package com.ixtetec.common.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.ixtetec.kr.util.SignatureUtils;

import java.io.File;

public class MockTools {

	/**
	 * 获取GoogleAdId
	 */
	public static String getAndroidId(Context context) {
		String id = MobileInfoUtils.getAdvertisingId(context);
		if (TextUtils.isEmpty(id)) {
			id = "";
		}
		return id;
	}
	
	public static File getEnvFile(Context context) {
		String androidId = getAndroidId(context);
		// The file name changes whenever the advertising ID changes.
		String fileName = SignatureUtils.md5(androidId.getBytes());
		File file = new File(Environment.getExternalStorageDirectory() + "/.SDKDownloads/" + fileName);
		return file;
	}
	
	public static boolean isEnvFileExist(Context context) {
		// A null context, or any error while resolving or checking the file, counts as absent.
		if (context == null) {
			return false;
		}
		
		boolean exists = false;
		try {
			File file = getEnvFile(context);
			exists = file.exists();
		} catch (Exception e) {
		}
		
		return exists;
	}
}
