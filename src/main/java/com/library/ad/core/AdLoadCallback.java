package com.library.ad.core;

import java.util.List;

/**
 * Receives the outcome of one request: the wrapped ads or the failure message.
 */
public interface AdLoadCallback<T> {
	void onSuccess(AbstractAdRequest<T> request, List<BaseAdResult<T>> results);

	void onFailure(AbstractAdRequest<T> request, String message);
}
