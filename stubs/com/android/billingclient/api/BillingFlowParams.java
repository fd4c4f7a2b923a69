/* Stand-in for Google Play Billing's BillingFlowParams: the products to buy. */
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {
	List<ProductDetailsParams> productDetailsParams;

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private final BillingFlowParams params = new BillingFlowParams();

		public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
			params.productDetailsParams = list;
			return this;
		}

		/**
		 * Builds with no checks; Play Billing's build() rejects a missing or empty product list.
		 */
		public BillingFlowParams build() {
			return params;
		}
	}

	public static class ProductDetailsParams {
		ProductDetails productDetails;

		public static Builder newBuilder() {
			return new Builder();
		}

		public static class Builder {
			private final ProductDetailsParams params = new ProductDetailsParams();

			public Builder setProductDetails(ProductDetails productDetails) {
				params.productDetails = productDetails;
				return this;
			}

			public ProductDetailsParams build() {
				return params;
			}
		}
	}
}
