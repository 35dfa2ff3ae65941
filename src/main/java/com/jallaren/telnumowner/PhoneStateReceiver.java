package com.jallaren.telnumowner;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.motorola.telephony.SecondaryTelephonyManager;
import com.jallaren.CommonUtil;
import com.jallaren.cm.db.BlackWhiteDb;
import com.jallaren.cm.service.ControlService;
import com.jallaren.cm.settings.AppSettings;
import com.jallaren.mm.R;

import java.util.Timer;
import java.util.TimerTask;

public class PhoneStateReceiver extends BroadcastReceiver 
{
	private static boolean callActive = false;
	private static NumberOwnerLookup ownerLookup = null;

	private static String incomingNumber = "";
	
	private TimerTask hideTask;
	private static Timer hangupTimer = null;
	
	private ComponentName getTopActivity( Context context )
	{
		ActivityManager activityManager = ( ActivityManager )context.getSystemService (Context.ACTIVITY_SERVICE );
		java.util.List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks( 1 );
		return tasks.isEmpty() ? null : tasks.get( 0 ).topActivity;
	}
	
	final int hidePopup()
	{
		windowManager.removeView( floatingView);
	    popupShowing = false;
	    hangupTimer.cancel();
	    hangupTimer = null;

	    return 0;
	}
	
	public static boolean isUnknownOwner(String owner, Context context ) 
	{
		return owner.equals(context.getString(R.string.unknown_owner)) ;
	}
	
	public static String lookupLocation( Context context,  String phoneNum, String place )
	{
		if( ownerLookup == null )
		{
			ownerLookup = NumberOwnerLookup.getInstance( context );
		}
		if( ownerLookup.isInternational( phoneNum ) )
		{
			return context.getString( R.string.international_telphone );
		}
		ContentValues cv = ownerLookup.lookup( phoneNum );
		if( cv == null || cv.size() == 0 )
		{
			return null;
		}

		StringBuilder builder = new StringBuilder();
		String province = ""; 
		String district = "";
		String operator = "";
		province = cv.getAsString( "province" );
		district = cv.getAsString( "district" );
		operator = cv.getAsString( "operator" );

		if( !TextUtils.isEmpty( province ) || !TextUtils.isEmpty( district ) )
		{
			if( !TextUtils.isEmpty( province ) && !TextUtils.isEmpty( district ) )
			{
				builder.append( province );
				if( !province.equals( district ) )
				{
					builder.append( place );
					builder.append( district );
				}
			}
			else if( !TextUtils.isEmpty( province ) )
			{
				builder.append( province );
			}
			else
			{
				builder.append( district );
			}
	
			if( !TextUtils.isEmpty( operator ) )
			{
				builder.append( place );
				builder.append( operator );
			}
			return builder.toString();
		}

		if( !TextUtils.isEmpty( operator ) )
		{
			return builder.append( operator ).toString();
		}
		
		return null;
	}
	
	private String[] specialNumbers = null;
	private BlackWhiteDb telNumDatabase = null;
	private AppSettings settings;
	private boolean shouldBlock(Context context ,String number)
	{                       
		return false;
	}
	
	@Override
	public void onReceive( Context context, Intent intent )
	{
		settings = new AppSettings();

		if( settings.isBlocked() )	
		{
			return;
		}
		
		specialNumbers = context.getResources().getStringArray( R.array.special_tel_num );

		if( hangupTimer == null )
		{
			hangupTimer = new Timer();
		}
		
		telNumDatabase = BlackWhiteDb.getInstance();

		hideTask = new HangupTask( this );
		if ( Intent.ACTION_NEW_OUTGOING_CALL.equals( intent.getAction() ) )
		{
			return;
		}
		
		else
		{
			int phoneState=-1;
			int whichPhone = 0;
			if( "android.intent.action.PHONE_STATE".equals( intent.getAction() ) )
			{
				TelephonyManager telephoneMgr = ( TelephonyManager )context.getSystemService( Context.TELEPHONY_SERVICE );
				phoneState = telephoneMgr.getCallState();
				whichPhone = 1;
			}
			else if( "android.intent.action.PHONE_STATE_2".equals( intent.getAction() ) )
			{
					if( CommonUtil.getModel().equals( "xt800" ) )
					{
						SecondaryTelephonyManager telephoneMgr = ( SecondaryTelephonyManager )context.getSystemService( "phone2" );
						phoneState = telephoneMgr.getCallState();	
						whichPhone = 2;
					}
			}
			else
			{
				return;
			}

			//Phone state transform, Ringing --> Calling --> Hang up or
			//Ringing --> Hang up
			if( phoneState == TelephonyManager.CALL_STATE_RINGING )
			{
				getTopActivity( context );

				incomingNumber = intent.getStringExtra( "incoming_number" );

				if( TextUtils.isEmpty( incomingNumber ) )
				{
					return;
				}

				Cursor cursor = telNumDatabase.query( 11, incomingNumber );
				if( cursor != null && cursor.getCount() > 0 )
				{
					cursor.moveToFirst();
					int group = cursor.getInt( cursor.getColumnIndex( "groupid" ) );
					int rule = cursor.getInt( cursor.getColumnIndex( "rule" ) );
					boolean isBlackList = ( rule != 2 && group == 11 );
					
					//Do nothing since it is in blacklist
					if( isBlackList )
					{
						
					}

					else
					{ 
						if( !popupShowing )
						{
							popupShowing = shouldBlock( context , incomingNumber );
						}
					}
				}
				else
				{
					if( !popupShowing)
					{ 
						popupShowing =shouldBlock(context ,incomingNumber );
					}
				}
				if( cursor != null )
				{
					cursor.close();
				}
			}

			//Answer
			else if( phoneState == TelephonyManager.CALL_STATE_OFFHOOK )
			{
				if( popupShowing && !callActive ) 
				{
					hidePopup();
				}
			}
			//Hang up 
			else if( phoneState == TelephonyManager.CALL_STATE_IDLE )
			{
				if( popupShowing  )
				{
					hidePopup();
				}
				callActive = false;
			}	
			Intent serviceIntent = new Intent( context, ControlService.class );
			serviceIntent.putExtra( "phone_state_change", true );
			serviceIntent.putExtra( "incomingNumber", incomingNumber );
			serviceIntent.putExtra( "whichPhone", whichPhone );
            serviceIntent.putExtra( "phoneState", phoneState );
            context.startService( serviceIntent );	
		}
	}
	static boolean popupShowing = false;
	private static WindowManager windowManager = null;
	private static View floatingView = null;

	/**
	 * Takes the number owner popup off the screen when its time is up.
	 */
	static class HangupTask extends TimerTask
	{
		private final PhoneStateReceiver receiver;

		HangupTask( PhoneStateReceiver receiver )
		{
			this.receiver = receiver;
		}

		public void run()
		{
			receiver.hidePopup();
		}
	}
}
