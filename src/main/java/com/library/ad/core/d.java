package com.library.ad.core;

/**
 * Base of the requests that carry no typed ad (the AdColony ones).
 */
public abstract class d extends AbstractAdRequest<Object> {
	public d(String source, String unitId) {
		super(source, unitId);
	}
}
