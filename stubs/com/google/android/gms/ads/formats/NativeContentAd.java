// Stand-in for Google Mobile Ads (gms): the content native ad and its assets.
package com.google.android.gms.ads.formats;

import android.graphics.Color;

import com.google.android.gms.ads.AdListener;

import java.util.Collections;
import java.util.List;

public class NativeContentAd extends NativeAd {
	public NativeContentAd(String unitId, AdListener listener) {
		super(unitId, listener);
	}

	/** headline */
	public CharSequence getHeadline() {
		return "Content ad " + unitId;
	}

	/** images */
	public List<NativeAd.Image> getImages() {
		return Collections.singletonList(new NativeAd.Image(Color.rgb(251, 188, 5)));
	}

	/** body */
	public CharSequence getBody() {
		return "Content advertised on unit " + unitId;
	}

	/** logo */
	public NativeAd.Image getLogo() {
		return new NativeAd.Image(Color.rgb(234, 67, 53));
	}

	/** call to action */
	public CharSequence getCallToAction() {
		return "Open";
	}

	/** advertiser */
	public CharSequence getAdvertiser() {
		return "Advertiser";
	}

	public interface OnContentAdLoadedListener {
		void onContentAdLoaded(NativeContentAd ad);
	}
}
