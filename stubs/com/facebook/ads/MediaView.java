// Stand-in for the Facebook Audience Network SDK: shows a native ad's cover image.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MediaView extends FrameLayout {
	private boolean autoplay;
	private ImageView cover;

	public MediaView(Context context) {
		this(context, null);
	}

	public MediaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAutoplay(boolean autoplay) {
		this.autoplay = autoplay;
	}

	public void setNativeAd(NativeAd ad) {
		if (cover == null) {
			cover = new ImageView(getContext());
			cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
			addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		NativeAd.downloadAndDisplayImage(ad == null ? null : ad.getAdCoverImage(), cover);
	}
}
