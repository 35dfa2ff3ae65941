package com.jallaren.cm.billing;

import android.os.Bundle;
import android.os.RemoteException;

class CheckBillingSupported extends BillingRequest {
	final String itemType;
	final BillingHelper requester;

	CheckBillingSupported(BillingService service, String itemType, BillingHelper requester) {
		super(service, -1);
		this.itemType = itemType;
		this.requester = requester;
	}

	@Override
	long run() throws RemoteException {
		Bundle request = makeRequestBundle("CHECK_BILLING_SUPPORTED");
		request.putString("ITEM_TYPE", itemType);
		Bundle response = BillingService.marketService.sendBillingRequest(request);
		requester.dispatchSupport(itemType, response.getInt("RESPONSE_CODE", ResponseCode.RESULT_ERROR.ordinal()) == 0);
		return -1;
	}
}
