// Stand-in for Play services' AdvertisingIdClient: the device has no advertising id (all zeros).
package com.google.android.gms.ads.identifier;

import android.content.Context;

public class AdvertisingIdClient {

	public static Info getAdvertisingIdInfo(Context context) {
		return new Info("00000000-0000-0000-0000-000000000000");
	}

	public static final class Info {
		private final String id;

		public Info(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}
}
