// Stand-in for Google Mobile Ads (gms, obfuscated build): the app-install native ad's assets.
package com.google.android.gms.ads.formats;

import android.graphics.Color;

import com.google.android.gms.ads.AdListener;

import java.util.Collections;
import java.util.List;

public abstract class f extends NativeAd {
	protected f(String unitId, AdListener listener) {
		super(unitId, listener);
	}

	/** headline */
	public CharSequence b() {
		return "App install ad " + unitId;
	}

	/** images */
	public List<b> c() {
		return Collections.singletonList(new b(Color.rgb(52, 168, 83)));
	}

	/** body */
	public CharSequence d() {
		return "An app advertised on unit " + unitId;
	}

	/** icon */
	public b e() {
		return new b(Color.rgb(66, 133, 244));
	}

	/** call to action */
	public CharSequence f() {
		return "Install";
	}

	/** star rating */
	public Double g() {
		return 4.5;
	}

	/** store */
	public CharSequence h() {
		return "Google Play";
	}

	/** price */
	public CharSequence i() {
		return "Free";
	}
}
