// Stand-in for the DU (Baidu) ad SDK: shows the media of a DU native ad.
package com.duapps.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.duapps.ad.entity.strategy.NativeAd;

public class DuAdMediaView extends RelativeLayout {
	public DuAdMediaView(Context context) {
		this(context, null);
	}

	public DuAdMediaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNativeAd(DuNativeAd ad) {
		setNativeAd(ad == null ? null : ad.getRealSource());
	}

	/** A Facebook-filled ad is shown in Facebook's MediaView, any other in an image view. */
	public void setNativeAd(NativeAd ad) {
		removeAllViews();
		if (ad == null) {
			return;
		}
		View media;
		if (ad.getRealData() instanceof com.facebook.ads.NativeAd) {
			com.facebook.ads.MediaView mv = new com.facebook.ads.MediaView(getContext());
			mv.setNativeAd((com.facebook.ads.NativeAd) ad.getRealData());
			media = mv;
		} else {
			media = new ImageView(getContext());
		}
		addView(media, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
