// Stand-in for Google Mobile Ads (gms, obfuscated build): NativeAd.Image, a() gives its drawable.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class b {
	private final int color;

	public b(int color) {
		this.color = color;
	}

	public Drawable a() {
		return new ColorDrawable(color);
	}
}
