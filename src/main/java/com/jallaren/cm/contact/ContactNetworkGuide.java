/*
 * Entry screen for a contact backup account. The create button opens CheckUserName and the login
 * button opens Login; both pass "isAccount" true and finish this screen. The old-user hint view is
 * hidden. Dialog id 0 builds a notice whose OK button also opens login. The back key returns to
 * ContactBackupGuide.
 */
package com.jallaren.cm.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jallaren.mm.R;

public class ContactNetworkGuide extends Activity {
	final void openUserCheck() {
		Intent intent = new Intent(this, CheckUserName.class);
		intent.putExtra("isAccount", true);
		startActivity(intent);
		finish();
	}

	final void openLogin() {
		Intent intent = new Intent(this, Login.class);
		// Login reads "isAccount" so that its back key reopens this screen.
		intent.putExtra("isAccount", true);
		startActivity(intent);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_network_guide);
		((TextView)findViewById(R.id.title_3_name)).setText(getString(R.string.contact_backup_network));
		
		findViewById(R.id.contact_network_guide_create).setOnClickListener(
				new NetworkCreateClickListener(this));
		findViewById(R.id.contact_network_guide_login).setOnClickListener(
				new NetworkLoginClickListener(this));
		
		// Hides the old-user hint.
		findViewById(R.id.dec_to_old_user).setVisibility(View.GONE);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		// Only id 0 gets a title, message and button; any other id returns an empty dialog from
		// the builder.
		final int NULL_PASSWORD = 0;
		switch (id) {
		case NULL_PASSWORD:
			ab.setTitle(R.string.remind_create_shortcut_title).setMessage(
					R.string.msg_for_old_user).setPositiveButton(
					R.string.label_ok, new OldUserOkListener(this));
			break;
		default:
			break;
		}
		return ab.create();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Finishes and then opens ContactBackupGuide; the key still reaches the superclass
			// handler.
			finish();
			startActivity(new Intent(ContactNetworkGuide.this, ContactBackupGuide.class));
		}
		return super.onKeyDown(keyCode, event);
	}

	static class NetworkCreateClickListener implements View.OnClickListener {
		final ContactNetworkGuide a;
		NetworkCreateClickListener(ContactNetworkGuide a) { this.a = a; }
		public void onClick(View v) {
			a.openUserCheck();
		}
	}

	static class NetworkLoginClickListener implements View.OnClickListener {
		final ContactNetworkGuide a;
		NetworkLoginClickListener(ContactNetworkGuide a) { this.a = a; }
		public void onClick(View v) {
			a.openLogin();
		}
	}

	static class OldUserOkListener implements DialogInterface.OnClickListener {
		final ContactNetworkGuide a;
		OldUserOkListener(ContactNetworkGuide a) { this.a = a; }
		public void onClick(DialogInterface d, int which) {
			a.openLogin();
		}
	}
}
