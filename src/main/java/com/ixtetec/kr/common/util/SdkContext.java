/*
 * Holds one process-wide Context; getContext returns null until setContext has been called.
 */
package com.ixtetec.kr.common.util;

import android.content.Context;

public class SdkContext {
    private static Context sContext = null;

    public static Context getContext() {
        return sContext;
    }

    public static synchronized void setContext(Context c) {
        sContext = c;
    }
}
