package com.library.ad.core;

public interface AdLoadListener {
	void onStart();

	void onLoaded(AdInfo info);

	void onFailed(AdInfo info);
}
