// Stand-in for Play Billing 1.x's BillingFlowParams (the served billing library, 4.0+, lacks the
// 1.x API that BillingManager calls): what a purchase flow is for.
package com.android.billingclient.api;

import java.util.ArrayList;

public class BillingFlowParams {

    private final String sku;

    private BillingFlowParams(Builder builder) {
        sku = builder.sku;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSku() {
        return sku;
    }

    public static class Builder {
        private String sku;

        private Builder() {
        }

        public Builder setSku(String sku) {
            this.sku = sku;
            return this;
        }

        /** Only in-app products (SkuType.INAPP) exist here. */
        public Builder setType(String type) {
            return this;
        }

        /** Only for subscription upgrades, which the stand-in has none of. */
        public Builder setOldSkus(ArrayList<String> oldSkus) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(this);
        }
    }
}
