package com.jallaren.cm.billing;

import android.os.Bundle;
import android.os.RemoteException;

class CheckBillingSupported extends BillingRequest {
	final String itemType;

	CheckBillingSupported(BillingService service, String itemType) {
		super(service, -1);
		this.itemType = itemType;
	}

	@Override
	long run() throws RemoteException {
		Bundle request = makeRequestBundle("CHECK_BILLING_SUPPORTED");
		request.putString("ITEM_TYPE", itemType);
		Bundle response = BillingService.marketService.sendBillingRequest(request);
		BillingHelper.dispatchSupport(itemType, response.getInt("RESPONSE_CODE", ResponseCode.RESULT_ERROR.ordinal()) == 0);
		return -1;
	}
}
