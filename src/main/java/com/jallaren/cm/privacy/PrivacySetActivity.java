/*
 * Builds a privacy-settings screen in code and keeps it in step with AppSettings.
 * refreshPreferences rebuilds the whole PreferenceScreen from AppSettings on every resume and
 * after each dialog action, so every Preference field and click listener is replaced each time.
 * Keyed rows report edits through onSharedPreferenceChanged, which writes them back to AppSettings
 * and updates the summaries. Unkeyed rows open managed dialogs by id through showDialog, and
 * onCreateDialog builds them; the password and alert dialogs are dropped with removeDialog after
 * use, so the next showing is built again from the current state. Restricted user types get an
 * upgrade prompt that opens VipActivity with a scene id.
 */
package com.jallaren.cm.privacy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallaren.cm.db.BlackWhiteDb;
import com.jallaren.cm.db.StatisticsLogger;
import com.jallaren.cm.settings.AppSettings;
import com.jallaren.mm.R;

public class PrivacySetActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{
    /**
     * Every row of the screen is built from this instance, and every change is written back to it,
     * so it is the source of truth after each rebuild.
     */
    AppSettings privacySettings;
    
    /**
     * These preference fields are reassigned on each rebuild; the nested listeners reach the
     * current objects through their owner reference.
     */
    private CheckBoxPreference privacyModePref;
    private Preference newSpacePref;
    CheckBoxPreference hidePrivateSpacePref;
    private EditTextPreference privateNamePref;
    private Preference passwordPref;
    Preference callAlertPref;
    Preference smsAlertPref;
    EditTextPreference customerAlertPref;
    private CheckBoxPreference shakeAlertPref;
    /**
     * Only the password table is used here: PasswordOkListener queries and updates it.
     */
    BlackWhiteDb dbManager;
    /**
     * Shared by the alert list, the password form and AlertChoiceAdapter rows, so it must be set
     * in onCreate before any dialog is built.
     */
    LayoutInflater layoutInflater;
    private ListView settingsListView;
    /**
     * Static, so its value is shared by every instance of this activity in the process; onResume
     * shows the success toast when it is set and then clears it.
     */
    public static boolean passwordChanged = false;
    /**
     * Both arrays are indexed by alert style, so only LARGE_ICON (0) and SMALL_ICON (1) may index
     * them; setAlertIcon handles NO_ICON before reaching them. This one serves the call alert and
     * smallAlertIcons serves the SMS alert.
     */
    public static int []largeAlertIcons = {
        R.drawable.ic_stat_notify_hide_1,
        R.drawable.ic_stat_notify_hide_2
        };

    public static int []smallAlertIcons = {
        R.drawable.ic_stat_notify_hide_1,
        R.drawable.ic_stat_notify_hide_2
        };
    /**
     * Managed dialog ids passed to showDialog and removeDialog and switched on in onCreateDialog.
     */
    public static final int HIDE_PRIVATE_SPACE = 2;
    public static final int MODIFY_PRIVATE_SPACE_PASSWORD = 4;
    public static final int PRIVACY_CALL_ALERT = 5;
    public static final int PRIVACY_SMS_ALERT = 6;
    
    /**
     * Alert styles as AppSettings stores them; they double as row positions in the alert dialog.
     */
    public static final int LARGE_ICON = 0;
    public static final int SMALL_ICON = 1;
    public static final int NO_ICON = 2;
    /**
     * The order must match LARGE_ICON, SMALL_ICON, NO_ICON: AlertChoiceAdapter shows row i for
     * style i, and AlertItemClickListener stores the clicked position as the style.
     */
    int [] alertStrings = {
        R.string.alert_large,
        R.string.alert_small,
        R.string.no_alert};
    
