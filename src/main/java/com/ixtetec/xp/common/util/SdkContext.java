/*
 * Static holder for an application Context and three lazily created caches: an object cache and a
 * file cache backed by FileCache, and a global file cache backed by GlobalFileCache. Each getter
 * builds its cache on the first call with the Context given then and returns that same cache
 * afterwards, ignoring later Context arguments.
 */
package com.ixtetec.xp.common.util;

import android.content.Context;

import com.ixtetec.common.cache.Cache;
import com.ixtetec.xp.common.cache.FileCache;
import com.ixtetec.xp.common.cache.GlobalFileCache;

public class SdkContext {

    private static final String OBJECT_CACHE_DIR = "obj";
    /**
     * Stays null until setContext is called; getContext never sets it.
     */
    private static Context sContext = null;
    private static Cache sObjectCache;
    private static Cache sFileCache;
    private static Cache globalFileCache;
    /**
     * The file cache and the global file cache are both given this directory name.
     */
    private static final String FILE_CACHE_DIR = "file";
    static final String DOWNLOAD_FILE_LIST_KEY = "004";

    public static Context getContext() {
        return sContext;
    }

    public synchronized static Cache getFileCache(Context context) {
        if (sFileCache == null)
            sFileCache = new FileCache(context, FILE_CACHE_DIR);

        return sFileCache;
    }

    public synchronized static Cache getGlobalFileCache(Context context) {
        if (globalFileCache == null) {
            globalFileCache = new GlobalFileCache(context, FILE_CACHE_DIR);
        }

        return globalFileCache;
    }

    public synchronized static Cache getObjectCache(Context context) {
        if (sObjectCache == null)
            sObjectCache = new FileCache(context, OBJECT_CACHE_DIR);

        return sObjectCache;
    }

    public synchronized static void setContext(Context context) {
        sContext = context;
    }

}
