// Stand-in for the AdColony SDK: banner sizes.
package com.adcolony.sdk;

public class AdColonyAdSize {
	public static final AdColonyAdSize BANNER = new AdColonyAdSize(320, 50);

	final int width, height;

	public AdColonyAdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
