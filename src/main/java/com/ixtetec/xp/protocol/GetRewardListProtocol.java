/*
 * Campaign-list request for reward campaigns, reusing the campaign request body with TYPE_OTHERS
 * so no promotion flag or timings are added. It only changes the endpoint and reads the retry and
 * success intervals from the response head into mResponseData before the inherited list parsing
 * runs.
 */
package com.ixtetec.xp.protocol;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixtetec.CommonDefine;
import com.ixtetec.common.protocol.ProtocolObserver;
import com.ixtetec.common.test.LocalTest;
import com.ixtetec.xp.common.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRewardListProtocol extends GetCampaignListProtocol {

	public GetRewardListProtocol(Context context,
			ProtocolObserver protocolObserver, Bundle needData,
			boolean isUserActive) {
		// TYPE_OTHERS keeps the inherited packageCustomRequestData to the active flag and
		// installed-app list.
		super(context, protocolObserver, needData, isUserActive, TYPE_OTHERS);
	}

	@Override
	public String getURL() {
		// The test-file reward URL, when enabled and non-empty, takes precedence over the reward
		// list endpoint from Utils.
		if (CommonDefine.ENABLE_EXTRA_TEST_FILE && !TextUtils.isEmpty(LocalTest.getInstance().getParser().xpRewardUrl)) {
			return LocalTest.getInstance().getParser().xpRewardUrl;
		}
		return Utils.getRewardListUrl();
	}

	@Override
	protected boolean parseCustomResponseData(JSONObject head)
			throws JSONException {
		// Both intervals are stored as strings and only when present; the call to the base parser
		// afterwards is what fills in the list itself.
		if (head.has("connectIntervals")) {
			JSONObject connectIntervalsObject = head
					.getJSONObject("connectIntervals");
			String failBgRetryInterval = "";
			if (connectIntervalsObject.has("failBgRetryInterval")) {
				failBgRetryInterval = connectIntervalsObject
						.getString("failBgRetryInterval");
				mResponseData.putString("failBgRetryInterval",
						failBgRetryInterval);
			}
			String successInterval = "";
			if (connectIntervalsObject.has("successInterval")) {
				successInterval = connectIntervalsObject
						.getString("successInterval");
				mResponseData.putString("successInterval", successInterval);
			}
		}
		return super.parseCustomResponseData(head);
	}
}
