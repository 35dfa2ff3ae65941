package com.ixtetec;

import com.ixtetec.xp.common.util.LogUtil;

import java.io.InputStream;
import java.util.Properties;

/**
 * Static SDK configuration. The server URLs are built from the PRODUCTION prefixes in
 * /com/nq/sdk/url.properties; com.nq.sdk.CommonDefine.changeEnv sets the prefixes of another
 * environment through setUrlValue.
 */
public class CommonDefine {
	public static boolean PRINT_LOG = false;
	public static boolean ENABLE_EXTRA_TEST_FILE = false;

	public final static String BUILD_VERSION = "3244";
	public final static String SDK_VERSION = "5.0.4";

	public static String GET_CAMPAIGN_LIST_URL;
	public static String GET_REWARD_LIST_URL;
	public static String GET_CUSTOM_LIST_URL;
	public static String GET_PROMOTION_LIST_URL;
	public static String UPLOAD_EVENT_URL;
	public static String UPGRADE_CHECK_URL;
	public static String NATIVE_API_URL;
	public static String NATIVE_API_PREVIEW_URL;

	public static String KR_URL;
	public static String AUTHENTICATE_URL;
	public static String MESSAGE_URL;
	public static String EVENT_URL;

	static {
		Properties properties = new Properties();
		InputStream in = null;
		try {
			in = CommonDefine.class.getResourceAsStream("/com/nq/sdk/url.properties");
			properties.load(in);
			in.close();
		} catch (Exception e) {
			LogUtil.w(e);
		}
		setUrlValue(properties.getProperty("PRODUCTION_XP"), properties.getProperty("PRODUCTION_KR"));
	}

	private CommonDefine() {
	}

	public static void setUrlValue(String xpUrlPrefix, String krUrlPrefix) {
		GET_CAMPAIGN_LIST_URL = xpUrlPrefix + "/product/get_list";
		GET_REWARD_LIST_URL = xpUrlPrefix + "/product/reward";
		GET_CUSTOM_LIST_URL = xpUrlPrefix + "/product/custom";
		GET_PROMOTION_LIST_URL = xpUrlPrefix + "/product/promotion";
		UPLOAD_EVENT_URL = xpUrlPrefix + "/tracking/upload";
		UPGRADE_CHECK_URL = xpUrlPrefix + "/product/upgrade";
		NATIVE_API_URL = xpUrlPrefix + "/product/native";
		NATIVE_API_PREVIEW_URL = xpUrlPrefix + "/product/native_preview";

		KR_URL = krUrlPrefix;
		AUTHENTICATE_URL = krUrlPrefix + "/authenticate";
		MESSAGE_URL = krUrlPrefix + "/message";
		EVENT_URL = krUrlPrefix + "/event";
	}
}
