/*
 * Final account-creation form for a name already checked as free. submitForm checks the optional
 * email and that both password fields match. CreateAccountTask then sends the name, the
 * Base64-encoded password and the email on a worker thread and calls handleResult on that same
 * thread. On Code "0", the user and password are stored through BrowserUtil, the email in
 * "contact" preferences and the name in ContactAccount.username, and ContactAccountComplete opens.
 * Other outcomes go through small Runnables to alertHandler, which closes the wait dialog and
 * shows one message.
 */
package com.jallaren.cm.contact;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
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
import com.jallaren.Logger;
import com.jallaren.cm.common.BrowserUtil;
import com.jallaren.cm.common.ProgDlgActivity;
import com.jallaren.cm.net.NetworkManager;
import com.jallaren.cm.net.response.ContentHolder;
import com.jallaren.mm.R;

public class CreateAccount extends ProgDlgActivity implements TextWatcher {
	String username = null;
	NetworkManager netClient;
	ContentHolder responseParser;
	AlertDialog alertDialog;
	private TextView tipText;
	private EditText newPasswordInput;
	private EditText confirmPasswordInput;
	private EditText emailInput;
	private Button createButton;
	/**
	 * Comes from the "isemail" extra; when it is true, an empty email field keeps the create
	 * button disabled.
	 */
	private Boolean isEmail = false;

	private void handleResult(int resultcode) {
		// Runs on the worker thread, so each alert path is handed to runOnUiThread.
		if (resultcode == NetworkManager.RESULT_NETWORK_ERROR || resultcode == NetworkManager.RESULT_SERVER_ERROR) {
			runOnUiThread(new NetworkErrorRunnable(this));
			return;
		} else {
			String errcode = null;
			if (responseParser.containsKey("Code")) {
				errcode = responseParser.getString("Code");
				if (errcode.equals("0")) {
					// The success path runs right here on the worker thread, including the
					// settings writes and the screen change.
					BrowserUtil.sendMessage(handler, 4);
					BrowserUtil.putSetting(this, "contact", "user", username);
					BrowserUtil.putSetting(this, "contact", "password", password);
					getSharedPreferences("contact", 0).edit().putString("email", email).commit();
					ContactAccount.username = username;
					openAccountComplete();
				} else if (errcode.equals("-1")) {
					// -1 maps to the name-not-available text, -2 to the invalid-account text, and
					// any other code to the generic send/receive error.
					runOnUiThread(new UsernameTakenRunnable(this));
				} else if (errcode.equals("-2")) {
					runOnUiThread(new InvalidAccountRunnable(this));
				} else {
					runOnUiThread(new NetworkErrorRunnable(this));
				}
			} else {
				runOnUiThread(new NetworkErrorRunnable(this));
			}
		}
	}

	final void openCheckUserName() {
		Intent intent = new Intent(this, CheckUserName.class);
		intent.putExtra("username", username);
		startActivity(intent);
		finish();
	}

	final private void openAccountComplete() {
		startActivity(new Intent(this, ContactAccountComplete.class));
		finish();
	}
	String password = null;
	String email = null;
	final void submitForm() {
		// The email field is hidden and disabled, so it holds only the text set in onCreate. An
		// empty value skips the format check.
		email = emailInput.getText().toString();
		if(!TextUtils.isEmpty(email)){
			if(!BrowserUtil.isEmail(email)){
				alertDialog = BrowserUtil.showAlert(this, getString(R.string.text_email_invalid), R.string.label_tip, alertDialog);
				return;
			}
		}
		password = newPasswordInput.getText().toString();
		String repeat = confirmPasswordInput.getText().toString();
		// Any difference between the two entries clears both fields and shows the tip; no request
		// is sent.
		if (password.compareTo(repeat) != 0) {
			Toast.makeText(this, getString(R.string.password_new_not_equal), 0).show();
			// 0 is View.VISIBLE.
			tipText.setVisibility(0);
			confirmPasswordInput.setText("");
			newPasswordInput.setText("");
			return;
		}
		progressMessage = (String) getText(R.string.text_creating_backup_account);
		progressDialog = BrowserUtil.createProgressDialog(this, progressMessage, handler);
		BrowserUtil.sendMessage(handler, 1);
		// password and email are set above before the thread starts, because the task reads them
		// from these fields.
		new Thread(new CreateAccountTask(this)).start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		username = intent.getStringExtra("username");
		isEmail = intent.getBooleanExtra("isemail", false);
		// The network client and response holder are set before super.onCreate, so both exist
		// before any tap.
		netClient = NetworkManager.getInstance(this);
		responseParser = new ContentHolder(new ContentValues());
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_network_create);
		((TextView)findViewById(R.id.title_3_name)).setText(getString(R.string.contact_backup_checkuser));
		findViewById(R.id.contact_network_create_back).setOnClickListener(new CreateBackListener(this));
		createButton = ((Button) findViewById(R.id.contact_network_create_create));
		createButton.setOnClickListener(new CreateClickListener(this));
		tipText = (TextView) findViewById(R.id.contact_network_create_tip);
		newPasswordInput = (EditText) findViewById(R.id.contact_network_create_pwdnew);
		confirmPasswordInput = (EditText) findViewById(R.id.contact_network_create_pwdcfm);
		newPasswordInput.addTextChangedListener(this);
		confirmPasswordInput.addTextChangedListener(this);
		((TextView) findViewById(R.id.third_mailbox_tv)).setVisibility(8);
		emailInput = (EditText) findViewById(R.id.contact_network_create_email);
		emailInput.setVisibility(8);
		emailInput.addTextChangedListener(this);
		((TextView) findViewById(R.id.mail_tip_tv)).setVisibility(8);
		emailInput.setEnabled(false);
		emailInput.setFocusable(false);
		
