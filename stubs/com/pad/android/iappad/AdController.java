// Stand-in for the LeadBolt AdController (com.pad.android.iappad): shows no ads, only tracks whether it was destroyed.
package com.pad.android.iappad;

import android.app.Activity;

public class AdController {
	private Activity activity;

	public AdController(Activity activity, String appId) {
		this.activity = activity;
	}

	public void destroyAd() {
		activity = null;
	}
}
