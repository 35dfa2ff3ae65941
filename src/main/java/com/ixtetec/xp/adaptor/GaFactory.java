/*
 * Picks one analytics adaptor per process and caches it: GaImplements when the TRACKER_CLASS class
 * loads, GaEmpty when it does not.
 */
package com.ixtetec.xp.adaptor;

import com.ixtetec.xp.common.util.LogUtil;

public class GaFactory {
	
	public static final String TRACKER_CLASS="com.google.android.gms.analytics.g";
	
	private static GaAdaptor gaAdaptor;

	public static synchronized GaAdaptor instance() {
		if (gaAdaptor == null) {

			try {
				// This only checks that the class loads; a ClassNotFoundException falls through to
				// GaEmpty.
				Class.forName(TRACKER_CLASS);
				gaAdaptor = new GaImplements();
				LogUtil.i("google analytics active");
			} catch (ClassNotFoundException e) {
				LogUtil.i("com.google.android.gms.analytics.Tracker not found in class path,google analytics disabled");
				gaAdaptor = new GaEmpty();
			}

		}
		return gaAdaptor;
	}
}
