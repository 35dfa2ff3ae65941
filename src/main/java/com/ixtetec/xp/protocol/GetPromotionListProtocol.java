/*
 * Builds the promotion-list request and reads its refresh intervals. Every request carries the
 * active-connect flag, the installed-app list, promotion type "1" and any stored load and render
 * timings. The response parser copies the retry, success and rotation intervals into mResponseData
 * as strings, then defers to the base list parser.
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

public class GetPromotionListProtocol extends SDKBaseListProtocol {

	/**
	 * Sent as the "promotion" value on every request, unlike the campaign list, which sends it
	 * only for featured apps.
	 */
	public static int TYPE_PROMOTION = 1;

	private boolean isUserActive;

	public GetPromotionListProtocol(Context context,
			ProtocolObserver protocolObserver, Bundle needData,
			boolean isUserActive) {
		super(context, protocolObserver, needData);
		this.isUserActive = isUserActive;
	}

	@Override
	public int getTaskType() {
		return 4;
	}

	@Override
	public String getURL() {
		if (CommonDefine.ENABLE_EXTRA_TEST_FILE && !TextUtils.isEmpty(LocalTest.getInstance().getParser().xpPromotionUrl)) {
			return LocalTest.getInstance().getParser().xpPromotionUrl;
		}
		return Utils.getPromotionUrl();
	}

	@Override
	protected void packageCustomRequestData(JSONObject requsetObject)
			throws JSONException {
		requsetObject.put("isActiveConnect", isUserActive ? "1" : "0");

		requsetObject.put("installedAppList",
				AppInfo.getRequestAppsJsonObject(mContext));

		requsetObject.put("promotion", String.valueOf(TYPE_PROMOTION));

		long netWorkTime = 0;
		long renderTime = 0;
		// -1 is both the default and the marker for a missing measurement, so either timing is
		// sent only after a value has been stored.
		netWorkTime = SdkPreferences.getInstance(mContext).getLong(SdkPreferences.XP_PROMOTION_LOAD_TIME, -1);
		renderTime = SdkPreferences.getInstance(mContext).getLong(SdkPreferences.XP_PROMOTION_RENDER_TIME, -1);
		if (netWorkTime != -1) {
			requsetObject.put("networkingTime", String.valueOf(netWorkTime));
		}
		if (renderTime != -1) {
			requsetObject.put("renderingTime", String.valueOf(renderTime));
		}
	}

	@Override
	protected boolean parseCustomResponseData(JSONObject head)
			throws JSONException {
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
			// Only this protocol reads "rotationInterval"; it is copied as a string and only when
			// present.
			if (connectIntervalsObject.has("rotationInterval")) {
				String rotationInterval = connectIntervalsObject
						.getString("rotationInterval");
				mResponseData.putString("rotationInterval",
						rotationInterval);
			}
		}
		return super.parseCustomResponseData(head);
	}

}
