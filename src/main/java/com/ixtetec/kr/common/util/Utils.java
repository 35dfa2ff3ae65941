/*
 * Static helpers for outgoing data: a byte-wise XOR transform, zlib compression, a timestamp
 * formatter, endpoint URL getters backed by CommonDefine, and an app id lookup that caches the
 * manifest value in SdkPreferences.
 */
package com.ixtetec.kr.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ixtetec.CommonDefine;
import com.ixtetec.kr.common.SdkPreferences;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.DeflaterOutputStream;

public class Utils {
    /**
     * 流加密
     */
    public static int encryptStream(int c) {
        // XOR with 110 is its own inverse, so applying it twice gives back c.
        return c ^ 110;
    }

    /**
     * 加密数据
     *
     * @param data 明文
     */
    public static byte[] encryptStream(byte[] data) {
        // Changes the array in place and returns the same reference; null and empty arrays come
        // back unchanged.
        if (data != null && data.length != 0) {
            for (int i = 0; i < data.length; i++) {
                data[i] ^= 110;
            }
        }
        return data;
    }

    /**
     * Reads preferences first and only falls back to the manifest's "appId" meta-data when that is
     * empty. A value found there is saved, so later calls skip the PackageManager. If the
     * meta-data bundle is absent, the resulting exception is logged and treated as no value. The
     * result is "" rather than null when neither source has an id.
     */
    public static String getAppId(Context context) {

        SdkPreferences pre = SdkPreferences.getInstance(context);

        String appId = pre.getAppId();
        if (TextUtils.isEmpty(appId)) {
            try {
                appId = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
                        .getString("appId");
            } catch (Exception e) {
                LogUtil.w(e);
            }

            if (TextUtils.isEmpty(appId)) {

                appId = "";

            } else {
                pre.setAppId(appId);
            }
        }


        return appId;
    }

    public static String getAuthenticateUrl() {
        return CommonDefine.AUTHENTICATE_URL;
    }

    public static String getEventUrl() {
        return CommonDefine.EVENT_URL;
    }

    public static CharSequence getFormattedTime(long ms) {
        Date date = new Date(ms);
        // A new formatter is made for each call and uses the device's default time zone, so the
        // same ms can print differently on devices in different zones.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);

    }

    public static String getKrUrl() {
        return CommonDefine.KR_URL;
    }

    public static String getMessageUrl() {
        return CommonDefine.MESSAGE_URL;
    }

    /**
     * Returns zlib-format deflate output, or null for null input or when writing fails. finish()
     * must run before toByteArray, otherwise the deflater's buffered tail is missing from the
     * result.
     */
    public static byte[] zlib(byte[] input) {
        DeflaterOutputStream out = null;
        ByteArrayOutputStream bout = null;
        byte[] res = null;
        if (input != null) {
            try {
                bout = new ByteArrayOutputStream();
                out = new DeflaterOutputStream(bout);
                out.write(input);
                out.finish();
                out.flush();
                res = bout.toByteArray();
            } catch (Exception e) {
            } finally {
                try {
                    bout.close();
                } catch (Exception e) {
                }
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }

        return res;
    }


}
