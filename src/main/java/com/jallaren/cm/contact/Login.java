/*
 * Sign-in screen for the backup account. onCreate prefills the saved name, and fills in the saved
 * password too only when "remember" was set at the last sign-in. doLogin puts the name and the
 * PasswordEncoder-encoded password into responseParser and runs LoginTask on a new thread.
 * handleResult sends 4 to the progress handler and posts LoginResultRunnable, which shows an error
 * or stores the account and continues by the "session" extra. The back key reopens the screens
 * named by the isAccount, isFirst and isnotLogin extras.
 */
package com.jallaren.cm.contact;

import com.jallaren.cm.CloseScreenListener;
import android.app.AlertDialog;
import android.content.ContentValues;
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

import com.jallaren.PasswordEncoder;
import com.jallaren.ServerConfig;
import com.jallaren.cm.common.BrowserUtil;
import com.jallaren.cm.common.ProgDlgActivity;
import com.jallaren.cm.net.NetworkManager;
import com.jallaren.cm.net.response.ContentHolder;
import com.jallaren.mm.R;

/**
 * 联系人网络用户登录界面呈现
 *
 */
public class Login extends ProgDlgActivity implements TextWatcher {
	boolean resumed = false;
	NetworkManager netClient;
	ContentHolder responseParser;
	AlertDialog alertDialog;
	boolean isAccount;
	boolean isFirst;
	boolean isNotLogin;

	private void handleResult(int resultcode) {
		BrowserUtil.sendMessage(handler, 4);
		// Called on the worker thread; the result work is posted to handler rather than done here.
		handler.post(new LoginResultRunnable(this, resultcode));
	}

	// 登陆网络备份账户
	final void doLogin() {
		// The typed password stays in password as entered, and that value is what gets saved after
		// a successful sign-in.
		user = userInput.getText().toString();
		password = pwdInput.getText().toString();
		progressMessage = (String) getText(R.string.text_connecting);
		progressDialog = BrowserUtil.createProgressDialog(this, progressMessage, handler);
		BrowserUtil.sendMessage(handler, 1);
		responseParser.values.put("Username", user);
		responseParser.values.put("Password", PasswordEncoder.encode(password));
		(new Thread(new LoginTask(this))).start();
	}

