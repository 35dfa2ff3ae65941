// Stand-in for the Facebook Audience Network SDK: shared load/click plumbing of the stand-in formats.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

abstract class StandInAd implements Ad {
	/** Placement ids starting with this prefix answer "no fill", as a real network may. */
	public static final String NO_FILL_PREFIX = "nofill";

	protected final String placementId;
	protected AdListener listener;
	protected boolean loaded;
	protected boolean destroyed;

	StandInAd(String placementId) {
		this.placementId = placementId;
	}

	public String getPlacementId() {
		return placementId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public boolean isAdLoaded() {
		return loaded;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (destroyed) {
					return;
				}
				if (placementId == null || placementId.startsWith(NO_FILL_PREFIX)) {
					if (listener != null) listener.onError(StandInAd.this, AdError.NO_FILL);
					return;
				}
				loaded = true;
				onLoaded();
				if (listener != null) listener.onAdLoaded(StandInAd.this);
			}
		});
	}

	protected void onLoaded() {
	}

	public void destroy() {
		destroyed = true;
		loaded = false;
	}

	protected View.OnClickListener clickReporter() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null && !destroyed) listener.onAdClicked(StandInAd.this);
			}
		};
	}

	protected void reportImpression() {
		if (listener != null && !destroyed) listener.onLoggingImpression(this);
	}
}
