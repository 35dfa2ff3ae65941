// Stand-in for Google Mobile Ads (gms): a banner view.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class AdView extends TextView {
	private AdSize adSize = AdSize.BANNER;
	private String adUnitId;
	private AdListener listener;
	private boolean destroyed;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		AdRequest.deliver(adUnitId, new Runnable() {
			public void run() {
				if (destroyed) return;
				setText("Banner ad " + adUnitId);
				setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (listener != null) {
							listener.onAdClicked();
							listener.onAdOpened();
						}
					}
				});
				if (listener != null) listener.onAdLoaded();
			}
		}, listener);
	}

	public void destroy() {
		destroyed = true;
		setOnClickListener(null);
	}
}
