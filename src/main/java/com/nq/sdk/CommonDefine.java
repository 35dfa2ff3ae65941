/*
 * Holds SDK-wide settings: the environment, the log and extra-test-file flags, and endpoint URLs
 * built from a classpath properties file. The static initializer loads url.properties and derives
 * the URLs for the default PRODUCTION environment. enableDebug and changeEnv switch the
 * environment and rebuild the URLs through setUrlValue, which also copies the URLs and flags into
 * com.ixtetec.CommonDefine. When changeEnv receives a different environment, it also wipes the SDK
 * preferences and the campaign and event databases.
 */
package com.nq.sdk;

import android.content.Context;

import com.ixtetec.xp.common.SdkPreferences;
import com.ixtetec.xp.common.db.CampaignDBAdapter;
import com.ixtetec.xp.common.db.EventDBAdapter;
import com.ixtetec.xp.common.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class CommonDefine {
	public static boolean PRINT_LOG = false;
	public static boolean ENABLE_EXTRA_TEST_FILE = false;

	/**
	 * Its toString, followed by "_XP" or "_KR", is the key that selects the URL prefixes in
	 * url.properties.
	 */
	private static EnvType CURRENT_ENV = EnvType.PRODUCTION;

	public final static String BUILD_VERSION = "2229";
	public final static String SDK_VERSION = "1.2.00";
	public final static String PROTOCOL_VERSION = "1.2.00";

	public static String GET_CAMPAIGN_LIST_URL;
	public static String GET_REWARD_LIST_URL;
	public static String UPLOAD_EVENT_URL;
	public static String KR_URL;

	// properties
	private static Properties PROPERTIES_URL = new Properties();

	// init properties
	static {
		// Load failures are only printed; with no resource, the lookups return null and the URLs
		// start with the text "null".
		try {
			initProperties(PROPERTIES_URL, "url.properties");
			setUrlValue();
			LogUtil.i("CURRENT_ENV:" + CURRENT_ENV);
			LogUtil.i("PRINT_LOG:" + PRINT_LOG);
			LogUtil.i("ENABLE EXTRA TEST FILE:" + ENABLE_EXTRA_TEST_FILE);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	private CommonDefine() {

	}

	/**
	 * The URL fields are rebuilt here for the new environment. A later changeEnv(RELEASE) is then a
	 * no-op.
	 */
	public static void enableDebug() {
		ENABLE_EXTRA_TEST_FILE = true;
		CURRENT_ENV = EnvType.RELEASE;
		PRINT_LOG = true;
		setUrlValue();
	}

	public static void changeEnableExtraTestFile(boolean isEnable) {
		ENABLE_EXTRA_TEST_FILE = isEnable;
		LogUtil.i("CHANGE ENABLE EXTRA TEST FILE:" + ENABLE_EXTRA_TEST_FILE);
	}

	public static void changePrintLog(boolean isPrintLog) {
		PRINT_LOG = isPrintLog;
		// Mirrors the flag into the other CommonDefine so both log switches agree.
		com.ixtetec.CommonDefine.PRINT_LOG = isPrintLog;
		LogUtil.i("CHANGE PRINT_LOG:" + PRINT_LOG);
	}

	/**
	 * change env，clear product/task/tracking db
	 * 
	 * @param context
	 * @param envType
	 * @return
	 */
	public static boolean changeEnv(EnvType envType, Context context) {
		boolean isChangedEnv = false;

		// Requesting the environment already in use returns false and clears nothing.
		if (CURRENT_ENV.equals(envType)) {
			LogUtil.i("current env:" + CURRENT_ENV);
		} else {
			try {
				if (EnvType.DEVELOP.equals(envType)) { // 开发
					CURRENT_ENV = EnvType.DEVELOP;
					PRINT_LOG = true;
					ENABLE_EXTRA_TEST_FILE = true;
					setUrlValue();
					isChangedEnv = true;
				} else if (EnvType.RELEASE.equals(envType)) { // 发布
					CURRENT_ENV = EnvType.RELEASE;
					PRINT_LOG = true;
					ENABLE_EXTRA_TEST_FILE = true;
					setUrlValue();
					isChangedEnv = true;
				} else if (EnvType.VERIFY.equals(envType)) { // 校验
					CURRENT_ENV = EnvType.VERIFY;
					PRINT_LOG = true;
					ENABLE_EXTRA_TEST_FILE = true;
					setUrlValue();
					isChangedEnv = true;
				} else if (EnvType.PRODUCTION.equals(envType)) { // 正式
					CURRENT_ENV = EnvType.PRODUCTION;
					PRINT_LOG = false;
					ENABLE_EXTRA_TEST_FILE = false;
					setUrlValue();
					isChangedEnv = true;
				}

				// The clearing runs for any differing envType, including one that matches no
				// branch, such as null, which then returns false.
				LogUtil.i("clear db & cache");
				// clear product db
				SdkPreferences.getInstance(context).clearAll();

				// clear task db
				CampaignDBAdapter taskDB = new CampaignDBAdapter(context);
				taskDB.delete(null, null);

				// clear tracking db
				EventDBAdapter trackingDB = new EventDBAdapter(context);
				trackingDB.delete(null, null);

				if (isChangedEnv) {
					LogUtil.i("CHANGE CURRENT_ENV:" + CURRENT_ENV);
				}
			} catch (Exception e) {
				// Any exception here returns false, even when CURRENT_ENV and the URLs were
				// already switched before the clearing failed.
				isChangedEnv = false;
				e.printStackTrace();
			}
		}
		return isChangedEnv;
	}

	/**
	 * current env string
	 * 
	 * @return
	 */
	public static String getCurrentEnv() {
		return CURRENT_ENV.toString();
	}

	/**
	 * get urlPrefix by env
	 * 
	 * @return
	 */
	private static String getUrlPrefixByEnv(String key) {
		return PROPERTIES_URL.getProperty(key);
	}

	/**
	 * load properties from the classpath resource /com/nq/sdk/
	 * 
	 * @param properties
	 * @param fileName
	 */
	private static void initProperties(Properties properties, String fileName) {
		InputStream fis = null;

		try {
			// The leading slash makes the path absolute on the classpath, so the file must sit at
			// /com/nq/sdk/url.properties.
			fis = CommonDefine.class.getResourceAsStream("/com/nq/sdk/" + fileName);
			properties.load(fis);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * set url value
	 */
	private static void setUrlValue() {
		// If CURRENT_ENV prints as RELEASE, the keys are "RELEASE_XP" and "RELEASE_KR".
		String xpUrlPrefixByEnv = getUrlPrefixByEnv(CURRENT_ENV + "_XP");
		String krUrlPrefixByEnv = getUrlPrefixByEnv(CURRENT_ENV + "_KR");

		LogUtil.i("XP URL:" + xpUrlPrefixByEnv);
		LogUtil.i("KR URL:" + krUrlPrefixByEnv);

		// Each XP endpoint is the prefix plus a fixed path; a prefix P gives P/product/get_list.
		GET_CAMPAIGN_LIST_URL = xpUrlPrefixByEnv + "/product/get_list";
		GET_REWARD_LIST_URL = xpUrlPrefixByEnv + "/product/reward";
		UPLOAD_EVENT_URL = xpUrlPrefixByEnv + "/tracking/upload";

		KR_URL = krUrlPrefixByEnv;
		com.ixtetec.CommonDefine.setUrlValue(xpUrlPrefixByEnv, krUrlPrefixByEnv);
		com.ixtetec.CommonDefine.PRINT_LOG = PRINT_LOG;
		com.ixtetec.CommonDefine.ENABLE_EXTRA_TEST_FILE = ENABLE_EXTRA_TEST_FILE;
	}

}
