package com.ixtetec.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixtetec.common.util.MobileInfoUtils;
import com.ixtetec.xp.common.SdkPreferences;
import com.ixtetec.xp.common.util.LogUtil;

/**
 * On a system language change that changes the publisher language, the list task times are reset
 * so the lists are fetched again in the new language.
 */
public class LocalChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
			return;
		}
		if (MobileInfoUtils.isPublisherLanguageChanged(context)) {
			LogUtil.i("publisher language changed");
			SdkPreferences.getInstance(context).initializeTaskTime();
			MobileInfoUtils.setLastPublisherLanguage(context, MobileInfoUtils.getPublisherLanguage(context));
		}
	}
}
