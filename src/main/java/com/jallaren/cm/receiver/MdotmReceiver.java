/*
 * Handles an install referrer broadcast. When the referrer text contains the mdotm network name,
 * it sends the referrer, this class's package name and the device id by HTTP GET on a background
 * thread.
 */
package com.jallaren.cm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.URLEncoder;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MdotmReceiver extends BroadcastReceiver{

	private final String adNetwork="mdotm";
	@Override
	public void onReceive(Context context, Intent intent) {
		
		
		// This placeholder survives only if reading the extra throws. A missing extra becomes
		// "null_referrer_found", so referrer is never null below.
		String referrer = "exception_found_retrieving_referrer";

		try {
			referrer = intent.getStringExtra("referrer");
			if (referrer == null) {
				referrer = "null_referrer_found";
			}
		} catch (Exception e) {
		}
		Log.d("MdotmReceiver","referrer is:" + referrer);
		if (referrer.indexOf(adNetwork) != -1 ) {
			String deviceId= ( (TelephonyManager) (context.getSystemService(Context.TELEPHONY_SERVICE))).getDeviceId();
			Package pakage=this.getClass().getPackage();
			String packageName= pakage==null?"null_package": pakage.getName();
			try {
				// The host comes from the cm.mdotm.url system property and falls back to the
				// loopback address. Each query value is URL-encoded, and a null device id is sent
				// as an empty string.
				String urlToUse=System.getProperty("cm.mdotm.url", "http://127.0.0.1")+"/ads/receiver.php?referrer="+URLEncoder.encode(referrer)
				+"&package="+URLEncoder.encode(packageName)
				+"&deviceid="+ URLEncoder.encode(deviceId == null ? "" : deviceId);
				final HttpGet ping = new HttpGet(urlToUse);
				// goAsync keeps the broadcast open after onReceive returns. finish sits in the
				// finally block, so it releases the broadcast whether the request succeeds or
				// throws.
				final PendingResult result = goAsync();
				// The ping is sent off the main thread; the broadcast ends once it is answered.
				new Thread() {
					public void run() {
						try {
							DefaultHttpClient client=new DefaultHttpClient();
							client.execute(ping);
						} catch (Exception e) {
						} finally {
							result.finish();
						}
					}
				}.start();
			} catch (Exception e) {
			}
			
		}
		
		
		
	}

}
