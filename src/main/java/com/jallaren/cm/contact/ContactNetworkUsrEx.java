/*
 * Shown when a proposed name is taken. It shows the rejected name, prefills it for editing, and
 * offers the server's suggestions in a spinner. Choosing a suggestion copies it into the input.
 * Next sends the input through the inherited checkUsername, so the same server check and routing
 * run again. Back returns to CheckUserName with the rejected name, and Next is enabled only for 1
 * to 30 characters.
 */
package com.jallaren.cm.contact;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jallaren.mm.R;

public class ContactNetworkUsrEx extends ContactNetworkUEParent implements
		TextWatcher {
	private Button nextButton;

	final void openCheckUserName() {
		Intent intent = new Intent(this, CheckUserName.class);
		// Hands the rejected name back so the previous screen can show it again.
		intent.putExtra("username", username);
		startActivity(intent);
		finish();
	}

	final void submitUsername() {
		// Reuses the parent's check; a new answer replaces this screen through handleResult.
		checkUsername(this, usernameInput.getText().toString());
	}

	EditText usernameInput;
	TextView optionTitle;
	Spinner optionSpinner;

	/**
	 * The rejected name from the intent, separate from the parent's userName, which the next check
	 * overwrites.
	 */
	private String username;
	private boolean isEmail2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate; they do not depend on the layout.
		Intent intent = getIntent();
		String[] availableUsernames = intent
				.getStringArrayExtra("availableUsername");
		username = intent.getStringExtra("username");
		isEmail2 = intent.getBooleanExtra("isemail", false);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_network_usrex);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		((TextView)findViewById(R.id.title_3_name)).setText(getString(R.string.contact_backup_checkuser));
		((TextView) findViewById(R.id.contact_network_usrex_invalid_account)).setText(getString(
				R.string.text_account_not_available).replace("-", username));
		usernameInput = (EditText) findViewById(R.id.contact_network_usrex_new_account);		
		optionTitle = (TextView) findViewById(R.id.contact_network_usrex_option_title);
		optionSpinner = (Spinner) findViewById(R.id.contact_network_usrex_option_spin);
		ArrayAdapter adapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, availableUsernames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		optionSpinner.setAdapter(adapter);
		// 默认用户名的设定
		usernameInput.setText(username);
		// The suggestions are only made invisible when the rejected name was an email and
		// suggestions arrived. The spinner still gets its adapter and listener.
		if(isEmail2 && availableUsernames!=null){
			optionTitle.setVisibility(View.INVISIBLE);
			optionSpinner.setVisibility(View.INVISIBLE);
		}
		optionSpinner.setOnItemSelectedListener(new OptionSelectedListener(
				this, availableUsernames));
		findViewById(R.id.contact_network_usrex_back).setOnClickListener(
				new UsrExBackListener( this));
		nextButton = (Button) findViewById(R.id.contact_network_usrex_next);
		nextButton.setOnClickListener(new UsrExNextListener(this));
		// Added after the prefill, so setting the initial text does not go through onTextChanged.
		usernameInput.addTextChangedListener(this);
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
		String tmpusername = usernameInput.getText().toString();
		// Accepts 1 to 30 characters; for example, 31 characters disable Next and 30 enable it.
		if (TextUtils.isEmpty(tmpusername) || tmpusername.length() > 30) {
			nextButton.setEnabled(false);
		} else {
			nextButton.setEnabled(true);
		}
	}

	/** A chosen suggestion becomes the account name. */
	static class OptionSelectedListener implements AdapterView.OnItemSelectedListener {
		final ContactNetworkUsrEx a;
		final String[] names;
		/**
		 * A Spinner reports a selection when it is first laid out. The first event is skipped so
		 * the prefilled rejected name is not replaced by suggestion 0.
		 */
		private boolean initialSelection = true;
		OptionSelectedListener(ContactNetworkUsrEx a, String[] names) {
			this.a = a;
			this.names = names;
		}
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (initialSelection) {
				initialSelection = false;
				return;
			}
			// Guards against a missing array and against a position past its end.
			if (names != null && position < names.length) {
				a.usernameInput.setText(names[position]);
			}
		}
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	static class UsrExBackListener implements View.OnClickListener {
		final ContactNetworkUsrEx a;
		UsrExBackListener(ContactNetworkUsrEx a) { this.a = a; }
		public void onClick(View v) {
			a.openCheckUserName();
		}
	}

	static class UsrExNextListener implements View.OnClickListener {
		final ContactNetworkUsrEx a;
		UsrExNextListener(ContactNetworkUsrEx a) { this.a = a; }
		public void onClick(View v) {
			a.submitUsername();
		}
	}
}
