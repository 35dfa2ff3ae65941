// Stand-in for Google Mobile Ads (gms, obfuscated build): the content native ad's assets.
package com.google.android.gms.ads.formats;

import android.graphics.Color;

import com.google.android.gms.ads.AdListener;

import java.util.Collections;
import java.util.List;

public abstract class h extends NativeAd {
	protected h(String unitId, AdListener listener) {
		super(unitId, listener);
	}

	/** headline */
	public CharSequence b() {
		return "Content ad " + unitId;
	}

	/** images */
	public List<b> c() {
		return Collections.singletonList(new b(Color.rgb(251, 188, 5)));
	}

	/** body */
	public CharSequence d() {
		return "Content advertised on unit " + unitId;
	}

	/** logo */
	public b e() {
		return new b(Color.rgb(234, 67, 53));
	}

	/** call to action */
	public CharSequence f() {
		return "Open";
	}

	/** advertiser */
	public CharSequence g() {
		return "Advertiser";
	}
}
