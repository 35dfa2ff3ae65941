/*
 * Runs the region settings page: check boxes for showing the region on incoming and outgoing calls
 * and for automatic updates, an entry with an intent for RegionShowSetting, and an entry that
 * fetches newer region data. A fetch runs on RegionUpdateThread, which posts codes to
 * RegionHandler on the UI thread, and the handler shows dialog 1 (waiting), 2 (server prompts) or
 * 3 (result). The thread, the cancel button and the back key share waitingForCancel, and
 * updateThread lets only the latest fetch report. Prompts are stepped through the static messages
 * and messageIndex, and the screen is rebuilt from AppSettings on every resume.
 */
package com.jallaren.cm;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.jallaren.cm.net.NetworkManager;
import com.jallaren.cm.net.response.ContentHolder;
import com.jallaren.mm.R;

import java.util.Vector;

public class TelRegion extends PreferenceActivity {
    /**
     * Position of the server prompt that dialog 2 shows; it is static, so the handler and the
     * prompt listeners share it, and it goes back to 0 when a new batch arrives or the user
     * answers no.
     */
    static int messageIndex;
    /**
     * Prompts from the last update answer that carried a "Message" key; read by dialog 2, and by
     * PromptYesListener to know when the batch ends.
     */
    static Vector messages;
    CheckBoxPreference autoUpdatePref;
    com.jallaren.cm.settings.AppSettings regionSettings;
    ProgressDialog progressDialog;
    Context context;
    CheckBoxPreference incomingRegionPref;
    private MenuDialogHelper areaPosPref;
    CheckBoxPreference outgoingRegionPref;
    /**
     * Text for dialog 3, set by the update thread just before it posts its result code.
     */
    String pendingMessage = "";
    Vector pendingMessages = null;
    NetworkManager regionUpdater;
    ContentHolder response;
    /**
     * True while a request is out; the cancel button and the back key set it false, which the
     * update thread reads as a cancel once its answer arrives.
     */
    boolean waitingForCancel = false;
    /** The latest update run; an earlier one that answers late is dropped. */
    Thread updateThread;
    /**
     * Id handed to cancelRequest by the back key and the cancel button.
     */
    long requestId = -1;
    static {
    	messageIndex = 0;
    }
    /**
     * Created along with the activity, so it delivers on the UI thread's looper; the update thread
     * sends its progress codes through it.
     */
    Handler handler = new RegionHandler(this);

    /**
     * These three listeners only rewrite a summary; incoming and outgoing use their own "on" text,
     * auto update uses the generic one.
     */
    private Preference.OnPreferenceChangeListener incomingChangeListener =
            new SwitchChangeListener(R.string.incoming_region_show_summary);

    private Preference.OnPreferenceChangeListener outgoingChangeListener =
            new SwitchChangeListener(R.string.outgoing_region_show_summary);

    private Preference.OnPreferenceChangeListener autoUpdateChangeListener =
            new SwitchChangeListener(R.string.switch_on);

    private Preference.OnPreferenceClickListener updateClickListener =
            new UpdateRegionClickListener(this);

    /**
     * Shows reminder dialogs one after another from index; confirming shows index + 1, and the
     * chain ends once index equals the size. With two texts: 0 is shown, confirm shows 1, confirm
     * reaches 2 and returns without a dialog. index must lie between 0 and the size.
     */
    final void showReminder(Vector vector, int index) {
        // Each step works on its own copy, so the chain does not change if the caller later edits
        // its vector.
        vector = new Vector(vector);
        if (index == vector.size())
            return;
        DialogInterface.OnClickListener listener = new ReminderConfirmListener(this, vector, index);
        // Cancelling by back or an outside touch ends the chain and clears pendingMessages.
        DialogInterface.OnCancelListener cancel = new ReminderCancelListener(this, vector, index);
        new Builder(this).setTitle(R.string.remind)
                .setMessage((CharSequence) vector.get(index))
                .setPositiveButton(R.string.confirm, listener)
                .setOnCancelListener(cancel).create().show();
    }

    /**
     * Rebuilds the preference screen so it reflects the current settings.
     */
    private void refreshPreferenceScreen(){
        // Called from onResume, so every return to the page rebuilds all rows from AppSettings.
        setPreferenceScreen(buildPreferenceScreen());
    }


