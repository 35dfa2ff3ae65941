// Stand-in for Google Mobile Ads (gms): base of the native formats; reports clicks on its asset views.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

public abstract class NativeAd {
	protected final String unitId;
	private final AdListener listener;

	protected NativeAd(String unitId, AdListener listener) {
		this.unitId = unitId;
		this.listener = listener;
	}

	/** An image asset; getDrawable gives its drawable. */
	public static class Image {
		private final int color;

		public Image(int color) {
			this.color = color;
		}

		public android.graphics.drawable.Drawable getDrawable() {
			return new android.graphics.drawable.ColorDrawable(color);
		}
	}

	void performClick() {
		if (listener != null) {
			listener.onAdClicked();
			listener.onAdOpened();
		}
	}
}
