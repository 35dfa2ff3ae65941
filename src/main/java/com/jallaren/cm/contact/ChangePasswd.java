/*
 * Changes the password of the saved backup account. onCreate prefills the user name from the
 * "contact" preferences. onTextChanged keeps OK enabled only while all four fields are filled and
 * each of the three password fields holds 6 to 16 characters. submit checks the confirmation,
 * fills accountRequest, shows a progress dialog and runs CHANGE_PASSWORD on a new thread through
 * SubmitTask. The worker hands the result code to showProgress, which posts
 * ChangePasswdProgressTask to handler; success stores the new password and closes the screen, and
 * any failure reaches alertHandler as an alert.
 */
package com.jallaren.cm.contact;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jallaren.Base64Helper;
import com.jallaren.cm.common.BrowserUtil;
import com.jallaren.cm.common.ProgDlgActivity;
import com.jallaren.cm.net.NetworkManager;
import com.jallaren.cm.net.response.ContentHolder;
import com.jallaren.mm.R;

public class ChangePasswd extends ProgDlgActivity implements TextWatcher {

    private EditText usernameEdit;
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmEdit;
    private Button okButton;

    NetworkManager networkManager;

    /**
     * One holder per screen: submit writes the request values into it, and
     * ChangePasswdProgressTask reads the server's "Code" back from it.
     */
    ContentHolder accountRequest;

    AlertDialog alertDialog;

    boolean loaded = false;
    private String savedUser;
    /**
     * Set by submit before the request starts and read afterwards by ChangePasswdProgressTask,
     * which saves it only on success.
     */
    String newPassword = null;
    Handler alertHandler = new ChangePasswdHandler(this);

    /**
     * Runs on the worker thread; message 4 is sent before the result task is posted, so handler
     * receives them in that order.
     */
    private void showProgress(int key) {
        BrowserUtil.sendMessage(handler, 4);

        handler.post(new ChangePasswdProgressTask(this, key));
    }

    final void submit() {
        final String username = usernameEdit.getText().toString();
        final String password = oldPasswordEdit.getText().toString();
        newPassword = newPasswordEdit.getText().toString();
        final String confirm = confirmEdit.getText().toString();
        // Any difference, including letter case, stops here: only the confirmation field is
        // cleared and no request is sent.
        if (newPassword.compareTo(confirm) != 0) {
            BrowserUtil.showAlert(this, getString(R.string.text_antilost_setpassword_diff),
                    R.string.label_tip, alertDialog);
            confirmEdit.setText("");
            return;
        }

        accountRequest.values.put("Username", username);
        // Both passwords go out through Base64Helper.encode, while the user name goes as typed.
        accountRequest.values.put("Password", Base64Helper.encode(password));
        accountRequest.values.put("NewPassword", Base64Helper.encode(newPassword));

        progressMessage = (String) getText(R.string.text_connecting);
        progressDialog = BrowserUtil.showProgressDialog(this, progressMessage, handler);

        BrowserUtil.sendMessage(handler, 1);

        // submit in a separate thread
        new Thread(new SubmitTask(this)).start();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, which runs after super.onCreate
        // below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        networkManager = NetworkManager.getInstance(this);
        accountRequest = new ContentHolder(new ContentValues());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_account_change);
        TextView nameTextview = (TextView)findViewById(R.id.title_3_name);
        nameTextview.setText(getString(R.string.contact_backup_user_passwordswitch));

        loaded = true;

        usernameEdit = (EditText) findViewById(R.id.contact_account_change_user);
        oldPasswordEdit = (EditText) findViewById(R.id.contact_account_change_pwdorg);
        newPasswordEdit = (EditText) findViewById(R.id.contact_account_change_pwdnew);
        confirmEdit = (EditText) findViewById(R.id.contact_account_change_pwdcfm);
        okButton = (Button) findViewById(R.id.contact_account_change_ok);
        usernameEdit.addTextChangedListener(this);
        oldPasswordEdit.addTextChangedListener(this);
        newPasswordEdit.addTextChangedListener(this);
        confirmEdit.addTextChangedListener(this);

        // This is the same "contact"/"user" preference that ContactAccountSwitch writes after a
        // log-in.
        savedUser = BrowserUtil.getPreference(this, "contact", "user");

        // The watcher is attached above, so this prefill already runs onTextChanged and leaves OK
        // disabled while the password fields are empty.
        usernameEdit.setText(savedUser);

        okButton.setOnClickListener(new OkClickListener(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != alertDialog) {
            alertDialog.dismiss();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String username = usernameEdit.getText().toString();
        String oldPassword = oldPasswordEdit.getText().toString();
        String newPassword = newPasswordEdit.getText().toString();
        String confirm = confirmEdit.getText().toString();
        // All four fields are read again on each edit, so the button state never depends on which
        // field changed.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(oldPassword)
                || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirm)) {
            okButton.setEnabled(false);
            return;
        }

        // passwords must be 6 to 16 characters long
        if (oldPassword.length() < 6
                || oldPassword.length() > 16
                || newPassword.length() < 6
                || newPassword.length() > 16
                || confirm.length() < 6
                || confirm.length() > 16) {
            // Example: a password of 5 or 17 characters keeps OK off, while lengths of 6 and 16
            // are accepted.
            okButton.setEnabled(false);
        } else {
            okButton.setEnabled(true);
        }
    }

    static class OkClickListener implements View.OnClickListener {
        final ChangePasswd a;
        OkClickListener(ChangePasswd a) { this.a = a; }
        public void onClick(View v) {
            a.submit();
        }
    }

    static class SubmitTask implements Runnable {
        final ChangePasswd a;
        SubmitTask(ChangePasswd a) { this.a = a; }
        public void run() {
            // execute runs on this worker thread, and its return value is the result code passed
            // to showProgress.
            a.showProgress(a.networkManager.execute(NetworkManager.CHANGE_PASSWORD, a.accountRequest));
        }
    }

    /** The server's answer: a changed password is kept and the screen closes. */
    static class ChangePasswdProgressTask implements Runnable {
        final ChangePasswd a;
        final int result;
        ChangePasswdProgressTask(ChangePasswd a, int result) {
            this.a = a;
            this.result = result;
        }
        public void run() {
            // SEND_RECEIVE_ERROR is used when the request itself failed; a completed request whose
            // Code is anything but "0", including missing, shows text_login_failed instead.
            int text = R.string.SEND_RECEIVE_ERROR;
            if (result == NetworkManager.RESULT_OK) {
                if ("0".equals(a.accountRequest.getString("Code"))) {
                    BrowserUtil.putSetting(a, "contact", "password", a.newPassword);
                    Toast.makeText(a, R.string.text_password_changed, Toast.LENGTH_SHORT).show();
                    a.finish();
                    return;
                }
                text = R.string.text_login_failed;
            }
            // ChangePasswdHandler uses only obj, the message text; what is 0.
            a.alertHandler.sendMessage(a.alertHandler.obtainMessage(0, a.getString(text)));
        }
    }

    static class ChangePasswdHandler extends Handler {
        final ChangePasswd a;
        ChangePasswdHandler(ChangePasswd a) {
            // Bound to the main looper, so the alert is built on the UI thread whichever thread
            // sends the message.
            super(android.os.Looper.getMainLooper());
            this.a = a;
        }
        public void handleMessage(android.os.Message msg) {
            // showAlert receives the previous dialog, and the returned one is kept so onPause can
            // dismiss it.
            a.alertDialog = BrowserUtil.showAlert(a, (String) msg.obj, R.string.label_tip, a.alertDialog);
        }
    }
}
