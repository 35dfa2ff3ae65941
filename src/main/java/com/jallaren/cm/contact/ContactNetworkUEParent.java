/*
 * Asks the server whether a proposed account name can be used and routes the user by the answer.
 * checkUsername stops on a name that BrowserUtil.isEmail rejects. Otherwise it shows a progress
 * dialog and runs CheckUsernameTask on a new thread, which uses the netClient and responseParser
 * fields that both threads share. The task queues failures to alertHandler and then posts
 * handleResult to the main thread. Code "0" opens CreateAccount, "-2" opens ContactNetworkUsrEx
 * with the server's suggestions, and queued messages are shown one dialog at a time.
 */
package com.jallaren.cm.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.jallaren.cm.common.BrowserUtil;
import com.jallaren.cm.common.ProgDlgActivity;
import com.jallaren.cm.net.NetworkManager;
import com.jallaren.cm.net.response.ContentHolder;
import com.jallaren.mm.R;

import java.util.Vector;

/**
 * 检测用户名是否可用
 *
 */
public class ContactNetworkUEParent extends ProgDlgActivity {
	/**
	 * Replaced on each "-2" answer by the split message, so its length follows the server's list,
	 * not the initial 5.
	 */
	public static String[] availableUsernames = new String[5];
	NetworkManager netClient;
	ContentHolder responseParser;
	// 账户无效提示对话框
	private AlertDialog alertDialog;

	// 分发用户名辨析结果
	private void handleResult(int resultCode) {
		// Sends 4 to the progress handler first, whatever the outcome.
		BrowserUtil.sendMessage(handler, 4);
		// A failed request or a missing Code does nothing here; CheckUsernameTask has already
		// queued the error text.
		if (resultCode == NetworkManager.RESULT_OK && responseParser.containsKey("Code")) {
			String errcode = responseParser.getString("Code");
			// 验证为可用的用户名
			if (errcode.equals("0")) {
				Intent intent = new Intent(activity, CreateAccount.class);
				intent.putExtra("username", userName);
				intent.putExtra("isemail", isEmail);
				startActivity(intent);
				activity.finish();
			} else if (errcode.equals("-2")) {// 用户名不可用，返回可选用户名
				// For example, a Message of "a1,a2" gives two suggestions.
				availableUsernames = responseParser.getString("Message").split(",");
				Intent intent = new Intent(activity, ContactNetworkUsrEx.class);
				intent.putExtra("username", userName);
				intent.putExtra("availableUsername", availableUsernames);
				intent.putExtra("isemail", isEmail);
				startActivity(intent);
				activity.finish();
			}
		}
	}

	// 显示指定位置的提示信息
	private void showErrorMessage(Vector exists, int index) {
		// Shows the message at index, and the dialog's OK or cancel shows index + 1. For ["x", "",
		// "y"], "x" is shown, the chain stops at the empty entry, and "y" is never shown. Reaching
		// the end also stops the chain.
		Vector needSubmit = new Vector(exists);
		if (index == needSubmit.size()) {
			return;
		}
		if (TextUtils.isEmpty((CharSequence) needSubmit.get(index))) {
			return;
		}
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.label_tip).setMessage((CharSequence) needSubmit.get(index))
				.setPositiveButton(R.string.label_ok,
						new UsernameOkListener(this, needSubmit, index)).setOnCancelListener(
						new UsernameCancelListener(this, needSubmit, index)).create();
		dialog.show();
	}

	// 检测用户名是否可用
	protected void checkUsername(Activity activity, final String username) {
		// Each check gets a new response holder, so no values from an earlier check are left in
		// it.
		netClient = NetworkManager.getInstance(this);
		responseParser = new ContentHolder(new ContentValues());
		userName = username;
		isEmail = BrowserUtil.isEmail(userName);
		// A name must pass the email check; anything else gets the invalid-account alert and no
		// request is sent.
		if (!isEmail) {
			alertDialog = BrowserUtil.showAlert(this, getString(R.string.text_account_invalid), R.string.label_tip, alertDialog);
			return;
		}
		progressMessage = (String) getText(R.string.text_checking_user_available);
		progressDialog = BrowserUtil.createProgressDialog(this, progressMessage, handler);
		BrowserUtil.sendMessage(handler, 1);
		// Stored only once the request is about to start; handleResult finishes this activity on a
		// "0" or "-2" answer.
		this.activity = activity;
		(new Thread(new CheckUsernameTask(this, username))).start();
	}

	// 发起检测的界面
	Activity activity = null;

	// 用户名
	String userName = null;

	/**
	 * Becomes true for every request actually sent, because a false value returns before the
	 * request starts.
	 */
	boolean isEmail = false;

	@Override
	protected void onPause() {
		super.onPause();
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
	}

	Handler alertHandler = new UEParentHandler(this);

	/** Asks the server whether the name is free; the answer goes to handleResult on the main thread. */
	static class CheckUsernameTask implements Runnable {
		final ContactNetworkUEParent a;
		final String username;
		CheckUsernameTask(ContactNetworkUEParent a, String username) {
			this.a = a;
			this.username = username;
		}
		public void run() {
			a.responseParser.values.put("Username", username);
			final int r = a.netClient.execute(NetworkManager.CHECK_USERNAME, a.responseParser);
			if (r != NetworkManager.RESULT_OK) {
				Vector<String> v = new Vector<String>();
				v.add(a.getString(R.string.SEND_RECEIVE_ERROR));
				a.alertHandler.sendMessage(a.alertHandler.obtainMessage(0, v));
			} else if (!"0".equals(a.responseParser.getString("Code")) && !"-2".equals(a.responseParser.getString("Code"))) {
				Vector<String> v = a.responseParser.getVector("Message");
				if (v.isEmpty()) {
					v.add(a.getString(R.string.text_account_invalid));
				}
				a.alertHandler.sendMessage(a.alertHandler.obtainMessage(0, v));
			}
			// Runs after every outcome, including failures, which then only send 4 again.
			a.runOnUiThread(() -> a.handleResult(r));
		}
	}

	/** Shows the messages it is sent (obj, a Vector) one after another. */
	static class UEParentHandler extends Handler {
		final ContactNetworkUEParent a;
		UEParentHandler(ContactNetworkUEParent a) {
			// Bound to the main looper, so dialogs are built on the UI thread even though messages
			// come from the worker.
			super(android.os.Looper.getMainLooper());
			this.a = a;
		}
		public void handleMessage(android.os.Message msg) {
			BrowserUtil.sendMessage(a.handler, 4);
			a.showErrorMessage((Vector) msg.obj, 0);
		}
	}

	static class UsernameOkListener implements DialogInterface.OnClickListener {
		final ContactNetworkUEParent a;
		final Vector messages;
		final int index;
		UsernameOkListener(ContactNetworkUEParent a, Vector messages, int index) {
			this.a = a;
			this.messages = messages;
			this.index = index;
		}
		public void onClick(DialogInterface d, int which) {
			a.showErrorMessage(messages, index + 1);
		}
	}

	static class UsernameCancelListener implements DialogInterface.OnCancelListener {
		final UsernameOkListener next;
		UsernameCancelListener(ContactNetworkUEParent a, Vector messages, int index) {
			next = new UsernameOkListener(a, messages, index);
		}
		public void onCancel(DialogInterface d) {
			// Cancelling counts as OK and moves on to the next message.
			next.onClick(d, 0);
		}
	}
}
