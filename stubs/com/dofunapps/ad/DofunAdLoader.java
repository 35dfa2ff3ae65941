// Stand-in for the Dofun ad SDK: a loader for one app/slot; click() opens the ad's target.
package com.dofunapps.ad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class DofunAdLoader {
	private final Context context;
	private final String appId, slotId;

	private DofunAdLoader(Context context, String appId, String slotId) {
		this.context = context;
		this.appId = appId;
		this.slotId = slotId;
	}

	public static DofunAdLoader load(Context context, String appId, String slotId) {
		return new DofunAdLoader(context, appId, slotId);
	}

	public void click(DofunAd ad) {
		if (ad == null || context == null) return;
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=dofun." + appId + "." + ad.slotId));
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(i);
		} catch (Exception e) {
			// no market app on this device
		}
	}
}
