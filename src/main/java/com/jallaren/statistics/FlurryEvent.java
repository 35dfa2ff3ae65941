package com.jallaren.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.jallaren.CommonUtil;
import com.jallaren.cm.util.Logger;
import com.jallaren.cm.util.PrefKey;
import com.jallaren.cm.util.SettingsManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Event-name constants plus helpers that send a Flurry event with UID, LANG, CH and, when
 * available, MCC/MNC parameters attached.
 */
public class FlurryEvent {
	public static final String TAG = "Flurry:";

	/**
	 * user begin to connect internet
	 */
	public static final String RequestConnect = "RequestConnect";
	/**
	 * show block setting
	 */
	public static final String ShowSettings = "ShowSettings";
	/**
	 * select one mode
	 */
	public static final String SelectBlockMode = "SelectBlockMode";
	/**
	 * turn one ring call block on
	 */
	public static final String ClickBlockOneRingSwitch = "ClickBlockOneRingSwitch";

	/**
	 * turn SMS block on
	 */
	public static final String ClickBlockSMSSwitch = "ClickBlockSMSSwitch";

	/**
	 * turn block notification on
	 */
	public static final String ClickBlockNotificationSwitch = "ClickBlockNotificationSwitch";

	/**
	 * show the block rule
	 */
	public static final String ShowBlockRules = "ShowBlockRules";

	/**
	 * show the blocked call log
	 */
	public static final String ShowBlockedCalls = "ShowBlockedCalls";

	/**
	 * show a dialog to choose one method to browse call log: through CM or
	 * system
	 */
	public static final String OperateBlockedCallDialog = "OperateBlockedCallDialog";

	/**
	 * show a dialog to choose which choose is to restore to inbox(CM support
	 * this), clear all the block call log(only CM support this) or clean all
	 * the call log(system support this)
	 */
	public static final String ClickOneBlockedCall = "ClickOneBlockedCall";

	/**
	 * clear all the blocked call log
	 */
	public static final String ClickClearBlockedCalls = "ClickClearBlockedCalls";

	/**
	 * show the blocked sms
	 */
	public static final String ShowBlockedSMS = "ShowBlockedSMS";

	/**
	 * show dialog to choose which choose is to restore to inbox(CM support
	 * this), clear all the block call log(only CM support this) or clean all
	 * the call log(system support this)
	 */
	public static final String ClickOneBlockedSMS = "ClickOneBlockedSMS";

	/**
	 * press some delete sms
	 */
	public static final String LongClickOneBlockedSMS = "LongClickOneBlockedSMS";

	/**
	 * show the the operate result of dialog, which choose is to restore to
	 * inbox(CM support this) clear all the block call log(only CM support this)
	 * or clean all the call log(system support this)
	 */
	public static final String OperateBlockedSMSDialog = "OperateBlockedSMSDialog";

	/**
	 * show all the blocked sms when click one
	 */
	public static final String ShowBlockedSMSDetail = "ShowBlockedSMSDetail";

	/**
	 * press clear blocked sms button, to make pop-up button
	 */
	public static final String ClickClearBlockedSMS = "ClickClearBlockedSMS";

	public static final String OperateMoreOnSMSDetail = "OperateMoreOnSMSDetail";

	/**
	 * need connect to internet FailedMode detail ConnectFailed
	 */
	public static final String ConnectFail = "ConnectFail";

	/**
	 * need connect to internet SuccessMode detail
	 */
	public static final String ConnectSuccess = "ConnectSuccess";

	/**
	 * click one of the mode
	 */
	public static final String ClickBlockMode = "ClickBlockMode";

	/**
	 * click one of methods to reject, message or delete and reject
	 */
	public static final String ClickRejectWay = "ClickRejectWay";

	/**
	 * select one of methods to reject, message or delete
	 */
	public static final String SelectRejectWay = "SelectRejectWay";

	/**
	 * a one ring call was blocked
	 */
	public static final String BlockedOneRingCall = "BlockedOneRingCall";

	/**
	 * display splash
	 */
	public static final String ShowSplash = "ShowSplash";

	/**
	 * install vault, and start vault from block call activity
	 */
	public static final String OperateGuideInstallVault = "OperateGuideInstallVault";

	/**
	 * when click the restore to inbox button CM support this。操作是否恢复短信到收件箱
	 */
	public static final String ClickRestoreToInboxBtn = "ClickRestoreToInboxBtn";

	/**
	 * Open More Menu(显示菜单)
	 */
	public static final String ClickMore = "ClickMore";

	/**
	 * Click More Menu Item(选择菜单)
	 */
	public static final String OperateMore = "OperateMore";

