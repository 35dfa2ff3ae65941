/*
 * Opens network backup or restore without showing a screen of its own. A "backup" extra of 1
 * starts a backup, and a "restore" extra of 2 starts a restore. When ContactAccount.username is
 * empty it opens Login with session 1 or 2, so the same job can go on after sign-in; otherwise it
 * opens the worker screen directly. Each path finishes this activity.
 */
package com.jallaren.cm.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class ContactNetBackup extends Activity {
	public void startBackup() {
		// Registers this activity in the worker's static field before either branch, so it is set
		// even when the login path is taken.
		NetworkBackupDoing.backupActivity = this;
		if (TextUtils.isEmpty(ContactAccount.username)) {
			Intent intent = new Intent(this, Login.class);
			intent.putExtra("session", 1);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(this, NetworkBackupDoing.class);
			intent.putExtra("optdlg", true);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Mirrors startBackup. It sends session 2, and the direct path passes no "optdlg" extra.
	 */
	public void startRestore() {
		NetworkRestoreDoing.restoreActivity = this;
		if (TextUtils.isEmpty(ContactAccount.username)) {
			Intent intent = new Intent(this, Login.class);
			intent.putExtra("session", 2);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(this, NetworkRestoreDoing.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取出上下文传递过来的参数信息
		Bundle extras = getIntent().getExtras();
		int back = extras.getInt("backup");
		int restore = extras.getInt("restore");
		// The two checks are independent, so an intent carrying both values starts both paths.
		if (back == 1) {
			startBackup();
		}
		if (restore == 2) {
			startRestore();
		}
	}

	@Override
	public void onResume() {
		// onResume also runs right after onCreate, so the same dispatch runs again here.
		super.onResume();
		Bundle extras = getIntent().getExtras();
		int back = extras.getInt("backup");
		int restore = extras.getInt("restore");
		if (back == 1) {
			startBackup();
		}
		if (restore == 2) {
			startRestore();
		}
	}

}
