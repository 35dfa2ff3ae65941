package com.nq.sdk.kr.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixtetec.kr.common.SdkPreferences;
import com.ixtetec.kr.common.util.LogUtil;

/**
 * Keeps the install referrer (and its utm_source as sub channel) for the KR requests.
 */
public class NqKrReferrerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!"com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
			return;
		}
		String referrer = intent.getStringExtra("referrer");
		if (referrer == null) {
			return;
		}
		try {
			referrer = Uri.decode(referrer);
			SdkPreferences prefs = SdkPreferences.getInstance(context);
			prefs.setString(SdkPreferences.REFERRER_KEY, referrer);
			String source = Uri.parse("?" + referrer).getQueryParameter("utm_source");
			if (source != null) {
				prefs.setString(SdkPreferences.SUB_CHANNEL_KEY, source);
			}
			LogUtil.i("kr referrer: " + referrer);
		} catch (Exception e) {
			LogUtil.w(e);
		}
	}
}
