/*
 * Shows a phone check-up report as a list of rows: private space, contact backup, antivirus, call
 * interception and SMS interception. It scores the device by how many rows report a problem and
 * lets the user expand a row and act on it. Each row's look is a ReportItemState, looked up by an
 * integer status in itemStates and drawn by bindItemView onto the row's ReportItemHolder in
 * itemHolders. Row taps move a row between collapsed and expanded statuses, and button taps act on
 * currentViewStatus. onCreate builds both maps, onResume recomputes every status in refreshStatus
 * and plays the score animation, and the spam scan and contact backup run off the main thread,
 * reporting back through ReportHandler messages.
 */
package com.jallaren.cm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.jallaren.Base64Helper;
import com.jallaren.CommonUtil;
import com.jallaren.ContactCounter;
import com.jallaren.ContactSyncHelper;
import com.jallaren.CryptoUtil;
import com.jallaren.Logger;
import com.jallaren.Md5Helper;
import com.jallaren.ServerConfig;
import com.jallaren.SmsSender;
import com.jallaren.cm.common.BrowserUtil;
import com.jallaren.cm.contact.ContactAccount;
import com.jallaren.cm.contact.ContactBackupThread;
import com.jallaren.cm.contact.ContactUploadTask;
import com.jallaren.cm.contact.Login;
import com.jallaren.cm.db.BlackWhiteDb;
import com.jallaren.cm.db.CallLogDb;
import com.jallaren.cm.db.SmsDB;
import com.jallaren.cm.db.SmsFilterEngine;
import com.jallaren.cm.db.SmsInfo;
import com.jallaren.cm.db.StatisticsLogger;
import com.jallaren.cm.net.NetworkClient;
import com.jallaren.cm.net.NetworkManager;
import com.jallaren.cm.net.response.ContentHolder;
import com.jallaren.cm.privacy.KeyBoard;
import com.jallaren.cm.settings.AppSettings;
import com.jallaren.mm.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Serves as the click listener for both buttons of every row and for taps on the rows themselves.
 */
