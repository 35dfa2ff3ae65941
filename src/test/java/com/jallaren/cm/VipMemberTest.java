package com.jallaren.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IMarketBillingService;
import com.jallaren.cm.billing.BillingHelper;
import com.jallaren.cm.billing.PurchaseVerifier;
import com.jallaren.cm.db.BlackWhiteDb;
import com.jallaren.cm.net.transaction.WapPay;
import com.jallaren.cm.settings.AppSettings;
import com.jallaren.mm.R;
import com.jallaren.server.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VipMemberTest {
	private Context context;
	private AppSettings settings;

	@Before
	public void setUp() {
		AppServer.start();
		context = RuntimeEnvironment.getApplication();
		settings = new AppSettings();
	}

	@After
	public void tearDown() {
		AppServer.setPaid(false);
		IMarketBillingService.Stub.paid = false;
		IMarketBillingService.Stub.signingKey = null;
		PurchaseVerifier.publicKey = null;
	}

	private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	/** Subscribes from the cost list through the WAP payment and returns the final prompt's text. */
	private String subscribe() throws Exception {
		Intent start = new Intent(context, VipActivity.class).putExtra(VipActivity.commandIdExtra, 4108).putExtra(VipActivity.sceneIdExtra, 15);
		final VipActivity vip = Robolectric.buildActivity(VipActivity.class, start).setup().get();
		waitFor(() -> vip.findViewById(R.id.inclusive_pirce_list) != null);
		ListView prices = (ListView) vip.findViewById(R.id.inclusive_pirce_list);
		assertEquals(2, prices.getAdapter().getCount());
		prices.performItemClick(null, 0, 0);
		waitFor(() -> shadowOf(vip).peekNextStartedActivityForResult() != null);
		Intent pay = shadowOf(vip).getNextStartedActivityForResult().intent;
		assertEquals(WapPay.class.getName(), pay.getComponent().getClassName());
		final ActivityController<WapPay> wap = Robolectric.buildActivity(WapPay.class, pay).setup();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> wap.get().isFinishing());
		shadowOf(vip).receiveResult(pay, shadowOf(wap.get()).getResultCode(), shadowOf(wap.get()).getResultIntent());
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof WebView);
		WebView message = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		return shadowOf(message).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void a_subscribeUnpaidStaysNonMemberAndSaysSo() throws Exception {
		assertEquals(context.getString(R.string.transaction_not_complete), subscribe());
		assertEquals(32, settings.getUserType());
	}

	@Test
	public void b_refreshStatusTakesTheServersStatus() throws Exception {
		settings.setUserType(70);
		final MemberAreaActivity area = Robolectric.buildActivity(MemberAreaActivity.class).setup().get();
		shadowOf(area).clickMenuItem(8);
		waitFor(() -> settings.getUserType() == 32);
		waitFor(() -> context.getString(R.string.normal_user).equals(((TextView) area.findViewById(R.id.user_type)).getText().toString()));
	}

	@Test
	public void c_subscribePaidMakesTheUserAMember() throws Exception {
		AppServer.setPaid(true);
		assertEquals(context.getString(R.string.pay_success), subscribe());
		assertEquals(70, settings.getUserType());
		MemberAreaActivity area = Robolectric.buildActivity(MemberAreaActivity.class).setup().get();
		assertEquals(context.getString(R.string.vip_member), ((TextView) area.findViewById(R.id.user_type)).getText().toString());
	}

	@Test
	public void d_unsubscribeOpensTheMemberPageAndWarnsAboutExtraSpaces() {
		settings.setUserType(70);
		MemberAreaActivity area = Robolectric.buildActivity(MemberAreaActivity.class).setup().get();
		shadowOf(area).clickMenuItem(7);
		Intent next = shadowOf(area).getNextStartedActivity();
		assertEquals(VipActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(4111, next.getIntExtra(VipActivity.commandIdExtra, 0));

		BlackWhiteDb.getInstance().insertPassword("111");
		BlackWhiteDb.getInstance().insertPassword("222");
		shadowOf(area).clickMenuItem(7);
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.unsubscribe_platinum_member_tip), shadowOf(warning).getMessage().toString());
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4111, shadowOf(area).getNextStartedActivity().getIntExtra(VipActivity.commandIdExtra, 0));
	}

	/** Collects what the market billing flow reports. */
	static class Results implements BillingHelper.Listener {
		final ArrayList<String> seen = new ArrayList<String>();

		public void onBillingSupported(String itemType, boolean supported) {
			seen.add(itemType + "=" + supported);
		}

		public void onPurchaseResult(String productId, boolean purchased) {
			seen.add(productId + "=" + purchased);
		}
	}

	private Results purchase() throws Exception {
		final Results results = new Results();
		BillingHelper helper = new BillingHelper(context, null);
		helper.setListener(results);
		assertTrue(helper.checkSupport("subs"));
		assertTrue(helper.requestPurchase("subs_month", "subs"));
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		helper.release();
		return results;
	}

	@Test
	public void e_marketPurchaseCountsOnlyWhenPaidAndSigned() throws Exception {
		Results unpaid = purchase();
		assertTrue(unpaid.seen.contains("subs=true"));
		assertTrue(unpaid.seen.contains("subs_month=false"));

		IMarketBillingService.Stub.paid = true;
		assertFalse(purchase().seen.contains("subs_month=true"));

		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		IMarketBillingService.Stub.signingKey = keys.getPrivate();
		PurchaseVerifier.publicKey = android.util.Base64.encodeToString(keys.getPublic().getEncoded(), android.util.Base64.NO_WRAP);
		assertTrue(purchase().seen.contains("subs_month=true"));
	}
}
