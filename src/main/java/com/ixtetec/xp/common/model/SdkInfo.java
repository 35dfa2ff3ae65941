/*
 * Process-wide holder that reports SDK identity. The app id and device id are read from and
 * written to SdkPreferences on every call, the version comes from CommonDefine, and the package
 * name comes from the stored Context. getInstance creates the single instance on its first call
 * and keeps the Context passed then, so the Context argument of later calls is ignored.
 */
package com.ixtetec.xp.common.model;

import android.content.Context;
import android.text.TextUtils;

import com.ixtetec.CommonDefine;
import com.ixtetec.xp.common.SdkPreferences;
import com.ixtetec.xp.common.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkInfo {
    private static SdkInfo sSdkInfo;
    private Context mContext;
    private String sdkVersion;

    private SdkInfo(Context context) {
        mContext = context;
        init();
    }

    private void init() {
        // init is called only from the constructor, while sdkVersion is still null, so the version
        // is always taken from CommonDefine.SDK_VERSION.
        if (TextUtils.isEmpty(sdkVersion)) {
            sdkVersion = CommonDefine.SDK_VERSION;
        }
    }

    public synchronized static SdkInfo getInstance(Context context) {
        if (sSdkInfo == null) {
            sSdkInfo = new SdkInfo(context);
        }
        return sSdkInfo;
    }

    public String getAppId() {
        return SdkPreferences.getInstance(mContext).getAppId();
    }

    public String getDeviceId() {
        return SdkPreferences.getInstance(mContext).getDeviceId();
    }

    public String getPackageName() {
        // Returns an empty string rather than null when no Context was kept.
        String packageName = "";
        if (mContext != null) {
            packageName = mContext.getPackageName();
        }
        return packageName;
    }

    /**
     * Builds an object with the keys "version" and "buildVersion". If a put fails, the error is
     * logged and the object is returned with whatever keys were already added.
     */
    public JSONObject getSdkVersionJsonObject() {
        JSONObject version = new JSONObject();

        try {
            version.put("version", sdkVersion);
            version.put("buildVersion",CommonDefine.BUILD_VERSION);
        } catch (JSONException e) {
            LogUtil.w(e);
        }

        return version;
    }

    public void setAppId(String appId) {
        SdkPreferences.getInstance(mContext).setAppId(appId);
    }

    public void setDeviceId(String deviceId) {
        SdkPreferences.getInstance(mContext).setDeviceId(deviceId);
    }


}
