package com.library.ad.event;

import com.library.ad.core.AdInfo;

/**
 * Something that happened to an ad unit: code says what, value carries the detail.
 */
public class AdEvent {
	public static final int REQUEST_SUCCESS = 201;
	public static final int REQUEST_FAILURE = 202;
	/** A failed load; the value is the AdErrorType. */
	public static final int LOAD_ERROR = 203;
	public static final int SHOW = 204;
	public static final int CLICK = 205;

	public final AdInfo info;
	public final int code;
	public final String value;

	public AdEvent(AdInfo info, int code, String value) {
		this.info = info;
		this.code = code;
		this.value = value;
	}

	@Override
	public String toString() {
		return "AdEvent{" + code + ", " + value + ", " + info + "}";
	}
}
