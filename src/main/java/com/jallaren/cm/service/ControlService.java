/*
 * Filters incoming SMS and calls against the app's lists and settings, in a long-running
 * background service. Spam and private messages move out of the platform's inbox into the app's
 * own SMS database, calls are hung up or silenced, and notices are posted. SmsReceiver hands a new
 * message over through onStart, which runs SyncRunnable on its own thread to classify it while the
 * broadcast waits. When the SMS observer later reports the inbox copy, handleSmsEvent deletes or
 * annotates it using the bodies kept in pendingSmsContents and cheatSmsContents. Phone-state
 * changes also come through onStart and go to handlePhoneState, which keeps the ring time and the
 * saved ringer mode in static fields between the RINGING and IDLE calls. onCreate wires up the
 * observers, timers and alarms; much of the state is static so receivers and screens can read it
 * while the service lives.
 */
package com.jallaren.cm.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ServiceManager;
import android.os.Vibrator;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.internal.telephony.ITelephony;
import com.jallaren.AppConfig;
import com.jallaren.CommonUtil;
import com.jallaren.ContactCounter;
import com.jallaren.ContactSyncHelper;
import com.jallaren.Logger;
import com.jallaren.SmsSender;
import com.jallaren.cm.CallLogList;
import com.jallaren.cm.DialogActivity;
import com.jallaren.cm.MyManager;
import com.jallaren.cm.NqCrypto;
import com.jallaren.cm.SpamSmsList;
import com.jallaren.cm.billing.BillingHelper;
import com.jallaren.cm.common.SubscribeMessage;
import com.jallaren.cm.db.BlackWhiteDb;
import com.jallaren.cm.db.CallLogDb;
import com.jallaren.cm.db.ServiceState;
import com.jallaren.cm.db.SmsDB;
import com.jallaren.cm.db.SmsInfo;
import com.jallaren.cm.db.StatisticsLogger;
import com.jallaren.cm.net.NetworkManager;
import com.jallaren.cm.net.response.ContentHolder;
import com.jallaren.cm.privacy.PrivacySetActivity;
import com.jallaren.cm.receiver.AlarmReceiver;
import com.jallaren.cm.receiver.CallStateListener;
import com.jallaren.cm.receiver.SmsReceiver;
import com.jallaren.cm.settings.AppSettings;
import com.jallaren.mm.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.regex.Pattern;

public class ControlService extends Service {

    /**
     * Set true in onCreate and false in onDestroy, so other components can check whether a service
     * instance is currently alive.
     */
    static public boolean sRunning = false;
    /**
     * Set on RINGING and cleared by the next IDLE. An IDLE that finds it false had no ring before
     * it, and that is the case that triggers the idle action in handlePhoneState.
     */
    static public boolean sCallRinging = false;
    /**
     * Numbers flagged as short-ring calls. showNotification adds sCheatPhone only when it is not
     * already present, so each number appears once.
     */
    static public Vector sSpamCallNumbers = new Vector();

    /**
     * The running service, assigned in onCreate. Static helpers, the ringtone and the phone
     * listener reach the platform through it, so it is null until the first onCreate.
     */
    public static Context sContext;
    /**
     * The verdict SyncRunnable leaves for SmsReceiver. It is written in a finally block before the
     * lock is notified, so a woken receiver sees a value: STATE_PASS when nothing matched or
     * classification threw.
     */
    public static int sState;

    static SmsSender smsSender;
    static private ContentObserver sObserver;
    static private ContentObserver sContactObserver;
    static private ContentObserver sPrefsListener;
    static CharSequence[] sDisplayItems;
    /**
     * The classifier resolveSmsAction uses under the class lock; it is set back to null after
     * every call, so each classification builds a fresh one.
     */
    static com.jallaren.cm.db.ServiceState sSmsFilter = null;

    private static Timer sTimer = new Timer();

    static public String sCallerNumber;
    static public String sCallerName = null;

    /**
     * The alarm actions scheduleAllAlarms last armed, in the order REGULAR, POLICY, UPD.
     * resetConnectAlarms walks this list to cancel each one before arming them again.
     */
    static private ArrayList sAlarmActions = new ArrayList();
    /**
     * The next regular link time in this process, mirrored from AppSettings. 0 means no schedule
     * has been computed yet, and resetConnectAlarms then leaves the alarms alone.
     */
    static long sRegularNextTime = 0;
    static private long sPolicyNextTime = 0;
    static long sUpdateNextTime = 0;
    static private long sTimeSlot = 0;

    /**
     * A screen registers this through setUiHandler to receive subscribe messages (what 402). While
     * it is null those messages are dropped.
     */
    static Handler sUiHandler = null;
    static Handler sSecondUiHandler = null;

    static public boolean sEnabled = true;

    static com.jallaren.cm.net.NetworkManager sNetManager = null;
    public static Vector sIgnoredSms = new Vector();

    static private String sPlaceholder = "";
    /**
     * Index into sKeys read by getCurrentKey; it stays -1 until setCurrentIndex is called.
     */
    public static int sCurrentIndex = -1;
    static com.jallaren.ContactSyncHelper sPrefsHelper;
    /**
     * Activities that already show spam SMS. While one of them is on top, isTopActivityUnlisted
     * returns false and the spam notice is skipped.
     */
    private static final String[] sAllowedClassNames =
    {
            "com.jallaren.cm.MyManager",
            "com.jallaren.cm.SpamSmsList",
            "com.jallaren.cm.SpamSmsDetailList"
    };
    static Vector sPendingList = null;
    /**
     * Black-listed numbers, replaced as a whole by CacheRefresher while it holds this list's lock;
     * readers should take the same lock.
     */
    public static ArrayList sCache = new ArrayList();
    /**
     * Number of the last call that stopped ringing within three seconds. Each RINGING clears it to
     * an empty string; the spam-call notice and its dialog intent read it.
     */
    public static String sCheatPhone;
    ContactCounter contactsHelper;
    AppSettings appSettings; // Setting configuration
    private NotificationManager notificationManager;
    AudioManager audioManager;
    private String lastSmsAddress;
    ContentHolder netRequest;
    int retryCount;
    /**
     * Ringer mode read at the start of each RINGING. IDLE and OFFHOOK restore it when this service
     * switched the ringer to silent.
     */
    private static int savedRingerMode;
    SmsDB smsDb; // SMS database

    CallLogDb spamDb; // call log database
    /**
     * Inputs for SyncRunnable: this field, messageContent and longTime are written on the starting
     * thread just before the sync thread starts and reads them.
     */
    String phoneNumber = null;
    String notificationKey = null;
    String messageContent = null;
    long longTime = 0;
    int type = -1;
    /**
     * Runs SpamCheckTask every 30 minutes from onCreate and is cancelled in onDestroy; a cancelled
     * Timer cannot be reused, so each service instance builds its own.
     */
    private Timer spamTimer = new Timer("spam");
    private CallStateListener phoneStateListener;
    /**
     * Bodies of spam or private SMS that SyncRunnable already saved. When the SMS observer reports
     * an inbox message with the same body, handleSmsEvent deletes it and removes one matching
     * entry. Matching is on the full body text.
     */
    private static LinkedList pendingSmsContents = new LinkedList();
    /**
     * Bodies classified as cheat by SyncRunnable. handleSmsEvent removes the body and appends the
     * reminder text to the inbox copy.
     */
    static LinkedList cheatSmsContents = new LinkedList();

    public static String[] sKeys;

    int failCount = 0;
    long lastRingTime = -1;
    long lastIdleTime = -1;
    long lastOffhookTime = -1;
    /**
     * Registered with AppSettings in onCreate and removed in onDestroy.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefsChangeListener = new PrefsChangeListener(this);

    /**
     * Created with the service, so it runs on the thread that built the service. It handles
     * hang-up logging (401), the background update check (2000), network replies and call-log
     * changes.
     */
    Handler handler = new ServiceHandler(this);

    /**
     * Each of these two flags is true only when this service switched a non-silent ringer to
     * silent. IDLE restores savedRingerMode and clears both; OFFHOOK restores it but leaves them
     * set.
     */
    private static boolean ringerMutedByApp = false;
    private static boolean ringerMutedForCall = false;
    /**
     * Time of the last RINGING in milliseconds. IDLE compares against it for the three-second
     * check. Its start value of 0 makes an IDLE before any ring look far older than three seconds.
     */
    static long ringTime = 0;

    Runnable syncTask = new SyncRunnable(this);

    private void handleMissedCallAlert() {

    }

    /**
     * Default ringtone for spam notification
     */
    final void playDefaultRingtone() {
        // Plays the platform's default notification sound through sContext, so it needs onCreate
        // to have run first.
        Uri ringtoneUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(sContext,
                ringtoneUri);
        r.play();
    }

    /**
     * Schedule the daily alarm that reminds the user of spam SMS.
     */
    private void scheduleSpamAlarm() {
        // The first firing is at the current time, then once every 24 hours. FLAG_UPDATE_CURRENT
        // with the same action and request code 0 makes a repeat call replace the earlier alarm
        // and its extras rather than add a second one.
        long startTime = CommonUtil.currentTime();
        Intent alarmIntent = new Intent(this, AlarmReceiver.class);
        alarmIntent.setAction("android.intent.action.SPAM_NOTIFICATION_ALARM");
        alarmIntent.putExtra("excuteTime", startTime);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                this, 0, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.setRepeating(AlarmManager.RTC_WAKEUP, startTime,
                CommonUtil.intervalMillis(24, 0), pendingIntent);
    }

