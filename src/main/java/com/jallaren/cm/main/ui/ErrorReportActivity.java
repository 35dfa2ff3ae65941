/*
 * Shows a confirmation dialog for an error report and, if the user agrees, hands the report file
 * to a mail compose screen. The report path comes from the launching intent's "file_name" extra.
 * Without that extra the activity finishes at once and shows nothing. The dialog is kept in a
 * field so that the cancel and confirm listeners can dismiss it. Every dialog outcome ends by
 * finishing the activity. The mail intent carries the file as an attachment, a fixed recipient, a
 * subject filled from app and device details, and a body text.
 */
package com.jallaren.cm.main.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.view.Window;

import com.jallaren.cm.antiharass.ui.views.CustomDialog;
import com.jallaren.cm.antiharass.ui.views.CustomDialogBuilder;
import com.jallaren.cm.util.CommonUtils;
import com.jallaren.cm.util.Logger;
import com.jallaren.cm.util.PrefKey;
import com.jallaren.cm.util.SettingsManager;
import com.jallaren.mm.R;

import java.io.File;

/**
 * 错误提交
 */
public class ErrorReportActivity extends Activity {
    private static final String TAG = "ErrorReportActivity";

    private String reportFilePath = null;

    private Context appContext = null;

    CustomDialog errorDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        appContext = getApplicationContext();

        Logger.log(TAG, "error report pid:" + Process.myPid());

        Intent intent = getIntent();

        // 看看intent里面有啥,可以判断报错信息
        reportFilePath = intent.getStringExtra("file_name");

        // The dialog, and so the mail path, is reached only with a non-null path, so
        // composeReportEmail always has a file name to build its attachment from.
        if (null != reportFilePath) {
            showErrorDialog();
        } else {
            finish();
        }

    }

    private void showErrorDialog() {
        errorDialog = new CustomDialogBuilder(this).setTitle(
                R.string.common_app_name).setMessage(
                R.string.error_report_dialog_desc).setNegativeButton(R.string.common_cancel,
                new CancelClickListener()).setPositiveButton(R.string.common_ok,
                new OkClickListener()).setOnDismissListener(new DismissListener()).create();
        errorDialog.show();
    }

    final class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (null != errorDialog && errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
            finish();

        }
    }

    /**
     * The report intent is started before the dialog is dismissed and the activity finishes, while
     * this activity is still a valid context for startActivity.
     */
    final class OkClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            sendErrorReport();
            if (null != errorDialog && errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
            finish();
        }

    }

    /**
     * Finishes the activity once the dialog reports that it was dismissed, so the activity does
     * not stay open behind a closed dialog.
     */
    final class DismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            finish();

        }
    }

    /**
     * Targets one named activity inside the Gmail package through setClassName. If that activity
     * is not installed, startActivity throws, and sendErrorReport catches this to try its next
     * choice. FLAG_ACTIVITY_NEW_TASK runs the compose screen in its own task. Uri.fromFile
     * attaches the report as a file URI.
     */
    private void composeReportEmail(String activityName) {

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        sendIntent.setClassName("com.google.android.gm", activityName);
        sendIntent.setType("application/octet-stream");

        File reportFile = new File(reportFilePath);
        Uri attatchment = Uri.fromFile(reportFile);

        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        sendIntent.putExtra(Intent.EXTRA_STREAM, attatchment);

        SettingsManager mSettingsManager = SettingsManager.getInstance(this);
        String nqUid = mSettingsManager.preferences.getString(PrefKey.uid);
        // The subject string resource takes four format arguments in this order: app version,
        // Android release, device model and the stored uid.
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.more_feedback_problem_report,
                CommonUtils.getAppVersion(appContext),
                android.os.Build.VERSION.RELEASE,
                android.os.Build.MODEL,
                nqUid));

        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.feedback_describe));

        startActivity(sendIntent);
    }

    /**
     * Both attempts use the same package with different compose class names. The second runs only
     * if the first throws.
     */
    final void sendErrorReport() {
        try {
            composeReportEmail("com.google.android.gm.ComposeActivityGmail");
        } catch (Exception gmailEx) {
            try {
                composeReportEmail("com.android.mail.compose.ComposeActivity");
            } catch (Exception mailEx) {
                // no mail client available, the report is silently dropped
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