    /**
     * build whole PreferenceScreen(the tel_region setting page).
     * @return the built preference screen
     */
    private PreferenceScreen buildPreferenceScreen(){
        PreferenceScreen preferenceScreen = getPreferenceManager().
                createPreferenceScreen(this);
        // Each check box takes its checked state and summary from AppSettings at build time; after
        // that only its change listener updates the summary.
        incomingRegionPref = new CheckBoxPreference(this);
        incomingRegionPref.setLayoutResource(R.layout.preference);
        incomingRegionPref.setKey("key_incoming_region_show");
        incomingRegionPref.setTitle(R.string.incoming_region_show);
        incomingRegionPref.setOnPreferenceChangeListener(incomingChangeListener);
        if (regionSettings.isIncomingRegionShown()) {
            incomingRegionPref.setSummary(R.string.incoming_region_show_summary);
            incomingRegionPref.setChecked(true);
        } else {
            incomingRegionPref.setSummary(R.string.switch_off);
            incomingRegionPref.setChecked(false);
        }
        preferenceScreen.addPreference(incomingRegionPref);

        outgoingRegionPref = new CheckBoxPreference(this);
        outgoingRegionPref.setLayoutResource(R.layout.preference);
        outgoingRegionPref.setKey("key_outgoing_region_show");
        outgoingRegionPref.setTitle(R.string.outgoing_region_show);
        outgoingRegionPref.setOnPreferenceChangeListener(outgoingChangeListener);
        if (regionSettings.isOutgoingRegionShown()) {
            outgoingRegionPref.setSummary(R.string.outgoing_region_show_summary);
            outgoingRegionPref.setChecked(true);
        } else {
            outgoingRegionPref.setSummary(R.string.switch_off);
            outgoingRegionPref.setChecked(false);
        }
        preferenceScreen.addPreference(outgoingRegionPref);

        // Carries an intent for RegionShowSetting; its summary is fixed text, not read from
        // settings.
        areaPosPref = new MenuDialogHelper(this,2);
        areaPosPref.setLayoutResource(R.layout.preference);
        areaPosPref.setTitle(R.string.area_show_pos);
        areaPosPref.setSummary(R.string.area_show_pos_summary);
        Intent areaPosIntent = new Intent(this,
                RegionShowSetting.class);
        areaPosPref.setIntent(areaPosIntent);
        preferenceScreen.addPreference(areaPosPref);

        autoUpdatePref = new CheckBoxPreference(this);
        autoUpdatePref.setLayoutResource(R.layout.preference);
        autoUpdatePref.setKey("key_auto_update_region_data");
        autoUpdatePref.setTitle(R.string.auto_update_region_data);
        autoUpdatePref.setOnPreferenceChangeListener(autoUpdateChangeListener);
        if (regionSettings.isAutoUpdateEnabled()) {
            autoUpdatePref.setSummary(R.string.switch_on);
            autoUpdatePref.setChecked(true);
        } else {
            autoUpdatePref.setSummary(R.string.switch_off);
            autoUpdatePref.setChecked(false);
        }
        preferenceScreen.addPreference(autoUpdatePref);

        // An empty nested screen used only as a clickable row; its click listener starts the
        // update.
        PreferenceScreen updatePreferenceScreen = getPreferenceManager().
                createPreferenceScreen(this);
        updatePreferenceScreen.setTitle(R.string.update_region_data);
        updatePreferenceScreen.setOnPreferenceClickListener(updateClickListener);
        preferenceScreen.addPreference(updatePreferenceScreen);
        return preferenceScreen;
    }

    /**
     * start update thread.
     */
    final void startRegionUpdate(){

        // updateThread is set before start, so the new run always finds itself current; an older
        // run still waiting on the network then sees a different thread and drops its answer.
        RegionUpdateThread regionUpdateRunnable = new RegionUpdateThread(this,
                regionSettings, handler);
        updateThread = regionUpdateRunnable;
        regionUpdateRunnable.start();
    }

    /**
     * Sets up the title bar from the custom_list layout.
     */
    private void setupTitleBar(){
        // The ids come from the custom_list layout, so this must run after setContentView; 8 is
        // View.GONE.
        TextView titleNameTextView = (TextView)findViewById(R.id.title_name);
        titleNameTextView.setText(R.string.ip_region_title);
        findViewById(android.R.id.empty).setVisibility(8);
        findViewById(R.id.title_btn).setVisibility(8);
        findViewById(R.id.line_left_of_btn).setVisibility(8);
    }

