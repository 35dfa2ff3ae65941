// Stand-in for the Android Market in-app billing service (API version 2). It answers unpaid: a purchase
// request is declined as cancelled by the user. Only test code may set paid (and the key it signs with).
package com.android.vending.billing;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Base64;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.HashMap;
import java.util.Map;

public interface IMarketBillingService extends IInterface {
	Bundle sendBillingRequest(Bundle request) throws RemoteException;

	abstract class Stub extends Binder implements IMarketBillingService {
		/** Set only by tests: the market then completes purchases. */
		public static boolean paid = false;
		/** Set only by tests: the key the market signs purchase data with. */
		public static PrivateKey signingKey = null;

		private static long nextId = 1;
		private static final Map<String, String[]> orders = new HashMap<String, String[]>();
		private static final Stub market = new Stub() {
		};

		public static IMarketBillingService asInterface(IBinder binder) {
			return market;
		}

		public IBinder asBinder() {
			return this;
		}

		public Bundle sendBillingRequest(Bundle request) {
			String method = request.getString("BILLING_REQUEST");
			String pkg = request.getString("PACKAGE_NAME");
			Bundle response = new Bundle();
			response.putInt("RESPONSE_CODE", 0);
			long id = nextId++;
			if ("REQUEST_PURCHASE".equals(method)) {
				response.putLong("REQUEST_ID", id);
				send(new Intent("com.android.vending.billing.RESPONSE_CODE").putExtra("request_id", id)
						.putExtra("response_code", paid ? 0 : 1), pkg);
				if (paid) {
					String notifyId = "notify" + id;
					orders.put(notifyId, new String[] { "order" + id, request.getString("ITEM_ID"),
							request.getString("DEVELOPER_PAYLOAD") });
					send(new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", notifyId), pkg);
				}
			} else if ("GET_PURCHASE_INFORMATION".equals(method)) {
				response.putLong("REQUEST_ID", id);
				StringBuilder json = new StringBuilder("{\"nonce\":" + request.getLong("NONCE") + ",\"orders\":[");
				String[] ids = request.getStringArray("NOTIFY_IDS");
				for (int i = 0; ids != null && i < ids.length; i++) {
					String[] o = orders.get(ids[i]);
					if (o != null) {
						json.append(i > 0 ? "," : "").append("{\"notificationId\":\"").append(ids[i]).append("\",\"orderId\":\"")
								.append(o[0]).append("\",\"packageName\":\"").append(pkg).append("\",\"productId\":\"").append(o[1])
								.append("\",\"purchaseTime\":").append(System.currentTimeMillis()).append(",\"purchaseState\":0")
								.append(o[2] == null ? "" : ",\"developerPayload\":\"" + o[2] + "\"").append("}");
					}
				}
				String data = json.append("]}").toString();
				send(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").putExtra("inapp_signed_data", data)
						.putExtra("inapp_signature", sign(data)), pkg);
			} else if ("CONFIRM_NOTIFICATIONS".equals(method)) {
				response.putLong("REQUEST_ID", id);
				String[] ids = request.getStringArray("NOTIFY_IDS");
				for (int i = 0; ids != null && i < ids.length; i++) {
					orders.remove(ids[i]);
				}
			}
			return response;
		}

		private static String sign(String data) {
			if (signingKey == null) {
				return "";
			}
			try {
				Signature s = Signature.getInstance("SHA1withRSA");
				s.initSign(signingKey);
				s.update(data.getBytes("UTF-8"));
				return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
			} catch (Exception e) {
				return "";
			}
		}

		private static void send(Intent intent, String pkg) {
			Application app = ActivityThread.currentApplication();
			if (app != null) {
				app.sendBroadcast(intent.setPackage(pkg));
			}
		}
	}
}
