package com.ixtetec.xp.protocol;

import android.content.Context;
import android.os.Bundle;

import com.ixtetec.common.protocol.ProtocolObserver;
import com.ixtetec.xp.common.util.LogUtil;
import com.ixtetec.xp.model.CampaignList;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * A request answered by a list of campaigns: the response's "campaignData" array is handed to
 * the task under "campaignListItems".
 */
public abstract class SDKBaseListProtocol extends SDKBaseProtocol {

	public static final String CAMPAIGN_DATA = "campaignData";
	public static final String CAMPAIGN_LIST_ITEMS = "campaignListItems";

	public SDKBaseListProtocol(Context ctx, ProtocolObserver observer, Bundle data) {
		super(ctx, observer, data);
	}

	protected abstract void packageCustomRequestData(JSONObject requestObject) throws JSONException;

	@Override
	protected byte[] packageRequestData() throws UnsupportedEncodingException, JSONException {
		JSONObject request = getRequestHeadJson();
		packageCustomRequestData(request);
		JSONObject root = new JSONObject();
		root.put(REQUEST, request);
		LogUtil.i("Get list json:" + root.toString());
		return packageData(root.toString().getBytes("UTF-8"), true);
	}

	@Override
	protected boolean parseCustomResponseData(JSONObject jsonobj) throws JSONException {
		CampaignList list = CampaignList.getCampaignListByJson(jsonobj.optJSONArray(CAMPAIGN_DATA));
		mResponseData.putSerializable(CAMPAIGN_LIST_ITEMS, list == null ? new CampaignList() : list);
		return true;
	}
}