    /**
     * Which rows this category gets depends on the stored styles; see the hint row below.
     */
    PreferenceCategory alertCategory;
    /**
     * The result is the show_in_notification text, a space, then the style label. For example,
     * SMALL_ICON gives that prefix followed by the alert_small text. A value outside 0 to 2 leaves
     * only the prefix and the space.
     */
    final String getAlertSummary(int iconStyle){
        StringBuffer alertBuffer = new StringBuffer(getString(R.string.show_in_notification));
        alertBuffer.append(" ");
        if (iconStyle == this.LARGE_ICON){
            alertBuffer.append(getString(R.string.alert_large));
        } else if (iconStyle == this.SMALL_ICON){
            alertBuffer.append(getString(R.string.alert_small));
        } else if (iconStyle == this.NO_ICON){
            alertBuffer.append(getString(R.string.no_alert));
        }
        return alertBuffer.toString();
    }
    
    /**
     * The positive button opens the upgrade page with this scene id. The negative button clears
     * the pending upgrade action and rebuilds the screen, so a checkbox the user just ticked shows
     * the stored state again.
     */
    private void showConfirmDialog(int which, String title, String content) {
        new AlertDialog.Builder(PrivacySetActivity.this).setTitle(title).setMessage(content)
                .setPositiveButton(R.string.update_to_member, new PositiveAlertListener(this, which)).setNegativeButton(R.string.label_cancel,
                        new NegativeAlertListener(this)).create().show();
    }
    