    /**
     * do setup of UI things
     * @param savedInstanceState the saved state, or null
     */
    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before the content view is set, so this comes
        // first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_list);
        // One progress dialog is made here and reused each time dialog 1 is built.
        progressDialog = new ProgressDialog(this);
        // The screen is not built here but in onResume, which runs after regionSettings exists.
        regionSettings = new com.jallaren.cm.settings.AppSettings();
        regionUpdater = NetworkManager.getInstance(this);
        response = new ContentHolder(new ContentValues());
        context = this;
        setupTitleBar();
        setTitle(R.string.ip_region_title);
        waitingForCancel = false;
    }

    /**
     * create dialogs.
     * @param id the id of the dialog.
     * @return the dialog
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialogs are built once per id and cached; dialogs 2 and 3 read messages, messageIndex
        // and pendingMessage at build time, so callers call removeDialog before showDialog to get
        // current text. Unknown ids give null.
        Dialog dialog = null;
        switch (id) {
            default:
                break;

            case 1:
            {
                progressDialog.setTitle(R.string.remind);
                progressDialog.setMessage(getString(R.string.region_updating));
                progressDialog.setIndeterminate(true);
                // Back and outside touches don't close it; only the cancel button ends the wait.
                progressDialog.setCancelable(false);
                progressDialog.setButton(
                        getString(R.string.cancel), new UpdateCancelListener(this));
                dialog = progressDialog;
                break;
            }

            case 2:
            {
                DialogInterface.OnClickListener yesListener =
                        new PromptYesListener(this);
                DialogInterface.OnClickListener noListener =
                        new PromptNoListener(this);
                AlertDialog.Builder builder = new Builder(this);
                // messageIndex must be within messages here; the handler sets it to 0 and the yes
                // listener checks it against the size before showing again.
                builder.setTitle(R.string.remind)
                        .setMessage((CharSequence) messages.get(messageIndex))
                        .setCancelable(false)
                        .setPositiveButton(R.string.yes, yesListener)
                        .setNegativeButton(R.string.no,noListener);
                dialog = builder.create();
                break;
            }

            case 3:
            {
                DialogInterface.OnClickListener clickListener = new ResultConfirmListener(
                        this);
                dialog = new Builder(this)
                        .setTitle(R.string.remind)
                        .setMessage(pendingMessage)
                        .setPositiveButton(R.string.yes, clickListener)
                        .create();
                break;
            }
        }
        return dialog;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
        // Back while a request is out cancels it; the flag is cleared first so the update thread
        // discards the answer. The key still goes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && waitingForCancel) {
            waitingForCancel = false;
            regionUpdater.cancelRequest(requestId);
        }
        return super.onKeyDown(keyCode, keyevent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshPreferenceScreen();
    }

    /** Update progress: 1 shows the waiting dialog, 2 the server's prompts, 3 the result. */
    static class RegionHandler extends Handler {
        private final TelRegion owner;

        RegionHandler(TelRegion owner) {
            this.owner = owner;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // No dialogs are shown once the activity is finishing.
            if (owner.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    owner.showDialog(1);
                    break;
                case 2:
                    // Hides the waiting dialog, restarts the prompts at the first message and
                    // drops the cached dialog 2 so it is rebuilt with that message.
                    owner.removeDialog(1);
                    messageIndex = 0;
                    owner.removeDialog(2);
                    owner.showDialog(2);
                    break;
                // Any other code, which the update thread sends as 3, shows the result text.
                default:
                    owner.removeDialog(1);
                    owner.removeDialog(3);
                    owner.showDialog(3);
                    break;
            }
        }
    }

    /** Asks the server for newer region data; its messages become prompts, otherwise the result is shown. */
    static class RegionUpdateThread extends Thread {
        private final TelRegion owner;
        private final Handler handler;

        RegionUpdateThread(TelRegion owner, com.jallaren.cm.settings.AppSettings settings, Handler handler) {
            this.owner = owner;
            this.handler = handler;
        }

        @Override
        public void run() {
            // Set before the request goes out, so a cancel during the wait can clear it.
            owner.waitingForCancel = true;
            handler.sendEmptyMessage(1);
            ContentHolder answer = new ContentHolder(new ContentValues());
            // The request carries the app's region data version string.
            answer.values.put("RegionDataVersion", owner.getString(R.string.region_data_version));
            // The result and the filled answer are read right after this returns, still on this
            // worker thread.
            int result = owner.regionUpdater.execute(NetworkManager.POLICY_UPDATE, answer);
            // A newer update started meanwhile; this run's answer is dropped without touching
            // shared state.
            if (owner.updateThread != this) {
                return;
            }
            // The flag is false only if the cancel button or the back key cleared it during the
            // wait.
            boolean cancelled = !owner.waitingForCancel;
            owner.waitingForCancel = false;
            // The answer is kept even when cancelled, but nothing is shown then.
            owner.response = answer;
            if (cancelled) {
                return;
            }
            // Example: OK with a "Message" vector of two texts shows both as prompts; OK without
            // it shows region_data_latest; any other result shows net_error_retry.
            if (result == NetworkManager.RESULT_OK && answer.hasKey("Message")) {
                // messages is written before code 2 is posted, so the handler opens the new batch.
                messages = answer.getVector("Message");
                handler.sendEmptyMessage(2);
                return;
            }
            owner.pendingMessage = owner.getString(result == NetworkManager.RESULT_OK ? R.string.region_data_latest : R.string.net_error_retry);
            handler.sendEmptyMessage(3);
        }
    }

    static class UpdateCancelListener implements DialogInterface.OnClickListener {
        private final TelRegion owner;

        UpdateCancelListener(TelRegion owner) {
            this.owner = owner;
        }

        public void onClick(DialogInterface dialog, int which) {
            // Clearing the flag makes the update thread treat its answer as cancelled.
            owner.waitingForCancel = false;
            owner.regionUpdater.cancelRequest(owner.requestId);
            owner.removeDialog(1);
        }
    }

    /** Dialog 2: the next server prompt until all were shown. */
    static class PromptYesListener implements DialogInterface.OnClickListener {
        private final TelRegion owner;

        PromptYesListener(TelRegion owner) {
            this.owner = owner;
        }

        public void onClick(DialogInterface dialog, int which) {
            // Removing first forces dialog 2 to be rebuilt with the next text.
            owner.removeDialog(2);
            // Example with three prompts: yes at 0 shows 1, at 1 shows 2, at 2 makes the index 3,
            // which ends the batch and resets it to 0.
            if (++messageIndex < messages.size()) {
                owner.showDialog(2);
            } else {
                messageIndex = 0;
            }
        }
    }

    static class PromptNoListener implements DialogInterface.OnClickListener {
        private final TelRegion owner;

        PromptNoListener(TelRegion owner) {
            this.owner = owner;
        }

        public void onClick(DialogInterface dialog, int which) {
            // No ends the batch at once; the remaining prompts are not shown.
            messageIndex = 0;
            owner.removeDialog(2);
        }
    }

    static class ResultConfirmListener implements DialogInterface.OnClickListener {
        private final TelRegion owner;

        ResultConfirmListener(TelRegion owner) {
            this.owner = owner;
        }

        public void onClick(DialogInterface dialog, int which) {
            // Removed, not just dismissed, so the next result builds dialog 3 with its new text.
            owner.removeDialog(3);
        }
    }

    static class ReminderConfirmListener implements DialogInterface.OnClickListener {
        private final TelRegion owner;
        private final Vector vector;
        private final int index;

        ReminderConfirmListener(TelRegion owner, Vector vector, int index) {
            this.owner = owner;
            this.vector = vector;
            this.index = index;
        }

        public void onClick(DialogInterface dialog, int which) {
            // Opens the next reminder in the chain; vector is the copy made by showReminder.
            owner.showReminder(vector, index + 1);
        }
    }

    static class ReminderCancelListener implements DialogInterface.OnCancelListener {
        private final TelRegion owner;

        ReminderCancelListener(TelRegion owner, Vector vector, int index) {
            // Only the owner is kept; the chain is not resumed after a cancel.
            this.owner = owner;
        }

        public void onCancel(DialogInterface dialog) {
            owner.pendingMessages = null;
        }
    }

    /** The check boxes store their own value; this keeps a summary in step: onRes when on, else "off". */
    static class SwitchChangeListener implements Preference.OnPreferenceChangeListener {
        private final int onRes;

        SwitchChangeListener(int onRes) {
            this.onRes = onRes;
        }

        public boolean onPreferenceChange(Preference preference, Object value) {
            // Anything but Boolean.TRUE, including null, counts as off.
            preference.setSummary(Boolean.TRUE.equals(value) ? onRes : R.string.switch_off);
            // Returning true lets the check box accept and store the new state.
            return true;
        }
    }

    static class UpdateRegionClickListener implements Preference.OnPreferenceClickListener {
        private final TelRegion owner;

        UpdateRegionClickListener(TelRegion owner) {
            this.owner = owner;
        }

        public boolean onPreferenceClick(Preference preference) {
            // Each click starts a new thread; an earlier one still running drops its answer when
            // it finishes.
            owner.startRegionUpdate();
            // true marks the click as handled.
            return true;
        }
    }
}
