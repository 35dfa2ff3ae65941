package com.jallaren.cm.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.jallaren.cm.db.SmsDB;
import com.jallaren.mm.R;

/**
 * Takes commands from the later version's screens. COMMAND_ANTIHARASS_CMD with AntiHarassCommand
 * 1: the spam box changed, so the spam notification goes once nothing in it is unread.
 */
public class MainService extends Service {

	public static void sendCommand(String command, Bundle data) {
		Context context = android.app.ActivityThread.currentApplication();
		context.startService(new Intent(context, MainService.class).setAction(command).putExtras(data));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "COMMAND_ANTIHARASS_CMD".equals(intent.getAction())
				&& intent.getIntExtra("AntiHarassCommand", 0) == 1 && SmsDB.getInstance().getUnreadSpamCount() == 0) {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(R.string.filter_spam_sms_count);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
