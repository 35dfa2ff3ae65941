/*
 * Supplies localized UI text by loading an XML string table bundled as a classpath resource and
 * caching it in a static map keyed by resource id. getText drives everything: init works out the
 * language file name from the publisher language and clears the cache when that name differs from
 * the one last requested. When the map is empty, init reloads it through getString, getAsString
 * and doParseXml. A lookup that misses returns the id itself, so callers get the id back instead
 * of null.
 */
package com.ixtetec.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.ixtetec.xp.common.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class AssetsText {
	private static final String ASSETS_PATH = "/com/ixtetec/common/assets/";
	private static final String DEFAULT_TEXT_FILE = "lang_en.xml";
	private static String sCurrentLanguage = null;

	public static final String SDK_UPGRADE_TITLE = "sdk_upgrade_title";
	public static final String SDK_UPGRADE_DESC = "sdk_upgrade_desc";
	public static final String SDK_UPGRADE_CONFIRM = "sdk_upgrade_confirm";
	public static final String SDK_UPGRADE_CANCEL = "sdk_upgrade_cancel";

	public static final String SDK_FORCE_UPGRADE_TITLE = "sdk_force_upgrade_title";
	public static final String SDK_FORCE_UPGRADE_DESC = "sdk_force_upgrade_desc";
	public static final String SDK_FORCE_UPGRADE_CONFIRM = "sdk_force_upgrade_confirm";

	public static final String SDK_PIRACY_TITLE = "sdk_piracy_title";
	public static final String SDK_PIRACY_DESCRIPTION = "sdk_piracy_description";
	public static final String SDK_PIRACY_CONFIRM = "sdk_piracy_confirm";
	public static final String SDK_PIRACY_CANCEL = "sdk_piracy_cancel";
	
	public static final String SDK_CONTINUE = "sdk_continue";

	public static final String network_timeout = "network_timeout";
	public static final String download_app_lackspace = "download_app_lackspace";

	public static final String sdk_network_for_downloading = "sdk_network_for_downloading";
	public static final String downloadcoins_empty_tip1 = "downloadcoins_empty_tip1";
	public static final String SDK_POPULAR_TOOLS = "sdk_popular_tools";
	public static final String sdk_set_free = "sdk_set_free";
	public static final String sdk_download_free = "sdk_download_free";
	public static final String sdk_txt_reward_gift = "sdk_txt_reward_gift";
	public static final String sdk_btn_reward_get = "sdk_btn_reward_get";
	public static final String sdk_no_data = "sdk_no_data";
	public static final String sdk_install = "sdk_install";

	public static final String sdk_not_find_webview = "sdk_not_find_webview";

	public static final String sdk_safe_download_title = "sdk_safe_download_title";
	public static final String sdk_recommend = "sdk_recommend";

	/**
	 * Shared cache filled only by doParseXml; if loading yields nothing it stays empty, and init
	 * retries the load on every getText call.
	 */
	private static HashMap<String, String> sResouceId2TextMap = new HashMap<String, String>();

	private static void doParseXml(String xmlData) {
		try {
			XmlPullParser parser = getXmlPullParser(xmlData);
			if (parser == null) {
				return;
			}

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					// Each string element adds one entry: its first attribute, whatever its name,
					// becomes the key and its text the value, and a repeated key keeps the last
					// value.
					if (name.equals("string")) {
						String resouce_id = parser.getAttributeValue(0);
						String text_value = parser.nextText();
						sResouceId2TextMap.put(resouce_id, text_value);
					}
					break;
				}
				eventType = parser.next();
			}

		} catch (Exception e) {
			LogUtil.w(e);
		}
	}

	/**
	 * Falls back in order from the requested file to one named after the device locale language
	 * and then to lang_en.xml, returning an empty string if none exists or reading fails.
	 */
	private static String getAsString(String textFileName) {
	    InputStream in = getAssetStream("string/" + textFileName);
	    if (in == null) {
	        in = getAssetStream("string/" + String.format("lang_%s.xml", Locale.getDefault().getLanguage()));
	    }
	    if (in == null) {
	        in = getAssetStream("string/" + DEFAULT_TEXT_FILE);
	    }
	    
		if (in == null) {
			return "";
		}

		String result = "";
		try {
			// available() only sizes the buffer; the loop reads until end of stream in 1024-byte
			// chunks.
			ByteArrayOutputStream out = new ByteArrayOutputStream(
					in.available());
			byte[] temp = new byte[1024];
			int size = 0;
			while ((size = in.read(temp)) != -1) {
				out.write(temp, 0, size);
			}

			// Bytes are decoded with the platform default charset.
			result = new String(out.toByteArray());
			out.close();
		} catch (Exception e) {
			LogUtil.w(e);
			result = "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					LogUtil.w(e);
				}
			}
		}

		return result;
	}

	public static InputStream getAssetStream(String name) {
		return AssetsText.class.getResourceAsStream(ASSETS_PATH + name);
	}

	private static String getLanguageFileName(Context context) {
		return String.format("lang_%s.xml", MobileInfoUtils.getPublisherLanguage(context));
	}

	private static String getString(Context context) {
		// Recorded before loading so that init compares later calls against the language that was
		// requested, even when a fallback file is what actually loaded.
		sCurrentLanguage = getLanguageFileName(context);
		String ret = getAsString(sCurrentLanguage);
		// Reached only when getAsString found no file at all or could not read one, since its own
		// fallbacks already end at the default file.
		if (TextUtils.isEmpty(ret)) {
			ret = getAsString(DEFAULT_TEXT_FILE);
		}
		return ret;
	}

	public final static CharSequence getText(Context context, String resourceId) {
		init(context);
		String value = sResouceId2TextMap.get(resourceId);
		return !TextUtils.isEmpty(value) ? value : resourceId;
	}

	private static XmlPullParser getXmlPullParser(String xmlData) {
		XmlPullParser parser = null;
		// Empty input yields null, which doParseXml treats as nothing to load.
		if (!TextUtils.isEmpty(xmlData)) {
			try {
				XmlPullParserFactory factory = XmlPullParserFactory
						.newInstance();
				XmlPullParser newParser = factory.newPullParser();
				newParser.setInput(new StringReader(xmlData));
				parser = newParser;
			} catch (Exception e) {
				LogUtil.w(e);
			}
		}

		return parser;
	}

	private static void init(Context context) {
		// Example: after lang_en.xml was requested, a publisher language change to fr gives
		// lang_fr.xml, which differs, so the map is cleared and reloaded below.
		if (!TextUtils.isEmpty(sCurrentLanguage)) {
			if (!TextUtils.equals(getLanguageFileName(context), sCurrentLanguage)) {
				sResouceId2TextMap.clear();
			}
		}
		
		if (sResouceId2TextMap.size() <= 0) {
			String xmlString = getString(context);
			doParseXml(xmlString);
		}
	}

}
