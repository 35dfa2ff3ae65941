/*
 * Requests native API ads for a set of placement ids and applies the connection intervals the
 * server returns. The endpoint switches to the preview URL when MockTools finds its environment
 * file. Unlike the other list protocols, the intervals parsed here are written to SdkPreferences,
 * so they persist beyond this response, while the list itself is left to the base class.
 */
package com.ixtetec.xp.protocol;

import android.content.Context;
import android.os.Bundle;

import com.ixtetec.CommonDefine;
import com.ixtetec.common.protocol.ProtocolObserver;
import com.ixtetec.common.util.MockTools;
import com.ixtetec.xp.common.SdkPreferences;
import com.ixtetec.xp.common.util.LogUtil;
import com.ixtetec.xp.model.AppInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNativeAPIAdProtocol extends SDKBaseListProtocol {

	private boolean isUserActive;
	private String[] placementIds;

	public GetNativeAPIAdProtocol(Context context,
			ProtocolObserver protocolObserver, Bundle needData,
			boolean isUserActive, String[] placementIds) {
		super(context, protocolObserver, needData);
		this.isUserActive = isUserActive;
		this.placementIds = placementIds;
	}

	@Override
	protected int getTaskType() {
		return 5;
	}

	@Override
	public String getURL() {
		return MockTools.isEnvFileExist(mContext) ? CommonDefine.NATIVE_API_PREVIEW_URL
				: CommonDefine.NATIVE_API_URL;
	}

	@Override
	protected void packageCustomRequestData(JSONObject requsetObject)
			throws JSONException {
		requsetObject.put("installedAppList",
				AppInfo.getRequestAppsJsonObject(mContext));
		requsetObject.put("isActiveConnect", isUserActive ? "1" : "0");

		// With null placement ids the "placementId" array is omitted entirely and only a warning
		// is logged; the request is still sent.
		if (placementIds != null) {
			JSONArray array = new JSONArray();
			for (String id : placementIds) {
				array.put(id);
			}
			requsetObject.put("placementId", array);
		} else {
			LogUtil.w("placement id is null");
		}

		// The default here is 0 rather than -1, so "networkingTime" is sent as "0" when nothing
		// was stored and skipped only for a stored negative value.
		long lunchTime = SdkPreferences.getInstance(mContext).getLong(SdkPreferences.XP_NATIVE_API_LOAD_TIME,
				0);
        if (lunchTime >= 0) {
            requsetObject.put("networkingTime", String.valueOf(lunchTime));
        }
	}

	@Override
	protected boolean parseCustomResponseData(JSONObject head)
			throws JSONException {

		// Both intervals are optional; each one present overwrites its stored preference, and one
		// that is absent keeps the earlier stored value.
		if (head.has("connectIntervals")) {
			JSONObject connectObject = head.getJSONObject("connectIntervals");
			// nativeInterval
			if (connectObject.has("nativeInterval")) {
				int info = connectObject.getInt("nativeInterval");
				SdkPreferences.getInstance(mContext).setLong(
						SdkPreferences.CONNECT_NATIVE_SUCCESS_INTERVAL, info);

				LogUtil.i("原生广告成功后的联网间隔为：" + info + "min");
			}
			// popupInterval
			if (connectObject.has("popupInterval")) {
				int info = connectObject.getInt("popupInterval");
				SdkPreferences.getInstance(mContext).setLong(
						SdkPreferences.CONNECT_POPUP_SUCCESS_INTERVAL, info);

				LogUtil.i("弹窗广告成功后的联网间隔为：" + info + "min");
			}
		}

		return super.parseCustomResponseData(head);
	}
}
