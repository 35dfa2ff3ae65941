/*
 * Logs in as a different backup account. The log-in button is enabled only while both fields hold
 * text. login copies the fields into username and password, puts the name and encoded password
 * into accountRequestHolder, shows a progress dialog and runs NetworkManager.LOGIN on a new
 * thread. showProgress posts SwitchProgressTask with the result code. On success it stores the
 * account, the password and the "remember" flag in the "contact" preferences, sets
 * ContactAccount.username and opens ContactBackupGuide; otherwise SwitchHandler shows an alert
 * while the screen is visible. Cancel and the back key return to ContactBackupNetworkGuide, and
 * the two links open the password web page or CheckUserName.
 */
package com.jallaren.cm.contact;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jallaren.Base64Helper;
import com.jallaren.Logger;
import com.jallaren.ServerConfig;
import com.jallaren.cm.common.BrowserUtil;
import com.jallaren.cm.common.ProgDlgActivity;
import com.jallaren.cm.net.NetworkManager;
import com.jallaren.cm.net.response.ContentHolder;
import com.jallaren.cm.settings.AppSettings;
import com.jallaren.mm.R;

/**
 * account switch
 */
public class ContactAccountSwitch extends ProgDlgActivity {

   

    /**
     * Checked by default in onCreate; its state is saved as "remember" after a successful log-in.
     */
    CheckBox autoLoginCheck;

    EditText usernameEdit;
    EditText passwordEdit;

    private TextView findPasswordView;
    private TextView buildAccountView;
    Button loginButton;
    private Button cancelButton;

    /**
     * Holds the NetworkManager instance; accountRequestHolder carries the request values and the
     * answer's "Code".
     */
    NetworkManager accountRequest;
    ContentHolder accountRequestHolder;

    AppSettings appSettings;

    /**
     * original account
     */
    String savedAccount;

    AlertDialog alertDialog;
    /**
     * True from onCreate or onResume until onPause; SwitchHandler drops alerts that arrive while
     * it is false.
     */
    boolean visible = false;
    /**
     * Captured on the UI thread by login, and saved by SwitchProgressTask only after the server
     * accepts them.
     */
    String username = null;
    String password = null;

    Handler alertHandler = new SwitchHandler(this);

    /**
     * Runs on the worker thread: message 4 goes to handler before the result task is posted to it.
     */
    private void showProgress(int key) {

        BrowserUtil.sendMessage(handler, 4);

        handler.post(new SwitchProgressTask(this, key));
    }

    /**
     * login
     */
    final void login() {
        // A snapshot taken at click time, so edits made during the request change neither what is
        // sent nor what is saved.
        username = usernameEdit.getText().toString();
        password = passwordEdit.getText().toString();

        // show progress dialog
        progressMessage = (String) getText(R.string.text_connecting);
        progressDialog = BrowserUtil.showProgressDialog(this, progressMessage, handler);

        BrowserUtil.sendMessage(handler, 1);

        // The holder is reused across attempts; put replaces the earlier values under the same
        // keys.
        accountRequestHolder.values.put("Username", username);
        accountRequestHolder.values.put("Password", Base64Helper.encode(password));

        // login in separated thread
        new Thread(new LoginTask(this)).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
       
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.contact_account_login);
        TextView nameTextview = (TextView)findViewById(R.id.title_3_name);
        nameTextview.setText(getString(R.string.contact_backup_user_switch));
        visible = true;

        accountRequest = NetworkManager.getInstance(this);

        // Read only to be logged, here and after a successful switch.
        savedAccount = getSharedPreferences("contact", Context.MODE_PRIVATE).getString("user", "");
        Logger.log("accountOri=" + savedAccount);

        accountRequestHolder = new ContentHolder(new ContentValues());

        usernameEdit = (EditText) findViewById(R.id.contact_account_login_user);
        passwordEdit = (EditText) findViewById(R.id.contact_account_login_pwd);

        autoLoginCheck = (CheckBox) findViewById(R.id.contact_account_login_check);
        autoLoginCheck.setChecked(true);

        appSettings = new AppSettings();

        findPasswordView = (TextView) findViewById(R.id.contact_account_login_find);
        findPasswordView.setOnClickListener(new FindPasswordClickListener(this));

        buildAccountView = (TextView)findViewById(R.id.contact_account_build);
        buildAccountView.setOnClickListener(new BuildAccountClickListener(this));

        loginButton = (Button) findViewById(R.id.contact_account_login_ok);
        loginButton.setOnClickListener(new LoginClickListener(this));

        cancelButton = (Button) findViewById(R.id.contact_account_login_cancel);
        cancelButton.setOnClickListener(new CancelClickListener(this));

