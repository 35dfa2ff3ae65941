/*
 * Turns alarm and system time broadcasts into start requests for ControlService, each tagged with
 * an extra that says which job to run. The spam notification alarm goes through only when its
 * setting is on and the time carried in the extras equals the current time. A date or time change
 * first refreshes the stored 12/24-hour format from the system settings and then tells the
 * service.
 */
package com.jallaren.cm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.jallaren.CommonUtil;
import com.jallaren.cm.service.ControlService;
import com.jallaren.cm.settings.AppSettings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlarmReceiver extends BroadcastReceiver{

	private boolean isExecuteTimeMatch(Bundle bundle) {
		long excuteTime = bundle.getLong("excuteTime");
		long nowTime=CommonUtil.getNowTime();
		// The match is exact, so the notification is sent only when the excuteTime extra equals
		// CommonUtil.getNowTime(). A missing extra reads as 0.
		return excuteTime==nowTime;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		AppSettings settings=new AppSettings();
		String action = intent.getAction();
		Intent controlservice = new Intent(context,ControlService.class);
		Bundle bundle=intent.getExtras();
		
		if (SPAM_NOTIFICATION_ALARM.equals(action)) {
			if (settings.isSpamNotifyEnabled()) {
				if(isExecuteTimeMatch(bundle)){
				controlservice.putExtra("spam_sms_notification",
						"spam_sms_notification");
				context.startService(controlservice);
				}
			}
		} else if (REGULAR.equals(action)) {
			// The three connection alarms share one extra key and differ only in its value, "1",
			// "2" or "3", which the service uses to tell them apart.
			controlservice.putExtra("connect_alarm", "1");
			context.startService(controlservice);
		} else if (POLICY.equals(action)) {
			controlservice.putExtra("connect_alarm", "2");
			context.startService(controlservice);
		} else if (UPD.equals(action)) {
			controlservice.putExtra("connect_alarm", "3");
			context.startService(controlservice);
		}else if(YPAGE.equals(action)){
			// nothing to do for this action
		}else if (DATE_CHANGED.equals(action) || TIME_SET.equals(action)) {
			String timeFormatValue = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
			if(timeFormatValue != null){
				// The value is saved only when it is all digits: for example "24" is stored as 24,
				// and any other value leaves the saved format as it was. The check also keeps
				// parseInt from throwing on non-digit text.
				Pattern pattern = Pattern.compile(NUMBER_REGEX);
			 	Matcher matcher = pattern.matcher(timeFormatValue);
			 	if(matcher.find()){
			 		settings.setTimeFormat(Integer.parseInt(timeFormatValue));
			 	}	
			}
			// Sent whether or not the format was updated, so the service hears of every date or
			// time change.
			context.startService(new Intent(context, ControlService.class).putExtra("date_time_change_key", "date_time_change_value"));
		}
	}

	private static final String NUMBER_REGEX = "^\\d+$";
	private static final String SPAM_NOTIFICATION_ALARM = "android.intent.action.SPAM_NOTIFICATION_ALARM";
	private static final String TIME_SET = "android.intent.action.TIME_SET";
	private static final String DATE_CHANGED = "android.intent.action.DATE_CHANGED";
	private static final String REGULAR = "android.intent.action.REGULAR";
	private static final String POLICY = "android.intent.action.POLICY";
	private static final String UPD = "android.intent.action.UPD";
	private static final String YPAGE = "android.intent.action.YPAGE";

}
