// Stands in for com.android.billingclient.api.BillingFlowParams (Play Billing).
package com.android.billingclient.api;

public class BillingFlowParams {
    SkuDetails skuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        /**
         * This stub builds with no SkuDetails set, where Play Billing throws.
         */
        public BillingFlowParams build() {
            return params;
        }
    }
}
