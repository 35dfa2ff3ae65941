/*
 * Receives the outcome of a sent SMS and updates that message's stored type in SmsDB, choosing the
 * type from the broadcast's result code.
 */
package com.jallaren.cm.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.jallaren.Logger;
import com.jallaren.cm.db.SmsDB;

public class NqMessageStatusReceiver extends BroadcastReceiver {
	protected final String tag = "NqMessageStatusReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}

		if(intent != null){
			int result = intent.getIntExtra("result", 0);
		
			// The outcome is taken from the broadcast result code, not from the "result" extra
			// read above.
			int resultCode = this.getResultCode();
			long rowId = intent.getLongExtra( "sms_id", -1);
			// An intent with no sms_id extra gets -1 and changes nothing.
			if(rowId != -1){
				Logger.log( "rowId :" + rowId);
				SmsDB smsDb = SmsDB.getInstance();
				if( resultCode==Activity.RESULT_OK )
				{
					// RESULT_OK stores type 2, radio off or no service stores 6, and every other
					// code stores 5.
					smsDb.setSmsTypeById( rowId, 2 );
					Logger.log( "MESSAGE_TYPE_SENT" );
				}
				else if( resultCode == SmsManager.RESULT_ERROR_RADIO_OFF || resultCode == SmsManager.RESULT_ERROR_NO_SERVICE )
				{
					smsDb.setSmsTypeById( rowId, 6 );
					Logger.log( "MESSAGE_TYPE_QUEUED" );
				}
				else
				{
					smsDb.setSmsTypeById( rowId, 5 );
					Logger.log( "MESSAGE_TYPE_FAILED" );
				}
			}
		}
	}
}
