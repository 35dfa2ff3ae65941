package com.jallaren.cm.billing;

import android.os.Bundle;
import android.os.RemoteException;

class GetPurchaseInformation extends BillingRequest {
	final String[] notifyIds;

	GetPurchaseInformation(BillingService service, int startId, String[] notifyIds) {
		super(service, startId);
		this.notifyIds = notifyIds;
	}

	@Override
	long run() throws RemoteException {
		Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
		request.putLong("NONCE", PurchaseVerifier.generateNonce());
		request.putStringArray("NOTIFY_IDS", notifyIds);
		return send(request);
	}
}
