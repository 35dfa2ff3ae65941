package com.jallaren;

import java.util.Properties;

/** Process-wide values: the build's identity, debug switches and the state of the last server exchange. */
public class AppConfig
{
	public static Properties config;

	public static boolean debugMode = false;
	public static boolean debug = false;
	public static boolean loggingEnabled = false;
	public static boolean useCustomIds = false;
	public static boolean useDbVersions = false;
	public static boolean useStoredDbVersions = false;
	public static boolean serviceEnabled = false;
	public static boolean keywordFilterOn = false;
	public static boolean subscribeFilter = false;
	public static boolean yellowPageUpdating = false;
	public static boolean paymentPending = false;
	public static boolean paymentPendingFallback = false;

	public static String pid = "";
	public static String productId = "";
	public static String osName = "android";
	public static String channelCode = "";
	public static String seqId = "";
	public static String lastSeqId = "";
	public static String statusText = "";
	public static String policyText = "";
	public static String multiCostTip = "";
	public static String updateOkMessage = null;
	public static String subscribeRegex = "";
	public static String keywordPattern = "";
	public static String presetOptionId = null;
	public static String imeiValue = "";
	public static String imsiValue = "";
	public static String[] defaultKeywords = new String[0];

	public static int paymentResult = 0;
	public static int lastResultCode = 0;
	public static int statusCode = -1;
	public static int presetOptionIndex = -1;
}
