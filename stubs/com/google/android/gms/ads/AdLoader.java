// Stand-in for Google Mobile Ads (gms): loads the native formats asked for in its builder.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
	private final Builder b;

	AdLoader(Builder b) {
		this.b = b;
	}

	public void loadAd(AdRequest request) {
		AdRequest.deliver(b.unitId, new Runnable() {
			public void run() {
				if (b.unified != null) {
					b.unified.onUnifiedNativeAdLoaded(new UnifiedNativeAd(b.unitId, b.listener));
				} else if (b.install != null) {
					b.install.onAppInstallAdLoaded(new NativeAppInstallAd(b.unitId, b.listener));
				} else if (b.content != null) {
					b.content.onContentAdLoaded(new NativeContentAd(b.unitId, b.listener));
				}
				if (b.listener != null) b.listener.onAdLoaded();
			}
		}, b.listener);
	}

	public static class Builder {
		final String unitId;
		NativeAppInstallAd.OnAppInstallAdLoadedListener install;
		NativeContentAd.OnContentAdLoadedListener content;
		UnifiedNativeAd.OnUnifiedNativeAdLoadedListener unified;
		AdListener listener;

		public Builder(Context context, String unitId) {
			this.unitId = unitId;
		}

		public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener l) {
			install = l;
			return this;
		}

		public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener l) {
			content = l;
			return this;
		}

		public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener l) {
			unified = l;
			return this;
		}

		public Builder withAdListener(AdListener l) {
			listener = l;
			return this;
		}

		public AdLoader build() {
			return new AdLoader(this);
		}
	}
}
