/*
 * Runs a network backup of the phone's contacts as a chain of steps driven through handleMessage,
 * which switches on msg.arg1. A ContactBackupThread writes the contacts to a file, and
 * ReadPrivateDataRunnable then writes the private data (black and white lists). Each step ends
 * with an arg1 10 message, and messageStep counts these so that the second one starts
 * UploadRunnable on its own thread. The upload result returns through dispatchState. On success it
 * posts BackupDoneRunnable to record and announce the backup; a network error becomes the arg1 7
 * retry dialog. Cancelling (arg1 5, Back, onProgressStart) stops the workers, and CleanupThread
 * deletes the written files after each ending.
 */
package com.jallaren.cm.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.jallaren.CommonUtil;
import com.jallaren.Logger;
import com.jallaren.cm.common.BrowserUtil;
import com.jallaren.cm.common.ProgDlgActivity;
import com.jallaren.cm.common.ProgressHelper;
import com.jallaren.cm.net.NetworkClient;
import com.jallaren.cm.net.NetworkManager;
import com.jallaren.cm.net.response.ContentHolder;
import com.jallaren.cm.settings.AppSettings;
import com.jallaren.mm.R;

import java.io.File;
import java.io.IOException;

public class NetworkBackupDoing extends ProgDlgActivity {
    /**
     * Target of the private data step; onCreate sets it to files/private_data and CleanupThread
     * deletes it again.
     */
    File backupFile = null;
    int blackListCount;
    /**
     * Kept so that onProgressStart and Back can cancel the running contacts read; it is set to
     * null after cancelling.
     */
    ContactBackupThread contactBackupThread = null;
    /**
     * UploadRunnable's constructor assigns this before its thread starts, so a cancel during the
     * upload can reach it.
     */
    ContactUploadTask contactUploadTask = null;
    int contactCount;
    /**
     * Case 3 stores the date and contact count of the last successful backup here.
     */
    AppSettings contactRecord;
    int firstResultCount;
    String backupFilePath;
    ContentHolder netRequest;
    NetworkManager networkTask = null;
    AlertDialog alertDialog;
    /**
     * Total size with its unit, as computed in case 1, e.g. 10KB.
     */
    String mProgressMaxText = null;
    int expectedBlackCount = -1;
    int expectedCount = -1;
    int expectedWhiteCount = -1;
    /**
     * First progress value sent in case 1: 1 when sizes are shown in KB, 10 when they are shown in
     * bytes.
     */
    private int progressStep = 0;
    /**
     * Set to 1024 or 1 in case 1. Case 9 divides every reported byte count by it, so case 1 has to
     * come before any arg1 9 message.
     */
    protected int unitDivisor;
    protected String unitSuffix;
    /**
     * Counts finished read steps. It is 0 before the contacts are read and 1 after them, or when
     * an arg1 7 message with arg2 1 skips them. It is 2 when both parts are read and the upload
     * starts. RetryListener sets it back to 0.
     */
    int messageStep = 0;
    /**
     * Used by the network error dialog of case 7; it starts the whole backup again.
     */
    final DialogInterface.OnClickListener retryListener =
            new RetryListener(this);

    /**
     * Takes the upload result on the main thread. When active is false (the user cancelled in case
     * 5), only the first message is sent, so a late result shows no dialog. A network error
     * becomes an arg1 7 message passed straight to handleMessage, so it gets the same retry dialog
     * as a read failure. Any other result that is not OK only triggers cleanup.
     */
    private void dispatchState(int state) {
        BrowserUtil.sendWhat(handler, 10);

        if (active) {
            if (state == NetworkManager.RESULT_OK) {
                handler.post(new BackupDoneRunnable(this));
            } else if (state == NetworkManager.RESULT_NETWORK_ERROR) {
                Message confirmMsg = new Message();
                confirmMsg.arg1 = 7;
                confirmMsg.obj = getString(R.string.SEND_RECEIVE_ERROR);
                handleMessage(confirmMsg);
            }

            // Runs for success and errors alike, because the written files are not used again once
            // the upload has returned.
            startCleanup();
        }
    }

    final OnClickListener cancelListener2 =
            new CancelClickListener(this);

