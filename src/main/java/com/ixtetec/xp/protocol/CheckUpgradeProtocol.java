/*
 * Builds and parses the upgrade-check request for the installed package. packageRequestData takes
 * the shared request head from the base class, lets packageCustomRequestData add this app's
 * version code and package name into the head's existing "appInfo" object, wraps the head under
 * REQUEST and hands UTF-8 bytes to packageData. On the way back, parseCustomResponseData copies
 * the upgrade fields found in the response head into mResponseData for the observer.
 */
package com.ixtetec.xp.protocol;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixtetec.CommonDefine;
import com.ixtetec.common.protocol.ProtocolObserver;
import com.ixtetec.common.test.LocalTest;
import com.ixtetec.common.util.PackageUtils;
import com.ixtetec.xp.common.util.LogUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpgradeProtocol extends SDKBaseProtocol {

	public CheckUpgradeProtocol(Context context,
			ProtocolObserver protocolObserver, Bundle needData) {
		super(context, protocolObserver, needData);
		
	}

	@Override
	protected int getTaskType() {
		return 6;
	}

	/**
	 * When the extra test file is enabled and it supplies a non-empty upgrade URL, that URL
	 * replaces the built-in upgrade check endpoint.
	 */
	@Override
	public String getURL() {
		if (CommonDefine.ENABLE_EXTRA_TEST_FILE && !TextUtils.isEmpty(LocalTest.getInstance().getParser().checkUpgradeUrl)) {
			return LocalTest.getInstance().getParser().checkUpgradeUrl;
		}
		return CommonDefine.UPGRADE_CHECK_URL;
	}
	
	/**
	 * The head must already hold an "appInfo" object: JSONObject.get throws JSONException when the
	 * key is missing, and the cast fails if it is not an object, so this step relies on
	 * getRequestHeadJson having created it.
	 */
	protected void packageCustomRequestData(JSONObject requsetObject) throws JSONException {
		JSONObject appInfoJson = (JSONObject)requsetObject.get("appInfo");
		appInfoJson.put("versionCode", PackageUtils.getVersionCode(mContext));
		appInfoJson.put("packageName", PackageUtils.getPackageName(mContext));
 	}

	@Override
	protected byte[] packageRequestData() throws UnsupportedEncodingException,
			JSONException {
		// The head is filled before it is wrapped, so the custom fields end up inside the REQUEST
		// object rather than at the root.
		JSONObject s2cJson = getRequestHeadJson();
		packageCustomRequestData(s2cJson);
		
		JSONObject rootJson = new JSONObject();
		rootJson.put(REQUEST, s2cJson);
		
		LogUtil.i("Get list json:" + rootJson.toString());
		return packageData(rootJson.toString().getBytes("UTF-8"), true);
	}
	
	@Override
	protected boolean parseCustomResponseData(JSONObject head) throws JSONException {
		if (head.has("connectIntervals")) {
			JSONObject connectIntervalsObject = head.getJSONObject("connectIntervals");
			if (connectIntervalsObject.has("upgradeInterval")) {
				int interval = connectIntervalsObject.getInt("upgradeInterval");
				mResponseData.putInt("upgradeInterval", interval);
			}
		}
		
		if (head.has("apkUrl")) {
			String url = head.getString("apkUrl");
			mResponseData.putString("apkUrl", url);
		}
		if (head.has("marketUrl")) {
			String url = head.getString("marketUrl");
			mResponseData.putString("marketUrl", url);
 		}
		if (head.has("versionCode")) {
			int versionCode = head.getInt("versionCode");
			mResponseData.putInt("versionCode", versionCode);
		}

		return true;
	}
}
