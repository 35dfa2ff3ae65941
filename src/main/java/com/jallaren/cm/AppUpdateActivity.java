/*
 * Drives the app-update flow with dialogs and a Handler. Each resume shows a reminder, or the
 * progress dialog while updateNow is set; answering yes sends an update request through
 * NetworkManager, and UpdateHandler routes the answer to onUpdateAnswer, which offers the new
 * version or shows server messages. Accepting starts PendingTask, a thread that downloads
 * update.apk into the app's files; progress messages move the static progress bar, and
 * MSG_DOWNLOADED leads to onDownloaded, which starts the package installer. Download state, the
 * progress views, the running task and NetworkManager are static, so a screen opened again while a
 * download runs reports that download instead of starting another. Stored remind messages are
 * shown one by one before the screen finishes.
 */
package com.jallaren.cm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jallaren.AdInfo;
import com.jallaren.Logger;
import com.jallaren.cm.db.SmsDB;
import com.jallaren.cm.net.NetworkClient;
import com.jallaren.cm.net.NetworkManager;
import com.jallaren.cm.net.response.ContentHolder;
import com.jallaren.cm.settings.AppSettings;
import com.jallaren.mm.R;

import java.io.File;
import java.util.Vector;

public class AppUpdateActivity extends Activity {

	/**
	 * Assigned each time DIALOG_UPDATE is built; UpdateHandler writes progress through these
	 * statics, so they always point at the latest built dialog.
	 */
	private static View progressView;
	private static TextView messageView;
	static ProgressBar progressBar;
	static TextView percentView;

	/**
	 * Read when DIALOG_UPDATE is built: 4100 and 4099 choose the title, and only 4100 shows the
	 * update description.
	 */
	static int updateType;
	/**
	 * Filled by onUpdateAnswer from the server answer; DIALOG_AUTO_UPDATE reads its message and
	 * DIALOG_UPDATE its description.
	 */
	static AdInfo updateInfo;

	SmsDB smsDb;
	/**
	 * Set to 1 when the pending transfer's OperationType is 1 to 4; the handler then registers
	 * after the type 1 messages.
	 */
	private int operationType = 0;
	ContentHolder xmlResponse;
	/**
	 * Sent as arg1 of every 400 message; the handler does not read it.
	 */
	private int messageWhat = 4107;

	boolean transferPending = false;
	/** Static, so a screen opened again while the download runs joins it instead of starting another. */
	static PendingTask pendingTask = null;

	/**
	 * dispatchMessages sends nothing while this is true.
	 */
	public boolean destroyed = false;

	long pendingId = -1L;

	static Vector remindMessages;
	static int remindIndex = 0;

	/**
	 * 0 while a download is pending, 1 after it ended or was cancelled; the download notification
	 * is posted only while it is 0.
	 */
	static int downloadState = 0;

	/**
	 * Set by startDownload and cleared by onDownloaded and the cancel listeners; onResume uses it
	 * to choose between the progress dialog and the reminder.
	 */
	static boolean updateNow = false;

	public static boolean active = false;

	private AppSettings settings;

	/**
	 * Static because PendingTask and the static listener classes call it without an activity
	 * field.
	 */
	static NetworkManager networkManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//取消标题显示
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		settings = new AppSettings();
		active = true;

		smsDb = SmsDB.getInstance();