	/**
	 * 点开滚动的每个短信的详情
	 */
	public static final String ClickMoreOnSMSDetail = "ClickMoreOnSMSDetail";

	/**
	 * Flurry API key
	 */
	public static final String STR_API_KEY = "YOUR_FLURRY_API_KEY";

	/**
	 * 打开弹框出现以为feeback评分
	 */
	public static final String PopRateDialog = "PopRateDialog";

	/**
	 * 点击事件:Rate evaluate
	 */
	public static final String ClickRateDialog = "ClickRateDialog";

	/**
	 * Prefix for the indexed sub-event keys: "SubId0", "SubId1", and so on.
	 */
	private static final String EVENT_SUB_ID = "SubId";

	/**
	 * send flurry event
	 * 
	 * @param context
	 * @param eventId
	 * @param subEventId
	 */
	public static void sendEvent(Context context, String eventId, String... subEventId) {

		// A null eventId sends nothing.
		if (eventId == null) {
			return;
		}

		// This is null only if a caller passes an explicit null array. A call with no extra
		// arguments gets an empty array and still sends the event.
		if (subEventId == null) {
			return;
		}

		// Both settings are applied on every call, before the event is built.
		FlurryAgent.setUseHttps(true);
		FlurryAgent.setLogEnabled(false);

		try {
			// A fresh map is built per call, so parameters from one event never leak into the
			// next.
			Map<String, String> conditionalValues = new HashMap<String, String>();
			// add uid to event
			SettingsManager cmPreferences = SettingsManager.getInstance(context);
			String uid = cmPreferences.preferences.getString(PrefKey.uid, "");
			conditionalValues.put("UID", uid);

			// get language
			String lang = CommonUtil.getLanguage();
			conditionalValues.put("LANG", lang);

			// Get channel
			String ch = CommonUtil.getChannelCode(context);
			// An empty or null channel is replaced by the fixed default "1979".
			ch = TextUtils.isEmpty(ch) ? "1979" : ch;
			conditionalValues.put("CH", ch);

			// Get mcc and mnc
			String mccMnc = CommonUtil.getSecondaryId(context.getApplicationContext());

			int simLength = mccMnc.length();

			// Only values longer than six characters are split. For example, "310260123" gives MCC
			// "310" and MNC "26". The MNC is always the two characters at 3..4. Values of six
			// characters or fewer add no MCC/MNC.
			if (!TextUtils.isEmpty(mccMnc) && simLength > 6) {
				String mcc = mccMnc.substring(0, 3);
				String mnc = mccMnc.substring(3, 5);
				conditionalValues.put("MCC", mcc);
				conditionalValues.put("MNC", mnc);
			}

			Logger.log(TAG, eventId + "  -----------begin------------------");

			// The keys use a zero-based index, while the log numbering starts at 1. Duplicate sub
			// ids still get separate keys, e.g. "SubId0" and "SubId1".
			for (int i = 0, size = subEventId.length; i < size; i++) {
				String tmpEventId = subEventId[i];
				conditionalValues.put(EVENT_SUB_ID + i, tmpEventId);
				Logger.log(TAG, eventId + " subEventIds: " + (i + 1) + ":" + tmpEventId);
			}

			// The "SubId" prefix keeps sub-event keys from colliding with UID, LANG, CH, MCC and
			// MNC.
			FlurryAgent.logEvent(eventId, conditionalValues);

			Logger.log(TAG, eventId + "  subEventIds.length   " + subEventId.length);
			Logger.log(TAG, eventId + "  UID  " + conditionalValues.get("UID"));
			Logger.log(TAG, eventId + "  MCC  " + conditionalValues.get("MCC"));
			Logger.log(TAG, eventId + "  CH  " + conditionalValues.get("CH"));
			Logger.log(TAG, eventId + "  LANG  " + conditionalValues.get("LANG"));
			Logger.log(TAG, eventId + "  MNC  " + conditionalValues.get("MNC"));
			Logger.log(TAG, eventId + "  ------------ending----------------");
		} catch (Exception ex) {
			ex.printStackTrace();
			Logger.log(TAG, eventId + "flurry error:catch exception");
		}
	}

	/**
	 * Wraps a single event in its own session opened with STR_API_KEY. sendEvent catches its own
	 * exceptions, so onEndSession runs unless onStartSession itself throws.
	 */
	public static void sendEventIncludeStartStop(Context context, String eventId, String... subEventId) {
		try {
			FlurryAgent.onStartSession(context, STR_API_KEY);
			sendEvent(context, eventId, subEventId);
			FlurryAgent.onEndSession(context);
		} catch (Exception ex) {
			ex.printStackTrace();
			Logger.log(TAG, eventId + "flurry error:catch sendEventIncludeStartStop  exception");
		}
	}
}
