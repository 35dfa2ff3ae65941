// Stand-in for Google Mobile Ads (gms): an ad request and the error codes loads report.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {
	public static final int ERROR_CODE_INTERNAL_ERROR = 0;
	public static final int ERROR_CODE_INVALID_REQUEST = 1;
	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	public static final int ERROR_CODE_NO_FILL = 3;

	/** Unit ids starting with this prefix answer "no fill", as a real network may. */
	public static final String NO_FILL_PREFIX = "nofill";

	/** Runs the load on the main thread: ok for a fillable unit id, otherwise the listener hears no fill. */
	static void deliver(final String unitId, final Runnable ok, final AdListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (unitId == null || unitId.isEmpty()) {
					if (listener != null) listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
				} else if (unitId.startsWith(NO_FILL_PREFIX)) {
					if (listener != null) listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
				} else {
					ok.run();
				}
			}
		});
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
