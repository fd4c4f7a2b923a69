/*
 * Runs purchases from native requests through the billing client: setUp registers products a and c
 * with prices in micros, starts the activity and sends a reqitemprice for a and b, so each test
 * begins after the price query has run. Replies to native are read from ShadowNativeMethods.calls,
 * purchase events from AppEventsLogger.sent, and the no-ad grant from the nad preferences and
 * JniMethods.bNoAd. All of these are static, so setUp resets them before each test.
 */
package com.evvolia.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.android.billingclient.api.BillingClient;
import com.evvolia.ShadowNativeMethods;
import com.evvolia.mahjongking2.AppActivity;
import com.evvolia.util.JniMethods;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;

/** Item prices, purchases and their restore, as native code asks for them. */
@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {
	/**
	 * The native call for a successful purchase of a; the same string is expected after buying and
	 * after the restore on the next start.
	 */
	private static final String BOUGHT_A = "NativeonPurchasedEnd:{\"result\":\"success\",\"pid\":\"a\"}";
	private ActivityController<AppActivity> controller;

	@Before
	public void setUp() {
		BillingClient.reset();
		// Prices are in micros, so 990000 is 0.99 USD and 1990000 is 1.99 USD.
		BillingClient.addProduct("a", 990000, "USD");
		BillingClient.addProduct("c", 1990000, "USD");
		JniMethods.bNoAd = false;
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setNetworkCountryIso("us");
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		// Drops start-up calls so the price reply is the only entry the price test sees.
		ShadowNativeMethods.calls.clear();
		AppEventsLogger.sent.clear();
		// Native code asks for "a" and "b"; the store knows only "a" (and "c", not asked for).
		AppActivity.mxPlayGameMessage("{\"cmd\":\"reqitemprice\",\"pids\":\"[{\\\"pid\\\":\\\"a\\\"},{\\\"pid\\\":\\\"b\\\"}]\"}");
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean noAdSaved() {
		// The grant is stored under key bnad in the nad preferences; the default false means not
		// granted.
		return controller.get().getSharedPreferences("nad", Context.MODE_PRIVATE).getBoolean("bnad", false);
	}

	@Test
	public void priceQueryRepliesWithTheKnownProductsPrices() throws Exception {
		assertEquals(1, ShadowNativeMethods.calls.size());
		// The single reply is an onsetdata command whose rmsg is itself a JSON string; inside it
		// only a is priced, since b is unknown to the store and c was not asked for.
		JSONObject reply = new JSONObject(ShadowNativeMethods.calls.get(0));
		assertEquals("onsetdata", reply.getString("cmd"));
		JSONObject rmsg = new JSONObject(reply.getString("rmsg"));
		assertEquals("setitemprice", rmsg.getString("setdatacom"));
		assertEquals("{\"a\":\"$0.99\"}", rmsg.getString("value"));
	}

	@Test
	public void paidPurchaseGrantsNoAdAndLogsThePrice() {
		ShadowNativeMethods.calls.clear();
		// Makes the billing client complete purchases as paid; the unpaid test buys a before
		// turning this on.
		BillingClient.setPaying(true);
		JniMethods.purchase("sku", "a", 0);

		assertTrue(ShadowNativeMethods.calls.contains(BOUGHT_A));
		assertTrue(noAdSaved());
		assertTrue(JniMethods.bNoAd);
		AppEventsLogger.Sent event = AppEventsLogger.sent.get(AppEventsLogger.sent.size() - 1);
		assertEquals(AppEventsConstants.EVENT_NAME_PURCHASED, event.name);
		// 990000 micros divided by one million keeps scale six, so the value is 0.990000;
		// BigDecimal.equals also compares scale, so 0.99 would fail.
		assertEquals(new BigDecimal("0.990000"), event.valueToSum);
		assertEquals("USD", event.params.getString(AppEventsConstants.EVENT_PARAM_CURRENCY));
	}

	@Test
	public void unpaidOrUnqueriedPurchaseGrantsNothing() {
		ShadowNativeMethods.calls.clear();
		// a is bought while unpaid and c is paid but was never in the price query, so neither
		// sends a reply, saves the grant or logs an event.
		JniMethods.purchase("sku", "a", 0);
		BillingClient.setPaying(true);
		JniMethods.purchase("sku", "c", 0);

		assertTrue(ShadowNativeMethods.calls.isEmpty());
		assertFalse(noAdSaved());
		assertFalse(JniMethods.bNoAd);
		assertTrue(AppEventsLogger.sent.isEmpty());
	}

	@Test
	public void nextStartRestoresTheOwnedPurchaseAcknowledgedOnce() {
		BillingClient.setPaying(true);
		JniMethods.purchase("sku", "a", 0);
		// Destroying the activity resets PaymentManager.bInitialized, so the next start sets up
		// billing again.
		controller.pause().stop().destroy();
		assertFalse(PaymentManager.bInitialized);

		ShadowNativeMethods.calls.clear();
		JniMethods.bNoAd = false;
		// The new start finds a owned, reports it to native and sets bNoAd again, and across both
		// starts the purchase is acknowledged just once.
		Robolectric.buildActivity(AppActivity.class).setup();
		assertTrue(ShadowNativeMethods.calls.contains(BOUGHT_A));
		assertTrue(JniMethods.bNoAd);
		assertEquals(1, BillingClient.getAcknowledgements());
	}
}
