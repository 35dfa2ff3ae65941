// Stand-in for the Bytedance (Pangle) ad SDK: entry point.
package com.bytedance.sdk.openadsdk;

public class TTAdSdk {
	private static final TTAdManager manager = new TTAdManager();

	public static TTAdManager getAdManager() {
		return manager;
	}
}
