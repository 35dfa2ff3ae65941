/*
 * Holds static URIs for the SMS and MMS content providers, two static object lists and a
 * registration flag. It also contains a nested broadcast receiver whose onReceive does nothing.
 */
package com.jallaren.cm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedList;

/** Hub for SMS and MMS content.
 */
public class CBJallaRenSmsManager {

    /**
     * Receiver for SMS broadcasts; ignores them.
     */
    public static class SmsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
    
   private static final Uri smsUri = Uri.parse("content://sms");
    
    /**
     * Static, so one list is shared by all callers; ArrayList and LinkedList are not synchronized.
     */
    private static ArrayList<Object> cachedObjects = new ArrayList<Object>();
	private static boolean registered = false;

	private static LinkedList<Object> pendingObjects = new LinkedList<Object>();
	private static final Uri mmsUri = Uri.parse("content://mms");
	
   
}
