package com.ixtetec.xp;

import com.ixtetec.xp.model.CampaignList;

public interface CustomCampaignTaskCallback {

	void onSuccess(CampaignList campaignList);

	void onFailure();
}
