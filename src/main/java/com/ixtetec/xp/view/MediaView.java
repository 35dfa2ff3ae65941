package com.ixtetec.xp.view;

import android.content.Context;
import android.widget.ImageView;

import com.ixtetec.xp.NativeSdk;
import com.ixtetec.xp.model.NativeAd;

/**
 * Shows a native ad's promotion picture.
 */
public class MediaView extends ImageView {

	public MediaView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_XY);
	}

	public void setNativeAd(NativeAd nativeAd) {
		if (nativeAd != null && nativeAd.getPromotionPicImage() != null) {
			NativeSdk.downloadAndDisplayImage(nativeAd.getPromotionPicImage(), this);
		}
	}
}
