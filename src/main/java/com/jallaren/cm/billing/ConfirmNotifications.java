package com.jallaren.cm.billing;

import android.os.Bundle;
import android.os.RemoteException;

class ConfirmNotifications extends BillingRequest {
	final String[] notifyIds;

	ConfirmNotifications(BillingService service, int startId, String[] notifyIds) {
		super(service, startId);
		this.notifyIds = notifyIds;
	}

	@Override
	long run() throws RemoteException {
		Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
		request.putStringArray("NOTIFY_IDS", notifyIds);
		return send(request);
	}
}