    /**
     * Asks ContactAccount for the file the contacts are written to. An empty path ends the attempt
     * with a failure dialog, and no worker starts. Otherwise a new progress dialog is made and the
     * contacts read is posted to the handler, so it runs after the current message. Called from
     * onCreate, from the optdlg question's OK button and from RetryListener.
     */
    final void startBackup() {
        this.backupFilePath = ContactAccount.getBackupFilePath(this);

        Logger.debug("ccscscs=" + this.backupFilePath);
        if (TextUtils.isEmpty(this.backupFilePath)) {
            BrowserUtil.showDialog(this,
                    getString(R.string.text_fail_create_file, this.backupFilePath),
                    R.string.label_tip, this.alertDialog);
        } else {
            dialog = new ProgressHelper(this,
                    R.string.text_backuping_contact, handler, true);

            Logger.debug("8888888888");
            handler.post(new ReadContactsRunnable(this));
        }
    }

    /**
     * Shared exit of every close path. It finishes and clears the activity held in the static
     * backupActivity, dismisses both dialogs and finally finishes this activity.
     */
    final void closeAll() {
        if (backupActivity != null) {
            backupActivity.finish();
            backupActivity = null;
        }

        if (dialog != null) {
            dialog.dismiss();
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        finish();
    }

    /**
     * Forwards each message to handleMessage on the main looper, so the dialog and view changes
     * made there happen on the main thread.
     */
    Handler handler2 = new BackupHandler(this);

    /**
     * arg1 picks the step. 1 sets up the size display, 9 updates progress, 10 ends a read step, 3
     * records a finished backup, 7 reports a failure and 5 cancels. Any other value is reported as
     * unprocessed.
     */
    @Override
    protected void handleMessage(Message msg) {
        int state = msg.arg1;

        int lastValue = 0;

        OnClickListener cancelListener = new CancelClickListener(this);

        switch (state) {
            case 1:
                // Example: arg2 10240 bytes gives unitDivisor 1024, mProgressMax 10 and the text
                // 10KB. arg2 900 stays in bytes, with mProgressMax 900.
                totalSize = msg.arg2;
                // sizes above 2 KB are shown in KB
                if (totalSize > 2048) {
                    this.unitDivisor = 1024;
                    this.unitSuffix = "KB";
                } else {
                    this.unitDivisor = 1;
                    this.unitSuffix = "B";
                }

                mProgressMax = totalSize / this.unitDivisor;

                this.mProgressMaxText = mProgressMax + this.unitSuffix;
                Logger.debug("mProgressMax=" + mProgressMax + this.unitSuffix);

                // In KB the first step is 1 of mProgressMax, so the title is its share: with
                // mProgressMax 10, 100 * 1 / 10 gives 10%. mProgressMax is at least 2 here because
                // totalSize is above 2048. In bytes, a fixed 5% and 10B are shown instead.
                if (this.unitDivisor == 1024) {
                    this.progressStep = 1;
                    int percent = (100 * this.progressStep) /
                            mProgressMax;

                    title = percent + "%";
                    subtitle = this.progressStep + this.unitSuffix;
                } else {
                    title = "5%";
                    subtitle = "10" + this.unitSuffix;

                    this.progressStep = 10;
                }

                BrowserUtil.sendProgress(handler,
                        15, mProgressMax,
                        this.progressStep);

                if (dialog != null) {
                    dialog.setMax(mProgressMax);
                    // The bar starts at 5 whatever progressStep is.
                    dialog.setProgress(5);

                    if (!TextUtils.isEmpty(title)) {
                        dialog.setTitle(title);
                    }

                    if (!TextUtils.isEmpty(subtitle)) {
                        dialog.setSubtitle(subtitle);
                    }
                }

                break;

            case 3:
                // record the backup time and contact count
                SharedPreferences p = getSharedPreferences("contact",
                        MODE_PRIVATE);
                // The full now() string is stored. The backup date below keeps only the part
                // before its first space.
                p.edit().putString("last_network_backup_time", CommonUtil.now()).commit();
                String now = CommonUtil.now();
                String date = now.substring(0, now.indexOf(" "));

                contactRecord.setBackupDate(date);
                contactRecord.setBackupCount(this.contactCount);

                break;

            case 7:

                // arg2 1 means the contacts step is skipped. messageStep moves to 1 as if that
                // step had finished, so the next arg1 10 is read as the private data result and
                // then starts the upload.
                if (msg.arg2 == 1) {
                    this.messageStep++;
                    getString(R.string.backup_net_break_text);
                    dialog = new ProgressHelper(this,
                            R.string.text_backuping_private_data, handler, true);
                    handler.post(new ReadPrivateDataInNewDialogRunnable(this));
                } else {
                    // The dialog is shown only while cancelable holds, that is, after onResume and
                    // before Back or onDestroy. Cleanup runs either way.
                    if (this.cancelable) {
                        String errorMessage = (String) msg.obj;

                        Logger.error(new Exception(), " msg.obj "
                                + errorMessage);

                        // The generic send/receive text is swapped for the backup-specific network
                        // break text.
                        if (getString(R.string.SEND_RECEIVE_ERROR).equals(errorMessage)) {
                            errorMessage = getString(R.string.backup_net_break_text);
                        }

                        BrowserUtil.showDialog(this, errorMessage, R.string.backup_net_break,
                                retryListener, cancelListener, this.alertDialog);
                    }

                    startCleanup();
                }

                break;

            case 9:
                // Example: arg2 5120 with unitDivisor 1024 and mProgressMax 10 gives lastValue 5,
                // 50 and the title 49%. One is taken off any positive percent, so the title shows
                // at most 99% while bytes are still reported.
                lastValue = msg.arg2 / this.unitDivisor;

                // The division is done in float, so a zero mProgressMax gives no
                // ArithmeticException.
                int percent = (int) ((float) (lastValue * 100) / mProgressMax);

                if (percent > 100) {
                    percent = 100;
                }

                if (percent > 0) {
                    percent = percent - 1;
                }

                title = percent + "%";

                if (lastValue > totalSize) {
                    lastValue = totalSize / this.unitDivisor;
                }

                subtitle = lastValue + this.unitSuffix;

                if (this.cancelable) {
                    if (dialog != null) {
                        dialog.setProgress(lastValue);
                        Logger.debug("*********" + lastValue);

                        if (!TextUtils.isEmpty(title)) {
                            dialog.setTitle(title);
                        }

                        if (!TextUtils.isEmpty(subtitle)) {
                            dialog.setSubtitle(subtitle);
                        }
                    }
                }

                break;

            case 10:

                // The counts are taken only once per step, each only while its field is still 0:
                // contactCount on the first report, and the private result with the list counts on
                // the second.
                if ((this.contactCount == 0) && (this.messageStep == 0)) {
                    this.contactCount = msg.arg2;
                }

                if ((this.firstResultCount == 0) && (this.messageStep == 1)) {
                    this.firstResultCount = msg.arg2;

                    Bundle data = msg.getData();
                    this.blackListCount = data.getInt("blackListCount");
                    this.whiteListCount = data.getInt("whiteListCount");
                }

                this.expectedCount = this.contactCount;
                this.expectedBlackCount = this.blackListCount;
                this.expectedWhiteCount = this.whiteListCount;
                this.messageStep = this.messageStep + 1;

                // Once the contacts are done, the private data read is posted; it reports arg1 10
                // again.
                if (this.messageStep == 1) {
                    handler.post(new ReadPrivateDataRunnable(this));
                }

                // both parts are read: start the upload
                if (this.messageStep == 2) {
                    Logger.debug("bbbbb" + this.messageStep);
                    Logger.debug("mProgTextDialog=" + dialog);

                    // The reading dialog is cleared and closed before the uploading dialog
                    // replaces it, and the screen orientation is unlocked.
                    if (this.cancelable && (dialog != null)) {
                        this.title = "";
                        this.dialog.setTitle(this.title);

                        this.subtitle = "";
                        this.dialog.setSubtitle(this.subtitle);

                        Logger.debug("ssssss");
                        dialog.cancel();

                        dialog = null;
                    }

                    unlockOrientation();

                    dialog = new ProgressHelper(this,
                            R.string.text_uploading, handler, true);

                    if (handler != null) {
                        BrowserUtil.sendWhat(handler, 6);

                        // The upload blocks, so it runs on its own thread; msg carries the private
                        // entry count in arg2.
                        new Thread(new UploadRunnable(this, msg)).start();
                    }
                }

                break;

            // active is cleared first so that dispatchState ignores an upload result that still
            // arrives. onProgressStart cancels the network task, the read thread and the upload
            // task. The screen then closes with a toast near the bottom.
            case 5:
                active = false;

                onProgressStart();

                if (networkTask != null) {
                    networkTask.cancel(taskId);
                }

                closeAll();

                Toast success = Toast.makeText(this, R.string.text_backup_cantact_cancel,
                        Toast.LENGTH_SHORT);
                success.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
                success.show();

                startCleanup();

                break;

            // An unknown arg1 ends the backup: the dialog shows the value, and the files are
            // removed.
            default:
                BrowserUtil.sendWhat(handler, 4);
                BrowserUtil.sendWhat(handler, 10);

                if (cancelable) {
                    BrowserUtil.showDialog(this,
                            (CharSequence) getString(
                                    R.string.text_unprocess_message, msg.arg1),
                            R.string.label_tip, this.alertDialog);
                }

                startCleanup();

                break;
        }
    }

    /**
     * Stops the workers this screen started before the base class runs. The thread and task
     * references are cleared, so a second call finds nothing more to stop there.
     */
    @Override
    protected void onProgressStart() {
        if (networkTask != null) {
            networkTask.cancel(taskId);
        }

        if (contactBackupThread != null) {
            contactBackupThread.cancel();
            contactBackupThread = null;
        }

        if (this.contactUploadTask != null) {
            this.contactUploadTask.cancel();
            this.contactUploadTask = null;
        }

        super.onProgressStart();
    }

    /**
     * Deletion runs on a new thread each time, so the caller on the main thread does not wait for
     * it.
     */
    public void startCleanup() {
        CleanupThread ct = new CleanupThread(this);
        ct.start();
    }

    /**
     * The vCard file in app storage is emptied by deleting and recreating it; a failed create is
     * only printed. NetworkClient.handler is pointed at this screen's handler until CleanupThread
     * releases it. The orientation is fixed to the current one: portrait when the width does not
     * exceed the height, otherwise landscape.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        File f = getFileStreamPath("jallaren_network.vcf");

        if (f.exists()) {
            if (f.isFile()) {
                f.delete();
            }
        }

        try {
            f.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        NetworkClient.handler = this.handler;

        this.contactRecord = new AppSettings();
        this.backupFile = getFileStreamPath("private_data");

        this.netRequest = new ContentHolder(new ContentValues());
        this.networkTask = NetworkManager.getInstance(this);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.cancelable = true;

        new ProgressHelper(this,
                R.string.text_backuping_contact, this.handler, true);

        DisplayMetrics dMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dMetrics);

        if (dMetrics.widthPixels <= dMetrics.heightPixels) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        Intent i = getIntent();

        // With the optdlg extra, the user confirms first. OK starts the backup, while the other
        // button or cancelling the dialog closes the screen.
        if (i.getBooleanExtra("optdlg", false)) {
            OnClickListener okListener = new OptionConfirmListener(this);
            OnClickListener cancelListener = new CancelClickListener(this);
            OnCancelListener viewListener = new CancelClickListener(this);

            String message1 = getString(R.string.text_is_backup_to_network_atonce1) +
                    "\n" + getString(R.string.text_is_backup_to_network_atonce2);

            if (this.cancelable) {
                BrowserUtil.showDialog(this, message1,
                        R.string.backup_contact_tip, okListener,
                        cancelListener, viewListener, this.alertDialog);
            }
        } else {
            startBackup();
        }
    }

    @Override
    protected void onDestroy() {
        // cancelable is cleared so that handleMessage shows no more dialogs on a destroyed
        // activity; then the files are removed.
        this.cancelable = false;

        startCleanup();
        super.onDestroy();
    }

    /**
     * Back clears cancelable, so later messages show no dialogs. It then stops the network task
     * and the contacts read before the default key handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            this.cancelable = false;

            if (networkTask != null) {
                networkTask.cancel(taskId);
            }

            if (contactBackupThread != null) {
                contactBackupThread.cancel();
                contactBackupThread = null;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (this.alertDialog != null) {
            this.alertDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        // Dialogs are allowed again each time the screen returns to the foreground, even after
        // Back cleared cancelable.
        this.cancelable = true;
        super.onResume();
    }

    protected int mProgressMax;

    int whiteListCount = 0;
    /**
     * Cleared only by a cancel (case 5) and set again by RetryListener.
     */
    private boolean active = true;
    /**
     * Another activity of the backup flow; closeAll finishes it when it is set.
     */
    public static Activity backupActivity = null;
    long taskId = -1;
    /**
     * Total size in bytes, from the arg1 1 message.
     */
    int totalSize = 0;

    /** Retry of the network-error dialog: the backup starts over. */
    static class RetryListener implements OnClickListener {
        final NetworkBackupDoing a;
        RetryListener(NetworkBackupDoing a) { this.a = a; }
        /**
         * Resets active, the step counter and the counts that case 10 fills only while they are 0,
         * so the new attempt records them again.
         */
        public void onClick(DialogInterface d, int which) {
            a.active = true;
            a.messageStep = 0;
            a.contactCount = 0;
            a.firstResultCount = 0;
            a.cancelable = true;
            a.startBackup();
        }
    }

    /** Closes the screen, from a dialog button or a cancelled dialog. */
    static class CancelClickListener implements OnClickListener, DialogInterface.OnCancelListener {
        final NetworkBackupDoing a;
        CancelClickListener(NetworkBackupDoing a) { this.a = a; }
        public void onClick(DialogInterface d, int which) {
            a.closeAll();
        }
        public void onCancel(DialogInterface d) {
            a.closeAll();
        }
    }

    /**
     * OK button of the optdlg question; it starts the backup.
     */
    static class OptionConfirmListener implements OnClickListener {
        final NetworkBackupDoing a;
        OptionConfirmListener(NetworkBackupDoing a) { this.a = a; }
        public void onClick(DialogInterface d, int which) {
            a.startBackup();
        }
    }

    /** Shows the reading dialog and starts reading the contacts. */
    static class ReadContactsRunnable implements Runnable {
        final NetworkBackupDoing a;
        ReadContactsRunnable(NetworkBackupDoing a) { this.a = a; }
        public void run() {
            BrowserUtil.sendWhat(a.handler, 6);
            // The reference is kept so that cancelling can stop the thread; the thread gets the
            // handler and the current dialog.
            a.contactBackupThread = new ContactBackupThread(a.backupFilePath, a, a.handler, (ProgressHelper) a.dialog);
            a.contactBackupThread.start();
        }
    }

    /** Reads the private data (black and white lists) after the contacts. */
    static class ReadPrivateDataRunnable implements Runnable {
        final NetworkBackupDoing a;
        ReadPrivateDataRunnable(NetworkBackupDoing a) { this.a = a; }
        public void run() {
            if (a.dialog != null) {
                a.dialog.setMessage(a.getString(R.string.text_backuping_private_data));
            }
            // The lists are written on a new thread, so the main thread is not held while they are
            // written.
            new Thread(() -> ContactBackupThread.writePrivateData(a.backupFile, a.handler)).start();
        }
    }

    /** The same step when the contacts step was skipped: its new dialog is shown first. */
    static class ReadPrivateDataInNewDialogRunnable extends ReadPrivateDataRunnable {
        ReadPrivateDataInNewDialogRunnable(NetworkBackupDoing a) { super(a); }
        public void run() {
            // Sends 6 for the dialog made in case 7, then runs the shared step.
            BrowserUtil.sendWhat(a.handler, 6);
            super.run();
        }
    }

    /** The upload, on its own thread; its result goes to dispatchState on the main thread. */
    static class UploadRunnable implements Runnable {
        final NetworkBackupDoing a;
        final int privateCount;
        final ContactUploadTask task;
        /**
         * The task is created and stored in the constructor, on the main thread, so it can be
         * cancelled before the worker starts.
         */
        UploadRunnable(NetworkBackupDoing a, Message msg) {
            this.a = a;
            privateCount = msg.arg2;
            task = new ContactUploadTask(a, a.handler);
            a.contactUploadTask = task;
        }
        public void run() {
            Logger.debug("uploading, private entries: " + privateCount);
            // upload blocks this worker thread. runOnUiThread hands the result to dispatchState,
            // which works with dialogs and so must run on the main thread.
            final int result = task.upload();
            a.runOnUiThread(() -> a.dispatchState(result));
        }
    }

    /** The backup is stored: record it and tell the user. */
    static class BackupDoneRunnable implements Runnable {
        final NetworkBackupDoing a;
        BackupDoneRunnable(NetworkBackupDoing a) { this.a = a; }
        public void run() {
            // A message with arg1 3, handled by case 3, which stores the backup time, the date and
            // the contact count.
            a.handler.sendMessage(a.handler.obtainMessage(12, 3, 0));
            if (a.cancelable) {
                BrowserUtil.showDialog(a, a.getString(R.string.text_backup_success, a.contactCount),
                        R.string.backup_contact_tip, new CancelClickListener(a), a.alertDialog);
            }
        }
    }

    /** Removes the backup's files and gives up the transfer reports. */
    static class CleanupThread extends Thread {
        final NetworkBackupDoing a;
        CleanupThread(NetworkBackupDoing a) { this.a = a; }
        public void run() {
            // NetworkClient.handler is released only if it still points at this screen's handler,
            // so any other handler stays in place.
            if (NetworkClient.handler == a.handler) {
                NetworkClient.handler = null;
            }
            if (a.backupFile != null) {
                a.backupFile.delete();
            }
            // The contacts file exists only when startBackup got a non-empty path.
            if (!TextUtils.isEmpty(a.backupFilePath)) {
                new File(a.backupFilePath).delete();
            }
        }
    }

    static class BackupHandler extends Handler {
        final NetworkBackupDoing a;
        BackupHandler(NetworkBackupDoing a) {
            super(android.os.Looper.getMainLooper());
            this.a = a;
        }
        public void handleMessage(Message msg) {
            a.handleMessage(msg);
        }
    }
}
