package com.jallaren.cm.billing;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;

/** Checks the market's signature over purchase data and reads the orders from it. */
public class PurchaseVerifier {
	/** The market's public key for this app (Base64, X.509); none is shipped, so nothing verifies without it. */
	public static String publicKey = null;
	private static final HashSet<Long> knownNonces = new HashSet<Long>();

	static long generateNonce() {
		long nonce = new java.security.SecureRandom().nextLong();
		synchronized (knownNonces) {
			knownNonces.add(nonce);
		}
		return nonce;
	}

	static boolean verify(String data, String signature) {
		if (TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(signature)) {
			return false;
		}
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(data.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.e("checkout", "signature check failed: " + e);
			return false;
		}
	}

	/** The orders in signedData, or null when the signature or the nonce does not check out. */
	public static ArrayList<VerifiedPurchase> verifyPurchase(String signedData, String signature) {
		if (signedData == null || !verify(signedData, signature)) {
			Log.w("checkout", "purchase data not verified");
			return null;
		}
		ArrayList<VerifiedPurchase> purchases = new ArrayList<VerifiedPurchase>();
		try {
			JSONObject json = new JSONObject(signedData);
			synchronized (knownNonces) {
				if (!knownNonces.remove(json.optLong("nonce"))) {
					return null;
				}
			}
			JSONArray orders = json.optJSONArray("orders");
			for (int i = 0; orders != null && i < orders.length(); i++) {
				JSONObject o = orders.getJSONObject(i);
				purchases.add(new VerifiedPurchase(o.getInt("purchaseState"), o.has("notificationId") ? o.getString("notificationId") : null,
						o.getString("productId"), o.optString("orderId", ""), o.getLong("purchaseTime"),
						o.has("developerPayload") ? o.getString("developerPayload") : null));
			}
		} catch (Exception e) {
			return null;
		}
		return purchases;
	}
}
