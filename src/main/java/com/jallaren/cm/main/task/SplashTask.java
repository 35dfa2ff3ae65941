package com.jallaren.cm.main.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.jallaren.cm.settings.AppSettings;

/**
 * The later version's splash work: keeps the splash up for a moment, then tells the handler
 * (what 1, obj Boolean) whether the agreement is already accepted.
 */
public class SplashTask extends AsyncTask<Void, Void, Boolean> {
	public static final int MSG_DONE = 1;
	static long delay = 1000L;
	private final Context context;
	private final Handler handler;

	public SplashTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			Thread.sleep(delay);
		} catch (InterruptedException e) {
			return Boolean.FALSE;
		}
		return Boolean.valueOf(new AppSettings().isDisclaimerAccepted());
	}

	@Override
	protected void onPostExecute(Boolean accepted) {
		handler.sendMessage(handler.obtainMessage(MSG_DONE, accepted));
	}
}
