package com.ixtetec.xp.model;

import android.content.Context;

import com.ixtetec.common.util.MobileInfoUtils;
import com.ixtetec.xp.common.util.LogUtil;

import org.json.JSONObject;

/**
 * The device part of every XP request head.
 */
public class MobileInfo {

	public static JSONObject getJsonObject(Context context) {
		JSONObject obj = new JSONObject();
		try {
			int[] size = new int[2];
			MobileInfoUtils.getScreenSize(context, size);
			obj.put("imei", MobileInfoUtils.getIMEI(context));
			obj.put("imsi", MobileInfoUtils.getIMSI(context));
			obj.put("androidId", MobileInfoUtils.getAndroidId(context));
			obj.put("advertisingId", MobileInfoUtils.getAdvertisingId(context));
			obj.put("model", MobileInfoUtils.getPhoneModel());
			obj.put("osVersion", MobileInfoUtils.getOsVersion());
			obj.put("sdkVersion", MobileInfoUtils.getOsSdkVersion());
			obj.put("mcc", MobileInfoUtils.getMCC(context));
			obj.put("language", MobileInfoUtils.getPublisherLanguage(context));
			obj.put("country", MobileInfoUtils.getCountry());
			obj.put("timezone", MobileInfoUtils.getCurrentTimezoneOffset());
			obj.put("screenWidth", size[0]);
			obj.put("screenHeight", size[1]);
			obj.put("xpProducts", new org.json.JSONArray(MobileInfoUtils.getXpProducts(context)));
		} catch (Exception e) {
			LogUtil.w(e);
		}
		return obj;
	}
}
