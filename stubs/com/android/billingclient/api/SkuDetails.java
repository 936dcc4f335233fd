/* Stand-in for Google Play Billing 3.x (see BillingClient), which is not served and not rebuilt here. */
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;

    /**
     * Holds only the SKU, while Play Billing's parses JSON.
     */
    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
