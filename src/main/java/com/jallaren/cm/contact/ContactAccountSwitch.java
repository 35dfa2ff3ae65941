package com.jallaren.cm.contact;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jallaren.Base64Helper;
import com.jallaren.Logger;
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

   

    CheckBox autoLoginCheck;

    EditText usernameEdit;
    EditText passwordEdit;

    private TextView findPasswordView;
    private TextView buildAccountView;
    Button loginButton;
    private Button cancelButton;

    NetworkManager accountRequest;
    ContentHolder accountRequestHolder;

    AppSettings appSettings;

    /**
     * original account
     */
    String savedAccount;

    AlertDialog dialog4;
    boolean visible = false;
    String username = null;
    String password = null;

    Handler handler4 = new SwitchHandler(this);

    private void showProgress(int key) {

        BrowserUtil.sendMessage(handler, 4);

        handler.post(new SwitchProgressTask(this, key));
    }

    /**
     * login
     */
    final void login() {
        username = usernameEdit.getText().toString();
        password = passwordEdit.getText().toString();

        // show progress dialog
        progressMessage = (String) getText(R.string.text_connecting);
        progressDialog = BrowserUtil.showProgressDialog(this, progressMessage, handler);

        BrowserUtil.sendMessage(handler, 1);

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

        passwordEdit.addTextChangedListener(new PasswordWatcher(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
            startActivity(new Intent(this, ContactBackupNetworkGuide.class));
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        visible = false;
        super.onPause();
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
        if (null != dialog4) {
            dialog4.dismiss();
        }
    }

    @Override
    protected void onResume() {
        visible = true;
        super.onResume();
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
