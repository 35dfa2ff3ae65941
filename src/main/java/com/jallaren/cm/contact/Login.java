package com.jallaren.cm.contact;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jallaren.PasswordEncoder;
import com.jallaren.cm.common.BrowserUtil;
import com.jallaren.cm.common.ProgDlgActivity;
import com.jallaren.cm.net.NetworkManager;
import com.jallaren.cm.net.message.ContentHolder;
import com.jallaren.mm.R;

/**
 * 联系人网络用户登录界面呈现
 *
 */
public class Login extends ProgDlgActivity implements TextWatcher {
	boolean resumed = false;
	NetworkManager netClient;
	ContentHolder responseParser;
	AlertDialog dialog6;
	boolean isAccount;
	boolean isFirst;
	boolean isNotLogin;

	private void handleResult(int resultcode) {
		BrowserUtil.sendMessage(handler, 4);
		handler.post(new LoginResultRunnable(this, resultcode));
	}

	// 登陆网络备份账户
	final void doLogin() {
		user = userInput.getText().toString();
		password = pwdInput.getText().toString();
		progressMessage = (String) getText(R.string.text_connecting);
		progressDialog = BrowserUtil.createProgressDialog(this, progressMessage, handler);
		BrowserUtil.sendMessage(handler, 1);
		responseParser.values.put("Username", user);
		responseParser.values.put("Password", PasswordEncoder.encode(password));
		(new Thread(new LoginTask(this))).start();
	}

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
		cancelButton.setOnClickListener(new LoginCancelClickListener(this));
		Boolean remember = getSharedPreferences("contact", 0).getBoolean("remember", false);
		savedUser = BrowserUtil.getSetting(this, "contact", "user");
		if (!TextUtils.isEmpty(savedUser)) {
			userInput.setText(savedUser);
			savedPassword = BrowserUtil.getSetting(this, "contact", "password");
			if (remember) {
				if (!TextUtils.isEmpty(savedPassword)) {
					pwdInput.setText(savedPassword);
				}
			}
		}
	}

	Handler handler6 = new LoginHandler(this);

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
		imm.hideSoftInputFromWindow(userInput.getWindowToken(), 0);
		if (dialog6 != null) {
			dialog6.dismiss();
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
		if (TextUtils.isEmpty(item1) || TextUtils.isEmpty(item2)) {
			loginButton.setEnabled(false);
		} else {
			loginButton.setEnabled(true);
		}
	}
}
