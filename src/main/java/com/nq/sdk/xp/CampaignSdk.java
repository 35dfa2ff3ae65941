package com.nq.sdk.xp;

import android.app.Activity;
import android.content.Context;

import com.nq.sdk.xp.b.b.b;
import com.nq.sdk.xp.b.b.d;
import com.nq.sdk.xp.b.d.g;
import com.nq.sdk.xp.d.c;
import com.nq.sdk.xp.d.f;

/**
 * 
 * Entry class of the campaign SDK. Use it to initialize the SDK with a
 * {@link CampaignNotifyInterface} callback and to get the number of new
 * campaign items.
 * 
 * 
 */
public class CampaignSdk {
	/**
	 * Static state shared by all calls. initSDK fills it and sdkDestroy clears it, so the methods
	 * below depend on initSDK having run first.
	 */
	private static Context mContext = null;
	private static d eventDBAdapter; // 存储事件数据库
	private static b campaignDBAdapter; // 存储Application数据库
	private static CampaignNotifyInterface mCallBackForCampaign; // 回调方法

	public static CampaignNotifyInterface getCampaignCallBack() {
		return mCallBackForCampaign;
	}

	/**
	 * get new dialog campaign item number
	 * 
	 * @return new campaign number
	 */
	private static int getNewDialogCampaignNumber() {
		return campaignDBAdapter.c();
	}

	/**
	 * get new list campaign item number
	 * 
	 * @return new campaign number, 0 if the SDK is not initialized
	 */
	public static int getNewListCampaignNumber() {
		return campaignDBAdapter == null ? 0 : campaignDBAdapter.b();
	}

	/**
	 * Initializes the database adapters, stores the callback and connects to
	 * the server when the connect interval has passed.
	 */
	public static void initSDK(Context pContext, CampaignNotifyInterface callBack) {
		if (pContext == null) {
			return;
		}
		mContext = pContext;
		// Adapters are created once and kept across repeated initSDK calls. Only the callback is
		// replaced each time.
		if (campaignDBAdapter == null) {
			campaignDBAdapter = new b(mContext);
		}
		if (eventDBAdapter == null) {
			eventDBAdapter = new d(mContext);
		}
		mCallBackForCampaign = callBack;
		process();
	}

	/**
	 * Releases the database adapters and the callback.
	 */
	public static void sdkDestroy() {
		eventDBAdapter = null;
		campaignDBAdapter = null;
		mCallBackForCampaign = null;
	}

	private static void process() {
		long lastConnectTime = com.nq.sdk.xp.b.a_2.a(mContext).b("00003", 0L);
		// The stored interval is in hours. The default 24 gives 24 * 60 * 60 * 1000 = 86,400,000
		// ms.
		long lastConnectIntervalTime = com.nq.sdk.xp.b.a_2.a(mContext).b("005", 24l) * 60l * 60l
				* 1000l;
		if ((System.currentTimeMillis() - lastConnectTime) >= lastConnectIntervalTime && g.g(mContext)) {
			// Both branches run c.a. f.a runs first only when eventDBAdapter.d() returns true.
			if (eventDBAdapter.d()) {
				f.a(mContext, true, null);
				c.a(mContext, true, null, true);
			} else {
				c.a(mContext, true, null, true);
			}
		}
	}

	/**
	 * Shows nothing unless an activity is given, showdialog is true and g.j passes.
	 */
	private static void showCampaignDialog(Activity activity, boolean showdialog) {
		if (activity != null && showdialog && (g.j(mContext))) {
			new com.nq.sdk.xp.view.a_2(activity).show();
		}
	}

}
