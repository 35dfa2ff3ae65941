package com.jallaren.cm.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Drives BillingService for one screen: asks the market whether an item type is supported, starts
 * purchases, and passes the market's broadcasts on to the service. Results reach the listener on the
 * main thread.
 */
public class BillingHelper {
	public interface Listener {
		void onBillingSupported(String itemType, boolean supported);

		void onPurchaseResult(String productId, boolean purchased);
	}

	private static final ArrayList<BillingHelper> active = new ArrayList<BillingHelper>();
	private final Context context;
	private final Handler handler;
	private final BillingService service = new BillingService();
	private Listener listener;
	private final java.util.HashSet<String> pendingProducts = new java.util.HashSet<String>();
	private BroadcastReceiver marketReceiver;

	public BillingHelper(Context context, Handler handler) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
		service.attachToContext(this.context);
	}

	public void setListener(Listener l) {
		listener = l;
	}

	public void setCallback(Listener l) {
		setListener(l);
	}

	/** Asks the market about support for "subs" or "inapp"; false when the market cannot even be asked. */
	public boolean checkSupport(String itemType) {
		attach();
		return new CheckBillingSupported(service, itemType, this).runRequest();
	}

	public boolean isSupported(String itemType) {
		return checkSupport(itemType);
	}

	public boolean requestPurchase(String productId, String itemType) {
		if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(itemType)) {
			return false;
		}
		attach();
		synchronized (active) {
			pendingProducts.add(productId);
		}
		return service.requestPurchase(productId, itemType, null);
	}

	public void release() {
		synchronized (active) {
			active.remove(this);
		}
		if (marketReceiver != null) {
			context.unregisterReceiver(marketReceiver);
			marketReceiver = null;
		}
		service.unbindMarketService();
	}

	public void unbind() {
		release();
	}

	private void attach() {
		synchronized (active) {
			if (!active.contains(this)) {
				active.add(this);
			}
		}
		if (marketReceiver != null) {
			return;
		}
		marketReceiver = new MarketReceiver(service);
		IntentFilter filter = new IntentFilter("com.android.vending.billing.RESPONSE_CODE");
		filter.addAction("com.android.vending.billing.IN_APP_NOTIFY");
		filter.addAction("com.android.vending.billing.PURCHASE_STATE_CHANGED");
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(marketReceiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			context.registerReceiver(marketReceiver, filter);
		}
	}

	final void dispatchSupport(final String itemType, final boolean supported) {
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onBillingSupported(itemType, supported);
				}
			}
		});
	}

	/** The purchase's outcome goes to the helpers that asked for that product. */
	static void dispatchPurchase(final String productId, final boolean purchased) {
		for (final BillingHelper h : snapshot()) {
			synchronized (active) {
				if (!h.pendingProducts.remove(productId)) {
					continue;
				}
			}
			h.handler.post(new Runnable() {
				public void run() {
					if (h.listener != null) {
						h.listener.onPurchaseResult(productId, purchased);
					}
				}
			});
		}
	}

	private static ArrayList<BillingHelper> snapshot() {
		synchronized (active) {
			return new ArrayList<BillingHelper>(active);
		}
	}

	/** What the market broadcasts to the app, handed to the billing service as its commands. */
	static class MarketReceiver extends BroadcastReceiver {
		private final BillingService service;

		MarketReceiver(BillingService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.android.vending.billing.IN_APP_NOTIFY".equals(intent.getAction())) {
				service.handleCommand2(new Intent("com.example.subscriptions.GET_PURCHASE_INFORMATION")
						.putExtra("notification_id", intent.getStringExtra("notification_id")), -1);
			} else {
				service.handleCommand2(intent, -1);
			}
		}
	}
}
