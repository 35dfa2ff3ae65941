/*
 * Handles the send-status broadcast built in PrivacyConversation.sendWithStatus and updates the
 * pending private SMS row it names: type 2 on success, or type 5 on failure if the row is still
 * pending. Each instance belongs to one conversation and ignores broadcasts that carry another
 * conversation's token.
 */
package com.jallaren.cm.privacy;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.jallaren.Logger;
import com.jallaren.cm.db.SmsDB;

public class SmsStatusReceiver extends BroadcastReceiver {
    /**
     * Used both as the status intent's action and in the receiver's filter.
     */
    public static final String MESSAGE_STATUS_RECEIVED_ACTION = "com.jallaren.im.sms";

    final PrivacyConversation conversation;
    
    public SmsStatusReceiver(PrivacyConversation conversation){
        this.conversation = conversation;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(MESSAGE_STATUS_RECEIVED_ACTION.endsWith(action)){
            // A missing or different token means the broadcast was not made for this conversation
            // instance, so it is ignored.
            if(!intent.hasExtra("status_token")
                    || intent.getLongExtra("status_token", 0) != conversation.statusToken){
                return;
            }
            boolean success = false;
            // The result code reports how the send went; any value other than RESULT_OK is treated
            // as a failure.
            int resultCode = getResultCode();
            long smsId = intent.getLongExtra("sms_id", -1);
            Logger.log("message status receiver resultCode is:"+resultCode);
            // An intent without sms_id reads as -1, and then no row is updated.
            if(smsId != -1) {
                SmsDB smsDB = SmsDB.getInstance();
                switch(resultCode){
                case Activity.RESULT_OK:
                    ContentValues initStatus = new ContentValues();
                    initStatus.put("type", 2);
                    success = smsDB.updateSms(smsId, initStatus);
                    break;
                default:
                    // The current type is read first so that a row already marked sent or failed
                    // is left unchanged.
                    int type = smsDB.getSmsTpeById(smsId);
                    Logger.log(smsId+" sms type " + type);
                    // a still pending message is marked as failed
                    if(type == 4){
                        ContentValues updateStatus = new ContentValues();
                        updateStatus.put("type", 5);
                        success = smsDB.updateSms(smsId, updateStatus);
                    }
                }
                Logger.log("update sms "+smsId +" status is:"+success);
            }
        }
        
    }

}
