/*
 * Full-screen splash screen that sends a "ShowSplash" analytics event and starts SplashTask with a
 * handler bound to this activity. When the task posts MSG_DONE, the handler opens the next screen
 * and closes the splash. Separately, each onStart checks for a stored uid and launches setup while
 * it is missing.
 */
package com.jallaren.cm.main.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;

import com.jallaren.cm.main.task.SplashTask;
import com.jallaren.cm.setup.launcher.SetupLauncher;
import com.jallaren.cm.util.PrefKey;
import com.jallaren.cm.util.SettingsManager;
import com.jallaren.mm.R;
import com.jallaren.statistics.GAEvent;

public class MainActivitySplash extends BaseActivity {
    SplashTask splashTask;

    private Handler uiHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash_layout);

        GAEvent.sendEvent("ShowSplash");

        uiHandler = new SplashHandler(this);

        // On a fresh activity instance the field is null, so each onCreate creates and starts a
        // task here.
        if (splashTask == null) {
            splashTask = new SplashTask(context, uiHandler);
        }

        try {
            // An exception while starting the task is only printed. The splash then stays up
            // unless a MSG_DONE arrives.
            splashTask.execute(new Void[0]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        SettingsManager mSettingsManager = SettingsManager.getInstance(this);
        String nqUid = mSettingsManager.preferences.getString(PrefKey.uid);
        // This covers both a null and an empty uid, and it runs on every start until a uid has
        // been stored.
        if (TextUtils.isEmpty(nqUid)) {
            SetupLauncher.launch(this, true, null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /** When the splash work is done: the agreement while it is not accepted, else the main screen. */
    static final class SplashHandler extends Handler {
        final MainActivitySplash a;

        SplashHandler(MainActivitySplash a) {
            this.a = a;
        }

        public void handleMessage(android.os.Message msg) {
            // Only MSG_DONE is handled; any other message is ignored.
            if (msg.what != SplashTask.MSG_DONE) {
                return;
            }
            // Only an object equal to Boolean.TRUE selects MyManager; null or any other object
            // leads to Disclaimer.
            Class next = Boolean.TRUE.equals(msg.obj) ? com.jallaren.cm.MyManager.class : com.jallaren.cm.Disclaimer.class;
            a.startActivity(new android.content.Intent(a, next));
            a.finish();
        }
    }
}
