package com.jallaren.cm;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jallaren.cm.common.BrowserUtil;
import com.jallaren.mm.R;

/** The payment did not make the user a member: the server's message, the option, and a way to pay again. */
public class PayFailActivity extends Activity {
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_fail);
		url = getIntent().getStringExtra("url");
		String message = getIntent().getStringExtra("message");
		String option = getIntent().getStringExtra("option");
		((TextView) findViewById(R.id.pay_fail_message)).setText(TextUtils.isEmpty(message) ? getString(R.string.transaction_not_complete)
				: Html.fromHtml(message).toString());
		((TextView) findViewById(R.id.pay_fail_option)).setText(option == null ? "" : Html.fromHtml(option).toString());
		Button retry = (Button) findViewById(R.id.pay_fail_retry);
		retry.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
		retry.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BrowserUtil.openUrl(PayFailActivity.this, url);
			}
		});
		findViewById(R.id.pay_fail_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