        // register textChanged
        usernameEdit.addTextChangedListener(new UsernameWatcher(this));

        // A second UsernameWatcher; each one checks both fields, so editing either field refreshes
        // the button.
        passwordEdit.addTextChangedListener(new UsernameWatcher(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Leaves through the network guide; super still handles the key afterwards.
            finish();
            startActivity(new Intent(this, ContactBackupNetworkGuide.class));
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so any alert arriving from now on is dropped.
        visible = false;
        super.onPause();
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // The password field's window token identifies the window whose keyboard is hidden.
        imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
        if (null != alertDialog) {
            alertDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        visible = true;
        super.onResume();
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard with SHOW_FORCED each time the screen resumes.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    static class LoginClickListener implements View.OnClickListener {
        final ContactAccountSwitch a;
        LoginClickListener(ContactAccountSwitch a) { this.a = a; }
        public void onClick(View v) {
            a.login();
        }
    }

    static class CancelClickListener implements View.OnClickListener {
        final ContactAccountSwitch a;
        CancelClickListener(ContactAccountSwitch a) { this.a = a; }
        public void onClick(View v) {
            a.finish();
            a.startActivity(new Intent(a, ContactBackupNetworkGuide.class));
        }
    }

    static class FindPasswordClickListener implements View.OnClickListener {
        final ContactAccountSwitch a;
        FindPasswordClickListener(ContactAccountSwitch a) { this.a = a; }
        public void onClick(View v) {
            BrowserUtil.openUrl(a, ServerConfig.getServerUrl(12295, a) + "/password");
        }
    }

    static class BuildAccountClickListener implements View.OnClickListener {
        final ContactAccountSwitch a;
        BuildAccountClickListener(ContactAccountSwitch a) { this.a = a; }
        public void onClick(View v) {
            a.startActivity(new Intent(a, CheckUserName.class));
            a.finish();
        }
    }

    /** The log-in button is on while both fields hold text. */
    static class UsernameWatcher implements TextWatcher {
        final ContactAccountSwitch a;
        UsernameWatcher(ContactAccountSwitch a) { this.a = a; }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Example: user "a" with an empty password leaves the button off, and typing one
            // password character turns it on.
            a.loginButton.setEnabled(!TextUtils.isEmpty(a.usernameEdit.getText()) && !TextUtils.isEmpty(a.passwordEdit.getText()));
        }
        public void afterTextChanged(Editable s) {
        }
    }

    static class LoginTask implements Runnable {
        final ContactAccountSwitch a;
        LoginTask(ContactAccountSwitch a) { this.a = a; }
        public void run() {
            a.showProgress(a.accountRequest.execute(NetworkManager.LOGIN, a.accountRequestHolder));
        }
    }

    /** The server's answer: the new account replaces the saved one and the backup hub opens. */
    static class SwitchProgressTask implements Runnable {
        final ContactAccountSwitch a;
        final int result;
        SwitchProgressTask(ContactAccountSwitch a, int result) {
            this.a = a;
            this.result = result;
        }
        public void run() {
            // Failures are split: a failed request shows SEND_RECEIVE_ERROR, and a completed one
            // with a Code other than "0" shows text_login_failed.
            if (result != NetworkManager.RESULT_OK || !"0".equals(a.accountRequestHolder.getString("Code"))) {
                a.alertHandler.sendMessage(a.alertHandler.obtainMessage(0, a.getString(result == NetworkManager.RESULT_OK
                        ? R.string.text_login_failed : R.string.SEND_RECEIVE_ERROR)));
                return;
            }
            BrowserUtil.putSetting(a, "contact", "user", a.username);
            BrowserUtil.putSetting(a, "contact", "password", a.password);
            // commit writes the flag synchronously.
            a.getSharedPreferences("contact", Context.MODE_PRIVATE).edit().putBoolean("remember", a.autoLoginCheck.isChecked()).commit();
            // ContactBackupGuide decides its logged-in state from this static field.
            ContactAccount.username = a.username;
            Logger.log("account switched from " + a.savedAccount);
            a.startActivity(new Intent(a, ContactBackupGuide.class));
            a.finish();
        }
    }

    static class SwitchHandler extends Handler {
        final ContactAccountSwitch a;
        SwitchHandler(ContactAccountSwitch a) {
            super(android.os.Looper.getMainLooper());
            this.a = a;
        }
        public void handleMessage(android.os.Message msg) {
            // Alerts are built only while the screen is visible; one arriving later is discarded.
            if (a.visible) {
                a.alertDialog = BrowserUtil.showAlert(a, (String) msg.obj, R.string.label_tip, a.alertDialog);
            }
        }
    }
}
