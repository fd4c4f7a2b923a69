package com.evvolia;

import com.evvolia.payment.PaymentManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Plays the native game's purchase callback: records it with the other native calls. */
@Implements(PaymentManager.class)
public class ShadowPaymentManager {
	@Implementation
	protected static void NativeonPurchasedEnd(String result) {
		// Shares ShadowNativeMethods.calls, so the order across both classes is kept.
		ShadowNativeMethods.calls.add("NativeonPurchasedEnd:" + result);
	}
}
