package com.ixtetec.xp.common.cache;

import android.content.Context;

import com.ixtetec.common.cache.AbstractFileCache;

/**
 * Files shared by every placement of the app: &lt;cache&gt;/xpsdk/&lt;dirName&gt;, without the package
 * child directory.
 */
public class GlobalFileCache extends AbstractFileCache {

	public GlobalFileCache(Context context, String dirName) {
		super(context, dirName);
	}

	@Override
	public String getCacheDir() {
		return "xpsdk";
	}

	@Override
	public String getPackageName(Context context) {
		return null;
	}
}
