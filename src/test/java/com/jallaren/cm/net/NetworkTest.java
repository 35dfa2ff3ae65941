package com.jallaren.cm.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.jallaren.Base64Helper;
import com.jallaren.ServerConfig;
import com.jallaren.cm.net.response.ContentHolder;
import com.jallaren.cm.net.transaction.WapPay;
import com.jallaren.server.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetworkTest {
	Context context;
	NetworkManager manager;

	@Before
	public void setUp() {
		AppServer.start();
		context = RuntimeEnvironment.getApplication();
		manager = NetworkManager.getInstance(context);
	}

	@After
	public void tearDown() {
		AppServer.setPaid(false);
	}

	private ContentHolder account(String user, String password) {
		ContentHolder h = new ContentHolder(new ContentValues());
		h.values.put("Username", user);
		h.values.put("Password", Base64Helper.encode(password));
		return h;
	}

	@Test
	public void createAccountThenLogInWithRightAndWrongPassword() {
		ContentHolder create = account("round@trip.test", "secret1");
		assertEquals(NetworkManager.RESULT_OK, manager.execute(NetworkManager.CREATE_ACCOUNT, create));
		assertEquals("0", create.getString("Code"));

		ContentHolder right = account("round@trip.test", "secret1");
		assertEquals(NetworkManager.RESULT_OK, manager.execute(NetworkManager.LOGIN, right));
		assertEquals("0", right.getString("Code"));

		ContentHolder wrong = account("round@trip.test", "secret2");
		assertEquals(NetworkManager.RESULT_OK, manager.execute(NetworkManager.LOGIN, wrong));
		assertEquals("-1", wrong.getString("Code"));
	}

	@Test
	public void unreachableServerGivesNetworkError() {
		String url = System.getProperty(ServerConfig.PROPERTY);
		AppServer.stop();
		try {
			System.setProperty(ServerConfig.PROPERTY, url);
			assertEquals(NetworkManager.RESULT_NETWORK_ERROR, manager.execute(NetworkManager.LOGIN, account("a@b.cc", "x")));
		} finally {
			AppServer.start();
		}
	}

	private Intent payResult(String option) throws Exception {
		ContentHolder order = new ContentHolder(new ContentValues());
		order.values.put("OptionSelected", option);
		assertEquals(NetworkManager.RESULT_OK, manager.execute(NetworkManager.SUBSCRIBE, order));
		assertEquals("5", order.getString("OperationType"));
		ActivityController<WapPay> c = Robolectric.buildActivity(WapPay.class, new Intent(context, WapPay.class)).setup();
		for (int i = 0; i < 200 && !c.get().isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(c.get().isFinishing());
		Intent data = shadowOf(c.get()).getResultIntent();
		data.putExtra("resultCode", shadowOf(c.get()).getResultCode());
		return data;
	}

	@Test
	public void paymentIsUnpaidUnlessTheBillingStandInIsSetPaid() throws Exception {
		Intent unpaid = payResult("1_30");
		assertEquals(1, unpaid.getIntExtra("resultCode", 0));
		assertEquals(401, unpaid.getIntExtra("PaymentResult", 0));

		AppServer.setPaid(true);
		Intent paid = payResult("1_30");
		assertEquals(Activity.RESULT_OK, paid.getIntExtra("resultCode", 0));
		assertEquals(402, paid.getIntExtra("PaymentResult", 0));
	}
}
