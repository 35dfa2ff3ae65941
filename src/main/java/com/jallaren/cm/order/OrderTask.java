package com.jallaren.cm.order;

import android.app.Activity;
import android.content.ContentValues;

import com.jallaren.AppConfig;
import com.jallaren.cm.net.NetworkManager;
import com.jallaren.cm.net.response.ContentHolder;

/**
 * Places the order of a pending transfer (OperationType 9/11) with the billing service, keeps its
 * PaymentResult and SeqId in AppConfig and the holder, then repeats the last server request so
 * the server learns the result.
 */
public class OrderTask extends Thread {
	private final Activity activity;
	private final ContentHolder holder;

	public OrderTask(Activity activity, ContentHolder holder) {
		this.activity = activity;
		this.holder = holder;
	}

	public void execute() {
		start();
	}

	@Override
	public void run() {
		NetworkManager manager = NetworkManager.getInstance(activity);
		ContentHolder req = new ContentHolder(new ContentValues());
		String seqId = holder.hasKey("SeqId") ? holder.getString("SeqId") : "";
		req.values.put("SeqId", seqId);
		req.values.put("OperationType", holder.getString("OperationType"));
		int pr = 401;
		if (manager.execute(NetworkManager.PAYMENT, req) == NetworkManager.RESULT_OK && req.hasKey("PaymentResult")) {
			try {
				pr = Integer.parseInt(req.getString("PaymentResult"));
			} catch (NumberFormatException e) {
				pr = 401;
			}
		}
		AppConfig.paymentResult = pr;
		AppConfig.seqId = seqId;
		holder.values.put("PaymentResult", Integer.valueOf(pr));
		holder.values.put("SeqId", seqId);
		manager.request();
	}
}