    /**
     * Cancel the alarm that used to notify user to view spam SMS.
     */
    private void cancelSpamAlarm() {
        // Intent matching ignores extras, so this intent, which has the same component and action,
        // yields the PendingIntent scheduleSpamAlarm armed, and cancel removes that alarm.
        Intent alarmIntent = new Intent(this, AlarmReceiver.class);
        alarmIntent.setAction("android.intent.action.SPAM_NOTIFICATION_ALARM");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                this, 0, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        PendingIntent pending = pendingIntent;
        am.cancel(pending);
    }

    private void resetConnectAlarms() {
        // Runs after a clock change. It computes the three-day regular link time from the new
        // clock and compares it with the stored one. Example: stored at day 10 and the clock set
        // back so that the new value falls on day 8; 8 <= 10, so every armed alarm is cancelled
        // and rescheduled. If the clock moves forward and the new value is later, nothing changes.
        long time3day = CommonUtil
                .nextTimeMillis(3, getAlarmTimeWindow());
        com.jallaren.Logger.traceLog(new Exception(), "time3day:"
                + time3day + " date:" + formatTime(time3day)
                + " scheduleTime3Day:" + sRegularNextTime);
        Context mContext = ControlService.this;
        if (sRegularNextTime != 0 && time3day <= sRegularNextTime) {
            com.jallaren.Logger.traceLog(new Exception(),
                    " Reset Connect Alarem  Successed ");
            // A PendingIntent built with flags 0 and the same action matches the one
            // scheduleNextLink armed, so each cancel removes that action's alarm.
            Iterator iterator = sAlarmActions.iterator();
            while (iterator.hasNext()) {
                String action = (String) iterator.next();
                Intent alarmIntent = new Intent(mContext,
                        AlarmReceiver.class);
                alarmIntent.setAction(action);
                PendingIntent pendingIntent = PendingIntent
                        .getBroadcast(mContext, 0, alarmIntent, 0);
                AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                am.cancel(pendingIntent);
            }
            // Passing false makes scheduleAllAlarms recompute and store all three times from the
            // new clock instead of reusing the stored ones.
            scheduleAllAlarms(false);
        } else {
            com.jallaren.Logger.traceLog(new Exception(),
                    " Reset Connect Alarem  Return [No Reset]");
        }
    }

    /**
     * Retrieve a time window used by scheduling various types of alarms
     * 
     * @return The time window represented in string format
     */
    private String getAlarmTimeWindow() {
        // Every next-link time in this service is computed with this same window, built from the
        // hours 9 and 21.
        return com.jallaren.CommonUtil.getTimeWindow(9, 21);
    }

