// Stand-in for the Dofun ad SDK: one API ad.
package com.dofunapps.ad;

public class DofunAd {
	final String slotId;

	public DofunAd(String slotId) {
		this.slotId = slotId;
	}

	public String getTitle() {
		return "Dofun ad " + slotId;
	}

	public String getBody() {
		return "Recommended app for slot " + slotId;
	}

	public String getIconUrl(int size) {
		return "http://127.0.0.1/dofun/" + slotId + "/icon_" + size + ".png";
	}
}
