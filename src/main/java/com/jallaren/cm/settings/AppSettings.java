package com.jallaren.cm.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.preference.PreferenceManager;

import com.jallaren.exception.NqApplication;
import com.jallaren.mm.R;

/**
 * The app's settings, kept in the default preferences file so that the preference screens and
 * this class read the same keys. One value read under several names is stored under one key.
 */
public class AppSettings
{
	public static int pendingUpgradeAction = 0;

	private final Context context;
	private final SharedPreferences prefs;

	public AppSettings()
	{
		Context app = NqApplication.getInstance();
		context = app != null ? app : android.app.ActivityThread.currentApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	private boolean b(String key, boolean def) { return prefs.getBoolean(key, def); }
	private int i(String key, int def) { return prefs.getInt(key, def); }
	private long l(String key, long def) { return prefs.getLong(key, def); }
	private String s(String key, String def) { return prefs.getString(key, def); }
	private void put(String key, boolean v) { prefs.edit().putBoolean(key, v).commit(); }
	private void put(String key, int v) { prefs.edit().putInt(key, v).commit(); }
	private void put(String key, long v) { prefs.edit().putLong(key, v).commit(); }
	private void put(String key, String v) { prefs.edit().putString(key, v).commit(); }

	public boolean containsKey(String key) { return prefs.contains(key); }
	public boolean hasFlag(String key) { return containsKey(key); }
	public void removeKey(String key) { prefs.edit().remove(key).commit(); }
	public void clearFlag(String key) { removeKey(key); }
	public void registerListener(OnSharedPreferenceChangeListener l) { prefs.registerOnSharedPreferenceChangeListener(l); }
	public void registerPrefsListener(OnSharedPreferenceChangeListener l) { registerListener(l); }
	public void setPrefListener(OnSharedPreferenceChangeListener l) { registerListener(l); }
	public void unregisterListener(OnSharedPreferenceChangeListener l) { prefs.unregisterOnSharedPreferenceChangeListener(l); }
	public void unregisterPrefsListener(OnSharedPreferenceChangeListener l) { unregisterListener(l); }

	// start-up and agreement
	public boolean isDisclaimerAccepted() { return b("disclaimer_accepted", false); }
	public void setDisclaimerAccepted(boolean v) { put("disclaimer_accepted", v); }
	public boolean isQuitRemindOff() { return b("quit_remind_off", false); }
	public void setQuitRemindOff(boolean v) { put("quit_remind_off", v); }
	/** True on the first read only. */
	public boolean isFirstStart()
	{
		boolean first = b("first_start", true);
		if (first) put("first_start", false);
		return first;
	}
	public void setCurrentPackage(String pkg) { put("top_package", pkg); }
	public void setTopPackage(String pkg) { setCurrentPackage(pkg); }
	public String getAppPackageName() { return context.getPackageName(); }
	public int getStoredVersion() { return i("stored_version", 0); }
	public void setStoredVersion(int v) { put("stored_version", v); }
	public int getLaunchCount() { return i("launch_count", 0); }
	public void setLegacyMigrated(boolean v) { put("legacy_migrated", v); }
	public boolean needsMigration() { return !b("legacy_migrated", true); }
	public boolean isExitConfirmed() { return b("exit_confirmed", false); }
	public void setExitRequested(boolean v) { put("exit_confirmed", v); }
	public boolean isAutoStartEnabled() { return b("auto_start", true); }
	public void setAutoStartEnabled(boolean v) { put("auto_start", v); }
	public boolean isPrivateImported() { return b("private_imported", false); }
	public boolean hasPrivateUpgrade() { return b("private_upgrade", false); }
	public void setPrivateCheckPending(boolean v) { put("private_check_pending", v); }
	public boolean isUpdateRemindPending() { return b("update_remind_pending", false); }
	public void setUpdateRemindPending(boolean v) { put("update_remind_pending", v); }
	public void setPromptPending(boolean v) { put("prompt_pending", v); }
	public void setUpdatePending(boolean v) { put("update_pending", v); }
	public void setUpdateType(int v) { put("update_type", v); }
	public boolean hasMultiOption() { return b("multi_option_pending", false); }
	public void setMultiOptionPending(boolean v) { put("multi_option_pending", v); }
	public boolean hasPendingTransfer() { return b("pending_transfer", false); }
	public void setPendingTransfer(boolean v) { put("pending_transfer", v); }
	public String getPendingAction() { return s("pending_action", "0"); }
	public void setPendingAction(String v) { put("pending_action", v); }
	public void setPendingAction(int v) { setPendingAction(String.valueOf(v)); }
	public String getPendingParams() { return s("pending_params", ""); }
	public void setPendingParams(String v) { put("pending_params", v); }
	public String getPendingNotice() { return b("pending_notice", false) ? "1" : ""; }
	public void setPendingNotice(boolean v) { put("pending_notice", v); }
	public void setPendingCode(String v) { put("pending_code", v); }
	public String getPolicyUpdateText() { return s("policy_update_text", ""); }
	public void setPolicyUpdateText(String v) { put("policy_update_text", v); }
	public String getPolicyToastText() { return s("policy_toast", ""); }
	public void setPolicyToast(String v) { put("policy_toast", v); }
	public String getOrderRemindText() { return s("order_remind_text", ""); }
	public String getSoftwareUpdateText() { return s("software_update_text", ""); }
	public boolean isSmsStatsEnabled() { return b("extra_info", false); }
	public boolean isExtraInfoEnabled() { return isSmsStatsEnabled(); }
	public void setNeedRefresh(boolean v) { put("need_refresh", v); }
	public void setServiceRunning(boolean v) { put("service_running", v); }
	public void setDeviceId(String v) { put("device_id", v); }
	public void setChannelCode(String v) { put("channel_code", v); }
	public void setAntivirusInstalled(boolean v) { put("antivirus_installed", v); }
	public void setGuardInstalled(boolean v) { put("guard_installed", v); }
	public void setTrendingAppNew(boolean v) { put("trending_app_new", v); }
	public void setTimeFormat(int v) { put("time_format", v); }
	public void setCheckupResult(int v) { put("checkup_result", v); }
	public void setSpamAnalysisDone(boolean v) { put("spam_analysis_done", v); }
	public boolean isEraseSmsChecked() { return b("erase_sms", true); }
	public boolean isEraseCallLogChecked() { return b("erase_call_log", true); }
	public void setEraseChecked(boolean sms, boolean callLog) { put("erase_sms", sms); put("erase_call_log", callLog); }
	public int getScanLimit() { return i("scan_limit", 500); }

	// member and licence: the server's answers are the only source of these values
	public int getUserType() { return i("user_type", 32); }
	public int getMemberType() { return getUserType(); }
	public int getUserLevel() { return getUserType(); }
	public int getNewUserLevel() { return getUserType(); }
	public int getPrivateMode() { return getUserType(); }
	public int getAdMode() { return getUserType(); }
	public String getUserTypeName() { return s("user_type_name", ""); }
	public void setUserType(int v) { put("user_type", v); }
	public void setUserTypeName(String v) { put("user_type_name", v); }
	public String getUid() { return s("uid", ""); }
	public String getUserId() { return getUid(); }
	public String getQinbi() { return s("qinbi", "0"); }
	public int getRegisterState() { return i("register_state", 0); }
	public int getMemberExpireState() { return i("member_expire_state", -1); }
	public void setMemberExpireState(int v) { put("member_expire_state", v); }
	public String getExpired() { return s("expired", ""); }
	public boolean isLicensed() { return b("licensed", false); }
	public boolean isBlocked() { return b("disabled", false); }
	public boolean isDisabled() { return isBlocked(); }
	public boolean isSecurityDisabled() { return isBlocked(); }
	public boolean isModuleEnabled() { return b("module_enabled", true); }
	public boolean isPaypalInProgress() { return b("paypal_in_progress", false); }
	public void setPaypalInProgress(boolean v) { put("paypal_in_progress", v); }
	public void setSubsSupported(boolean v) { put("subs_supported", v); }
	public void setInappSupported(boolean v) { put("inapp_supported", v); }

	// update schedule and data versions
	public String getBlackWhiteListVersion() { return s("black_white_version", "0"); }
	public void setBlackWhiteListVersion(String v) { put("black_white_version", v); }
	public String getBlackDbVersion() { return getBlackWhiteListVersion(); }
	public String getPubBlackWhiteVersion() { return getBlackWhiteListVersion(); }
	public String getTrashSmsVersion() { return s("trash_sms_version", "0"); }
	public void setTrashSmsVersion(String v) { put("trash_sms_version", v); }
	public String getSmsDbVersion() { return getTrashSmsVersion(); }
	public void setPolicyVersionInfo(String v) { put("policy_version", v); }
	public void setPolicyUpdated(boolean v) { put("policy_updated", v); }
	public int getSettingsVersion() { return i("settings_version", 0); }
	public boolean isCloudEnabled() { return b("cloud_enabled", false); }
	public long getPolicyNextTime() { return l("policy_next_time", 0); }
	public void setPolicyNextTime(long v) { put("policy_next_time", v); }
	public long getRegularNextTime() { return l("regular_next_time", 0); }
	public void setRegularNextTime(long v) { put("regular_next_time", v); }
	public long getUpdateNextTime() { return l("update_next_time", 0); }
	public void setUpdateNextTime(long v) { put("update_next_time", v); }
	public long getNextAppUpdateTime() { return getUpdateNextTime(); }
	public long getNextDbUpdateTime() { return getPolicyNextTime(); }
	public long getLastCheckDate() { return l("last_check_date", 0); }
	public boolean isYellowPageDue() { return b("yellow_page_due", false); }
	public boolean isContactsSynced() { return b("contacts_synced", false); }
	public void setContactsSynced(boolean v) { put("contacts_synced", v); }
	public boolean needsInitialImport() { return b("initial_import", true); }
	public void setNeedsInitialImport(boolean v) { put("initial_import", v); }
	public void setImportRunning(boolean v) { put("import_running", v); }

	// call and SMS guard (the check boxes of the rule screens keep their own keys)
	public int getSpamFilterMode() { return i("spam_filter_mode", 0); }
	public int getFilterMode() { return getSpamFilterMode(); }
	public boolean isSpamFilterOn() { return b("spam_filter_on", true); }
	public int getSmsFilterRule() { return i("sms_filter_rule", 0); }
	public void setSmsFilterRule(int v) { put("sms_filter_rule", v); }
	public int getSceneMode() { return i("scene_mode_index", 0); }
	public void setSceneMode(int v) { put("scene_mode_index", v); }
	public int getRejectMethod() { return i("reject_method", 0); }
	public void setRejectMethod(int v) { put("reject_method", v); }
	public int getCallHandleMode() { return getRejectMethod(); }
	public int getIdleAction() { return i("idle_action", 0); }
	public String getReplySms() { return getReplySmsTemplate(); }
	public String getReplySmsTemplate() { return s("reply_sms_template", ""); }
	public void setReplySmsTemplate(String v) { put("reply_sms_template", v); }
	public boolean isAutoReplySmsOn() { return b("key_intercepte_auto_reply_sms", false); }
	public boolean isHangupNotifyOn() { return b("key_hangup_onoff", true); }
	public boolean isCheatCallNotifyOn() { return b("key_cheat_call_notify", true); }
	public boolean isCheatCheckEnabled() { return isCheatCallNotifyOn(); }
	public boolean isCheatRemindEnabled() { return isCheatCallNotifyOn(); }
	public boolean isInterceptRuleNew() { return b("intercept_rule_new", true); }
	public void setInterceptRuleNew(boolean v) { put("intercept_rule_new", v); }
	public boolean isDailySpamRemindOn() { return b("key_dialy_spam_sms_remind", false); }
	public String getDailySpamRemindTime() { return s("daily_spam_remind_time", "21:00"); }
	public boolean isInboxRemindOn() { return b("inbox_remind", true); }
	public void setInboxRemindOn(boolean v) { put("inbox_remind", v); }
	public boolean isOutboxRemindOn() { return b("outbox_remind", false); }
	public void setOutboxRemindOn(boolean v) { put("outbox_remind", v); }
	public boolean isHolidayRemindOn() { return b("holiday_remind", false); }
	public void setHolidayRemindOn(boolean v) { put("holiday_remind", v); }
	public boolean isSpamNotifyEnabled() { return isInboxRemindOn(); }
	public boolean isSpamRingEnabled() { return b("spam_ring", false); }
	public boolean isSpamVibrateEnabled() { return b("spam_vibrate", false); }
	public boolean isOutgoingCallSkipped() { return b("outgoing_call_skipped", false); }
	public String getServiceCenter() { return s("service_center", ""); }
	public void setServiceCenter(String v) { put("service_center", v); }

	// privacy space
	public boolean isPrivacyModeEnabled() { return b("privacy_mode", true); }
	public void setPrivacyModeEnabled(boolean v) { put("privacy_mode", v); }
	public boolean isPrivacyEnabled() { return isPrivacyModeEnabled(); }
	public boolean isPrivateSpaceOpened() { return b("private_space_open", false); }
	public boolean isPrivacySpaceOpen() { return isPrivateSpaceOpened(); }
	public boolean isPrivateSpaceHidden() { return b("private_space_hidden", false); }
	public boolean isFakeMode() { return b("fake_mode", false); }
	public long getPrivateSpaceId() { return l("private_space_id", 0); }
	public long getPrivacySpaceId() { return getPrivateSpaceId(); }
	public void setPrivateSpaceId(long v) { put("private_space_id", v); }
	public String getPrivateSpaceName() { return s("private_space_name", context.getString(R.string.private_space)); }
	public void setPrivateSpaceName(String v) { put("private_space_name", v); }
	// "private_password" is the older versions' key, which KeyBoard and SmsReceiver migrate and then remove
	public String getPassword() { return s("private_password", s("password", "")); }
	public void setPassword(String v) { put("password", v); put("private_space_open", true); }
	public boolean isGuideRequired() { return b("private_guide", true); }
	public void setGuideShown(boolean v) { put("private_guide", v); }
	public int getCallAlertStyle() { return i("call_alert_style", 0); }
	public int getSmsAlertStyle() { return i("sms_alert_style", 0); }
	public void setCallAlertStyle(int v) { put("call_alert_style", v); }
	public void setSmsAlertStyle(int v) { put("sms_alert_style", v); }
	public void setPrivateSpaceHidden(boolean v) { put("private_space_hidden", v); }
	public String getCustomAlertHint() { return s("customer_alert_hint", ""); }
	public void setCustomAlertHint(String v) { put("customer_alert_hint", v); }
	public boolean isShakeAlertEnabled() { return b("shake_alert", false); }
	public void setShakeAlertEnabled(boolean v) { put("shake_alert", v); }
	public boolean isPrivateVibrateEnabled() { return isShakeAlertEnabled(); }
	public int getPrivateNotifyType() { return i("private_notify_type", 0); }
	public String getPrivateNotifyText() { return getCustomAlertHint(); }
	public void setCurrentConversationPhone(String v) { put("conversation_phone", v); }
	public void setConversationOpen(int v) { put("conversation_open", v); }

	// contact backup
	public int getBackupCount() { return i("backup_count", 0); }
	public void setBackupCount(int v) { put("backup_count", v); }
	public int getLastBackupContactCount() { return getBackupCount(); }
	public int getLastBackupPrivateCount() { return i("backup_private_count", 0); }
	public String getLastBackupTime() { return s("backup_date", ""); }
	public void setBackupDate(String v) { put("backup_date", v); }
	public int getContactChangeCount() { return i("contact_change_count", 0); }
	public void setRestored(boolean v) { put("restored", v); }

	// IP dial and caller region
	public int getAutoIpDialMode() { return i("auto_ip_dial_mode", 2); }
	public int getAutoIPDialMode() { return getAutoIpDialMode(); }
	public void setAutoIpDialMode(int v) { put("auto_ip_dial_mode", v); }
	public int getIpPrefixIndex() { return i("ip_prefix_index", -1); }
	public void setIpPrefixIndex(int v) { put("ip_prefix_index", v); }
	public String getIpPrefix() { return s("ip_prefix", ""); }
	public void setIpPrefix(String v) { put("ip_prefix", v); }
	public String getLocalAreaCode() { return s("local_area_code", null); }
	public void setLocalAreaCode(String v) { put("local_area_code", v); }
	public String getRegionCode() { return getLocalAreaCode(); }
	public String getNoIpAreaCode() { return s("no_ip_area_code", null); }
	public void setNoIpAreaCode(String v) { put("no_ip_area_code", v); }
	public boolean isIpDialConfigured() { return b("ip_dial_configured", false); }
	public void setIpDialConfigured(boolean v) { put("ip_dial_configured", v); }
	public void setAutoIpDial(boolean v) { setIpDialConfigured(v); }
	public void setIpDialSetTime(long v) { put("ip_dial_set_time", v); }
	public void setIpDialTime(long v) { setIpDialSetTime(v); }
	public boolean isIpDialPending() { return b("ip_dial_pending", false); }
	public void setIpDialPending(boolean v) { put("ip_dial_pending", v); }
	public boolean isIncomingRegionShown() { return b("key_incoming_region_show", true); }
	public boolean isOutgoingRegionShown() { return b("key_outgoing_region_show", true); }
	public boolean isAutoUpdateEnabled() { return b("key_auto_update_region_data", false); }
	public int getToastPosX() { return i("toast_x", -1); }
	public void setToastPosX(int v) { put("toast_x", v); }
	public int getToastPosY() { return i("toast_y", -1); }
	public void setToastPosY(int v) { put("toast_y", v); }
	public int getToastX() { return getToastPosX(); }
	public int getToastY() { return getToastPosY(); }
}
