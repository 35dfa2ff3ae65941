package com.jallaren.cm.antiharass.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jallaren.cm.db.model.BlackWhiteListModel;
import com.jallaren.cm.db.model.BlockedSmsModel;

/**
 * Helpers of the later version's guard screens: list checks, change broadcasts, and handing a
 * number or message to the phone's dialer and messaging apps.
 */
public final class AntiHarassNotifier {
	private AntiHarassNotifier() {
	}

	/**
	 * Whether the number can go to the list of the type (1 black, 0 white): it is not in it yet.
	 */
	public static boolean isAddable(BlackWhiteListModel model, int type, BlackWhiteListManager manager) {
		return type == 1 ? !manager.isInBlackList(model.getAddress()) : !manager.isInWhiteList(model.getAddress());
	}

	/**
	 * Takes the number for the list when it can go there; saving is the manager's saveModel.
	 */
	public static boolean addModel(BlackWhiteListModel model, int type, BlackWhiteListManager manager) {
		model.setType(type);
		return isAddable(model, type, manager);
	}

	public static void sendBroadcast(Context context, String action) {
		context.sendBroadcast(new Intent(action));
	}

	public static void sendRefresh(Context context, String action) {
		sendBroadcast(context, action);
	}

	public static void callNumber(Activity activity, String number, Activity caller) {
		caller.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
	}

	public static void sendSms(Activity activity, String number) {
		activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number)));
	}

	public static void replySms(Activity activity, String number) {
		sendSms(activity, number);
	}

	public static void forwardSms(Context context, BlockedSmsModel sms) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", sms.getBody());
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
