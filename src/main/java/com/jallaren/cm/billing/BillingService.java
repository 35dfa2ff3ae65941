/*
 * Receives billing intents through onStart and routes them by action: confirming notifications,
 * fetching purchase information, handling a signed purchase-state change, and passing a response
 * code to the request waiting on its id. Purchase changes are verified first, each verified
 * purchase goes to PurchaseHandler, and their notification ids are then confirmed. processQueue
 * runs the static pendingRequests in order, binds to the market service when a request returns
 * false, and stops the service once the queue is empty. The static marketService is set on connect
 * and cleared on disconnect.
 */
package com.jallaren.cm.billing;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class BillingService extends Service implements ServiceConnection {

	static IMarketBillingService marketService;
	/**
	 * Requests waiting for the market connection, run head first by processQueue.
	 */
	static LinkedList pendingRequests = new LinkedList();
	/**
	 * Maps a request id, as a Long, to the request that gets its response code; an entry is
	 * removed when its code arrives.
	 */
	static HashMap requestCallbacks = new HashMap();

	private void handlePurchaseStateChanged(int startId, String signedData, String signature) {
		// A null list means nothing is handled or confirmed; only a log line is written.
		ArrayList localserver = PurchaseVerifier.verifyPurchase(signedData, signature);
		if (localserver == null) {
			Log.i("checkout", "purchaseStateChanged(), purchases is NULL.");
			return;
		}
		ArrayList notifyIds = new ArrayList();
		Iterator iterator = localserver.iterator();

		while (iterator.hasNext()) {
			VerifiedPurchase purchase = (VerifiedPurchase) iterator.next();
			if (purchase.notificationId != null) {
				notifyIds.add(purchase.notificationId);
			}
			// Every purchase is passed the full signed data and signature, not a part of its own.
			PurchaseHandler.handlePurchase(this, purchase.purchaseState, purchase.productId,
					purchase.orderId, purchase.purchaseTime, purchase.developerPayload,
					signedData, signature);
		}

		if (!notifyIds.isEmpty()) {
			// Confirmed with this command's startId, and only when at least one purchase carried
			// an id.
			confirmNotifications(startId, (String[]) notifyIds.toArray(new String[notifyIds.size()]));
			return;
		}

		return;
	}



	private void handleResponse(long requestId, ResponseCode responseCode) {
		// The long id is boxed to Long for the lookup, so entries must use Long keys.
		BillingRequest request = (BillingRequest) requestCallbacks
				.get(requestId);
		if (request != null) {
			Log.d("checkout", request.getClass().getSimpleName() + ": "
					+ responseCode);
			request.responseCodeReceived(responseCode);
		}
		// Removed whether or not a request was found, so a later code for the same id finds
		// nothing.
		requestCallbacks.remove(requestId);
	}

	public void handleCommand2(Intent intent, int startId) {
		String action = intent.getAction();
		Log.i("checkout", (new StringBuilder("handleCommand() action: ")).append(action).toString());
		// Actions not matched below are ignored.
		if ("com.example.subscriptions.CONFIRM_NOTIFICATION".equals(action)) {
			confirmNotifications(startId, intent.getStringArrayExtra("notification_id"));
			return;
		}
		if ("com.example.subscriptions.GET_PURCHASE_INFORMATION".equals(action)) {
			getPurchaseInformation(startId,
					new String[] { intent.getStringExtra("notification_id") });
			return;
		}
		if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
			handlePurchaseStateChanged(startId,
					intent.getStringExtra("inapp_signed_data"),
					intent.getStringExtra("inapp_signature"));
			return;
		}
		if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
			// A missing request id gives -1, and a missing code gives RESULT_ERROR.
			long requestId = intent.getLongExtra("request_id", -1L);
			handleResponse(
					requestId,
					ResponseCode.fromOrdinal(intent.getIntExtra("response_code",
							ResponseCode.RESULT_ERROR.ordinal())));
			return;
		}
		else
			return;
	}

	private boolean confirmNotifications(int startId, String ids[]) {
		return (new ConfirmNotifications(this, startId, ids)).runRequest();
	}

	private boolean getPurchaseInformation(int startId, String notifyIds[]) {
		return (new GetPurchaseInformation(this, startId, notifyIds)).runRequest();
	}

	final boolean bindMarketService() {
		try {
			Log.i("checkout", "binding to Market billing service");
			Intent bindIntent = new Intent(
					"com.android.vending.billing.MarketBillingService.BIND");
			// Limits the bind to the com.android.vending package.
			bindIntent.setPackage("com.android.vending");
			// 1 is Context.BIND_AUTO_CREATE; true only means the bind started, and the connection
			// arrives later in onServiceConnected.
			if (bindService(bindIntent,
					this, 1)) {
				return true;
			}
			Log.e("checkout",
					"Could not bind to service.");
		} catch (SecurityException securityexception) {
			Log.e("checkout", (new StringBuilder(
					"Security exception: "))
					.append(securityexception).toString());
			return false;
		}

		return false;
	}
	
	/**
	 * Runs the queued requests in order; binds to the market service when one
	 * cannot run yet, and stops the service once the queue is empty.
	 */
	private void processQueue() {
		// Highest start id among the requests run in this pass; -1 means none ran, so the service
		// is not stopped.
		int i = -1;
		
		while (true) {
			BillingRequest request = (BillingRequest) pendingRequests.peek();
			if (request == null) {
				if (i >= 0) {
					Log.i("checkout", "stopping service, startId: " + i);
					// stopSelf(int) stops only if i is the latest start id, so a newer command
					// keeps the service alive. Example: requests from starts 3 and 5 finish,
					// giving stopSelf(5).
					stopSelf(i);
				}
				return;
			}

			// A request that returns false stays at the head; binding follows, and
			// onServiceConnected runs the queue again.
			if (!request.runIfConnected()) {
				break;
			}

			pendingRequests.remove();
			if (i < request.getStartId()) {
				i = request.getStartId();
			}
		}
		bindMarketService();
		return;
	}

	public void unbindMarketService() {
		try {
			// Unbinding when not bound throws IllegalArgumentException, which is ignored here.
			unbindService(this);
		} catch (IllegalArgumentException illegalargumentexception) {
		}
	}

	public void attachToContext(Context delegate) {
		// Lets a caller supply the base context this service uses for its Context calls.
		attachBaseContext(delegate);
	}

	public boolean confirmNotification(String notifyId) {
		return (new ConfirmNotification(this, notifyId)).runRequest();
	}

	public boolean requestPurchase(String productId, String itemType, String developerPayload) {
		return (new RequestPurchase(this, productId, itemType, developerPayload)).runRequest();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means no client can bind to this service.
		return null;
	}

	@Override
	public void onServiceConnected(ComponentName componentname,
			IBinder ibinder) {
		Log.d("checkout", "Billing service connected");
		// Requests queued while disconnected are run now.
		marketService = IMarketBillingService.Stub.asInterface(ibinder);
		processQueue();
	}

	@Override
	public void onServiceDisconnected(ComponentName componentname) {
		Log.w("checkout", "Billing service disconnected");
		marketService = null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Every start goes through handleCommand2, and startId is carried into the requests built
		// for that command.
		handleCommand2(intent, startId);
	}
}
