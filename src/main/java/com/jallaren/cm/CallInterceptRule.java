/*
 * Builds the call-intercept rule settings screen from AppSettings and keeps it in step with what
 * the user changes. onResume rebuilds the whole screen through refreshScreen and
 * createPreferenceScreen, then registers this activity as a shared-preference listener until
 * onPause, so reject-method choices are saved and shown only while the page is visible. Click
 * listeners on the three checkboxes rewrite their summaries, and the auto-reply one also shows or
 * hides the reply-SMS item through updateReplySmsItem. Any message sent to uiHandler, which the
 * scene-mode item is given, rebuilds the screen. A stored reject method of 4 is shown as list
 * position 1, and choosing position 1 saves 4.
 */
package com.jallaren.cm;

import android.os.Message;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.jallaren.cm.settings.AppSettings;
import com.jallaren.mm.R;

/**
 * 拦截规则页面
 */
public class CallInterceptRule extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * List position of the current reject method, used to index rejectMethods for the summary; set
     * from settings on each rebuild and from the list on each change.
     */
    private int rejectMethodIndex;

    /**
     * Labels from reject_methods_two, loaded in onCreate; rejectMethodIndex must stay within its
     * length.
     */
    private String[] rejectMethods;

    /**
     * Given to the scene-mode item; CallInterceptHandler ignores the message content and rebuilds
     * the screen on any message.
     */
    private Handler uiHandler = new CallInterceptHandler(this);

    /**
     * 场景模式类别
     */
    private MenuDialogHelper sceneModePreference;

    /**
     * 拒绝方式(对话框)
     */
    private IpDialListPreference rejectMethodPreference;

    /**
     * 挂断提示
     */
    CheckBoxPreference hangupNotifyPreference;

    /**
     * 拒绝后回复短息
     */
    CheckBoxPreference autoReplySmsPreference;

    /**
     * 回复短信类别
     */
    private MenuDialogHelper replySmsPreference;

    /**
     * 诈骗电话提醒
     */
    CheckBoxPreference spamCallNotifyPreference;

    /**
     * Created in onCreate and read while the items are built, so it must exist before onResume
     * calls refreshScreen.
     */
    AppSettings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 加载布局
        setContentView(R.layout.auto_ip_dial);

        // 拒绝方式数组
        rejectMethods = getResources().getStringArray(R.array.reject_methods_two);
        settings = new AppSettings();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Pairs with the registration at the end of onResume, so reject-method changes are handled
        // only between onResume and onPause.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onResume()
    {
        // 每次返回页面时重新生成列表项
        refreshScreen();
        super.onResume();
        /*
         * sharedPreference,开关为false.
         */
        if (settings.isInterceptRuleNew())
        {
            // Clears the flag on the first resume that finds it set; later resumes skip the write.
            settings.setInterceptRuleNew(false);
        }
        // Registered after refreshScreen, so getPreferenceScreen() already returns the newly built
        // screen.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * 刷新preference
     */
    final void refreshScreen()
    {
        // Swaps in a freshly built screen; createPreferenceScreen replaces all six item fields, so
        // item references held from before point at items no longer shown.
        setPreferenceScreen(createPreferenceScreen());
    }

    /**
     * 重新添加列表项,回复短信类别只在开启自动回复时显示
     *
     * @return 列表项都已创建时为true
     */
    private boolean updateReplySmsItem(boolean showReplySms)
    {
        // Returns false without touching the screen when any item is null, that is before
        // createPreferenceScreen has run. Adding an item that is already on the screen leaves it
        // in place, so only the reply SMS item actually appears or disappears.
        boolean updated;
        if (sceneModePreference != null && rejectMethodPreference != null && hangupNotifyPreference != null
                && autoReplySmsPreference != null && replySmsPreference != null && spamCallNotifyPreference != null)
        {
            PreferenceScreen preferenceScreen = getPreferenceScreen();
            if (showReplySms)
            {
                preferenceScreen.addPreference(sceneModePreference);
                preferenceScreen.addPreference(rejectMethodPreference);
                preferenceScreen.addPreference(hangupNotifyPreference);
                preferenceScreen.addPreference(autoReplySmsPreference);
                preferenceScreen.addPreference(replySmsPreference);
                preferenceScreen.addPreference(spamCallNotifyPreference);
            }
            else
            {
                preferenceScreen.addPreference(sceneModePreference);
                preferenceScreen.addPreference(rejectMethodPreference);
                preferenceScreen.addPreference(hangupNotifyPreference);
                preferenceScreen.addPreference(autoReplySmsPreference);
                // Removing an item that is not on the screen is allowed, so turning auto reply off
                // twice in a row does not fail.
                preferenceScreen.removePreference(replySmsPreference);
                preferenceScreen.addPreference(spamCallNotifyPreference);
            }
            updated = true;
        }
        else
        {
            updated = false;
        }
        return updated;
    }

    /**
     * 点击事件
     */
    private final Preference.OnPreferenceClickListener hangupClickListener = new NotifyClickListener(R.string.hangup_notify_on);

    /**
     * Built with the activity instance, before any screen exists; it reaches the items through the
     * activity's fields, so it acts on whichever screen was built last.
     */
    private final Preference.OnPreferenceClickListener autoReplyClickListener = new AutoReplyClickListener(this);

    /**
     * Shares NotifyClickListener with the hangup item, differing only in the summary resource used
     * when checked.
     */
    private final Preference.OnPreferenceClickListener spamCallClickListener = new NotifyClickListener(R.string.cheat_call_notify_on);

    /**
     * 创建列表项
     */
    private PreferenceScreen createPreferenceScreen()
    {
        // Starts from an empty screen on each rebuild; no item from the previous screen is reused.
        PreferenceScreen preferenceScreen = getPreferenceManager().createPreferenceScreen(this);
        rejectMethodIndex = settings.getRejectMethod(); // 拒绝方式
        // A stored 4 is displayed as position 1, the inverse of the mapping in
        // onSharedPreferenceChanged: a stored 4 gives the summary rejectMethods[1], while a stored
        // 2 stays 2.
        if (rejectMethodIndex == 4)
        {
            rejectMethodIndex = 1;
        }
        // 默认模式
        sceneModePreference = new MenuDialogHelper(this, 1);
        // Each item is created into its field, then configured and added by its init method; the
        // order of these calls is the order on screen.
        addSceneModeItem(preferenceScreen);
        // 拒绝方式
        rejectMethodPreference = new IpDialListPreference(this, "" + rejectMethodIndex);
        initRejectMethodItem(preferenceScreen);
        // 挂断提示
        hangupNotifyPreference = new CheckBoxPreference(this);
        initHangupNotifyItem(preferenceScreen);
        // 拒绝后回复短信
        autoReplySmsPreference = new CheckBoxPreference(this);
        initAutoReplySmsItem(preferenceScreen);
        // 回复短信类别
        replySmsPreference = new MenuDialogHelper(this, 2);
        // The reply-SMS item is built even when auto reply is off, so updateReplySmsItem has an
        // instance to add later.
        initReplySmsItem(preferenceScreen);
        // 诈骗电话提醒
        spamCallNotifyPreference = new CheckBoxPreference(this);
        initSpamCallNotifyItem(preferenceScreen);
        return preferenceScreen;
    }

    /**
     * 添加选择场景对话框
     *
     * @param preferenceScreen
     */
    private void addSceneModeItem(PreferenceScreen preferenceScreen)
    {
        // 自定义布局
        sceneModePreference.setLayoutResource(R.layout.preference);
        // 标题
        sceneModePreference.setTitle(R.string.scene);
        // Summary text comes from default_scene_mode at the index settings.getSceneMode() returns.
        sceneModePreference.setSummary(getSceneModeSummary());
        // Lets the item post to uiHandler, which rebuilds this screen.
        sceneModePreference.setHandler(uiHandler);
        preferenceScreen.addPreference(sceneModePreference);
    }

    /**
     * 拒绝方式item
     */
    private void initRejectMethodItem(PreferenceScreen preferenceScreen)
    {
        rejectMethodPreference.setLayoutResource(R.layout.preference);
        rejectMethodPreference.setDialogTitle(R.string.scene_reject_methods);
        // onSharedPreferenceChanged matches this exact key, so the two strings must stay equal.
        rejectMethodPreference.setKey("scene_reject_method_preference");
        rejectMethodPreference.setTitle(R.string.scene_reject_methods);
        // Needs rejectMethodIndex within rejectMethods; the 4-to-1 mapping in
        // createPreferenceScreen brings a stored 4 into range.
        rejectMethodPreference.setSummary(rejectMethods[rejectMethodIndex]);
        rejectMethodPreference.setEntryArray(R.array.reject_methods_two);
        // The chosen value reaches onSharedPreferenceChanged as a string and is parsed back to an
        // int there.
        rejectMethodPreference.setValueArray(R.array.reject_methods_value_two);
        preferenceScreen.addPreference(rejectMethodPreference);
    }

    private String getSceneModeSummary()
    {
        String[] sceneMode = getResources().getStringArray(R.array.default_scene_mode);
        return sceneMode[settings.getSceneMode()];
    }

    /**
     * 挂断提示item
     *
     * @param preferenceScreen
     */
    private void initHangupNotifyItem(PreferenceScreen preferenceScreen)
    {
        hangupNotifyPreference.setLayoutResource(R.layout.preference);
        // The listener only rewrites the summary; the checked value itself is persisted by the
        // checkbox under this key.
        hangupNotifyPreference.setKey("key_hangup_onoff");
        hangupNotifyPreference.setTitle(R.string.set_hangup_notify);
        hangupNotifyPreference.setLayoutResource(R.layout.preference);
        // Initial state comes from settings, so each rebuild shows the stored value rather than
        // what the previous screen showed.
        if (settings.isHangupNotifyOn())
        {
            hangupNotifyPreference.setSummary(R.string.hangup_notify_on);
            hangupNotifyPreference.setChecked(true);
        }
        else
        {
            hangupNotifyPreference.setSummary(R.string.notify_off);
            hangupNotifyPreference.setChecked(false);
        }
        // 点击事件
        hangupNotifyPreference.setOnPreferenceClickListener(hangupClickListener);
        preferenceScreen.addPreference(hangupNotifyPreference);
    }

    /**
     * 拒绝后回复短信item
     *
     * @param preferenceScreen
     */
    private void initAutoReplySmsItem(PreferenceScreen preferenceScreen)
    {
        autoReplySmsPreference.setLayoutResource(R.layout.preference);
        autoReplySmsPreference.setTitle(R.string.reject_send_reply_sms);
        autoReplySmsPreference.setKey("key_intercepte_auto_reply_sms");
        if (settings.isAutoReplySmsOn())
        {
            autoReplySmsPreference.setChecked(true);
            autoReplySmsPreference.setSummary(R.string.send_sms_after_hangup_on);
        }
        else
        {
            autoReplySmsPreference.setChecked(false);
            autoReplySmsPreference.setSummary(R.string.send_sms_after_hangup_off);
        }
        // 点击事件
        autoReplySmsPreference.setOnPreferenceClickListener(autoReplyClickListener);
        preferenceScreen.addPreference(autoReplySmsPreference);
    }

    /**
     * 回复短信类别item
     */
    private void initReplySmsItem(PreferenceScreen preferenceScreen)
    {
        replySmsPreference.setLayoutResource(R.layout.preference);
        replySmsPreference.setTitle(R.string.reply_sms_setting);
        // Clicking the item starts PrivateSmsReplyList, since no click listener is set on it.
        replySmsPreference.setIntent(new Intent(this, PrivateSmsReplyList.class));
        // Summary shows the reply text settings currently holds.
        replySmsPreference.setSummary(settings.getReplySms());
        preferenceScreen.addPreference(replySmsPreference);
        // Added first and then removed when auto reply is off, so the item exists but stays hidden
        // until updateReplySmsItem adds it back.
        if (!settings.isAutoReplySmsOn())
        {
            preferenceScreen.removePreference(replySmsPreference);
        }
    }

    // 初始化诈骗电话提醒item
    private void initSpamCallNotifyItem(PreferenceScreen preferenceScreen)
    {
        spamCallNotifyPreference.setKey("key_cheat_call_notify");
        spamCallNotifyPreference.setTitle(R.string.set_spam_call_notify);
        spamCallNotifyPreference.setLayoutResource(R.layout.preference);
        if (settings.isCheatCallNotifyOn())
        {
            spamCallNotifyPreference.setSummary(R.string.cheat_call_notify_on);
            spamCallNotifyPreference.setChecked(true);
        }
        else
        {
            spamCallNotifyPreference.setSummary(R.string.notify_off);
            spamCallNotifyPreference.setChecked(false);
        }
        // 点击事件
        spamCallNotifyPreference.setOnPreferenceClickListener(spamCallClickListener);
        preferenceScreen.addPreference(spamCallNotifyPreference);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Keys other than the reject-method key fall through with no effect.
        if (key.equals("scene_mode"))
        {
            // 场景模式在此不处理
        }
        else if (key.equals("scene_reject_method_preference"))
        {
            // Reads the selected list value, "0" if absent; a non-numeric string would throw
            // NumberFormatException.
            int value = new Integer(sharedPreferences.getString(key, "0"));
            rejectMethodIndex = value;
            settings.getRejectMethod();
            // The value is used directly as an index into rejectMethods, so each entry of
            // reject_methods_value_two must be a valid position there.
            rejectMethodPreference.setSummary(rejectMethods[rejectMethodIndex]);
            // Saved as is first; the check below overwrites it only for position 1.
            settings.setRejectMethod(rejectMethodIndex);
            // List position 1 is stored as 4, the reverse of the mapping in
            // createPreferenceScreen. For example, choosing position 1 shows rejectMethods[1] and
            // saves 4, while choosing 2 saves 2.
            if (rejectMethodIndex == 1)
            {
                settings.setRejectMethod(4);
            }
        }
    }

    /**
     * Any message rebuilds the whole screen; the message's fields are not read.
     */
    static final class CallInterceptHandler extends Handler
    {
        private final CallInterceptRule activity;

        CallInterceptHandler(CallInterceptRule activity)
        {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg)
        {
            activity.refreshScreen();
        }
    }

    /** A notify switch: its summary says onRes when checked, else "off". */
    static final class NotifyClickListener implements Preference.OnPreferenceClickListener
    {
        /**
         * String resource shown as the summary while the box is checked.
         */
        private final int onRes;

        NotifyClickListener(int onRes)
        {
            this.onRes = onRes;
        }

        public boolean onPreferenceClick(Preference preference)
        {
            // By the time this runs the checkbox has already flipped, so isChecked is the new
            // state: checking the spam item shows cheat_call_notify_on, unchecking it shows
            // notify_off.
            preference.setSummary(((CheckBoxPreference) preference).isChecked() ? onRes : R.string.notify_off);
            // Returning true marks the click as handled.
            return true;
        }
    }

    /**
     * Keeps the auto-reply summary and the visibility of the reply-SMS item in step with the
     * checkbox.
     */
    static final class AutoReplyClickListener implements Preference.OnPreferenceClickListener
    {
        private final CallInterceptRule activity;

        AutoReplyClickListener(CallInterceptRule activity)
        {
            this.activity = activity;
        }

        public boolean onPreferenceClick(Preference preference)
        {
            boolean on = activity.autoReplySmsPreference.isChecked();
            activity.autoReplySmsPreference.setSummary(on ? R.string.send_sms_after_hangup_on
                    : R.string.send_sms_after_hangup_off);
            // A false result, meaning the items are not built yet, is ignored.
            activity.updateReplySmsItem(on);
            return true;
        }
    }
}
