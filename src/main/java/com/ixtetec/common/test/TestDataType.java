package com.ixtetec.common.test;

public enum TestDataType {
	IMSI, IMEI, ANDROID_ID, OS_VERSION, WIFI_MAC, APP_ID, TRACKER_ID, PLATFORM_ID, VERSION_NAME
}
