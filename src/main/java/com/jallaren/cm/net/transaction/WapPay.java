package com.jallaren.cm.net.transaction;

import android.os.Bundle;

/** The same payment as SendSms for the WAP operation types 5-7 (page at WapRechargeUrl). */
public class WapPay extends SendSms {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		firstType = 5;
		lastType = 7;
		super.onCreate(savedInstanceState);
	}
}
