/*
 * Uploads queued user events. packageRequestData takes the common header, adds an "actions" array
 * from the EventItemList stored under "eventData", nests the result under "request" and gzips it.
 * Responses get only the checks in the base class. The task type is 2, and the URL comes from the
 * local test config when that is enabled.
 */
package com.ixtetec.xp.protocol;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixtetec.CommonDefine;
import com.ixtetec.common.protocol.ProtocolObserver;
import com.ixtetec.common.test.LocalTest;
import com.ixtetec.xp.common.util.LogUtil;
import com.ixtetec.xp.common.util.Utils;
import com.ixtetec.xp.model.EventItemList;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadEventProtocol extends SDKBaseProtocol {
    public UploadEventProtocol(Context ctx, ProtocolObserver observer, Bundle data) {
        super(ctx, observer, data);
    }

    @Override
    protected byte[] packageRequestData() throws UnsupportedEncodingException, JSONException {
        JSONObject jsonObject = null;
        JSONArray jsonArray = null;
        JSONObject dataObj = this.getRequestHeadJson();

        // get event data from mNeedData
        EventItemList eventList = (EventItemList) mNeedData.getSerializable("eventData");
        // Requires an EventItemList under "eventData"; if it is missing, eventList is null and
        // this line throws NullPointerException. SdkUploadEventTask puts the list under that key
        // in the Bundle it passes to the constructor.
        jsonArray = eventList.getJsonArray();

        dataObj.put("actions", jsonArray);
        jsonObject = new JSONObject();
        jsonObject.put(REQUEST, dataObj);
        LogUtil.i("Upload event json:" + jsonObject.toString());

        // Returns null when gzip compression fails inside packageData.
        return packageData(jsonObject.toString().getBytes("UTF-8"), true);
    }

    @Override
    protected boolean parseResponseData(byte[] recvBuf) throws UnsupportedEncodingException, JSONException {
        return super.parseResponseData(recvBuf);
    }

    @Override
    public String getURL() {
        // The test URL wins only when the test flag is on and the parsed URL is non-empty;
        // otherwise the regular upload URL is used.
        if (CommonDefine.ENABLE_EXTRA_TEST_FILE && !TextUtils.isEmpty(LocalTest.getInstance().getParser().xpUploadUrl)) {
            return LocalTest.getInstance().getParser().xpUploadUrl;

        } else {
            return Utils.getUploadEventUrl();
        }
    }

    @Override
    public int getTaskType() {
        // This value is also written as the "type" field of the request header.
        return 2;
    }
}
