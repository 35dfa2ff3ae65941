/*
 * Restores contacts and private data from a network backup as a chain of messages handled by
 * handleMessage, which switches on msg.arg1. After the user confirms, startDownload fetches the
 * vCard into files/contmp.vcf on a worker thread. Its arg1 2 report starts ContactRestoreThread,
 * which adds only contacts whose names the phone does not already have. That thread's arg1 10
 * report starts RestoreWorker, which downloads and adds the black and white list entries and
 * reports arg1 10 again. messageStep tells the two reports apart, and the second one shows the
 * summary. Failures report arg1 7 with a retry dialog, cancelling reports arg1 5, and
 * CleanupThread removes the downloaded files.
 */
package com.jallaren.cm.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;

import com.jallaren.Base64Helper;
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

public class NetworkRestoreDoing extends ProgDlgActivity {
    private AppSettings appSettings;
    private AlertDialog alertDialog;
    /**
     * Download size in the chosen unit; the summary also uses it as the traffic figure.
     */
    private int progressMax = 0;
    /**
     * Bar maximum of 100, used when the announced size is above 100.
     */
    private int progressCap = 0;
    private ContactRestoreThread restoreThread = null;
    /**
     * Set by RestoreStartRunnable; onProgressStart cancels and clears it.
     */
    RestoreWorker restoreWorker;
    /**
     * Set by a failure and by the final summary. While it is set, onProgressStart no longer
     * cancels the workers. RestoreRetryListener clears it.
     */
    private boolean transferFailed = false;
    public String sizeLabel = "B";
    public int unitDivisor = 1;
    /**
     * 0 until the contacts are restored, 1 while the private data is restored, and 2 once both
     * have reported.
     */
    private int messageStep = 0;

    /**
     * A missing or unreadable file is reported through the handler as arg1 7, and the thread does
     * not start. An empty path from a failed getCanonicalPath ends up here too. The thread is
     * given path + _final and renames the file itself before reading it.
     */
    private void restoreFrom(String path) {
        File f = new File(path);

        if (!f.exists() || !f.canRead()) {
            Message restoreFailed = new Message();
            restoreFailed.what = 12;
            restoreFailed.arg1 = 7;
            restoreFailed.obj = this.getString(
                    R.string.text_contact_not_exist, path);
            handler.sendMessage(restoreFailed);
        } else {
            this.dialog = new ProgressHelper(this,
                    R.string.text_restoring_contact, handler, false);
            BrowserUtil.sendWhat(handler, 6);
            this.restoreThread = new ContactRestoreThread(path + "_final",
                    this, handler, this.dialog);

            this.restoreThread.start();
        }
    }

    /**
     * The arg1 1 message with arg2 100 sets up the bar before any data arrives: case 1 stays in
     * bytes with a maximum of 100. The request carries the content type, the stored user name and
     * the Base64 form of the stored password from the contact preferences. The download runs on a
     * worker thread and reports arg1 2 or arg1 7.
     */
    final void startDownload() {
        dialog = new ProgressHelper(this,
                R.string.text_downloading, handler, false);
        BrowserUtil.sendWhat(handler, 6);

        Message downloadMsg = new Message();
        downloadMsg.what = 12;
        downloadMsg.arg1 = 1;
        downloadMsg.arg2 = 100;
        handler.sendMessage(downloadMsg);

        netRequest.values.put("ContentType", "CM_VCARD");
        netRequest.values.put("Username",
                BrowserUtil.getPreference(this, "contact",
                        "user"));
        netRequest.values.put("Password",
                Base64Helper.encode(BrowserUtil.getPreference(this, "contact",
                        "password")));

        new NetworkClient(handler);
        new Thread(new ContactDownloadRunnable(this)).start();
    }

