/*
 * Sends one XML request document and checks the reply, using the mNeedData and mResponseData
 * bundles inherited from Protocol. On the way out, packageRequestData takes the XML string stored
 * under KrConstant.XML_CONTENT, encodes it as UTF-8, compresses it with zlib and XORs each byte
 * with 110. On the way back, parseResponseData reverses those steps, then requires the reply's
 * Command tag to match the request's command and its Result to be "Success". The command passed to
 * the constructor only selects the endpoint; the one compared with the reply is read from
 * mNeedData.
 */
package com.ixtetec.kr.protocol;

import android.os.Bundle;
import android.text.TextUtils;

import com.ixtetec.CommonDefine;
import com.ixtetec.common.protocol.Protocol;
import com.ixtetec.common.protocol.ProtocolObserver;
import com.ixtetec.common.test.LocalTest;
import com.ixtetec.kr.common.KrConstant;
import com.ixtetec.kr.common.util.LogUtil;
import com.ixtetec.kr.common.util.Utils;
import com.ixtetec.kr.common.util.XmlUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Set;
import java.util.zip.InflaterInputStream;

public class KrProtocol extends Protocol {
    public static final String NEEDDATA_NEXT_SESSION_POST_INTERVAL_KEY = "NEEDDATA_NEXT_SESSION_POST_INTERVAL_KEY";
    /**
     * 流加密密钥，上报和下载流都加密
     */
    private static final byte kEncryptKey = 110;
    /**
     * Used only by getURL to choose the endpoint.
     */
    private String command;

    public KrProtocol(ProtocolObserver presenter, Bundle needData, String command) {
        super(presenter, needData);
        this.command = command;
    }

    /**
     * Becomes the parse result when the response body is null or empty; false makes an empty reply
     * a failure.
     */
    boolean allowNullOnSuccess() {
        return false;
    }

    // 加密解密，可使用相同对动作，相同操作相互抵消
    void decrypt(byte[] s) {
        int len = s.length;
        for (int i = 0; i < len; i++) {
            s[i] ^= kEncryptKey;
        }
    }

    byte[] encrypt(byte[] s) {
        return Utils.encryptStream(s);
    }

    @Override
    public String getURL() {
        String res = null;
        // When the test switch is on, a non-empty URL from the local test parser overrides every
        // command.
        if (CommonDefine.ENABLE_EXTRA_TEST_FILE) {
            String test_file = LocalTest.getInstance().getParser().krUrl;
            if (!TextUtils.isEmpty(test_file)) {
                res = test_file;
                return res;
            }
        }
        // "4" selects authentication, "5" messages, "6" events, and anything else, including null,
        // the default URL.
        if ("4".equals(this.command)) {
            res = Utils.getAuthenticateUrl();
        } else if ("5".equals(this.command)) {
            res = Utils.getMessageUrl();
        } else if ("6".equals(this.command)) {
            res = Utils.getEventUrl();
        } else {
            res = Utils.getKrUrl();
        }
        return res;
    }

    /**
     * Compression runs before XOR, and parseResponseData undoes them in reverse order.
     */
    byte[] packageData(byte[] s) {
        return encrypt(Utils.zlib(s));
    }

    @Override
    protected byte[] packageRequestData() throws UnsupportedEncodingException {
        // Only the XML_CONTENT entry is used and other keys are ignored. If it is missing or not a
        // String, the body is the compressed form of "".
        Set<String> set = this.mNeedData.keySet();
        StringBuilder builder = new StringBuilder();
        for (String name : set) {
            if (KrConstant.XML_CONTENT.equals(name)) {
                Object obj = this.mNeedData.get(name);
                if (obj instanceof String) {
                    builder.append((String) obj);
                }
            }
        }
        String request = builder.toString();
        LogUtil.i("Request document:" + request);
        byte[] s = request.getBytes("UTF-8");
        return packageData(s);
    }

