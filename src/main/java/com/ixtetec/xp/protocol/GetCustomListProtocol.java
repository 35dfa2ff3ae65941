/*
 * Requests specific custom campaigns by id. packageCustomRequestData puts the constructor's id
 * list into the request as "campaignIds", and parseCustomResponseData copies the retry and success
 * intervals from the response head into mResponseData before the base list parser handles the
 * rest. The URL comes from a test-file override when present, otherwise from CustomCampaignUtil.
 */
package com.ixtetec.xp.protocol;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixtetec.CommonDefine;
import com.ixtetec.common.protocol.ProtocolObserver;
import com.ixtetec.common.test.LocalTest;
import com.ixtetec.xp.common.util.CustomCampaignUtil;
import com.ixtetec.xp.common.util.LogUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCustomListProtocol extends SDKBaseListProtocol {
	private List<String> mCampaignIds;
	
	public GetCustomListProtocol(Context context,
			ProtocolObserver protocolObserver, Bundle needData, List<String> campaignIds) {
		super(context, protocolObserver, needData);
		this.mCampaignIds = campaignIds;
	}

	/**
	 * A null or empty id list still yields an empty JSON array, so "campaignIds" is always present
	 * in the request; an error while adding ids is logged and whatever was added so far is
	 * returned.
	 */
	private Object getRequestJsonObject() {
	
		JSONArray array = new JSONArray();
		try {
			if (mCampaignIds != null && mCampaignIds.size() > 0) {
				for (String campaignId : mCampaignIds) {
					array.put(campaignId);
				}
			}
		} catch (Exception e) {
			LogUtil.w(e);
		}
		return array;
	}

	@Override
	public int getTaskType() {
		return 3;
	}

	@Override
	public String getURL() {
		if (CommonDefine.ENABLE_EXTRA_TEST_FILE && !TextUtils.isEmpty(LocalTest.getInstance().getParser().xpCustomUrl)) {
			return LocalTest.getInstance().getParser().xpCustomUrl;
		}
		return CustomCampaignUtil.getCampaignUrl(mContext);
	}

	@Override
	protected void packageCustomRequestData(JSONObject requsetObject)
			throws JSONException {
		requsetObject.put("campaignIds", getRequestJsonObject());
	}
	
	/**
	 * Interval values are read as strings and stored only when present; the base class is still
	 * called so the list itself is parsed.
	 */
	@Override
	protected boolean parseCustomResponseData(JSONObject head) throws JSONException {
		if (head.has("connectIntervals")) {
			JSONObject connectIntervalsObject = head.getJSONObject("connectIntervals");
			String failBgRetryInterval = "";
			if (connectIntervalsObject.has("failBgRetryInterval")) {
				failBgRetryInterval = connectIntervalsObject.getString("failBgRetryInterval");
				mResponseData.putString("failBgRetryInterval", failBgRetryInterval);
			}
			String successInterval = "";
			if (connectIntervalsObject.has("successInterval")) {
				successInterval = connectIntervalsObject.getString("successInterval");
				mResponseData.putString("successInterval", successInterval);
			}			
		}
		return super.parseCustomResponseData(head);
	}
}
