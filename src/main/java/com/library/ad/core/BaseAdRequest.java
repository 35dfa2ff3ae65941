package com.library.ad.core;

/**
 * Base of the requests that carry no typed ad (the AdColony and Bytedance ones).
 */
public abstract class BaseAdRequest extends AbstractAdRequest<Object> {
	public BaseAdRequest(String source, String unitId) {
		super(source, unitId);
	}
}
