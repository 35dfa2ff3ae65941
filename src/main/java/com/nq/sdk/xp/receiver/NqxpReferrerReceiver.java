package com.nq.sdk.xp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nq.sdk.xp.SdkService;
import com.nq.sdk.xp.b.d.d;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * The <code>NqxpReferrerReceiver</code> class is an extended <code>BroadcastReceiver</code> that handles the
 * install referrer broadcast.
 * Following thing will happen as soon as broadcast received:
 * 
 * <pre>
 * 1)Decompose referrer to get the campaign id (utm_campaign) and the app id (utm_source).
 * 2)If a campaign id is present, hand both on together with the package name.
 * 3)Start the SdkService.
 * </pre>
 * 
 */
public class NqxpReferrerReceiver extends BroadcastReceiver {

    /**
     * Broadcast action.
     */
    static final String INSTALL_ACTION = "com.android.vending.INSTALL_REFERRER";

    /**
     * @param referrer application referrer value
     * @param key wanted key name
     * @return utm value of key
     */
    private String getValueFromReferrer(String referrer, String key) {
        String value = null;
        String pairs[] = referrer.split("&");
        for (String pair : pairs) {
            String param[] = pair.split("=");
            if (param.length == 2 && key.equals(param[0])) {
                value = param[1];
                break;
            }
        }
        return value;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String referrer = intent.getStringExtra("referrer");
            if (referrer != null) {
                try {
                    referrer = URLDecoder.decode(referrer, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    d.a(e);
                }
            }
            d.a("referrer:" + referrer);

            if (INSTALL_ACTION.equals(intent.getAction()) && referrer != null) {

                String utm_cid = getValueFromReferrer(referrer, "utm_campaign");
                String utm_market = getValueFromReferrer(referrer, "utm_source");

                d.a("campaignId from Referrer:" + utm_cid);
                d.a("appId from Referrer:" + utm_market);

                if (utm_cid != null && !utm_cid.equals("")) {

                    com.nq.sdk.xp.b.b.d eventDBAdapter = new com.nq.sdk.xp.b.b.d(context);

                    d.a("apk installation monitored===" + context.getPackageName());
                    eventDBAdapter.a(utm_cid, -1, 3, 0, context.getPackageName(), utm_market);
                    context.startService(SdkService.getIntent(context, 0x01));
                }

            }

        } catch (Exception e) {
            d.a(e);
        }
    }

}
