package com.jallaren.cm.billing;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

/** A request to the market billing service; it waits in the queue until the service is bound. */
abstract class BillingRequest {
	final BillingService service;
	private final int startId;
	long requestId;

	BillingRequest(BillingService service, int startId) {
		this.service = service;
		this.startId = startId;
	}

	int getStartId() {
		return startId;
	}

	boolean runRequest() {
		if (runIfConnected()) {
			return true;
		}
		if (service.bindMarketService()) {
			BillingService.pendingRequests.add(this);
			return true;
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	boolean runIfConnected() {
		if (BillingService.marketService != null) {
			try {
				requestId = run();
				if (requestId >= 0) {
					BillingService.requestCallbacks.put(requestId, this);
				}
				return true;
			} catch (RemoteException e) {
				Log.w("checkout", "remote billing service crashed");
				BillingService.marketService = null;
			}
		}
		return false;
	}

	abstract long run() throws RemoteException;

	void responseCodeReceived(ResponseCode responseCode) {
	}

	Bundle makeRequestBundle(String method) {
		Bundle request = new Bundle();
		request.putString("BILLING_REQUEST", method);
		request.putInt("API_VERSION", 2);
		request.putString("PACKAGE_NAME", service.getPackageName());
		return request;
	}

	long send(Bundle request) throws RemoteException {
		Bundle response = BillingService.marketService.sendBillingRequest(request);
		ResponseCode code = ResponseCode.fromOrdinal(response.getInt("RESPONSE_CODE", ResponseCode.RESULT_ERROR.ordinal()));
		if (code != ResponseCode.RESULT_OK) {
			responseCodeReceived(code);
			return -1;
		}
		return response.getLong("REQUEST_ID", -1);
	}
}
