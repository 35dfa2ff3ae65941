package com.jallaren.statistics;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jallaren.cm.util.Logger;
import com.jallaren.exception.NqApplication;
import com.jallaren.cm.main.ui.TrackerName;

/**
 * GA event names and static senders. Every sender creates a new NqApplication, takes the
 * APP_TRACKER tracker from it and sends one hit. Any exception is printed and the hit is dropped.
 */
public class GAEvent {

	/**
	 * for Google Analytics
	 */
	public static final String PROPERTY_ID = "UA-00000000-0";
	public static final String Test_ID = "UA-00000000-1";

	/**
	 * splash
	 */
	public static final String ShowSplash = "ShowSplash";

	public static final String ShowSettings = "ShowSettings";
	public static final String ShowBlockRules = "ShowBlockRules";
	public static final String ShowBlockedSMS = "ShowBlockedSMS";
	public static final String ShowBlockedCalls = "ShowBlockedCalls";

	public static final String TAG = "GA:";
	/**
	 * GA ad category
	 */
	public static final String CATEGORY = "CATEGORY";
	/**
	 * Categories meant for sendAdEvent.
	 */
	public static final String CATEGORY_AD_SHOW = "Ad Impressions";
	public static final String CATEGORY_AD_CLICK = "Ad Clicks";
	public static final String CB_Test_CATEGORY = "CB_CATEGORY";

	public static final String RequestConnect = "RequestConnect";
	public static final String ConnectSuccess = "ConnectSuccess";
	public static final String ConnectFail = "ConnectFail";

	/**
	 * click one of the mode
	 */
	public static final String ClickBlockMode = "ClickBlockMode";

	/**
	 * select one of the method to reject calls
	 */
	public static final String SelectBlockMode = "SelectBlockMode";

	/**
	 * turn on block one ring call
	 */
	public static final String ClickBlockOneRingSwitch = "ClickBlockOneRingSwitch";

	/**
	 * click one of the methods to reject, delete and reject
	 */
	public static final String ClickRejectWay = "ClickRejectWay";

	/**
	 * select one of the methods to reject, message or delete
	 */
	public static final String SelectRejectWay = "SelectRejectWay";

	/**
	 * turn on block SMS
	 */
	public static final String ClickBlockSMSSwitch = "ClickBlockSMSSwitch";
	/**
	 * turn on the block notification
	 */
	public static final String ClickBlockNotificationSwitch = "ClickBlockNotificationSwitch";
	/**
	 * values of blocked one ring call
	 */
	public static final String BlockedOneRingCall = "BlockedOneRingCall";

	/**
	 * call log click one call record
	 */
	public static final String ClickOneBlockedCall = "ClickOneBlockedCall";
	public static final String ClickClearBlockedCalls = "ClickClearBlockedCalls";

	/**
	 * display dialog to choose the method to make sure where to browser
	 * incontacted call log, CM or system
	 */
	public static final String OperateBlockedCallDialog = "OperateBlockedCallDialog";

	/**
	 * click one SMS list items, to make pop-up buttons : restore to inbox/clear
	 * blocking sms list/delete from blacklist
	 */
	public static final String ClickOneBlockedSMS = "ClickOneBlockedSMS";

	/**
	 * long click one sms item
	 */
	public static final String LongClickOneBlockedSMS = "LongClickOneBlockedSMS";

	/**
	 * show dialog of restore to inbox, clear blocked sms list, delete blocked
	 * sms list
	 */
	public static final String OperateBlockedSMSDialog = "OperateBlockedSMSDialog";

	/**
	 * click clear blocked sms, will shows up button
	 */
	public static final String ClickClearBlockedSMS = "ClickClearBlockedSMS";

	/**
	 * Blocked sms item, showing blocked details
	 */
	public static final String ShowBlockedSMSDetail = "ShowBlockedSMSDetail";

	/**
	 * real operate result of restore to inbox, clear blocked sms list, delete
	 * blocked sms list
	 */
	public static final String OperateMoreOnSMSDetail = "OperateMoreOnSMSDetail";

	/**
	 * 安装保险箱
	 */
	public static final String OperateGuideInstallVault = "OperateGuideInstallVault";
	/**
	 * 操作是否恢复短信到收件箱
	 */
	public static final String ClickRestoreToInboxBtn = "ClickRestoreToInboxBtn";
	/**
	 * 显示菜单
	 */
	public static final String ClickMore = "ClickMore";
	/**
	 * 选择菜单
	 */
	public static final String OperateMore = "OperateMore";

	/**
	 * 打开feedback弹框
	 */
	public static final String PopRateDialog = "PopRateDialog";
	/**
	 * feedback 给出评分
	 */
	public static final String ClickRateDialog = "ClickRateDialog";
	/**
	 * Advertisement
	 * 
	 */
	public static final String AD_FACEBOOK_SHOW = "More Page Facebook Ad Show";
	public static final String AD_FACEBOOK_CLICK = "More Page Facebook Ad Click";

	/**
	 * Format pattern for the ad label. For example, String.format(AD_FACEBOOK_LABEL_POSITON, 2)
	 * gives "The 2 ad".
	 */
	public static final String AD_FACEBOOK_LABEL_POSITON = "The %s ad";

	/**
	 * The category is always the literal CATEGORY constant; only the action varies. No label or
	 * value is attached.
	 */
	public static void sendEvent(String action) {
		try {
			NqApplication application = new NqApplication();
			Tracker tracker = application.getTracker(TrackerName.APP_TRACKER);
			tracker.send(new HitBuilders.EventBuilder().setCategory(CATEGORY).setAction(action).build());
			Logger.log(TAG, action);
		} catch (Exception ex) {
			ex.printStackTrace();
			Logger.log(TAG, "GA catch exception " + action);
		}
	}

	/**
	 * for ad
	 * 
	 * @param category
	 * @param action
	 * @param label
	 */
	public static void sendAdEvent(String category, String action, String label) {
		// Sends category, action and label with no numeric value.
		try {
			NqApplication application = new NqApplication();
			Tracker tracker = application.getTracker(TrackerName.APP_TRACKER);
			tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
			Logger.log(TAG, CATEGORY_AD_SHOW + ":" + category + "---Action:" + action + "---Label:" + label);
		} catch (Exception ex) {
			ex.printStackTrace();
			Logger.log(TAG, "GA ad catch exception " + action);
		}
	}

	/**
	 * Same as the three-argument form, but also attaches a numeric value.
	 */
	public static void sendAdEvent(String category, String action, String label, long value) {
		try {
			NqApplication application = new NqApplication();
			Tracker tracker = application.getTracker(TrackerName.APP_TRACKER);
			tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build());
			Logger.log(TAG, CATEGORY_AD_SHOW + ":" + category + "---Action:" + action + "---Label:" + label);
		} catch (Exception ex) {
			ex.printStackTrace();
			Logger.log(TAG, "GA ad catch exception " + action);
		}
	}

	/**
	 * screenName is handed to the tracker before the event is built. Failures are only printed,
	 * and unlike the other senders, nothing is logged.
	 */
	public static void sendGAEvent(String screenName, String category, String action, long value, String label) {
		try {
			NqApplication application = new NqApplication();
			Tracker tracker = application.getTracker(TrackerName.APP_TRACKER);
			tracker.setScreenName(screenName);
			tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setValue(value).setLabel(label).build());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