    @Override
    protected boolean parseResponseData(byte[] s) throws UnsupportedEncodingException {
        boolean res = false;
        if (s == null || s.length == 0) {
            LogUtil.i("response data is empty, parse failed");
            res = allowNullOnSuccess();
            return res;
        }
        // Decrypts the caller's array in place, so it holds plain compressed bytes afterwards.
        decrypt(s);
        // unzipData returns null on corrupt input, which drops to the else branch below.
        byte[] buffer = unzipData(s);
        if (buffer != null && buffer.length >= 1) {
            String response = new String(buffer, "UTF-8");
            if (TextUtils.isEmpty(response)) {
                LogUtil.i("response text is empty, parse failed");
                return res;
            }
            LogUtil.i("Response document:" + response);
            // Compared against the command stored in mNeedData, not the constructor's command.
            String command = this.mNeedData.getString(KrConstant.COMMAND);
            if (TextUtils.isEmpty(command)) {
                LogUtil.i("command is empty");
                return res;
            }
            // A missing tag makes getXmlTag return null, and TextUtils.isEmpty treats null as
            // empty, so the check fails.
            String gottenCmd = XmlUtil.getXmlTag("Command", response);
            if (TextUtils.isEmpty(gottenCmd) || !gottenCmd.equals(command)) {
                LogUtil.i("not equal == " + gottenCmd + " : " + command);
                return res;
            }
            // For authentication, IsValid is stored as a boolean in mResponseData. A non-empty
            // value other than true or false stores nothing, but parsing carries on.
            if ("4".equals(gottenCmd)) {
                // 取Xml<IsValid>中的值
                String isValid = XmlUtil.getXmlTag("IsValid", response);
                if (TextUtils.isEmpty(isValid)) {
                    LogUtil.i("authenticate task not valid");
                    return res;
                }
                // 将IsValid标识写入返回数据
                if ("false".equalsIgnoreCase(isValid)) {
                    this.mResponseData.putBoolean("IsValid", false);
                } else if ("true".equalsIgnoreCase(isValid)) {
                    this.mResponseData.putBoolean("IsValid", true);
                }
            }
            // 解析返回执行结果
            String result = XmlUtil.getXmlTag("Result", response);
            if (TextUtils.isEmpty(result)) {
                LogUtil.i("result is false");
                return res;
            }
            // 解析TimeInterval字段，提示客户端下次请求的间隔
            String timeInterval = XmlUtil.getXmlTag("TimeInterval", response);
            // isDigitsOnly rejects signs, so a negative interval is never stored. A digit string
            // too large for a long, such as 20 digits, throws in Long.valueOf and is only logged.
            // The value goes into mNeedData, not mResponseData.
            if (!TextUtils.isEmpty(timeInterval) && TextUtils.isDigitsOnly(timeInterval)) {
                try {
                    long interval = Long.valueOf(timeInterval);
                    this.mNeedData.putLong(NEEDDATA_NEXT_SESSION_POST_INTERVAL_KEY, interval);
                } catch (Exception e) {
                    LogUtil.w(e);
                }
            }

            // Exact, case-sensitive match, so "success" counts as failure.
            res = "Success".equals(result);

        } else {
            LogUtil.i("response data is empty, parse failed");
        }

        return res;
    }

    /**
     * Inflates in 1024-byte chunks into out until read returns -1. An IOException leaves res null,
     * and the inflater stream is closed in every case.
     */
    byte[] unzipData(byte[] data) {

        ByteArrayInputStream in = new ByteArrayInputStream(data);
        InflaterInputStream ins = new InflaterInputStream(in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int size = 1024;
        byte[] buff = new byte[size];
        int len = 0;
        byte[] res = null;
        try {
            while ((len = ins.read(buff, 0, size)) != -1) {
                out.write(buff, 0, len);
            }
            res = out.toByteArray();
            out.close();
            in.close();
        } catch (IOException e) {
            LogUtil.w(e);
        } finally {
            try {
                ins.close();
            } catch (IOException e) {
                LogUtil.w(e);
            }
        }

        return res;
    }
}
