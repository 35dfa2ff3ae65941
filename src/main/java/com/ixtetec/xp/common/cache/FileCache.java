package com.ixtetec.xp.common.cache;

import android.content.Context;

import com.ixtetec.common.cache.AbstractFileCache;

/**
 * Files of this app: &lt;cache&gt;/xpsdk/&lt;dirName&gt;/&lt;package&gt;.
 */
public class FileCache extends AbstractFileCache {

	public FileCache(Context context, String dirName) {
		super(context, dirName);
	}

	@Override
	public String getCacheDir() {
		return "xpsdk";
	}
}
