package com.jallaren.cm.common;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

/**
 * Activity which handles progress dialog
 */
public class ProgDlgActivity extends Activity {

    /**
     * saved fixed orientation state
     */
    private int savedOrientation = -1;

    /**
     * if progress dialog can be cancelled
     */
    public boolean cancelable = true;

    /**
     * if showing progress dialog
     */
    protected boolean showProgress = true;

    /**
     * progress dialog
     */
    public ProgressDialogWrapper progressDialog = null;

    /**
     * message in progress dialog
     */
    public String progressMessage = "";

    /**
     * dialog
     */
    public CustomDialog dialog = null;

    /**
     * protected dialog
     */
    protected CustomDialog protectedDialog = null;

    /**
     * dialog title
     */
    protected String title = "";

    /**
     * dialog subtitle
     */
    protected String subtitle = "";

    /**
     * dialog style
     */
    protected int dialogStyle = 0;

    /**
     * dialog dim amount
     */
    protected float dimAmount = 0.0f;

    /**
     * main handler
     */
    public final Handler handler = new ProgressHandler(this);

    /**
     * start progress
     */
    protected void onProgressStart() {

    }

    /**
     * stop progress
     */
    protected void stopInternal() {
        super.onStop();
    }

    /**
     * lock orientation
     */
    protected void lockOrientation() {

        // save
        savedOrientation = getRequestedOrientation();

        // fixed orientation if necessary
        if (savedOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            if (dm.widthPixels <= dm.heightPixels) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    /**
     * unlock orientation
     */
    protected void unlockOrientation() {

        // restore states
        if (savedOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            setRequestedOrientation(savedOrientation);
        }
    }

    /**
     * handle message
     */
    protected void handleMessage(Message msg) {

        // implemented by subclasses
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window wd = getWindow();
        WindowManager.LayoutParams lp = wd.getAttributes();
        lp.dimAmount = 0.001f;
        wd.setAttributes(lp);
    }

}
