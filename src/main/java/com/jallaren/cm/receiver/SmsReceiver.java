/*
 * Screens outgoing calls, incoming SMS and two private-notification actions. An outgoing number
 * that starts with '*' is treated as a private-space code and checked against the stored
 * passwords; a match cancels the call and opens the private space or a keypad. Incoming SMS parts
 * are joined and handed to the running ControlService. After a wait of up to five seconds on the
 * shared lock, the state the service has set decides whether the broadcast is aborted. Settings
 * and SmsDB are static and created on first use, and every broadcast stops early while the app is
 * disabled or the module is off.
 */
package com.jallaren.cm.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;
import com.jallaren.AppConfig;
import com.jallaren.CommonUtil;
import com.jallaren.Logger;
import com.jallaren.cm.MyManager;
import com.jallaren.cm.db.BlackWhiteDb;
import com.jallaren.cm.db.ServiceState;
import com.jallaren.cm.db.SmsDB;
import com.jallaren.cm.db.StatisticsLogger;
import com.jallaren.cm.privacy.KeyBoard;
import com.jallaren.cm.privacy.PrivacySpace;
import com.jallaren.cm.service.ControlService;
import com.jallaren.cm.settings.AppSettings;
import com.jallaren.mm.R;
import com.jallaren.telnumowner.NumberOwnerLookup;
import com.jallaren.telnumowner.PhoneStateReceiver;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsReceiver extends BroadcastReceiver {
	
	private static final String NEW_OUTGOING_CALL = "android.intent.action.NEW_OUTGOING_CALL";
	private static final String EXTRA_PHONE_NUMBER = "android.intent.extra.PHONE_NUMBER";
	private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

	/**
	 * Set from showOwnerToast's result and cleared by dismissToast, so a second owner toast is not
	 * added while one is on screen.
	 */
	boolean toastShowing;
	private final String carrierTag = "hosin";
	/**
	 * These two are static, so they are shared by every receiver instance in the process and built
	 * only on the first broadcast.
	 */
	private static AppSettings settings = null;
	private static SmsDB smsDb = null;
	/**
	 * Public and static, so another component can notify it. The waits below otherwise end after
	 * 5000 ms.
	 */
	public static Object lock = new Object();

	private Timer dismissTimer;
	private WindowManager windowManager;
	private View toastView;
	private NumberOwnerLookup numberOwner;
	private BlackWhiteDb passwordDb;
	/**
	 * Reloaded from resources on each broadcast. showOwnerToast skips any number found in this
	 * array.
	 */
	private String[] specialNumbers = null;
	private Vector keywords = new Vector();

	/**
	 * Returns -1 when the number is not a private code, 1 when the private space should open, and
	 * 2 when a later password row matches while the private mode is neither 70 nor 1. For example,
	 * dialling "*1234" checks the password "1234".
	 */
	private int handlePrivateCode(Context context, String telNumber) {
		Cursor cursor = null;

		int notFoundValue = -1;

		if (!telNumber.startsWith("*")) {
			return notFoundValue;
		}

		String password = telNumber.substring(1);

		// This first check applies only while the settings still hold the password and the flag is
		// set. A stored password that fails isPasswordInvalid sends the user to the keypad at step
		// 10 instead of opening anything.
		if (settings.hasFlag("private_password")
				&& settings.getPassword().equals(password)) {
			
			if (isPasswordInvalid()) {
				context.startActivity(new Intent(context, KeyBoard.class)
						.putExtra(KeyBoard.currentStepKey, 10).setFlags(
								Intent.FLAG_ACTIVITY_NEW_TASK));
				// A null result data cancels the outgoing call, and aborting stops later receivers
				// from seeing it.
				setResultData(null);
				abortBroadcast();
				return notFoundValue;
			}
			
		}

		// Moves a password kept only in settings into the database the first time the database is
		// empty. It records the new row id and clears the flag, so the move happens once.
		if (settings.hasFlag("private_password")
				&& countPasswords() == 0) {
			long id = passwordDb.insertPassword(settings.getPassword());
			settings.setPrivateSpaceId(id);
			settings.clearFlag("private_password");
		}

		cursor = passwordDb.queryPasswords();
		if (cursor != null) {
			int ret = notFoundValue;
			// Row 0 is compared on its own: a match there always gives 1 and selects that row's
			// id.
			if (cursor.moveToFirst()) {
				String tmp = cursor.getString(cursor
						.getColumnIndex("password"));
				if (tmp.equals(password)) {
					ret = 1;

					long recordId = cursor.getLong(cursor
							.getColumnIndex("_id"));
					settings.setPrivateSpaceId(recordId);
				}
				int length = cursor.getCount();
				// The other rows are checked from index 1, and the first match ends the loop. In
				// mode 70 or 1 it selects that row and gives 1; otherwise it gives 2 and leaves
				// the selected id unchanged.
				for (int i = 1; i < length; ++i) {
					cursor.moveToPosition(i);
					String tmpData = cursor.getString(cursor
							.getColumnIndex("password"));
					if (tmpData.equals(password)) {
						if (settings.getPrivateMode() == 70
								|| settings.getPrivateMode() == 1) {
							long recordId = cursor.getLong(cursor
									.getColumnIndex("_id"));
							settings.setPrivateSpaceId(recordId);
							ret = 1;
							break;
						} else {
							ret = 2;
							break;
						}
					}
				}
			}
			cursor.close();
			return ret;
		} else {
			return notFoundValue;
		}
	}

	/**
	 * Opens a fresh cursor just to count the rows and closes it even if getCount throws. It
	 * expects queryPasswords to return a non-null cursor.
	 */
	private int countPasswords() {
		Cursor c = passwordDb.queryPasswords();
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	/**
	 * A password counts as invalid unless it is numeric and 3 to 15 characters long. For example,
	 * "12" fails on length and "12a4" fails as non-numeric.
	 */
	private boolean isPasswordInvalid() {
		return !CommonUtil.isNumeric(settings.getPassword())
				|| settings.getPassword().length() < 3
				|| settings.getPassword().length() > 15;
	}

	/**
	 * Clears the vector and refills it from AppConfig.defaultKeywords on every broadcast, so
	 * changes to that array take effect on the next one.
	 */
	private void loadBlockedNumbers() {
		keywords.clear();
		String[] keywords2 = AppConfig.defaultKeywords;
		for (int i = 0; i < keywords2.length; i++) {
			keywords.add(keywords2[i]);
		}
	}

	/**
	 * Runs on the timer's thread through ToastDismissTask. It removes the overlay, clears the
	 * showing flag and cancels the timer that called it.
	 */
	final int dismissToast() {
		windowManager.removeView(toastView);
		toastShowing = false;
		dismissTimer.cancel();
		dismissTimer = null;
		return 0;
	}
	

	/**
	 * Returns false without adding a view when the lookup is null or empty, the owner is unknown,
	 * or the number is one of the special numbers. Otherwise it shows the looked-up text in an
	 * overlay that takes no focus or touches and returns true.
	 */
	private boolean showOwnerToast(Context context, String telNumber) {
		AppSettings settings = new AppSettings();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		toastView = inflater.inflate(R.layout.owner_toast, null);
		TextView lookupView = (TextView) toastView.findViewById(R.id.toast_text);

		String result = PhoneStateReceiver.lookupLocation(context, telNumber, " ");
		if (result != null) {
			boolean unknownOwner = PhoneStateReceiver.isUnknownOwner(result, context);
			boolean isSpecial = CommonUtil.isInArray(specialNumbers,telNumber);
			if (TextUtils.isEmpty(result) || unknownOwner || isSpecial) {
				return false;
			}
			lookupView.setText(result);

			if (windowManager == null) {
				windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			}
			LayoutParams lp = new WindowManager.LayoutParams();

			lp.type = 2002;

			lp.flags |= LayoutParams.FLAG_NOT_FOCUSABLE +LayoutParams.FLAG_NOT_TOUCH_MODAL +LayoutParams.FLAG_NOT_TOUCHABLE;

			lp.format = PixelFormat.RGBA_8888;

			lp.gravity = Gravity.LEFT + Gravity.TOP;
			lp.width = LayoutParams.WRAP_CONTENT;
			lp.height = LayoutParams.WRAP_CONTENT;
			toastView.measure(0, 0);
			DisplayMetrics dp = new DisplayMetrics();
			dp = context.getApplicationContext().getResources().getDisplayMetrics();
			// A saved coordinate of -1 means "use the default position". For a 480-pixel-wide
			// screen and a 200-pixel toast, x is (480 - 200) / 2 = 140. For an 800-pixel-high
			// screen and a 100-pixel toast, y is (800 - 100) / 13 = 53.
			if (settings.getToastX() == (-1)) {
				lp.x = (dp.widthPixels - toastView.getMeasuredWidth()) / 2;
			} else {
				lp.x = settings.getToastX();
			}
			if (settings.getToastY() == (-1)) {
				lp.y = (dp.heightPixels - toastView.getMeasuredHeight()) / 13;
			} else {
				lp.y = settings.getToastY();
			}
			windowManager.addView(toastView, lp);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (null == settings) {
			settings = new AppSettings();
		}
		if (null == smsDb) {
			smsDb = SmsDB.getInstance();
		}
		// The disabled and module checks come after the static objects are created but before
		// anything is read from the intent.
		if (settings.isDisabled()) {
			return;
		}
		loadBlockedNumbers();

		passwordDb = BlackWhiteDb.getInstance();

		specialNumbers = context.getResources().getStringArray(
				R.array.special_tel_num);

		if (!settings.isModuleEnabled()) {
			return;
		}

		if (null == numberOwner) {
			numberOwner = NumberOwnerLookup.getInstance(context);
		}

		// Starts the control service if it is not running, because the SMS path below hands
		// messages to its running instance.
		if (!ControlService.sRunning) {
			context.startService(new Intent(context, ControlService.class)
					.putExtra("start", true));
		}

		if ((intent.getAction().equals(NEW_OUTGOING_CALL))) {
			if (settings.isOutgoingCallSkipped()) {
				return;
			}

			String telNumber = intent.getStringExtra(EXTRA_PHONE_NUMBER);

			if (telNumber == null)
				return;

			boolean emergent = PhoneNumberUtils.isEmergencyNumber(telNumber);

			// Called before the blocking check, so private codes are handled even when blocking is
			// off.
			int ret = handlePrivateCode(context, telNumber);
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);

			// Only the newest recent task is read. When there is none, an empty class name and a
			// zero flag count as "not the dialler".
			List<ActivityManager.RecentTaskInfo> runningTaskInfo = am
					.getRecentTasks(1, 1);
			// no task of the app's own reads as "not the dialler"
			String topActivity = runningTaskInfo.isEmpty() ? "" : runningTaskInfo.get(0).baseIntent
					.getComponent().getClassName();

			int flag = runningTaskInfo.isEmpty() ? 0 : runningTaskInfo.get(0).baseIntent.getFlags();

			if (ret == 1) {
				setResultData(null);
				// This reduces to: open the private space unless the newest task is the dialler's
				// OutgoingCallBroadcaster relaunched from history.
				if (!topActivity.equals("com.android.phone.OutgoingCallBroadcaster")
						|| (topActivity
								.equals("com.android.phone.OutgoingCallBroadcaster") && (flag & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0)) {
					context.startActivity(new Intent(context,
							PrivacySpace.class)
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
				return;
			} else if (ret == 2) {
				// A code that matched only a later password cancels the call and opens MyManager
				// with go_new_private_fail set.
				setResultData(null);
				context.startActivity(new Intent(context, MyManager.class)
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(
								"go_new_private_fail", true));
				return;
			}
			// isBlockingEnabled returns false as written, so every outgoing call that is not a
			// private code ends handling here.
			if (!isBlockingEnabled() || emergent) {
				return;
			}
			if (keywords.contains(CommonUtil.getDeviceModel().toLowerCase())) {

				Logger.log("htcPhoneType phoneNumber:" + telNumber);

				setResultData(null);

				if (CommonUtil.getDeviceModel().equals(carrierTag)) {
					abortBroadcast();
					if (!toastShowing) {
						toastShowing = showOwnerToast(context, telNumber);
						if (toastShowing) {
							dismissTimer = new Timer();
							ToastDismissTask dismissTask = new ToastDismissTask(this);
							dismissTimer.schedule(dismissTask, 10000);
						}
					}
				}

				ITelephony telephony = ITelephony.Stub
						.asInterface(ServiceManager.checkService("phone"));
				try {
					telephony.call(context.getPackageName(), telNumber);
				} catch (RemoteException e) {
					e.printStackTrace();
					setResultData(telNumber);
				}
			} else
				setResultData(com.jallaren.cm.AutoIPDial.dialNumber(context, telNumber)); // IP prefix by the chosen mode
		}

		// An outgoing call also reaches this check and matches neither notify action, so nothing
		// more happens for it.
		if ((!intent.getAction().equals(SMS_RECEIVED))) {
			if ((intent.getAction()
					.equals("com.jallaren.cm.VIEW_PRIVATESMS_NOTIFY"))
					|| (intent.getAction()
							.equals("com.jallaren.cm.VIEW_PRIVATECALL_NOTIFY"))) {
				ActivityManager am = (ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
				String topActivity = tasks.isEmpty() ? "" : tasks.get(0).topActivity
						.getClassName();

				// A notification tap asks for the password at step 10 unless one of the
				// private-space screens is already on top.
				if (!topActivity.startsWith("com.jallaren.cm.privacy")) {

					Intent keyboard = new Intent(context, KeyBoard.class);
					keyboard.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					keyboard.putExtra(KeyBoard.currentStepKey, 10);
					context.startActivity(keyboard);
				}
			}
		} else {
			// incoming SMS are not handled on XT800 devices
			if ((CommonUtil.getDeviceModel().toLowerCase()
					.equals("xt800"))) {
				return;
			}
			if (null == settings) {
				settings = new AppSettings();
			}
			String phoneNumber = "";
			String smsMessage = "";
			long timeInMs = 0;
			// --- retrieve the SMS message received ---
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Each PDU is one part of a possibly multipart message.
				Object[] pdus = (Object[]) bundle.get("pdus");
				if (pdus.length > 0) {
					try {
						SmsMessage[] messages = new SmsMessage[pdus.length];
						boolean isModify = true;

						for (int i = 0; i < pdus.length; i++) {
							byte[] pdu = (byte[]) pdus[i];
							messages[i] = SmsMessage.createFromPdu(pdu);

							Class smsClass = messages[i].getClass();
							Field field = smsClass
									.getDeclaredField("mWrappedSmsMessage");
							field.setAccessible(true);
							// If any part lacks its wrapped message object, the whole broadcast is
							// left alone. Returning without aborting lets other apps still receive
							// the SMS. If the field does not exist, the exception is caught,
							// phoneNumber stays empty and the check below returns.
							if (field.get(messages[i]) == null) {
								isModify = false;
							}

						}
						if (!isModify) {
							return;
						}
						// Multipart bodies are joined in PDU order. The sender and timestamp kept
						// are those of the last part.
						for (int i = 0, n = messages.length; i < n; i++) {
							SmsMessage msg = messages[i];

							phoneNumber = msg.getDisplayOriginatingAddress();
							smsMessage += msg.getDisplayMessageBody();
							timeInMs = msg.getTimestampMillis();

						}
						// The service centre of the first part is saved only when no centre has
						// been stored yet, so the first value seen is kept.
						String scAddress = messages[0].getServiceCenterAddress();
						if (!(TextUtils.isEmpty(scAddress))) {
							if (TextUtils.isEmpty(settings.getServiceCenter())) {
								settings.setServiceCenter(scAddress);
								if (AppConfig.debugMode) {
									Log.d("SmsReceiver",
											"sms center number=" + scAddress);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// An empty number means nothing was parsed, so the broadcast goes on untouched.
			if (phoneNumber.equals("")) {
				return;
			}
			if (!(AppConfig.subscribeFilter)) {
				ControlService controlService = (ControlService) ControlService.sContext;
				if (controlService != null) {
					controlService.startSyncTask(phoneNumber, smsMessage,
							timeInMs);

					// Blocks this broadcast for up to five seconds so the service can set sState
					// before it is read below. If the wait ends on timeout, the previous state is
					// used.
					synchronized (lock) {
						try {
							lock.wait(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					if ((ControlService.sState == ServiceState.STATE_SAVE_SPAM)
							|| (ControlService.sState == ServiceState.STATE_SAVE_SMS)) {
						// Saving the message as spam or as SMS logs event 1106 with the sender and
						// marks a pending notice.
						StatisticsLogger.log(
								context,
								1106,
								phoneNumber);
						settings.setPendingNotice(true);
					}
					if (ControlService.sState == ServiceState.STATE_PRIVATE_NOTIFY) {

						StatisticsLogger
								.log(context, 1109);
						settings.setPendingNotice(true);
					}
					// The broadcast is aborted unless the state is PASS or SAVE_SPAM, so other
					// apps receive the SMS only in those two states.
					if (ControlService.sState == ServiceState.STATE_PASS
							|| ControlService.sState == ServiceState.STATE_SAVE_SPAM) {
					} else {
						abortBroadcast();
					}
				}
			} else {

				boolean isSubscribeFilter = false;
				// 先对格式进行处理
				String subscribeRegex = AppConfig.subscribeRegex;
				// A '*' in the configured pattern becomes '.*', so "abc*def" matches any text with
				// "abc" followed later by "def". find matches anywhere in the body.
				subscribeRegex = subscribeRegex.replace("*", ".*");

				Pattern p = Pattern.compile(subscribeRegex);
				Matcher m = p.matcher(smsMessage);
				isSubscribeFilter = m.find();

				if (!(isSubscribeFilter)) {
						// After a miss, curly quotes in the configured pattern are replaced with
						// straight ones and written back to AppConfig, so later messages use the
						// changed pattern directly. The match is then tried once more.
						AppConfig.subscribeRegex = AppConfig.subscribeRegex
								.replace("\u201c", "\"");
						AppConfig.subscribeRegex = AppConfig.subscribeRegex
								.replace("\u201d", "\"");
						AppConfig.subscribeRegex = AppConfig.subscribeRegex
								.replace("\u2018", "'");
						AppConfig.subscribeRegex = AppConfig.subscribeRegex
								.replace("\u2019", "'");
						subscribeRegex = AppConfig.subscribeRegex;
						subscribeRegex = subscribeRegex.replace("*", ".*");
						p = Pattern.compile(subscribeRegex);
						m = p.matcher(smsMessage);
						isSubscribeFilter = m.find();
				}
				// A matching message is passed to the service as extras and the broadcast is not
				// aborted.
				if (isSubscribeFilter) {
					Intent controlservice = new Intent(context,
							ControlService.class);

					controlservice.putExtra("receive_subcribe_sms", true);
					controlservice.putExtra("sms_number", phoneNumber);
					controlservice.putExtra("sms_content", smsMessage);

					context.startService(controlservice);
				} else {
					// A non-matching message goes through the same hand-off, wait and abort rules
					// as when the subscribe filter is off.
					ControlService controlService = (ControlService) ControlService.sContext;
					if (controlService != null) {
						controlService.startSyncTask(phoneNumber, smsMessage,
								timeInMs);

						synchronized (lock) {
							try {
								lock.wait(5000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

						if ((ControlService.sState == ServiceState.STATE_SAVE_SPAM)
								|| (ControlService.sState == ServiceState.STATE_SAVE_SMS)) {
							StatisticsLogger
									.log(
											context,
											1106,
											phoneNumber);
							settings.setPendingNotice(true);
						}
						if (ControlService.sState == ServiceState.STATE_PRIVATE_NOTIFY) {
							StatisticsLogger
									.log(context, 1109);
							settings.setPendingNotice(true);
						}

						if (ControlService.sState == ServiceState.STATE_PASS
								|| ControlService.sState == ServiceState.STATE_SAVE_SPAM) {
						} else {
							abortBroadcast();
						}
					}
				}
			}

		}
	}

	private boolean isBlockingEnabled() {
		
		return false;
	}

	/**
	 * Takes the number owner toast off the screen when its time is up.
	 */
	static class ToastDismissTask extends TimerTask {
		/**
		 * Holds the receiver so that the timer thread can call dismissToast on the same instance
		 * that showed the toast.
		 */
		private final SmsReceiver receiver;

		ToastDismissTask(SmsReceiver receiver) {
			this.receiver = receiver;
		}

		public void run() {
			receiver.dismissToast();
		}
	}
}
