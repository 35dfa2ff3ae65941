package com.jallaren.cm.net.transaction;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jallaren.cm.net.NetworkManager;
import com.jallaren.cm.net.response.ContentHolder;
import com.jallaren.mm.R;

/**
 * Pays the pending transfer of pendingTransfer.xml whose OperationType is in this screen's range
 * (1-4, premium SMS) through the billing service. Result: RESULT_OK when paid, RESULT_CANCELED when
 * the user declines, 1 otherwise; extras PaymentResult (402 paid, 403 declined, else the billing
 * answer or 401) and SeqId.
 */
public class SendSms extends Activity {
	protected int firstType = 1;
	protected int lastType = 4;
	ContentHolder transfer;
	String seqId = "";
	int operationType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		transfer = new ContentHolder(new ContentValues());
		if (transfer.loadFile(getFileStreamPath("pendingTransfer.xml").getPath()) && transfer.hasKey("OperationType")) {
			try {
				operationType = Integer.parseInt(transfer.getString("OperationType").trim());
			} catch (NumberFormatException e) {
				operationType = 0;
			}
		}
		if (transfer.hasKey("SeqId")) {
			seqId = transfer.getString("SeqId");
		}
		if (operationType < firstType || operationType > lastType) {
			finishWith(1, 401);
		} else if (getIntent().getBooleanExtra("shouldShowPrompt", false)) {
			String text = transfer.hasKey("PromptMsg") ? transfer.getString("PromptMsg")
					: transfer.hasKey("Prompt") ? transfer.getString("Prompt") : transfer.getString("Title");
			new AlertDialog.Builder(this).setTitle(R.string.pay_confirm_title)
					.setMessage(TextUtils.isEmpty(text) ? getString(R.string.pay_confirm_text) : text)
					.setPositiveButton(R.string.pay_now, (d, w) -> new PayThread(this).start())
					.setNegativeButton(R.string.pay_cancel, (d, w) -> finishWith(RESULT_CANCELED, 403))
					.setOnCancelListener(d -> finishWith(RESULT_CANCELED, 403)).show();
		} else {
			new PayThread(this).start();
		}
	}

	final void finishWith(int result, int paymentResult) {
		Intent data = new Intent();
		data.putExtra("PaymentResult", paymentResult);
		data.putExtra("SeqId", seqId);
		setResult(result, data);
		finish();
	}

	static class PayThread extends Thread {
		private final SendSms activity;

		PayThread(SendSms activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			ContentHolder req = new ContentHolder(new ContentValues());
			req.values.put("SeqId", activity.seqId);
			req.values.put("OperationType", activity.operationType);
			int r = NetworkManager.getInstance(activity).execute(NetworkManager.PAYMENT, req);
			int pr = 401;
			if (r == NetworkManager.RESULT_OK && req.hasKey("PaymentResult")) {
				try {
					pr = Integer.parseInt(req.getString("PaymentResult"));
				} catch (NumberFormatException e) {
					pr = 401;
				}
			}
			final int result = pr;
			activity.runOnUiThread(() -> activity.finishWith(result == 402 ? RESULT_OK : 1, result));
		}
	}
}
