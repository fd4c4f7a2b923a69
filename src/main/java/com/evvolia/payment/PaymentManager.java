/*
 * Wraps the Play Billing client for in-app products. getInstance hands out one shared object and
 * rebinds it to the latest activity. initialize builds and connects the client, getSkuDetailsAsync
 * loads details for the ids set through resetmSkuIdList, and purchase starts the store flow for
 * one of those details. Results come back through onPurchasesUpdated and queryPurchases, which
 * both pass each purchase to handlePurchase, and reach the caller as PurchaseListener.onSuccess or
 * onFail. initialize must run before any other call, and a product can only be bought once its
 * details have arrived.
 */
package com.evvolia.payment;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Google Play in-app purchases for the game: one instance for the process, bound to the activity
 * that asked for it last.
 */
public class PaymentManager implements PurchasesUpdatedListener {
	/**
	 * Set true once initialize has built a client and false again after destroy; the activity
	 * tests read it to follow the lifecycle.
	 */
	public static boolean bInitialized = false;
	/**
	 * Created lazily in getInstance and never cleared, so every later caller gets this same
	 * object.
	 */
	private static PaymentManager instance;

	private Activity activity;
	private BillingClient billingClient;
	private ProductDetailsResponseListener detailsListener;
	private PurchaseListener purchaseListener;
	/**
	 * Product ids for the next details query; empty until resetmSkuIdList replaces it with the
	 * caller's own list object.
	 */
	private ArrayList<String> mSkuIdList = new ArrayList<String>();
	/**
	 * Details from the last successful query, or null; purchase searches it by product id, so
	 * while it is null every purchase ends in onFail.
	 */
	public List<ProductDetails> mSkuDetailsList_item;

	/**
	 * Implemented by the native game library; in tests a shadow records the argument as
	 * "NativeonPurchasedEnd:" followed by the result.
	 */
	public static native void NativeonPurchasedEnd(String result);

	/**
	 * The activity is replaced on every call, so later billing flows launch from whichever
	 * activity asked last.
	 */
	public static PaymentManager getInstance(Activity activity) {
		if (instance == null)
			instance = new PaymentManager();
		instance.activity = activity;
		return instance;
	}

	/**
	 * Builds a new client with this object as its purchase listener and pending purchases enabled,
	 * then starts connecting; stateListener hears when setup finishes or the service disconnects,
	 * and only after a successful setup are queries and purchases meaningful.
	 */
	public void initialize(BillingClientStateListener stateListener, ProductDetailsResponseListener detailsListener, PurchaseListener purchaseListener) {
		this.detailsListener = detailsListener;
		this.purchaseListener = purchaseListener;
		// Details belong to the connection they were queried on.
		mSkuDetailsList_item = null;
		billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
		// Set before the connection finishes, so it means a client exists, not that it is
		// connected.
		bInitialized = true;
		billingClient.startConnection(stateListener);
	}

	public void resetmSkuIdList(ArrayList<String> list) {
		mSkuIdList = list;
	}

	public void getSkuDetailsAsync() {
		// One INAPP product entry per id in mSkuIdList, in list order.
		List<QueryProductDetailsParams.Product> products = new ArrayList<QueryProductDetailsParams.Product>();
		for (String id : mSkuIdList)
			products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(BillingClient.ProductType.INAPP).build());

		billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
				new ProductDetailsResponseListener() {
					@Override
					public void onProductDetailsResponse(BillingResult result, List<ProductDetails> list) {
						// Only an OK result replaces the stored details, so an error keeps the
						// previous list; the caller's listener hears every result either way.
						if (result.getResponseCode() == BillingClient.BillingResponseCode.OK)
							mSkuDetailsList_item = list;
						detailsListener.onProductDetailsResponse(result, list);
					}
				});
	}

	/**
	 * Looks up pid in the stored details: a match whose billing flow starts returns quietly, and
	 * every other outcome (no details yet, unknown id, launch refused) reports onFail exactly
	 * once.
	 */
	public void purchase(String pid) {
		if (mSkuDetailsList_item != null) {
			for (ProductDetails details : mSkuDetailsList_item) {
				if (!details.getProductId().equals(pid))
					continue;
				BillingFlowParams params = BillingFlowParams.newBuilder()
						.setProductDetailsParamsList(Collections.singletonList(
								BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build()))
						.build();
				// The outcome arrives in onPurchasesUpdated.
				if (billingClient.launchBillingFlow(activity, params).getResponseCode() == BillingClient.BillingResponseCode.OK)
					return;
				// A refused launch ends the search and falls through to the single onFail below.
				break;
			}
		}
		purchaseListener.onFail();
	}

	@Override
	public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
		// Any non-OK code, a user cancel included, and a null list each give one onFail; an OK
		// update with several purchases calls handlePurchase for each.
		if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
			purchaseListener.onFail();
			return;
		}
		for (Purchase purchase : purchases)
			handlePurchase(purchase);
	}

	// Pending purchases wait for a later update; paid ones are acknowledged once and granted.
	private void handlePurchase(Purchase purchase) {
		// Pending and unspecified states leave with no callback, so the game hears nothing until a
		// later update reports them purchased.
		if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
			return;
		// The acknowledgement runs in the background and its result is not checked; onSuccess
		// below fires without waiting for it.
		if (!purchase.isAcknowledged()) {
			billingClient.acknowledgePurchase(
					AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
					new AcknowledgePurchaseResponseListener() {
						@Override
						public void onAcknowledgePurchaseResponse(BillingResult result) {
						}
					});
		}
		purchaseListener.onSuccess(purchase);
	}

	// Owned in-app purchases are granted again (restores the no-ad flag after a reinstall).
	public void queryPurchases() {
		// A non-OK answer is dropped without telling the purchase listener.
		billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
				new PurchasesResponseListener() {
					@Override
					public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
						if (result.getResponseCode() != BillingClient.BillingResponseCode.OK)
							return;
						for (Purchase purchase : purchases)
							handlePurchase(purchase);
					}
				});
	}

	/**
	 * The instance and its stored details outlive this; initialize must run again to build a new
	 * client before further use.
	 */
	public void destroy() {
		billingClient.endConnection();
		bInitialized = false;
	}
}
