package com.ixtetec.xp;

/**
 * Told how many new promotion campaigns arrived while the list view was not shown.
 */
public interface CampaignNotifyInterface {

	void notifyListCampaignNumber(int count);
}
