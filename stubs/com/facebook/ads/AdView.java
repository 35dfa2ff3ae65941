// Stand-in for the Facebook Audience Network SDK: a banner that loads a native-style creative.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
	private final NativeAd inner;

	public AdView(Context context, String placementId, AdSize size) {
		super(context);
		inner = new NativeAd(context, placementId);
	}

	public String getPlacementId() {
		return inner.getPlacementId();
	}

	public void setAdListener(final AdListener listener) {
		inner.setAdListener(new AdListener() {
			public void onError(Ad ad, AdError error) {
				if (listener != null) listener.onError(AdView.this, error);
			}

			public void onAdLoaded(Ad ad) {
				setText(inner.getAdTitle());
				inner.registerViewForInteraction(AdView.this);
				if (listener != null) listener.onAdLoaded(AdView.this);
			}

			public void onAdClicked(Ad ad) {
				if (listener != null) listener.onAdClicked(AdView.this);
			}

			public void onLoggingImpression(Ad ad) {
				if (listener != null) listener.onLoggingImpression(AdView.this);
			}
		});
	}

	public void loadAd() {
		inner.loadAd();
	}

	public void destroy() {
		inner.destroy();
	}
}
