// Stand-in for Google Mobile Ads (gms): the app-install native ad and its assets.
package com.google.android.gms.ads.formats;

import android.graphics.Color;

import com.google.android.gms.ads.AdListener;

import java.util.Collections;
import java.util.List;

public class NativeAppInstallAd extends NativeAd {
	public NativeAppInstallAd(String unitId, AdListener listener) {
		super(unitId, listener);
	}

	/** headline */
	public CharSequence getHeadline() {
		return "App install ad " + unitId;
	}

	/** images */
	public List<NativeAd.Image> getImages() {
		return Collections.singletonList(new NativeAd.Image(Color.rgb(52, 168, 83)));
	}

	/** body */
	public CharSequence getBody() {
		return "An app advertised on unit " + unitId;
	}

	/** icon */
	public NativeAd.Image getIcon() {
		return new NativeAd.Image(Color.rgb(66, 133, 244));
	}

	/** call to action */
	public CharSequence getCallToAction() {
		return "Install";
	}

	/** star rating */
	public Double getStarRating() {
		return 4.5;
	}

	/** store */
	public CharSequence getStore() {
		return "Google Play";
	}

	/** price */
	public CharSequence getPrice() {
		return "Free";
	}

	public interface OnAppInstallAdLoadedListener {
		void onAppInstallAdLoaded(NativeAppInstallAd ad);
	}
}
