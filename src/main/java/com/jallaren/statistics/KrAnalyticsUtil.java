package com.jallaren.statistics;

import android.content.Context;
import android.content.Intent;

import com.jallaren.cm.common.ServerEnv;
import com.jallaren.cm.util.Logger;
import com.nq.sdk.CommonDefine;
import com.nq.sdk.EnvType;
import com.nq.sdk.kr.AnalyticsAgent;
import com.nq.sdk.kr.receiver.NqKrReferrerReceiver;

/**
 * Thin static wrappers around the Kr AnalyticsAgent session and user calls.
 */
public class KrAnalyticsUtil {

	/**
	 * init kr analytics
	 * @param context
	 * @param partner  Promotion Partner
	 */
	public static void initKrAnalytics(Context context, String partner, boolean enableLog) {
		// Set promotion partner
		AnalyticsAgent.setPartner(context, partner);

		// Set environment type: 0 production, 1 release, 2 verify
		EnvType env = EnvType.PRODUCTION;
		// 0, 1 and 2 map to PRODUCTION, RELEASE and VERIFY. Any other value keeps PRODUCTION.
		switch (ServerEnv.env) {
			case 0 : {
				env = EnvType.PRODUCTION;
				break;
			}

			case 1 : {
				env = EnvType.RELEASE;
				break;
			}

			case 2 : {
				env = EnvType.VERIFY;
				break;
			}
			default :
				break;
		}
		// Change environment
		CommonDefine.changeEnv(env, context);
		
		// Change log
		CommonDefine.changePrintLog(enableLog);
	}

	/**
	 * While user begin to use your app, call start session
	 * 
	 * @param context
	 */
	public static void startSession(Context context) {
		AnalyticsAgent.onStartSession(context);
		Logger.log("KrAnalyticsUtil", "startSession");
	}

	/**
	 * While user leave your app/exit your app, call SessionEnd
	 * 
	 * @param context
	 */
	public static void endSession(Context context) {
		AnalyticsAgent.onEndSession(context);
		Logger.log("KrAnalyticsUtil", "endSession");
	}

	/**
	 * While user begin to use/install your app, call this method just once
	 * 
	 * @param context
	 */
	public static void newUser(Context context) {
		AnalyticsAgent.onNewUser(context);
		Logger.log("KrAnalyticsUtil", "newUser");
	}

	/**
	 * While user subscribes your service, the method should be execute
	 * 
	 * @param context
	 */
	public static void getSubscribeUser(Context context) {
		AnalyticsAgent.onSubscribeUser(context);
		Logger.log("KrAnalyticsUtil", "SubscribeUser");
	}
	
	/**
	 * Call kr_receiver to get install referrer data.
	 * @param context
	 * @param intent
	 */
	public static void callKrReceiver(Context context, Intent intent) {

		// Calls onReceive synchronously on a new instance with the caller's intent.
		NqKrReferrerReceiver receiver = new NqKrReferrerReceiver();
		receiver.onReceive(context, intent);
	}
}
