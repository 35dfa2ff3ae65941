package com.library.caller;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The caller screen's lifecycle, handed to the app that provides its content.
 */
public interface LifecycleCallback {
	void onCreate(Activity activity, Bundle savedInstanceState);

	void onStart(Activity activity);

	void onResume(Activity activity);

	void onPause(Activity activity);

	void onStop(Activity activity);

	void onDestroy(Activity activity);

	void onNewIntent(Activity activity);

	void onFinish(Activity activity);

	void onAttached(Activity activity);

	/** true when the back press was handled. */
	boolean onBackPressed(Activity activity);

	void onHomeKey(Activity activity);

	void onConfigurationChanged(Activity activity, Configuration newConfig);

	void onLowMemory(Activity activity);

	void onTrimMemory(Activity activity, int level);

	void onSaveInstanceState(Activity activity, Bundle outState);

	void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
