// Stand-in for the Kika/Xinmei ad SDK: a native ad's assets.
package com.xinmei.adsdk.nativeads;

import java.util.HashMap;
import java.util.Map;

public class NativeAd {
	private final String oid;
	private final int index;

	public NativeAd(String oid, int index) {
		this.oid = oid;
		this.index = index;
	}

	public String getOid() {
		return oid;
	}

	public String getTitle() {
		return "Kika ad " + oid + " #" + index;
	}

	public String getDescription() {
		return "Native ad " + index + " of " + oid;
	}

	public String getCallToAction() {
		return "Install";
	}

	public String getIcon() {
		return "http://127.0.0.1/kika/" + oid + "/" + index + "/icon.png";
	}

	public Map<String, String> getCreatives() {
		Map<String, String> m = new HashMap<String, String>();
		m.put("1200x628", "http://127.0.0.1/kika/" + oid + "/" + index + "/1200x628.png");
		return m;
	}
}
