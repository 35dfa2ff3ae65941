package com.jallaren.cm;

import android.os.Message;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.jallaren.cm.settings.AppSettings;
import com.jallaren.mm.R;

import java.text.MessageFormat;

/**
 * SMS rule preferences: filter rule, spam reminder and daily reminder. The screen is rebuilt on
 * each resume, and preference changes are listened to only while resumed.
 */
public class SmsInterceptRule extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    private Handler prefHandler = new FilterHandler(this);
    
    private SpamRemindPreference spamRemindPref;
    private SmsFilterPreference smsFilterPref;

    private CheckBoxPreference dailyRemindPref;

    AppSettings policySettings;
  
    private StringBuffer summaryBuffer;

    private String[] spamRemindItems, filterRuleItems;
    
    private Preference.OnPreferenceClickListener filterClickListener = new FilterClickListener(this);
    private Preference.OnPreferenceClickListener dailyClickListener = new DailyRemindClickListener(this);
    private Preference.OnPreferenceClickListener spamClickListener = new FilterClickListener(this);
 
    /**
     * Joins the enabled items with "+" in inbox, outbox, holiday order. For example, inbox and
     * holiday on gives items[0] + "+" + items[2], and all off gives an empty string.
     * spamRemindItems needs at least three entries.
     */
    private String buildRemindSummary(boolean inboxSwitch, boolean outboxSwitch, boolean holidaySwitch) {
        summaryBuffer = new StringBuffer();
        if (inboxSwitch) {
            summaryBuffer.append(spamRemindItems[0]);
        }
        if (outboxSwitch) {
            if (summaryBuffer.length() > 0) {
                summaryBuffer.append("+").append(spamRemindItems[1]);
            } else {
                summaryBuffer.append(spamRemindItems[1]);
            }
        }
        if (holidaySwitch) {
            if (summaryBuffer.length() > 0) {
                summaryBuffer.append("+").append(spamRemindItems[2]);
            } else {
                summaryBuffer.append(spamRemindItems[2]);
            }
        }
        return summaryBuffer.toString();
    }
    

    final void refreshPreferences() {
        // Creates fresh preference objects each time, so the fields refer to the current screen
        // only after this call.
        setPreferenceScreen(buildPreferenceScreen());
    }   
    
    private void initFilterPreference(PreferenceScreen screen) {
        smsFilterPref.setLayoutResource(R.layout.preference);
        smsFilterPref.setDialogTitle(R.string.set_sms_filter);
        smsFilterPref.setKey("key_sms_filter_rule");
        smsFilterPref.setTitle(R.string.set_sms_filter);
        smsFilterPref.setSummary(getFilterSummary());

        smsFilterPref.setHandler(prefHandler);
        screen.addPreference(smsFilterPref);
    }
    
    private PreferenceScreen buildPreferenceScreen() {
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
        
        smsFilterPref = new SmsFilterPreference(this, 3);
        initFilterPreference(root);
        
        initSpamPreference(root);
        
        dailyRemindPref = new CheckBoxPreference(this);
        initDailyPreference(root);
        
        return root;
    }
    
    private void initSpamPreference(PreferenceScreen root) {
        boolean inboxSwitch = policySettings.isInboxRemindOn();
        boolean outboxSwitch = policySettings.isOutboxRemindOn();
        boolean holidaySwitch = policySettings.isHolidayRemindOn();
        
        spamRemindPref = new SpamRemindPreference(this, spamRemindItems, new boolean[] {
                inboxSwitch, outboxSwitch, holidaySwitch });

        spamRemindPref.setLayoutResource(R.layout.preference);
        spamRemindPref.setKey("key_spam_sms_remind");
        spamRemindPref.setTitle(R.string.set_sms_spam_notify);
        
        if(inboxSwitch == false && outboxSwitch == false && holidaySwitch == false) {
            spamRemindPref.setSummary(R.string.switch_off);
        } else {
            spamRemindPref.setSummary(buildRemindSummary(inboxSwitch, outboxSwitch, holidaySwitch));
        }

        spamRemindPref.setDialogTitle(R.string.set_sms_spam_notify);
        root.addPreference(spamRemindPref);
    }
    
    /**
     * The stored rule is used as an index, so it must lie within filterRuleItems or the lookup
     * throws.
     */
    private String getFilterSummary(){
        int ruleContent = policySettings.getSmsFilterRule();   
        return filterRuleItems[ruleContent];
    }

    private void initDailyPreference(PreferenceScreen root) {
        dailyRemindPref.setKey("key_dialy_spam_sms_remind");
        dailyRemindPref.setTitle(R.string.set_sms_daily_remind);

        dailyRemindPref.setLayoutResource(R.layout.preference);
        if (policySettings.isDailySpamRemindOn()) {
            dailyRemindPref.setSummary(getDailyRemindSummary());
            dailyRemindPref.setChecked(true);
        } else {
            dailyRemindPref.setSummary(R.string.switch_off);
            dailyRemindPref.setChecked(false);
        }

        dailyRemindPref.setOnPreferenceClickListener(dailyClickListener);
        root.addPreference(dailyRemindPref);
    }
    
    final String getDailyRemindSummary() {
        // The reminder time fills placeholder {0} of the resource pattern.
        MessageFormat format = new MessageFormat(getString(R.string.spam_sms_remind_time));
        return format.format(new Object[] {policySettings.getDailySpamRemindTime() });
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auto_ip_dial);

        policySettings = new AppSettings();
        spamRemindItems = getResources().getStringArray(R.array.spam_sms_remind);
        filterRuleItems = getResources().getStringArray(R.array.sms_filter_rule_en);

    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume so no callbacks arrive while paused.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onResume() {
        // Runs before registering so that getPreferenceScreen below is not null on the first
        // resume.
        refreshPreferences();
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

    }

    /**
     * The spam reminder value is a bit set: 1 inbox, 2 outbox, 4 holiday, so 5 turns on inbox and
     * holiday. Values outside 0–7 change nothing. Summaries follow buildRemindSummary's order.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        int dataInt = 0;
        if (key.equals("key_sms_filter_rule")) {
            // The filter rule is stored as a string, and a non-numeric value throws
            // NumberFormatException.
            String dataString = sharedPreferences.getString(key, "0");
            dataInt = new Integer(dataString);
            policySettings.setSmsFilterRule(dataInt);
            smsFilterPref.setSummary(getFilterSummary());
           
        } else if (key.equals("key_spam_sms_remind")) {
            // An absent value reads as 1, inbox only.
            dataInt = sharedPreferences.getInt(key, 1);

            if (dataInt == 0) {
                spamRemindPref.setSummary(R.string.switch_off);

                policySettings.setInboxRemindOn(false);
                policySettings.setOutboxRemindOn(false);
                policySettings.setHolidayRemindOn(false);
               
            } else if (dataInt == 1) {
                spamRemindPref.setSummary(spamRemindItems[0]);

                policySettings.setInboxRemindOn(true);
                policySettings.setOutboxRemindOn(false);
                policySettings.setHolidayRemindOn(false);
              
            } else if (dataInt == 2) {
                spamRemindPref.setSummary(spamRemindItems[1]);

                policySettings.setInboxRemindOn(false);
                policySettings.setOutboxRemindOn(true);
                policySettings.setHolidayRemindOn(false);
            } else if (dataInt == 3) {
                policySettings.setInboxRemindOn(true);
                policySettings.setOutboxRemindOn(true);
                policySettings.setHolidayRemindOn(false);
                        
                spamRemindPref.setSummary(spamRemindItems[0] + "+" + spamRemindItems[1]);
            } else if (dataInt == 4) {
                                
                policySettings.setInboxRemindOn(false);
                policySettings.setOutboxRemindOn(false);
                policySettings.setHolidayRemindOn(true);
                        
                spamRemindPref.setSummary(spamRemindItems[2]);
            } else if (dataInt == 5) {
                policySettings.setInboxRemindOn(true);
                policySettings.setOutboxRemindOn(false);
                policySettings.setHolidayRemindOn(true);
                        
                spamRemindPref.setSummary(spamRemindItems[0] + "+" + spamRemindItems[2]);
            } else if (dataInt == 6) {
                policySettings.setInboxRemindOn(false);
                policySettings.setOutboxRemindOn(true);
                policySettings.setHolidayRemindOn(true);
                        
                spamRemindPref.setSummary(spamRemindItems[1] + "+" + spamRemindItems[2]);
            } else if (dataInt == 7) {
                        
                policySettings.setInboxRemindOn(true);
                policySettings.setOutboxRemindOn(true);
                policySettings.setHolidayRemindOn(true);
                spamRemindPref.setSummary(spamRemindItems[0] + "+" + spamRemindItems[1] + "+" + spamRemindItems[2]);
            }
        } 
    }

    static final class FilterHandler extends Handler {
        private final SmsInterceptRule activity;

        FilterHandler(SmsInterceptRule activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            activity.refreshPreferences();
        }
    }

    /** Refreshes the summaries; the filter and spam-remind items share it. */
    static final class FilterClickListener implements Preference.OnPreferenceClickListener {
        private final SmsInterceptRule activity;

        FilterClickListener(SmsInterceptRule activity) {
            this.activity = activity;
        }

        public boolean onPreferenceClick(Preference preference) {
            activity.refreshPreferences();
            return true;
        }
    }

    static final class DailyRemindClickListener implements Preference.OnPreferenceClickListener {
        private final SmsInterceptRule activity;

        DailyRemindClickListener(SmsInterceptRule activity) {
            this.activity = activity;
        }

        public boolean onPreferenceClick(Preference preference) {
            if (activity.dailyRemindPref.isChecked()) {
                activity.dailyRemindPref.setSummary(activity.getDailyRemindSummary());
            } else {
                activity.dailyRemindPref.setSummary(R.string.switch_off);
            }
            return true;
        }
    }
}
