package com.library.caller.utils;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

/**
 * Reports screen on/off and keyguard dismissal to a single listener. register() also reports the
 * current state once with init true, while broadcasts pass false.
 */
public class ScreenMonitor extends BroadcastReceiver {

    private ScreenStateListener listener;

    public interface ScreenStateListener {

        void onScreenOn(boolean init);

        void onScreenOff();

        void onKeyguardChanged(boolean init);

        /**
         * Empty bodies let a listener override only the callbacks it needs.
         */
        abstract class ScreenStateAdapter implements ScreenStateListener {

            @Override
            public void onScreenOn(boolean init) {
            }

            @Override
            public void onScreenOff() {
            }

            @Override
            public void onKeyguardChanged(boolean init) {
            }
        }
    }

    /**
     * Checks if the device screen is interactive.
     *
     * @param context the context
     * @return true when screen is on
     */
    public static boolean isScreenInteractive(Context context) {
        android.os.PowerManager powerManager = ((android.os.PowerManager) context.getSystemService(Context.POWER_SERVICE));

        boolean result;
        // PowerManager.isInteractive exists from API 20, so older releases fall back to
        // isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // API 20 +
            result = powerManager.isInteractive();
        } else {
            // API is < 20
            result = powerManager.isScreenOn();
        }

        return result;
    }

    /**
     * Checks whether input is free of keyguard restrictions.
     *
     * @param context the context
     * @return true when the keyguard does not restrict input
     */
    public static boolean isKeyguardUnlocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);

        boolean result = keyguardManager.inKeyguardRestrictedInputMode();

        return !result;
    }

    /**
     * Notifies the listener when the keyguard does not restrict input.
     *
     * @param context the context
     * @return true if the keyguard does not restrict input
     */
    private boolean notifyKeyguardState(Context context) {
        // Only the unrestricted state is reported. While the keyguard restricts input, nothing is
        // sent and false is returned.
        if (isKeyguardUnlocked(context)) {
            if (listener != null)
                listener.onKeyguardChanged(true);
            return true;
        }
        return false;
    }

    /**
     * Checks and notifies when is and when is not screen interactive.
     *
     * @param context the context
     */
    private void notifyScreenState(Context context) {
        if (isScreenInteractive(context)) {
            if (listener != null)
                listener.onScreenOn(true);
        } else {
            if (listener != null)
                listener.onScreenOff();
        }
    }

    public void unregister(Context context) {
        // unregisterReceiver throws when this receiver is not registered, so swallowing it makes
        // repeated or early calls harmless.
        try {
            context.unregisterReceiver(this);
        } catch (Exception e) {
            // might not be registered
        }
    }

    public void register(Context context, ScreenStateListener listener) {
        // The listener is set before registering so that broadcasts delivered right after
        // registration have a target.
        this.listener = listener;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // USER_PRESENT is sent once the user gets past the keyguard, which is why it drives
        // onKeyguardChanged.
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);

        context.registerReceiver(this, intentFilter);

        // Initial state
        notifyKeyguardState(context);
        // The initial state is pushed after registering, keyguard first and then screen.
        notifyScreenState(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            listener.onScreenOn(false);
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            listener.onScreenOff();
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            // Event is triggered when the keyguard is gone
            listener.onKeyguardChanged(false);
        }
    }
}
