package com.jallaren.cm.ad.baidu.sdk;

/**
 * Whether something on the swipe page was clicked while it showed.
 */
public final class BaiduAdClickState {
	public static boolean clicked;

	private BaiduAdClickState() {
	}
}
