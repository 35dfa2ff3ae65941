/*
 * Base class for the SDK's HTTP protocols. Every request is sent as a POST. Subclasses build their
 * request body around the shared header from getRequestHeadJson and gzip it with packageData. On
 * the way back, parseResponseData unzips the body when zipped is set and reads the "response"
 * object. It rejects the response when type is -1 or returnCode is non-zero; otherwise it copies
 * deviceId, protocol and the connect intervals into mResponseData. It then passes the same object
 * to parseCustomResponseData so a subclass can pull its own fields. Subclasses supply getTaskType,
 * which fills the header's type field.
 */
package com.ixtetec.xp.protocol;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixtetec.common.protocol.Protocol;
import com.ixtetec.common.protocol.ProtocolObserver;
import com.ixtetec.common.util.PackageUtils;
import com.ixtetec.xp.common.model.SdkInfo;
import com.ixtetec.xp.common.util.GZipUtils;
import com.ixtetec.xp.common.util.LogUtil;
import com.ixtetec.xp.common.util.Utils;
import com.ixtetec.xp.model.MobileInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SDKBaseProtocol extends Protocol {
    /**
     * Keys of the outer JSON wrapper objects; they are instance fields, so each protocol object
     * carries its own copy.
     */
    public String REQUEST = "request";

    public String RESPONSE = "response";

    public String RETURNCODE = "returnCode";

    protected Context mContext = null;

    /**
     * While true, every non-empty response body is gunzipped before it is decoded as UTF-8 JSON.
     */
    protected boolean zipped = true;

    public static final String SDK_ERROR_CODE = "sdkerro";

    public SDKBaseProtocol(Context ctx, ProtocolObserver observer, Bundle data) {
        super(observer, data);

        mContext = ctx;
    }

    @Override
    public String getHttpRequestMethod() {
        return "POST";
    }

    /**
     * Hook called last, with the "response" object, after the common fields are stored; returning
     * false makes parseResponseData return false even though those fields are already in
     * mResponseData.
     */
    protected boolean parseCustomResponseData(JSONObject jsonobj) throws JSONException {
        return true;
    }

    /**
     * If response is empty but status is success, override this method and return true.
     */
    protected boolean allowNullOnSuccess() {
        return false;
    }

    protected abstract int getTaskType();

    /**
     * Always passes sourceData to gzip; on any exception it logs and returns null.
     */
    protected byte[] packageData(byte[] sourceData, boolean compress) {
        byte[] ret = null;

        try {
            // compress data with gzip
            ret = GZipUtils.compress(sourceData);
        } catch (Exception e) {
            LogUtil.w(e);
        }

        return ret;
    }

    @Override
    protected boolean parseResponseData(byte[] recvBuf) throws UnsupportedEncodingException, JSONException {
        boolean ret = false;
        // update the device_id and protocol version
        JSONObject responseJSONObject = null;
        String resultJson = null;
        JSONObject jsonObject = null;

        // if return data is null
        if (null == recvBuf || 0 == recvBuf.length) {
            // An empty body counts as success only when a subclass overrides allowNullOnSuccess;
            // by default it yields false.
            return allowNullOnSuccess();
        }

        try {
            if(zipped) {
                recvBuf = GZipUtils.decompress(recvBuf);
            }
        } catch (Exception e) {
            // Gzip failures are logged and reported as a false result, while JSON errors further
            // down propagate as JSONException.
            LogUtil.w(e);
            return ret;
        }

        if (recvBuf == null || recvBuf.length < 1) {
            return ret;
        }

        resultJson = new String(recvBuf, "UTF-8");
        if (TextUtils.isEmpty(resultJson)) {
            return ret;
        }

        LogUtil.i("url: " + getURL() + "\nResponse document:" + resultJson);

        // getJSONObject throws JSONException when the "response" node is absent.
        responseJSONObject = new JSONObject(resultJson);
        // 获取RESPONSE节点
        jsonObject = responseJSONObject.getJSONObject(RESPONSE);
        // type 为 -1 或服务器回复错误
        if (Integer.parseInt(jsonObject.getString("type")) == -1
                || Integer.parseInt(jsonObject.getString(RETURNCODE)) != 0) {
            setErrInfo(responseJSONObject);
            LogUtil.i("set Error");
            return ret;
        }

        // 同时存在deviceId与protocol
        if (jsonObject.has("deviceId") && jsonObject.has("protocol")) {
            mResponseData.putString("deviceId", jsonObject.getString("deviceId"));
            mResponseData.putString("protocol", jsonObject.getString("protocol"));
        }

        // 解析connectIntervals字段
        if (jsonObject.has("connectIntervals")) {
            // parse connectIntervals
            JSONObject intervalsJson = jsonObject.getJSONObject("connectIntervals");
            // 若存在该标志位
            if (intervalsJson.has("failBgRetryInterval")) {
                mResponseData.putString("failBgRetryInterval", intervalsJson.getString("failBgRetryInterval"));
            }
            // if contains successInterval tag
            if (intervalsJson.has("successInterval")) {
                mResponseData.putString("successInterval", intervalsJson.getString("successInterval"));
            }
            if (intervalsJson.has("rotationInterval")) {
                mResponseData.putString("rotationInterval", intervalsJson.getString("rotationInterval"));
            }
        }
        if (!parseCustomResponseData(jsonObject)) {
            return ret;
        }
        ret = true;
        return ret;
    }

    /**
     * Header shared by every request; type comes from getTaskType, for example "2" for
     * UploadEventProtocol. It relies on mContext, which the constructor sets.
     */
    public JSONObject getRequestHeadJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("protocol", "5.0.4");
        obj.put("type", String.valueOf(getTaskType()));
        obj.put("deviceId", SdkInfo.getInstance(mContext).getDeviceId());
        obj.put("appId", Utils.getAppId(mContext));
        // create sdk information json object
        obj.put("sdkInfo", SdkInfo.getInstance(mContext).getSdkVersionJsonObject());

        // 手机信息字段
        obj.put("mobileInfo", MobileInfo.getJsonObject(mContext));
        // define application infomation

        // 设置应用版本信息
        JSONObject versionInfo = new JSONObject();
        versionInfo.put("version", PackageUtils.getVersionName(mContext));
        obj.put("appInfo", versionInfo);

        return obj;
    }

    /**
     * 设置错误信息
     * 
     * @param jsonobj
     */
    protected void setErrInfo(JSONObject jsonobj) {
        // A null or empty object stores nothing. Otherwise a fixed marker is stored under
        // SDK_ERROR_CODE whatever the object contains.
        if (null == jsonobj || 0 == jsonobj.length()) {
            return;
        }

        try {
            mResponseData.putString(SDK_ERROR_CODE, "\u7edf\u4e00\u7684\u9519\u8bef\u56de\u590d\u62a5\u6587\u7c7b\u578b");

        } catch (Exception e) {
            LogUtil.w(e);
        }
    }
}