		networkManager = NetworkManager.getInstance(this);
	}

	@Override
	protected void onResume() {
		Logger.log("onResume");
		super.onResume();

		// One dialog on every resume: the progress dialog when updateNow is set (the download
		// starts unless one runs, which then reports to this screen), otherwise the update
		// reminder.
		if (updateNow && (pendingTask == null || !pendingTask.isAlive()))
			startDownload();
		else if (updateNow) {
			// A running download is re-pointed at this instance, so its final message goes to this
			// screen's handler.
			pendingTask.a = this;
			showDialog(DIALOG_UPDATE);
		} else
			showDialog(DIALOG_HTML_REMIND);

		if (settings.hasPendingTransfer()) {
			// The flag is cleared before parsing, so a pending transfer is handled at most once
			// even when parsing fails.
			settings.setPendingTransfer(false);
			xmlResponse = loadPendingTransfer();
			if (xmlResponse != null) {

				if (xmlResponse.hasTag("OperationType")) {
					// The tag text must be a decimal number; anything else throws
					// NumberFormatException here.
					int type = Integer.valueOf(xmlResponse.getText("OperationType"));

					if (type == 1
							|| type == 2
							|| type == 3
							|| type == 4) {
						operationType = 1;
					}
				}

				// Messages are shown when there is a Message tagged type="1" or any PromptMsg.
				if (xmlResponse.hasAttribute("Message", "type", "1") || xmlResponse.countTag("PromptMsg") > 0) {
					dispatchMessages(handler, 1); // display transfer messages
				}
			}
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		AlertDialog.Builder builder;
		switch (id) {
			// Dialogs built here are cached by id until removeDialog; callers that need fresh
			// content remove the dialog before showing it.
			case DIALOG_DOWNLOAD: {
				builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.remind);
				builder.setMessage(R.string.update_software_remind);
				builder.setPositiveButton(R.string.confirm, new DownloadConfirmListener(this))
						.setNegativeButton(R.string.cancel, new DownloadCancelListener(this))
						.setOnCancelListener(new DownloadDialogCancelListener(this));
				AlertDialog downloadDialog = builder.create();
				dialog = downloadDialog;
				break;
			}

			case DIALOG_PROGRESS: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setTitle(R.string.remind);
				progressDialog.setMessage(getString(R.string.wait_remind_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false);
				dialog = progressDialog;
				break;
			}

			case DIALOG_REMIND: {
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.remind)
						.setMessage((CharSequence) remindMessages.get(remindIndex))
						.setCancelable(false)
						.setPositiveButton("Yes2", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialoginterface, int i) {
								// Steps to the next message; after the last it clears the list and
								// finishes.
								if (remindIndex < (remindMessages.size() - 1)) {
									remindIndex = remindIndex + 1;
									dismissDialog(DIALOG_REMIND);
									showDialog(DIALOG_REMIND);
								} else {
									remindMessages = null;
									dismissDialog(DIALOG_REMIND);
									finish();
								}
							}
						})
						.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialoginterface, int i) {
								dialoginterface.cancel();
								finish();
							}
						})
						.create();
				break;
			}

			case DIALOG_HTML_REMIND:
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.remind)
						.setMessage(R.string.app_update_remind_info)
						.setPositiveButton(R.string.yes, new RemindUpdateYesListener(this))
						.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialoginterface, int i) {
								active = false;
								dialoginterface.cancel();
								finish();
							}
						})
						.create();
				break;

			case DIALOG_AUTO_UPDATE: {
				// updateInfo must already be set by onUpdateAnswer; without a server message the
				// generic remind text is used.
				String info = updateInfo.message;

				if (info == null)
					info = getString(R.string.update_software_remind);

				AlertDialog.Builder updateDialog = new AlertDialog.Builder(this)
						.setTitle(R.string.remind)
						.setMessage(info)
						.setCancelable(false)
						.setPositiveButton(R.string.yes, new AutoUpdateYesListener(this))
						.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialoginterface, int i) {
								dialoginterface.cancel();
								finish();
							}
						});
				dialog = updateDialog.create();
				break;
			}

			case DIALOG_REGISTER: {
				ProgressDialog registerDialog = new ProgressDialog(this);
				registerDialog.setTitle(R.string.remind);
				registerDialog.setMessage(getString(R.string.wait_for_register_message));
				registerDialog.setIndeterminate(true);
				registerDialog.setCancelable(false);
				registerDialog.setButton(this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
				dialog = registerDialog;
				break;
			}

			case DIALOG_UPDATE: {
				//设置标题
				int dialogTitle = 0;
				if (updateType == 4100)  //应用升级
					dialogTitle = R.string.update_app;
				if(updateType == 4099)  //策略升级
					dialogTitle = R.string.menu_policy_update;

				LayoutInflater progressFactory = LayoutInflater.from(this);
				// Rebuilding this dialog replaces the static views, so progress updates land in
				// the dialog now on screen.
				progressView = progressFactory.inflate(R.layout.update_progress, null);
				progressBar = (ProgressBar) progressView.findViewById(R.id.progress_horizontal);
				percentView = (TextView) progressView.findViewById(R.id.percent);

				if (updateType == 4100) {
					messageView = (TextView)progressView.findViewById(R.id.msg);

					if(updateInfo != null && updateInfo.description != null){
						messageView.setText(updateInfo.description);
					}
				}

				dialog = new AlertDialog.Builder(this)
						.setTitle(dialogTitle)
						.setView(progressView)
						.setCancelable(false)
						.setNegativeButton(R.string.cancel, new UpdateProgressCancelListener(this))//取消
						.setPositiveButton(R.string.hide, new DialogInterface.OnClickListener() {//隐藏
							@Override
							public void onClick(final DialogInterface dialog, int which) {
								// Hiding closes the screen but not the download thread; when
								// downloadState is still 0 a notification with the current percent
								// text is posted.
								dialog.dismiss();
								finish();

								showDownloadNotification(downloadState, R.drawable.icon22, percentView.getText().toString());
							}
						})
						.create();

				break;
			}

			default:
				break;
		}

		return dialog;
	}

	// 显示下载提示
	private void showDownloadNotification(int downloadState, int appIcon, String percentStr) {
		if (downloadState == 0) {
			Notification downloadNotify = new Notification(appIcon, this.getString(R.string.download_notification), System.currentTimeMillis());
			Intent i = new Intent(this, MyManager.class);
			PendingIntent mainIntent = PendingIntent.getActivity(this, 0, i, 0);
			downloadNotify.setLatestEventInfo(this, this.getString(R.string.app_name), percentStr, mainIntent);
			downloadNotify.flags = Notification.FLAG_AUTO_CANCEL;

			NotificationManager mangager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// R.string.download_percent is used as the notification id, which onDownloaded passes
			// to cancel.
			mangager.notify(R.string.download_percent, downloadNotify);
		}
	}

	/**
	 * remind all messages step by step
	 */
	private void showRemindAt(Vector remindMessages, int remindIndex) {
		// Shows messages[remindIndex]; confirming or cancelling calls this again with the next
		// index until it equals the size, e.g. two messages show indexes 0 and 1 and index 2
		// finishes the screen.
		Vector messages = new Vector(remindMessages);
		if (remindIndex == messages.size()) {
			finish();
		} else {
			AlertDialog alertDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.remind)
					.setMessage((CharSequence) messages.get(remindIndex))
					.setPositiveButton(R.string.confirm, new RemindListener(messages, remindIndex))
					.setOnCancelListener(new CancelListener(messages, remindIndex))
					.create();
			alertDialog.show();
		}
	}

	/**
	 *  show remind messages firstly before update
	 */
	private void showRemindThenUpdate(Vector remindMessages, int remindIndex, boolean startUpdate) {
		Vector messages = new Vector(remindMessages);
		// Past the last message the register request starts only when startUpdate is true;
		// otherwise the screen stays open.
		if (remindIndex == messages.size()) {
			if (startUpdate) {
				networkManager.register();
				showDialog(DIALOG_REGISTER);
			}
		} else {
			AlertDialog alertDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.remind)
					.setMessage((CharSequence) messages.get(remindIndex))
					.setPositiveButton(R.string.confirm, new RemindThenUpdateListener(messages, remindIndex, startUpdate))
					.setOnCancelListener(new CancelThenUpdateListener(messages, remindIndex, startUpdate))
					.create();
			alertDialog.show();
		}
	}

	class RemindThenUpdateListener implements DialogInterface.OnClickListener {
		Vector messages;
		int remindIndex;
		boolean startUpdate;

		public RemindThenUpdateListener(Vector message, int index, boolean startUpdate) {
			messages = message;
			remindIndex = index;
			this.startUpdate = startUpdate;
		}

		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			// Confirm and cancel both advance, so every message is shown before registering.
			showRemindThenUpdate(messages, remindIndex + 1, startUpdate);
		}
	}

	class CancelThenUpdateListener implements DialogInterface.OnCancelListener {
		Vector messages;
		int remindIndex;
		boolean startUpdate;

		public CancelThenUpdateListener(Vector message, int index, boolean startUpdate) {
			messages = message;
			remindIndex = index;
			this.startUpdate = startUpdate;
		}

		@Override
		public void onCancel(final DialogInterface dialogInterface) {
			showRemindThenUpdate(messages, remindIndex + 1, startUpdate);
		}
	}

	class RemindListener implements DialogInterface.OnClickListener {
		Vector messages;
		int remindIndex;

		public RemindListener(Vector message, int index) {
			messages = message;
			remindIndex = index;
		}

		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			// Confirm and cancel both advance to the next message.
			showRemindAt(messages, remindIndex + 1);
		}
	}

	class CancelListener implements DialogInterface.OnCancelListener {
		Vector messages;
		int remindIndex;

		public CancelListener(Vector message, int index) {
			messages = message;
			remindIndex = index;
		}

		@Override
		public void onCancel(final DialogInterface dialogInterface) {
			showRemindAt(messages, remindIndex + 1);
		}
	}

	final void finishWithResult() {
		// With reminders shown, the last one's answer finishes the activity.
		boolean reminding = showRemindMessages();

		// Result 500 is set only when cloud is enabled and the settings version is above 3, e.g.
		// version 4; version 3 sets no result.
		boolean cloudEnabled = settings.isCloudEnabled();
		int settingsVersion = settings.getSettingsVersion();
		if (cloudEnabled && settingsVersion > 3) {
			setResult(500);
		}

		// With reminders showing, finishing is left to the answer to the last reminder.
		if (!reminding)
			finish();
	}

	private boolean showRemindMessages() {
		Cursor c = smsDb.getAllRemindMsg();
		boolean shown = c.getCount() > 0;
		if (shown) {
			Vector remindMessages = new Vector();
			for (int i = 0; i < c.getCount(); i++) {
				c.moveToPosition(i);
				// Each stored row's "content" column is parsed as HTML.
				CharSequence message = Html.fromHtml(c.getString(c.getColumnIndex("content")));
				remindMessages.add(message);
			}
			// Stored messages are deleted before being shown, so each is shown once.
			smsDb.deleteAllRmindMsg();
			showRemindAt(remindMessages, 0);
		}
		c.close();
		return shown;
	}

	private ContentHolder loadPendingTransfer() {
		ContentHolder holder = new ContentHolder(new ContentValues());
		File f = getFileStreamPath("pendingTransfer.xml");
		System.out.println(f.getPath());
		// Reads pendingTransfer.xml from the app's files directory; null when parsing fails.
		if (!holder.parseFile(f.getPath()))
			return null;
		return holder;
	}

	public Handler handler = new UpdateHandler(this);

	public void dispatchMessages(Handler handler, int messageType) {
		Vector messages = null;

		Logger.logAt(new Exception(), "type: " + messageType);
		switch (messageType) {
			case 0:
				// ErrorMsg takes precedence over Message.
				if (xmlResponse.hasTag("ErrorMsg")) {
					messages = xmlResponse.getTagValues("ErrorMsg");
				} else if (xmlResponse.hasTag("Message")) {
					messages = xmlResponse.getTagValues("Message");
				}
				break;

			case 1:
				// Type 1 collects Message entries with type="1", then every PromptMsg, or a single
				// Prompt when there is no PromptMsg.
				messages = xmlResponse.getByAttribute("Message", "type", "1");
				if (xmlResponse.hasTag("PromptMsg")) {
					int size = xmlResponse.countTag("PromptMsg");
					for (int i = 0; i < size; i++) {
						messages.add(xmlResponse.getTextAt("PromptMsg", i));
					}
				} else if (xmlResponse.hasTag("Prompt")) {
					messages.add(xmlResponse.getText("Prompt"));
				}
				break;

			case 3: {
				if (handler != null && !destroyed) {
					// Type 3 sends a 400 message without a list, which makes the handler call
					// finishWithResult.
					Message msg = handler.obtainMessage(400,
							messageWhat, messageType);
					handler.sendMessage(msg);
				}
			}
			return;

			default:
				break;
		}

		// An empty list sends nothing, so the screen stays as it is.
		if (messages != null && messages.size() > 0) {
			if (handler != null && !destroyed) {
				Message msg = handler.obtainMessage(400,
						messageWhat, messageType, messages);
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Dialog ids must stay distinct from each other.
	 */
	private static final int DIALOG_DOWNLOAD = 6;
	private static final int DIALOG_PROGRESS = 10;
	private static final int DIALOG_REMIND = 5;
	private static final int DIALOG_HTML_REMIND = 14;
	private static final int DIALOG_AUTO_UPDATE = 11;
	private static final int DIALOG_REGISTER = 1;
	private static final int DIALOG_UPDATE = 4;

	/**
	 * Must differ from the other message codes in UpdateHandler, 400 and 12.
	 */
	static final int MSG_DOWNLOADED = 401;

	/** Downloads the new version's package (the update request with Download=1); progress goes to the handler. */
	static final class PendingTask extends Thread {
		volatile AppUpdateActivity a;
		final File target;
		final ContentHolder request;

		PendingTask(AppUpdateActivity a, ContentHolder request) {
			this.a = a;
			this.request = request;
			this.target = a.getFileStreamPath("update.apk");
		}

		public void run() {
			// Download=1 is added to the same request values the task was created with.
			request.values.put("Download", "1");
			int result = networkManager.download(NetworkManager.APP_UPDATE, request, target);
			// A download counts as done only when the result is RESULT_OK and the file is
			// non-empty.
			boolean ok = result == NetworkManager.RESULT_OK && target.length() > 0;
			// Reads the attached activity when the download ends, so a screen that re-attached in
			// onResume receives the result.
			a.handler.sendMessage(a.handler.obtainMessage(MSG_DOWNLOADED, ok ? 1 : 0, 0));
		}
	}

	final void startDownload() {
		// State is reset first, so onResume and the hide button see a download in progress.
		updateNow = true;
		downloadState = 0;
		// Removing first forces a fresh DIALOG_UPDATE, which re-binds the static progress views.
		removeDialog(DIALOG_UPDATE);
		showDialog(DIALOG_UPDATE);
		// NetworkClient gets this screen's handler before the thread starts.
		NetworkClient.handler = handler;
		pendingTask = new PendingTask(this, new ContentHolder(new ContentValues()));
		pendingTask.start();
	}

	/** The server's update answer: offer the new version, or show its messages. */
	final void onUpdateAnswer(int result, ContentHolder holder) {
		// Both waiting dialogs are removed, whichever one was showing.
		removeDialog(DIALOG_PROGRESS);
		removeDialog(DIALOG_REGISTER);
		xmlResponse = holder;
		if (result != NetworkManager.RESULT_OK) {
			android.widget.Toast.makeText(this, R.string.SEND_RECEIVE_ERROR, android.widget.Toast.LENGTH_SHORT).show();
			finish();
		} else if (holder.hasTag("Version")) {
			updateType = NetworkManager.APP_UPDATE;
			updateInfo = MyManager.readUpdateInfo(holder);
			removeDialog(DIALOG_AUTO_UPDATE);
			showDialog(DIALOG_AUTO_UPDATE);
		} else if (holder.hasTag("ErrorMsg") || holder.hasTag("Message")) {
			dispatchMessages(handler, 0);
		} else {
			android.widget.Toast.makeText(this, R.string.main_no_update, android.widget.Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/** The download finished: the package is handed to the installer. */
	final void onDownloaded(boolean ok) {
		// Marks the download ended before anything else, so later resumes and the hide button stop
		// treating it as running.
		downloadState = 1;
		updateNow = false;
		removeDialog(DIALOG_UPDATE);
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(R.string.download_percent);
		if (!ok) {
			android.widget.Toast.makeText(this, R.string.SEND_RECEIVE_ERROR, android.widget.Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		Intent install = new Intent(Intent.ACTION_VIEW);
		// The installer opens the file PendingTask wrote.
		install.setDataAndType(android.net.Uri.fromFile(pendingTask.target), "application/vnd.android.package-archive");
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(install);
		// Then stored reminders are shown and the result is set before finishing.
		finishWithResult();
	}

	/**
	 * 400: messages to show (arg2 = type, obj = list); the update answer (what = command);
	 * 12: download progress (arg1 1 = total in arg2, 9 = bytes done); MSG_DOWNLOADED: arg1 1 = done.
	 */
	static final class UpdateHandler extends Handler {
		final AppUpdateActivity a;
		UpdateHandler(AppUpdateActivity a) { this.a = a; }
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 400:
				// For 400, arg2 is the message type given to dispatchMessages.
				if (msg.arg2 == 3) {
					a.finishWithResult();
				} else if (msg.arg2 == 1) {
					a.showRemindThenUpdate((Vector) msg.obj, 0, a.operationType == 1);
				} else {
					a.showRemindAt((Vector) msg.obj, 0);
				}
				break;
			case NetworkManager.APP_UPDATE:
				a.onUpdateAnswer(msg.arg1, (ContentHolder) msg.obj);
				break;
			case 12:
				// No progress dialog has been built yet, so there is nothing to update.
				if (progressBar == null) {
					break;
				}
				if (msg.arg1 == 1) {
					// The maximum is at least 1 so the percent never divides by zero.
					progressBar.setMax(Math.max(msg.arg2, 1));
				} else if (msg.arg1 == 9) {
					progressBar.setProgress(msg.arg2);
					// Long arithmetic avoids int overflow on large byte counts; e.g. 500 bytes of
					// a 2000 maximum show "25%".
					percentView.setText(msg.arg2 * 100L / Math.max(progressBar.getMax(), 1) + "%");
				}
				break;
			case MSG_DOWNLOADED:
				a.onDownloaded(msg.arg1 == 1);
				break;
			default:
				break;
			}
		}
	}

	abstract static class Listener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
		final AppUpdateActivity a;
		Listener(AppUpdateActivity a) { this.a = a; }
		/**
		 * Cancelling a dialog acts like a click with which 0.
		 */
		public void onCancel(DialogInterface d) {
			onClick(d, 0);
		}
	}

	/** Asks the server whether a new version exists. */
	static final class RemindUpdateYesListener extends Listener {
		RemindUpdateYesListener(AppUpdateActivity a) { super(a); }
		public void onClick(DialogInterface d, int which) {
			a.showDialog(DIALOG_PROGRESS);
			// A loaded pending-transfer response is reused as the request; otherwise an empty one
			// is sent.
			networkManager.startRequest(NetworkManager.APP_UPDATE, a.handler,
					a.xmlResponse == null ? new ContentHolder(new ContentValues()) : a.xmlResponse, false);
		}
	}

	static final class AutoUpdateYesListener extends Listener {
		AutoUpdateYesListener(AppUpdateActivity a) { super(a); }
		public void onClick(DialogInterface d, int which) {
			a.startDownload();
		}
	}

	static final class DownloadConfirmListener extends Listener {
		DownloadConfirmListener(AppUpdateActivity a) { super(a); }
		public void onClick(DialogInterface d, int which) {
			a.startDownload();
		}
	}

	static class DownloadCancelListener extends Listener {
		DownloadCancelListener(AppUpdateActivity a) { super(a); }
		public void onClick(DialogInterface d, int which) {
			// Clearing updateNow makes the next resume show the reminder instead of the progress
			// dialog.
			updateNow = false;
			a.finish();
		}
	}

	static final class DownloadDialogCancelListener extends DownloadCancelListener {
		DownloadDialogCancelListener(AppUpdateActivity a) { super(a); }
	}

	/** Stops the download. */
	static final class UpdateProgressCancelListener extends DownloadCancelListener {
		UpdateProgressCancelListener(AppUpdateActivity a) { super(a); }
		public void onClick(DialogInterface d, int which) {
			// downloadState is set to 1 after cancelling, so no download notification is posted
			// afterwards.
			networkManager.cancel(-1);
			downloadState = 1;
			super.onClick(d, which);
		}
	}
}
