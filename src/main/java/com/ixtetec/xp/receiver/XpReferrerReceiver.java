/*
 * Handles the install-referrer broadcast by URL-decoding the referrer extra and reading campaign,
 * placement and source values from its key=value pairs. When a campaign id is present, it records
 * a pending install event in the event database and then starts the SDK service to upload events.
 * Any exception is logged and swallowed.
 */
package com.ixtetec.xp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixtetec.xp.SdkService;
import com.ixtetec.xp.common.db.EventDBAdapter;
import com.ixtetec.xp.common.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class XpReferrerReceiver extends BroadcastReceiver {
	
	static final String INSTALL_ACTION = "com.android.vending.INSTALL_REFERRER";

	private String getValueFromReferrer(String referrer, String key) {
		
		String[] items = referrer.split("&");
		for (String item : items) {
			// Items without exactly one '=' are skipped, so "a=b=c" or "flag" never match; for
			// "utm_campaign=7&place_id=2" and key place_id the result is "2".
			String[] pair = item.split("=");
			if(pair.length != 2){
				continue;
			}
			if (key.equals(pair[0])) {
				return pair[1];
			}
		}
		return null;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			
			String referrer = intent.getStringExtra("referrer");
			try {
				if (referrer != null) {
					referrer = URLDecoder.decode(referrer, "UTF-8");
				}
			}catch (UnsupportedEncodingException e) {
				LogUtil.w(e);
			}
	
				LogUtil.i("referrer:" + referrer);
			
			
			// Decoding and logging run for any action, but only the install action stores an
			// event.
			if (INSTALL_ACTION.equals(intent.getAction())) {
				if (referrer != null) {
					
					String campaignId = getValueFromReferrer(referrer, "utm_campaign");
					String placementId = getValueFromReferrer(referrer, "place_id");
					String appId = getValueFromReferrer(referrer, "utm_source");
						LogUtil.i("campaignId from Referrer:" + campaignId);
						LogUtil.i("appId from Referrer:" + appId);
						LogUtil.i("placeId from Referrer:" + placementId);
					// Without a campaign id nothing is stored or uploaded.
					if (campaignId == null || campaignId.equals("")) {
						return;
					}
					
					EventDBAdapter db = new EventDBAdapter(context);
					LogUtil.i("apk installation monitored==="+context.getPackageName());
					// status 3: installation monitored
					db.insertEvent(campaignId, -1,
							3,
							EventDBAdapter.STATUS_PENDING, context.getPackageName(), appId, "", "", placementId);
					
					context.startService(SdkService.getIntent(context, SdkService.COMMAND_UPLOADEVENT_TASK));
				}

			}
			
		} catch(Exception e) {
			LogUtil.w(e);
		}
	}

	

}