public class MyGuanjiaReport extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ImageView hide;
	/**
	 * led and clock_down get the one-shot AnimationDrawables that startLedAnimation builds from
	 * the current problemCount.
	 */
	private ImageView led;
	private ImageView clock_down;
	/**
	 * Both text views are written by updateProblemViews: the problem count or a no-problem text,
	 * and the time of the check.
	 */
	private TextView problems;
	private TextView now_time;
	/**
	 * The list has a null adapter, so it shows only the header rows that initViews adds.
	 */
	private ListView mList;

	/**
	 * Read for nearly every status decision, and written when the spam scan or a backup ends and
	 * when the score is saved.
	 */
	AppSettings prefs;

	// status of each report row; the numbers are keys into itemStates
	int callViewStatus = 0;

	/**
	 * Status of the private-space row (id 2): 10, 12 and 14 are collapsed, and 11, 13 and 15 are
	 * their expanded partners.
	 */
	private int smsViewStatus = 0;

	/**
	 * Status of the backup row (id 3): 16, 22 and 25 collapsed, 17, 24 and 26 expanded, 18 to 20
	 * while a backup runs, and 21 or 23 after it ends.
	 */
	int contactViewStatus = 0;

	/**
	 * Changed only by taps on a row with id 4: 27 becomes 28, 29 becomes 30, and 31 becomes 32 or
	 * 33.
	 */
	private int ipViewStatus = 0;

	/**
	 * Status of the antivirus row (id 5): 34 or 36 collapsed, and 35 or 37 expanded.
	 */
	private int antivirusViewStatus = 0;

	/**
	 * Status of the call-interception row (id 6): 39 collapsed, 40 expanded; refreshStatus resets
	 * it to 39.
	 */
	private int interceptorViewStatus = 0;

	/**
	 * Status of the SMS-interception row (id 7): 41 collapsed, 42 expanded; refreshStatus resets
	 * it to 41.
	 */
	private int smsInterceptorViewStatus = 0;

	public static int pendingCount = 0;

	/**
	 * When set, the next refreshStatus clears it and starts a backup at once, instead of showing
	 * the backup row's saved state.
	 */
	public static boolean contactBackupRequested = false;

	/**
	 * Status of the row the user last expanded or started. onClick reads only this to pick its
	 * action, so each row change must update it too.
	 */
	int currentViewStatus = 0;

	private AlertDialog messageDialog;

	/**
	 * Builds the call and SMS menus for statuses 40 and 42, and is given the handler so its
	 * changes reach ReportHandler.
	 */
	private MenuDialogHelper menuHelper;

	/**
	 * Holds the row with id 2 (private space), so refreshStatus can remove it from the list;
	 * backupItemView holds the row with id 5.
	 */
	private View callItemView;
	private View backupItemView;

	/**
	 * Reloaded from resources on every refreshStatus and indexed by saved settings to get the
	 * names shown in the expanded interception rows.
	 */
	String[] sceneModes;
	String[] smsFilterRules;

	String sceneModeName;
	String smsRuleName;

	String backupPhone;
	String backupFilePath;

	private SmsDB smsDB;
	private CallLogDb callInterceptDB;
	/**
	 * Queried by number in refreshStatus while checking the private-space group.
	 */
	private ContactSyncHelper blacklistDB;
	private BlackWhiteDb mainDB;

	private String ipDialNumber;
	private SmsSender smsProvider;
	/**
	 * Counts phone contacts; a count of zero stops a backup with a toast before anything starts.
	 */
	private ContactCounter contactCounter;

	long lastUpdateTime;

	/**
	 * Set each time the backup row expands from 16, and chooses which contact-count text that row
	 * shows.
	 */
	int privateContactCount;

	/**
	 * The two stages of a backup: reading contacts to a file, then uploading. onPause cancels
	 * whichever exists.
	 */
	ContactBackupThread contactBackupThread;
	ContactUploadTask contactUploadTask;

	/**
	 * Assigned only by showAd, so onDestroy destroys it only under the same new-user-level check
	 * that showAd runs under.
	 */
	private AdView adView;

	/**
	 * Puts a row into a running state. The arrow becomes the cancel selector and the footer starts
	 * at "1/max", except for status 20, whose footer is left as it was. Both button labels are
	 * cleared, so bindItemView shows progress instead of buttons, and the bar is reset to 0 of
	 * max. Example: 40 messages under status 3 give a footer of spam_anaysis_count with "1/40" and
	 * a bar at 0/40. The itemId row must exist in itemHolders.
	 */
	final void setProgress(int status, int itemId, int max, int hintId) {

		((ReportItemState) itemStates.get(status)).arrowRes = R.drawable.btn_report_cancel_selector;

		if (20 != status) {
			((ReportItemState) itemStates.get(status)).footer = getString(hintId,
					"1/" + max);
		}

		((ReportItemState) itemStates.get(status)).leftTextRes = 0;
		((ReportItemState) itemStates.get(status)).rightTextRes = 0;

		((ReportItemHolder) itemHolders.get(itemId)).progressBar
				.setProgress(0);
		((ReportItemHolder) itemHolders.get(itemId)).progressBar
				.setMax(max);

		bindItemView((ReportItemHolder) itemHolders.get(Integer.valueOf(itemId)),
				(ReportItemState) itemStates.get(Integer.valueOf(status)));
	}

	/**
	 * Main-thread ReportHandler. Worker threads, menuHelper and the backup tasks post to it, and
	 * onCreate also hands it to NetworkClient, so view updates are made on the main thread.
	 */
	Handler handler = new ReportHandler(this);

	/**
	 * For state 8 or 16 it first queues a network-error toast (message 103 or 104); in every case
	 * it then starts a spam scan.
	 */
	private void notifyAndStartWorker(int state) {
		switch (state) {
		case 8:
			handler.sendEmptyMessage(103);
			break;
		case 16:
			handler.sendEmptyMessage(104);
			break;
		default:
			break;
		}
		startWorkerThread();
	}

	/**
	 * Runs analyzeSpamSms off the main thread, because the scan sleeps between rows.
	 */
	public void startWorkerThread() {
		Thread filterThread = new SpamScanThread(this);
		filterThread.start();
	}

	/**
	 * Draws one state onto one row. Zero resource ids and empty strings hide the matching view.
	 * The icon, arrow and text are only ever set to GONE here, never back to VISIBLE, so they stay
	 * hidden for later states once hidden. Footer and buttons are checked in that order: a footer
	 * shows the progress view, but a non-zero left label then shows the buttons and hides progress
	 * again. At most one of the two is visible at the end.
	 */
	private void bindItemView(ReportItemHolder holder, ReportItemState state) {
		int bgId = state.iconRes;
		int leftImageId = state.arrowRes;
		String centerString = state.text;
		String footerStr = state.footer;

		Logger.log("status:+" + state.status + "bottomTextStr:" + footerStr);

		int operButtonId = state.leftTextRes;
		int progressTextId = state.rightTextRes;

		if (bgId > 0)
			holder.icon.setBackgroundResource(bgId);
		else
			holder.icon.setVisibility(View.GONE);

		if (leftImageId > 0) {
			// A collapsed arrow hides the buttons; the later label check can still show them if
			// the state has a left label.
			if (leftImageId == R.drawable.select_down_dark)
				holder.operationView.setVisibility(View.GONE);
			holder.arrow.setBackgroundResource(leftImageId);
		} else
			holder.arrow.setVisibility(View.GONE);

		if (!TextUtils.isEmpty(centerString))
			holder.text.setText(centerString);
		else
			holder.text.setVisibility(View.GONE);

		if (!TextUtils.isEmpty(footerStr)) {
			holder.operationView.setVisibility(View.GONE);
			holder.progressView.setVisibility(View.VISIBLE);
			holder.progressText.setText(footerStr);
		} else
			holder.progressView.setVisibility(View.GONE);

		if (operButtonId > 0) {
			holder.operationView.setVisibility(View.VISIBLE);
			holder.progressView.setVisibility(View.GONE);
			holder.leftButton.setText(operButtonId);
		} else
			holder.operationView.setVisibility(View.GONE);

		if (progressTextId > 0) {
			holder.rightButton.setVisibility(View.VISIBLE);
			holder.rightButton.setText(progressTextId);
		} else
			holder.rightButton.setVisibility(View.GONE);
	}

	/**
	 * Hands the address to whichever app handles ACTION_VIEW for it.
	 */
	private void openUrl(String cur_url) {
		Uri uri = Uri.parse(cur_url);
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	// collapses every expanded row except the one just clicked
	private void refreshItemStates(boolean needRefresh, int itemId) {
		// Each block skips the clicked row only when that click changed it (needRefresh);
		// otherwise an expanded status goes back to its collapsed partner and the row is redrawn.
		// Example: tapping the antivirus row while the call row shows 40 sets
		// interceptorViewStatus to 39 and redraws row 6 with state 39. invalidStatus is reset
		// after each redraw, so one row's collapse does not redraw the next row.
		int invalidStatus = 0;

		// call interceptor status
		if (!(itemId == 6 && needRefresh)) {
			if (interceptorViewStatus == 40) {
				invalidStatus = 39;
				interceptorViewStatus = 39;
			}

			if (invalidStatus > 0) {
				bindItemView((ReportItemHolder) itemHolders.get(Integer.valueOf(6)), (ReportItemState) itemStates.get(Integer.valueOf(invalidStatus)));

				invalidStatus = 0;
			}
		}

		// sms interceptor status
		if (!(itemId == 7 && needRefresh)) {
			if (smsInterceptorViewStatus == 42) {
				invalidStatus = 41;
				smsInterceptorViewStatus = 41;
			}
			if (invalidStatus > 0) {
				bindItemView((ReportItemHolder) itemHolders.get(Integer.valueOf(7)), (ReportItemState) itemStates.get(Integer.valueOf(invalidStatus)));

				invalidStatus = 0;
			}
		}

		// private space status
		if (itemId != 2 || (itemId == 2 && !needRefresh)) {

			if (smsViewStatus == 11) {
				Logger.log("1037");
				invalidStatus = 10;
				smsViewStatus = 10;
			} else if (smsViewStatus == 13) {
				Logger.log("1040");
				invalidStatus = 12;
				smsViewStatus = 12;
			} else if (smsViewStatus == 15) {
				invalidStatus = 14;
				smsViewStatus = 14;

			}
			if (invalidStatus > 0) {
				Logger.log("1044");
				bindItemView((ReportItemHolder) itemHolders.get(Integer.valueOf(2)),
						(ReportItemState) itemStates.get(Integer.valueOf(invalidStatus)));

				invalidStatus = 0;
			}

		}

		// contact backup status
		if(itemId != 3 || (itemId == 3 && !needRefresh)) {
			if (contactViewStatus == 17) {
				Logger.log("1050");
				invalidStatus = 16;
				contactViewStatus = 16;
			} else if (contactViewStatus == 26) {

				Logger.log("1053");
				invalidStatus = 25;
				contactViewStatus = 25;
			} else if (contactViewStatus == 24) {
				Logger.log("1056");
				invalidStatus = 22;
				contactViewStatus = 22;
			} else if (contactViewStatus == 21) {

				Logger.log("1059");
				invalidStatus = 22;
				contactViewStatus = 22;
				((ReportItemState) itemStates.get(22)).text = getString(
						R.string.contact_backup_time, prefs.getLastBackupTime());
			} else if (contactViewStatus == 23) {
				Logger.log("1171");
				if (prefs.getContactChangeCount() > 0) {
					invalidStatus = 25;
					contactViewStatus = 25;
					((ReportItemState) itemStates.get(25)).text = getString(
							R.string.contact_change_count, prefs.getContactChangeCount());

				} else {
					invalidStatus = 16;
					contactViewStatus = 16;
				}
			}
			if (invalidStatus > 0) {
				Logger.log("1063");
				bindItemView((ReportItemHolder) itemHolders.get(Integer.valueOf(3)),
						(ReportItemState) itemStates.get(Integer.valueOf(invalidStatus)));

				invalidStatus = 0;
			}
		}

		// antivirus status

		if(itemId != 5 || (itemId == 5 && !needRefresh)) {
			if (antivirusViewStatus == 35) {

				antivirusViewStatus = 34;
				invalidStatus = 34;

			} else if (antivirusViewStatus == 37) {
				antivirusViewStatus = 36;
				invalidStatus = 36;

			}
			if (invalidStatus > 0) {
				bindItemView((ReportItemHolder) itemHolders.get(Integer.valueOf(5)),
						(ReportItemState) itemStates.get(Integer.valueOf(invalidStatus)));
			}
		}
	}

	/**
	 * Adds the sizes of two mainDB groups; a result above zero switches the expanded backup text
	 * to the version that also names private contacts.
	 */
	final int getPrivateContactCount() {
		return (mainDB.getGroupCount(11) + mainDB.getGroupCount(32));
	}

	/**
	 * The code is handed to ViewDetailsClickListener, which logs it with event 1000 when the user
	 * taps view details.
	 */
	private void showUpdateEngineDialog(int code) {
		new AlertDialog.Builder(MyGuanjiaReport.this).setTitle(R.string.update_filter_engine_dialog_title).setMessage(R.string.update_engine_tip).setPositiveButton(R.string.view_details, new ViewDetailsClickListener(this, code)).setNegativeButton(R.string.label_cancel, new CancelClickListener(this)).create().show();
	}

	/**
	 * Number of rows reporting a problem. refreshStatus sets it; a clean scan or a successful
	 * backup lowers it; startLedAnimation turns it into the needle angle and LED frames.
	 */
	int problemCount;

	ContentHolder contentHolder;

	/**
	 * Button taps from any row. The action depends only on currentViewStatus, the row last
	 * expanded, and only statuses 40 and 42 also check which of the two buttons was pressed.
	 */
	@Override
	public void onClick(View v) {
		int progressMax;

		switch (currentViewStatus) {
		// Spam analysis. The bar is sized to the SMS count and a scan thread starts. With no SMS
		// at all the check passes at once: problemCount drops by one, status 4 is drawn and no
		// thread starts.
		case 2:
			StatisticsLogger.record(this, 901);

			// Must be true before the scan starts, because analyzeSpamSms stops at the next row
			// once it is false; message 101 clears it.
			uploadRunning = true;
			progressMax = smsProvider.getSmsCount();

			if (progressMax > 0) {
				callViewStatus = 3;
				currentViewStatus = callViewStatus;

				setProgress(callViewStatus, 1, progressMax, R.string.spam_anaysis_count);

			} else {
				--problemCount;
				prefs.setSpamAnalysisDone(true);
				startLedAnimation();

				callViewStatus = 4;
				currentViewStatus = callViewStatus;

				bindItemView((ReportItemHolder) itemHolders.get(Integer.valueOf(1)), (ReportItemState) itemStates.get(Integer.valueOf(callViewStatus)));
				break;
			}
			Thread contactScanner = new ContactScanThread(this);

			contactScanner.start();
			break;
		case 7:
			StatisticsLogger.record(this, 902, prefs.getNewUserLevel());
			// Users at new-user level 32 get the engine-update dialog; everyone else goes straight
			// to the resource update screen.
			if (prefs.getNewUserLevel() == 32) {
				StatisticsLogger.record(this, 1000, 0);
				showUpdateEngineDialog(10);
			} else {
				startActivity(new Intent(this, ResourceUpdateActivity.class));
			}
			break;
		case 9:
			startActivity(new Intent(this, MemberPrivilegeActivity.class).putExtra("fipper_page", 0));
			break;
		// Statuses 11, 13 and 15 all open the KeyBoard screen at step 11; only the statistics
		// event differs.
		case 11:
			StatisticsLogger.record(this, 903, prefs.getNewUserLevel());

			startActivity(new Intent(this, KeyBoard.class).putExtra(KeyBoard.currentStepKey, 11));
			break;
		case 13:
			StatisticsLogger.record(this, 904);
			startActivity(new Intent(this, KeyBoard.class).putExtra(KeyBoard.currentStepKey, 11));
			break;
		case 15:
			StatisticsLogger.record(this, 905);

			startActivity(new Intent(this, KeyBoard.class).putExtra(KeyBoard.currentStepKey, 11));
			break;
		// Back up now. It needs network and at least one contact. Without a stored username the
		// login screen opens (request code 1) and no backup starts here. Otherwise the row moves
		// to 18 with a bar sized to the contact count, and ContactBackupThread starts. Statuses 23
		// and 26 repeat this flow.
		case 17:
			StatisticsLogger.record(this, 906);

			if (CommonUtil.isNetworkAvailable(this)) {
				int contactCount = contactCounter.getContactCount();
				Logger.log("contactCount:" + contactCount);

				if (contactCount > 0) {
					if(TextUtils.isEmpty(ContactAccount.username)) {
						Intent intent = new Intent(this,Login.class);
						intent.putExtra("session", 3);
						this.startActivityForResult(intent, 1);
					} else {
						// Kept for finishBackup, which saves it as the backup count when the
						// backup succeeds.
						this.contactCount = contactCount;
						contactViewStatus = 18;
						currentViewStatus = 18;
						setProgress(contactViewStatus, 3, contactCount,
								R.string.contact_backup_count);
						startContactBackup();
					}

				} else {
					Toast.makeText(this, R.string.no_contact_in_phone, 0)
							.show();
				}
			} else {
				Toast.makeText(this, R.string.SEND_RECEIVE_ERROR, 0).show();
			}

			break;
		case 21:
			StatisticsLogger.record(this, 907);
			openMemberCenter();
			break;
		// Retry after a failed backup: the same flow as status 17, without a statistics event.
		case 23:
			if (CommonUtil.isNetworkAvailable(this)) {
				int contactCount = contactCounter.getContactCount();
				Logger.log("contactCount:" + contactCount);

				if (contactCount > 0) {
					if(TextUtils.isEmpty(ContactAccount.username)) {
						Intent intent = new Intent(this,Login.class);
						intent.putExtra("session", 3);
						this.startActivityForResult(intent, 1);
					} else {
						this.contactCount = contactCount;
						contactViewStatus = 18;
						currentViewStatus = 18;
						setProgress(contactViewStatus, 3, contactCount,
								R.string.contact_backup_count);
						startContactBackup();
					}

				} else {
					Toast.makeText(this, R.string.no_contact_in_phone, 0)
							.show();
				}
			} else {
				Toast.makeText(this, R.string.SEND_RECEIVE_ERROR, 0).show();
			}
			break;
		case 24:
			openMemberCenter();
			break;
		case 26:
			StatisticsLogger.record(this, 908);

			if (CommonUtil.isNetworkAvailable(this)) {
				int contactCount = contactCounter.getContactCount();
				Logger.log("contactCount:" + contactCount);

				if (contactCount > 0) {
					if(TextUtils.isEmpty(ContactAccount.username)) {
						Intent intent = new Intent(this,Login.class);
						intent.putExtra("session", 3);
						this.startActivityForResult(intent, 1);
					} else {
						this.contactCount = contactCount;
						contactViewStatus = 18;
						currentViewStatus = 18;
						setProgress(contactViewStatus, 3, contactCount,
								R.string.contact_backup_count);
						startContactBackup();
					}

				} else {
					Toast.makeText(this, R.string.no_contact_in_phone, 0)
							.show();
				}
			} else {
				Toast.makeText(this, R.string.SEND_RECEIVE_ERROR, 0).show();
			}
			break;
		case 28:
			StatisticsLogger.record(this, 909);
			Logger.log("****************** ITEM_IP_DAIL_USE_NOW");

			startActivity(new Intent(this, AutoIpDialSetActivity.class));
			break;
		case 30:
			StatisticsLogger.record(this, 910);
			startActivity(new Intent(this, AutoIPDial.class));
			break;
		case 32:
			StatisticsLogger.record(this, 911);
			startActivity(new Intent(this, AutoIPDial.class));
			break;
		case 33:
			StatisticsLogger.record(this, 911);
			startActivity(new Intent(this, AutoIPDial.class));
			break;
		// 35 opens the antivirus download address; 37 starts the installed antivirus app through
		// its launch intent.
		case 35:
			StatisticsLogger.record(this, 912);

			openUrl(CommonUtil.getAntivirusUrl());
			break;
		case 37:
			StatisticsLogger.record(this, 913);

			String pkg = CommonUtil.getAntivirusPackage(this);
			PackageManager pm = getPackageManager();
			Intent intent = pm.getLaunchIntentForPackage(pkg);
			startActivity(intent);
			break;
		// In the expanded interception rows, the left button opens menuHelper's menu, and the
		// right one opens the intercepted-call list (group 1) or the spam SMS list.
		case 40:

			if (v.getId() == R.id.operation_left) {
				menuHelper.createCallMenu().show();
			} else {
				intent = new Intent(this, CallLogList.class);
				intent.putExtra("group", 1);
				startActivity(intent);
			}
			break;
		case 42:
			if (v.getId() == R.id.operation_left) {
				menuHelper.createSmsMenu().show();
			} else {
				startActivity(new Intent(this, SpamSmsList.class));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the member page in a browser with a login code built from the stored contact account.
	 * Username, Base64 password and a short code are joined with "#". The result is encrypted by
	 * CryptoUtil and hex-encoded into the code query parameter after ServerConfig.memberUrl.
	 */
	private void openMemberCenter() {
		// 1.得到账号，密码
		String username = BrowserUtil.getValue(this, "contact", "user");
		String password = BrowserUtil.getValue(this, "contact", "password");

		// 2.生成随机字符串
		int letterCount = 10;
		// Builds ten random decimal digits, one per loop pass, for example "4071938265".
		String ran = "";
		Random random = new Random();
		while (ran.length() < letterCount) {
			ran += random.nextInt(10);
		}

		// 3.拼接登录码
		Md5Helper md5 = new Md5Helper(username);
		// The first four characters of the username's MD5 digest.
		String usernameMde5 = md5.digest().substring(0, 4);
		String passwordBase64 = Base64Helper.encode(password);
		// Keeps the last four characters of the Base64 password; substring needs at least four
		// characters to work with.
		passwordBase64 = passwordBase64.substring(passwordBase64.length() - 4,
				passwordBase64.length());
		// In the Java source "\\T" is a backslash followed by T, and it separates the three parts.
		String code = usernameMde5 + "\\T" + passwordBase64 + "\\T" + ran;

		// 4.发送到记录服务器参数
		String param = username + "#" + Base64Helper.encode(password) + "#"
				+ code;
		byte[] pref = CryptoUtil.encrypt(param.getBytes());
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append("/m?code=");
		// Writes each encrypted byte as two hex digits. Masking with 0xff turns negative bytes
		// into 0 to 255, and values below 16 get a leading zero: byte -1 gives "ff" and byte 10
		// gives "0a".
		for (int i = 0; i < pref.length; i++) {
			int v = pref[i] & 0xff;
			if (v < 16)
				strBuffer.append("0");
			strBuffer.append(Integer.toHexString(v));

		}
		String url = ServerConfig.memberUrl + strBuffer.toString();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

		startActivity(intent);
	}

	/**
	 * Called from onResume only at new-user level 32, so it runs on each resume there. It shows
	 * ad_view and loads a non-test ad request.
	 */
	private void showAd() {
		Logger.log("setupAds = ");
		adView = (AdView) findViewById(R.id.ad_view);
		adView.setVisibility(View.VISIBLE);
		AdRequest request = new AdRequest();
		request.setTesting(false);
		adView.loadAd(request);

	}

	/**
	 * Registers every drawable state under its status. Each row has a collapsed state with the
	 * down arrow and no buttons, and an expanded state with the up arrow and button labels; 18 to
	 * 20 carry only text and are used while a backup runs. It must run after prefs exists, because
	 * state 22 formats the last backup time. Some states start with null text and get it from live
	 * counts just before binding: 39 and 41 in refreshStatus; 17, 24, 26, 40 and 42 on expand.
	 */
	private void initItemStates() {
		// 来电拦截
		itemStates.put(39, new ReportItemState(this, 39,
				R.drawable.ic_report_call_enable, R.drawable.select_down_dark, null));
		itemStates.put(40, new ReportItemState(this, 40,
				R.drawable.ic_report_call_enable, R.drawable.select_up_dark, null,
				R.string.set_call_interceptor, R.string.view_details));
		// 短信拦截
		itemStates.put(41, new ReportItemState(this, 41,
				R.drawable.ic_report_sms_enable, R.drawable.select_down_dark, null));
		itemStates.put(42, new ReportItemState(this,
				42, R.drawable.ic_report_sms_enable,
				R.drawable.select_up_dark, null, R.string.set_sms_interceptor, R.string.view_details));
		// 隐私保险箱
		itemStates.put(10, new ReportItemState(this, 10, R.drawable.ic_report_space_failed,
				R.drawable.select_down_dark, getString(R.string.private_space_not_use)));
		itemStates.put(11, new ReportItemState(this, 11,
				R.drawable.ic_report_space_failed, R.drawable.select_up_dark,
				getString(R.string.private_space_not_use_bad1), R.string.open_now));

		itemStates.put(14, new ReportItemState(this, 14,
				R.drawable.ic_report_space_enable, R.drawable.select_down_dark, getString(R.string.private_space_open_already)));
		itemStates.put(15, new ReportItemState(this, 15,
				R.drawable.ic_report_space_enable, R.drawable.select_up_dark, getString(R.string.private_space_open_hint),
				R.string.goin_now));

		itemStates.put(12, new ReportItemState(this, 12,
				R.drawable.ic_report_space_failed, R.drawable.select_down_dark, getString(R.string.private_space_may_leak)));

		itemStates.put(13, new ReportItemState(this, 13,
				R.drawable.ic_report_space_failed, R.drawable.select_up_dark, getString(R.string.private_space_not_use_bad2),
				 R.string.open_now));
		// 备份服务
		itemStates.put(16, new ReportItemState(this, 16,
				R.drawable.ic_report_backup_failed, R.drawable.select_down_dark, getString(R.string.contact_back_not_use)));
		itemStates.put(17, new ReportItemState(this, 17,
				R.drawable.ic_report_backup_failed, R.drawable.select_up_dark, null, R.string.text_backup_atonce));
		itemStates.put(18, new ReportItemState(this, 18,
				R.drawable.ic_report_backup_failed, R.drawable.select_up_dark, getString(R.string.export_phone_contact)));
		itemStates.put(19, new ReportItemState(this, 19,
				R.drawable.ic_report_backup_failed, R.drawable.select_up_dark, getString(R.string.export_private_contact)));
		itemStates.put(20, new ReportItemState(this, 20,
				R.drawable.ic_report_backup_failed, R.drawable.select_up_dark, getString(R.string.upload_to_server)));

		itemStates.put(21, new ReportItemState(this, 21,
				R.drawable.ic_report_backup_enable, R.drawable.select_up_dark, null, R.string.view_backup));

		itemStates.put(22, new ReportItemState(this, 22,
				R.drawable.ic_report_backup_enable, R.drawable.select_down_dark, getString(R.string.contact_backup_time, prefs.getLastBackupTime())));
		itemStates.put(24, new ReportItemState(this, 24,
				R.drawable.ic_report_backup_enable, R.drawable.select_up_dark, null, R.string.view_backup));
		itemStates.put(23, new ReportItemState(this, 23,
				R.drawable.ic_report_backup_failed, R.drawable.select_up_dark, null, R.string.try_again));
		itemStates.put(25, new ReportItemState(this, 25,
				R.drawable.ic_report_backup_failed, R.drawable.select_down_dark, null));
		itemStates.put(26, new ReportItemState(this, 26,
				R.drawable.ic_report_backup_failed, R.drawable.select_up_dark, null, R.string.text_backup_atonce));

		// 杀毒软件
		itemStates.put(34, new ReportItemState(this,
				34, R.drawable.ic_report_antivirus_failed,
				R.drawable.select_down_dark, getString(R.string.security_vulnerability_exists)));
		itemStates.put(35, new ReportItemState(this, 35,
				R.drawable.ic_report_antivirus_failed, R.drawable.select_up_dark,
				getString(R.string.security_vulnerability_exists_bad), R.string.install_antivirus));
		itemStates.put(36, new ReportItemState(this, 36,
				R.drawable.ic_report_antivirus_enable, R.drawable.select_down_dark, getString(R.string.security_software_exists)));
		itemStates.put(37, new ReportItemState(this, 37, R.drawable.ic_report_antivirus_enable,
				R.drawable.select_up_dark, getString(R.string.security_software_exists_good), R.string.goto_antivirus));
	}

	/**
	 * Builds the five rows from one layout as list headers. Each row's view id (2, 3, 5, 6, 7) is
	 * both its itemHolders key and the value onItemClick switches on, so these ids must match the
	 * cases there. Rows appear in the order they are added.
	 */
	private void initViews() {
		hide = (ImageView) findViewById(R.id.hide);
		hide.setOnClickListener(new HideClickListener(this));

		led = (ImageView) findViewById(R.id.led);
		clock_down = (ImageView) findViewById(R.id.clock_down);

		problems = (TextView) findViewById(R.id.problems);
		now_time = (TextView) findViewById(R.id.now_time);
		mList = (ListView) findViewById(R.id.list);

		/* 隐私空间 */
		LayoutInflater inflater = LayoutInflater.from(this);

		callItemView = inflater.inflate(R.layout.report_list_item, mList, false);
		// Id 2 is the private-space row, the only one refreshStatus may remove.
		callItemView.setId(2);

		itemHolders.put(Integer.valueOf(callItemView.getId()),
				new ReportItemHolder(this, Integer.valueOf(callItemView.getId()),
						((ImageView) callItemView.findViewById(R.id.item_icon1)),
						((ImageView) callItemView.findViewById(R.id.item_icon2)),
						((TextView) callItemView.findViewById(R.id.item_text)), // 中间提示语
						((TextView) callItemView.findViewById(R.id.operation_left)), ((TextView) callItemView
								.findViewById(R.id.operation_right)), ((ProgressBar) callItemView
								.findViewById(R.id.progress)), ((TextView) callItemView.findViewById(R.id.prog_text)),
						callItemView.findViewById(R.id.my_operation_view), callItemView.findViewById(R.id.my_progress_text)));

		mList.addHeaderView(callItemView, null, true);

		/* 备份 */
		View v = inflater.inflate(R.layout.report_list_item, mList, false);
		v.setId(3);

		itemHolders.put(Integer.valueOf(v.getId()), new ReportItemHolder(this, Integer.valueOf(v.getId()),
				((ImageView) v.findViewById(R.id.item_icon1)),
				((ImageView) v.findViewById(R.id.item_icon2)),
				((TextView) v.findViewById(R.id.item_text)), // 中间提示语
				((TextView) v.findViewById(R.id.operation_left)), // 左边能点按钮
				((TextView) v.findViewById(R.id.operation_right)), // 右边能点按钮
				((ProgressBar) v.findViewById(R.id.progress)),
				((TextView) v.findViewById(R.id.prog_text)), v.findViewById(R.id.my_operation_view),
				v.findViewById(R.id.my_progress_text)));

		mList.addHeaderView(v, null, true);

		/* 杀毒软件 */
		backupItemView = inflater.inflate(R.layout.report_list_item, mList, false);
		backupItemView.setId(5);

		itemHolders.put(Integer.valueOf(backupItemView.getId()),
				new ReportItemHolder(this, Integer.valueOf(backupItemView.getId()),
						((ImageView) backupItemView.findViewById(R.id.item_icon1)),
						((ImageView) backupItemView.findViewById(R.id.item_icon2)),
						((TextView) backupItemView.findViewById(R.id.item_text)),
						((TextView) backupItemView.findViewById(R.id.operation_left)), ((TextView) backupItemView
								.findViewById(R.id.operation_right)), ((ProgressBar) backupItemView
								.findViewById(R.id.progress)), ((TextView) backupItemView.findViewById(R.id.prog_text)),
						backupItemView.findViewById(R.id.my_operation_view), backupItemView.findViewById(R.id.my_progress_text)));

		mList.addHeaderView(backupItemView, null, true);

		/* 来电拦截 */
		v = inflater.inflate(R.layout.report_list_item, mList, false);
		v.setId(6);

		itemHolders.put(Integer.valueOf(v.getId()), new ReportItemHolder(this, Integer.valueOf(v.getId()),
				((ImageView) v.findViewById(R.id.item_icon1)),
				((ImageView) v.findViewById(R.id.item_icon2)),
				((TextView) v.findViewById(R.id.item_text)), ((TextView) v.findViewById(R.id.operation_left)), ((TextView) v
						.findViewById(R.id.operation_right)), ((ProgressBar) v.findViewById(R.id.progress)),
				((TextView) v.findViewById(R.id.prog_text)), v.findViewById(R.id.my_operation_view),
				v.findViewById(R.id.my_progress_text)));

		mList.addHeaderView(v, null, true);

		/* 短信拦截 */
		v = inflater.inflate(R.layout.report_list_item, mList, false);
		v.setId(7);

		itemHolders.put(Integer.valueOf(v.getId()), new ReportItemHolder(this, Integer.valueOf(v.getId()),
				((ImageView) v.findViewById(R.id.item_icon1)), ((ImageView) v.findViewById(R.id.item_icon2)),
				((TextView) v.findViewById(R.id.item_text)), ((TextView) v.findViewById(R.id.operation_left)), ((TextView) v
						.findViewById(R.id.operation_right)), ((ProgressBar) v.findViewById(R.id.progress)),
				((TextView) v.findViewById(R.id.prog_text)), v.findViewById(R.id.my_operation_view), v
						.findViewById(R.id.my_progress_text)));

		mList.addHeaderView(v, null, true);

		// No adapter is set, so the list shows only the header rows added above.
		mList.setAdapter(null);
		mList.setCacheColorHint(0);
		mList.setOnItemClickListener(this);
	}

	/**
	 * A positive count shows problems_count, zero shows no_problems, and a negative count leaves
	 * the text as it was. The time is renewed on every call.
	 */
	private void updateProblemViews() {
		if (problemCount > 0) {
			problems.setText(getString(R.string.problems_count, problemCount));
		} else if (problemCount == 0) {
			problems.setText(R.string.no_problems);
		}

		now_time.setText(CommonUtil.getCurrentTime());
	}

	/**
	 * Base frame time in milliseconds for the LED frames, the clock frames and the needle
	 * duration.
	 */
	int animStepMs = 200;

	/**
	 * Saves check-up result 1 when there are no problems and 2 otherwise. It then rotates the
	 * needle around its centre by (5 − problemCount) × 60 degrees over (10 − 2 × problemCount) ×
	 * 200 ms. Example: 2 problems give 180 degrees in 1200 ms, and 0 problems give 300 degrees in
	 * 2000 ms.
	 */
	final void startLedAnimation() {
		if (problemCount == 0) {
			prefs.setCheckupResult(1);
		} else {
			prefs.setCheckupResult(2);
		}

		float toDegrees = (5 - problemCount) * 60;
		long duration = (10 - problemCount * 2) * animStepMs;

		// With five problems the formula gives 0 degrees over 0 ms, so a 30-degree turn over one
		// step is used instead.
		if (problemCount == 5) {
			toDegrees = 30;
			duration = animStepMs;
		}

		ImageView pointer = (ImageView) findViewById(R.id.pointer);

		RotateAnimation animation = new RotateAnimation(0, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(duration);
		animation.setInterpolator(new LinearInterpolator());
		// Keeps the needle at its final angle after the animation ends.
		animation.setFillAfter(true);

		AnimationDrawable led_anim = createLedDrawable();
		AnimationDrawable clock_anim = createClockDrawable();

		led.setBackgroundDrawable(led_anim);
		clock_down.setBackgroundDrawable(clock_anim);

		// All three animations start together on the main thread, 500 ms after this call.
		Runnable myRunnable = new LedAnimationRunnable(this, led_anim, clock_anim, pointer, animation);

		handler.postDelayed(myRunnable, 500);

		Logger.log("druation:" + duration);

		updateProblemViews();
	}

	/**
	 * A red frame for 1200 ms; a yellow frame for 600 ms when problemCount is 2 or less; a green
	 * frame for 400 ms only when problemCount is 0. Example: one problem gives red then yellow,
	 * and the one-shot animation stops on its last frame.
	 */
	private AnimationDrawable createClockDrawable() {
		AnimationDrawable clock_anim = new AnimationDrawable();
		clock_anim.addFrame(getResources().getDrawable(R.drawable.red), animStepMs * 6);

		for (int i = 1; i <= 5 - problemCount; i++) {
			if (i == 3)
				clock_anim.addFrame(getResources().getDrawable(R.drawable.yellow), animStepMs * 3);
			if (i == 5)
				clock_anim.addFrame(getResources().getDrawable(R.drawable.green), animStepMs * 2);
		}
		clock_anim.setVisible(true, true);
		clock_anim.setOneShot(true);
		return clock_anim;
	}

	/**
	 * Two opening frames, then one more frame for the first point of score and two for each
	 * further point, each 200 ms long. Example: 3 problems run i = 1 and 2, giving led_empty,
	 * led_1, led_2, led_3 and led_4 in 1000 ms; 0 problems give 11 frames ending on led_10.
	 */
	private AnimationDrawable createLedDrawable() {
		AnimationDrawable led_anim = new AnimationDrawable();

		led_anim.addFrame(getResources().getDrawable(R.drawable.led_empty), animStepMs);
		led_anim.addFrame(getResources().getDrawable(R.drawable.led_1), animStepMs);

		for (int i = 1; i <= 5 - problemCount; i++) {
			if (i == 1)
				led_anim.addFrame(getResources().getDrawable(R.drawable.led_2), animStepMs);

			if (i == 2) {
				led_anim.addFrame(getResources().getDrawable(R.drawable.led_3), animStepMs);
				led_anim.addFrame(getResources().getDrawable(R.drawable.led_4), animStepMs);
			}

			if (i == 3) {
				led_anim.addFrame(getResources().getDrawable(R.drawable.led_5), animStepMs);
				led_anim.addFrame(getResources().getDrawable(R.drawable.led_6), animStepMs);
			}

			if (i == 4) {
				led_anim.addFrame(getResources().getDrawable(R.drawable.led_7), animStepMs);
				led_anim.addFrame(getResources().getDrawable(R.drawable.led_8), animStepMs);
			}

			if (i == 5) {
				led_anim.addFrame(getResources().getDrawable(R.drawable.led_9), animStepMs);
				led_anim.addFrame(getResources().getDrawable(R.drawable.led_10), animStepMs);
			}
		}
		led_anim.setOneShot(true);
		led_anim.setVisible(true, true);
		return led_anim;
	}

	/**
	 * Recomputes every row's status from settings and databases and binds each row. problemCount
	 * becomes one per problem among private space, backup and antivirus; the interception rows
	 * never count. Example: private space closed with no matching numbers (10), never backed up
	 * (16) and antivirus installed (36) give problemCount 2.
	 */
	final void refreshStatus() {
		// CALL
		problemCount = 0;

		sceneModes = getResources().getStringArray(R.array.default_scene_mode);
		smsFilterRules = getResources().getStringArray(R.array.sms_filter_rule_en);

		interceptorViewStatus = 39;

		// 添加场景模式
		int sceneModeIndex = prefs.getSceneMode();

		// The saved scene mode must be a valid index into default_scene_mode, and the saved SMS
		// rule into sms_filter_rule_en.
		sceneModeName = sceneModes[sceneModeIndex];

		((ReportItemState) itemStates.get(39)).text = getString(R.string.call_interceptor,
				callInterceptDB.getInterceptedCount(1));

		bindItemView((ReportItemHolder) itemHolders.get(Integer.valueOf(6)), (ReportItemState) itemStates
				.get(Integer.valueOf(39)));

		// SMS
		smsInterceptorViewStatus = 41;

		// sms filter rule
		int ruleId = prefs.getSmsFilterRule();
		smsRuleName = smsFilterRules[ruleId];

		((ReportItemState) itemStates.get(41)).text = getString(R.string.sms_interceptor,
				smsDB.getAllSpamCount());

		bindItemView((ReportItemHolder) itemHolders.get(Integer.valueOf(7)), (ReportItemState) itemStates
				.get(Integer.valueOf(41)));

		int privateSpaceProblem = 0;
		int privateSpace = 0;

		// PRIVATE SPACE
		if (prefs.isPrivateSpaceHidden()) {
			// A hidden private space loses its row and adds no problem.
			mList.removeHeaderView(callItemView);
		} else {
			if (prefs.isPrivateSpaceOpened()) {
				smsViewStatus = 14;
				privateSpaceProblem = 0;
				privateSpace = 1;
			} else {
				// Private space not opened: each number in group 5 is looked up in blacklistDB and
				// in the SMS store. The first hit stops the loop and selects 12; no hit selects
				// 10. Both count as one problem.
				Cursor c = mainDB.queryGroup(5);
				int blackCount = 0;
				int smsCount = 0;
				boolean flag = false;
				if (c != null) {
					while (c.moveToNext()) {
						String number = c.getString(c.getColumnIndex("phonenumber"));
						Cursor cPhone = blacklistDB.queryByNumber(number);
						if (cPhone != null) {
							blackCount = cPhone.getCount();
							cPhone.close();
						}
						cPhone = smsProvider.querySmsByNumber(number);
						if (cPhone != null) {
							smsCount = cPhone.getCount();
							cPhone.close();
						}
						if (blackCount > 0 || smsCount > 0) {
							flag = true;
							break;
						}
					}
					c.close();
				}
				if (flag) {
					smsViewStatus = 12;
					privateSpace = 2;
					privateSpaceProblem = 1;
				} else {
					smsViewStatus = 10;
					privateSpace = 0;
					privateSpaceProblem = 1;
				}
			}
			bindItemView((ReportItemHolder) itemHolders.get(Integer.valueOf(2)), (ReportItemState) itemStates
					.get(Integer.valueOf(smsViewStatus)));

		}
		int contactBackupProblem = 0;
		int contactBackup = 0;
		// CONTACT
		if (contactBackupRequested) {
			// A requested backup starts at status 18 and counts as a problem until finishBackup
			// lowers the count; setProgress draws the row here.
			contactBackupRequested = false;
			contactCount = contactCounter.getContactCount();
			contactViewStatus = 18;
			setProgress(contactViewStatus, 3, contactCounter.getContactCount(), R.string.contact_backup_count);

			startContactBackup();
			contactBackupProblem = 1;

		} else {
			// An empty last-backup time selects 16. Pending contact changes select 25 with the
			// change count. Otherwise 22 shows the backup time, and only the first two count as a
			// problem.
			if (prefs.getLastBackupTime().equals("")) {
				contactViewStatus = 16;
				contactBackupProblem = 1;
			} else if (prefs.getContactChangeCount() > 0) {
				contactViewStatus = 25;
				((ReportItemState) itemStates.get(25)).text = getString(
						R.string.contact_change_count, prefs.getContactChangeCount());
				contactBackupProblem = 1;
				contactBackup = 2;
			} else {
				contactViewStatus = 22;
				((ReportItemState) itemStates.get(22)).text = getString(
						R.string.contact_backup_time, prefs.getLastBackupTime());

				contactBackup = 1;
			}
			bindItemView((ReportItemHolder) itemHolders.get(Integer.valueOf(3)), (ReportItemState) itemStates
					.get(Integer.valueOf(contactViewStatus)));

		}

		// ANTIVIRUS
		int antivirusProblem = 0;
		int antivirus = 0;
		// An empty antivirus package name selects 34 and counts as a problem; any package selects
		// 36.
		if (TextUtils.isEmpty(CommonUtil.getAntivirusPackage(this))) {
			antivirusViewStatus = 34;
			antivirusProblem = 1;
			antivirus = 0;
		} else {
			antivirusViewStatus = 36;
			antivirus = 1;
		}

		bindItemView((ReportItemHolder) itemHolders.get(Integer.valueOf(5)), (ReportItemState) itemStates
				.get(Integer.valueOf(antivirusViewStatus)));

		problemCount = 0 + privateSpaceProblem + contactBackupProblem + 0 + antivirusProblem;


		// Event 900 is sent only on the first refresh after onCreate. Its array holds one value
		// per check, with zeros in the two positions this method does not compute: privateSpace 1
		// opened, 2 matching numbers, 0 otherwise; contactBackup 1 current, 2 changes pending.
		if (needsRefresh) {
			needsRefresh = false;

			Object[] params = { 0, privateSpace, contactBackup, 0, antivirus };

			StatisticsLogger.record(this, 900, params);
		}

		// 38 matches no case in onClick, so buttons do nothing after a refresh until a row is
		// expanded again.
		currentViewStatus = 38;

	}

	/**
	 * If no backup file path can be created, an error dialog is shown and no thread starts.
	 * Otherwise ContactBackupThread writes to that path and reports to the handler.
	 */
	private void startContactBackup() {
		backupFilePath = ContactAccount.createBackupFilePath(this);

		if (TextUtils.isEmpty(backupFilePath)) {
			BrowserUtil.showMessage(this, getString(R.string.text_fail_create_file, backupFilePath), R.string.label_tip,
					messageDialog);
		} else {
			contactBackupThread = new ContactBackupThread(backupFilePath, this, handler, null);
			contactBackupThread.start();
		}
	}

	// scans the inbox for spam and reports progress and the result through the handler
	final boolean analyzeSpamSms() {
		// Runs on a worker thread and reaches views only through the handler. Every row sends
		// message 100 to move the bar, and the result is posted as 101 carrying whether any spam
		// was found. Every row moves the bar, but only rows with type 1 go through the filter, and
		// TYPE_SPAM or TYPE_BLOCKED counts as spam. If uploadRunning turns false, it closes the
		// cursor and returns false without sending 101.
		SmsFilterEngine filter = new SmsFilterEngine(this);
		try {
			// An 800 ms pause first and 50 ms per row, so 200 messages take about 10.8 seconds.
			Thread.sleep(800L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Cursor cursor = smsProvider.queryAllSms();
		int spamCount = 0;
		boolean found = false;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				try {
					Thread.sleep(50L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (!uploadRunning) {
					Logger.log("!spamAnysis");
					cursor.close();
					return false;
				}
				handler.sendEmptyMessage(100);
				if (cursor.getInt(cursor.getColumnIndex("type")) == 1) {
					String body = cursor.getString(cursor.getColumnIndex("body"));
					String address = cursor.getString(cursor.getColumnIndex("address"));
					SmsInfo info = new SmsInfo();
					info.number = address;
					int smsType = filter.check(info, body, 3);
					System.out.println("FilterSpamSMSThread smsType= " + smsType);
					if (smsType == SmsFilterEngine.TYPE_SPAM || smsType == SmsFilterEngine.TYPE_BLOCKED) {
						spamCount++;
						found = true;
					}
				}
			}
			cursor.close();
		}
		// Logs how many messages were judged spam, as event 1102.
		StatisticsLogger.record(this, 1102, spamCount);
		handler.sendMessage(handler.obtainMessage(101, Boolean.valueOf(found)));
		return found;
	}

	/**
	 * Window flags and requestWindowFeature come before setContentView, because Android rejects a
	 * feature request after content is set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_guanjia);
		prefs = new AppSettings();

		smsDB = SmsDB.getInstance();

		callInterceptDB = CallLogDb.getInstance();

		// A static field; onDestroy clears it only if it still points at this screen's handler.
		NetworkClient.handler = handler;

		smsProvider = SmsSender.getInstance(this);
		mainDB = BlackWhiteDb.getInstance();

		contentHolder = new ContentHolder(new ContentValues());

		menuHelper = new MenuDialogHelper(this);

		menuHelper.setHandler(handler);
		blacklistDB = new ContactSyncHelper();
		contactCounter = new ContactCounter();

		// Both maps must exist before initViews fills itemHolders and initItemStates fills
		// itemStates.
		itemHolders = new HashMap<Integer, ReportItemHolder>();
		itemStates = new HashMap<Integer, ReportItemState>();

		initViews();

		initItemStates();

		// Makes the first refreshStatus after creation send statistics event 900.
		needsRefresh = true;
	}

	/**
	 * itemStates maps status to ReportItemState, and itemHolders maps row id to ReportItemHolder;
	 * both are raw, so values are cast at each use.
	 */
	Map itemStates;
	Map itemHolders;

	/**
	 * Contacts counted when a backup starts; finishBackup saves it as the backup count.
	 */
	int contactCount;

	int spareCount = 0;

	/**
	 * Setting uploadCancelled makes any backup message that still arrives get ignored.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (prefs.getNewUserLevel() == 32)
			adView.destroy();
		Logger.log("onDestroy  uploadCancel = true");
		uploadCancelled = true;
		if (NetworkClient.handler == handler)
			NetworkClient.handler = null;
	}

	/**
	 * Row taps. While status 3, 18, 19 or 20 is current, a scan or backup is running and taps are
	 * ignored. Otherwise a collapsed row moves to its expanded partner, the row is redrawn and
	 * refreshItemStates collapses the others. Tapping an expanded row leaves needRefresh false, so
	 * refreshItemStates collapses that row too, which makes taps toggle.
	 */
	@Override
	public void onItemClick(AdapterView adapterview, View v, int position, long id) {
		int viewId = v.getId();

		boolean needRefresh = false;

		if (currentViewStatus == 3 || currentViewStatus == 20
				|| currentViewStatus == 18 || currentViewStatus == 19) {

			Logger.log("currentViewStatus == ITEM_SPAM_ANALYSIS || currentViewStatus == ITEM_CONTACT_UPLOAD ");
		} else {
			switch (viewId) {
			case 1:
				if (callViewStatus == 6) {
					callViewStatus = 7;
					currentViewStatus = callViewStatus;
					needRefresh = true;
				} else if (callViewStatus == 1) {
					callViewStatus = 2;
					currentViewStatus = callViewStatus;
					needRefresh = true;
				} else if (callViewStatus == 8) {
					callViewStatus = 9;
					currentViewStatus = callViewStatus;
					needRefresh = true;
				} else
					Logger.log("951");
				break;
			case 2:
				if (smsViewStatus == 10) {
					smsViewStatus = 11;
					currentViewStatus = smsViewStatus;
					needRefresh = true;
				} else if (smsViewStatus == 12) {
					smsViewStatus = 13;
					currentViewStatus = smsViewStatus;
					needRefresh = true;
				} else if (smsViewStatus == 14) {
					smsViewStatus = 15;
					currentViewStatus = smsViewStatus;
					needRefresh = true;
				} else
					Logger.log("961");
				break;
			case 3:
				if (contactViewStatus == 16) {
					Logger.log("contactViewStatus == ITEM_CONTACT_NOT_BACKUP");
					contactViewStatus = 17;
					currentViewStatus = contactViewStatus;
					// Example: 120 contacts with 5 private gives
					// contact_back_contact_private_count with 120 and 5; no contacts gives
					// contact_back_not_use.
					int contactCount = contactCounter.getContactCount();
					privateContactCount = getPrivateContactCount();

					if (contactCount > 0) {

						if (privateContactCount > 0)
							((ReportItemState) itemStates.get(17)).text = getString(
									R.string.contact_back_contact_private_count, contactCount, privateContactCount);
						else
							((ReportItemState) itemStates.get(17)).text = getString(
									R.string.contact_back_contact_count, contactCounter.getContactCount());

					} else

						((ReportItemState) itemStates.get(17)).text = getString(
								R.string.contact_back_not_use);
					needRefresh = true;

				} else if (contactViewStatus == 25) {
					contactViewStatus = 26;
					currentViewStatus = contactViewStatus;
					((ReportItemState) itemStates.get(26)).text = getString(
							R.string.contact_change_count, prefs.getContactChangeCount());
					needRefresh = true;

				} else if (contactViewStatus == 22) {
					contactViewStatus = 24;
					currentViewStatus = contactViewStatus;
					// The text names private contacts only if the last backup included some.
					if (prefs.getLastBackupPrivateCount() > 0) {
						((ReportItemState) itemStates.get(24)).text = getString(
								R.string.contact_backup_time_count_2, prefs.getLastBackupTime(),
								prefs.getLastBackupContactCount(), prefs.getLastBackupPrivateCount());
					} else {
						((ReportItemState) itemStates.get(24)).text = getString(
								R.string.contact_backup_time_count_1, prefs.getLastBackupTime(),
								prefs.getLastBackupContactCount());
					}
					needRefresh = true;

				}

				break;
			case 4:
				if (ipViewStatus == 27) {
					ipViewStatus = 28;
					currentViewStatus = ipViewStatus;
					needRefresh = true;
				} else if (ipViewStatus == 29) {
					Logger.log("ipViewStatus == ITEM_IP_DAIL_USE_ALREADY");
					ipViewStatus = 30;
					currentViewStatus = ipViewStatus;
					needRefresh = true;
				} else if (ipViewStatus == 31) {
					Logger.log("ipViewStatus == ITEM_IP_DAIL_BENIFIT");
					// Mode 0 selects 32 and mode 1 selects 33, each formatted with ipDialNumber
					// and ipDialMode. Any other mode only redraws the row with the unchanged
					// currentViewStatus.
					if (0 == prefs.getAutoIPDialMode()) {
						Logger.log("mPref.getAutoIPDialMode() == 0");
						ipViewStatus = 32;
						currentViewStatus = ipViewStatus;
						((ReportItemState) itemStates.get(currentViewStatus)).text = getString(
								R.string.ip_dail_save_1, ipDialNumber, ipDialMode);
						needRefresh = true;
					} else if (1 == prefs.getAutoIPDialMode()) {
						Logger.log("mPref.getAutoIPDialMode() == 1");
						ipViewStatus = 33;
						currentViewStatus = ipViewStatus;
						((ReportItemState) itemStates.get(currentViewStatus)).text = getString(
								R.string.ip_dail_save_2, ipDialNumber, ipDialMode);
						needRefresh = true;
					} else
						needRefresh = true;

				}

				break;
			case 5:
				if (antivirusViewStatus == 34) {
					antivirusViewStatus = 35;
					currentViewStatus = antivirusViewStatus;
					needRefresh = true;
				} else if (antivirusViewStatus == 36) {
					antivirusViewStatus = 37;
					currentViewStatus = antivirusViewStatus;
					needRefresh = true;
				}
				else
					Logger.log("1002");
				break;
			case 6:
				if (interceptorViewStatus == 39) {
					((ReportItemState) itemStates.get(40)).text = getString(
							R.string.call_interceptor_open, callInterceptDB.getInterceptedCount(1),
							sceneModeName);
					interceptorViewStatus = 40;
					currentViewStatus = interceptorViewStatus;
					needRefresh = true;
				}
				break;
			case 7:
				if (smsInterceptorViewStatus == 41) {
					((ReportItemState) itemStates.get(42)).text = getString(
							R.string.sms_interceptor_open, smsDB.getAllSpamCount(), smsRuleName);

					smsInterceptorViewStatus = 42;
					currentViewStatus = smsInterceptorViewStatus;
					needRefresh = true;
				}
				break;
			// A tap on a row id not listed redraws that row with the current status.
			default:
				needRefresh = true;
				break;
			}

			if (needRefresh) {
				bindItemView((ReportItemHolder) itemHolders.get(Integer.valueOf(viewId)), (ReportItemState) itemStates
						.get(Integer.valueOf(currentViewStatus)));
			}

			// Runs after the redraw, so the clicked row is drawn in its new state before the
			// others collapse.
			refreshItemStates(needRefresh, viewId);
		}
	}

	private int ipDialMode;
	NetworkManager contactService = null;
	/**
	 * Also the scan's stop flag: while false, analyzeSpamSms quits at its next row.
	 */
	boolean uploadRunning = true;
	boolean needsRefresh = false;

	/**
	 * True from onPause (or onDestroy) until onResume; onBackupStep drops backup messages while it
	 * is set.
	 */
	boolean uploadCancelled = false;

	/**
	 * The id passed to contactService.cancel in onPause.
	 */
	long contactServiceTaskId = -1;

	String lastSearchText = null;

	/**
	 * Stops both backup stages and the contact service, removes queued messages 103, 104, 9 and 12
	 * so they do not change the screen while paused, and closes the dialog. An interrupted backup
	 * is not resumed: onResume redraws the backup row from saved settings.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		uploadCancelled = true;

		Logger.log("onDestroy  uploadCancel = true");

		if (contactBackupThread != null)
			contactBackupThread.cancel();

		if (contactUploadTask != null)
			contactUploadTask.cancel();

		if (contactService != null) {
			Logger.log("myguanjia onPause contactService.cancel()");
			contactService.cancel(contactServiceTaskId);
		}
		handler.removeMessages(103);
		handler.removeMessages(104);
		handler.removeMessages(9);
		handler.removeMessages(12);

		if (messageDialog != null)
			messageDialog.dismiss();
	}

	/**
	 * Clears the cancel flag, then recomputes every row and plays the score animation; at new-user
	 * level 32 the ad is loaded again on each resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		uploadCancelled = false;
		Logger.log("onResume uploadCancel = false;");
		refreshStatus();
		updateProblemViews();
		startLedAnimation();

		Logger.log("NewUserLevel = " + prefs.getNewUserLevel());
		if (prefs.getNewUserLevel() == 32) {
			showAd();
		}

	}

	/** What one row shows in one status: icon, arrow, text, progress footer and button labels. */
	static final class ReportItemState {
		/**
		 * The key this state is stored under in itemStates; bindItemView only logs it.
		 */
		int status;
		int iconRes;
		int arrowRes;
		String text;
		/**
		 * Progress text; when it is not empty, bindItemView shows the progress view unless the
		 * state also has a left label.
		 */
		String footer;
		/**
		 * String resource ids for the two buttons; 0 hides the button.
		 */
		int leftTextRes;
		int rightTextRes;

		/**
		 * The shorter constructors default the missing button labels to 0.
		 */
		ReportItemState(MyGuanjiaReport a, int status, int iconRes, int arrowRes, String text) {
			this(a, status, iconRes, arrowRes, text, 0, 0);
		}

		ReportItemState(MyGuanjiaReport a, int status, int iconRes, int arrowRes, String text, int leftTextRes) {
			this(a, status, iconRes, arrowRes, text, leftTextRes, 0);
		}

		ReportItemState(MyGuanjiaReport a, int status, int iconRes, int arrowRes, String text, int leftTextRes,
				int rightTextRes) {
			this.status = status;
			this.iconRes = iconRes;
			this.arrowRes = arrowRes;
			this.text = text;
			this.leftTextRes = leftTextRes;
			this.rightTextRes = rightTextRes;
		}
	}

	/** The views of one row; both buttons report to the screen's onClick. */
	static final class ReportItemHolder {
		final Integer id;
		final ImageView icon;
		final ImageView arrow;
		final TextView text;
		final TextView leftButton;
		final TextView rightButton;
		final ProgressBar progressBar;
		final TextView progressText;
		/**
		 * bindItemView shows at most one of these two views at a time.
		 */
		final View operationView;
		final View progressView;

		ReportItemHolder(MyGuanjiaReport a, Integer id, ImageView icon, ImageView arrow, TextView text,
				TextView leftButton, TextView rightButton, ProgressBar progressBar, TextView progressText,
				View operationView, View progressView) {
			this.id = id;
			this.icon = icon;
			this.arrow = arrow;
			this.text = text;
			this.leftButton = leftButton;
			this.rightButton = rightButton;
			this.progressBar = progressBar;
			this.progressText = progressText;
			this.operationView = operationView;
			this.progressView = progressView;
			// Both buttons go to the activity's onClick, which acts on currentViewStatus, not on
			// the row the button belongs to.
			leftButton.setOnClickListener(a);
			rightButton.setOnClickListener(a);
		}
	}

	/**
	 * Moves a row's bar to progress. When hintId is not zero, the footer is rewritten as
	 * "progress/max", so 7 of 40 gives "7/40"; hintId 0 keeps the old footer. An unknown row or
	 * status does nothing.
	 */
	final void showStep(int status, int itemId, int progress, int hintId) {
		ReportItemHolder holder = (ReportItemHolder) itemHolders.get(Integer.valueOf(itemId));
		ReportItemState state = (ReportItemState) itemStates.get(Integer.valueOf(status));
		if (holder == null || state == null) {
			return;
		}
		holder.progressBar.setProgress(progress);
		if (hintId != 0) {
			state.footer = getString(hintId, progress + "/" + holder.progressBar.getMax());
		}
		bindItemView(holder, state);
	}

	/** Backup ended (21 done, 23 failed): the row shows its result and the score is redrawn. */
	final void finishBackup(boolean ok) {
		// Clearing the footer lets bindItemView show the result's buttons instead of progress. On
		// success it saves the text of CommonUtil.now() before its first space, so that value must
		// contain a space, and it saves contactCount. It then lowers problemCount by one without
		// going below zero and replays the animation.
		contactViewStatus = ok ? 21 : 23;
		currentViewStatus = contactViewStatus;
		((ReportItemState) itemStates.get(Integer.valueOf(contactViewStatus))).footer = null;
		if (ok) {
			String now = CommonUtil.now();
			prefs.setBackupDate(now.substring(0, now.indexOf(' ')));
			prefs.setBackupCount(contactCount);
			if (problemCount > 0) {
				problemCount--;
			}
			startLedAnimation();
		}
		bindItemView((ReportItemHolder) itemHolders.get(Integer.valueOf(3)),
				(ReportItemState) itemStates.get(Integer.valueOf(contactViewStatus)));
	}

	/**
	 * 1/2 a rule changed in the menus; 100 one SMS scanned, 101 the scan's result; 103/104 a network
	 * or server failure; 12 the contact backup's steps (arg1: 10 contacts read, 1/9 upload bytes,
	 * 3 stored, 7 failed, 5 cancelled) with counts or bytes in arg2.
	 */
	static final class ReportHandler extends Handler {
		final MyGuanjiaReport a;
		ReportHandler(MyGuanjiaReport a) { this.a = a; }
		/**
		 * Runs on the main thread, so every case may change views directly.
		 */
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
			case 2:
				a.refreshStatus();
				a.updateProblemViews();
				break;
			case 100: {
				// Adds one to row 1's bar, if that row exists.
				ReportItemHolder holder = (ReportItemHolder) a.itemHolders.get(Integer.valueOf(1));
				if (holder != null) {
					a.showStep(a.callViewStatus, 1, holder.progressBar.getProgress() + 1, R.string.spam_anaysis_count);
				}
				break;
			}
			// Ends the scan. Finding no spam lowers problemCount by one without going below zero,
			// and the score is redrawn either way.
			case 101:
				a.uploadRunning = false;
				a.prefs.setSpamAnalysisDone(true);
				if (!((Boolean) msg.obj).booleanValue() && a.problemCount > 0) {
					a.problemCount--;
				}
				a.startLedAnimation();
				break;
			case 103:
			case 104:
				Toast.makeText(a, R.string.SEND_RECEIVE_ERROR, Toast.LENGTH_SHORT).show();
				break;
			// Takes progress from arg1, unlike step 9 of message 12, which takes it from arg2.
			case 9:
				a.showStep(a.contactViewStatus, 3, msg.arg1, R.string.contact_backup_count);
				break;
			case 12:
				a.onBackupStep(msg);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Ignored after onPause or onDestroy, so a late message cannot start the upload or mark a
	 * result.
	 */
	final void onBackupStep(android.os.Message msg) {
		if (uploadCancelled) {
			return;
		}
		switch (msg.arg1) {
		case 10:
			contactViewStatus = 20;
			currentViewStatus = 20;
			// The upload stage starts once contacts are read. max(arg2, 1) keeps the bar's maximum
			// above zero: 0 contacts gives a 0/1 bar.
			setProgress(20, 3, Math.max(msg.arg2, 1), R.string.contact_backup_count);
			contactUploadTask = new ContactUploadTask(this, handler);
			contactUploadTask.start();
			break;
		// Resizes the bar to the total the upload reports, at least 1.
		case 1:
			((ReportItemHolder) itemHolders.get(Integer.valueOf(3))).progressBar.setMax(Math.max(msg.arg2, 1));
			break;
		case 9:
			// hintId 0 keeps the current footer while the bar moves.
			showStep(contactViewStatus, 3, msg.arg2, 0);
			break;
		case 3:
			finishBackup(true);
			break;
		// Cancelled or failed: a String in obj is shown as a toast, and the row goes to the failed
		// status 23.
		case 5:
		case 7:
			if (msg.obj instanceof String) {
				Toast.makeText(this, (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
			finishBackup(false);
			break;
		default:
			break;
		}
	}

	/** Scans the inbox for spam (the report's SMS check). */
	static final class SpamScanThread extends Thread {
		final MyGuanjiaReport a;
		SpamScanThread(MyGuanjiaReport a) { this.a = a; }
		/**
		 * Started by startWorkerThread; it stops only when the scan itself sees uploadRunning
		 * false.
		 */
		public void run() {
			a.analyzeSpamSms();
		}
	}

	/** Started by the spam-analysis button: the same scan, with the row's progress. */
	static final class ContactScanThread extends Thread {
		final MyGuanjiaReport a;
		ContactScanThread(MyGuanjiaReport a) { this.a = a; }
		public void run() {
			a.analyzeSpamSms();
		}
	}

	/** Runs the LED, the clock and the score needle together. */
	static final class LedAnimationRunnable implements Runnable {
		final AnimationDrawable led;
		final AnimationDrawable clock;
		final ImageView pointer;
		final Animation animation;
		LedAnimationRunnable(MyGuanjiaReport a, AnimationDrawable led, AnimationDrawable clock, ImageView pointer,
				Animation animation) {
			this.led = led;
			this.clock = clock;
			this.pointer = pointer;
			this.animation = animation;
		}
		/**
		 * The drawables are already set as backgrounds, so starting them here plays the LED and
		 * clock frames together with the needle.
		 */
		public void run() {
			led.start();
			clock.start();
			pointer.startAnimation(animation);
		}
	}

	static final class HideClickListener implements View.OnClickListener {
		final MyGuanjiaReport a;
		HideClickListener(MyGuanjiaReport a) { this.a = a; }
		public void onClick(View v) {
			a.finish();
		}
	}

	/** The filter-engine update is for members: the member privileges are shown. */
	static final class ViewDetailsClickListener implements android.content.DialogInterface.OnClickListener {
		final MyGuanjiaReport a;
		final int code;
		ViewDetailsClickListener(MyGuanjiaReport a, int code) { this.a = a; this.code = code; }
		/**
		 * Logs the dialog's code with event 1000, then opens the first page of the member
		 * privilege screen.
		 */
		public void onClick(android.content.DialogInterface d, int which) {
			StatisticsLogger.record(a, 1000, code);
			a.startActivity(new Intent(a, MemberPrivilegeActivity.class).putExtra("fipper_page", 0));
		}
	}

	static final class CancelClickListener implements android.content.DialogInterface.OnClickListener {
		CancelClickListener(MyGuanjiaReport a) {}
		public void onClick(android.content.DialogInterface d, int which) {
			d.dismiss();
		}
	}
}
