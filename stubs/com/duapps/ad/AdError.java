// Stand-in for the DU (Baidu) ad SDK: a load error.
package com.duapps.ad;

public class AdError {
	public static final AdError NO_FILL = new AdError(1001, "no fill");

	private final int code;
	private final String message;

	public AdError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getErrorMessage() {
		return message;
	}
}
