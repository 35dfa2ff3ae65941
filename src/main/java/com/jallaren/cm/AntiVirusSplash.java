/*
 * Shows a full-screen splash, records the package of the foreground task's top activity in
 * AppSettings, then hands over to another screen after a short delay. A background thread sleeps
 * one second and then, on the UI thread, starts MyManager when the disclaimer has been accepted,
 * otherwise Disclaimer, and finishes the splash.
 */
package com.jallaren.cm;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.jallaren.Logger;
import com.jallaren.cm.settings.AppSettings;
import com.jallaren.mm.R;

import java.util.List;

public class AntiVirusSplash extends Activity {

	AppSettings settings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//取消标题显示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The window flags and no-title feature must be set before setContentView.
		setContentView(R.layout.antivirus_splash);
		
		settings = new AppSettings();
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Only the first running task is asked for; its top activity's package is stored through
		// setTopPackage.
		List<RunningTaskInfo> list = manager.getRunningTasks(1);
		RunningTaskInfo info = list.get(0);
		ComponentName topActivity = info.topActivity;
		String topPkgName = topActivity.getPackageName();
		settings.setTopPackage(topPkgName);
		Logger.traceAt(new Exception()," getPackageName ");
		new Thread(new SplashTask(this)).start();
	}

	/** After a moment opens the agreement while it is not accepted, else the main screen, and closes the splash. */
	static final class SplashTask implements Runnable {
		final Activity activity;

		SplashTask(Activity activity) {
			this.activity = activity;
		}

		public void run() {
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				// An interrupted sleep ends the task without opening any screen, so the splash
				// stays up.
				return;
			}
			activity.runOnUiThread(new Runnable() {
				public void run() {
					// A new AppSettings reads the acceptance flag at this moment rather than when
					// the splash started.
					Class next = new AppSettings().isDisclaimerAccepted() ? MyManager.class : Disclaimer.class;
					activity.startActivity(new android.content.Intent(activity, next));
					activity.finish();
				}
			});
		}
	}
}
