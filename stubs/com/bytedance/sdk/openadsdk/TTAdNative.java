// Stand-in for the Bytedance (Pangle) ad SDK: the ad loader (the code only creates it).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdNative {
	final Context context;

	TTAdNative(Context context) {
		this.context = context;
	}
}
