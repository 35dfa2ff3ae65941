package com.jallaren.cm.billing;

/** One order of a purchase-state message whose signature was verified. */
public class VerifiedPurchase {
	public final int purchaseState;
	public final String notificationId;
	public final String productId;
	public final String orderId;
	public final long purchaseTime;
	public final String developerPayload;

	public VerifiedPurchase(int purchaseState, String notificationId, String productId, String orderId, long purchaseTime,
			String developerPayload) {
		this.purchaseState = purchaseState;
		this.notificationId = notificationId;
		this.productId = productId;
		this.orderId = orderId;
		this.purchaseTime = purchaseTime;
		this.developerPayload = developerPayload;
	}
}
