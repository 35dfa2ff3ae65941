package com.ixtetec.xp.adaptor;

import android.content.Context;

import com.ixtetec.xp.common.model.AnalyticsInfo;

public interface GaAdaptor {

	void recordEvent(Context context, AnalyticsInfo analyticsInfo);

	void recordAndDispatchEvent(Context context, AnalyticsInfo analyticsInfo);

	void dispatchEvent(Context context);
}
