package com.jallaren.cm.billing;

class ConfirmNotification extends ConfirmNotifications {
	ConfirmNotification(BillingService service, String notifyId) {
		super(service, -1, new String[] { notifyId });
	}
}
