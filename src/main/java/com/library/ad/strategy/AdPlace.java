package com.library.ad.strategy;

import android.content.Context;
import android.view.View;

import com.library.ad.core.AbstractAdRequest;
import com.library.ad.core.AdInfo;
import com.library.ad.data.bean.AdBean;

/**
 * An ad place registered by the app: it may make its own request for a configured unit and the
 * view that shows a loaded native ad.
 */
public interface AdPlace {
	String getPlaceId();

	/** null lets the library make its standard request for the unit's network. */
	AbstractAdRequest<?> createRequest(AdBean bean);

	/** null when the place has no view for this unit. */
	View createAdView(Context context, AdInfo info);
}
