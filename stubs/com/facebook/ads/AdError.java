// Stand-in for the Facebook Audience Network SDK: a load error with its code and message.
package com.facebook.ads;

public class AdError {
	public static final int NETWORK_ERROR_CODE = 1000;
	public static final int NO_FILL_ERROR_CODE = 1001;
	public static final AdError NO_FILL = new AdError(NO_FILL_ERROR_CODE, "No Fill");

	private final int code;
	private final String message;

	public AdError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getErrorCode() {
		return code;
	}

	public String getErrorMessage() {
		return message;
	}
}
