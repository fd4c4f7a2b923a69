/* Stand-in for Google Play Billing's ProductDetails: a product and its one-time price. */
package com.android.billingclient.api;

/**
 * Only id, type and one-time offer are kept; Play Billing's ProductDetails also carries title,
 * name and description.
 */
public class ProductDetails {
	private final String productId;
	private final String productType;
	private final OneTimePurchaseOfferDetails offer;

	ProductDetails(String productId, String productType, OneTimePurchaseOfferDetails offer) {
		this.productId = productId;
		this.productType = productType;
		this.offer = offer;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductType() {
		return productType;
	}

	public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
		return offer;
	}

	public static class OneTimePurchaseOfferDetails {
		private final String formattedPrice;
		private final long priceAmountMicros;
		private final String priceCurrencyCode;

		OneTimePurchaseOfferDetails(String price, long micros, String currency) {
			formattedPrice = price;
			priceAmountMicros = micros;
			priceCurrencyCode = currency;
		}

		public String getFormattedPrice() {
			return formattedPrice;
		}

		public long getPriceAmountMicros() {
			return priceAmountMicros;
		}

		public String getPriceCurrencyCode() {
			return priceCurrencyCode;
		}
	}
}
