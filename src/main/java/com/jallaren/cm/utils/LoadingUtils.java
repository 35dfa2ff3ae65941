package com.jallaren.cm.utils;

import android.app.Activity;

import com.jallaren.cm.antiharass.ui.views.LoadingDialog;

/**
 * One shared loading dialog for screens that show and hide it from different places.
 */
public final class LoadingUtils {
	private static LoadingDialog dialog;

	private LoadingUtils() {
	}

	public static void showLoading(Activity activity) {
		hideLoading();
		dialog = new LoadingDialog(activity);
		dialog.show();
	}

	public static void hideLoading() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
