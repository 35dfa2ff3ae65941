package com.jallaren.mm;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.jallaren.cm.Disclaimer;
import com.jallaren.cm.MyManager;
import com.jallaren.cm.settings.AppSettings;

import java.util.List;

public class NqcmSplash extends Activity
{
	public static String playStoreVersion = "";

	private String getPlayStoreVersion()
	{
		PackageManager pm = getPackageManager();
		List<PackageInfo> apps = pm.getInstalledPackages(0);
		for ( int i = 0; i < apps.size(); i++ )
		{
			PackageInfo pi = apps.get(i);
			if( pi.versionName != null )
			{
				String packageName = pi.packageName;
				if( packageName.equals( "com.android.vending" ) )
				{
					return pi.versionName;
				}
			}
		}
		return "";
	}

	AppSettings settings;
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		playStoreVersion = getPlayStoreVersion();
		//满屏
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN );
		//无标题
		requestWindowFeature( Window .FEATURE_NO_TITLE);
		setContentView( R.layout.antivirus_splash );

		settings = new AppSettings();

		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		settings.setCurrentPackage( cn.getPackageName() );

		new Thread( new SplashTask( this ) ).start();
	}

	/**
	 * Shows the splash for a moment, then opens the agreement while it is not accepted, else the
	 * main screen, and closes the splash.
	 */
	static class SplashTask implements Runnable
	{
		static long delay = 1000L;
		private final Activity activity;

		SplashTask( Activity activity )
		{
			this.activity = activity;
		}

		public void run()
		{
			try
			{
				Thread.sleep( delay );
			}
			catch ( InterruptedException e )
			{
			}
			activity.runOnUiThread( new Runnable()
			{
				public void run()
				{
					Intent next = new AppSettings().isDisclaimerAccepted()
							? new Intent( activity, MyManager.class )
							: new Intent( activity, Disclaimer.class );
					activity.startActivity( next );
					activity.finish();
				}
			} );
		}
	}
}
