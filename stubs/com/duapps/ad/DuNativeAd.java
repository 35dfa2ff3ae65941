// Stand-in for the DU (Baidu) ad SDK: a native ad for a placement id, filled from a stand-in creative.
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.duapps.ad.entity.strategy.NativeAd;

import java.util.Collections;
import java.util.List;

public class DuNativeAd {
	private final int pid;
	private DuAdListener mListener;
	private NativeAd realSource;

	public DuNativeAd(Context context, int pid) {
		this.pid = pid;
	}

	public void setMobulaAdListener(DuAdListener listener) {
		mListener = listener;
	}

	/** Loads on the main thread; pid 0 or below has no fill. */
	public void load() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (pid <= 0) {
					if (mListener != null) mListener.onError(DuNativeAd.this, AdError.NO_FILL);
					return;
				}
				realSource = new NativeAd("du:" + pid);
				if (mListener != null) mListener.onAdLoaded(DuNativeAd.this);
			}
		});
	}

	public boolean isAdLoaded() {
		return realSource != null;
	}

	public NativeAd getRealSource() {
		return realSource;
	}

	public String getTitle() {
		return isAdLoaded() ? "DU ad " + pid : null;
	}

	public String getShortDesc() {
		return isAdLoaded() ? "Native ad of placement " + pid : null;
	}

	public String getCallToAction() {
		return isAdLoaded() ? "Download" : null;
	}

	public String getIconUrl() {
		return isAdLoaded() ? "http://127.0.0.1/du/" + pid + "/icon.png" : null;
	}

	public String getImageUrl() {
		return isAdLoaded() ? "http://127.0.0.1/du/" + pid + "/image.png" : null;
	}

	public void registerViewForInteraction(View view) {
		registerViewForInteraction(view, Collections.singletonList(view));
	}

	public void registerViewForInteraction(View view, List<View> clickable) {
		for (View v : clickable) {
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mListener != null) mListener.onClick(DuNativeAd.this);
				}
			});
		}
	}
}
