/*
 * Provides a lazily created singleton that, on first access, reads an XML file from external
 * storage and feeds it to a LocalTestDataParser, then hands out single override values by
 * TestDataType. The parse runs only once, inside getInstance, so a file added later is not seen
 * until the process restarts. getTestData returns an empty string for every type when
 * CommonDefine.ENABLE_EXTRA_TEST_FILE is off, so callers fall back to real values.
 */
package com.ixtetec.common.test;

import android.os.Environment;
import android.util.Xml;

import com.ixtetec.CommonDefine;
import com.ixtetec.xp.common.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class LocalTest {

	private static final String TEST_FILE_PATH = "/xpkr-sdk-test/xpkr-sdk-test.xml";
	
	private LocalTestDataParser parser;
	private static LocalTest localTest;
	
	private LocalTest() {

	}
	
	/**
	 * Synchronized so that concurrent first calls create and parse only one instance.
	 */
	public static synchronized LocalTest getInstance() {
		if (localTest == null) {
			localTest = new LocalTest();
			localTest.parseData();
		}
		return localTest;
	}
	
	private void parseData() {
		
		// The parser is created before the file check, so getParser returns a parser even when no
		// file exists.
		parser = new LocalTestDataParser();
		String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() +  TEST_FILE_PATH;
		LogUtil.i("Test file path:" + filePath);
		File file = new File(filePath);
		// A missing file leaves the parser without input, and read or parse errors are only
		// logged, so getInstance never fails.
		if (file.exists()) {
			FileInputStream inputStream = null; 
			try {
				inputStream = new FileInputStream(file);
				byte buffer[] = new byte[(int)file.length()];
				inputStream.read(buffer);  
				String text = new String(buffer);
				
				Xml.parse(text, parser);
				
			} catch (Exception e) {
				LogUtil.w(e);
			}
			finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						LogUtil.w(e);
					}
				}
			}    
		}
	}

	public LocalTestDataParser getParser() {
		return parser;
	}
	
	public String getTestData(TestDataType testDataType) {
		// Stays null for any enum constant not listed in the switch.
		String data = null;
		if (!CommonDefine.ENABLE_EXTRA_TEST_FILE) {
			data = "";
			return data;
		}
		
		if (parser != null) {
			switch (testDataType) {
			case IMSI:
				data = parser.getImsi();
				break;
			case IMEI:
				data = parser.getImei();
				break;
				
			case ANDROID_ID:
				data = parser.getAndroidId();
				break;
				
			case OS_VERSION:
				data = parser.getOsVersion();
				break;
			case WIFI_MAC:
				data = parser.getWifiMacAddr();
				break;
			case APP_ID:
				data = parser.getAppId();
				break;
			case TRACKER_ID:
				data = parser.getTrackerId();
				break;
			case PLATFORM_ID:
				data = parser.getPlatformId();
				break;
			case VERSION_NAME:
				data = parser.getVersionName();
				break;
			}
		}
		
		
		return data;
	}
}
