package com.ixtetec.xp.adaptor;

import android.content.Context;

import com.ixtetec.xp.common.model.AnalyticsInfo;
import com.ixtetec.xp.common.util.LogUtil;

/**
 * Used when Google Analytics is not in the app: events are only logged.
 */
public class GaEmpty implements GaAdaptor {

	@Override
	public void recordEvent(Context context, AnalyticsInfo analyticsInfo) {
		LogUtil.v("GA disabled, event not recorded: " + (analyticsInfo == null ? null : analyticsInfo.getAction()));
	}

	@Override
	public void recordAndDispatchEvent(Context context, AnalyticsInfo analyticsInfo) {
		recordEvent(context, analyticsInfo);
	}

	@Override
	public void dispatchEvent(Context context) {
	}
}