    /**
     * Shared exit: it finishes and clears the activity held in the static restoreActivity,
     * dismisses both dialogs and then finishes this activity.
     */
    final void closeAll() {
        if (restoreActivity != null) {
            restoreActivity.finish();
            restoreActivity = null;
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
     * Number of contacts restored, saved when the contacts step reports. The cancel hint in case 5
     * uses it in place of arg2 when it is not 0.
     */
    int expectedCount = 0;

    /**
     * Counts cancels after the file was ready; at 2, the cancel and success dialogs stop
     * appearing.
     */
    private int retryCount = 0;

    /**
     * arg1 picks the step, and arg2 carries its number: a byte count or a result count.
     */
    @Override
    protected void handleMessage(Message msg) {
        int state = msg.arg1;
        int total = msg.arg2;
        String errorMessage = "";

        int lastValue = 0;
        // cancelListener starts the download again; okListener and noSureListener both close the
        // screen.
        OnClickListener cancelListener = new RestoreRetryListener(this);
        OnClickListener okListener = new CloseListener(this);
        OnClickListener noSureListener = new CloseListener(this);

        switch (state) {
            case 1:
                // sizes above 2 KB are shown in KB
                if (total > 2048) {
                    this.unitDivisor = 1024;
                    this.sizeLabel = "KB";
                } else {
                    this.unitDivisor = 1;
                    this.sizeLabel = "B";
                }

                this.progressMax = total / this.unitDivisor;

                // These start texts are fixed and always in bytes, whatever unit was chosen.
                title = "5%";
                subtitle = 10 + "B";

                // A size above 100 bytes uses a fixed bar of 100; otherwise the bar runs to
                // progressMax. From startDownload the total is 100, so the bar gets a maximum of
                // 100 and starts at progressValue 5.
                if (total > 100) {
                    this.progressCap = 100;
                    BrowserUtil.sendProgress(handler, 15,
                            this.progressCap, this.progressValue);

                    if (dialog != null) {
                        dialog.setMax(this.progressCap);
                        dialog.setProgress(this.progressValue);

                        if (!TextUtils.isEmpty(title)) {
                            dialog.setTitle(title);
                        }

                        if (!TextUtils.isEmpty(subtitle)) {
                            dialog.setSubtitle(subtitle);
                        }
                    }
                } else {
                    BrowserUtil.sendProgress(handler, 15,
                            this.progressMax, this.progressValue);

                    if (dialog != null) {
                        dialog.setMax(progressMax);
                        dialog.setProgress(this.progressValue);

                        if (!TextUtils.isEmpty(title)) {
                            dialog.setTitle(title);
                        }

                        if (!TextUtils.isEmpty(subtitle)) {
                            dialog.setSubtitle(subtitle);
                        }
                    }
                }

                break;

            case 2:
                // download finished: restore from the downloaded file
                if (this.cancelable && (dialog != null)) {
                    title = "";
                    dialog.setTitle(title);

                    subtitle = "";
                    dialog.setSubtitle(subtitle);
                }

                unlockOrientation();

                // The restore starts only while cancelable holds. fileReady then tells case 5 that
                // a cancel should report the restored count instead of just closing.
                if (this.cancelable) {
                    // ContactDownloadRunnable stored the download at files/contmp.vcf.
                    File ret = getFileStreamPath("contmp.vcf");
                    String filePath;

                    try {
                        filePath = ret.getCanonicalPath();
                    } catch (IOException e) {
                        filePath = "";

                        e.printStackTrace();
                    }

                    this.restoreFrom(filePath);
                    this.fileReady = true;
                }

                break;

            case 7:
                // transferFailed stops onProgressStart from cancelling anything more. The dialog's
                // first button closes the screen, and the second starts the download again.
                transferFailed = true;

                errorMessage = (String) msg.obj;

                // The generic send/receive text becomes the restore-specific network break text.
                if (errorMessage.equals(
                            this.getString(R.string.SEND_RECEIVE_ERROR))) {
                    errorMessage = getString(R.string.restore_net_break);
                }

                if (this.cancelable) {
                    BrowserUtil.sendWhat(handler, 4);
                    BrowserUtil.sendWhat(handler, 10);

                    BrowserUtil.showDialog(this, errorMessage,
                            R.string.restore_net_break_tip, noSureListener,
                            cancelListener, this.alertDialog);
                }

                startCleanup();

                break;

            case 9:
                // Example: total 5120, unitDivisor 1024 and progressMax 10 give lastValue 5 and
                // 50%. The title changes only above 5%, so the 5% start text stays until then, and
                // it stops at 99%.
                lastValue = total / this.unitDivisor;

                int percent = (int) ((float) (lastValue * 100) / this.progressMax);

                if (percent > 5) {
                    if (percent > 99) {
                        percent = 99;
                    }

                    title = percent + "%";

                    subtitle = lastValue + this.sizeLabel;

                    if (this.cancelable) {
                        if (dialog != null) {
                            dialog.setMax(this.progressMax);
                            dialog.setProgress(lastValue);

                            if (!TextUtils.isEmpty(title)) {
                                dialog.setTitle(title);
                            }

                            if (!TextUtils.isEmpty(subtitle)) {
                                dialog.setSubtitle(subtitle);
                            }
                        }
                    }
                }

                break;

            case 10:

                // The first report comes from ContactRestoreThread, with the restored count in
                // arg2 and the failed count in obj. The second comes from RestoreWorker, with the
                // entry count in arg2 and the list counts in the bundle. Each is taken only while
                // its field is still 0.
                if ((this.contactCount == 0) && (this.messageStep == 0)) {
                    this.contactCount = total;
                    this.failCount = (Integer) msg.obj;
                }

                if ((this.resultCount == 0) && (this.messageStep == 1)) {
                    this.resultCount = total;

                    Bundle data = msg.getData();
                    this.groupContactCount = data.getInt("groupContactCount");

                    this.blackCount = data.getInt("blackListCount");

                    this.whiteCount = data.getInt("whiteListCount");
                }

                int restoredCount = this.contactCount;
                int failedCount = this.failCount;
                int fonCount = this.resultCount;
                int blockedCount = blackCount;
                int whiteCount = this.whiteCount;
                // progressMax with its unit. String concatenation never gives null, so the traffic
                // line below is always added.
                String trafficInfo = this.progressMax + this.sizeLabel;

                this.messageStep = this.messageStep + 1;

                // With the contacts done, the private data restore is posted.
                if (this.messageStep == 1) {
                    this.expectedCount = restoredCount;
                    handler.post(new RestoreStartRunnable(this));
                }

                // both parts are restored: show the result
                if (this.messageStep == 2) {
                    // transferFailed is set on success too, so a later onProgressStart no longer
                    // cancels anything.
                    this.transferFailed = true;

                    if ((restoredCount == 0) && (fonCount == 0)) {
                        errorMessage = this.getString(
                                R.string.text_error_no_restore_contact);

                        if (this.cancelable) {
                            BrowserUtil.showDialog(this, errorMessage,
                                    R.string.label_tip, noSureListener,
                                    cancelListener, this.alertDialog);
                        }
                    } else {
                        // Example: 12 contacts, 3 black entries, 0 white entries and 1 failure
                        // give the hint, then the contact, black and failure lines, then the
                        // traffic line. Counts of zero are left out.
                        StringBuilder message = new StringBuilder(
                                getString(
                                        R.string.text_resotre_contact_succ_result_hint));

                        if (restoredCount != 0) {
                            message.append(getString(
                                    R.string.text_resotre_contact_succ_result_contact,
                                    restoredCount));
                        }

                        if (blockedCount != 0) {
                            message.append(getString(
                                    R.string.text_resotre_contact_succ_result_black,
                                    blockedCount));
                        }

                        if (whiteCount != 0) {
                            message.append(getString(
                                    R.string.text_resotre_contact_succ_result_white,
                                    whiteCount));
                        }

                        if (failedCount != 0) {
                            message.append(getString(
                                    R.string.text_resotre_contact_fail_result_count,
                                    failedCount));
                        }

                        if (trafficInfo != null) {
                            message.append(getString(
                                    R.string.text_resotre_contact_succ_result_traffic,
                                    trafficInfo));
                        }

                        errorMessage = message.toString();

                        // The summary dialog is shown at most once, because showProgress is
                        // cleared with it. After two cancels (retryCount 2) it is not shown at
                        // all. The restored flag and the cleanup happen whether or not the dialog
                        // is shown.
                        if (this.cancelable && (this.retryCount != 2)) {
                            if (this.showProgress) {
                                if (this.dialog != null) {
                                    this.dialog.cancel();
                                }

                                this.showProgress = false;
                                BrowserUtil.showDialog(this, errorMessage,
                                        R.string.restore_sucess, okListener,
                                        noSureListener, false, this.alertDialog);

                                BrowserUtil.sendWhat(handler,
                                        10);
                            }
                        }
                        appSettings.setRestored(true);
                        startCleanup();
                    }
                }

                break;

            // Once the file is downloaded, a cancel keeps the screen open and reports how many
            // contacts were restored: expectedCount if it is set, arg2 otherwise. With arg2 0 no
            // dialog appears. Before the download is done, a cancel simply closes the screen.
            case 5:
                this.onProgressStart();

                if (dialog != null) {
                    dialog.cancel();
                }

                if (fileReady == true) {
                    if (this.showProgress) {
                        BrowserUtil.sendWhat(handler, 10);

                        String successHint = this.getString(
                                R.string.text_restore_cantact_cancel,
                                (this.expectedCount != 0) ? this.expectedCount
                                : msg.arg2);

                        if (msg.arg2 != 0) {
                            BrowserUtil.showDialog(this, successHint,
                                    R.string.cancel_restore, noSureListener,
                                    this.alertDialog);
                        }

                        retryCount++;

                        if (retryCount == 2) {
                            this.showProgress = false;
                        }
                    }
                } else {
                    closeAll();
                }

                startCleanup();

                break;

            default:
                if (this.cancelable) {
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
     * After a failure or the final summary (transferFailed), the workers are left alone. Otherwise
     * the network task, the private data worker and the restore thread are stopped and cleared.
     */
    @Override
    protected void onProgressStart() {
        if (this.transferFailed == false) {
            if (networkTask != null) {
                networkTask.cancel(taskId);
            }

            if (restoreWorker != null) {
                restoreWorker.cancel();
                restoreWorker = null;
            }

            if (restoreThread != null) {
                restoreThread.stopWorker();
                restoreThread = null;
            }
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
     * Closes the screen when the first question is dismissed.
     */
    private DialogInterface.OnCancelListener cancelListener;

    /**
     * Only the question is shown here; nothing is downloaded until its OK button runs
     * RestoreConfirmListener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.netRequest = new ContentHolder(new ContentValues());
        this.networkTask = NetworkManager.getInstance(this);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.cancelable = true;

        this.appSettings = new AppSettings();

        OnClickListener okListener = new RestoreConfirmListener(this);
        OnClickListener neutralListener = new CloseListener(this);
        this.cancelListener = new CloseListener(this);

        BrowserUtil.showDialog(this,
                R.string.text_is_restore_from_network,
                R.string.contact_backup_title, okListener, neutralListener,
                cancelListener, this.alertDialog);
    }

    @Override
    protected void onDestroy() {
        // cancelable is cleared so that handleMessage shows no more dialogs on a destroyed
        // activity; then the files are removed.
        this.cancelable = false;

        startCleanup();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back stops the network request and the restore worker and finishes the activity.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            this.cancelable = false;

            if (networkTask != null) {
                networkTask.cancel(taskId);
            }

            if (restoreThread != null) {
                restoreThread.stopWorker();
                restoreThread = null;
            }

            finish();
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
        // Dialogs are allowed again each time the screen returns to the foreground.
        this.cancelable = true;
        super.onResume();
    }

    /**
     * Entry count of the private data step.
     */
    int resultCount;
    /**
     * Contacts whose raw contact insert failed.
     */
    int failCount;
    int groupContactCount;
    int blackCount;
    int whiteCount;
    /**
     * Set once the download has finished and the restore has started; RestoreRetryListener clears
     * it.
     */
    private boolean fileReady = false;
    long taskId = -1;
    ContentHolder netRequest;
    NetworkManager networkTask;
    int contactCount;
    public static Activity restoreActivity = null;
    /**
     * Start value of the bar, matching the 5% title.
     */
    private int progressValue = 5;

    /** OK of the first question: the download starts. */
    static class RestoreConfirmListener implements OnClickListener {
        final NetworkRestoreDoing a;
        RestoreConfirmListener(NetworkRestoreDoing a) { this.a = a; }
        public void onClick(DialogInterface d, int which) {
            // The orientation stays locked until the download finishes (case 2).
            a.lockOrientation();
            a.startDownload();
        }
    }

    /** Closes the screen, from a dialog button or a cancelled dialog. */
    static class CloseListener implements OnClickListener, DialogInterface.OnCancelListener {
        final NetworkRestoreDoing a;
        CloseListener(NetworkRestoreDoing a) { this.a = a; }
        public void onClick(DialogInterface d, int which) {
            a.closeAll();
        }
        public void onCancel(DialogInterface d) {
            a.closeAll();
        }
    }

    /** Starts over from the download. */
    static class RestoreRetryListener implements OnClickListener {
        final NetworkRestoreDoing a;
        RestoreRetryListener(NetworkRestoreDoing a) { this.a = a; }
        /**
         * Resets the flags and counts that guard the steps and uses a fresh request, so values
         * from the last attempt are not sent again.
         */
        public void onClick(DialogInterface d, int which) {
            a.transferFailed = false;
            a.fileReady = false;
            a.messageStep = 0;
            a.contactCount = 0;
            a.resultCount = 0;
            a.netRequest = new ContentHolder(new ContentValues());
            a.startDownload();
        }
    }

    /** Downloads the contacts backup to files/contmp.vcf (arg1 2), or reports why not (arg1 7). */
    static class ContactDownloadRunnable implements Runnable {
        final NetworkRestoreDoing a;
        ContactDownloadRunnable(NetworkRestoreDoing a) { this.a = a; }
        public void run() {
            // download blocks this thread. A failed transfer maps to the send/receive error, which
            // case 7 rewrites. A Code entry in the response maps to the login-failed text when it
            // is -1 and to backup-not-found for any other code.
            int r = a.networkTask.download(NetworkManager.BACKUP_DOWNLOAD, a.netRequest, a.getFileStreamPath("contmp.vcf"));
            Message m = a.handler.obtainMessage(12, 2, 0);
            if (r != NetworkManager.RESULT_OK) {
                m = a.handler.obtainMessage(12, 7, 0, a.getString(R.string.SEND_RECEIVE_ERROR));
            } else if (a.netRequest.hasKey("Code")) {
                m = a.handler.obtainMessage(12, 7, 0, a.getString("-1".equals(a.netRequest.getString("Code"))
                        ? R.string.text_login_failed : R.string.text_backup_not_found));
            }
            a.handler.sendMessage(m);
        }
    }

    /**
     * Restores the contacts of the downloaded vCard, moved to its final name first, and reports
     * arg1 10 with the restored count in arg2 and the failed count in obj. Contacts the phone has
     * under the same name are left as they are.
     */
    static class ContactRestoreThread extends Thread {
        final String path;
        final NetworkRestoreDoing a;
        final android.os.Handler h;
        final com.jallaren.cm.common.CustomDialog progress;
        volatile boolean stopped;

        ContactRestoreThread(String path, NetworkRestoreDoing a, android.os.Handler h, com.jallaren.cm.common.CustomDialog progress) {
            this.path = path;
            this.a = a;
            this.h = h;
            this.progress = progress;
        }

        /**
         * Only sets the flag. The insert loop checks it before each card, and a stopped thread
         * sends no result.
         */
        void stopWorker() {
            stopped = true;
        }

        public void run() {
            File f = new File(path);
            // The download is renamed to the _final name before reading. CleanupThread deletes
            // both names once this thread has ended.
            new File(path.substring(0, path.length() - "_final".length())).renameTo(f);
            java.util.List<ContactBackupThread.Card> cards = new java.util.ArrayList<ContactBackupThread.Card>();
            try {
                java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(new java.io.FileInputStream(f), "UTF-8"));
                ContactBackupThread.Card card = null;
                // Only lines between BEGIN and END count. The key is the part before the first
                // colon, in upper case, so TEL;TYPE=CELL counts as a phone. A line without a colon
                // keeps the whole line as its key, not upper-cased, with an empty value. Only FN,
                // TEL and EMAIL are kept; for example, FN:Ann\, Jr gives the name Ann, Jr.
                for (String line; (line = in.readLine()) != null;) {
                    int colon = line.indexOf(':');
                    String key = colon < 0 ? line : line.substring(0, colon).toUpperCase();
                    String value = colon < 0 ? "" : unescape(line.substring(colon + 1));
                    if (key.equals("BEGIN")) {
                        card = new ContactBackupThread.Card();
                    } else if (card != null && key.equals("END")) {
                        cards.add(card);
                        card = null;
                    } else if (card != null && key.equals("FN")) {
                        card.name = value;
                    } else if (card != null && (key.startsWith("TEL") || key.startsWith("EMAIL"))) {
                        card.entries.add(new String[] { key.startsWith("TEL") ? "TEL" : "EMAIL", value });
                    }
                }
                in.close();
            } catch (IOException e) {
                // An unreadable file ends the restore with arg1 7 and the path in the text; no
                // contact is added.
                h.sendMessage(h.obtainMessage(12, 7, 0, a.getString(R.string.text_contact_not_exist, path)));
                return;
            }
            // Names of the contacts already on the phone. A card with one of these names is
            // skipped and counted neither as restored nor as failed.
            java.util.Set<String> names = new java.util.HashSet<String>();
            for (ContactBackupThread.Card c : ContactBackupThread.readContacts(a).values()) {
                names.add(c.name);
            }
            int restored = 0;
            int failed = 0;
            for (int i = 0; i < cards.size() && !stopped; i++) {
                ContactBackupThread.Card c = cards.get(i);
                if (!names.contains(c.name)) {
                    if (insert(c)) {
                        restored++;
                    } else {
                        failed++;
                    }
                }
                // Progress is sent after each card, skipped ones included, as i + 1 of
                // cards.size().
                BrowserUtil.sendProgress(h, 15, cards.size(), i + 1);
            }
            // The file is deleted even after a stop; only the final report is left out.
            f.delete();
            if (!stopped) {
                h.sendMessage(h.obtainMessage(12, 10, restored, Integer.valueOf(failed)));
            }
        }

        /**
         * Creates a raw contact with no account, then one data row for the name and one for each
         * phone or email. Only a null result from the raw contact insert counts as failed; the
         * data row inserts are not checked.
         */
        private boolean insert(ContactBackupThread.Card c) {
            android.content.ContentResolver cr = a.getContentResolver();
            ContentValues v = new ContentValues();
            v.putNull(android.provider.ContactsContract.RawContacts.ACCOUNT_NAME);
            v.putNull(android.provider.ContactsContract.RawContacts.ACCOUNT_TYPE);
            android.net.Uri raw = cr.insert(android.provider.ContactsContract.RawContacts.CONTENT_URI, v);
            if (raw == null) {
                return false;
            }
            long id = android.content.ContentUris.parseId(raw);
            data(cr, id, android.provider.ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, c.name, 0);
            // Phones get type 2 (mobile) and emails type 1 (home), as defined in ContactsContract;
            // the name row gets no type.
            for (String[] e : c.entries) {
                if (e[0].equals("TEL")) {
                    data(cr, id, android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, e[1], 2);
                } else {
                    data(cr, id, android.provider.ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, e[1], 1);
                }
            }
            return true;
        }

        /**
         * DATA1 holds the value; a type of 0 leaves DATA2 unset.
         */
        private static void data(android.content.ContentResolver cr, long rawId, String mime, String value, int type) {
            ContentValues v = new ContentValues();
            v.put(android.provider.ContactsContract.Data.RAW_CONTACT_ID, rawId);
            v.put(android.provider.ContactsContract.Data.MIMETYPE, mime);
            v.put(android.provider.ContactsContract.Data.DATA1, value);
            if (type != 0) {
                v.put(android.provider.ContactsContract.Data.DATA2, type);
            }
            cr.insert(android.provider.ContactsContract.Data.CONTENT_URI, v);
        }

        /**
         * Undoes vCard escapes: \n becomes a line break, \, and \; become the plain characters,
         * and \\ becomes one backslash.
         */
        private static String unescape(String s) {
            return s.replace("\\n", "\n").replace("\\,", ",").replace("\\;", ";").replace("\\\\", "\\");
        }
    }

    /** After the contacts: the private data (black and white lists) is restored. */
    static class RestoreStartRunnable implements Runnable {
        final NetworkRestoreDoing a;
        RestoreStartRunnable(NetworkRestoreDoing a) { this.a = a; }
        public void run() {
            // The worker is kept in restoreWorker so that onProgressStart can cancel it.
            a.restoreWorker = new RestoreWorker(a);
            a.restoreWorker.start();
        }
    }

    /**
     * Downloads the private data backup and adds its black and white list entries; reports arg1 10
     * with the entry count and the counts in the bundle.
     */
    static class RestoreWorker extends Thread {
        final NetworkRestoreDoing a;
        volatile boolean cancelled;
        RestoreWorker(NetworkRestoreDoing a) { this.a = a; }

        /**
         * Sets the flag and cancels the network task with id -1; a cancelled worker sends no
         * report.
         */
        void cancel() {
            cancelled = true;
            a.networkTask.cancel(-1);
        }

        public void run() {
            // The copy keeps the login values of the restore request, and ContentType is changed
            // to CM_PRIVATE only in the copy, so a.netRequest is left as it was.
            ContentHolder req = new ContentHolder(new ContentValues(a.netRequest.values));
            req.values.put("ContentType", "CM_PRIVATE");
            File f = a.getFileStreamPath("private_data_restore");
            int black = 0;
            int white = 0;
            int r = a.networkTask.download(NetworkManager.BACKUP_DOWNLOAD, req, f);
            // A failed transfer or a Code in the response skips the reading; unless the worker is
            // cancelled, the report below then carries zero counts.
            if (r == NetworkManager.RESULT_OK && !req.hasKey("Code")) {
                try (java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(new java.io.FileInputStream(f), "UTF-8"))) {
                    for (String line; (line = in.readLine()) != null && !cancelled;) {
                        // Each line holds a group id, a rule, a phone number and an optional name,
                        // split on tabs into at most four parts so that a name may contain tabs.
                        // Lines with fewer than three parts are skipped. A group id equal to
                        // BLACK_GROUP counts as black; any other counts as white.
                        String[] p = line.split("\t", 4);
                        if (p.length < 3) {
                            continue;
                        }
                        ContentValues v = new ContentValues();
                        v.put("groupid", Integer.valueOf(p[0]));
                        v.put("rule", Integer.valueOf(p[1]));
                        v.put("phonenumber", p[2]);
                        v.put("name", p.length > 3 ? p[3] : "");
                        com.jallaren.cm.db.BlackWhiteDb.getInstance().insertNumber(v);
                        if (p[0].equals(String.valueOf(ContactBackupThread.BLACK_GROUP))) {
                            black++;
                        } else {
                            white++;
                        }
                    }
                    in.close();
                } catch (IOException | NumberFormatException e) {
                    com.jallaren.Logger.error(e, "private data: " + e.getMessage());
                }
                f.delete();
            }
            // A cancel leaves out the report, so case 10 never sees the second step.
            if (cancelled) {
                return;
            }
            Bundle counts = new Bundle();
            counts.putInt("groupContactCount", black + white);
            counts.putInt("blackListCount", black);
            counts.putInt("whiteListCount", white);
            // arg2 and groupContactCount both hold black + white.
            Message m = a.handler.obtainMessage(12, 10, black + white);
            m.setData(counts);
            a.handler.sendMessage(m);
        }
    }

    /** Removes the downloaded files. */
    static class CleanupThread extends Thread {
        final NetworkRestoreDoing a;
        CleanupThread(NetworkRestoreDoing a) { this.a = a; }
        public void run() {
            if (NetworkClient.handler == a.handler) {
                NetworkClient.handler = null;
            }
            File f = a.getFileStreamPath("contmp.vcf");
            // The files are deleted only when no restore thread is running, so the file it is
            // reading is not removed from under it.
            if (a.restoreThread == null || !a.restoreThread.isAlive()) {
                f.delete();
                new File(f.getPath() + "_final").delete();
            }
        }
    }
}
