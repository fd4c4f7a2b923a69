package com.evvolia.payment;

import com.android.billingclient.api.Purchase;

/** What PaymentManager reports for a purchase: bought (or owned already), or not bought. */
public interface PurchaseListener {
	void onSuccess(Purchase purchase);

	/**
	 * Carries no reason, so a cancel and an error look alike.
	 */
	void onFail();
}
