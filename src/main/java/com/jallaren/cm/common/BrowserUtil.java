package com.jallaren.cm.common;

import java.util.Locale;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.jallaren.mm.R;

/** Dialog, message, preference and browser helpers of the screens. */
public class BrowserUtil {
	public static boolean isEmail(String s) {
		return s != null && s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	public static boolean isChinese() {
		return "zh".equals(Locale.getDefault().getLanguage());
	}

	public static boolean useAdMob() {
		return !isChinese();
	}

	public static void openUrl(Activity activity, String url) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/** Shows a new alert in place of old (which is dismissed when showing). */
	private static AlertDialog show(Activity activity, AlertDialog.Builder b, AlertDialog old) {
		if (old != null && old.isShowing()) {
			old.dismiss();
		}
		if (activity.isFinishing()) {
			return null;
		}
		return b.show();
	}

	private static AlertDialog.Builder builder(Activity activity, CharSequence message, int titleRes) {
		return new AlertDialog.Builder(activity).setTitle(titleRes).setMessage(message);
	}

	public static AlertDialog showAlert(Activity activity, String message, int titleRes, AlertDialog old) {
		return show(activity, builder(activity, message, titleRes).setPositiveButton(R.string.label_ok, null), old);
	}

	public static AlertDialog showMessage(Activity activity, String message, int titleRes, AlertDialog old) {
		return showAlert(activity, message, titleRes, old);
	}

	public static AlertDialog showDialog(Activity activity, CharSequence message, int titleRes, AlertDialog old) {
		return show(activity, builder(activity, message, titleRes).setPositiveButton(R.string.label_ok, null), old);
	}

	public static AlertDialog showDialog(Activity activity, String message, int titleRes, OnClickListener ok, AlertDialog old) {
		return show(activity, builder(activity, message, titleRes).setPositiveButton(R.string.label_ok, ok), old);
	}

	public static AlertDialog showDialog(Activity activity, String message, int titleRes, OnClickListener ok,
			OnClickListener cancel, AlertDialog old) {
		return show(activity, builder(activity, message, titleRes).setPositiveButton(R.string.label_ok, ok)
				.setNegativeButton(R.string.label_cancel, cancel), old);
	}

	public static AlertDialog showDialog(Activity activity, String message, int titleRes, OnClickListener ok,
			OnClickListener cancel, boolean cancelable, AlertDialog old) {
		return show(activity, builder(activity, message, titleRes).setPositiveButton(R.string.label_ok, ok)
				.setNegativeButton(R.string.label_cancel, cancel).setCancelable(cancelable), old);
	}

	public static AlertDialog showDialog(Activity activity, String message, int titleRes, OnClickListener ok,
			OnClickListener cancel, OnCancelListener onCancel, AlertDialog old) {
		return show(activity, builder(activity, message, titleRes).setPositiveButton(R.string.label_ok, ok)
				.setNegativeButton(R.string.label_cancel, cancel).setOnCancelListener(onCancel), old);
	}

	public static AlertDialog showDialog(Activity activity, int messageRes, int titleRes, OnClickListener ok,
			OnClickListener cancel, OnCancelListener onCancel, AlertDialog old) {
		return showDialog(activity, activity.getString(messageRes), titleRes, ok, cancel, onCancel, old);
	}

	/** A progress dialog for the activity; what 1 on its handler shows it, what 4 hides it. */
	public static ProgressDialogWrapper createProgressDialog(Activity activity, String message, Handler handler) {
		return new ProgressDialogWrapper(activity, message, handler);
	}

	public static ProgressDialogWrapper showProgressDialog(Activity activity, String message, Handler handler) {
		return createProgressDialog(activity, message, handler);
	}

	public static void sendMessage(Handler handler, int what) {
		handler.sendEmptyMessage(what);
	}

	public static void sendWhat(Handler handler, int what) {
		sendMessage(handler, what);
	}

	public static void sendProgress(Handler handler, int what, int max, int value) {
		handler.sendMessage(Message.obtain(handler, what, max, value));
	}

	public static String getPreference(Context context, String file, String key) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
	}

	public static String getSetting(Context context, String file, String key) {
		return getPreference(context, file, key);
	}

	public static String getValue(Context context, String file, String key) {
		return getPreference(context, file, key);
	}

	public static void putSetting(Context context, String file, String key, String value) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
