package com.jallaren.cm.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.widget.FrameLayout;

import com.library.ad.AdManager;
import com.library.ad.core.AdInfo;
import com.library.ad.core.AdLoadListener;

/**
 * Bound service of the swipe page: message 0 registers the page's reply messenger, message 1
 * loads and shows the exit interstitial. Replies: 2 shown, 3 failed.
 */
public class InterstitialLoadService extends Service {
	public static final String POSITION = "swipe_interstitial";
	public static final int MSG_REGISTER = 0;
	public static final int MSG_LOAD = 1;
	public static final int MSG_SHOWN = 2;
	public static final int MSG_FAILED = 3;

	private Messenger client;
	private final Messenger messenger = new Messenger(new IncomingHandler());

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	private void reply(int what) {
		if (client == null) return;
		try {
			client.send(Message.obtain(null, what));
		} catch (RemoteException e) {
			client = null;
		}
	}

	private void loadInterstitial() {
		if (!AdManager.isPositionEnabled(POSITION)) {
			reply(MSG_FAILED);
			return;
		}
		AdManager manager = new AdManager(POSITION);
		manager.setLoadListener(new AdLoadListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onLoaded(AdInfo info) {
				reply(MSG_SHOWN);
			}

			@Override
			public void onFailed(AdInfo info) {
				reply(MSG_FAILED);
			}
		});
		manager.showAds(new FrameLayout(this));
	}

	private class IncomingHandler extends Handler {
		IncomingHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_REGISTER:
					client = msg.replyTo;
					break;
				case MSG_LOAD:
					if (msg.replyTo != null) client = msg.replyTo;
					loadInterstitial();
					break;
				default:
					super.handleMessage(msg);
			}
		}
	}
}
