/*
 * Stand-in for Google Play Billing's BillingClient and the store behind it: a test fills the
 * catalogue (empty at first) and sets paying (off at first); paid purchases are owned. Answers come
 * at once.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
	public interface BillingResponseCode {
		int SERVICE_DISCONNECTED = -1;
		int OK = 0;
		int USER_CANCELED = 1;
		int ITEM_UNAVAILABLE = 4;
		int ITEM_NOT_OWNED = 8;
	}

	public interface ProductType {
		String INAPP = "inapp";
	}

	private static final Map<String, ProductDetails> catalogue = new HashMap<>();
	private static final List<Purchase> owned = new ArrayList<>();
	private static boolean paying;
	private static int acknowledgements;

	/** Test-facing: adds an in-app product to the catalogue. */
	public static void addProduct(String productId, long priceMicros, String currencyCode) {
		Currency currency = Currency.getInstance(currencyCode);
		NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
		format.setCurrency(currency);
		format.setMaximumFractionDigits(currency.getDefaultFractionDigits());
		catalogue.put(productId, new ProductDetails(productId, ProductType.INAPP, new ProductDetails.OneTimePurchaseOfferDetails(
				format.format(BigDecimal.valueOf(priceMicros, 6)), priceMicros, currencyCode)));
	}

	/** Test-facing: whether launched purchases are paid (off by default). */
	public static void setPaying(boolean pay) {
		paying = pay;
	}

	/** Test-facing: how often an owned purchase was acknowledged. */
	public static int getAcknowledgements() {
		return acknowledgements;
	}

	/** Test-facing: empties the store, paying off. */
	public static void reset() {
		catalogue.clear();
		owned.clear();
		paying = false;
		acknowledgements = 0;
	}

	private final PurchasesUpdatedListener listener;
	private boolean connected;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static class Builder {
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	/**
	 * Reports setup OK before this method returns, whereas Play Billing connects in the background
	 * and calls back later; onBillingServiceDisconnected is never called here.
	 */
	public void startConnection(BillingClientStateListener l) {
		connected = true;
		l.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
	}

	public void endConnection() {
		connected = false;
	}

	private BillingResult result(int code) {
		return new BillingResult(connected ? code : BillingResponseCode.SERVICE_DISCONNECTED);
	}

	/**
	 * The listener is called synchronously on the caller's thread, unlike Play Billing, which
	 * answers asynchronously.
	 */
	public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
		List<ProductDetails> found = new ArrayList<>();
		for (QueryProductDetailsParams.Product p : params.products) {
			ProductDetails d = catalogue.get(p.productId);
			if (connected && d != null && d.getProductType().equals(p.productType))
				found.add(d);
		}
		l.onProductDetailsResponse(result(BillingResponseCode.OK), found);
	}

	// Unpaid, the user backs out.
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		String id = params.productDetailsParams.get(0).productDetails.getProductId();
		if (!connected || !catalogue.containsKey(id))
			return result(BillingResponseCode.ITEM_UNAVAILABLE);
		if (paying) {
			Purchase purchase = new Purchase(id, UUID.randomUUID().toString(), false);
			owned.add(purchase);
			listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
		} else {
			listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
		}
		return result(BillingResponseCode.OK);
	}

	public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
		List<Purchase> found = new ArrayList<>();
		if (connected && ProductType.INAPP.equals(params.productType))
			found.addAll(owned);
		l.onQueryPurchasesResponse(result(BillingResponseCode.OK), found);
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
		int code = BillingResponseCode.ITEM_NOT_OWNED;
		for (int i = 0; connected && i < owned.size(); i++)
			if (owned.get(i).getPurchaseToken().equals(params.purchaseToken)) {
				owned.set(i, new Purchase(owned.get(i).getProducts().get(0), params.purchaseToken, true));
				acknowledgements++;
				code = BillingResponseCode.OK;
			}
		l.onAcknowledgePurchaseResponse(result(code));
	}
}