		// 邮件输入框的默认显示
		if(isEmail && username!=null && !TextUtils.isEmpty(username)){
			emailInput.setText(username);
		}
	}	
	@Override
	protected void onPause() {
		super.onPause();
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
	}
	Handler alertHandler = new CreateAccountHandler(this);

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String newpassword = newPasswordInput.getText().toString();
		String confirmpassword = confirmPasswordInput.getText().toString();
		String item3 = emailInput.getText().toString();
		Logger.log(item3);
		// Create is enabled only when both passwords are non-empty and 6 to 20 characters long,
		// and, when isEmail, the email is non-empty. For example, "abc12" (5 characters) keeps it
		// disabled. Matching is checked only in submitForm.
		if (TextUtils.isEmpty(newpassword)
				|| TextUtils.isEmpty(confirmpassword) || (isEmail && TextUtils.isEmpty(item3))) {
			createButton.setEnabled(false);
		} else {
			if (newpassword.length() < 6 || newpassword.length() > 20
					|| confirmpassword.length() < 6
					|| confirmpassword.length() > 20) {
				createButton.setEnabled(false);
			} else {
				createButton.setEnabled(true);
			}
		}
	}

	static class CreateAccountTask implements Runnable {
		final CreateAccount a;
		CreateAccountTask(CreateAccount a) { this.a = a; }
		public void run() {
			a.responseParser.values.put("Username", a.username);
			// Base64 here, whereas Login encodes with PasswordEncoder.
			a.responseParser.values.put("Password", Base64Helper.encode(a.password));
			a.responseParser.values.put("Email", a.email);
			// The result is handled on this worker thread.
			a.handleResult(a.netClient.execute(NetworkManager.CREATE_ACCOUNT, a.responseParser));
		}
	}

	static class CreateClickListener implements View.OnClickListener {
		final CreateAccount a;
		CreateClickListener(CreateAccount a) { this.a = a; }
		public void onClick(View v) {
			a.submitForm();
		}
	}

	static class CreateBackListener implements View.OnClickListener {
		final CreateAccount a;
		CreateBackListener(CreateAccount a) { this.a = a; }
		public void onClick(View v) {
			a.openCheckUserName();
		}
	}

	/** Shows the text of the given string after closing the wait dialog. */
	static class NetworkErrorRunnable implements Runnable {
		final CreateAccount a;
		final int text;
		NetworkErrorRunnable(CreateAccount a) {
			this(a, R.string.SEND_RECEIVE_ERROR);
		}
		NetworkErrorRunnable(CreateAccount a, int text) {
			this.a = a;
			this.text = text;
		}
		public void run() {
			// The message object is the resolved text, which CreateAccountHandler casts to String.
			a.alertHandler.sendMessage(a.alertHandler.obtainMessage(0, a.getString(text)));
		}
	}

	static class UsernameTakenRunnable implements Runnable {
		final CreateAccount a;
		UsernameTakenRunnable(CreateAccount a) { this.a = a; }
		public void run() {
			// Puts the name in place of "-" in the not-available text.
			a.alertHandler.sendMessage(a.alertHandler.obtainMessage(0,
					a.getString(R.string.text_account_not_available).replace("-", a.username)));
		}
	}

	static class InvalidAccountRunnable extends NetworkErrorRunnable {
		InvalidAccountRunnable(CreateAccount a) {
			super(a, R.string.text_account_invalid);
		}
	}

	/** Closes the wait dialog and shows the text it is sent. */
	static class CreateAccountHandler extends Handler {
		final CreateAccount a;
		CreateAccountHandler(CreateAccount a) {
			super(android.os.Looper.getMainLooper());
			this.a = a;
		}
		public void handleMessage(android.os.Message msg) {
			BrowserUtil.sendMessage(a.handler, 4);
			a.alertDialog = BrowserUtil.showAlert(a, (String) msg.obj, R.string.label_tip, a.alertDialog);
		}
	}
}
