package com.jallaren.cm.billing;

import android.app.PendingIntent;
import android.os.Bundle;
import android.os.RemoteException;

class RequestPurchase extends BillingRequest {
	final String productId;
	final String itemType;
	final String developerPayload;

	RequestPurchase(BillingService service, String productId, String itemType, String developerPayload) {
		super(service, -1);
		this.productId = productId;
		this.itemType = itemType;
		this.developerPayload = developerPayload;
	}

	@Override
	long run() throws RemoteException {
		Bundle request = makeRequestBundle("REQUEST_PURCHASE");
		request.putString("ITEM_ID", productId);
		request.putString("ITEM_TYPE", itemType);
		if (developerPayload != null) {
			request.putString("DEVELOPER_PAYLOAD", developerPayload);
		}
		Bundle response = BillingService.marketService.sendBillingRequest(request);
		ResponseCode code = ResponseCode.fromOrdinal(response.getInt("RESPONSE_CODE", ResponseCode.RESULT_ERROR.ordinal()));
		if (code != ResponseCode.RESULT_OK) {
			responseCodeReceived(code);
			return -1;
		}
		PendingIntent checkout = response.getParcelable("PURCHASE_INTENT");
		if (checkout != null) {
			try {
				checkout.send(service, 0, null);
			} catch (PendingIntent.CanceledException e) {
				responseCodeReceived(ResponseCode.RESULT_ERROR);
				return -1;
			}
		}
		return response.getLong("REQUEST_ID", -1);
	}

	@Override
	void responseCodeReceived(ResponseCode responseCode) {
		if (responseCode != ResponseCode.RESULT_OK) {
			BillingHelper.dispatchPurchase(productId, false);
		}
	}
}
