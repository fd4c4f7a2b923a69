/* Stand-in for Google Play Billing's Purchase: a bought product (no pending ones here). */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
	public interface PurchaseState {
		int PURCHASED = 1;
	}

	private final String productId;
	private final String purchaseToken;
	private final boolean acknowledged;

	Purchase(String productId, String purchaseToken, boolean acknowledged) {
		this.productId = productId;
		this.purchaseToken = purchaseToken;
		this.acknowledged = acknowledged;
	}

	public List<String> getProducts() {
		return Collections.singletonList(productId);
	}

	/**
	 * Always PURCHASED here; Play Billing can also report PENDING.
	 */
	public int getPurchaseState() {
		return PurchaseState.PURCHASED;
	}

	public boolean isAcknowledged() {
		return acknowledged;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}
}