    // whichAlert 1 is the call alert, anything else the sms alert
    private void setAlertIcon(ImageView imgView, int selectedIcon, int whichAlert){
        // INVISIBLE rather than GONE keeps the icon's space in the row.
        if ( NO_ICON == selectedIcon){
            imgView.setVisibility(View.INVISIBLE);
        } else {
            imgView.setVisibility(View.VISIBLE);
            if (whichAlert == 1){
                imgView.setBackgroundResource(largeAlertIcons[selectedIcon]);
            } else {
                imgView.setBackgroundResource(smallAlertIcons[selectedIcon]);
            }
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so preference writes made while this screen is
        // in the background are not handled here.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The screen is rebuilt before the listener is registered, so values written while
        // building it reach no listener from this activity.
        refreshPreferences();
        // The toast shows once per set flag, and the reset keeps later resumes quiet.
        if (passwordChanged) {
            Toast.makeText(this, R.string.password_modify_success, Toast.LENGTH_SHORT).show();
            passwordChanged = false;
        }
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }
    
    /**
     * Builds the single-choice list for the call alert (whichAlert 1) or the SMS alert (any other
     * value). It checks the row of the stored style, which works because a row's position equals
     * its style value.
     */
    private View createAlertListView(int whichAlert){
        View dialogAlertView = layoutInflater.inflate(R.layout.list_only, null);
        ListView iconList = (ListView)dialogAlertView.findViewById(R.id.list);
        iconList.setAdapter(new AlertChoiceAdapter(this, whichAlert));
        iconList.setOnItemClickListener(new AlertItemClickListener(this,whichAlert));
        iconList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        if (whichAlert == 1){
            iconList.setItemChecked(privacySettings.getCallAlertStyle(), true);
        } else {
            iconList.setItemChecked(privacySettings.getSmsAlertStyle(), true);
        }
        return dialogAlertView;
        
    }
    
    /**
     * Turns the shared three-field entry layout into the password form: all three fields take
     * digits only and mask their input, and the side text of the second row and the whole confirm
     * row are made visible. Only the old and new fields are handed to PasswordOkListener, which
     * finds the confirm field by id when OK is clicked.
     */
    private View createPasswordDialogView(){
        View psdChangeView = layoutInflater.inflate(R.layout.alert_dialog_text_entry, null);
        TextView psdOrgTextView = (TextView)psdChangeView.findViewById(R.id.first_text);
        EditText psdOrgEt = (EditText)psdChangeView.findViewById(R.id.first_edit);
        psdOrgEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        psdOrgEt.setTransformationMethod(new PasswordTransformationMethod());
        TextView psdNewTextView = (TextView)psdChangeView.findViewById(R.id.second_text);
        TextView psdNewNumberTextView = (TextView)psdChangeView.findViewById(R.id.second_right_text);
        psdNewNumberTextView.setVisibility(View.VISIBLE);
        EditText psdNewEt = (EditText)psdChangeView.findViewById(R.id.second_edit);
        psdNewEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        psdNewEt.setTransformationMethod(new PasswordTransformationMethod());
        TextView psdNewCfmTextView = (TextView)psdChangeView.findViewById(R.id.third_text);
        psdNewCfmTextView.setVisibility(View.VISIBLE);
        EditText psdNewEtCfm = (EditText)psdChangeView.findViewById(R.id.third_edit);
        psdNewEtCfm.setVisibility(View.VISIBLE);
        psdNewEtCfm.setInputType(InputType.TYPE_CLASS_NUMBER);
        psdNewEtCfm.setTransformationMethod(new PasswordTransformationMethod());
        // set text display:
        psdOrgTextView.setText(R.string.label_password_org);
        psdNewTextView.setText(R.string.password_new);
        psdNewNumberTextView.setText(R.string.password_number_count);
        psdNewCfmTextView.setText(R.string.text_password_newcfm);
        Button psdOkBtn = (Button)psdChangeView.findViewById(R.id.ok_button);
        psdOkBtn.setText(R.string.label_ok);
        Button psdCancelBtn = (Button)psdChangeView.findViewById(R.id.cancel_button);
        psdCancelBtn.setText(R.string.label_cancel);
        psdOkBtn.setOnClickListener(new PasswordOkListener(this, psdOrgEt,
                psdNewEt));
        psdCancelBtn.setOnClickListener(new PasswordCancelListener(this));
        return psdChangeView;
    }
    
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        privacySettings = new AppSettings();
        dbManager = BlackWhiteDb.getInstance();
        layoutInflater = LayoutInflater.from(this);
        settingsListView = this.getListView();
        settingsListView.setBackgroundResource(R.drawable.main_background);
        // A zero cache colour hint keeps the background image visible while the list scrolls,
        // instead of a solid fill.
        settingsListView.setCacheColorHint(0);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id){
        // OK stores the hidden state; Cancel only rebuilds. Both rebuild the screen, so the
        // checkbox shows the stored state afterwards.
        case HIDE_PRIVATE_SPACE:
            dialog = new AlertDialog.Builder(PrivacySetActivity.this).setTitle(R.string.vip_hide_privatespace).setMessage(R.string.hide_private_hint)
                    .setPositiveButton(R.string.label_ok, new HideConfirmOkListener(this)).setNegativeButton(R.string.label_cancel,
                            new HideConfirmCancelListener(this)).create();
            break;
        // The form brings its own OK and Cancel buttons, so the dialog gets none.
        case MODIFY_PRIVATE_SPACE_PASSWORD:
            View view = createPasswordDialogView();
            dialog = new AlertDialog.Builder(PrivacySetActivity.this)
            .setTitle(R.string.new_private_contact)
            .setView(view)
            .create();
            break;
        case PRIVACY_CALL_ALERT:
            // 1 selects the call-alert settings; 2, like any other value, selects the SMS
            // settings.
            view = createAlertListView(1);
            dialog = new AlertDialog.Builder(PrivacySetActivity.this)
            .setTitle(R.string.private_call_remind)
            .setView(view).create();
            break;
        case PRIVACY_SMS_ALERT:
            view = createAlertListView(2);
            dialog = new AlertDialog.Builder(PrivacySetActivity.this)
            .setTitle(R.string.private_sms_remind)
            .setView(view).create();
            break;
       }
        return dialog;
    }

    /**
     * Each call creates new Preference objects and listeners and reassigns the fields to them. The
     * keys privacy_mode, change_private_name, customer_alert_hint and shake_alert are the ones
     * onSharedPreferenceChanged reacts to.
     */
    private PreferenceScreen createPreferenceScreen() {
        PreferenceScreen detailPrefSet = getPreferenceManager().createPreferenceScreen(this);

        privacyModePref = new CheckBoxPreference(this);
        privacyModePref.setKey("privacy_mode");
        privacyModePref.setTitle(R.string.private_mode_onoff);
        privacyModePref.setLayoutResource(R.layout.preference);
        detailPrefSet.addPreference(privacyModePref);
        // The checked state and the summary come from AppSettings, not from the stored preference
        // value.
        if (privacySettings.isPrivacyModeEnabled()) {
            privacyModePref.setChecked(true);
            privacyModePref.setSummary(R.string.is_open); 
        } else {
            privacyModePref.setChecked(false);
            privacyModePref.setSummary(R.string.is_close);
        }

        //creat new privacy space
        newSpacePref = getPreferenceManager().createPreferenceScreen(this);
        newSpacePref.setTitle(R.string.create_new_privacy_space);
        newSpacePref.setSummary(R.string.create_new_privacy_hint);
        newSpacePref.setLayoutResource(R.layout.preference);
        newSpacePref
                .setOnPreferenceClickListener(new CreateSpaceClickListener(this));
        detailPrefSet.addPreference(newSpacePref);

        //hide private space
        hidePrivateSpacePref = new CheckBoxPreference(this);
        hidePrivateSpacePref.setTitle(R.string.vip_hide_privatespace);
        hidePrivateSpacePref.setLayoutResource(R.layout.preference);
        // The listener receives the hidden flag as it was at build time. Each shown path that
        // changes the flag also rebuilds the screen, so the value still matches AppSettings when
        // the row is clicked.
        int hidedState = 0;
        if (privacySettings.isPrivateSpaceHidden()) {
            hidePrivateSpacePref.setSummary(R.string.privacy_hide_hint); 
            hidePrivateSpacePref.setChecked(true); 
            hidedState = 1;
        } else {
            hidePrivateSpacePref.setSummary(R.string.privacy_not_hide_hint); 
            hidePrivateSpacePref.setChecked(false);
            hidedState = 0;
        }
        hidePrivateSpacePref
                .setOnPreferenceClickListener(new HideToggleListener(this,
                    hidedState));
        detailPrefSet.addPreference(hidePrivateSpacePref);

        //modify private space name
        privateNamePref = new PrivateNamePreference(this, this);
        privateNamePref.setKey("change_private_name");
        privateNamePref.setTitle(R.string.modify_private_space_name);
        privateNamePref.setLayoutResource(R.layout.preference);
        privateNamePref.setSummary(privacySettings.getPrivateSpaceName());
        privateNamePref.setDialogTitle(R.string.modify_private_space_name);
        privateNamePref.setDefaultValue(privacySettings.getPrivateSpaceName());
        detailPrefSet.addPreference(privateNamePref);

        //modufy private space password
        passwordPref = getPreferenceManager().createPreferenceScreen(this);
        passwordPref.setTitle(R.string.password_modify);
        passwordPref.setOnPreferenceClickListener(new ShowDialogListener(this, MODIFY_PRIVATE_SPACE_PASSWORD));
        detailPrefSet.addPreference(passwordPref);

        // conversation alert setup.
        alertCategory = new PreferenceCategory(PrivacySetActivity.this);
        alertCategory.setTitle(R.string.privacy_alert_set);
        alertCategory.setLayoutResource(R.layout.preference_bar);
        detailPrefSet.addPreference(alertCategory);
        // The call and SMS rows have keys but hold no value of their own. Their summaries come
        // from getAlertSummary, and a click opens the matching list dialog.
        callAlertPref = getPreferenceManager().createPreferenceScreen(this);
        callAlertPref.setKey("call_alert");
        callAlertPref.setTitle(R.string.private_call_remind);
        callAlertPref.setLayoutResource(R.layout.preference);
        callAlertPref.setSummary(getAlertSummary(privacySettings.getCallAlertStyle()));
        callAlertPref.setOnPreferenceClickListener(new ShowDialogListener(this, PRIVACY_CALL_ALERT));
        alertCategory.addPreference(callAlertPref);
        
        smsAlertPref = getPreferenceManager().createPreferenceScreen(this);
        smsAlertPref.setKey("sms_alert");
        smsAlertPref.setTitle(R.string.new_sms_alert);
        smsAlertPref.setLayoutResource(R.layout.preference);
        smsAlertPref.setSummary(getAlertSummary(privacySettings.getSmsAlertStyle()));
        smsAlertPref.setOnPreferenceClickListener(new ShowDialogListener(this, PRIVACY_SMS_ALERT));
        alertCategory.addPreference(smsAlertPref);
        //Hint:
        this.customerAlertPref = new EditTextPreference(this);
        customerAlertPref.setKey("customer_alert_hint");
        customerAlertPref.setLayoutResource(R.layout.preference);
        customerAlertPref.setTitle(R.string.customer_alert_title);
        // The named preferences file is read directly. When it holds a hint, that hint wins and is
        // copied into AppSettings; otherwise the AppSettings hint is shown.
        SharedPreferences sp = this.getSharedPreferences("com.jallaren.mm_preferences", Context.MODE_PRIVATE);
        if (sp.contains("customer_alert_hint")){
            customerAlertPref.setSummary(sp.getString("customer_alert_hint", ""));
            privacySettings.setCustomAlertHint(sp.getString("customer_alert_hint", ""));
        } else {
            customerAlertPref.setSummary(privacySettings.getCustomAlertHint());
        }
        customerAlertPref.setDialogTitle(R.string.customer_alert_title);
        customerAlertPref.setDefaultValue(privacySettings.getCustomAlertHint());
        // The hint row appears only when at least one alert shows an icon. For example, a call
        // alert of NO_ICON with an SMS alert of SMALL_ICON still shows it; both NO_ICON hides it.
        if (!(privacySettings.getSmsAlertStyle() == NO_ICON && privacySettings.getCallAlertStyle() == NO_ICON)){
            alertCategory.addPreference(customerAlertPref);
        } 
        // The checked state comes from AppSettings, and changes come back through the shake_alert
        // branch of onSharedPreferenceChanged.
        shakeAlertPref = new CheckBoxPreference(this);
        shakeAlertPref.setLayoutResource(R.layout.preference);
        shakeAlertPref.setKey("shake_alert");
        shakeAlertPref.setTitle(R.string.private_shake_alert);
        if (privacySettings.isShakeAlertEnabled()){
            shakeAlertPref.setSummary(R.string.private_shake_alert_yes);
            shakeAlertPref.setChecked(true);
        } else {
            shakeAlertPref.setSummary(R.string.private_shake_alert_no);
            shakeAlertPref.setChecked(false);
        }
        alertCategory.addPreference(shakeAlertPref);
        
        return detailPrefSet;
    }

    /**
     * Replacing the screen drops the old Preference objects, so every row is rebuilt from
     * AppSettings.
     */
    public void refreshPreferences() {

        setPreferenceScreen(createPreferenceScreen());
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        if ("privacy_mode".equals(key)) {
            // The event is logged before AppSettings is updated, so it records the mode as it was
            // before this change.
            StatisticsLogger.logEvent(this, 721,
                    Integer.valueOf(privacySettings.isPrivacyModeEnabled() ? 1 : 0));
            boolean isEnabled = sp.getBoolean(key, true);
            // User type 32 cannot turn the mode on here: the checkbox is forced back off, a
            // pending upgrade action is recorded, and the upgrade prompt with scene 14 is shown.
            // Turning the mode off is always accepted.
            if (privacySettings.getUserType() == 32) {
                StatisticsLogger.logEvent(PrivacySetActivity.this,
                        1000,
                        Integer.valueOf(0));
                if (isEnabled) {
                    AppSettings.pendingUpgradeAction = 1;
                    privacyModePref.setChecked(false);
                    this.showConfirmDialog(14,
                            this.getString(R.string.open_private_space),
                            this.getString(R.string.privacy_space_benifit));
                } else {
                    privacyModePref.setChecked(false);
                    privacyModePref.setSummary(R.string.is_close);
                    privacySettings.setPrivacyModeEnabled(false);
                }
            } else {
                // Other user types get the new value in the checkbox, in AppSettings and in the
                // summary.
                privacyModePref.setChecked(isEnabled);
                privacySettings.setPrivacyModeEnabled(isEnabled);
                if (isEnabled) {
                    privacyModePref.setSummary(R.string.is_open);
                } else {
                    privacyModePref.setSummary(R.string.is_close);
                }
            }

        } else if ("change_private_name".equals(key)) {
            // Names over 9 characters keep their first 7 characters plus "...". For example, a
            // 12-character name becomes 10 characters. Only the summary, the default value and
            // AppSettings get the short form; this code does not write it back to sp.
            String name = sp.getString(key, this.getString(R.string.private_space));
            if (name.length() > 9){
                name = name.substring(0, 7).toString() + "...";
                privateNamePref.setSummary( name );
                privateNamePref.setDefaultValue(name);
                privacySettings.setPrivateSpaceName(name);
            } else {
                privateNamePref.setSummary(name);
                privateNamePref.setDefaultValue(name);
                privacySettings.setPrivateSpaceName(name);
            }
        } else if ("customer_alert_hint".equals(key)){
            // Hints over 18 characters keep their first 15 characters plus "...". For example, a
            // 20-character hint is stored as 18 characters. A missing key falls back to the
            // customer_alert_content text.
            String summary = sp.getString("customer_alert_hint", this.getString(R.string.customer_alert_content));
            if (summary.length()>18){
                summary = summary.substring(0, 15);
                customerAlertPref.setSummary(summary + "...");
                customerAlertPref.setDefaultValue(summary + "...");
                privacySettings.setCustomAlertHint(summary + "...");
            } else {
                customerAlertPref.setSummary(summary);
                customerAlertPref.setDefaultValue(summary);
                privacySettings.setCustomAlertHint(summary);
            }
        } else if ("shake_alert".equals(key)){
            boolean shakeAlertOnly = sp.getBoolean("shake_alert", false);
            // AppSettings is updated first; the checkbox and summary then follow the same value.
            privacySettings.setShakeAlertEnabled(shakeAlertOnly);
            if (shakeAlertOnly){
                shakeAlertPref.setSummary(R.string.private_shake_alert_yes);
                shakeAlertPref.setChecked(true);
            } else {
                shakeAlertPref.setSummary(R.string.private_shake_alert_no);
                shakeAlertPref.setChecked(false);
            }
        }

    }

    /** The space name entry; its stored value is shortened by onSharedPreferenceChanged. */
    static class PrivateNamePreference extends EditTextPreference {
        PrivateNamePreference(Context context, PrivacySetActivity owner) {
            super(context);
            // Single-line mode keeps Enter from putting a line break into the name.
            getEditText().setSingleLine(true);
        }
    }

    static class PositiveAlertListener implements android.content.DialogInterface.OnClickListener {
        private final PrivacySetActivity owner;
        private final int which;

        PositiveAlertListener(PrivacySetActivity owner, int which) {
            this.owner = owner;
            this.which = which;
        }

        /**
         * Opens VipActivity with command 4108 and the scene id given to showConfirmDialog: 14 for
         * the privacy-mode prompt and 15 for the hide prompt.
         */
        public void onClick(android.content.DialogInterface dialog, int button) {
            owner.startActivity(new android.content.Intent(owner, com.jallaren.cm.VipActivity.class)
                    .putExtra(com.jallaren.cm.VipActivity.commandIdExtra, 4108).putExtra(com.jallaren.cm.VipActivity.sceneIdExtra, which));
        }
    }

    static class NegativeAlertListener implements android.content.DialogInterface.OnClickListener {
        private final PrivacySetActivity owner;

        NegativeAlertListener(PrivacySetActivity owner) {
            this.owner = owner;
        }

        public void onClick(android.content.DialogInterface dialog, int button) {
            // Clears the mark that the privacy-mode branch set when it opened the prompt; the
            // rebuild then resets the checkboxes from AppSettings.
            AppSettings.pendingUpgradeAction = 0;
            owner.refreshPreferences();
        }
    }

    /** Rows of the three alert styles, each with its icon. */
    static class AlertChoiceAdapter extends android.widget.BaseAdapter {
        private final PrivacySetActivity owner;
        private final int whichAlert;

        AlertChoiceAdapter(PrivacySetActivity owner, int whichAlert) {
            this.owner = owner;
            this.whichAlert = whichAlert;
        }

        public int getCount() {
            // Always one row per entry of alertStrings, so one per style.
            return owner.alertStrings.length;
        }

        public Object getItem(int position) {
            return owner.getString(owner.alertStrings[position]);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, android.view.ViewGroup parent) {
            // convertView is reused, but the text and the icon are set on every call, so a
            // recycled row never keeps another position's values.
            View v = convertView != null ? convertView : owner.layoutInflater.inflate(R.layout.alert_choice_item, parent, false);
            ((TextView) v.findViewById(R.id.alert_text)).setText(owner.alertStrings[position]);
            owner.setAlertIcon((ImageView) v.findViewById(R.id.alert_icon), position, whichAlert);
            return v;
        }
    }

    /** Stores the chosen alert style (1 call, else SMS). */
    static class AlertItemClickListener implements android.widget.AdapterView.OnItemClickListener {
        private final PrivacySetActivity owner;
        private final int whichAlert;

        AlertItemClickListener(PrivacySetActivity owner, int whichAlert) {
            this.owner = owner;
            this.whichAlert = whichAlert;
        }

        /**
         * The clicked position is stored as the style. Removing the dialog makes the next opening
         * check the new row, and the rebuild updates the summary and whether the hint row is
         * shown.
         */
        public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
            if (whichAlert == 1) {
                owner.privacySettings.setCallAlertStyle(position);
                owner.removeDialog(PRIVACY_CALL_ALERT);
            } else {
                owner.privacySettings.setSmsAlertStyle(position);
                owner.removeDialog(PRIVACY_SMS_ALERT);
            }
            owner.refreshPreferences();
        }
    }

    /** Changes the current space's password: the old one must match, the new one be 3 to 15 digits. */
    static class PasswordOkListener implements View.OnClickListener {
        private final PrivacySetActivity owner;
        private final EditText oldEdit;
        private final EditText newEdit;

        PasswordOkListener(PrivacySetActivity owner, EditText oldEdit, EditText newEdit) {
            this.owner = owner;
            this.oldEdit = oldEdit;
            this.newEdit = newEdit;
        }

        /**
         * Scans every password row for one whose _id is the current space and whose password
         * equals the old entry. The checks then run in order: wrong old password, new length
         * outside 3 to 15 or failing CommonUtil.isValidPassword, then confirmation mismatch. The
         * first failure shows its toast and leaves the dialog open; for example, a correct old
         * password with the new password "12" gets the too-short toast.
         */
        public void onClick(View v) {
            String old = oldEdit.getText().toString();
            String pwd = newEdit.getText().toString();
            long space = owner.privacySettings.getPrivateSpaceId();
            android.database.Cursor c = owner.dbManager.queryPasswords();
            boolean match = false;
            // first records whether the current space is the cursor's first row; only in that case
            // is the new password also copied into AppSettings. The cursor is then rewound to
            // before the first row, so the loop starts at row 0.
            boolean first = c.moveToFirst() && c.getLong(c.getColumnIndex("_id")) == space;
            c.moveToPosition(-1);
            while (!match && c.moveToNext()) {
                match = c.getLong(c.getColumnIndex("_id")) == space && old.equals(c.getString(c.getColumnIndex("password")));
            }
            c.close();
            if (!match) {
                Toast.makeText(owner, R.string.password_wrong, Toast.LENGTH_SHORT).show();
            } else if (pwd.length() < 3 || pwd.length() > 15 || !com.jallaren.CommonUtil.isValidPassword(pwd)) {
                Toast.makeText(owner, R.string.password_too_short, Toast.LENGTH_SHORT).show();
            } else if (!pwd.equals(((EditText) v.getRootView().findViewById(R.id.third_edit)).getText().toString())) {
                Toast.makeText(owner, R.string.password_not_match, Toast.LENGTH_SHORT).show();
            } else {
                owner.dbManager.updatePassword(space, pwd);
                if (first) {
                    owner.privacySettings.setPassword(pwd);
                }
                // Removing the dialog rather than dismissing it discards the form, so the next
                // opening starts with empty fields.
                owner.removeDialog(MODIFY_PRIVATE_SPACE_PASSWORD);
                Toast.makeText(owner, R.string.password_modify_success, Toast.LENGTH_SHORT).show();
            }
        }
    }

    static class PasswordCancelListener implements View.OnClickListener {
        private final PrivacySetActivity owner;

        PasswordCancelListener(PrivacySetActivity owner) {
            this.owner = owner;
        }

        public void onClick(View v) {
            // Removing the dialog here too makes the next opening start with empty fields.
            owner.removeDialog(MODIFY_PRIVATE_SPACE_PASSWORD);
        }
    }

    static class HideConfirmOkListener implements android.content.DialogInterface.OnClickListener {
        private final PrivacySetActivity owner;

        HideConfirmOkListener(PrivacySetActivity owner) {
            this.owner = owner;
        }

        public void onClick(android.content.DialogInterface dialog, int which) {
            // Stores the hidden state, and the rebuild shows the checked box with the hidden
            // summary.
            owner.privacySettings.setPrivateSpaceHidden(true);
            owner.refreshPreferences();
        }
    }

    static class HideConfirmCancelListener implements android.content.DialogInterface.OnClickListener {
        private final PrivacySetActivity owner;

        HideConfirmCancelListener(PrivacySetActivity owner) {
            this.owner = owner;
        }

        public void onClick(android.content.DialogInterface dialog, int which) {
            // Nothing is saved; the rebuild resets the checkbox from AppSettings, where the space
            // is still not hidden.
            owner.refreshPreferences();
        }
    }

    /** Hiding is for members (70/1); showing the space again needs no check. */
    static class HideToggleListener implements Preference.OnPreferenceClickListener {
        private final PrivacySetActivity owner;
        private final int hidden;

        HideToggleListener(PrivacySetActivity owner, int hidden) {
            this.owner = owner;
            this.hidden = hidden;
        }

        public boolean onPreferenceClick(Preference preference) {
            // Only the state captured at build time is used. A hidden space is shown again at once
            // with a rebuild. Otherwise, user types other than 70 and 1 get the checkbox reset and
            // the upgrade prompt with scene 15, and types 70 and 1 get the HIDE_PRIVATE_SPACE
            // confirmation. Returning true marks the click as handled.
            int type = owner.privacySettings.getUserType();
            if (hidden == 1) {
                owner.privacySettings.setPrivateSpaceHidden(false);
                owner.refreshPreferences();
            } else if (type != 70 && type != 1) {
                owner.hidePrivateSpacePref.setChecked(false);
                owner.showConfirmDialog(15, owner.getString(R.string.vip_hide_privatespace), owner.getString(R.string.hide_private_member_only));
            } else {
                owner.showDialog(HIDE_PRIVATE_SPACE);
            }
            return true;
        }
    }

    static class CreateSpaceClickListener implements Preference.OnPreferenceClickListener {
        private final PrivacySetActivity owner;

        CreateSpaceClickListener(PrivacySetActivity owner) {
            this.owner = owner;
        }

        public boolean onPreferenceClick(Preference preference) {
            // Opens KeyBoard at step 5, the same start that PrivacySpace's new-space menu item
            // uses for user types 70 and 1; this row checks no user type first.
            owner.startActivity(new android.content.Intent(owner, KeyBoard.class).putExtra(KeyBoard.currentStepKey, 5));
            return true;
        }
    }

    /** Opens dialog dialogId: password change, call alert or SMS alert. */
    static class ShowDialogListener implements Preference.OnPreferenceClickListener {
        private final PrivacySetActivity owner;
        private final int dialogId;

        ShowDialogListener(PrivacySetActivity owner, int dialogId) {
            this.owner = owner;
            this.dialogId = dialogId;
        }

        public boolean onPreferenceClick(Preference preference) {
            // Returning true ends click handling for this row.
            owner.showDialog(dialogId);
            return true;
        }
    }
}
