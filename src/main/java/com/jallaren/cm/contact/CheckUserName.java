/*
 * First step of account setup: the user types a user name, and Next passes it, trimmed, to
 * checkUsername from ContactNetworkUEParent. The field is prefilled from the "username" extra, or
 * else from the first device account whose trimmed name is an e-mail address. Next is enabled only
 * while the field holds text. The on-screen back button returns to ContactNetworkGuide unless
 * "back_to_network_guide" is false, while the hardware back key does so only when the "isAccount"
 * extra is true.
 */
package com.jallaren.cm.contact;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jallaren.CommonUtil;
import com.jallaren.Logger;
import com.jallaren.mm.R;

public class CheckUserName extends ContactNetworkUEParent implements TextWatcher {

    private EditText usernameEdit;

    private Button nextButton;
    private boolean isAccount = false;
    /**
     * Stays true when the intent carries no "back_to_network_guide" extra.
     */
    private boolean backToGuide = true;

    /**
     * finish runs in both cases, so this screen always closes.
     */
    final void finishToGuide() {
        if (backToGuide) {
            startActivity(new Intent(this, ContactNetworkGuide.class));
        }
        finish();
    }

    final void login() {
        // Spaces around the name are dropped before the check.
        checkUsername(this, usernameEdit.getText().toString().trim());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
        // This sees the text before the edit, so onTextChanged overwrites the state set here using
        // the new text.
        String name = usernameEdit.getText().toString();
        Logger.log(name + "rtyu");
        if (TextUtils.isEmpty(name)) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested after super.onCreate but before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.contact_network_user);
        TextView nameTextview = (TextView)findViewById(R.id.title_3_name);
        nameTextview.setText(getString(R.string.contact_backup_checkuser));
        Intent intent = getIntent();
        isAccount = intent.getBooleanExtra("isAccount", false);

        if (intent.hasExtra("back_to_network_guide")) {
            backToGuide = intent.getBooleanExtra("back_to_network_guide", true);
        }
        String username = intent.getStringExtra("username");
        usernameEdit = (EditText) findViewById(R.id.contact_network_user_name);
        // Attached before the prefill below, so the setText there also sets Next's state.
        usernameEdit.addTextChangedListener(this);
        findViewById(R.id.contact_network_user_back).setOnClickListener(
                new BackClickListener(this));
        nextButton = (Button) findViewById(R.id.contact_network_user_next);
        nextButton.setOnClickListener(new NextClickListener(this));

        Account[] accounts = AccountManager.get(this).getAccounts();
        for (Account account : accounts) {
            // Only tried while no name came with the intent; the first e-mail account wins and the
            // loop stops.
            if (TextUtils.isEmpty(username) && CommonUtil.isEmail(account.name.trim())) {
                username = account.name;
                break;
            }
        }
        if (!TextUtils.isEmpty(username)) {
            usernameEdit.setText(username);
        } else {
            // When no name is found, the empty field takes focus instead.
            usernameEdit.requestFocus();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Finishes this screen first, and still returns super's result for the key.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
            if (isAccount) {
                startActivity(new Intent(this, ContactNetworkGuide.class));
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String name = usernameEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }

    static class BackClickListener implements View.OnClickListener {
        final CheckUserName a;
        BackClickListener(CheckUserName a) { this.a = a; }
        public void onClick(View v) {
            a.finishToGuide();
        }
    }

    static class NextClickListener implements View.OnClickListener {
        final CheckUserName a;
        NextClickListener(CheckUserName a) { this.a = a; }
        public void onClick(View v) {
            a.login();
        }
    }
}
