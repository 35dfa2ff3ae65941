package com.jallaren.cm.billing;

import android.content.Context;
import android.util.Log;

/** Passes each verified order on to the billing helpers waiting for it. */
public class PurchaseHandler {
	public static void handlePurchase(Context context, int purchaseState, String productId, String orderId, long purchaseTime,
			String developerPayload, String signedData, String signature) {
		Log.i("checkout", "purchase " + productId + " order " + orderId + " state " + purchaseState);
		BillingHelper.dispatchPurchase(productId, purchaseState == 0);
	}
}
