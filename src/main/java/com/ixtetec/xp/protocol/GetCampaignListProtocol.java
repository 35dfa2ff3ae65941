/*
 * Builds the campaign-list request that the base list protocol sends. packageCustomRequestData
 * adds whether the connection was started by the user and the installed-app list; only the
 * featured campaign type adds a promotion flag and the stored load and render timings. The
 * campaign type and active flag are fixed at construction and read when the request is packed.
 */
package com.ixtetec.xp.protocol;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixtetec.CommonDefine;
import com.ixtetec.common.protocol.ProtocolObserver;
import com.ixtetec.common.test.LocalTest;
import com.ixtetec.xp.common.SdkPreferences;
import com.ixtetec.xp.common.util.Utils;
import com.ixtetec.xp.model.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCampaignListProtocol extends SDKBaseListProtocol {

	/**
	 * Only this value makes the request carry the promotion flag and timings;
	 * GetRewardListProtocol passes TYPE_OTHERS to leave them out.
	 */
	public static int TYPE_FEATURED_APPS = 0;
	public static int TYPE_OTHERS = -1;

	private boolean isUserActive;

	private int campaignType;

	public GetCampaignListProtocol(Context context,
			ProtocolObserver protocolObserver, Bundle needData,
			boolean isUserActive, int campaignType) {
		super(context, protocolObserver, needData);
		this.isUserActive = isUserActive;
		this.campaignType = campaignType;
	}

	@Override
	protected int getTaskType() {
		return 1;
	}

	@Override
	public String getURL() {
		if (CommonDefine.ENABLE_EXTRA_TEST_FILE && !TextUtils.isEmpty(LocalTest.getInstance().getParser().xpCampaignUrl)) {
			return LocalTest.getInstance().getParser().xpCampaignUrl;
		}
		return Utils.getCampaignListUrl();
	}

	@Override
	protected void packageCustomRequestData(JSONObject requsetObject)
			throws JSONException {
		// The active flag is sent as the string "1" or "0", not as a JSON boolean.
		requsetObject.put("isActiveConnect", isUserActive ? "1" : "0");
		requsetObject.put("installedAppList",
				AppInfo.getRequestAppsJsonObject(mContext));
		if (campaignType == TYPE_FEATURED_APPS) {
			requsetObject.put("promotion", String.valueOf(campaignType));

			// A stored value of -1, which is also the default when nothing was stored, means no
			// measurement, so that timing field is left out of the request.
			long netWorkTime = 0;
			long renderTime = 0;
			netWorkTime = SdkPreferences.getInstance(mContext).getLong(SdkPreferences.XP_CAMPAIGN_LOAD_TIME,
					-1);
			renderTime = SdkPreferences.getInstance(mContext).getLong(SdkPreferences.XP_CAMPAIGN_RENDER_TIME, -1);
			if (netWorkTime != -1) {
				requsetObject.put("networkingTime", String.valueOf(netWorkTime));
			}
			if (renderTime != -1) {
				requsetObject.put("renderingTime", String.valueOf(renderTime));
			}
		}
	}
}
