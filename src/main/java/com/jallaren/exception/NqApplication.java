package com.jallaren.exception;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jallaren.AppConfig;
import com.jallaren.CommonUtil;

public class NqApplication extends Application
{
	private static Application instance = null;

	public static synchronized Application getInstance()
	{
		return instance;
	}

    public static synchronized void setInstance( Application in )
	{
		instance = in;
	}

    private com.jallaren.cm.receiver.SmsReceiver smsReceiver;
	private void registerSmsReceiver()
	{
		smsReceiver = new com.jallaren.cm.receiver.SmsReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction( "android.provider.Telephony.SMS_RECEIVED" );
		filter.addAction( "com.jallaren.cm.VIEW_PRIVATESMS_NOTIFY" );
		filter.addAction( "com.jallaren.cm.sms_delivered_action" );
		filter.addAction( Intent.ACTION_NEW_OUTGOING_CALL );
		filter.addAction( "com.jallaren.cm.VIEW_PRIVATECALL_NOTIFY" );
		filter.setPriority( Integer.MAX_VALUE );
		this.registerReceiver( smsReceiver, filter, Context.RECEIVER_NOT_EXPORTED );
	}
	
	private void unregisterSmsReceiver()
	{
		this.unregisterReceiver( smsReceiver );
	}
	
    @Override
    public void onCreate()
    {
    	super.onCreate();

    	Context appContext = getApplicationContext();
    	setInstance( this );
    	registerSmsReceiver();
    	
    	AppConfig.config =  CommonUtil.buildConfig( this, appContext );
    	
        AppManager.getInstance().init( appContext );
    }
	
    /** The analytics tracker of the given kind (the later version's statistics ask for it). */
    public com.google.android.gms.analytics.Tracker getTracker( com.jallaren.cm.main.ui.TrackerName tracker )
    {
        return com.google.android.gms.analytics.GoogleAnalytics.getInstance( this ).newTracker( tracker.name() );
    }

    @Override
    public void onTerminate()
    {
    	super.onTerminate();
    	unregisterSmsReceiver();
    }
}
