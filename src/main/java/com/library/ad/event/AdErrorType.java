package com.library.ad.event;

public final class AdErrorType {
	public static final int NO_FILL = 1;
	public static final int CONFIG_ERROR = 2;
	public static final int NETWORK_ERROR = 3;
	public static final int OTHER_ERROR = 4;

	private AdErrorType() {
	}
}