	/**
	 * 0 when the extra is absent, which sends a successful sign-in to ContactBackupGuide.
	 */
	int session = 0;
	// 登陆用户名和密码
	String user = null;
	String password = null;
	CheckBox rememberCheck;
	EditText userInput;
	private EditText pwdInput;
	private TextView findText;
	private TextView buildText;
	private Button loginButton;
	private Button cancelButton;
	private String savedUser;
	private String savedPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		netClient = NetworkManager.getInstance(this);
		responseParser = new ContentHolder(new ContentValues());
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_account_login);
		((TextView)findViewById(R.id.title_3_name)).setText(getString(R.string.contact_backup_loginuser));
		
		resumed = true;
		Intent intent = getIntent();
		// 1 and 2 come from ContactNetBackup.
		session = intent.getIntExtra("session", 0);
		isAccount = intent.getBooleanExtra("isAccount", false);
		isFirst = intent.getBooleanExtra("isFirst", false);
		isNotLogin = intent.getBooleanExtra("isnotLogin", false);
		userInput = (EditText) findViewById(R.id.contact_account_login_user);
		pwdInput = (EditText) findViewById(R.id.contact_account_login_pwd);
		userInput.addTextChangedListener(this);
		pwdInput.addTextChangedListener(this);
		rememberCheck = (CheckBox) findViewById(R.id.contact_account_login_check);
        // 默认选中CheckBox
		rememberCheck.setChecked(true);
        // 寻找密码
		findText = (TextView) findViewById(R.id.contact_account_login_find);
		findText.setOnClickListener(new LoginFindClickListener(this));
		buildText = (TextView) findViewById(R.id.contact_account_build);
		buildText.setOnClickListener(new LoginBuildClickListener(this));
		loginButton = (Button) findViewById(R.id.contact_account_login_ok);
		loginButton.setOnClickListener(new LoginOkClickListener(this));
		cancelButton = (Button) findViewById(R.id.contact_account_login_cancel);
		cancelButton.setOnClickListener(new CloseScreenListener(this));
		// Defaults to false, so no password is filled in until a sign-in with the box checked.
		Boolean remember = getSharedPreferences("contact", 0).getBoolean("remember", false);
		savedUser = BrowserUtil.getSetting(this, "contact", "user");
		if (!TextUtils.isEmpty(savedUser)) {
			userInput.setText(savedUser);
			// The saved password is read only when a saved user exists.
			savedPassword = BrowserUtil.getSetting(this, "contact", "password");
			if (remember) {
				if (!TextUtils.isEmpty(savedPassword)) {
					pwdInput.setText(savedPassword);
				}
			}
		}
	}

	Handler alertHandler = new LoginHandler(this);

	@Override
	protected void onResume() {
		resumed = true;
		super.onResume();
		if (userInput.getText() == null
				|| pwdInput == null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
					InputMethodManager.RESULT_SHOWN);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Each flag is checked on its own, so several screens can open; with no flag set the key
		 // only closes this screen. The key still reaches the superclass handler.
		 if (KeyEvent.KEYCODE_BACK == keyCode) {
			    finish();
			    if (isAccount) {
					startActivity(new Intent(Login.this,
							ContactNetworkGuide.class));
				}
				if (isFirst) {
					startActivity(new Intent(Login.this,
							ContactBackupNetworkGuide.class));
				}
				if (isNotLogin) {
					startActivity(new Intent(Login.this,
							ContactBackupGuide.class));
				}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		resumed = false;
		super.onPause();
		InputMethodManager imm = (InputMethodManager) getSystemService(
				INPUT_METHOD_SERVICE);
		// Hides the keyboard using the name field's window token.
		imm.hideSoftInputFromWindow(userInput.getWindowToken(), 0);
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String item1 = userInput.getText().toString();
		String item2 = pwdInput.getText().toString();
		// Login is enabled only while both fields are non-empty.
		if (TextUtils.isEmpty(item1) || TextUtils.isEmpty(item2)) {
			loginButton.setEnabled(false);
		} else {
			loginButton.setEnabled(true);
		}
	}

	static class LoginTask implements Runnable {
		final Login a;
		LoginTask(Login a) { this.a = a; }
		public void run() {
			a.handleResult(a.netClient.execute(NetworkManager.LOGIN, a.responseParser));
		}
	}

	/**
	 * Accepted: the account and password are kept (later backups and restores sign in with them;
	 * remember only fills the password in next time) and the session goes on:
	 * 1 backup, 2 restore, 3 back to the report with RESULT_OK, else the backup hub.
	 */
	static class LoginResultRunnable implements Runnable {
		final Login a;
		final int result;
		LoginResultRunnable(Login a, int result) {
			this.a = a;
			this.result = result;
		}
		public void run() {
			// Non-OK network results get the generic error; the account stays unsaved and the
			// screen stays open.
			if (result != NetworkManager.RESULT_OK) {
				a.alertDialog = BrowserUtil.showAlert(a, a.getString(R.string.SEND_RECEIVE_ERROR), R.string.label_tip, a.alertDialog);
				return;
			}
			// Any other Code, including a missing one, counts as failed sign-in.
			if (!"0".equals(a.responseParser.getString("Code"))) {
				a.alertDialog = BrowserUtil.showAlert(a, a.getString(R.string.text_login_failed), R.string.label_tip, a.alertDialog);
				return;
			}
			boolean remember = a.rememberCheck.isChecked();
			BrowserUtil.putSetting(a, "contact", "user", a.user);
			BrowserUtil.putSetting(a, "contact", "password", a.password);
			// Records the checkbox so the next onCreate knows whether to prefill the password.
			a.getSharedPreferences("contact", 0).edit().putBoolean("remember", remember).commit();
			ContactAccount.username = a.user;
			if (a.session == 1) {
				a.startActivity(new Intent(a, NetworkBackupDoing.class).putExtra("optdlg", true));
			} else if (a.session == 2) {
				a.startActivity(new Intent(a, NetworkRestoreDoing.class));
			} else if (a.session == 3) {
				a.setResult(RESULT_OK);
			} else {
				a.startActivity(new Intent(a, ContactBackupGuide.class));
			}
			// Every successful path closes this screen.
			a.finish();
		}
	}

	static class LoginOkClickListener implements View.OnClickListener {
		final Login a;
		LoginOkClickListener(Login a) { this.a = a; }
		public void onClick(View v) {
			a.doLogin();
		}
	}

	static class LoginFindClickListener implements View.OnClickListener {
		final Login a;
		LoginFindClickListener(Login a) { this.a = a; }
		public void onClick(View v) {
			// Opens the ServerConfig URL with "/password" appended.
			BrowserUtil.openUrl(a, ServerConfig.getServerUrl(12295, a) + "/password");
		}
	}

	static class LoginBuildClickListener implements View.OnClickListener {
		final Login a;
		LoginBuildClickListener(Login a) { this.a = a; }
		public void onClick(View v) {
			// Closes sign-in and moves to the new-account name check.
			a.startActivity(new Intent(a, CheckUserName.class));
			a.finish();
		}
	}

	/** Shows the text it is sent. */
	static class LoginHandler extends Handler {
		final Login a;
		LoginHandler(Login a) {
			super(android.os.Looper.getMainLooper());
			this.a = a;
		}
		public void handleMessage(android.os.Message msg) {
			// Only String payloads are shown; other objects are ignored.
			if (msg.obj instanceof String) {
				a.alertDialog = BrowserUtil.showAlert(a, (String) msg.obj, R.string.label_tip, a.alertDialog);
			}
		}
	}
}