    /**
     * Reads only the first running task. With none, it returns an empty ComponentName rather than
     * null, so callers can compare class names directly.
     */
    private ComponentName getTopComponent() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Only the first running task is read; with none, no screen is on top.
        List runningTasks = activityManager.getRunningTasks(1);
        ComponentName topActivity = runningTasks.isEmpty() ? new ComponentName("", "")
                : ((ActivityManager.RunningTaskInfo) runningTasks.get(0)).topActivity;
        return topActivity;
    }

    /**
     * The loop stops at the first allowed name that matches, leaving false; it reaches true only
     * when the last entry also fails. Example: SpamSmsList on top matches at i=1, giving false;
     * another app on top gives true after i=2. The top component is re-read on every pass.
     */
    private boolean isTopActivityUnlisted() {
        boolean unlisted = false;
        for (int i = 0; i < sAllowedClassNames.length; i++) {
            String itemClassName = sAllowedClassNames[i];
            ComponentName topComponent = getTopComponent();
            String comparedClassName = topComponent.getClassName();
            if (itemClassName.equals(comparedClassName)) {
                break;
            }
            if (i == sAllowedClassNames.length - 1) {
                unlisted = true;
            }
        }
        return unlisted;
    }

    /**
     * The missed-call notice is cancelled through TelecomManager only when the "phone" binder is
     * found. Then every call-log row of missed type with new=1 is set to new=0. Any exception is
     * printed, and the steps after the one that threw are skipped.
     */
    final void cancelMissedCalls() {
        try {
            ITelephony phone = ITelephony.Stub
                    .asInterface(ServiceManager.getService("phone"));
            if (phone != null) {
                ((TelecomManager) getSystemService(TELECOM_SERVICE)).cancelMissedCallsNotification();
            }
            StringBuilder where = new StringBuilder("type=");
            where.append(Calls.MISSED_TYPE).append(" AND ").append(
                    Calls.NEW + "=1");
            ContentValues values = new ContentValues(1);
            values.put(Calls.NEW, "0");
            getContentResolver().update(Calls.CONTENT_URI, values,
                    where.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener is kept in phoneStateListener so that onDestroy can stop it with LISTEN_NONE;
     * it is built on sContext.
     */
    private void listenPhoneState() {
        TelephonyManager mPhoneStateManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        CallStateListener mPhoneStateListener = new CallStateListener(sContext);
        phoneStateListener = mPhoneStateListener;
        mPhoneStateManager.listen(mPhoneStateListener, 2);
    }

    /**
     * Retrieve the action of the incoming SMS for which to operate on from SmsInfo.
     * 
     * @param smsInfo The SMS info
     * @param body The SMS body
     */
    private int resolveSmsAction(SmsInfo smsInfo, String body) {
        // scene is a bit mask passed to the classifier: 1 when privacy is on, 2 when the spam
        // filter is on and its mode is not 2. Example: privacy on with filter mode 1 gives 3;
        // privacy off with filter mode 2 gives 0. The class lock keeps the sync thread and the
        // service thread from classifying at the same time.
        int scene = 0;
        if (appSettings.isPrivacyEnabled()) {
            scene += 1;
        }
        if (appSettings.isSpamFilterOn()
                && appSettings.getSpamFilterMode() != 2) {
            scene += 2;
        }
        int action;
        synchronized (ControlService.class) {
            if (sSmsFilter == null) {
                sSmsFilter = new com.jallaren.cm.db.ServiceState(this);
            }
            action = sSmsFilter.classifySms(smsInfo, body, scene);
            sSmsFilter = null;
        }
        return action;
    }

    /**
     * @return the key
     */
    public static String getCurrentKey() {
        // Callers must set sKeys and a valid index first; with the initial index of -1, the array
        // access throws.
        return sKeys[sCurrentIndex];
    }

    /**
     * @param index the index to set
     */
    public static void setCurrentIndex(int index) {
        sCurrentIndex = index;
    }

    /**
     * This helper and the two below lock the list they touch, because SyncRunnable adds bodies on
     * its own thread while handleSmsEvent reads and removes them on the service's thread.
     */
    private static boolean isPending(String body) {
        synchronized (pendingSmsContents) {
            return pendingSmsContents.contains(body);
        }
    }

    private static void dropPending(String body) {
        synchronized (pendingSmsContents) {
            pendingSmsContents.remove(body);
        }
    }

    /**
     * Returns whether the body was present, removing one occurrence, so the test and the removal
     * happen under a single lock.
     */
    private static boolean dropCheat(String body) {
        synchronized (cheatSmsContents) {
            return cheatSmsContents.remove(body);
        }
    }

    /** Writes each chunk's bytes that its read returned, up to the end of the stream. */
    private static void copy(InputStream is, FileOutputStream fos) throws java.io.IOException {
        // read blocks until at least one byte is available or returns -1 at the end of the stream,
        // so the > 0 test ends the loop at the end of the input.
        byte[] buffer = new byte[1024];
        for (int n; (n = is.read(buffer)) > 0;) {
            fos.write(buffer, 0, n);
        }
    }

    /**
     * Accepts null. A failed close is printed, not thrown, so closing in a finally block neither
     * hides the copy's own exception nor stops the second close.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For a received message (type 1), it first checks the bodies SyncRunnable already handled: a
     * pending body means the inbox copy is deleted, a cheat body means the reminder is appended.
     * Otherwise the message is classified now. Types 2 and 5 take the outgoing path, where only
     * privacy applies.
     */
    private void handleSmsEvent(int smsId, int smsType, String body,
            String address) {
        // 1: received message
        if (smsType == 1) {
            // Example: SyncRunnable stored a spam body and added it to the pending list. When the
            // observer reports the inbox copy, that row is deleted and the body removed, so the
            // message is not saved twice.
            if (isPending(body)) {
                smsSender.deleteSms(smsId);
                dropPending(body);
                appSettings.setNeedRefresh(true);
            } else if (dropCheat(body)) {
                // The indexOf check keeps the reminder from being appended twice if the same
                // message is reported again.
                if (body.indexOf(getString(R.string.cheat_sms_remind)) == -1) {
                    String modifiedBody = body
                            + getString(R.string.cheat_sms_remind);
                    ContentValues values = new ContentValues();
                    values.put("body", modifiedBody);
                    smsSender.updateSms(smsId, values);
                    appSettings.setNeedRefresh(true);
                }
            } else {
                // While AppConfig.keywordFilterOn is true, the method ends inside this block in
                // both branches, so the classification below runs only with the filter off. Each
                // '*' in the pattern becomes ".*"; for example, "win*prize" becomes "win.*prize",
                // which is found in "you win a prize".
                if (AppConfig.keywordFilterOn) {
                    boolean keywordIntercept = Pattern.compile(
                            AppConfig.keywordPattern.replace("*", ".*"))
                            .matcher(body).find();
                    if (!keywordIntercept) {
                        // replace curly quotes with plain ones
                        AppConfig.keywordPattern = AppConfig.keywordPattern
                                .replace("“", "\"");
                        AppConfig.keywordPattern = AppConfig.keywordPattern
                                .replace("”", "\"");
                        AppConfig.keywordPattern = AppConfig.keywordPattern
                                .replace("‘", "'");
                        AppConfig.keywordPattern = AppConfig.keywordPattern
                                .replace("’", "'");
                        keywordIntercept = Pattern.compile(
                                AppConfig.keywordPattern.replace("*", ".*"))
                                .matcher(body).find();
                    }
                    // On a match, the body and sender go to the UI handler as a subscribe message.
                    if (keywordIntercept) {
                        sendSubscribeMessage(body, address);
                        return;
                    }
                    return;
                }

                // The message is read back from the provider by id to get its address, body, date
                // and read flag; the classification below works on these values.
                SmsInfo smsInfo = new SmsInfo();
                Cursor curSms = smsSender.getSmsCursor(smsId);
                if (curSms != null && curSms.getCount() > 0) {
                    curSms.moveToFirst();
                    String mAddress = curSms
                            .getString(curSms.getColumnIndex("address"));
                    String mBody = curSms.getString(curSms
                            .getColumnIndex("body"));
                    long mTime = curSms.getLong(curSms.getColumnIndex("date"));
                    int mRead = curSms.getInt(curSms.getColumnIndex("read"));
                    // Timestamp.toString ends in hh:mm:ss.fraction, so cutting at the last ':'
                    // keeps the text only down to minutes; a value ending in 14:05:33.0 becomes
                    // one ending in 14:05.
                    Timestamp t = new Timestamp(mTime);
                    String sTime = t.toString();
                    sTime = sTime.substring(0, sTime.lastIndexOf(':'));
                    curSms.close();
                    smsInfo.number = mAddress;

                    // Classification may fill smsInfo.name, which is saved with the message below.
                    int action = resolveSmsAction(smsInfo, mBody);

                    if ((action == ServiceState.ACTION_SPAM)
                            || (action == ServiceState.ACTION_PRIVATE)) {
                        // The inbox copy is deleted first. If SyncRunnable already stored this
                        // body, only its pending entry is dropped, because the copy in the app's
                        // database exists already.
                        smsSender.deleteSms(smsId);
                        if (isPending(mBody)) {
                            dropPending(mBody);
                        } else {
                            ContentValues values = new ContentValues();
                            values.put("body", mBody);
                            values.put("name", smsInfo.name);
                            values.put("address", smsInfo.number);
                            // groupid 1 marks a private message and 0 a spam message; only spam
                            // raises the refresh flag so that the spam list reloads.
                            if (action == ServiceState.ACTION_PRIVATE) {
                                values.put("groupid", 1);
                            } else if (action == ServiceState.ACTION_SPAM) {
                                values.put("groupid", 0);
                                appSettings.setNeedRefresh(true);
                            }
                            values.put("read", mRead);
                            values.put("type", smsType);
                            values.put("time", sTime);
                            // date holds the time of saving, while time keeps the provider's
                            // received time cut to minutes.
                            values.put("date", System.currentTimeMillis());
                            smsDb.createSms(values);

                            if (action == ServiceState.ACTION_PRIVATE) {
                                // Notify types 0 and 1 choose icon 0 or 1; a type of 2 or more
                                // posts no notice. Vibration lasts 1000 ms.
                                if (appSettings.getPrivateNotifyType() < 2) {
                                    lastSmsAddress = smsInfo.number;
                                    if (appSettings.getPrivateNotifyType() == 0) {
                                        showNotification(
                                                R.string.new_private_sms_notification,
                                                PrivacySetActivity.smallAlertIcons[0]);
                                    } else {
                                        showNotification(
                                                R.string.new_private_sms_notification,
                                                PrivacySetActivity.smallAlertIcons[1]);
                                    }
                                }
                                if (appSettings.isPrivateVibrateEnabled()) {
                                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                    vibrator.vibrate(1000);
                                }
                            } else {
                                // Spam path: a notice, a vibration and the default sound, each
                                // gated by its own setting.
                                if (appSettings.isSpamNotifyEnabled()) {
                                    showNotification(
                                            R.string.filter_spam_sms_count,
                                            R.drawable.im_logo);
                                }
                                if (appSettings.isSpamVibrateEnabled()) {
                                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                    vibrator.vibrate(1000);
                                }
                                if (appSettings.isSpamRingEnabled()) {
                                    playDefaultRingtone();
                                }
                            }
                        }
                    } else if (action == ServiceState.ACTION_CHEAT) {
                        if (appSettings.isCheatRemindEnabled()) {
                            String modifiedBody = mBody
                                    + getString(R.string.cheat_sms_remind);
                            ContentValues values = new ContentValues();
                            values.put("body", modifiedBody);
                            smsSender.updateSms(smsId, values);
                            appSettings.setNeedRefresh(true);
                        }
                    }
                } else if (curSms != null) {
                    curSms.close();
                }
            }
        } else if (smsType == 5
                || smsType == 2) {
            Logger.infoLog("send sms type:" + smsType);
            Cursor curSms = smsSender.getSmsCursor(smsId);
            if (curSms != null && curSms.getCount() > 0) {
                curSms.moveToFirst();
                String mAddress = curSms
                        .getString(curSms.getColumnIndex("address"));
                boolean privacyEnabled = appSettings.isPrivacyEnabled();
                if (privacyEnabled) {
                    SmsInfo smsInfo = new SmsInfo();
                    smsInfo.number = mAddress;
                    com.jallaren.cm.db.ServiceState sms = new com.jallaren.cm.db.ServiceState(this);
                    if (sms.classifySms(smsInfo, null, 1) == ServiceState.ACTION_PRIVATE) {
                        smsSender.deleteSms(smsId);
                        String mBody = curSms.getString(curSms
                                .getColumnIndex("body"));
                        long mTime = curSms.getLong(curSms
                                .getColumnIndex("date"));
                        Timestamp t = new Timestamp(mTime);
                        String sTime = t.toString();
                        sTime = sTime.substring(0, sTime.lastIndexOf(':'));
                        int mRead = curSms.getInt(curSms
                                .getColumnIndex("read"));
                        ContentValues values = new ContentValues();
                        values.put("body", mBody);
                        values.put("name", smsInfo.name);
                        values.put("address", smsInfo.number);
                        values.put("groupid", 1);
                        values.put("read", mRead);
                        values.put("type", smsType);
                        values.put("time", sTime);
                        values.put("date", mTime);
                        smsDb.createSms(values);
                    }
                }
                // The cursor is closed whether or not the message was moved.
                curSms.close();

            } else if (curSms != null) {
                curSms.close();
            }
        }
    }

    /**
     * Only when both thread ids are known (not -1) and they differ is updateSpamSmsThreadid
     * called, with the provider's id and the stored one, so the spam rows follow the provider's
     * thread.
     */
    private void syncSpamThreadId(long smsId, String address) {
        int smsThreadId = smsSender.getSmsThreadId(smsId);
        int threadid = smsDb.getSpamSmsThreadidByPhone(address);
        if (smsThreadId != threadid && threadid != -1 && smsThreadId != -1) {
            smsDb.updateSpamSmsThreadid(smsThreadId, threadid);
        }
    }

    /**
     * Setup the next time to execute the action described by the alarm object
     * 
     * @param context The context
     * @param settings The settings
     * @param action The action where the next time links up
     */
    public static void scheduleNextLink(Context context,
            AppSettings settings, String action, long nextTime) {
        // The three known actions store their time in settings. YPAGE returns without arming
        // anything. Any other action is armed without being stored. Cancelling before set makes
        // sure exactly one alarm per action remains, and RTC_WAKEUP wakes the device at that
        // wall-clock time.
        if ("android.intent.action.REGULAR".equals(action)) {
            settings.setRegularNextTime(nextTime);
        } else if ("android.intent.action.POLICY".equals(action)) {
            settings.setPolicyNextTime(nextTime);
        } else if ("android.intent.action.UPD".equals(action)) {
            settings.setUpdateNextTime(nextTime);
        } else if ("android.intent.action.YPAGE".equals(action)) {
            // the yellow page alarm is not scheduled here
            return;
        }

        com.jallaren.Logger.traceLog(new Exception(), "Set Next Link Time:"
                + formatTime(nextTime) + " action :" + action);
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                0, alarmIntent, 0);
        AlarmManager am = (AlarmManager) context
                .getSystemService(ALARM_SERVICE);
        am.cancel(pendingIntent);
        am.set(AlarmManager.RTC_WAKEUP, nextTime, pendingIntent);
    }

    /**
     * A screen passes its handler to receive subscribe messages; passing null stops delivery.
     */
    public static void setUiHandler(Handler handler) {
        sUiHandler = handler;
    }

    /**
     * whichPhone 1 looks up the "phone" binder and 2 the second slot by reflection; any other
     * value leaves phone null, so the call is not ended. The binder is only a presence check; the
     * call itself is ended through TelecomManager.
     */
    private void handlePhoneState(String incomingNumber, int whichPhone,
            int state) {
        com.jallaren.cm.db.ServiceState sms = new com.jallaren.cm.db.ServiceState(this);
        ITelephony phone = null;
        if (whichPhone == 1) {
            phone = ITelephony.Stub.asInterface(ServiceManager
                    .getService("phone"));
        } else if (whichPhone == 2) {
            phone = getPhone2Telephony();
        }

        if (state == TelephonyManager.CALL_STATE_RINGING) {
            Logger.infoLog("979 state == TelephonyManager.CALL_STATE_RINGING mTime:"
                    + ringTime);
            sCallRinging = true;
            // The mode is saved before any change, so IDLE or OFFHOOK can put it back.
            savedRingerMode = audioManager.getRingerMode();
            try {
                // An empty incoming number is replaced by the "stranger" text, so the
                // classification and the logs always have a value.
                if (TextUtils.isEmpty(incomingNumber)) {
                    incomingNumber = sContext
                            .getString(R.string.stranger);
                }
                sCheatPhone = "";
                ringTime = System.currentTimeMillis();
                Logger.infoLog("&&&&&&&&ring time:" + ringTime);
                SmsInfo smsInfo = new SmsInfo();
                smsInfo.number = incomingNumber;
                int action;
                // With privacy on, scene 1 lets private contacts match; otherwise scene 0.
                if (appSettings.isPrivacyEnabled()) {
                    action = sms.classifyCall(smsInfo, 1);
                } else {
                    action = sms.classifyCall(smsInfo, 0);
                }
                Logger.infoLog("action: " + action);

                // Blocking branch: the action is non-zero, not 3, and the handle mode is not 4.
                // The call is ended and message 401 carries the action, slot and number to the
                // handler, which logs it. Example: action 1 with mode 2 is hung up here.
                if (action != 0
                        && appSettings.getCallHandleMode() != 4
                        && action != 3) {
                    Logger.infoLog("action != 0 && action != 3");
                    // found the call, handle it
                    sCallerNumber = incomingNumber;
                    sCallerName = smsInfo.name;
                    if (phone != null) {
                        Logger.infoLog("phone != null");
                        ((TelecomManager) getSystemService(TELECOM_SERVICE)).endCall();
                    } else {
                        Logger.infoLog("phone == null");
                    }
                    handler.sendMessage(handler.obtainMessage(
                            401, action, whichPhone,
                            incomingNumber));
                    // reply to the caller by SMS
                    if (!TextUtils.isEmpty(smsInfo.replyText)
                            && smsInfo.callHandle == 3) {
                        if (whichPhone == 1) {
                            SmsSender.sendSms(smsInfo.number, smsInfo.replyText, null);
                        } else if (whichPhone == 2) {
                            SmsSender.sendSmsSlot2(smsInfo.number, smsInfo.replyText, null);
                        }

                        ContentValues values = new ContentValues();
                        values.put("body", smsInfo.replyText);
                        values.put("address", smsInfo.number);
                        values.put("name", smsInfo.number);
                        long mTime = System.currentTimeMillis();
                        Timestamp t = new Timestamp(mTime);
                        String sTime = t.toString();
                        sTime = sTime.substring(0, sTime.lastIndexOf(':'));
                        values.put("date", mTime);
                        values.put("time", sTime);
                        values.put("read", 1);
                        values.put("groupid", 1);
                        values.put("type", 2);
                        smsDb.createSms(values);
                    }
                    // Returning skips the ringer handling below; the coming IDLE still restores
                    // any saved state.
                    return;
                }
                Logger.infoLog("1166 action:" + action + ",handler:"
                        + smsInfo.callHandle);


                // Action 3 with callHandle 2: the ringer is silenced if it is not already silent,
                // then after a 500 ms pause the home screen is brought to the front.
                if (action == 3
                        && smsInfo.callHandle == 2) {
                    // disable ringtone
                    if (savedRingerMode != AudioManager.RINGER_MODE_SILENT) {
                        audioManager
                                .setRingerMode(AudioManager.RINGER_MODE_SILENT);
                        ringerMutedByApp = true;
                    } else {
                        ringerMutedByApp = false;
                    }
                    // hide to home
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Intent i = new Intent("android.intent.action.MAIN");
                    i.addCategory("android.intent.category.HOME");
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    Log.d("nqlog",
                            "contact.callHandle == ContactsDB.HANDLE_HIDE_DEEPEST");
                    return;
                }
                // Calls that are not hung up leave no caller number behind.
                sCallerNumber = "";

                // Silence only: action 3 with callHandle 1, or action 1 while the handle mode is
                // 4. Because the blocking branch excludes mode 4, an action-1 call in that mode
                // lands here and is silenced instead of hung up.
                if ((action == 3 && smsInfo.callHandle == 1)
                        || (action == 1 && appSettings
                                .getCallHandleMode() == 4)) {
                    if (savedRingerMode != AudioManager.RINGER_MODE_SILENT) {
                        audioManager
                                .setRingerMode(AudioManager.RINGER_MODE_SILENT);
                        Logger.infoLog("1054 setRingerMode");
                        ringerMutedForCall = true;
                    } else {
                        ringerMutedForCall = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.infoLog("1088 ring end mTime:" + ringTime);
        } else if (state == TelephonyManager.CALL_STATE_IDLE) {
            Logger.infoLog("951 state == TelephonyManager.CALL_STATE_IDLE");
            if (appSettings.isCheatCheckEnabled()) {
                long time = System.currentTimeMillis();
                Logger.infoLog("**************** idle time:" + time);
                Logger.infoLog("**************** mtime:" + ringTime);
                Logger.infoLog("time - mTime:" + (time - ringTime));
                // a call that rang for less than 3 seconds
                if (time - ringTime < 3000) {
                    Logger.infoLog("time - mTime:" + (time - ringTime)
                            + ", mCheatPhone:" + sCheatPhone);
                    sCheatPhone = incomingNumber;
                    showNotification(R.string.set_spam_call_notify, R.drawable.im_logo);
                    StatisticsLogger.logEvent(sContext,
                            1110,
                            incomingNumber);
                }
            }

            // The ringer comes back only if this service silenced it, and both flags are cleared
            // so a later IDLE does not restore it again.
            if (ringerMutedByApp || ringerMutedForCall) {
                audioManager.setRingerMode(savedRingerMode);
                ringerMutedByApp = false;
                ringerMutedForCall = false;
            }
            // Without a ring before this IDLE, idle action 2 calls handleMissedCallAlert and any
            // other value stores pending action 3. After a ring, the flag is simply cleared.
            if (!sCallRinging) {
                if (appSettings.getIdleAction() == 2) {
                    handleMissedCallAlert();
                } else {
                    appSettings.setPendingAction(3);
                }
            } else {
                sCallRinging = false;
            }
        } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            Logger.infoLog("962 state == TelephonyManager.CALL_STATE_OFFHOOK");

            if (ringerMutedByApp || ringerMutedForCall) {
                audioManager.setRingerMode(savedRingerMode);
            }
        }
    }

    /**
     * Dropped when no screen has registered a UI handler.
     */
    private void sendSubscribeMessage(String notifyText, String address) {
        if (sUiHandler != null) {
            SubscribeMessage message = new SubscribeMessage();
            message.content = notifyText;
            message.number = address;
            sUiHandler.sendMessage(sUiHandler.obtainMessage(
                    402, message));
        }
    }

    /**
     * forcingLink true (from onCreate) keeps the stored times; false first recomputes all three
     * from now and stores them. Then, for each action, a stored 0 gets a fresh time and any other
     * value is reused, and the alarm is re-armed. Example: onCreate with a stored regular time
     * reuses it; with 0, it computes three days ahead.
     */
    private void scheduleAllAlarms(boolean forcingLink) {
        long nextTime = 0;

        if (!forcingLink) {

            sRegularNextTime = com.jallaren.CommonUtil.nextTimeMillis(3, getAlarmTimeWindow());
            appSettings.setRegularNextTime(sRegularNextTime);
            com.jallaren.Logger.traceLog(new Exception(),
                    "Regular Next Link Time:" + formatTime(sRegularNextTime));

            sPolicyNextTime = com.jallaren.CommonUtil.nextTimeMillis(7, getAlarmTimeWindow());
            appSettings.setPolicyNextTime(sPolicyNextTime);
            com.jallaren.Logger.traceLog(new Exception(),
                    "Policy Next Link Time:" + formatTime(sPolicyNextTime));

            sUpdateNextTime = com.jallaren.CommonUtil.nextTimeMillis(7, getAlarmTimeWindow());
            appSettings.setUpdateNextTime(sUpdateNextTime);
            com.jallaren.Logger.traceLog(new Exception(),
                    "SoftUpdate Next Link Time:" + formatTime(sUpdateNextTime));

        }
        // Cleared so the list names only the actions armed in this run.
        sAlarmActions.clear();
        // 3 days
        if (appSettings.getRegularNextTime() == 0) {
            nextTime = com.jallaren.CommonUtil.nextTimeMillis(3, getAlarmTimeWindow());

            sRegularNextTime = nextTime;
            appSettings.setRegularNextTime(nextTime);
        } else {
            nextTime = appSettings.getRegularNextTime();
            sRegularNextTime = nextTime;
        }
        com.jallaren.Logger.traceLog(new Exception(), "Regular Next Link Time:"
                + formatTime(nextTime));
        scheduleNextLink(this, appSettings, "android.intent.action.REGULAR", nextTime);
        sAlarmActions.add("android.intent.action.REGULAR");
        // Policy upd
        if (appSettings.getPolicyNextTime() == 0) {
            nextTime = com.jallaren.CommonUtil.nextTimeMillis(7, getAlarmTimeWindow());

            sPolicyNextTime = nextTime;
            appSettings.setPolicyNextTime(nextTime);
        } else {
            nextTime = appSettings.getPolicyNextTime();
            sPolicyNextTime = nextTime;
        }
        com.jallaren.Logger.traceLog(new Exception(), "Policy Next Link Time:"
                + formatTime(nextTime));
        scheduleNextLink(this, appSettings, "android.intent.action.POLICY", nextTime);
        sAlarmActions.add("android.intent.action.POLICY");

        // softupd
        // 7 days
        if (appSettings.getUpdateNextTime() == 0) {
            nextTime = com.jallaren.CommonUtil.nextTimeMillis(7, getAlarmTimeWindow());

            sUpdateNextTime = nextTime;
            appSettings.setUpdateNextTime(nextTime);
        } else {
            nextTime = appSettings.getUpdateNextTime();
            sUpdateNextTime = nextTime;
        }

        com.jallaren.Logger.traceLog(new Exception(), "SoftUpdate Next Link Time:"
                + formatTime(nextTime));
        scheduleNextLink(this, appSettings, "android.intent.action.UPD", nextTime);
        sAlarmActions.add("android.intent.action.UPD");
    }

    /**
     * An exact class-name comparison with the top task's activity; an empty task list never
     * matches, so this returns true then.
     */
    private boolean isActivityNotTop(String componentName) {
        ComponentName topComponent = getTopComponent();
        String compareClassName = topComponent.getClassName();
        if (componentName.equals(compareClassName)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Formats with the default time zone and locale; it is used only in log text.
     */
    private static String formatTime(long l) {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTimeInMillis(l);
        Date date = calendar.getTime();
        return date.toLocaleString();
    }

    public static void setSecondUiHandler(Handler handler) {
        sSecondUiHandler = handler;
    }

    public static CharSequence[] getDisplayItems() {
        return sDisplayItems;
    }

    public static Handler getUiHandler() {
        return sUiHandler;
    }

    /**
     * Does nothing before onCreate has created the SMS sender. The same null guard applies to the
     * prefs helper in the methods below.
     */
    public static void unregisterSmsObserver() {
        if (smsSender != null) {
            smsSender.unregisterSmsObserver(sObserver);
        }
    }

    public static void registerSmsObserver() {
        if (smsSender != null) {
            smsSender.registerSmsObserver(sObserver);
        }
    }

    public static void unregisterPrefsObserver() {
        if (sPrefsHelper != null) {
            sPrefsHelper.detachObserver(sPrefsListener);
        }
    }

    public static void registerPrefsObserver() {
        if (sPrefsHelper != null) {
            sPrefsHelper.attachObserver(sPrefsListener);
        }
    }

    /**
     * Any earlier observer is removed first, so a restart never leaves two registered. The Handler
     * is bound to the calling thread's looper, and notifyForDescendants true reports changes
     * anywhere under the Data URI.
     */
    private void registerContactObserver() {
        ContentResolver containerResolver = sContext.getContentResolver();
        Handler h = new Handler();
        if (sContactObserver != null) {
            containerResolver.unregisterContentObserver(sContactObserver);
        }
        sContactObserver = new ContactObserver(this, h);
        containerResolver.registerContentObserver(ContactsContract.Data.CONTENT_URI, true,
                sContactObserver);
    }

    /**
     * First asks whether "subs" is supported. Only if not does it ask about "inapp", and if that
     * also fails it unbinds and runs BillingTimeoutTask at once. When an answer arrives
     * asynchronously, BillingCallback stores it, cancels the timer and unbinds. The callback
     * writes through its own AppSettings instance.
     */
    private void checkBillingSupport() {
        final Timer ts = new Timer();
        final AppSettings settings = new AppSettings();
        final BillingHelper billingHelper = new com.jallaren.cm.billing.BillingHelper(this, null);
        billingHelper.setCallback(new BillingCallback(this,
                null, new Handler(), settings, billingHelper, ts));
        if (!billingHelper.isSupported("subs")) {
            settings.setSubsSupported(false);
            Log.i("checkout", "failed to request support subs.");
            if (!billingHelper.isSupported("inapp")) {
                settings.setInappSupported(false);
                Log.i("checkout", "failed to request support inapp.");
                billingHelper.unbind();
                ts.schedule(new BillingTimeoutTask(this), 0);
            }
        }
    }

    /**
     * When the yellow page is due, the updating flag is raised and a request is started with the
     * service handler. The handler clears the flag when the YELLOW_PAGE_UPDATE message arrives.
     */
    final void updateYellowPage() {
        if (appSettings.isYellowPageDue()) {
            com.jallaren.Logger.traceInfo(new Exception(),
                    "Update Yellow Page Is Running..."
                            + com.jallaren.CommonUtil.getTimestampText());
            AppConfig.yellowPageUpdating = true;
            sNetManager.startRequest(
                    4114, handler,
                    netRequest, true);
        }
    }

    private TimerTask createSpamTimerTask() {
        return new SpamCheckTask(this);
    }

    /**
     * Reaches the second slot by reflectively calling getITelephony on the "phone2" system
     * service. It returns null when that service is absent or the call fails.
     */
    private ITelephony getPhone2Telephony() {
        Object telephony = getSystemService("phone2");
        if (telephony == null) {
            return null;
        }
        ITelephony iTelephony = null;
        try {
            Method method = telephony.getClass().getDeclaredMethod(
                    "getITelephony");
            method.setAccessible(true);
            iTelephony = (method != null) ? (ITelephony) method.invoke(
                    getSystemService("phone2"))
                    : null;
        } catch (Exception e) {
            return iTelephony;
        }
        return iTelephony;
    }

    /**
     * For each listed contact, the contacts provider is queried by contact_index: a found contact
     * has its name updated, a missing one is removed. The count check guards the do-while against
     * an empty cursor. It runs on worker threads (ConnectThread and ContactObserver).
     */
    final void syncContacts() {
        BlackWhiteDb db = BlackWhiteDb.getInstance();
        Cursor contactCursor = db.getAllContacts();
        if (contactCursor.getCount() > 0) {
            contactCursor.moveToFirst();
            do {
                long id = contactCursor
                        .getLong(contactCursor
                                .getColumnIndex("contact_index"));
                Cursor cursor = contactsHelper.queryContact(id);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String name = cursor.getString(cursor
                            .getColumnIndex("display_name"));
                    db.updateContactName(id, name, false);
                } else {
                    db.removeContact(id);
                }
                cursor.close();
            } while (contactCursor.moveToNext());
        }
        contactCursor.close();
    }

    final void refreshCache() {
        CacheRefresher.refresh(this);
    }

    /**
     * Deletes the copied data files that exist, then clears the black-and-white database.
     */
    final void deleteDataFiles() {
        String[] files = new String[] { "dirty.dat", "init.dat",
                "special.dat", "general.dat", "exception.dat", "nqcm.htm",
                "pub.txt", "privacy_protect_statement.htm" };
        for (String fileName : files) {
            File file = getFileStreamPath(fileName);
            com.jallaren.Logger.traceInfo(new Exception(), "file: " + fileName);
            if (file.exists()) {
                com.jallaren.Logger.traceInfo(new Exception(), "delete file: "
                        + fileName);
                file.delete();
            }
        }
        BlackWhiteDb.getInstance().clearAll();
    }

    /**
     * resources and files are paired by position, and i advances after each copy. Example: at i=6,
     * R.raw.nqcm_en is written to nqcm_en.htm. The first failure breaks the loop, leaving later
     * files uncopied, but the finally block still closes both streams.
     */
    final void copyRawResources() {
        Integer[] resources = new Integer[] { R.raw.dirty, R.raw.init,
                R.raw.special, R.raw.general, R.raw.exception, R.raw.nqcm, R.raw.nqcm_en,
                R.raw.pub, R.raw.privacy_protect_statement };
        String files[] = new String[] { "dirty.dat", "init.dat", "special.dat",
                "general.dat", "exception.dat", "nqcm.htm", "nqcm_en.htm", "pub.txt", "privacy_protect_statement.htm" };
        int i = 0;
        for (int resource : resources) {
            FileOutputStream fos = null;
            InputStream is = null;
            try {
                fos = openFileOutput(files[i],
                        Context.MODE_PRIVATE);
                is = getResources().openRawResource(resource);
                copy(is, fos);
            } catch (Exception e) {
                e.printStackTrace();
                break;
            } finally {
                closeQuietly(is);
                closeQuietly(fos);
            }
            i++;
        }

        // The bundled database goes into the databases directory next to the app's files
        // directory, overwriting any file already there.
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            // copy the bundled database in 1024-byte chunks
            fos = new FileOutputStream(getFilesDir()
                    .getParentFile()
                    + "/databases/regins.db");
            is = getResources().openRawResource(R.raw.regins);
            copy(is, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(is);
            closeQuietly(fos);
        }
    }

    /**
     * Dispatches on hintResId, and each kind posts under its own id, so a new notice replaces the
     * previous one of that kind. Private notices appear only when neither privacy screen is on
     * top. Their tag comes from the group of notificationKey, which only the SMS kind updates, and
     * both private kinds share one id.
     */
    public void showNotification(int hintResId, int iconId) {

        if (hintResId == R.string.new_private_sms_notification
                || hintResId == R.string.new_private_call_notification) {
            if (isActivityNotTop("com.jallaren.cm.privacy.PrivacySpace")
                    && isActivityNotTop("com.jallaren.cm.privacy.PrivacyConversation")) {
                Notification notification = new Notification(
                        iconId, appSettings.getPrivateNotifyText(),
                        System.currentTimeMillis());
                Intent intent = new Intent(this, SmsReceiver.class)
                        .setAction("com.jallaren.cm.VIEW_PRIVATESMS_NOTIFY");
                PendingIntent startIntent = PendingIntent.getBroadcast(
                        this, 0, intent, 0);
                notification
                        .setLatestEventInfo(
                                this,
                                getString(R.string.app_name),
                                appSettings.getPrivateNotifyText(),
                                startIntent);
                if (hintResId == R.string.new_private_sms_notification) {
                    notificationKey = lastSmsAddress;
                }
                BlackWhiteDb bwdb = BlackWhiteDb.getInstance();
                int index = bwdb.getGroupIndex(notificationKey);
                String tag = bwdb.getGroupTag(index);
                // Cancelling before notifying under the same tag and id replaces the previous
                // private notice.
                notificationManager
                        .cancel(tag,
                                R.string.new_private_sms_notification);
                notificationManager
                        .notify(tag,
                                R.string.new_private_sms_notification,
                                notification);
            }
        } else if (hintResId == R.string.filter_spam_sms_count) {
            // Skipped while a spam screen from sAllowedClassNames is on top.
            if (!isTopActivityUnlisted())
                return;
            int count = smsDb.getUnreadSpamCount();
            String notifyString = null;
            // A count above 1 is filled into the message pattern, e.g. 3 replaces the pattern's
            // argument with 3; a count of 0 or 1 uses the singular text.
            if (count > 1) {
                MessageFormat msgFormat = new MessageFormat(
                        getString(R.string.spam_sms_notify));
                notifyString = msgFormat.format(new Object[] { count });
            } else {
                notifyString = getString(R.string.one_spam_sms_notify);
            }
            Notification notification = new Notification(iconId,
                    notifyString, System.currentTimeMillis());
            Intent spamSmsList = new Intent(this, SpamSmsList.class);
            spamSmsList.putExtra("group", 0);
            PendingIntent startIntent = PendingIntent.getActivity(this, 0,
                    spamSmsList, 0);
            notification.setLatestEventInfo(this,
                    getString(R.string.app_name), notifyString,
                    startIntent);
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            this.notificationManager.notify(
                    R.string.filter_spam_sms_count, notification);
        } else if (hintResId == R.string.set_hangup_notify) {
            // Skipped while MyManager or CallLogList is on top.
            if (!isActivityNotTop("com.jallaren.cm.MyManager")
                    || !isActivityNotTop("com.jallaren.cm.CallLogList"))
                return;
            int count = spamDb.getCallCount(1);
            String notifyString = null;
            if (count > 1) {
                MessageFormat msgFormat = new MessageFormat(
                        getString(R.string.hangup_call_notify));
                notifyString = msgFormat.format(new Object[] { count });
            } else {
                notifyString = getString(R.string.one_hangup_call_notify);
            }

            Notification notification = new Notification(iconId,
                    notifyString, System.currentTimeMillis());
            Intent callLog = new Intent(this, CallLogList.class);
            callLog.putExtra("group", 1);
            PendingIntent startIntent = PendingIntent.getActivity(this, 0,
                    callLog, 0);
            notification.setLatestEventInfo(this,
                    getString(R.string.app_name), notifyString,
                    startIntent);
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            this.notificationManager.notify(R.string.set_hangup_notify,
                    notification);
        } else if (hintResId == R.string.set_spam_call_notify) {
            // The flagged number is added to sSpamCallNumbers once, and the dialog intent carries
            // it as "number".
            if (!sSpamCallNumbers.contains(sCheatPhone)) {
                sSpamCallNumbers.add(sCheatPhone);
            }
            String notifyString = getString(R.string.spam_call_notify);
            Notification notification = new Notification(iconId,
                    notifyString, System.currentTimeMillis());
            Intent dialgoIntent = new Intent(this, DialogActivity.class);
            dialgoIntent
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            dialgoIntent.putExtra("number", sCheatPhone);
            // FLAG_CANCEL_CURRENT builds a new PendingIntent so the dialog receives this number
            // rather than an older extra. The other notices use flags 0, so an existing
            // PendingIntent keeps its first extras; their extras are fixed values.
            PendingIntent startIntent = PendingIntent.getActivity(this, 0,
                    dialgoIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            notification.setLatestEventInfo(this,
                    getString(R.string.app_name), notifyString,
                    startIntent);
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            this.notificationManager.notify(
                    R.string.set_spam_call_notify, notification);
        } else if (10 == hintResId) {
            Notification notification = new Notification(iconId,
                    getString(R.string.system_msg_tip), System.currentTimeMillis());
            Intent mainIntent = new Intent(this, MyManager.class);
            PendingIntent startIntent = PendingIntent.getActivity(this, 0,
                    mainIntent, 0);
            notification.setLatestEventInfo(this,
                    getString(R.string.app_name),
                    getString(R.string.system_msg_tip), startIntent);
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            this.notificationManager
                    .notify(10,
                            notification);
        } else if (20 == hintResId) {
            // The update notice opens the update screen, which offers to check for the new version.
            Notification notification = new Notification(iconId,
                    getString(R.string.update_software_remind), System.currentTimeMillis());
            Intent updateIntent = new Intent(this, com.jallaren.cm.AppUpdateActivity.class);
            PendingIntent startIntent = PendingIntent.getActivity(this, 0,
                    updateIntent, 0);
            notification.setLatestEventInfo(this,
                    getString(R.string.app_name),
                    getString(R.string.update_software_remind), startIntent);
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            this.notificationManager.notify(20, notification);
        } else if (hintResId == R.string.new_system_notification) {
            Notification notification = new Notification(iconId,
                    getString(R.string.new_system_notification), System.currentTimeMillis());
            Intent mainIntent = new Intent(this, MyManager.class);
            PendingIntent startIntent = PendingIntent.getActivity(this, 0,
                    mainIntent, 0);
            notification.setLatestEventInfo(this,
                    getString(R.string.app_name),
                    getString(R.string.new_system_notification),
                    startIntent);
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            this.notificationManager.notify(
                    R.string.new_system_notification, notification);
        } else if (hintResId == R.string.ip_dial_notification) {
            Logger.infoLog("<----------SYSTEM_NOTIFICATION---------->");
            Notification notification = new Notification(iconId,
                    getString(R.string.ip_dial_notification), System.currentTimeMillis());
            Intent mainIntent = new Intent(this, MyManager.class);

            mainIntent.putExtra("ip_dial_set", "ip_dial_set");
            PendingIntent startIntent = PendingIntent.getActivity(this, 0,
                    mainIntent, 0);
            notification.setLatestEventInfo(this,
                    getString(R.string.app_name),
                    getString(R.string.ip_dial_notification),
                    startIntent);
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            this.notificationManager.notify(R.string.ip_dial_notification,
                    notification);
        }
    }

    /**
     * Does the same as the default branch of onStart: it sets the three inputs, then starts
     * SyncRunnable on a new thread.
     */
    public void startSyncTask(String phNumber, String message, long mTime) {
        // set parameters required by sunchronization
        this.phoneNumber = phNumber;
        this.messageContent = message;
        this.longTime = mTime;
        new Thread(null, syncTask, "JallaRenService_Service").start();
    }

    /**
     * Import all the existing phone numbers in the system device into group 15.
     */
    public void importPhoneNumbers() {
        // One ContentValues is cleared and reused for each insert. The 100 ms pause after each
        // insert means N numbers take at least N/10 seconds; 50 numbers take at least 5 s. It runs
        // on SubscribeThread.
        BlackWhiteDb db = BlackWhiteDb.getInstance();
        ContentValues values = new ContentValues();
        ArrayList numbers = CommonUtil.loadPhoneNumbers(this);
        for (int i = 0; i < numbers.size(); i++) {
            values.clear();
            String number = (String) numbers.get(i);
            values.put("groupid",
                    15);
            values.put("phonenumber", number);
            db.insertNumber(values);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // continue to execute subsequent code regardless
                // the sleep process is interrupted.
                e.printStackTrace();
            }
        }
    }

    /**
     * Started only; binding returns no interface.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Settings come first, because every later step reads them. stopSelf only asks the system
        // to stop, so the rest of this method still runs.
        appSettings = new AppSettings();
        if (!appSettings.isLicensed() && !AppConfig.serviceEnabled) {
            stopSelf();
        }

        appSettings.setServiceRunning(true);
        sRunning = true;
        sContext = this;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The data initializer runs before the databases are opened below.
        new com.jallaren.cm.pm.data.DataInitializer(sContext).initialize();
        netRequest = new ContentHolder(
                new ContentValues());
        sNetManager = NetworkManager.getInstance(this);

        appSettings.registerPrefsListener(prefsChangeListener);
        AppConfig.channelCode = CommonUtil.getChannelCode(this);

        smsDb = SmsDB.getInstance();
        spamDb = CallLogDb.getInstance();

        // The need-import flag is cleared before the thread starts, so a later start does not
        // import again while this one runs.
        if (appSettings.needsInitialImport()) {
            appSettings.setImportRunning(true);
            appSettings.setNeedsInitialImport(false);
            new SubscribeThread(this).start();
        }

        if (!appSettings.isContactsSynced()) {
            appSettings.setImportRunning(true);
            new ConnectThread(this).start();
        }

        // The prefs helper is static, so an observer left by an earlier instance is detached
        // before the new one is attached.
        unregisterPrefsObserver();
        sPrefsHelper = new ContactSyncHelper();
        sPrefsListener = sPrefsHelper.createObserver(handler);
        sPrefsHelper.attachObserver(sPrefsListener);

        smsSender = SmsSender.getInstance(this);
        // hook an observer on the SMS provider, in place of the one an earlier start left
        unregisterSmsObserver();
        sObserver = smsSender.createSmsObserver(this, handler);
        smsSender.registerSmsObserver(sObserver);
        // Init contact helper
        contactsHelper = new ContactCounter();
        contactsHelper.init(this, handler);

        // NqCrypto is initialised with sContext before the data thread starts.
        NqCrypto.init(sContext);

        // Copies the bundled data and refreshes the cache off the service's thread.
        ServiceThread t2 = new ServiceThread(this);
        t2.start();

        notificationManager = (NotificationManager) this
                .getSystemService(NOTIFICATION_SERVICE);

        String deviceId = CommonUtil.getDeviceId(this);
        appSettings.setDeviceId(deviceId);

        // When a secondary id exists, it is stored as the channel code and the pending code is
        // cleared.
        String channelCode = CommonUtil.getSecondaryId(this);

        if (channelCode != null) {
            appSettings.setChannelCode(channelCode);
            appSettings.setPendingCode("");
        }

        if (sTimer == null) {
            sTimer = new Timer();
        }

        // true keeps the stored link times, so a restart does not push the alarms further away.
        scheduleAllAlarms(true);
        // The first check runs at once, then every 30 minutes.
        spamTimer.schedule(createSpamTimerTask(), 0,
                CommonUtil.intervalMillis(0, 30));
        scheduleSpamAlarm();
        // At start, unread spam brings the spam notice back if the notice setting is on.
        if (appSettings.isSpamNotifyEnabled() && smsDb.getUnreadSpamCount() > 0) {
            showNotification(R.string.filter_spam_sms_count,
                    R.drawable.im_logo);
        }
        // Register observer
        registerContactObserver();
        // listen phone state
        listenPhoneState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sRunning = false;
        // The SMS and prefs observers stay registered until the next start replaces them; alarms
        // stay set.
        appSettings.unregisterPrefsListener(prefsChangeListener);
        if (phoneStateListener != null) {
            ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener,
                    android.telephony.PhoneStateListener.LISTEN_NONE);
            phoneStateListener = null;
        }
        if (sContactObserver != null) {
            getContentResolver().unregisterContentObserver(sContactObserver);
            sContactObserver = null;
        }
        spamTimer.cancel();
    }

    /**
     * onStart routes each start intent by its extras. isShowUpd is checked on its own; after that
     * the branches are tested in order and only the first match runs. The default branch handles a
     * message from SmsReceiver plus any connect_alarm value.
     */
    @SuppressWarnings("deprecation")
    @Override
    /**
     * This is the entry of starting service
     *
     */
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (intent != null) {
            Bundle bundle = intent.getExtras();

            if (bundle.getBoolean("isShowUpd")) {
                showNotification(20,
                        R.drawable.im_logo);
            }

            String alarmType;
            if (bundle.getBoolean("start")) {
                String alarm = bundle.getString("SmsHandler");
                if (!TextUtils.isEmpty(alarm) && "SmsHandler".equals(alarm)) {
                    // The id arrives as a long and is narrowed to int for the provider calls.
                    int smsId = (int) bundle.getLong("_id");
                    int smsType = bundle.getInt("type");
                    String smsBody = bundle.getString("body");
                    String address = bundle.getString("address");
                    handleSmsEvent(smsId, smsType, smsBody, address);
                }
            } else if (bundle.getBoolean("receive_subcribe_sms")) {
                if (ControlService.sUiHandler != null) {
                    SubscribeMessage message = new SubscribeMessage();
                    message.content = bundle.getString("sms_content");
                    message.number = bundle.getString("sms_number");
                    ControlService.sUiHandler.sendMessage(ControlService.sUiHandler
                            .obtainMessage(402, message));
                }
            } else if (bundle.getBoolean("phone_state_change")) {
                String incomingNumber = bundle.getString("incomingNumber");
                int state = bundle.getInt("phoneState");
                int whichPhone = bundle.getInt("whichPhone");
                handlePhoneState(incomingNumber, whichPhone, state);
            } else if ("spam_sms_notification".equals(bundle
                    .getString("spam_sms_notification"))) {
                // On the same day as the last check, a notice is posted if today's range holds
                // unread spam; otherwise the daily alarm is re-armed from now.
                if (CommonUtil.isSameDay(appSettings.getLastCheckDate())) {
                    long startTime = CommonUtil.getDayStart();
                    long endTime = CommonUtil.getDayEnd();

                    if (smsDb.getTodayUnreadSpamCount(startTime, endTime) > 0) {
                        showNotification(R.string.filter_spam_sms_count,
                                R.drawable.im_logo);
                    }
                } else {
                    cancelSpamAlarm();
                    scheduleSpamAlarm();
                }
            } else if ("date_time_change_value".equals(bundle
                    .get("date_time_change_key"))) {
                com.jallaren.Logger.traceLog(new Exception(),
                        "--------------------------- Reset Alarm--------------- ");
                // After a date or time change, the daily alarm is re-armed and resetConnectAlarms
                // decides whether the link alarms move.
                cancelSpamAlarm();
                scheduleSpamAlarm();
                resetConnectAlarms();
            } else if ("app_update_bakcgroud".equals(bundle
                    .get("app_update_bakcgroud"))) {
                if (handler != null) {
                    handler.sendMessage(handler
                            .obtainMessage(2000));
                }
            } else {
                // Default branch: the message handed over by SmsReceiver is classified on a new
                // thread by SyncRunnable.
                phoneNumber = bundle.getString("phone");
                messageContent = bundle.getString("content");
                longTime = bundle.getLong("longTime");
                new Thread(null, syncTask, "JallaRenService_Service").start();

                alarmType = intent.getStringExtra("connect_alarm");
                // connect_alarm "1" checks billing support, and "3" runs the update check once on
                // a new Timer.
                if ("1".equals(alarmType)) {
                    checkBillingSupport();
                    Logger.traceLog(new Exception(), " alarmType: "
                            + alarmType);
                } else if ("2".equals(alarmType)) {
                }

                if ("3".equals(alarmType)) {
                    Timer timer = new Timer();
                    TimerTask task = new ConnectAlarmTask(this);
                    timer.schedule(task, 0);
                    Logger.traceLog(new Exception(), " alarmType: "
                            + alarmType);
                } else if ("4".equals(alarmType)) {
                }
            }
        }
    }

    /**
     * Classifies the message SmsReceiver handed over. Spam goes to the spam box and private
     * messages to the privacy space at once; their bodies are kept so that the copy the platform
     * still writes to the inbox is deleted there when the SMS observer reports it. The state tells
     * SmsReceiver whether to stop the broadcast.
     */
    static class SyncRunnable implements Runnable {
        private final ControlService service;

        SyncRunnable(ControlService service) {
            this.service = service;
        }

        public void run() {
            ControlService s = service;
            // Stays STATE_PASS unless a spam or private verdict is reached.
            int state = ServiceState.STATE_PASS;
            try {
                String number = s.phoneNumber;
                String body = s.messageContent;
                // A missing number or a null body leaves the state at pass.
                if (!TextUtils.isEmpty(number) && body != null) {
                    SmsInfo smsInfo = new SmsInfo();
                    smsInfo.number = number;
                    int action = s.resolveSmsAction(smsInfo, body);
                    if (action == ServiceState.ACTION_SPAM || action == ServiceState.ACTION_PRIVATE) {
                        long now = System.currentTimeMillis();
                        String sTime = new Timestamp(now).toString();
                        ContentValues values = new ContentValues();
                        values.put("body", body);
                        values.put("name", smsInfo.name);
                        values.put("address", number);
                        // Private goes to group 1 and spam to group 0, saved as unread and
                        // received (type 1).
                        values.put("groupid", action == ServiceState.ACTION_PRIVATE ? 1 : 0);
                        values.put("read", 0);
                        values.put("type", 1);
                        values.put("time", sTime.substring(0, sTime.lastIndexOf(':')));
                        values.put("date", now);
                        s.smsDb.createSms(values);
                        // The body is remembered, so the inbox copy that the observer reports
                        // later is deleted rather than saved again.
                        synchronized (pendingSmsContents) {
                            s.pendingSmsContents.add(body);
                        }
                        if (action == ServiceState.ACTION_PRIVATE) {
                            state = ServiceState.STATE_PRIVATE_NOTIFY;
                            s.lastSmsAddress = number;
                            // A notify type of 0 or 1 also picks the icon by index; 2 or more
                            // posts no notice.
                            if (s.appSettings.getPrivateNotifyType() < 2) {
                                s.showNotification(R.string.new_private_sms_notification,
                                        PrivacySetActivity.smallAlertIcons[s.appSettings.getPrivateNotifyType()]);
                            }
                        } else {
                            state = ServiceState.STATE_SAVE_SMS;
                            s.appSettings.setNeedRefresh(true);
                            if (s.appSettings.isSpamNotifyEnabled()) {
                                s.showNotification(R.string.filter_spam_sms_count, R.drawable.im_logo);
                            }
                        }
                    } else if (action == ServiceState.ACTION_CHEAT) {
                        // Cheat messages are not saved here; their body waits for handleSmsEvent
                        // to append the reminder.
                        synchronized (cheatSmsContents) {
                            s.cheatSmsContents.add(body);
                        }
                    }
                }
            } catch (RuntimeException e) {
                Logger.log(e, "sync");
            } finally {
                // The state is written before notifyAll, so every receiver waiting on
                // SmsReceiver.lock wakes to the final value, even when an exception escaped.
                sState = state;
                synchronized (SmsReceiver.lock) {
                    SmsReceiver.lock.notifyAll();
                }
            }
        }
    }

    /**
     * 401: a call was hung up (arg1 the action, arg2 the phone slot, obj the number): it is logged
     * and, when the user wants it, notified. 2000: check for an app update in the background; an
     * answer offering a new version is notified.
     */
    static class ServiceHandler extends Handler {
        private final ControlService service;

        ServiceHandler(ControlService service) {
            this.service = service;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            ControlService s = service;
            switch (msg.what) {
            case 401: {
                ContentValues values = new ContentValues();
                // Logs the hung-up call in group 1 as new. sCallerName was set by handlePhoneState
                // before the message was posted.
                values.put("phonenumber", (String) msg.obj);
                values.put("name", sCallerName);
                values.put("groupid", 1);
                values.put("new", 1);
                values.put("action", msg.arg1);
                values.put("slot", msg.arg2);
                values.put("date", System.currentTimeMillis());
                s.spamDb.insert(values);
                if (s.appSettings.isHangupNotifyOn()) {
                    s.showNotification(R.string.set_hangup_notify, R.drawable.im_logo);
                }
                break;
            }
            case 2000:
                // The reply returns to this handler as APP_UPDATE.
                sNetManager.startRequest(NetworkManager.APP_UPDATE, this, s.netRequest, true);
                break;
            case NetworkManager.APP_UPDATE:
                // A notice is posted only for an OK result whose content carries a Version tag.
                if (msg.arg1 == NetworkManager.RESULT_OK && ((ContentHolder) msg.obj).hasTag("Version")) {
                    s.showNotification(R.string.new_system_notification, R.drawable.im_logo);
                }
                break;
            case NetworkManager.YELLOW_PAGE_UPDATE:
                AppConfig.yellowPageUpdating = false;
                break;
            case ContactSyncHelper.MSG_CALL_LOG_CHANGED:
                // The move runs on a new thread, and only while privacy is on.
                if (s.appSettings.isPrivacyEnabled()) {
                    new Thread(new PrivateCallMover(s)).start();
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Moves the calls of private contacts out of the platform's call log into the privacy space,
     * clears the missed-call notice they left and notifies the private call.
     */
    static class PrivateCallMover implements Runnable {
        private final ControlService service;

        PrivateCallMover(ControlService service) {
            this.service = service;
        }

        public void run() {
            int moved = 0;
            // Each number in group 5 has its calls imported with this handler; the counts are
            // summed.
            for (Object o : BlackWhiteDb.getInstance().getNumbers(5)) {
                moved += CallLogDb.getInstance().importPrivateCalls((String) o, service.handler, 1);
            }
            // The missed-call notice is cleared and the private notice posted only when at least
            // one call moved.
            if (moved > 0) {
                service.cancelMissedCalls();
                if (service.appSettings.getPrivateNotifyType() < 2) {
                    service.showNotification(R.string.new_private_call_notification,
                            PrivacySetActivity.smallAlertIcons[service.appSettings.getPrivateNotifyType()]);
                }
            }
        }
    }

    /**
     * Turning the spam notification on or off arms or cancels the daily spam alarm.
     */
    static class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        private final ControlService service;

        PrefsChangeListener(ControlService service) {
            this.service = service;
        }

        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // Only the "spam_notify" key is acted on; every other key change is ignored.
            if ("spam_notify".equals(key)) {
                if (service.appSettings.isSpamNotifyEnabled()) {
                    service.scheduleSpamAlarm();
                } else {
                    service.cancelSpamAlarm();
                }
            }
        }
    }

    /**
     * Every 30 minutes: within the half hour after the daily reminder time, unread spam is
     * notified.
     */
    static class SpamCheckTask extends TimerTask {
        private final ControlService service;

        SpamCheckTask(ControlService service) {
            this.service = service;
        }

        public void run() {
            AppSettings settings = service.appSettings;
            // Returns early when the reminder is off or no unread spam exists.
            if (!settings.isDailySpamRemindOn() || service.smsDb.getUnreadSpamCount() == 0) {
                return;
            }
            // The setting is read as hours and minutes split on ':'. Example: "21:30" with a run
            // at 21:45 gives a delta of 15 minutes, inside [0, 30), so the notice is posted; at
            // 22:05 the delta is 35 minutes and nothing happens.
            String[] hm = settings.getDailySpamRemindTime().split(":");
            Calendar remind = Calendar.getInstance();
            remind.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0].trim()));
            remind.set(Calendar.MINUTE, Integer.parseInt(hm[1].trim()));
            long delta = System.currentTimeMillis() - remind.getTimeInMillis();
            if (delta >= 0 && delta < CommonUtil.intervalMillis(0, 30)) {
                service.showNotification(R.string.filter_spam_sms_count, R.drawable.im_logo);
            }
        }
    }

    /**
     * First start: the device's own numbers go into group 15.
     */
    static class SubscribeThread extends Thread {
        private final ControlService service;

        SubscribeThread(ControlService service) {
            this.service = service;
        }

        public void run() {
            service.importPhoneNumbers();
            // Clears the import flag onCreate raised, once the numbers are in.
            service.appSettings.setImportRunning(false);
        }
    }

    /**
     * Brings the names of the listed contacts in line with the contacts provider once.
     */
    static class ConnectThread extends Thread {
        private final ControlService service;

        ConnectThread(ControlService service) {
            this.service = service;
        }

        public void run() {
            service.syncContacts();
            // The synced flag is set after the pass, so later starts skip it.
            service.appSettings.setContactsSynced(true);
            service.appSettings.setImportRunning(false);
        }
    }

    /**
     * A change in the contacts provider refreshes the names of the listed contacts.
     */
    static class ContactObserver extends ContentObserver {
        private final ControlService service;

        ContactObserver(ControlService service, Handler handler) {
            super(handler);
            this.service = service;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Each change starts a new thread, so the database work stays off the observer's
            // handler thread.
            new Thread(new Runnable() {
                public void run() {
                    service.syncContacts();
                }
            }).start();
        }
    }

    /**
     * Puts the bundled rule data and pages into the app's files on first start and refreshes the
     * cache.
     */
    static class ServiceThread extends Thread {
        private final ControlService service;

        ServiceThread(ControlService service) {
            this.service = service;
        }

        public void run() {
            // The presence of dirty.dat marks that the copy has been done; the cache is refreshed
            // on every start.
            if (!service.getFileStreamPath("dirty.dat").exists()) {
                service.copyRawResources();
            }
            service.refreshCache();
        }
    }

    /**
     * The update alarm: asks the server for an app update and sets the next check.
     */
    static class ConnectAlarmTask extends TimerTask {
        private final ControlService service;

        ConnectAlarmTask(ControlService service) {
            this.service = service;
        }

        public void run() {
            // The reply arrives at the service handler as APP_UPDATE, and the UPD alarm is
            // re-armed seven days ahead within the usual window.
            sNetManager.startRequest(NetworkManager.APP_UPDATE, service.handler, service.netRequest, true);
            scheduleNextLink(service, service.appSettings, "android.intent.action.UPD",
                    CommonUtil.nextTimeMillis(7, service.getAlarmTimeWindow()));
        }
    }

    /**
     * Stores the market's answer on subscription and in-app support, then releases the market.
     */
    static class BillingCallback implements BillingHelper.Listener {
        private final ControlService service;
        private final android.app.Activity activity;
        private final Handler handler;
        private final AppSettings settings;
        private final BillingHelper billingHelper;
        private final Timer timer;

        BillingCallback(ControlService service, android.app.Activity activity, Handler handler,
                AppSettings settings, BillingHelper billingHelper, Timer timer) {
            this.service = service;
            this.activity = activity;
            this.handler = handler;
            this.settings = settings;
            this.billingHelper = billingHelper;
            this.timer = timer;
        }

        public void onBillingSupported(String itemType, boolean supported) {
            // Any item type other than "subs" is stored as in-app support.
            if ("subs".equals(itemType)) {
                settings.setSubsSupported(supported);
            } else {
                settings.setInappSupported(supported);
            }
            // The first answer cancels the timeout timer and releases the billing connection.
            timer.cancel();
            billingHelper.unbind();
        }

        public void onPurchaseResult(String productId, boolean purchased) {
            // Purchase results are only logged.
            Logger.log("purchase " + productId + ": " + purchased);
        }
    }

    /**
     * The market gave no answer: neither subscriptions nor in-app items are supported.
     */
    static class BillingTimeoutTask extends TimerTask {
        private final ControlService service;

        BillingTimeoutTask(ControlService service) {
            this.service = service;
        }

        public void run() {
            // These writes go through the service's own AppSettings.
            service.appSettings.setSubsSupported(false);
            service.appSettings.setInappSupported(false);
        }
    }

    /**
     * sCache holds the black-listed numbers.
     */
    static class CacheRefresher {
        static void refresh(Context context) {
            // Group 11 numbers replace the whole cache while its lock is held, so readers never
            // see a half-filled list.
            Vector numbers = BlackWhiteDb.getInstance().getNumbers(11);
            synchronized (sCache) {
                sCache.clear();
                sCache.addAll(numbers);
            }
        }
    }
}
